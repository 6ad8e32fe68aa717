/*
 * Holds a list of tips; setTips swaps in the given list itself, and getLastTip returns its last
 * element or null when empty.
 */
package com.ixmeno.bettingtipspro.storage;

import java.util.ArrayList;

public class DayTipContainer {
    private ArrayList<Tip> tips = new ArrayList<>();

    public ArrayList<Tip> getTips() {
        return tips;
    }

    public void setTips(ArrayList<Tip> tips) {
        this.tips = tips;
    }

    public Tip getLastTip() {
        return tips.isEmpty() ? null : tips.get(tips.size() - 1);
    }
}
