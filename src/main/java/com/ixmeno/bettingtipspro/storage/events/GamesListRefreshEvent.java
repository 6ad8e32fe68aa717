/*
 * Stateless class with only an empty constructor; instances carry no data.
 */
package com.ixmeno.bettingtipspro.storage.events;

public class GamesListRefreshEvent {

    public GamesListRefreshEvent() {
    }

}
