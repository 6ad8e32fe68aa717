// Stand-in for the syndicate SDK's SyndicateWrapper, written from its callers: keeps the
// "syndicate" object of the check-in answer ({"items":[{"id","title","text"}, ...]}), shows its
// items in a screen built in code, and remembers which item ids were shown.
package com.syndicate.sdk.sy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyndicateWrapper {
    private static final String PREFS = "syndicate_sdk";
    private static final String KEY_SHOWN = "shown";
    public static final String SCREEN_TAG = "syndicate_screen";

    private static JSONObject data;

    public static void onDownloadData(JSONObject syndicate, Activity activity) {
        data = syndicate;
    }

    public static void showSyndicate(int containerId, Activity activity) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) return;
        View old = container.findViewWithTag(SCREEN_TAG);
        if (old != null) container.removeView(old);

        final ScrollView screen = new ScrollView(activity);
        screen.setTag(SCREEN_TAG);
        screen.setBackgroundColor(Color.WHITE);
        screen.setClickable(true);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(32, 32, 32, 32);
        screen.addView(list);

        addText(list, "Syndicate", 22);
        Set<String> shown = getShown(activity);
        JSONArray items = getItems();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            addText(list, item.optString("title") + "\n" + item.optString("text"), 16);
            shown.add(item.optString("id"));
        }
        TextView close = addText(list, "Close", 18);
        close.setOnClickListener(v -> {
            if (screen.getParent() != null) ((ViewGroup) screen.getParent()).removeView(screen);
        });

        container.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        prefs(activity).edit().putStringSet(KEY_SHOWN, shown).apply();
    }

    public static boolean hasNewContent(Activity activity) {
        Set<String> shown = getShown(activity);
        JSONArray items = getItems();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && !shown.contains(item.optString("id"))) return true;
        }
        return false;
    }

    private static JSONArray getItems() {
        JSONArray items = data == null ? null : data.optJSONArray("items");
        return items == null ? new JSONArray() : items;
    }

    private static TextView addText(LinearLayout list, String text, int sizeSp) {
        TextView view = new TextView(list.getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.BLACK);
        view.setPadding(0, 16, 0, 16);
        list.addView(view);
        return view;
    }

    private static Set<String> getShown(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_SHOWN, new HashSet<>()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
