/*
 * Base activity that swaps BaseFragment screens in the container, opens and closes the side
 * drawer, shows toasts, and builds an options dialog whose controls write straight to preferences.
 * The notification box subscribes to or leaves the "football2" messaging topic. The sort choice
 * stores 1 or 2 under "csorttennnis" and posts SortMatchesChangeEvent on the event bus. sofaClick
 * and shareApp hand off to other apps through intents.
 */
package com.ixmeno.bettingtipspro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixmeno.bettingtipspro.storage.events.SortMatchesChangeEvent;
import com.ixmeno.bettingtipspro.util.ui.clickchecker.SofaClickChecker;
import com.ixmeno.bettingtipspro.util.ui.clickchecker.SofaClickJobScheduler;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragments go into R.id.container and onto the back stack under their tag, so entries can be
 * popped by name.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Adds on top of whatever is in the container, so the previous fragment stays there under the
     * new one. commitAllowingStateLoss lets this run even after the state is saved, at the cost of
     * the change being lost if the activity is later restored.
     */
    public void addFragmentWithTag(BaseFragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Unlike add, replace removes the fragments in the container; back then reverses the
     * transaction and brings them back.
     */
    public void replaceFragmentWithTag(BaseFragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void showSideMenu() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Returns whether the side menu was open before closing it.
     */
    public boolean closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        boolean wasOpen = drawer.isDrawerOpen(GravityCompat.START);
        drawer.closeDrawer(GravityCompat.START);
        return wasOpen;
    }

    /**
     * Shows only in debug builds; use showToastRelease for text the user must see.
     */
    public void showToast(String message) {
        if (BuildConfig.DEBUG) {
            showToastRelease(message);
        }
    }

    public void showToastRelease(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void shareApp() {
        // createChooser makes the system ask for the target app each time, under the title
        // "Share".
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Each change is stored and applied as soon as it is toggled; OK only closes the dialog.
     */
    public void showOptions() {
        // Every control here writes with apply, which updates the in-memory values at once and
        // reaches disk in the background.
        final SharedPreferences prefs = getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);

        CheckBox notifications = new CheckBox(this);
        notifications.setText("Notifications");
        // Defaults to on when nothing is stored. setChecked comes before the listener is attached,
        // so filling in the box neither writes the pref nor changes the topic subscription.
        notifications.setChecked(prefs.getBoolean("notifon", true));
        notifications.setOnCheckedChangeListener((button, checked) -> {
            prefs.edit().putBoolean("notifon", checked).apply();
            if (checked) FirebaseMessaging.getInstance().subscribeToTopic("football2");
            else FirebaseMessaging.getInstance().unsubscribeFromTopic("football2");
        });

        RadioGroup sort = new RadioGroup(this);
        RadioButton byOdd = new RadioButton(this);
        byOdd.setText("Sort tips by odd");
        RadioButton byTime = new RadioButton(this);
        byTime.setText("Sort tips by time");
        // RadioGroup gives each added button an id.
        sort.addView(byOdd);
        sort.addView(byTime);
        // A stored 1 selects byOdd and any other value selects byTime, with 1 as the default; a
        // stored 2 checks byTime. This is set before the listener is attached, so opening the
        // dialog stores nothing and posts no event.
        sort.check(prefs.getInt("csorttennnis", 1) == 1 ? byOdd.getId() : byTime.getId());
        sort.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked id back to 1 or 2, then tells event bus subscribers the order
            // changed.
            prefs.edit().putInt("csorttennnis", checkedId == byOdd.getId() ? 1 : 2).apply();
            EventBus.getDefault().post(new SortMatchesChangeEvent());
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, truncated by the cast: at density 1.33 that is 21.28, so 21
        // px. There is no bottom padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(notifications);
        layout.addView(sort);

        new AlertDialog.Builder(this)
                .setTitle("Options")
                .setView(layout)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The job that watches for the install is scheduled only when the click counts.
     */
    public void sofaClick() {
        if (SofaClickChecker.registerClick(this)) {
            SofaClickJobScheduler.scheduleJob(this);
        }
        // The link opens whether or not the click counted.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SOFA_LINK)));
    }
}
