// Stand-in for Firebase Analytics: sends nothing; records each event name (and each screen as
// "screen_view:<name>") in a list and writes it to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        loggedEvents.add("screen_view:" + screenName);
        Log.i(TAG, "screen " + screenName);
    }

    /** Test hook: the live list of recorded event names. */
    public List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
