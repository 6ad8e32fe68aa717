/*
 * Keeps process-wide state in static fields: server flags, messages, prices, banner data, ad
 * timing and the current activity. Tip lists and the user live on a lazily created shared
 * instance. The typed persistence helpers share one SharedPreferences handle, opened with the
 * first context passed to any of them. They write synchronously with commit and read with defaults
 * of 0 or an empty string. Standalone helpers mark a rate on tip lists, hash strings with MD5 and
 * round floats.
 */
package com.ixmeno.bettingtipspro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixmeno.bettingtipspro.BaseActivity;
import com.ixmeno.bettingtipspro.storage.Tip;
import com.ixmeno.bettingtipspro.storage.User;
import com.ixmeno.bettingtipspro.util.smartbanners.storage.SmartBannerData;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSingleton {
    private static GlobalSingleton instance = null;

    public static Map<Integer, SmartBannerData> smartBannersMap;

    public static final String PREFS_NAME = "tipspro3456643";
    public static String topMsg;
    public static String bottomMsg;

    public static long expire_time_seconds;

    public static int adsEnabled = 1;

    public static int huawei_ads_enabled = 1;

    public static ArrayList storePrices;

    public User user = null;

    // saved config
    public static SharedPreferences prefs;

    /**
     * Set only by init and returned by getActivity, so getActivity returns null until init has
     * run.
     */
    static BaseActivity context;

    public static int timeAds = 40;

    public ArrayList<Tip> arr_games_elite_premium;

    public ArrayList<Tip> arr_games_elite_free;

    public ArrayList<Tip> arr_games_safe_free;
    public ArrayList<Tip> arr_games_safe_premium;

    public ArrayList<Tip> arr_games_htft_free;
    public ArrayList<Tip> arr_games_htft_premium;

    /**
     * Expects tips ordered by time, each time text starting with a day followed by a space. It
     * sets rate "3" on the last tip that shares the first tip's day, then stops: days A, A, B mark
     * index 1. The list is changed in place and returned; null or empty input gives a new empty
     * list.
     */
    public static ArrayList<Tip> setRate3ForLastGameToday(ArrayList<Tip> arr_games_free) {
        if (arr_games_free == null) {
            return new ArrayList<>();
        }

        if (arr_games_free.size() == 0) {
            return new ArrayList<>();
        }

        // Only the text before the first space is compared, and the comparison ignores case.
        String startDay = arr_games_free.get(0).time.split(" ")[0];

        for (int i = 0; i < arr_games_free.size(); i++) {
            // The last element compares against an empty string, so it is marked whenever no
            // earlier tip was.
            String day = i + 1 < arr_games_free.size() ? arr_games_free.get(i + 1).time.split(" ")[0] : "";
            if (!day.equalsIgnoreCase(startDay)) {
                arr_games_free.get(i).rate = "3";
                break;
            }
        }
        return arr_games_free;
    }

    private static boolean rateCoveringGames = false;

    /**
     * rate_3 equal to 1 enables the flag; a missing key, any other number or a non-numeric value
     * disables it.
     */
    public static void setRateCoveringGames(JSONObject jsonConfigOnline) {
        final int rateEnabled;

        if (jsonConfigOnline.has("rate_3")) {
            try {
                rateEnabled = jsonConfigOnline.getInt("rate_3");
            } catch (JSONException e) {
                e.printStackTrace();
                rateCoveringGames = false;
                return;
            }
        } else
            rateEnabled = 0;

        rateCoveringGames = rateEnabled == 1;
    }

    public static boolean rateCoveringGamesEnabled() {
        return rateCoveringGames;
    }


    public static void init(BaseActivity activity) {
        context = activity;
    }

    public BaseActivity getActivity() {
        return context;
    }

    /**
     * Returns the singleton instance, creating it on first use
     */
    public static GlobalSingleton getInstance() {
        if (instance == null) {
            instance = new GlobalSingleton();
        }
        return (instance);
    }

    /**
     * Cambia un intero nella memoria persistente del telefono
     */
    public static void setIntPersistant(int val, String key, Context context) {
        // The first caller's context opens the preferences file; later calls reuse that handle
        // whatever context they pass.
        if (prefs == null)
            prefs = context.getSharedPreferences(GlobalSingleton.PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        // commit writes on the calling thread and returns only after the write finishes.
        editor.commit();
    }

    /**
     * Legge un intero nella memoria persistente del telefono
     */
    public static int getIntPersistant(String key, Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(GlobalSingleton.PREFS_NAME, Context.MODE_PRIVATE);

        // Returns 0 when the key was never written.
        return prefs.getInt(key, 0);
    }

    /**
     * Cambia una stringa nella memoria persistente del telefono
     */
    public static void setStringPersistant(String val, String key, Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static String getStringPersistant(String key, Context context) {
        // Delegates with an empty-string default.
        return getStringPersistant(key, context, "");
    }


    public static String getStringPersistant(String key, Context context, String defaultText) {
        if (prefs == null)
            prefs = context.getSharedPreferences(GlobalSingleton.PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getString(key, defaultText);
    }

    /**
     * Legge un long nella memoria persistente del telefono
     */
    public static long getLongPersistent(String key, Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getLong(key, 0);
    }

    /**
     * Cambia un long nella memoria persistente del telefono
     */
    public static void setLongPersistant(long val, String key, Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.commit();
    }

    /**
     * Hashes the serial reported by Build.SERIAL into hex through md5.
     */
    private static String getUUID() {
        return md5(Build.SERIAL);
    }

    /**
     * Hashes the string's bytes in the platform default charset into 32 lowercase hex characters;
     * returns an empty string only if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension: byte -1 would print as ffffffff but
                // becomes ff. Single-digit results such as a are then padded to 0a.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Float precision(int decimalPlace, Float d) {
        // Going through Float.toString keeps the short decimal text. 1.005f is rounded from 1.005
        // to 1.01 with HALF_UP, not from its binary expansion just below 1.005, which would give
        // 1.00.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
