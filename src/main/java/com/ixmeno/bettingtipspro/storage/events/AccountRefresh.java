/*
 * Holds a JSON string and an optional section index; the one-argument constructor leaves
 * activeSection at -1, which marks that no section was passed.
 */
package com.ixmeno.bettingtipspro.storage.events;

public class AccountRefresh {

    String jsonResponse;

    int activeSection = -1;

    public AccountRefresh(String localUserData) {
        this.jsonResponse = localUserData;
    }

    public AccountRefresh(String localUserData, int activeSection) {
        this.jsonResponse = localUserData;
        this.activeSection = activeSection;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public int getActiveSection() {
        return activeSection;
    }
}
