/*
 * Base for the app's fragments, built in two lifecycle steps. onCreateView inflates a placeholder
 * layout into rootView. onActivityCreated then binds ButterKnife fields against rootView, wires
 * the optional menu, share and settings buttons to the host activity, and reports getScreenName to
 * Firebase Analytics. The remaining helpers pass loading, toasts, the livescore redirect and
 * fragment navigation to the host, cast to BaseActivity. A subclass that overrides onCreateView
 * must still assign rootView, because the later binding step reads it.
 */
package com.ixmeno.bettingtipspro.views.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixmeno.bettingtipspro.BaseActivity;
import com.ixmeno.bettingtipspro.MainActivity;
import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;

import java.util.Random;

public abstract class BaseFragment extends Fragment {


    public String title = "";
    public boolean modified = false;
    public boolean islight = false;
    public boolean hideGameFeatures;


    /**
     * Only a MainActivity host shows a loader. With any other host, or with no host, nothing
     * happens, except that hideLoading without a host (a reply that came after the user left)
     * hides the loader of the app's activity.
     */
    public void showLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            if (baseActivity instanceof MainActivity) {
                ((MainActivity) baseActivity).showLoading();
            }
        }
    }

    public void hideLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null) baseActivity = GlobalSingleton.getInstance().getActivity();
        if (baseActivity != null) {
            if (baseActivity instanceof MainActivity) {
                ((MainActivity) baseActivity).hideLoading();
            }
        }
    }

    public void showToast(String message) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToast(message);
        }
    }

    public void showToastRelease(String message) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showToastRelease(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Assigned in onCreateView and read by ButterKnife.bind in onActivityCreated, so onCreateView
     * must always run first and set it.
     */
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_fragment, container, false);

        // Each new view gets a fresh opaque color. nextInt(256) gives each channel a value from 0
        // to 255, so any colour such as argb(255, 12, 200, 87) is possible.
        Random rnd = new Random();

        TextView base_t = rootView.findViewById(R.id.txt_base);
        base_t.setBackgroundColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));

        return rootView;
    }

    /**
     * Default status bar colour as a hex string, which subclasses may override.
     */
    public String getStatusBarColor() {
        return "#000000";
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the annotated fields of the runtime subclass, not just this class, to views under
        // rootView.
        ButterKnife.bind(this, rootView);
        setActions();
        setFirebaseAnalyticsName();

    }


    /**
     * Passing null as the class override leaves the screen identified only by the subclass's
     * getScreenName.
     */
    private void setFirebaseAnalyticsName() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), getScreenName() , null);
    }

    /**
     * Each concrete fragment supplies the name under which analytics records it.
     */
    public abstract String getScreenName();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    /**
     * Empty hook that subclasses override to reload their content.
     */
    public void loadList() {

    }


    /**
     * With the stored flag set, this goes straight to sofaClick. Otherwise it shows a dialog with
     * a checkbox. The flag is saved on every toggle, not on a button press, so ticking the box and
     * then pressing No still skips the dialog next time.
     */
    public void livescoreAction() {
        SharedPreferences prefs = getContext().getSharedPreferences("trfegfr45", Context.MODE_PRIVATE);

        if (prefs.getBoolean("show123", false)) {
            getBaseActivity().sofaClick();
        } else {
            View checkboxView  = View.inflate(getContext(), R.layout.checkbox, null);

            final CheckBox m_checkBox = checkboxView.findViewById(R.id.checkbox);
            m_checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {

                // commit writes synchronously, so the flag is on disk before the dialog closes.
                prefs.edit().putBoolean("show123", checked).commit();

            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.redirect_title));
            // Because the dialog is not cancelable, only Yes or No can close it.
            builder.setMessage(getString(R.string.redirect_text)).setView(checkboxView).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getBaseActivity().sofaClick();
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Each lookup sits in its own try block. A layout without one of these ids gets null from
     * findViewById, and the resulting exception skips only that button's wiring.
     */
    protected void setActions() {
        try {
            View contView = getView();
            // Setting any listener makes the root clickable, so touches on its empty areas stop
            // here and don't reach views behind it.
            contView.setOnClickListener(view -> {

            });
        } catch (Exception ex) {

        }

        try {
            View m_Menu = getView().findViewById(R.id.menu);
            m_Menu.setOnClickListener(view -> getBaseActivity().showSideMenu());
        } catch (Exception ex) {

        }

        try {
            View m_Share = getView().findViewById(R.id.share);
            m_Share.setOnClickListener(view -> getBaseActivity().shareApp());
        } catch (Exception ex) {

        }

        try {
            View m_Settings = getView().findViewById(R.id.settings);
            m_Settings.setOnClickListener(view -> getBaseActivity().showOptions());
        } catch (Exception ex) {
        }
    }



    /**
     * Returns null once the fragment is detached, and the cast throws if the host is not a
     * BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }


    /**
     * Pops back to and including every back-stack entry whose name equals tag, so the entries above
     * it go too. popBackStack is asynchronous, so the count and indices stay fixed while the loop
     * runs.
     */
    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager fm = getFragmentManager();
            for (int entry = fm.getBackStackEntryCount() - 1; entry >= 0; entry--) {
                FragmentManager.BackStackEntry backStackEntryAt = fm.getBackStackEntryAt(entry);

                // An entry added without a name gives null here. The exception then ends the whole
                // loop in the catch below.
                if (backStackEntryAt.getName().equals(tag)) {

                    fm.popBackStack(backStackEntryAt.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Delegates to the activity passed in, which need not be this fragment's host.
     */
    public void addFragmentWithTag(BaseFragment fragment, String tag, BaseActivity activity) {
        activity.addFragmentWithTag(fragment, tag);
    }


    public void replaceFragmentWithTag(BaseFragment fragment, String tag, BaseActivity activity) {
        activity.replaceFragmentWithTag(fragment, tag);
    }


    /**
     * The entry count is read once, and that many pops are queued. For example, 3 entries queue 3
     * pops, which together empty the back stack.
     */
    public void clearFragments() {
        try {
            FragmentManager fm = getFragmentManager();
            for (int entry = fm.getBackStackEntryCount() - 1; entry >= 0; entry--) {
                fm.popBackStack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


}
