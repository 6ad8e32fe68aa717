/*
 * Static helpers for Play Store and URL intents, a connectivity check, dp-to-pixel and resource-id
 * lookups, dd-MM-yyyy date formatting and comparison, and a stored has-rated flag under
 * Constants.KEY_RATE. Every store link is built by appending a package or developer id to a fixed
 * details or dev URL and goes through openUrlIntent.
 */
package com.ixmeno.bettingtipspro.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ixmeno.bettingtipspro.Constants;
import com.ixmeno.bettingtipspro.util.smartbanners.SmartBannerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    private static final String MARKET_DETAILS_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_DEV_URL = "https://play.google.com/store/apps/dev?id=";

    public static void rateUs(Context ctx) {
        openUrlIntent(MARKET_DETAILS_URL + ctx.getPackageName(), ctx);
    }

    public static boolean hasInternet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the Play services package is on the device.
     */
    public static boolean isGooglePlayServicesAvailable(Context ctx) {
        return SmartBannerView.isPackageInstalled("com.google.android.gms", ctx);
    }

    public static int getResourceId(Context ctx, String name, String type, String pkg) {
        // Resources.getIdentifier gives 0 when no such resource exists.
        return ctx.getResources().getIdentifier(name, type, pkg);
    }

    public static float convertDpToPixel(float dp, Context ctx) {
        // Not rounded: 16 dp at density 2.0 gives 32.0.
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    public static void openDevMarketIntent(String devId, Context ctx) {
        openUrlIntent(MARKET_DEV_URL + devId, ctx);
    }

    public static void openMarketIntent(String pkg, Context ctx) {
        openUrlIntent(MARKET_DETAILS_URL + pkg, ctx);
    }

    public static void openUrlIntent(String url, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app to handle the URL, nothing happens.
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Formats a time in seconds as "dd-MM-yyyy".
     */
    public static String formatTime(long seconds) {
        // Seconds times 1000 gives the milliseconds Date expects. The day is taken in the device's
        // default time zone, so 0 gives "01-01-1970" in UTC but "31-12-1969" west of it.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(seconds * 1000L));
    }

    /**
     * Both dates are "dd-MM-yyyy". True when currentDate is after tipDate; false when either
     * doesn't parse.
     */
    public static boolean datesCompare(String currentDate, String tipDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        try {
            // Both dates parse to midnight, so two dates on the same day return false.
            return format.parse(currentDate).after(format.parse(tipDate));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean getDidRate(Context ctx) {
        // False until saveDidRate has run; only true is ever written.
        return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Constants.KEY_RATE, false);
    }

    public static void saveDidRate(Context ctx) {
        ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();
    }
}
