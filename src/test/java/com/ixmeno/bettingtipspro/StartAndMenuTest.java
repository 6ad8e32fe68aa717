/*
 * Robolectric tests that start MainActivity through the AppTestBase helpers and check the start
 * screens, side menu, rating prompt, update notice, ad pacing and syndicate badge against a local
 * test server. open, close and relaunch manage the controller and activity fields shared with the
 * base class. relaunch always closes a running activity first, so each call is a fresh app start.
 * Tests that change server.settings take a deep copy first and restore it in finally, so later
 * tests see the original settings. Screens are checked through the support FragmentManager's
 * back-stack names and Robolectric's dialog and activity shadows.
 */
package com.ixmeno.bettingtipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.util.ratehandler.RateDialog;
import com.ixmeno.bettingtipspro.util.ratehandler.RateDialogChoices;
import com.ixmeno.bettingtipspro.views.HtmlContentFragment;
import com.ixmeno.bettingtipspro.views.StaticTermsFragment;
import com.ixmeno.bettingtipspro.views.account.LoginSignupFragment;
import com.ixmeno.bettingtipspro.views.account.MyAccountFragment;
import com.ixmeno.bettingtipspro.views.main.GamesListFragment;
import com.ixmeno.bettingtipspro.views.menu.MainMenuFragment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartAndMenuTest extends AppTestBase {

    // Job 1: consent screen on a first start, main menu with consent, error view without server, no-internet view offline
    @Test
    public void startShowsConsentOrMenuErrorAndNoInternet() throws Exception {
        launch(false);
        assertTrue(top() instanceof StaticTermsFragment);
        assertEquals(app().getString(R.string.menu_terms), text(top().getView().findViewById(R.id.title)));
        relaunch();
        assertTrue(top() instanceof MainMenuFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_err).getVisibility());

        // Saved so the finally block can put the real API address back even if an assertion fails.
        String url = System.getProperty("api.url");
        int closed;
        // Binding port 0 on loopback lets the OS pick a free port; try-with-resources closes the
        // socket again, so later connections to that port are refused and the app sees a server it
        // cannot reach.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        System.setProperty("api.url", "http://127.0.0.1:" + closed + "/api");
        try {
            // The running activity is closed and a new one opened so that the next start reads the
            // changed api.url.
            close();
            open();
            // The failed request finishes asynchronously, so the test polls until the error layout
            // appears instead of asserting at once.
            waitFor(() -> activity.findViewById(R.id.layout_err).getVisibility() == View.VISIBLE);
            assertNull(top());
            assertFalse(activity.loadingB);
        } finally {
            System.setProperty("api.url", url);
        }

        // The closed activity is kept so the test can check that going offline in the new activity
        // leaves its no-internet view hidden.
        MainActivity left = activity;
        close();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored at the end; setting it to null makes the device
        // look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_internet).getVisibility());
        assertNull(top());
        // Advancing the main looper clock by one second runs the tasks posted for that time while
        // the network is still missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, left.findViewById(R.id.layout_no_internet).getVisibility());
        // Once the network is back, the next second of looper time plus the polling show that the
        // menu appears without another app start.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> top() instanceof MainMenuFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_internet).getVisibility());
    }

    // Job 2: accepting the terms stores consent and shows the main menu, now and on the next start
    @Test
    public void acceptingTermsStoresConsentAndShowsMenu() {
        // launch(false) comes up on the terms screen, as the first test shows.
        launch(false);
        click(top().getView().findViewById(R.id.accept));
        waitFor(() -> top() instanceof MainMenuFragment && !activity.loadingB);
        // Only F_MAIN is left, so the terms screen is not kept on the back stack after accepting.
        assertEquals(Arrays.asList("F_MAIN"), backStack());
        // Consent is stored as the int 1 under "consent" plus the package name.
        assertEquals(1, GlobalSingleton.getIntPersistant("consent" + app().getPackageName(), app()));
        close();
        // Even with launch(false), the stored consent now leads straight to the main menu.
        launch(false);
        assertTrue(top() instanceof MainMenuFragment);
    }

    // Job 11: side menu pages, share and contact intents, options and rate dialogs, login or account
    @Test
    public void sideMenuOpensPagesIntentsDialogsAndAccount() {
        launch(true);
        page(R.id.menu_1, R.string.menu_about, "about.html");
        page(R.id.menu_2, R.string.menu_details, "app_details.html");
        page(R.id.menu_6, R.string.menu_terms, "terms.html");
        page(R.id.menu_7, R.string.menu_privacy, "pp.html");

        // chosen() unwraps the chooser that the share item starts, so the checks below see the
        // inner SEND intent.
        click(activity.findViewById(R.id.menu_4));
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app().getPackageName()));
        click(activity.findViewById(R.id.menu_8));
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        click(activity.findViewById(R.id.menu_3));
        // menu_3 opens an AlertDialog titled "Options"; the shadow gives the latest one shown.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(options.isShowing());
        assertEquals("Options", shadowOf(options).getTitle().toString());
        click(activity.findViewById(R.id.menu_5));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog && ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Login", text(activity.findViewById(R.id.txt_login)));
        click(activity.findViewById(R.id.menu_login));
        assertTrue(top() instanceof LoginSignupFragment);
        // The remainder keeps at most eight digits, so each run is likely to register a new user;
        // for example, nanoTime 123456789012 gives "u56789012".
        String name = "u" + System.nanoTime() % 100000000;
        // The user is registered straight through the server API, not through the login screen;
        // the reply's user object carries the session token.
        JsonObject user = api("{\"function\":\"register\",\"user\":\"" + name + "\",\"pass\":\"secret1\"}").getAsJsonObject("user");
        // commit writes the token before the relaunch, so the next start finds it and shows "My
        // Account" in place of "Login".
        prefs().edit().putString("token", user.get("token").getAsString()).commit();
        relaunch();
        assertEquals("My Account", text(activity.findViewById(R.id.txt_login)));
        click(activity.findViewById(R.id.menu_login));
        assertTrue(top() instanceof MyAccountFragment);
    }

    // Job 12: the fifth start prompts; a low rating asks for feedback, 4-5 stars open the store and end the prompts
    @Test
    public void fifthStartPromptsRatingUntilRated() {
        // rateDialogs counts every RateDialog shown so far in the test, so the expected numbers
        // below are running totals: 0 after four starts, then 1 after the fifth.
        for (int i = 1; i <= 4; i++) {
            relaunch();
            assertEquals(0, rateDialogs());
        }
        relaunch();
        assertEquals(1, rateDialogs());
        // A two-star rating, once submitted, opens the RateDialogChoices feedback dialog and not
        // the store.
        rate(ShadowDialog.getLatestDialog(), R.id.img_s2);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof RateDialogChoices && feedback.isShowing());
        click(feedback.findViewById(R.id.btn_submit));
        // After the feedback is submitted, the stored start count is -15.
        assertEquals(-15, prefs().getInt(MainActivity.key_rate_count, 0));

        // Setting the count back to 4 makes the next start the fifth again, so a second dialog
        // appears.
        prefs().edit().putInt(MainActivity.key_rate_count, 4).commit();
        relaunch();
        assertEquals(2, rateDialogs());
        // Four stars plus submit start a VIEW intent for the store page of this package.
        rate(ShadowDialog.getLatestDialog(), R.id.img_s4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), store.getDataString());
        // With the count at 4 again, no third dialog appears: a high rating ends the prompts.
        prefs().edit().putInt(MainActivity.key_rate_count, 4).commit();
        relaunch();
        assertEquals(2, rateDialogs());
    }

    // Job 15: the update notice shows after apk_version_notice_delta entries, only when the server is far enough ahead
    @Test
    public void updateNoticeAfterSetEntriesWhenServerFarAhead() {
        // A deep copy is needed because the addProperty calls below change the shared settings
        // object in place.
        JsonObject saved = server.settings.deepCopy();
        try {
            // A server version of 32 with an allowed delta of 2 gives no notice over two starts.
            server.settings.addProperty("current_apk_version", 32);
            server.settings.addProperty("apk_version_delta_allowed", 2);
            server.settings.addProperty("apk_version_notice_delta", 2);
            relaunch();
            relaunch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // At 33 the notice is still missing on the first start and appears on the second,
            // which matches a notice delta of 2.
            server.settings.addProperty("current_apk_version", 33);
            relaunch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            relaunch();
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(notice.isShowing());
            assertEquals(app().getString(R.string.update), text(notice.findViewById(R.id.btn_submit)));
        } finally {
            server.settings = saved;
        }
    }

    // Job 16: a back press from a tips list asks for an ad at most once per inter_ads_delta, never with ads off
    @Test
    public void backFromTipsAsksForAdOncePerDelta() {
        JsonObject saved = server.settings.deepCopy();
        try {
            launch(true);
            backFromTips();
            // The first back press from a tips list records the time of the ad request.
            double first = activity.millis_last_click;
            assertTrue(first > 0);
            backFromTips();
            // A second back press inside inter_ads_delta leaves the recorded time unchanged.
            assertEquals(first, activity.millis_last_click, 0);

            // With a delta of 0, each back press records a new time.
            server.settings.addProperty("inter_ads_delta", 0);
            relaunch();
            backFromTips();
            first = activity.millis_last_click;
            backFromTips();
            assertTrue(activity.millis_last_click > first);

            // without smart_banners a fresh start sets up no banner map and no interstitial
            server.settings.remove("smart_banners");
            close();
            // smartBannersMap is static and outlives the activity, so it is cleared here to stop
            // the new start from reusing the earlier map.
            GlobalSingleton.smartBannersMap = null;
            launch(true);
            backFromTips();
            assertTrue(top() instanceof MainMenuFragment);
            assertTrue(activity.millis_last_click > 0);
            // The back press still records its time, but showInterstitialAd returns false because
            // no interstitial was set up.
            assertFalse(activity.showInterstitialAd());

            // A fresh copy is used, so the saved object stays unchanged for the finally block.
            server.settings = saved.deepCopy();
            server.settings.addProperty("inter_ads_enabled", 0);
            relaunch();
            backFromTips();
            // With inter_ads_enabled at 0, a back press never records a time.
            assertEquals(0, activity.millis_last_click, 0);
        } finally {
            server.settings = saved;
        }
    }

    // Job 17: the app icon opens the syndicate screen with the downloaded items; the badge shows until they were seen
    @Test
    public void appIconOpensSyndicateAndBadgeShowsWhileNew() {
        launch(true);
        // The badge view is kept, so it can be checked again after the syndicate screen has been
        // seen.
        View badge = top().getView().findViewById(R.id.sy_btn_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(activity.findViewById(R.id.app_icon));
        View screen = activity.findViewById(R.id.container).findViewWithTag("syndicate_screen");
        assertNotNull(screen);
        List<String> shown = texts(screen, new ArrayList<>());
        // The expected items come straight from the server's checkin reply. Each title must start
        // one shown text followed by a newline, so the title is followed by more text in the same
        // view.
        for (JsonElement item : api("{\"function\":\"checkin\"}").getAsJsonObject("syndicate").getAsJsonArray("items")) {
            String title = item.getAsJsonObject().get("title").getAsString();
            assertTrue(title, shown.stream().anyMatch(t -> t.startsWith(title + "\n")));
        }
        // The badge is hidden only after a pause and resume, not as soon as the screen opens.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    // Rules: a menu page replaces only the menu page before it; other screens stay; back returns through them
    @Test
    public void menuItemsClearOnlyMenuPages() {
        launch(true);
        click(top().getView().findViewById(R.id.rl_2));
        click(activity.findViewById(R.id.menu_1));
        // The second menu page takes the place of the first menu page, while the tips list under
        // it stays.
        click(activity.findViewById(R.id.menu_7));
        assertEquals(Arrays.asList("F_MAIN", "F_GAMES_1", "MENU_TERMS"), backStack());
        // Opening the options dialog removes the menu page but keeps the tips list on top.
        click(activity.findViewById(R.id.menu_3));
        assertEquals(Arrays.asList("F_MAIN", "F_GAMES_1"), backStack());
        assertTrue(top() instanceof GamesListFragment);
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MainMenuFragment);
    }

    // Rules: recreating the activity (e.g. rotation) is no fresh start and doesn't count toward the rate prompt
    @Test
    public void recreationDoesNotCountTowardRatePrompt() {
        launch(true);
        prefs().edit().putInt(MainActivity.key_rate_count, 4).commit();
        // recreate builds a new activity instance, so the field must be read again from the
        // controller.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(0, rateDialogs());
        // The stored count stays at 4, so the recreation was not counted as a start.
        assertEquals(4, prefs().getInt(MainActivity.key_rate_count, 0));
    }

    /**
     * The package's launch intent makes this start like one from the home screen; setup runs the
     * activity through create, start, resume and becoming visible.
     */
    private void open() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private void close() {
        closeApp();
        // Cleared so that relaunch knows no activity is running.
        controller = null;
    }

    private void relaunch() {
        if (controller != null) close();
        launch(true);
    }

    /**
     * The same preferences file that MainActivity keys such as key_rate_count and the token are
     * read from.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Walks the view tree depth first and adds each TextView's text in tree order; nested groups
     * are searched as well.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(text(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /**
     * Entry names from bottom to top, so index 0 is the first screen pushed.
     */
    private List<String> backStack() {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) names.add(fm.getBackStackEntryAt(i).getName());
        return names;
    }

    /**
     * Checks that a menu item opens an HtmlContentFragment with the upper-cased title and a
     * WebView URL ending in the given file. A back-stack size of 2 shows that each menu page takes
     * the place of the one before it on top of the main screen.
     */
    private void page(int item, int title, String file) {
        click(activity.findViewById(item));
        HtmlContentFragment page = (HtmlContentFragment) top();
        assertEquals(app().getString(title).toUpperCase(), text(page.getView().findViewById(R.id.title)));
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/" + file));
        assertEquals(2, backStack().size());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next started
     * activity, which must be a chooser.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static long rateDialogs() {
        // Shown dialogs add up across the test, so the count never drops between starts.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count();
    }

    private void rate(Dialog dialog, int star) {
        click(dialog.findViewById(star));
        click(dialog.findViewById(R.id.btn_submit));
    }

    /**
     * Opens the rl_1 tips list and goes back; idle lets the back handling and fragment change
     * finish before the caller checks the state.
     */
    private void backFromTips() {
        click(top().getView().findViewById(R.id.rl_1));
        assertTrue(top() instanceof GamesListFragment);
        activity.onBackPressed();
        idle();
    }
}
