/*
 * Tracks whether a click promoting the package com.sofascore.results is followed by an install of
 * that package. registerClick logs the click and, if the package is still absent, stores the click
 * time in a shared preferences file that the job service reads later. invalidateClick sets that
 * time to zero once the install is seen. sendInstallEvent logs install events to Firebase
 * Analytics and keeps a flag so that one of the events fires only once.
 */
package com.ixmeno.bettingtipspro.util.ui.clickchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SofaClickChecker {

    /**
     * One hour in milliseconds: 1000 x 60 x 60 = 3,600,000. It is computed in int, which is large
     * enough.
     */
    public static final long HOURS_1 = 1000 * 60 * 60;

    /**
     * How long after a valid click the job keeps looking for the install.
     */
    public static final long MAX_CHECK_TS = HOURS_1;


    public static final String LAST_VALID_CLICK_TS_KEY = "clickqdwqeflast12f3";
    public static final String INSTALL_EVENT_KEY = "ev_install14526";

    /**
     * Registers a click; returns true and stores the click time when the app is not installed yet.
     */
    public static boolean registerClick(Context ctx) {
        // The click is logged before the install check, so it is counted even when the package is
        // already present.
        sendClick(ctx);
        if (!isSofaInstalled(ctx)) {
            setValidClickTimeNow(ctx);
            return true;
        }
        return false;
    }


    /**
     * Resets the last valid click time.
     */
    public static void invalidateClick(Context ctx) {
        // Zero makes the job's elapsed-time test (now minus zero) exceed one hour, so the next run
        // stops on timeout.
        ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).edit()
                .putLong(LAST_VALID_CLICK_TS_KEY, 0).apply();
    }

    public final static String LAST_SCHEDULE_TS_KEY = "EV_Cl_last_eschedule145";



    public final static int MIN_CHECKS = 5;

    public static void sendInstallEvent(Context ctx) {
        SharedPreferences preferences =  ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE);
        boolean  install_event_unique = preferences.getBoolean(INSTALL_EVENT_KEY, false);

        // the unique install event is sent only once, the general one every time
        if (install_event_unique) {
            sendInstall(ctx);
        } else {
            sendInstall(ctx);
            sendInstallUnique(ctx);
            preferences.edit().putBoolean(INSTALL_EVENT_KEY, true).apply();
        }
    }



    public static void sendClick(Context ctx) {
        Bundle bundle = new Bundle();
        bundle.putString("already_installed", isSofaInstalled(ctx) ? "YES" : "NO");
        FirebaseAnalytics.getInstance(ctx).logEvent("EVENT_Click", bundle);
    }

    public static void sendInstallUnique(Context ctx) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(ctx).logEvent("EVENT_Install", bundle);
    }

    public static void sendInstall(Context ctx) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(ctx).logEvent("EVENT_Install_all", bundle);
    }

    private static void setValidClickTimeNow(Context ctx) {
        ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).edit()
                .putLong(LAST_VALID_CLICK_TS_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed or not visible
     * to this app, and that maps to false.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public static boolean isSofaInstalled(Context ctx) {
        return isPackageInstalled("com.sofascore.results", ctx);
    }
}
