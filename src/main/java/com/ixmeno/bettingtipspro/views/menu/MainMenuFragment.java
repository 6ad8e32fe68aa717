/*
 * Main menu screen with three rows, for Safe, HT/FT and Elite tips. Each row builds a
 * GamesListFragment from the shared singleton lists and swaps it in under the tag F_GAMES_1. An
 * activeSection set before the view is created opens its section once, right after setup. The
 * screen also builds the top banner and keeps the Syndicate button's new-content badge current on
 * resume and on SyndicateRefresh events. onCreateView does not call super, so the base placeholder
 * layout is never inflated. super.onActivityCreated runs first, so the shared binding and button
 * wiring come before this class's own setup.
 */
package com.ixmeno.bettingtipspro.views.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.syndicate.sdk.sy.SyndicateWrapper;
import com.syndicate.sdk.sy.storage.SyndicateRefresh;
import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.storage.Tip;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.util.smartbanners.SmartBannerView;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;
import com.ixmeno.bettingtipspro.views.main.GamesListFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainMenuFragment extends BaseFragment {


    /**
     * The value -1 opens nothing, 1 opens Safe, 2 opens HT/FT, and 3 or 4 open Elite. Any other
     * value also opens nothing.
     */
    public int activeSection = -1;

    @Override
    public String getScreenName() {
        return "MainMenuFragment";
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }


    public MainMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSmartBanners();
        initActions();


    }

    private void initActions() {

        // For example, activeSection 3 calls showElite(3), and the new list fragment receives 3 as
        // its own activeSection.
        if (activeSection == 1) {
            showSafeTips(activeSection);
        } else if (activeSection == 2) {
            showHTFT(activeSection);
        } else if (activeSection == 3 || activeSection == 4) {
            showElite(activeSection);
        }
        // The reset keeps a later onActivityCreated on this same instance from reopening the
        // section. It also means row clicks pass -1.
        activeSection = -1;

        // The lambdas read the field at click time, not at setup time.
        rootView.findViewById(R.id.rl_1).setOnClickListener((v) -> {
            showSafeTips(activeSection);
        });

        rootView.findViewById(R.id.rl_2).setOnClickListener((v) -> {
            showHTFT(activeSection);
        });

        rootView.findViewById(R.id.rl_3).setOnClickListener((v) -> {
            showElite(activeSection);
        });

    }

    /**
     * Free Elite tips are listed before premium ones. Each call copies both lists into a new
     * ArrayList, so the list fragment's source is separate from the singleton lists.
     */
    private void showElite(int activeSection) {
        GamesListFragment gamesListFragment = new GamesListFragment();
        gamesListFragment.title = "Elite Tips";
        gamesListFragment.activeSection = activeSection;
        gamesListFragment.user = GlobalSingleton.getInstance().user;
        // When the map is null, bannerSettingsTop is left unset. Otherwise it takes map key 7.
        if (GlobalSingleton.smartBannersMap != null)
            gamesListFragment.bannerSettingsTop = GlobalSingleton.smartBannersMap.get(7);
        ArrayList<Tip> splitGames = new ArrayList<>();
        splitGames.addAll(GlobalSingleton.getInstance().arr_games_elite_free);
        splitGames.addAll(GlobalSingleton.getInstance().arr_games_elite_premium);
        gamesListFragment.sourceGames = splitGames;
        // All three sections use the same tag, so opening one replaces whichever list was showing.
        replaceFragmentWithTag(gamesListFragment, "F_GAMES_1", getBaseActivity());

    }

    /**
     * Free tips come before premium here, and the banner uses map key 5.
     */
    private void showHTFT(int activeSection) {
        GamesListFragment gamesListFragment = new GamesListFragment();
        gamesListFragment.title = "HT/FT Tips";
        gamesListFragment.activeSection = activeSection;
        gamesListFragment.user = GlobalSingleton.getInstance().user;
        if (GlobalSingleton.smartBannersMap != null)
            gamesListFragment.bannerSettingsTop = GlobalSingleton.smartBannersMap.get(5);
        ArrayList<Tip> splitGames = new ArrayList<>();
        splitGames.addAll(GlobalSingleton.getInstance().arr_games_htft_free);
        splitGames.addAll(GlobalSingleton.getInstance().arr_games_htft_premium);
        gamesListFragment.sourceGames = splitGames;
        replaceFragmentWithTag(gamesListFragment, "F_GAMES_1", getBaseActivity());

    }

    /**
     * Unlike the other sections, premium tips come before free ones, and the banner uses map key
     * 3.
     */
    private void showSafeTips(int activeSection) {
        GamesListFragment gamesListFragment = new GamesListFragment();
        gamesListFragment.title = "Safe Tips";
        gamesListFragment.activeSection = activeSection;
        gamesListFragment.user = GlobalSingleton.getInstance().user;
        if (GlobalSingleton.smartBannersMap != null)
            gamesListFragment.bannerSettingsTop = GlobalSingleton.smartBannersMap.get(3);
        ArrayList<Tip> splitGames = new ArrayList<>();
        splitGames.addAll(GlobalSingleton.getInstance().arr_games_safe_premium);
        splitGames.addAll(GlobalSingleton.getInstance().arr_games_safe_free);
        gamesListFragment.sourceGames = splitGames;
        replaceFragmentWithTag(gamesListFragment, "F_GAMES_1", getBaseActivity());
    }

    /**
     * Only the first container gets a banner, built from map key 1. Nothing is built when the map
     * is null.
     */
    private void initSmartBanners() {
        RelativeLayout cont_banner_1 = rootView.findViewById(R.id.cont_banner_1);
        RelativeLayout cont_banner_2 = rootView.findViewById(R.id.cont_banner_2);


        if (GlobalSingleton.getInstance().smartBannersMap == null) {
            return;
        }
        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.getInstance().smartBannersMap.get(1), cont_banner_1);

    }

    /**
     * Registration spans onStart to onStop, so SyndicateRefresh reaches the fragment only while it
     * is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events are delivered on the main thread, because initSyndicate changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyndicateRefresh refresh) {
        initSyndicate();
    }



    @Override
    public void onResume() {
        super.onResume();
        // The badge state may have changed while the screen was hidden, so it is checked again
        // each time the screen resumes.
        initSyndicate();
    }

    /**
     * Both icons share one listener. Each call replaces the previous listener and visibility, so
     * repeated calls from onResume and events leave a single current setup.
     */
    private void initSyndicate() {
        ImageView synNewIcon = rootView.findViewById(R.id.sy_btn_new);
        View synIcon = rootView.findViewById(R.id.sy_btn);

        View.OnClickListener click = view -> SyndicateWrapper.showSyndicate(R.id.container, GlobalSingleton.getInstance().getActivity());
        synIcon.setOnClickListener(click);

        // The badge is shown and clickable only while there is new content. Otherwise it is GONE
        // and takes no space.
        if (SyndicateWrapper.hasNewContent(GlobalSingleton.getInstance().getActivity())) {
            synNewIcon.setVisibility(View.VISIBLE);
            synNewIcon.setOnClickListener(click);
        } else {
            synNewIcon.setVisibility(View.GONE);
        }

    }



}
