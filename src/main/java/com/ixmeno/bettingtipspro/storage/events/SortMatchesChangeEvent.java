/*
 * Stateless class whose only member is an empty constructor; it carries no data.
 */
package com.ixmeno.bettingtipspro.storage.events;

public class SortMatchesChangeEvent {

    public SortMatchesChangeEvent() {
    }

}
