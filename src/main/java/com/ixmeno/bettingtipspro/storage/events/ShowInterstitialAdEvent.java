/*
 * Stateless class with only an empty constructor; instances hold no data.
 */
package com.ixmeno.bettingtipspro.storage.events;

public class ShowInterstitialAdEvent {

    public ShowInterstitialAdEvent() {
    }

}
