package com.ixmeno.bettingtipspro.util;

public class TextUtils {

    /**
     * Transforms an int to the "0" + txt format or normal
     * <p>
     * 3 -> 03
     * 35 -> 35
     */
    public static String intToDate(int day) {
        return day > 9 ? "" + day : "0" + day;
    }
}
