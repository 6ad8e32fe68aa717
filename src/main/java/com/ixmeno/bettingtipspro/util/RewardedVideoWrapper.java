package com.ixmeno.bettingtipspro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ixmeno.bettingtipspro.Constants;

public class RewardedVideoWrapper {
    private static RewardedAd mRewardedVideoAd;

    static double time_click_yes;
    static double timeOfFirstTry;

    public static void startRewardedVideo(final Activity activity, RewardedVideoCallbacks callbacks) {

        if (callbacks == null) {
            try {
                Toast.makeText(activity, "RewardedVideoCallbacks are null", Toast.LENGTH_LONG).show();
            } catch (Exception ignore) {
            }
            return;
        }

        /**
         * If the user had watched a video less than one hour ago
         */
        if (System.currentTimeMillis() - getLastTimeVideoViewed(activity) < 60 * 60 * 1000) {
            callbacks.adWasDisplayed();
            return;
        }

        if (mRewardedVideoAd == null) {
            preloadAd(activity);
        }

        if (System.currentTimeMillis() - time_click_yes < 10000) {
            onClickedYes(activity, callbacks);
        } else {
            showQueryPopup(activity, callbacks);
        }

    }


    /**
     * Asks the user if it wants to visualize an video ad
     *
     * @param activity
     */
    private static void showQueryPopup(final Activity activity, final RewardedVideoCallbacks callbacks) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("In order to unlock this feature today you have to watch one video. Continue?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {


                    timeOfFirstTry = System.currentTimeMillis();
                    onClickedYes(activity, callbacks);

                })
                .setNegativeButton("No", (dialog, id) -> {
                    // the callback may handle the refusal itself
                    if (callbacks.onAdDenied()) {
                    } else {
                        Toast.makeText(activity, "You choose not to view our games", Toast.LENGTH_LONG).show();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Called if the user presses YES
     *
     * @param activity
     */
    private static void onClickedYes(Activity activity, RewardedVideoCallbacks callbacks) {
        time_click_yes = System.currentTimeMillis();

        if (mRewardedVideoAd == null || !mRewardedVideoAd.isLoaded()) {

            /**
             * If it's been more than 10 seconds since you tried to watch a video
             */
            if (System.currentTimeMillis() - timeOfFirstTry > 10000) {
                Toast.makeText(activity, "show interstitial", Toast.LENGTH_LONG).show();
            } else {
                if (callbacks.adNotLoaded()) {
                    // the callback handled the not-loaded case
                } else {
                    showToastVideoNotReady(activity);
                }
            }

        } else {
            /**
             * We have video
             */
            displayVideoAd(activity, callbacks);
        }


    }

    /**
     * Shows a toast because the video is not ready
     */
    private static void showToastVideoNotReady(Context context) {

        Toast.makeText(context, "Video not loaded yet. Please try again in a few seconds.", Toast.LENGTH_LONG).show();
    }


    /**
     * Create video object and start loading it
     *
     * @param activity
     */
    public static void preloadAd(final Context activity) {
        mRewardedVideoAd = new RewardedAd(activity, Constants.getRewardedVideo());

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                mRewardedVideoAd = null;
            }

            @Override
            public void onRewardedAdLoaded() {
            }
        };
        mRewardedVideoAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }


    /**
     * Display ad and set the time of the last view once the reward is earned
     */
    private static void displayVideoAd(final Activity activity, final RewardedVideoCallbacks callbacks) {

        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // Ad opened.
            }

            @Override
            public void onRewardedAdClosed() {
                mRewardedVideoAd = null;
            }

            @Override
            public void onUserEarnedReward(RewardItem reward) {

                setVideoViewed(activity);

                /**
                 * we can view games!
                 */
                callbacks.adWasDisplayed();
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                // Ad failed to display.
                mRewardedVideoAd = null;

            }
        };
        mRewardedVideoAd.show(activity, adCallback);

    }


    /**
     * Sets the time that the user last viewed the video
     */
    private static void setVideoViewed(Context context) {
        SharedPreferences settings = context.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("key_video_viewed", System.currentTimeMillis());
        editor.apply();

    }

    /**
     * Gets the time that the user last viewed the video
     */
    public static double getLastTimeVideoViewed(Context context) {
        SharedPreferences settings = context.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        return settings.getLong("key_video_viewed", 0);

    }

    public interface RewardedVideoCallbacks {
        void adWasDisplayed();

        boolean adNotLoaded();

        boolean onAdDenied();
    }
}
