/*
 * Plain data for one banner: an id, four margins and the list of item settings it carries.
 */
package com.ixmeno.bettingtipspro.util.smartbanners.storage;

import java.util.ArrayList;

public class SmartBannerData {
    public int id;

    // margins are in dp
    public int margin_left;
    public int margin_top;
    public int margin_right;
    public int margin_bottom;

    public ArrayList<SmartBannerItemSettings> content;
}
