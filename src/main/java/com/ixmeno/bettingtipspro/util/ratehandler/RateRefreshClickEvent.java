/*
 * Empty marker event posted on the default EventBus after a rating dialog's submit or later button
 * is handled.
 */
package com.ixmeno.bettingtipspro.util.ratehandler;

public class RateRefreshClickEvent {
}
