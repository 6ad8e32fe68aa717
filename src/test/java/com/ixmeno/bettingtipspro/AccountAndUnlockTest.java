/*
 * Robolectric tests that drive the real screens against a test server: account creation, login,
 * password reset and logout, then unlocking tips with credits. Each test makes a fresh user with a
 * unique name through api, stores the token in the app preferences or leaves it out, launches the
 * activity and uses waitFor for server replies. Results are checked both on screen and on the
 * server, by re-reading checkin lists and prices for the user's token.
 */
package com.ixmeno.bettingtipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixmeno.bettingtipspro.util.ui.HeaderListView;
import com.ixmeno.bettingtipspro.util.ui.SectionAdapter;
import com.ixmeno.bettingtipspro.views.account.LoginSignupFragment;
import com.ixmeno.bettingtipspro.views.account.MyAccountFragment;
import com.ixmeno.bettingtipspro.views.account.ResetPassFragment;
import com.ixmeno.bettingtipspro.views.main.GamesListFragment;
import com.ixmeno.bettingtipspro.views.menu.MainMenuFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountAndUnlockTest extends AppTestBase {

    /**
     * Password used for every account made here; long enough to pass the client's length check.
     */
    private static final String PASS = "pass1234";

    // Job 6: login and sign-up refuse bad input, show the server's message, and store the token.
    @Test
    public void loginAndSignUp() {
        launch(true);
        click(activity.findViewById(R.id.menu_login));
        View login = top().getView();
        assertTrue(top() instanceof LoginSignupFragment);
        // A too-short name is refused on the device, so the toast is there at once with no wait.
        submit("abc", PASS, null);
        assertEquals("Username and Password must both be over 4 characters in lenght", ShadowToast.getTextOfLatestToast());
        // A fresh name gets the server's login error; that toast comes after the reply, hence
        // waitFor.
        submit("nobody" + System.nanoTime() % 100000000, PASS, null);
        waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(token());

        // The footer switches the same form to sign-up mode: the button reads "Sign Up" and the
        // repeat-password field appears.
        click(login.findViewById(R.id.footer));
        assertEquals("Sign Up", text(login, R.id.login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.pass2).getVisibility());
        String name = "u" + System.nanoTime() % 100000000;
        // Both bad cases are caught before any request, and the token stays empty.
        submit(name, "abc", "abc");
        assertEquals("Username and Password must both be over 4 characters in length", ShadowToast.getTextOfLatestToast());
        submit(name, PASS, PASS + "x");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        assertNull(token());
        // A valid sign-up logs in and returns to the main menu, and the stored token must match
        // the one the server gives for signin.
        submit(name, PASS, PASS);
        waitFor(() -> token() != null && top() instanceof MainMenuFragment && !activity.loadingB);
        assertEquals(token(), api("{\"function\":\"signin\",\"user\":\"" + name + "\",\"pass\":\"" + PASS + "\"}")
                .getAsJsonObject("user").get("token").getAsString());
        // The side menu label now reads "My Account".
        assertEquals("My Account", text(activity.getWindow().getDecorView(), R.id.txt_login));
    }

    // Job 7: reset password replaces the token (the old one stops working), logout clears it, login stores a new one.
    @Test
    public void resetPasswordLogoutAndLogin() {
        // No credits are needed. The token is stored before launch, so the app opens signed in and
        // the menu leads to the account screen.
        String[] account = account(0);
        storeToken(account[1]);
        launch(true);
        click(activity.findViewById(R.id.menu_login));
        assertTrue(top() instanceof MyAccountFragment);
        click(top().getView().findViewById(R.id.reset));
        View reset = top().getView();
        assertTrue(top() instanceof ResetPassFragment);
        // Mismatched passwords are refused before any request.
        setText(reset, R.id.pass, "newpass1");
        setText(reset, R.id.pass2, "newpass2");
        click(reset.findViewById(R.id.login));
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        setText(reset, R.id.pass2, "newpass1");
        click(reset.findViewById(R.id.login));
        // The token changes: the old one no longer checks in, and the new one maps to the same
        // user.
        waitFor(() -> !account[1].equals(token()) && top() instanceof MyAccountFragment);
        assertFalse(api("{\"function\":\"checkin\",\"token\":\"" + account[1] + "\"}").has("user"));
        assertEquals(account[0], api("{\"function\":\"checkin\",\"token\":\"" + token() + "\"}")
                .getAsJsonObject("user").get("username").getAsString());

        // leaving before the reply comes: the new token is still stored and the account screen stays
        String before = token();
        click(top().getView().findViewById(R.id.reset));
        View again = top().getView();
        setText(again, R.id.pass, "newpass3");
        setText(again, R.id.pass2, "newpass3");
        again.findViewById(R.id.login).performClick();
        activity.onBackPressed();
        // The reply still stores its token although the reset screen was closed, and the app ends
        // idle on the account screen.
        waitFor(() -> !before.equals(token()) && !activity.loadingB);
        assertTrue(top() instanceof MyAccountFragment);

        // Logout empties the token and resets the menu label to "Login".
        click(top().getView().findViewById(R.id.logout));
        waitFor(() -> top() instanceof MainMenuFragment && !activity.loadingB);
        assertNull(token());
        assertEquals("Login", text(activity.getWindow().getDecorView(), R.id.txt_login));
        click(activity.findViewById(R.id.menu_login));
        assertTrue(top() instanceof LoginSignupFragment);
        // Logging in with the last password set shows the second reset reached the server.
        submit(account[0], "newpass3", null);
        waitFor(() -> token() != null && top() instanceof MainMenuFragment && !activity.loadingB);
        assertEquals("My Account", text(activity.getWindow().getDecorView(), R.id.txt_login));
    }

    // Job 8: without a user the overlay opens login; with valid credits the dialog unlocks the tip.
    @Test
    public void unlockOneTip() {
        // Ten credits but no stored token, so the row's buy overlay offers login first.
        String[] account = account(10);
        launch(true);
        GamesListFragment list = open(R.id.rl_1);
        View row = row(list, "Bayern - Mainz");
        assertEquals("Login / Sign Up", text(row, R.id.txt_login));
        click(row.findViewById(R.id.buy_parent));
        assertTrue(top() instanceof LoginSignupFragment);
        submit(account[0], PASS, null);
        waitFor(() -> token() != null && top() instanceof MainMenuFragment && !activity.loadingB);

        list = open(R.id.rl_1);
        // Expected expiry is last_purchase in seconds plus 90 days of 86,400 s, times 1000 for
        // Date; 1,000,000 s gives 8,776,000 s. 90 matches the days_valid_credits value restored in
        // expiredCreditsRefuseUnlocks.
        String valid = "Ixmeno Pro Credits\nValid until " + new SimpleDateFormat("dd-MM-yyyy")
                .format(new Date((Long.parseLong(account[2]) + 90L * 86400) * 1000));
        assertEquals("10 " + valid, text(list.getView(), R.id.txt_credits));
        click(row(list, "Bayern - Mainz").findViewById(R.id.buy_parent));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Bayern - Mainz costs 2 credits, so 10 drops to 8.
        assertEquals("Are you sure you want to unlock this game for 2 credits?", text(dialog.getWindow().getDecorView(), R.id.text));
        click(dialog.findViewById(R.id.btn_submit));
        GamesListFragment shown = list;
        waitFor(() -> !shown.loadingB);
        assertEquals("8 " + valid, text(list.getView(), R.id.txt_credits));
        // Only the unlocked row loses its overlay; the other stays locked.
        assertEquals(View.GONE, row(list, "Bayern - Mainz").findViewById(R.id.buy_parent).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Celtics - Knicks").findViewById(R.id.buy_parent).getVisibility());
        // On the server, tip 1011 now shows price "0" for this token while 1013 keeps "3".
        assertEquals("0", price(token(), "games_safe_premium", "1011"));
        assertEquals("3", price(token(), "games_safe_premium", "1013"));
    }

    // Job 9: unlock all of today's priced tips of a section after a question listing them by sport.
    @Test
    public void unlockAllToday() {
        // Twenty credits, so one unlock-all of 10 leaves 10.
        storeToken(account(20)[1]);
        launch(true);
        GamesListFragment list = open(R.id.rl_2);
        click(list.getView().findViewById(R.id.bt1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String question = text(dialog.getWindow().getDecorView(), R.id.text);
        // The question lists counts per sport, singular for one game, and leaves out sports with
        // no games.
        assertTrue(question, question.startsWith("Are you sure you want to unlock all HT/FT Tips today for 10 credits?"));
        assertTrue(question, question.contains("- 2 Football games\n"));
        assertTrue(question, question.contains("- 1 Basketball game\n"));
        assertTrue(question, question.endsWith("- 1 eSports game"));
        assertFalse(question, question.contains("Other"));
        click(dialog.findViewById(R.id.btn_submit));
        waitFor(() -> !list.loadingB);
        assertTrue(text(list.getView(), R.id.txt_credits).startsWith("10 Ixmeno Pro Credits\nValid until"));
        SectionAdapter adapter = adapter(list);
        // Position 0 is the first header, and every row up to the next header must be unlocked.
        for (int p = 1; !adapter.isSectionHeader(p); p++) {
            assertEquals(View.GONE, adapter.getView(p, null, null).findViewById(R.id.buy_parent).getVisibility());
        }
        // bt1 is dimmed to 0.4 once everything is unlocked.
        assertEquals(0.4f, list.getView().findViewById(R.id.bt1).getAlpha(), 0.001f);
        // The four ids match the 2 + 1 + 1 games named in the question.
        for (String id : new String[]{"1031", "1032", "1033", "1034"}) assertEquals("0", price(token(), "games_htft_premium", id));
    }

    // Credit validity: credits past days_valid_credits show "(Expired)" and refuse both unlocks.
    @Test
    public void expiredCreditsRefuseUnlocks() {
        // Zero valid days makes the credits expire at once. The value is set only for account
        // creation and launch and is put back in finally, so the other tests see 90 even if launch
        // fails.
        server.settings.addProperty("days_valid_credits", 0);
        try {
            storeToken(account(10)[1]);
            launch(true);
        } finally {
            server.settings.addProperty("days_valid_credits", 90);
        }
        GamesListFragment list = open(R.id.rl_1);
        assertEquals("10 Ixmeno Pro Credits (Expired)", text(list.getView(), R.id.txt_credits));
        click(row(list, "Bayern - Mainz").findViewById(R.id.buy_parent));
        assertEquals("Credits are no longer Valid!", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can't pass on the first toast.
        ShadowToast.reset();
        click(list.getView().findViewById(R.id.bt1));
        assertEquals("Credits are no longer Valid!", ShadowToast.getTextOfLatestToast());
        // No confirm dialog was ever built, and no request started.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(list.loadingB);
    }

    // Unlock rules: the don't-ask-again box skips the dialog; a tip costing more than the credits is refused.
    @Test
    public void dontAskAgainAndNotEnoughCredits() {
        // Three credits: enough for the 2-credit tip, not for the 3-credit one.
        storeToken(account(3)[1]);
        launch(true);
        GamesListFragment list = open(R.id.rl_1);
        click(row(list, "Bayern - Mainz").findViewById(R.id.buy_parent));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking the box and confirming leaves 1 credit and skips later dialogs.
        click(dialog.findViewById(R.id.checkbox));
        click(dialog.findViewById(R.id.btn_submit));
        waitFor(() -> !list.loadingB);
        assertTrue(text(list.getView(), R.id.txt_credits).startsWith("1 Ixmeno Pro Credits"));

        click(row(list, "Celtics - Knicks").findViewById(R.id.buy_parent));
        // The same dialog, now hidden, shows no new one appeared; the unlock goes straight to the
        // server, which refuses it.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
        waitFor(() -> !list.loadingB);
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
        assertTrue(text(list.getView(), R.id.txt_credits).startsWith("1 Ixmeno Pro Credits"));
        assertEquals(View.VISIBLE, row(list, "Celtics - Knicks").findViewById(R.id.buy_parent).getVisibility());
        // Nothing changed on the server either.
        assertEquals("3", price(token(), "games_safe_premium", "1013"));
    }

    /** Registers a user on the server with the given credits: {name, token, last_purchase}. */
    private static String[] account(int credits) {
        // nanoTime modulo 10^8 gives a name such as "u12345678" that differs from call to call.
        String name = "u" + System.nanoTime() % 100000000;
        String token = api("{\"function\":\"register\",\"user\":\"" + name + "\",\"pass\":\"" + PASS + "\"}")
                .getAsJsonObject("user").get("token").getAsString();
        // With 0 credits no purchase is made and last_purchase stays "0"; otherwise the add call's
        // last_purchase in seconds is returned.
        String bought = "0";
        if (credits > 0) {
            bought = api("{\"function\":\"add\",\"token\":\"" + token + "\",\"receipt\":\"r" + name
                    + "\",\"nocredits\":\"" + credits + "\"}").get("last_purchase").getAsString();
        }
        return new String[]{name, token, bought};
    }

    private static SharedPreferences prefs() {
        // Same preferences file that BaseActivity's options use, opened with mode 0 (private); the
        // token sits under "token".
        return app().getSharedPreferences("er3raf4445", 0);
    }

    private static void storeToken(String token) {
        // Uses commit rather than apply, so the write is done before launch reads it.
        prefs().edit().putString("token", token).commit();
    }

    private static String token() {
        return prefs().getString("token", null);
    }

    private static String price(String token, String listName, String id) {
        // Scans the named tip list from checkin for this token; null when no tip has that
        // ref_match_id.
        for (JsonElement e : api("{\"function\":\"checkin\",\"token\":\"" + token + "\"}").getAsJsonArray(listName)) {
            JsonObject tip = e.getAsJsonObject();
            if (tip.get("ref_match_id").getAsString().equals(id)) return tip.get("price").getAsString();
        }
        return null;
    }

    private void submit(String user, String pass, String pass2) {
        View form = top().getView();
        setText(form, R.id.user, user);
        setText(form, R.id.pass, pass);
        // pass2 is filled only in sign-up mode; null means a login form.
        if (pass2 != null) setText(form, R.id.pass2, pass2);
        click(form.findViewById(R.id.login));
    }

    private GamesListFragment open(int section) {
        // Taps a main-menu tile and waits until the list screen is on top.
        click(top().getView().findViewById(section));
        waitFor(() -> top() instanceof GamesListFragment);
        return (GamesListFragment) top();
    }

    private static SectionAdapter adapter(GamesListFragment list) {
        HeaderListView view = list.getView().findViewById(R.id.list);
        // The SectionAdapter sits on HeaderListView's inner ListView.
        return (SectionAdapter) view.getListView().getAdapter();
    }

    private static View row(GamesListFragment list, String title) {
        SectionAdapter adapter = adapter(list);
        for (int p = 0; p < adapter.getCount(); p++) {
            // Builds each view fresh with no convertView or parent and skips headers; the
            // AssertionError names the title that wasn't found.
            View v = adapter.getView(p, null, null);
            if (!adapter.isSectionHeader(p) && title.equals(text(v, R.id.txt_teams))) return v;
        }
        throw new AssertionError("no row " + title);
    }

    private static void setText(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        // Both text helpers assume the id belongs to a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
