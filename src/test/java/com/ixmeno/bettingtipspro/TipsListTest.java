/*
 * Robolectric tests of the tip lists: how rows are grouped by day, sorted, and given stars,
 * estimated percentages, result icons and buy locks. They also test the notification setting and a
 * few helper classes. Some tests read the fixture tips.json and open each list from the main menu.
 * show() puts chosen Tip objects into GlobalSingleton's safe lists and reopens the rl_1 list, so
 * the fragment draws exactly those tips. views() asks the SectionAdapter for every row, and
 * shown() turns the rows into header dates, "no games" or team titles. day() cuts out one day's
 * rows. Dates are built relative to today with d() and header().
 */
package com.ixmeno.bettingtipspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmeno.bettingtipspro.storage.Tip;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.util.ImageHelper;
import com.ixmeno.bettingtipspro.util.MCrypt;
import com.ixmeno.bettingtipspro.util.TextUtils;
import com.ixmeno.bettingtipspro.util.ui.HeaderListView;
import com.ixmeno.bettingtipspro.util.ui.SectionAdapter;
import com.ixmeno.bettingtipspro.views.main.GamesListFragment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TipsListTest extends AppTestBase {

    @Test
    public void sectionsListTipsByDayWithStarsPercentResultsAndLocks() { // job 3
        launch(true);
        JsonObject json = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/tips.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        int[] buttons = {R.id.rl_1, R.id.rl_2, R.id.rl_3};
        String[] lists = {"safe", "htft", "elite"};
        int[] icons = {R.drawable.m_fail, R.drawable.m_win, R.drawable.m_push};
        int[] stars = {R.id.img_s1, R.id.img_s2, R.id.img_s3, R.id.img_s4, R.id.img_s5};
        for (int s = 0; s < 3; s++) {
            click(top().getView().findViewById(buttons[s]));
            assertTrue(top() instanceof GamesListFragment);
            // Tips are keyed by title and removed as their rows are matched, so any entry left
            // over is a tip the list did not show; two tips with the same title would keep only
            // one entry.
            Map<String, JsonObject> tips = new HashMap<>();
            for (String kind : new String[]{"_free", "_premium"}) {
                for (JsonElement e : json.getAsJsonArray("games_" + lists[s] + kind)) {
                    tips.put(e.getAsJsonObject().get("title").getAsString(), e.getAsJsonObject());
                }
            }
            // day starts at 1 and each header lowers it before the comparison, so the headers must
            // be today, yesterday, then two days ago; the final value of -2 shows there were
            // exactly three.
            int day = 1;
            for (View v : views()) {
                if (v.getId() == R.id.txt) {
                    assertEquals(header(--day), ((TextView) v).getText().toString());
                    continue;
                }
                JsonObject tip = tips.remove(text(v, R.id.txt_teams));
                assertEquals(day, tip.get("day").getAsInt());
                // A price of "0" marks a free tip, which has no buy button.
                boolean priced = !tip.get("price").getAsString().equals("0");
                assertEquals(priced ? View.VISIBLE : View.GONE, v.findViewById(R.id.buy_parent).getVisibility());
                // The estimate is 1.06 divided by the odd, times 100, cut to an int; for example,
                // odd 1.5 gives 70.67, shown as "70%". A trailing " push" is removed from the odd
                // first.
                assertEquals((int) (1.06f / Float.parseFloat(tip.get("odd").getAsString().replace(" push", "")) * 100) + "%",
                        text(v, R.id.txt_estimated_val));
                // A win value of 0, 1 or 2 picks the fail, win or push icon; a tip without one
                // gets the unknown icon.
                int icon = tip.has("win") ? icons[tip.get("win").getAsInt()] : R.drawable.m_unknown;
                assertEquals(icon, drawable(v, R.id.m_icon));
                // Each of the five stars must be either filled or empty; the filled count must
                // equal the tip's "star" value when it has one.
                int filled = 0;
                for (int id : stars) {
                    if (drawable(v, id) == R.drawable.star) filled++;
                    else assertEquals(R.drawable.star_empty, drawable(v, id));
                }
                if (tip.has("star")) assertEquals(tip.get("star").getAsInt(), filled);
            }
            assertEquals(-2, day);
            assertTrue(tips.keySet().toString(), tips.isEmpty());
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void sortOptionResortsOpenList() { // job 4
        launch(true);
        click(top().getView().findViewById(R.id.rl_1));
        GamesListFragment list = (GamesListFragment) top();
        List<String> byOdd = Arrays.asList("Porto - Braga", "Ajax - Utrecht", "Real Madrid - Getafe", "Ivanov D. - Reyes M.");
        // By default yesterday's rows are sorted by odd.
        assertEquals(byOdd, day(shown(), -1));
        click(activity.findViewById(R.id.menu_3));
        Dialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Sorting re-sorts the list that is already open; assertSame shows that no new fragment
        // replaced it.
        click(byText(options, "Sort tips by time"));
        assertSame(list, top());
        assertEquals(Arrays.asList("Ivanov D. - Reyes M.", "Ajax - Utrecht", "Real Madrid - Getafe", "Porto - Braga"),
                day(shown(), -1));
        // The same options dialog is still usable for switching back.
        click(byText(options, "Sort tips by odd"));
        assertEquals(byOdd, day(shown(), -1));
    }

    @Test
    public void sortByTimeWithRateCoverKeepsOnePromptOnNewestDay() { // issue 11: rate_3 = 1 clears that day's rates
        JsonObject saved = server.settings.deepCopy();
        server.settings.addProperty("rate_3", 1);
        try {
            launch(true);
            click(top().getView().findViewById(R.id.rl_1));
            click(activity.findViewById(R.id.menu_3));
            click(byText(ShadowAlertDialog.getLatestAlertDialog(), "Sort tips by time"));
            // by rate, then time: the cleared rates tie, the row flagged "3" by the odd sort goes last
            List<String> byTime = Arrays.asList("Bayern - Mainz", "Arsenal - Brighton", "Moreau P. - Hale T.",
                    "Inter - Lecce", "Celtics - Knicks", "Berg K. - Novak L.", "Chen W. - Sato K.");
            // Run twice so the order and the single rate prompt also hold after the list is closed
            // and opened again.
            for (int open = 0; open < 2; open++) {
                assertEquals(byTime, day(shown(), 0));
                List<String> prompted = new ArrayList<>();
                for (View v : views()) {
                    // Only non-header rows with a visible rate area count as prompted.
                    if (v.getId() != R.id.txt && v.findViewById(R.id.rate_parent).getVisibility() == View.VISIBLE)
                        prompted.add(text(v, R.id.txt_teams));
                }
                assertEquals(Arrays.asList("Chen W. - Sato K."), prompted);
                activity.onBackPressed();
                idle();
                click(top().getView().findViewById(R.id.rl_1));
            }
        } finally {
            server.settings = saved;
        }
    }

    @Test
    public void notificationsOptionChangesSubscribedTopic() { // job 5
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // The recorded topics are cleared so that the subscription made by this launch can be
        // seen.
        topics.clear();
        launch(true);
        assertTrue(topics.contains("football2"));
        click(top().getView().findViewById(R.id.settings));
        CheckBox box = (CheckBox) byText(ShadowAlertDialog.getLatestAlertDialog(), "Notifications");
        assertTrue(box.isChecked());
        click(box);
        assertFalse(topics.contains("football2"));
        // Unchecking unsubscribes and stores false under "notifon".
        assertFalse(app().getSharedPreferences("er3raf4445", 0).getBoolean("notifon", true));
        click(box);
        assertTrue(topics.contains("football2"));
    }

    @Test
    public void helpersNoScreenCallsYet() throws Exception { // job 20
        ImageHelper images = new ImageHelper(app());
        // Null, an empty name and an unknown name all give null.
        assertNull(images.getImageRaw(null));
        assertNull(images.getImageRaw(""));
        assertNull(images.getImageRaw("no_such_logo"));
        MCrypt crypt = new MCrypt();
        byte[] sealed = crypt.encrypt("tips for today");
        // The 14-byte text comes back as one 16-byte block, and decrypting it gives the text
        // padded with two spaces.
        assertEquals(16, sealed.length);
        assertEquals("tips for today  ", new String(crypt.decrypt(MCrypt.bytesToHex(sealed)), StandardCharsets.UTF_8));
        // "café" is 5 bytes in UTF-8 because é takes two bytes, so it is padded with 11 spaces to
        // reach 16 bytes.
        assertEquals("café" + " ".repeat(11), new String(crypt.decrypt(MCrypt.bytesToHex(crypt.encrypt("café"))), StandardCharsets.UTF_8));
        // Values below 10 get a leading zero; 35 is returned as is, with no range check.
        assertEquals("03", TextUtils.intToDate(3));
        assertEquals("10", TextUtils.intToDate(10));
        assertEquals("35", TextUtils.intToDate(35));
        Tip a = tip("A", d(0) + " 10:00", "1.5", "2", "0");
        Tip b = tip("B", d(0) + " 12:00", "1.5", "2", "0");
        Tip c = tip("C", d(-1) + " 12:00", "1.5", "2", "0");
        // Only B, the latest of today's tips (12:00), gets rate "3"; A, earlier today, and C, from
        // yesterday, keep "2".
        GlobalSingleton.setRate3ForLastGameToday(new ArrayList<>(Arrays.asList(a, b, c)));
        assertEquals(Arrays.asList("2", "3", "2"), Arrays.asList(a.rate, b.rate, c.rate));
        assertTrue(GlobalSingleton.setRate3ForLastGameToday(null).isEmpty());
    }

    @Test
    public void groupsTipsByDayNewestFirstFromTheirTime() { // rules: grouping by day, Tip time parsing
        launch(true);
        // Days are newest first, and within a day rows follow ascending odd, not time (T late at
        // 1.2 comes before T early at 1.5). Two days ago has no tips and gets no header.
        assertEquals(Arrays.asList(header(0), "T late", "T early", header(-1), "Y early", "Y late", header(-3), "Old"),
                show(tip("Y late", d(-1) + " 23:59", "1.9", "2", "0"), tip("T early", d(0) + " 00:00", "1.5", "2", "0"),
                        tip("Old", d(-3) + " 12:00", "1.5", "2", "0"), tip("T late", d(0) + " 23:59", "1.2", "2", "0"),
                        tip("Y early", d(-1) + " 00:01", "1.1", "2", "0")));
        assertEquals(Arrays.asList(header(0), "Only"), show(tip("Only", d(0) + " 09:00", "1.5", "2", "0")));
    }

    @Test
    public void sortsEachDayByOddOrByRateThenTime() { // rules: sortGamesDays, sortOdd, sortHours
        launch(true);
        // With the default sort, rows within each day follow ascending odd.
        assertEquals(Arrays.asList(header(0), "C", "B", "A", header(-1), "D", "E"),
                show(tip("A", d(0) + " 10:00", "10.5", "1", "0"), tip("B", d(0) + " 11:00", "2.1", "2", "0"),
                        tip("C", d(0) + " 12:00", "1.9", "3", "0"), tip("D", d(-1) + " 10:00", "1.05", "2", "0"),
                        tip("E", d(-1) + " 11:00", "3.0", "1", "0")));
        // A value of 2 under "csorttennnis" switches to rate then time: Q with rate 1 comes first,
        // then R, S and P with rate 2 in time order 02:00, 12:30, 14:00. show() reopens the list,
        // so the new setting takes effect.
        app().getSharedPreferences("er3raf4445", 0).edit().putInt("csorttennnis", 2).commit();
        assertEquals(Arrays.asList(header(0), "Q", "R", "S", "P", header(-1), "Y"),
                show(tip("P", d(0) + " 14:00", "1.2", "2", "0"), tip("Q", d(0) + " 20:00", "3.0", "1", "0"),
                        tip("R", d(0) + " 02:00", "2.5", "2", "0"), tip("S", d(0) + " 12:30", "1.5", "2", "0"),
                        tip("Y", d(-1) + " 09:00", "1.1", "0", "0")));
    }

    @Test
    public void pastNewestDayShowsNoGamesRowAndUnlocksAll() { // rules: loadListWithGames placeholder, datesCompare
        launch(true);
        // All the tips are in 2019, so today gets a header with a "no games" row ahead of the
        // older days.
        assertEquals(Arrays.asList(header(0), "no games", "31.12.2019", "Old", "30.12.2019", "Older"),
                show(tip("Older", "30-12-2019 10:00", "1.4", "2", "3"), tip("Old", "31-12-2019 20:00", "1.5", "2", "2")));
        for (View v : views()) {
            // When the newest tips are in the past, every row is unlocked, even those with a price
            // of 2 or 3.
            if (v.getId() != R.id.txt) assertEquals(View.GONE, v.findViewById(R.id.buy_parent).getVisibility());
        }
        assertEquals(0.4f, top().getView().findViewById(R.id.bt1).getAlpha(), 0.001f);
        // A tip for tomorrow puts tomorrow's header first with no placeholder; the first tip row
        // keeps its buy button and bt1 goes back to full alpha.
        assertEquals(Arrays.asList(header(1), "Next", header(0), "Today"),
                show(tip("Today", d(0) + " 10:00", "1.5", "2", "2"), tip("Next", d(1) + " 10:00", "1.5", "2", "2")));
        assertEquals(View.VISIBLE, views().get(1).findViewById(R.id.buy_parent).getVisibility());
        assertEquals(1f, top().getView().findViewById(R.id.bt1).getAlpha(), 0.001f);
        // With no tips at all, only today's header and the "no games" row remain.
        assertEquals(Arrays.asList(header(0), "no games"), show());
    }

    private List<String> show(Tip... tips) {
        // Goes back first if a list is open, because rl_1 is on the main menu.
        if (top() instanceof GamesListFragment) {
            activity.onBackPressed();
            idle();
        }
        // The premium list is replaced and the free list emptied, so the rl_1 list shows exactly
        // the given tips.
        GlobalSingleton.getInstance().arr_games_safe_premium = new ArrayList<>(Arrays.asList(tips));
        GlobalSingleton.getInstance().arr_games_safe_free = new ArrayList<>();
        click(top().getView().findViewById(R.id.rl_1));
        return shown();
    }

    private static Tip tip(String title, String time, String odd, String rate, String price) {
        Tip tip = new Tip(title, time, "League", "1", "?", odd, price, "3", true);
        // Set after construction so the test decides each tip's rate.
        tip.rate = rate;
        return tip;
    }

    private List<View> views() {
        ListView list = ((HeaderListView) top().getView().findViewById(R.id.list)).getListView();
        SectionAdapter adapter = (SectionAdapter) list.getAdapter();
        List<View> views = new ArrayList<>();
        // A null convertView makes the adapter build a new view for each position, headers
        // included; headers have the id txt.
        for (int i = 0; i < adapter.getCount(); i++) views.add(adapter.getView(i, null, list));
        return views;
    }

    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (View v : views()) {
            if (v.getId() == R.id.txt) shown.add(((TextView) v).getText().toString());
            else if (v.findViewById(R.id.parent_no_games).getVisibility() == View.VISIBLE) shown.add("no games");
            else shown.add(text(v, R.id.txt_teams));
        }
        return shown;
    }

    private static List<String> day(List<String> shown, int offset) {
        // Starts after the header for the given day and stops at the next dd.MM.yyyy header or at
        // the end of the list. If the header is missing, indexOf gives -1, so the slice starts at
        // index 0.
        int from = shown.indexOf(header(offset)) + 1;
        int to = from;
        while (to < shown.size() && !shown.get(to).matches("\\d\\d\\.\\d\\d\\.\\d{4}")) to++;
        return shown.subList(from, to);
    }

    private static String d(int offset) {
        // Uses the dd-MM-yyyy form of Tip times; header() turns the dashes into dots to match the
        // section titles.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private static String header(int offset) {
        return d(offset).replace('-', '.');
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int drawable(View v, int id) {
        // The shadow reports the resource id the drawable was loaded from, so icons can be
        // compared by id.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View byText(Dialog dialog, String text) {
        return byText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
