/*
 * Plain settings for one banner item; type and content follow the forms noted below, and the other
 * fields are unparsed values.
 */
package com.ixmeno.bettingtipspro.util.smartbanners.storage;

public class SmartBannerItemSettings {
    // "img", "admob" or "hidden"
    public String type;
    // "image_local=<name>" or "image_url=<url>"
    public String content;
    public String action;
    public String[] apps;

    public int percent;
    public int percent_click;
    public int percent_apps;

    public int track;
    public String app_to_track;
}
