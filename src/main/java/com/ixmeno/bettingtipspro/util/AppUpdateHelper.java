/*
 * Decides whether to prompt the user to update by comparing the installed version code with a
 * latest version supplied in server JSON. It also counts, per installed version, how often init
 * found the install outdated, in a JSON string kept in private preferences. init reads three
 * integers, and when the version gap reaches the allowed delta it reads the stored count. It shows
 * the update dialog once that count reaches the notice threshold, then increments the count. Every
 * read goes through getEntriesJSON and every write through setEntriesJSON, with entries and
 * apk_version stored as strings and read back through getInt.
 */
package com.ixmeno.bettingtipspro.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import com.ixmeno.bettingtipspro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {

    private static final String KEY_APK_VERSION = "apk_version";
    private static final String KEY_APK_ENTRIES = "entries";
    private static final String KEY_APK_CURRENT = "current_apk_version";
    private static final String KEY_APK_DELTA_ALLOWED = "apk_version_delta_allowed";
    private static final String KEY_APK_DELTA_NOTICE = "apk_version_notice_delta";

    /**
     * Overwrites the counter with val when the stored version matches the installed one; otherwise
     * it starts a fresh record at 1 for the installed version. The later button passes 1, which
     * restarts the countdown to the next notice. If apk_version is missing, getInt throws and the
     * unchanged object is saved back.
     */
    public static void setEntryCurrentAPK(Context context, int val) {
        JSONObject obj = getEntriesJSON(context);

        try {
            if (obj.getInt(KEY_APK_VERSION) == getCurrentLocalAPKVersion(context)) {
                // apk version matches the "obj" one, set entries
                obj.put(KEY_APK_ENTRIES, "" + val);
            } else {
                // new apk version
                obj.put(KEY_APK_ENTRIES, "" + 1);
                obj.put(KEY_APK_VERSION, "" + getCurrentLocalAPKVersion(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setEntriesJSON(obj, context);
    }

    /**
     * Increments the counter for the installed version: stored entries 4 and apk_version 100 with
     * installed 100 becomes entries 5. A different stored version resets the count to 1 under the
     * installed version. If either key is missing, the object is saved unchanged.
     */
    public static void setEntryCurrentAPK(Context context) {
        JSONObject obj = getEntriesJSON(context);

        try {
            long version = obj.getInt(KEY_APK_VERSION);
            int entries = obj.getInt(KEY_APK_ENTRIES);
            if (version == getCurrentLocalAPKVersion(context)) {
                // apk version matches the "obj" one, increment entries
                obj.put(KEY_APK_ENTRIES, "" + (entries + 1));
            } else {
                // new apk version
                obj.put(KEY_APK_ENTRIES, "" + 1);
                obj.put(KEY_APK_VERSION, "" + getCurrentLocalAPKVersion(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setEntriesJSON(obj, context);
    }

    /**
     * Persists the whole object as one string; apply writes in the background, but the in-memory
     * preferences already hold the new value for the next getEntriesJSON.
     */
    private static void setEntriesJSON(JSONObject obj, Context context) {
        SharedPreferences settings = context.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("key_apk_version", obj.toString()).apply();
    }

    private static JSONObject getEntriesJSON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        JSONObject obj = new JSONObject();

        // The default record starts at 1 for the installed version, so a first check counts as one
        // entry.
        String defaultJSON = "{\"entries\":\"1\",\"apk_version\":\"" + getCurrentLocalAPKVersion(context) + "\"}";

        String json = prefs.getString("key_apk_version", defaultJSON);
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
        }

        // A parse failure leaves the empty object, whose text {} is 2 characters, so any result
        // shorter than 10 characters is replaced by the default.
        if (obj.toString().length() < 10) {
            // read json was corrupt. recreate
            try {
                obj = new JSONObject(defaultJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Worked case: server current 105, installed 100, allowed delta 3, notice 4. The gap 5 reaches
     * 3, so a stored count of 4 shows the dialog and the count becomes 5. The dialog does not
     * block, so the increment runs first, and a later tap on the later button resets the count to
     * 1.
     */
    public static void init(Context context, JSONObject jsonResponse) {
        if (jsonResponse == null || context == null) {
            return;
        }

        // -1 doubles as "not read": a missing key throws inside the try and leaves its variable at
        // -1, so the next check returns.
        long currentAPKVersion = -1;
        int apkDeltaAllow = -1;
        int apkDeltaNotice = -1;

        try {
            currentAPKVersion = jsonResponse.getInt(KEY_APK_CURRENT);
            apkDeltaAllow = jsonResponse.getInt(KEY_APK_DELTA_ALLOWED);
            apkDeltaNotice = jsonResponse.getInt(KEY_APK_DELTA_NOTICE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (currentAPKVersion == -1 || apkDeltaAllow == -1 || apkDeltaNotice == -1) {
            return;
        }

        long currentLocalAPKVersion = getCurrentLocalAPKVersion(context);
        // -1 means the package lookup failed, so no version gap can be computed.
        if (currentLocalAPKVersion == -1) {
            // no point in anymore checks
            return;
        }

        // check for update
        if (currentAPKVersion - currentLocalAPKVersion >= apkDeltaAllow) {
            // check optional dialog to be displayed

            long numberOfEntries = numberOfEntriesWithAPKVersion(currentLocalAPKVersion, context);
            // check for number of entries
            if (numberOfEntries >= apkDeltaNotice) {
                // display dialog
                displayAPKUpdateNotice(context);
            }

            // set the new entries
            setEntryCurrentAPK(context);
        }

    }

    /**
     * Builds the prompt from a custom layout with a transparent window background, so only the
     * layout's own drawing shows. Any failure while building or showing it is swallowed, and no
     * dialog appears.
     */
    private static void displayAPKUpdateNotice(final Context context) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View z_update_dialog = inflater.inflate(R.layout.z_sy_update_popup_w, null);

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            dialogBuilder.setView(z_update_dialog);
            final Dialog dialog = dialogBuilder.create();
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Resetting to 1 makes the prompt wait until the count climbs back to the notice
            // threshold.
            z_update_dialog.findViewById(R.id.btn_later).setOnClickListener(v -> {
                setEntryCurrentAPK(context, 1);
                dialog.cancel();
            });

            z_update_dialog.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                redirectToPlayStore(context);
                dialog.cancel();
            });

            dialog.show();
        } catch (Exception ignored) {
        }
    }

    private static void redirectToPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens this app's details page, restricted by setPackage to the Play Store app.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    /**
     * Returns the stored count only when it belongs to the given version. A mismatch or an
     * unreadable key yields 0, which shows the dialog only if the notice threshold is 0 or less.
     */
    private static long numberOfEntriesWithAPKVersion(long currentLocalAPKVersion, Context context) {
        JSONObject obj = getEntriesJSON(context);

        try {
            if (obj.getInt(KEY_APK_VERSION) == currentLocalAPKVersion) {
                // apk version matches the "obj" one, return its entries
                return obj.getInt(KEY_APK_ENTRIES);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reads the installed version code as a long through PackageInfoCompat; -1 signals the lookup
     * failed.
     */
    private static long getCurrentLocalAPKVersion(Context context) {
        long version = -1;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
