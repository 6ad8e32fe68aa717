/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.ixmeno.bettingtipspro.storage.events;

public class AdQueryClickEvent {
}
