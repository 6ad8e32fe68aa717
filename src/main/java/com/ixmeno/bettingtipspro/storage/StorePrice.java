/*
 * Plain holder with three public fields: text, value and store_id, no logic.
 */
package com.ixmeno.bettingtipspro.storage;

public class StorePrice {
    public String text;
    public int value;
    public String store_id;
}
