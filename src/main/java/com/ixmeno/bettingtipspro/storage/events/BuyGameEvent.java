/*
 * Wraps a single match id string, which getGameId returns unchanged.
 */
package com.ixmeno.bettingtipspro.storage.events;

public class BuyGameEvent {
    String ref_match_id;

    public String getGameId() {
        return ref_match_id;
    }

    public BuyGameEvent(String ref_match_id) {
        this.ref_match_id = ref_match_id;
    }


}
