/*
 * Created with the activity and its root view, the constructor wires all eight menu views at once
 * and unbind undoes it, after which the object can't be used again. The view fields are kept only
 * so unbind can reach the same views, and target doubles as the bound flag.
 */
package com.ixmeno.bettingtipspro;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the side menu items menu_1..menu_8 to MainActivity.menu_N_action. Each lookup throws if
 * its id is missing from source.
 */
public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and checks it to refuse a second call.
     */
    private MainActivity target;

    private View view_menu_1;
    private View view_menu_2;
    private View view_menu_3;
    private View view_menu_4;
    private View view_menu_5;
    private View view_menu_6;
    private View view_menu_7;
    private View view_menu_8;

    /**
     * The third argument to findRequiredView only names the bound method in the exception message.
     */
    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.menu_1, "method 'menu_1_action'");
        view_menu_1 = view;
        // DebouncingOnClickListener drops a click that arrives before the main thread runs the
        // re-enable it posts after the previous click, so a quick double tap on these items calls
        // the action once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Calls the target passed to the constructor, not the field, so the listener keeps
                // the activity reachable until unbind removes it.
                target.menu_1_action();
            }
        });

        view = Utils.findRequiredView(source, R.id.menu_2, "method 'menu_2_action'");
        view_menu_2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_2_action();
            }
        });

        view = Utils.findRequiredView(source, R.id.menu_3, "method 'menu_3_action'");
        view_menu_3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_3_action();
            }
        });

        view = Utils.findRequiredView(source, R.id.menu_4, "method 'menu_4_action'");
        view_menu_4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_4_action();
            }
        });

        view = Utils.findRequiredView(source, R.id.menu_5, "method 'menu_5_action'");
        view_menu_5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_5_action();
            }
        });

        view = Utils.findRequiredView(source, R.id.menu_6, "method 'menu_6_action'");
        view_menu_6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_6_action();
            }
        });

        view = Utils.findRequiredView(source, R.id.menu_7, "method 'menu_7_action'");
        view_menu_7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_7_action();
            }
        });

        view = Utils.findRequiredView(source, R.id.menu_8, "method 'menu_8_action'");
        view_menu_8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menu_8_action();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // unbind may run only once. A second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the views, so a second call stops at the check above instead of failing
        // on a null view.
        this.target = null;

        // Clearing each listener drops the anonymous class that holds the activity; each field is
        // nulled after its listener.
        view_menu_1.setOnClickListener(null);
        view_menu_1 = null;
        view_menu_2.setOnClickListener(null);
        view_menu_2 = null;
        view_menu_3.setOnClickListener(null);
        view_menu_3 = null;
        view_menu_4.setOnClickListener(null);
        view_menu_4 = null;
        view_menu_5.setOnClickListener(null);
        view_menu_5 = null;
        view_menu_6.setOnClickListener(null);
        view_menu_6 = null;
        view_menu_7.setOnClickListener(null);
        view_menu_7 = null;
        view_menu_8.setOnClickListener(null);
        view_menu_8 = null;
    }
}
