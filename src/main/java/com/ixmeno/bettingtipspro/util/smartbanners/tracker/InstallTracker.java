/*
 * click stores the current time under the tapped package in its own preferences file. checkAll
 * walks every stored package: installed ones are logged to Firebase Analytics and removed, and
 * stale ones are just removed. A package is reported at most once per stored click, since
 * reporting removes its entry.
 */
package com.ixmeno.bettingtipspro.util.smartbanners.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixmeno.bettingtipspro.BaseActivity;
import com.ixmeno.bettingtipspro.util.smartbanners.SmartBannerView;

import java.util.Map;

/**
 * Remembers banner clicks on tracked apps (package -> click time) and reports each app that
 * gets installed afterwards once. Clicks without an install lapse after MAX_TRACK_TS.
 */
public class InstallTracker {

    /**
     * 86,400,000 ms, which fits in int, so the int arithmetic is exact.
     */
    public static final long HOURS_24 = 1000 * 60 * 60 * 24;

    public static final long MAX_TRACK_TS = HOURS_24;

    private static final String PREFS_NAME = "trk_installs";

    /**
     * Records the click time, only when the app is not installed yet.
     */
    public static void click(BaseActivity ctx, String pkg) {
        if (SmartBannerView.isPackageInstalled(pkg, ctx)) return;

        // A second click on the same package overwrites the time and so restarts the window.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(pkg, System.currentTimeMillis()).apply();
    }

    public static void checkAll(Activity ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();

        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String pkg = entry.getKey();

            // An installed package is reported regardless of age. Otherwise a click 25 h old is
            // dropped, while one exactly 24 h old stays because the test is strictly greater.
            if (SmartBannerView.isPackageInstalled(pkg, ctx)) {
                sendInstall(ctx, pkg);
                editor.remove(pkg);
            } else if (now - (Long) entry.getValue() > MAX_TRACK_TS) {
                editor.remove(pkg);
            }
        }

        // All removals go out in one apply after the loop.
        editor.apply();
    }

    private static void sendInstall(Context ctx, String pkg) {
        Bundle bundle = new Bundle();
        bundle.putString("package", pkg);
        FirebaseAnalytics.getInstance(ctx).logEvent("EVENT_Install_tracked", bundle);
    }
}
