/*
 * One purchase of credits, kept as JSON by PurchaseChecker until the server answers.
 */
package com.ixmeno.bettingtipspro.storage;

public class BillingItem {
    public int remoteid;
    public int creditsAwarded;
    public String deviceToken;
    public String token;
    public String orderId;
    public String purchaseToken;
}
