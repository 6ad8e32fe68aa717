/*
 * Drives the launched app through credit purchases, smart banners, the sofa install-check job, the
 * rewarded-video gate and the livescore redirect. Each result is checked both on screen and on the
 * server through api(). Helpers register a fresh user per test, read credits back with checkin,
 * read and write the app's shared preferences directly, fake installs through the shadow package
 * manager, and build banners outside any screen with SmartBannerView. Tests seed preferences
 * before launch() where the app must start with them, and rely on the base class to clear static
 * app state before each test.
 */
package com.ixmeno.bettingtipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixmeno.bettingtipspro.util.RewardedVideoWrapper;
import com.ixmeno.bettingtipspro.util.smartbanners.SmartBannerView;
import com.ixmeno.bettingtipspro.util.smartbanners.storage.SmartBannerData;
import com.ixmeno.bettingtipspro.util.smartbanners.storage.SmartBannerItemSettings;
import com.ixmeno.bettingtipspro.util.ui.clickchecker.SofaClickChecker;
import com.ixmeno.bettingtipspro.util.ui.clickchecker.SofaClickJobService;
import com.ixmeno.bettingtipspro.views.ChestBuyScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BuyAndBannersTest extends AppTestBase {

    /**
     * Package that install() and removePackage switch between installed and absent for the job's
     * checks.
     */
    private static final String SOFA = "com.sofascore.results";

    // Job 10: buy credits from a tips list
    @Test
    public void buyCredits() {
        String token = register();
        // The token is stored before launch so the app starts with this user, whose credits begin
        // at 0.
        prefs().edit().putString("token", token).commit();
        // Registered products become the buy screen's buttons; the second button's "for €3.99"
        // comes from credits_50.
        BillingClient.addProduct("credits_10", "€0.99");
        BillingClient.addProduct("credits_50", "€3.99");
        launch(true);
        click(top().getView().findViewById(R.id.rl_1));
        View buy = top().getView().findViewById(R.id.bt2);

        // Without the Google services package installed, buy opens a popup instead of the buy
        // screen, and btn_later closes it.
        click(buy);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        click(popup.findViewById(R.id.btn_later));
        assertFalse(popup.isShowing());

        // Once that package is present, the same click opens ChestBuyScreen.
        install("com.google.android.gms");
        click(buy);
        assertTrue(top() instanceof ChestBuyScreen);
        View screen = top().getView();
        assertEquals("Unlock today's VIP tips with credits", text(screen, R.id.txt_promo_1));
        assertEquals("Bigger packs, more tips. Credits stay valid 90 days.", text(screen, R.id.txt_promo_2));
        ViewGroup buttons = screen.findViewById(R.id.parent_buttons);
        assertEquals(2, buttons.getChildCount());
        assertEquals("10 Credits", text(buttons.getChildAt(0), R.id.txt_1));
        assertEquals("for €3.99", text(buttons.getChildAt(1), R.id.txt_2));

        // No purchase has been granted, so billing reports a cancel, shown as a toast, and the
        // server still holds 0 credits.
        click(buttons.getChildAt(0));
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, credits(token));

        // grantNextPurchase lets the following purchase succeed; waiting on loadingB covers the
        // server call that adds the 50 credits.
        BillingClient.grantNextPurchase();
        click(buttons.getChildAt(1));
        waitFor(() -> !activity.loadingB);
        assertEquals(50, credits(token));

        // A kept 10-credit transaction is resent on resume, which empties pending_transactions to
        // "[]" and gives 50 + 10 = 60.
        PurchaseChecker.addTransaction(token, 10, "kept" + System.nanoTime(), activity);
        controller.pause().resume();
        waitFor(() -> "[]".equals(pending()));
        assertEquals(60, credits(token));
    }

    // Job 13: a banner per id from the settings, a market click, a tracked install
    @Test
    public void smartBanners() {
        List<String> events = FirebaseAnalytics.getInstance(app()).getLoggedEvents();
        // The logged-event list is obtained through getInstance and cleared, so the frequency
        // counts below start from zero.
        events.clear();
        launch(true);
        assertEquals(R.drawable.soccer, bannerImage());
        ViewGroup adCell = activity.findViewById(R.id.ad_banner).findViewById(R.id.ad_banner_cell);
        assertTrue(adCell.getChildAt(0) instanceof AdView);

        // rl_2 shows no banner, rl_3 shows basketball1 and rl_1 shows tennis1, each picked per
        // section id.
        openSection(R.id.rl_2);
        assertEquals(View.GONE, banner().getVisibility());
        openSection(R.id.rl_3);
        assertEquals(R.drawable.basketball1, bannerImage());
        openSection(R.id.rl_1);
        assertEquals(R.drawable.tennis1, bannerImage());

        // A market click stores key_ plus the package as true and opens that package's Play Store
        // page.
        click(banner().getChildAt(0));
        assertTrue(prefs().getBoolean("key_com.partner.tipsapp", false));
        assertEquals("https://play.google.com/store/apps/details?id=com.partner.tipsapp",
                shadowOf(activity).getNextStartedActivity().getDataString());

        install("com.partner.tipsapp");
        // Two resume cycles after the install must log EVENT_Install_tracked exactly once, so the
        // second resume does not report it again.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, Collections.frequency(events, "EVENT_Install_tracked"));

        // Once the package is installed, the rl_1 banner is hidden.
        openSection(R.id.rl_1);
        assertEquals(View.GONE, banner().getVisibility());
    }

    // Job 14: the sofa banner schedules the install check; the job reports the install or times out
    @Test
    public void sofaClickJob() {
        List<String> events = FirebaseAnalytics.getInstance(app()).getLoggedEvents();
        events.clear();
        launch(true);
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        // setupService gives a service whose onStartJob can be called directly, here with null
        // parameters.
        SofaClickJobService job = Robolectric.setupService(SofaClickJobService.class);

        // The main menu banner both schedules SofaClickJobService and opens SOFA_LINK.
        click(banner().getChildAt(0));
        assertEquals(SofaClickJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        assertEquals(Constants.SOFA_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        // Before the install, the job asks to be rescheduled and stays pending.
        job.onStartJob(null);
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // After the install, the job stops without rescheduling, its pending entry is gone, and it
        // logs EVENT_Install_all then EVENT_Install.
        install(SOFA);
        job.onStartJob(null);
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertEquals(Arrays.asList("EVENT_Install_all", "EVENT_Install"), installEvents(events));

        // A second click and install adds only EVENT_Install_all, so EVENT_Install is logged once
        // across both installs.
        shadowOf(app().getPackageManager()).removePackage(SOFA);
        click(banner().getChildAt(0));
        install(SOFA);
        job.onStartJob(null);
        assertEquals(Arrays.asList("EVENT_Install_all", "EVENT_Install", "EVENT_Install_all"), installEvents(events));

        shadowOf(app().getPackageManager()).removePackage(SOFA);
        click(banner().getChildAt(0));
        assertEquals(1, scheduler.getAllPendingJobs().size());
        // A last valid click set MAX_CHECK_TS plus one second in the past makes the job give up:
        // no reschedule, no pending job, and still 3 install events.
        app().getSharedPreferences("trfegfr45", 0).edit().putLong(SofaClickChecker.LAST_VALID_CLICK_TS_KEY,
                System.currentTimeMillis() - SofaClickChecker.MAX_CHECK_TS - 1000).commit();
        job.onStartJob(null);
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertEquals(3, installEvents(events).size());
    }

    // Job 18: the rewarded video gate
    @Test
    public void rewardedVideoGate() {
        launch(true);
        List<String> calls = new ArrayList<>();
        RewardedVideoWrapper.RewardedVideoCallbacks callbacks = new RewardedVideoWrapper.RewardedVideoCallbacks() {
            public void adWasDisplayed() {
                calls.add("displayed");
            }

            // calls.add always returns true, so both callbacks return true while recording the
            // order of calls.
            public boolean adNotLoaded() {
                return calls.add("not loaded");
            }

            public boolean onAdDenied() {
                return calls.add("denied");
            }
        };
        RewardedVideoWrapper.startRewardedVideo(activity, callbacks);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("In order to unlock this feature today you have to watch one video. Continue?",
                shadowOf(question).getMessage().toString());
        // Accepting the question with no ad loaded records only "not loaded".
        click(question.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("not loaded"), calls);

        // A recorded view from 30 minutes ago sends the next call straight to adWasDisplayed
        // without a new dialog, so the latest dialog is still the first one.
        prefs().edit().putLong("key_video_viewed", System.currentTimeMillis() - 30 * 60 * 1000).commit();
        RewardedVideoWrapper.startRewardedVideo(activity, callbacks);
        assertEquals(Arrays.asList("not loaded", "displayed"), calls);
        assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
    }

    // Job 19: the livescore redirect
    @Test
    public void livescoreRedirect() {
        launch(true);
        top().livescoreAction();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Livescore", shadowOf(dialog).getTitle().toString());
        // Ticking the checkbox stores show123 as true in the trfegfr45 preferences.
        click(dialog.findViewById(R.id.checkbox));
        assertTrue(app().getSharedPreferences("trfegfr45", 0).getBoolean("show123", false));
        // OK opens SOFA_LINK and schedules one install-check job.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Constants.SOFA_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, app().getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // With show123 set, the next call opens the link without a new dialog.
        top().livescoreAction();
        idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Constants.SOFA_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // Rules of job 13: installed, clicked, own-package and rate entries weigh as they should
    @Test
    public void bannerWeights() {
        launch(true);
        install("com.partner.installed");
        prefs().edit().putBoolean("key_com.partner.clicked", true).putBoolean("key_com.partner.clicked0", true).commit();
        SmartBannerItemSettings installed = item("market=com.partner.installed", 0);
        SmartBannerItemSettings clicked = item("market=com.partner.clicked", 20);
        SmartBannerItemSettings clicked0 = item("market=com.partner.clicked0", 0);
        // buildBannerWithSettings rewrites each item's percent: an installed package gives 0, a
        // clicked one takes its percent_click of 20, and a clicked one with percent_click 0 gives
        // 3.
        show(installed, clicked, clicked0);
        assertEquals(Arrays.asList(0, 20, 3), Arrays.asList(installed.percent, clicked.percent, clicked0.percent));

        // An entry listing the app's own package with percent_apps 100 leaves the container GONE.
        SmartBannerItemSettings own = item("url=https://example.org/own", 0);
        own.apps = new String[] {app().getPackageName()};
        own.percent_apps = 100;
        assertEquals(View.GONE, show(own).getVisibility());

        RelativeLayout dev = show(item("dev=Partner+Studio", 0));
        click(dev.getChildAt(0));
        // A dev= action opens a link that ends with the developer name as given.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("Partner+Studio"));

        // With no rate settings stored, the rate banner is built with one child; a rate count of
        // -5 or did_rate_34256 set to true hides it.
        assertEquals(1, show(item("app=rate", 0)).getChildCount());
        prefs().edit().putInt(Constants.key_rate_count, -5).commit();
        assertEquals(View.GONE, show(item("app=rate", 0)).getVisibility());
        prefs().edit().putInt(Constants.key_rate_count, 0).putBoolean("did_rate_34256", true).commit();
        assertEquals(View.GONE, show(item("app=rate", 0)).getVisibility());
    }

    // Rules of job 10: a kept transaction stays while the server can't be reached and goes once answered
    @Test
    public void pendingTransactionResend() {
        String token = register();
        String used = "used" + System.nanoTime();
        // The server already holds receipt "used" worth 5 credits before launch, so the final 15
        // is those 5 plus 10 from "fresh"; resending "used" adds nothing.
        api("{\"function\":\"add\",\"token\":\"" + token + "\",\"receipt\":\"" + used + "\",\"nocredits\":\"5\"}");
        launch(true);
        String fresh = "fresh" + System.nanoTime();
        PurchaseChecker.addTransaction(token, 10, fresh, activity);
        String url = System.getProperty("api.url");
        // Nothing answers on port 1, so the check fails and "fresh" stays pending; finally
        // restores the address even if the check throws.
        System.setProperty("api.url", "http://127.0.0.1:1/api");
        try {
            checkTransactions();
        } finally {
            System.setProperty("api.url", url);
        }
        assertTrue(pending().contains(fresh));

        PurchaseChecker.addTransaction(token, 5, used, activity);
        checkTransactions();
        assertEquals("[]", pending());
        assertEquals(15, credits(token));
    }

    private void checkTransactions() {
        // A one-element array lets the anonymous callback set the flag that waitFor polls.
        boolean[] done = {false};
        PurchaseChecker.checkAllTransactions(activity, new PurchaseChecker.PHResponse() {
            public void didStartChecking() {
            }

            public void didFinishChecking() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private static String register() {
        // Names from nanoTime modulo 100000000 register a new user on every call, with at most
        // eight digits.
        String name = "u" + System.nanoTime() % 100000000;
        return api("{\"function\":\"register\",\"user\":\"" + name + "\",\"pass\":\"secret1\"}")
                .getAsJsonObject("user").get("token").getAsString();
    }

    private static int credits(String token) {
        return api("{\"function\":\"checkin\",\"token\":\"" + token + "\"}").getAsJsonObject("user").get("credits").getAsInt();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("er3raf4445", 0);
    }

    private static String pending() {
        // Returns null when nothing was ever written, which never equals "[]".
        return prefs().getString("pending_transactions", null);
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The shadow package manager then reports the package as installed to the app's lookups.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> installEvents(List<String> events) {
        return events.stream().filter(e -> e.startsWith("EVENT_Install")).collect(Collectors.toList());
    }

    private void openSection(int id) {
        // A back press first returns to the main menu when another screen is on top, and idle
        // finishes that transaction before the click.
        if (!top().getScreenName().equals("MainMenuFragment")) {
            activity.onBackPressed();
            idle();
        }
        click(top().getView().findViewById(id));
    }

    private ViewGroup banner() {
        return top().getView().findViewById(R.id.cont_banner_1);
    }

    private int bannerImage() {
        // getCreatedFromResId returns the resource id the drawable was loaded from, which is
        // compared with R.drawable values.
        return shadowOf(((ImageView) banner().findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Items always use percent 100 and the local soccer image, so only the action and
     * percent_click change the outcome.
     */
    private static SmartBannerItemSettings item(String action, int percentClick) {
        SmartBannerItemSettings item = new SmartBannerItemSettings();
        item.type = "img";
        item.content = "image_local=soccer";
        item.action = action;
        item.percent = 100;
        item.percent_click = percentClick;
        return item;
    }

    /**
     * Builds into a new RelativeLayout that is not attached to any screen; its visibility and
     * children show the choice made.
     */
    private RelativeLayout show(SmartBannerItemSettings... items) {
        SmartBannerData data = new SmartBannerData();
        data.content = new ArrayList<>(Arrays.asList(items));
        RelativeLayout container = new RelativeLayout(activity);
        SmartBannerView.buildBannerWithSettings(activity, data, container);
        return container;
    }
}
