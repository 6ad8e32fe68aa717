/*
 * Counts app opens in private preferences and shows the rating dialog on every seventh count until
 * the rated flag is set. checkForRate reads and bumps the counter, and showRate reacts to the
 * result. A high rating sets the flag and opens the rating page. A low rating asks for feedback.
 * Later pushes the counter negative, so more opens are needed before the next prompt.
 */
package com.ixmeno.bettingtipspro.util.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixmeno.bettingtipspro.Constants;
import com.ixmeno.bettingtipspro.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class RateWrapper {

    /**
     * Number of checkForRate calls from a counter of 0 to the prompt.
     */
    public static final int delta_opens_rate = 7;


    public static final int getRateCounter(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        return preferences.getInt(Constants.key_rate_count, 0);
    }

    public static void checkForRate(final Context ctx) {

        SharedPreferences preferences = ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        boolean didRate = preferences.getBoolean("did_rate_34256", false);

        if (didRate) return;
        int open_count = RateWrapper.getRateCounter(ctx);
        open_count++;

        // Equality check: starting from 0, the seventh call shows the dialog. After onCancel
        // stores -5, it takes twelve calls (-4 up to 7).
        if (open_count == delta_opens_rate) {

            showRate(ctx);
            preferences.edit().putInt(Constants.key_rate_count, 0).apply();

        } else {
            preferences.edit().putInt(Constants.key_rate_count, open_count).apply();
        }
    }

    public static void showRate(final Context ctx) {
        new RateDialog(ctx).setListeners(new RateDialog.RateDialogListeners() {
            @Override
            public void onSubmit(int rating) {

                // Only ratings 4 and 5 set the rated flag. Ratings 1 to 3 open the feedback
                // dialog, whose submit stores -15, so the next prompt needs twenty-two more calls.
                if (rating > 3) {
                    ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putBoolean("did_rate_34256", true).apply();
                    AppUtils.rateUs(ctx);
                } else {

                    new RateDialogChoices(ctx).setListeners(choice -> {
                        Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                        ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -15).apply();
                    }).show();

                }

                // Posted right after the feedback dialog is shown, not after its submit.
                EventBus.getDefault().post(new RateRefreshClickEvent());

            }

            @Override
            public void onCancel(int rating) {
                ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -5).apply();
                EventBus.getDefault().post(new RateRefreshClickEvent());

            }
        }).show();
    }
}
