/*
 * Keeps purchases of credits in a JSON list inside the app preferences until the server confirms
 * them. addTransaction appends one entry. checkAllTransactions posts each kept entry to the API,
 * removes those the server answered with a status_code, and reports start and end through
 * PHResponse. All reads and writes go through getTransactions and saveTransactions, which load and
 * store the whole list each time.
 */
package com.ixmeno.bettingtipspro;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmeno.bettingtipspro.storage.BillingItem;
import com.ixmeno.bettingtipspro.storage.events.AccountRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each bought-credits transaction in the preferences until the server has answered it,
 * and sends the kept ones again on checkAllTransactions.
 */
public class PurchaseChecker {

    /**
     * Key of the list's JSON inside Constants.PREFS_NAME.
     */
    private static final String KEY_TRANSACTIONS = "pending_transactions";

    /**
     * didStartChecking fires once before any request and didFinishChecking once after the last
     * answer or error; neither fires when the list is empty.
     */
    public interface PHResponse {
        void didStartChecking();

        void didFinishChecking();
    }

    public static void addTransaction(String token, int credits, String purchaseToken, Context ctx) {
        BillingItem item = new BillingItem();
        item.token = token;
        item.creditsAwarded = credits;
        // orderId takes the purchase token too; removal later matches on purchaseToken only.
        item.orderId = purchaseToken;
        item.purchaseToken = purchaseToken;

        // Reads, appends and writes back the whole list; adding the same purchase twice keeps two
        // entries.
        ArrayList<BillingItem> items = getTransactions(ctx);
        items.add(item);
        saveTransactions(items, ctx);
    }

    /**
     * Sends every kept transaction as function "add". An answer with a status_code drops it (a 200
     * one also posts AccountRefresh); a failed request keeps it. Does nothing when none is kept.
     */
    public static void checkAllTransactions(final Activity activity, final PHResponse listener) {
        ArrayList<BillingItem> items = getTransactions(activity);
        if (items.isEmpty()) return;

        listener.didStartChecking();

        RequestQueue queue = Volley.newRequestQueue(activity);
        // A one-element array lets the lambdas count down. Volley delivers answers on the main
        // thread, so the decrements don't interleave.
        final int[] pending = {items.size()};
        // Every finished request checks the counter, and the queue's threads are stopped once all
        // answers have been counted.
        queue.addRequestFinishedListener(finished -> {
            if (pending[0] == 0) queue.stop();
        });

        for (final BillingItem item : items) {
            final String data = getPayload(item);

            StringRequest request = new StringRequest(Request.Method.POST, Constants.getAPIUrl(), response -> {
                try {
                    // Trimmed first so surrounding whitespace doesn't break parsing. Text that
                    // isn't JSON lands in the catch, and the entry stays kept for the next check.
                    JSONObject obj = new JSONObject(response.trim());
                    if (obj.has("status_code")) {
                        removeTransaction(item, activity);
                        // getString also reads a numeric 200 as "200". Any other status_code still
                        // removes the entry, only without the refresh event.
                        if ("200".equals(obj.getString("status_code"))) {
                            EventBus.getDefault().post(new AccountRefresh(response));
                        }
                    }
                } catch (JSONException ignored) {
                }
                // The countdown runs in both the answer and the error listener, so a failed
                // request still lets didFinishChecking fire.
                if (--pending[0] == 0) listener.didFinishChecking();
            }, error -> {
                if (--pending[0] == 0) listener.didFinishChecking();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as the form field "data" of the POST body.
                    Map<String, String> params = new HashMap<>();
                    params.put("data", data);
                    return params;
                }
            };

            queue.add(request);
        }
    }

    public static boolean isDebugAccount(String token) {
        return BuildConfig.DEBUG;
    }

    private static String getPayload(BillingItem item) {
        // The receipt carries the purchase token, and the count goes as text: 5 credits are sent
        // as "nocredits":"5".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", item.token);
            jsonObject.put("function", "add");
            jsonObject.put("receipt", item.purchaseToken);
            jsonObject.put("nocredits", "" + item.creditsAwarded);
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }

    private static void removeTransaction(BillingItem item, Context ctx) {
        // Reloads the list rather than using the caller's copy, then removes only the first entry
        // with an equal purchase token (null equals null).
        ArrayList<BillingItem> items = getTransactions(ctx);
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).purchaseToken, item.purchaseToken)) {
                items.remove(i);
                break;
            }
        }
        saveTransactions(items, ctx);
    }

    private static ArrayList<BillingItem> getTransactions(Context ctx) {
        String json = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TRANSACTIONS, null);
        ArrayList<BillingItem> items = json == null ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<BillingItem>>() {}.getType());
        // No stored key and a stored "null" both give an empty list, so callers never get null.
        return items == null ? new ArrayList<>() : items;
    }

    private static void saveTransactions(ArrayList<BillingItem> items, Context ctx) {
        // apply updates the in-memory prefs at once, so the next getTransactions sees this list.
        ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TRANSACTIONS, new Gson().toJson(items)).apply();
    }
}
