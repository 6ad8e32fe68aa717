/*
 * Shows betting tips grouped into day sections, newest day first, under a header with the user's
 * name and credits, plus buttons to unlock paid tips. The caller sets sourceGames, and optionally
 * user, activeSection and the banner settings, before onActivityCreated runs. That method fills
 * the header, builds the banner, groups and sorts the tips into the data field, and then wires the
 * buttons that read it. An unlock covers one tip or every priced tip of the first section. It
 * passes through a confirmation dialog, unless a stored preference skips it, and then a single
 * POST. On success the unlocked tips get price "0", the credits shown drop and the list redraws. A
 * SortMatchesChangeEvent, delivered only between onStart and onStop, rebuilds the list from
 * sourceGames.
 */
package com.ixmeno.bettingtipspro.views.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixmeno.bettingtipspro.Constants;
import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.storage.DayTipContainer;
import com.ixmeno.bettingtipspro.storage.Tip;
import com.ixmeno.bettingtipspro.storage.User;
import com.ixmeno.bettingtipspro.storage.events.SortMatchesChangeEvent;
import com.ixmeno.bettingtipspro.util.AppUtils;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.util.TTFaces;
import com.ixmeno.bettingtipspro.util.smartbanners.SmartBannerView;
import com.ixmeno.bettingtipspro.util.smartbanners.storage.SmartBannerData;
import com.ixmeno.bettingtipspro.util.ui.HeaderListView;
import com.ixmeno.bettingtipspro.util.ui.SectionAdapter;
import com.ixmeno.bettingtipspro.views.ChestBuyScreen;
import com.ixmeno.bettingtipspro.views.HtmlContentFragment;
import com.ixmeno.bettingtipspro.views.account.LoginSignupFragment;
import com.ixmeno.bettingtipspro.views.account.MyAccountFragment;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment keeps two sources for the user. The user field drives the header, the row labels
 * and the credit deduction after a purchase. GlobalSingleton's user decides whether a purchase or
 * the credit screen may start at all.
 */
public class GamesListFragment extends BaseFragment {


    /**
     * Must be assigned before onActivityCreated. getListData sorts this list in place, so the
     * caller's list ends up ordered newest first.
     */
    public ArrayList<Tip> sourceGames;
    HeaderListView list;
    /**
     * Holds one DayTipContainer per day, with the newest day at index 0. The price sum, the bulk
     * dialog, both purchase paths and the credit deduction read only index 0.
     */
    ArrayList<DayTipContainer> data;
    public User user;
    TextView txt_credits;

    TextView txt_hello;

    TextView txt_user;

    /**
     * Holds the formatted expiry time. initHeaderData assigns it only while
     * GlobalSingleton.expire_time_seconds lies in the future. A null value blocks both purchase
     * paths with a "no longer Valid" toast.
     */
    public String dateValid;
    @BindView(R.id.bt1)
    View buy_games_today;
    @BindView(R.id.bt2)
    View buy_credits;
    @BindView(R.id.bt3)
    View info_btn;
    @BindView(R.id.bt4)
    TextView login_btn;


    /**
     * Passed on to the login and purchase screens. The value 4 makes onActivityCreated open
     * buyCredits at once, and buyCredits itself passes 4 to showLogin when nobody is logged in.
     */
    public int activeSection=-1;

    public SmartBannerData bannerSettingsTop;
    public SmartBannerData bannerSettingsBottom;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without source games, nothing else is initialised, so data and list stay null until a
        // SortMatchesChangeEvent calls loadListWithGames. The empty list keeps that later call
        // from working on null.
        if(sourceGames == null){

            showToastRelease("We encountered a communication problem. Please try again in a few moments.");

            sourceGames = new ArrayList<>();
            return;
        }
        // Order matters here: initButtons reads data through getSumToPayToday, so it must run
        // after loadListWithGames.
        initUser();
        initSmartBanners();
        loadListWithGames(sourceGames);
        initButtons();

        if(activeSection==4){
            buyCredits();
        }
    }

    private void initButtons(){
        // When the first section has nothing to pay, the button is dimmed and its tap does
        // nothing. A successful purchase calls initButtons again, so the button gets dimmed once
        // every tip is unlocked.
        if(getSumToPayToday()==0){
            buy_games_today.setOnClickListener(v -> {

            });

            buy_games_today.setAlpha(0.4f);
        }else{
            buy_games_today.setOnClickListener(v -> buyAllSectionGamesTodayQuestion());
        }

        buy_credits.setOnClickListener(v -> buyCredits());

        info_btn.setOnClickListener(v -> {showInfo();});

        // The label and its target follow the fragment's user field, not GlobalSingleton's user.
        if(user==null){
            login_btn.setText("Login");
            login_btn.setOnClickListener(v -> showLogin(activeSection));
        }else{
            login_btn.setText("My Account");
            login_btn.setOnClickListener(v -> showMyAccount());
        }

    }


    /**
     * Opens the VIP info page in an HtmlContentFragment, added under the tag "MENU_ABOUT".
     */
    private void showInfo() {

        HtmlContentFragment secondFragment  = new HtmlContentFragment();
        secondFragment.contentURL = "http://sportsapp.example/apitn/content/vip_info.html";
        secondFragment.title = "VIP INFO";

        addFragmentWithTag(secondFragment, "MENU_ABOUT", GlobalSingleton.getInstance().getActivity());
    }

    /**
     * Adds up the prices of the first section only, skipping null and "0". Prices "2", "0", null
     * and "3" give 5. Any other price must be an integer string, or parseInt throws.
     */
    private int getSumToPayToday() {

        if(data == null) return 0;

        if(data.size() == 0)  return 0;
        int sumStored=0;
        for (Tip tip : data.get(0).getTips()) {
            if (tip.price != null && !tip.price.equalsIgnoreCase("0")) {
                sumStored += Integer.parseInt(tip.price);
            }
        }

        return sumStored;


    }

    private void buyCredits() {

        // Without Google Play services, only an informational popup appears and the purchase
        // screen is never reached. Any exception while building that popup is swallowed.
        if (!AppUtils.isGooglePlayServicesAvailable(GlobalSingleton.getInstance().getActivity())) {

            try {
                LayoutInflater in = LayoutInflater.from(getContext());
                View layout = in.inflate(R.layout.z_sy_huawei_popup, null);


                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(layout);
                final AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                // A transparent window background leaves only the inflated layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


                View btn_cancel = layout.findViewById(R.id.btn_later);
                btn_cancel.setOnClickListener(v -> {
                    dialog.cancel();
                });

                dialog.show();
            } catch (Exception ex) {

            }

            return;
        }

        // This local variable shadows the field, so the login check here follows GlobalSingleton
        // and not the user handed to the fragment.
        User user = GlobalSingleton.getInstance().user;

        if (user == null) {
            showLogin(4);
            return;
        }


        // The purchase screen receives the store prices and two promo messages from
        // GlobalSingleton, together with the current section.
        ChestBuyScreen secondFragment = new ChestBuyScreen();
        secondFragment.prices = GlobalSingleton.storePrices;
        secondFragment.promo1 = GlobalSingleton.topMsg;
        secondFragment.promo2 = GlobalSingleton.bottomMsg;
        secondFragment.activeSection=activeSection;

        addFragmentWithTag(secondFragment, "F_CHEST_BUY", getBaseActivity());

    }

    /**
     * The views are looked up again on every header refresh, including the one initUser triggers
     * after each successful purchase.
     */
    private void initHeaderElements() {
        txt_hello = rootView.findViewById(R.id.txt_hello);

        txt_user = rootView.findViewById(R.id.txt_user);

        txt_credits = rootView.findViewById(R.id.txt_credits);


    }


    private void initHeaderData(String username, String credits) {

        initHeaderElements();

        // expire_time_seconds counts seconds, so it is scaled to milliseconds before the
        // comparison with the clock. This method never clears dateValid, so an earlier value stays
        // when a later call finds the time already past.
        if(GlobalSingleton.expire_time_seconds*1000L>System.currentTimeMillis()) {
            dateValid = AppUtils.formatTime(GlobalSingleton.expire_time_seconds);
        }

        if (username == null) {
            txt_hello.setText("");
            txt_user.setText("");
            txt_credits.setText("Not logged in\n");
        } else {
            txt_hello.setText("Hello  ");
            txt_user.setText(username);
            // A logged-in user without a valid date sees the credits marked "(Expired)".
            if(dateValid==null){
                txt_credits.setText(credits + " Ixmeno Pro Credits (Expired)");
            }else{
                txt_credits.setText(credits + " Ixmeno Pro Credits\nValid until " + dateValid);
            }

        }
    }

    /**
     * A null user field shows the logged-out header with credits "0".
     */
    private void initUser() {

        if (user == null) {
            initHeaderData(null, "0");
        } else {
            initHeaderData(user.username, user.credits);
        }
    }

    /**
     * Only the top banner settings and the first container are used to build a banner.
     */
    private void initSmartBanners() {
        RelativeLayout cont_banner_1 = rootView.findViewById(R.id.cont_banner_1);
        RelativeLayout cont_banner_2 = rootView.findViewById(R.id.cont_banner_2);


        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), bannerSettingsTop, cont_banner_1);
    }


    /**
     * Builds data from sourceGames, adjusts the first section's rate markers and prices, and then
     * attaches a new SectionAdapter. It runs both at start-up and on each SortMatchesChangeEvent.
     */
    private void loadListWithGames(ArrayList<Tip> games) {

        // Groups the tips by day, newest day first. sortGamesDays then reorders the tips inside
        // each day according to the stored preference.
        ArrayList<DayTipContainer> daysAndGames = getListData(sourceGames);
        data = sortGamesDays(daysAndGames);


        // With rate covering enabled, every rate in the first section is cleared before the last
        // tip is marked. At most that one tip in the section then shows the rating prompt.
        if (GlobalSingleton.rateCoveringGamesEnabled() && data.size() > 0) {
            for (Tip tip : data.get(0).getTips()) {
                tip.rate = "";
            }
        }


        if (data.size() > 0) {
            // getRowView shows the rating prompt for a tip whose rate is "3". Marking the last tip
            // of the newest day puts the prompt at the end of that section.
            data.get(0).getLastTip().rate = "3";
        }

        // With no tips at all, one section holding a single placeholder tip dated now is added.
        // The local list declared here shadows the field, which is why the insert goes through
        // this.data.
        if (data.size() == 0) {
            ArrayList<Tip> data = new ArrayList<>();
            String date = new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date());
            data.add(new Tip(null, date, null, null, null, null, null, null,false));

            DayTipContainer container = new DayTipContainer();
            container.setTips(data);
            this.data.add(0, container);
        } else {


            try {
                // The first token of time is the date in dd-MM-yyyy form, the same format as
                // currentDate, so AppUtils.datesCompare gets two strings in one format.
                String tipDate = data.get(0).getTips().get(0).time.split(" ")[0];
                String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

                // When the comparison reports true, a placeholder section for today goes in front.
                // Every price, including the placeholder's, is then set to "0". That hides all
                // unlock areas and makes getSumToPayToday return 0. Any exception in this block is
                // swallowed; it can only happen before data is modified.
                if (AppUtils.datesCompare(currentDate, tipDate)) {
                    //show no data
                    ArrayList<Tip> tipsForToday = new ArrayList<>();
                    String date = new SimpleDateFormat("dd-MM-yyyy hh:mm").format(new Date());
                    tipsForToday.add(new Tip(null, date, null, null, null, null, null, null,false));

                    DayTipContainer todayContainer = new DayTipContainer();
                    todayContainer.setTips(tipsForToday);
                    this.data.add(0, todayContainer);

                    //hide all the price tags
                    for (DayTipContainer container : data) {
                        for (Tip tip : container.getTips()) {
                            tip.price = "0";
                        }
                    }
                }
            } catch (Exception ex) {

            }


        }


        list = rootView.findViewById(R.id.list);

        // Removes the list's dividers so the rows sit directly against each other.
        list.getListView().setDivider(null);
        list.getListView().setDividerHeight(0);
        // Rows and headers read straight from data, so later changes to tip prices show after
        // notifyDataSetChanged.
        SectionAdapter adapter = new SectionAdapter() {
            @Override
            public int numberOfSections() {
                return data.size();
            }

            @Override
            public int numberOfRows(int section) {
                // A negative section reports zero rows.
                if (section < 0) {
                    return 0;
                }
                if (section > data.size()) {
                    return 0;
                }

                return data.get(section).getTips().size();
            }

            @Override
            public Object getRowItem(int section, int row) {
                // No row objects are handed out; each row is built in getRowView straight from
                // data.
                return null;
            }

            @Override
            public View getRowView(int section, int row, View convertView, ViewGroup parent) {

                // Fonts are set only when a cell is first inflated, and a recycled cell keeps
                // them. Everything below is set again on each bind because the cell may have shown
                // another tip before.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(getResources().getLayout(R.layout.cell_game_new), null);


                    TextView txt_league = convertView.findViewById(R.id.txt_league);
                    txt_league.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txt_teams = convertView.findViewById(R.id.txt_teams);
                    txt_teams.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txt_prediction = convertView.findViewById(R.id.txt_prediction);
                    txt_prediction.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txt_estimated = convertView.findViewById(R.id.txt_estimated);
                    txt_estimated.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Regular.ttf"));

                    TextView txt_score = convertView.findViewById(R.id.txt_score);
                    txt_score.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Bold.ttf"));

                    TextView txt_odd = convertView.findViewById(R.id.txt_odd);
                    txt_odd.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Bold.ttf"));

                    TextView txt_estimated_val = convertView.findViewById(R.id.txt_estimated_val);
                    txt_estimated_val.setTypeface(TTFaces.getFont(getActivity(), "fonts/Helvetica CE Bold.ttf"));


                }

                Tip currentTip = data.get(section).getTips().get(row);

                View parent_no_games = convertView.findViewById(R.id.parent_no_games);
                View parent_game = convertView.findViewById(R.id.parent_game);

                // A tip without a title shows only the no-games layout and skips the rest of the
                // binding.
                if (currentTip.title == null) {
                    parent_game.setVisibility(View.GONE);
                    parent_no_games.setVisibility(View.VISIBLE);
                    return convertView;
                }

                parent_game.setVisibility(View.VISIBLE);
                parent_no_games.setVisibility(View.GONE);


                TextView txt_league = convertView.findViewById(R.id.txt_league);
                TextView txt_teams = convertView.findViewById(R.id.txt_teams);
                TextView txt_prediction = convertView.findViewById(R.id.txt_prediction);
                TextView txt_estimated = convertView.findViewById(R.id.txt_estimated);


                TextView txt_score = convertView.findViewById(R.id.txt_score);

                TextView txt_odd = convertView.findViewById(R.id.txt_odd);

                TextView txt_estimated_val = convertView.findViewById(R.id.txt_estimated_val);

                txt_league.setText(currentTip.league);
                txt_teams.setText(currentTip.title);
                txt_prediction.setText(currentTip.prediction);
                txt_score.setText(currentTip.score);
                txt_odd.setText(currentTip.odd);

                ImageView img_game = convertView.findViewById(R.id.img_game);
                // sportType codes 1 to 8 and 91 to 94 pick an icon. Any other value leaves the
                // image as it was.
                switch (currentTip.sportType) {
                    case 1: {
                        img_game.setImageResource(R.drawable.soccer);
                        break;
                    }
                    case 2: {
                        img_game.setImageResource(R.drawable.tennis1);
                        break;
                    }
                    case 3: {
                        img_game.setImageResource(R.drawable.basketball1);
                        break;
                    }
                    case 4: {
                        img_game.setImageResource(R.drawable.hockey1);
                        break;
                    }
                    case 5: {
                        img_game.setImageResource(R.drawable.handball1);
                        break;
                    }
                    case 6: {
                        img_game.setImageResource(R.drawable.volley1);
                        break;
                    }
                    case 7: {
                        img_game.setImageResource(R.drawable.baseball1);
                        break;
                    }
                    case 8: {
                        img_game.setImageResource(R.drawable.snooker1);
                        break;
                    }
                    case 91: {
                        img_game.setImageResource(R.drawable.s_badminton);
                        break;
                    }
                    case 92: {
                        img_game.setImageResource(R.drawable.s_tabletennis);
                        break;
                    }
                    case 93: {
                        img_game.setImageResource(R.drawable.s_esports);
                        break;
                    }
                    case 94: {
                        img_game.setImageResource(R.drawable.s_darts);
                        break;
                    }

                    default: {
                    }

                }

                String score_playing = currentTip.score;
                // A score of "?" shows the time part instead: for "dd-MM-yyyy 18:30" the cell
                // shows "18:30". In that case time must contain a space, or index 1 throws.
                if (score_playing.equalsIgnoreCase("?")) {
                    score_playing = currentTip.time.split(" ")[1];
                    txt_score.setText(score_playing);
                } else {
                    score_playing = currentTip.score;
                    txt_score.setText(score_playing);
                }


                // The estimate is computed once and cached in percent, as (int)(1.06 / odd × 100).
                // Odd "2.0" gives 0.53, shown as "53%". "push 1.5" is stripped to 1.5 and gives
                // 70. A zero percent with an empty odd is shown as "0%".
                if (currentTip.percent == 0 && currentTip.odd.length() > 0) {


                    float oddF;

                    if (currentTip.odd.toLowerCase().contains("push")) {
                        oddF = Float.parseFloat(currentTip.odd.replaceAll("push", "").replaceAll("Push", "").trim());
                    } else {
                        oddF = Float.parseFloat(currentTip.odd);
                    }


                    currentTip.percent = (int) ((1.06f / oddF) * 100);
                }
                txt_estimated_val.setText(currentTip.percent + "%");

                ImageView[] stars = new ImageView[]{convertView.findViewById(R.id.img_s1),
                        convertView.findViewById(R.id.img_s2),
                        convertView.findViewById(R.id.img_s3),
                        convertView.findViewById(R.id.img_s4),
                        convertView.findViewById(R.id.img_s5)};

                // A star string such as "3" shows three filled and two empty stars, and a null
                // star hides all five. A non-null value must parse as an integer.
                if (currentTip.star != null) {
                    int starsNum = Integer.parseInt(currentTip.star);
                    for (int x = 0; x < 5; x++) {
                        stars[x].setVisibility(View.VISIBLE);

                        if (x >= starsNum) {
                            stars[x].setImageResource(R.drawable.star_empty);
                        } else {
                            stars[x].setImageResource(R.drawable.star);

                        }
                    }
                } else {
                    for (int x = 0; x < 5; x++) {
                        stars[x].setVisibility(View.GONE);
                    }
                }

                View buy_parent = convertView.findViewById(R.id.buy_parent);
                // A tip priced other than null or "0" gets the unlock area. Its tap opens the
                // login screen when GlobalSingleton has no user. It opens buyCredits when that
                // user's credits are exactly "0". Otherwise it calls buyGame for this tip.
                boolean priceNullOrZero = currentTip.price == null || currentTip.price.equalsIgnoreCase("0");
                if (!priceNullOrZero) {
                    TextView buy_txt = buy_parent.findViewById(R.id.buy_txt);
                    TextView unlock_txt = buy_parent.findViewById(R.id.unlock_txt);
                    TextView txt_login = buy_parent.findViewById(R.id.txt_login);

                    buy_txt.setVisibility(View.VISIBLE);
                    unlock_txt.setVisibility(View.VISIBLE);
                    txt_login.setVisibility(View.VISIBLE);



                    if(GlobalSingleton.getInstance().user==null){

                        buy_txt.setAlpha(0.35f);
                        unlock_txt.setAlpha(0.35f);
                        txt_login.setAlpha(1.0f);

                        txt_login.setText("Login / Sign Up");
                        buy_parent.setOnClickListener(v -> {
                            showLogin(activeSection);
                        });

                    }else if (GlobalSingleton.getInstance().user.credits.equalsIgnoreCase("0")) {

                        buy_txt.setAlpha(0.35f);
                        unlock_txt.setAlpha(0.35f);
                        txt_login.setAlpha(1.0f);

                        txt_login.setText("Buy Credits?");
                        buy_parent.setOnClickListener(v -> {
                            buyCredits();
                        });

                    } else{

                        buy_txt.setAlpha(1.0f);
                        unlock_txt.setAlpha(1.0f);

                        txt_login.setVisibility(View.GONE);

                        buy_parent.setOnClickListener(v -> {
                            buyGame(currentTip);
                        });

                    }


                    buy_parent.setVisibility(View.VISIBLE);

                    // These labels follow the fragment's user field, while the branch above
                    // follows GlobalSingleton's user.
                    if (user == null) {
                        buy_txt.setText("Login in order to");
                        unlock_txt.setText("unlock vip games");
                    } else {
                        buy_txt.setText("Unlock this match");
                        unlock_txt.setText(" for 1x credits");
                    }


                } else {
                    buy_parent.setVisibility(View.GONE);
                }


                ImageView m_icon = convertView.findViewById(R.id.m_icon);

                // An odd containing "push" forces the tip's win field to "2" before the result
                // icon is chosen.
                if(currentTip.odd.toLowerCase().contains("push")){
                    currentTip.win="2";
                }


                // A null or non-numeric win keeps -1 and shows the unknown icon. Codes 1, 0 and 2
                // pick the win, fail and push icons. Any other number leaves the icon as it was.
                int win_code = -1;
                try {
                    win_code = Integer.parseInt(currentTip.win);
                } catch (Exception ex) {

                }
                if (win_code != -1) {
                    if (win_code == 1) {
                        m_icon.setImageResource(R.drawable.m_win);
                    } else if (win_code == 0) {
                        m_icon.setImageResource(R.drawable.m_fail);
                    } else if (win_code == 2) {
                        m_icon.setImageResource(R.drawable.m_push);
                    }
                } else {
                    m_icon.setImageResource(R.drawable.m_unknown);
                }


                View bar_bottom = convertView.findViewById(R.id.bar_bottom);
                // Only the last row of a section shows the bottom bar.
                if ((numberOfRows(section)) == (row + 1)) {
                    bar_bottom.setVisibility(View.VISIBLE);
                } else {
                    bar_bottom.setVisibility(View.GONE);
                }


                final View rate_parent = convertView.findViewById(R.id.rate_parent);

                // The prompt appears for rate "3" until AppUtils records that the user rated.
                // Tapping it records that, opens the rating flow and hides the prompt after 5000
                // ms, swallowing any exception from that delayed hide. Closing it saves nothing
                // and only hides it for this bind, so it appears again when the row is redrawn.
                if ("3".equalsIgnoreCase(currentTip.rate)) {
                    if (!AppUtils.getDidRate(getContext())) {
                        rate_parent.setVisibility(View.VISIBLE);
                        rate_parent.setOnClickListener(v -> {
                            AppUtils.saveDidRate(getContext());
                            AppUtils.rateUs(getContext());

                            new Handler().postDelayed(() -> {
                                try {
                                    rate_parent.setVisibility(View.GONE);
                                } catch (Exception ex) {

                                }
                            }, 5000);

                        });

                        View close_btn = rate_parent.findViewById(R.id.close_rate);
                        close_btn.setOnClickListener(v -> {
                            rate_parent.setVisibility(View.GONE);
                        });

                    } else {
                        rate_parent.setVisibility(View.GONE);
                    }

                } else {
                    rate_parent.setVisibility(View.GONE);
                }

                return convertView;
            }

            @Override
            public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
                super.onRowItemClick(parent, view, section, row, id);

            }

            @Override
            public int getSectionHeaderViewTypeCount() {
                // There are two header view types by section parity. Even and odd sections
                // therefore recycle header views separately, even though both inflate the same
                // layout.
                return 2;
            }

            @Override
            public int getSectionHeaderItemViewType(int section) {
                return section % 2;
            }

            @Override
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(getResources().getLayout(R.layout.cell_date_section_new), null);
                }

                // The header shows the date of the section's first tip with dashes turned into
                // dots, so "dd-MM-yyyy" becomes "dd.MM.yyyy".
                Tip currentTip = data.get(section).getTips().get(0);
                TextView txt = convertView.findViewById(R.id.txt);
                txt.setText(currentTip.time.split(" ")[0].replace("-","."));

                return convertView;
            }

            @Override
            public boolean hasSectionHeaderView(int section) {
                return true;
            }
        };
        list.setAdapter(adapter);


    }

    public ArrayList<DayTipContainer> sortGamesDays(ArrayList<DayTipContainer> games) {
        // Preference value 1, which is also the default, sorts by odd. Any other value sorts by
        // timestamp and rate. Containers are updated in place and the same list is returned.
        int sortType = getBaseActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getInt("csorttennnis", 1);

        if (sortType == 1) {
            for (DayTipContainer dayTipContainer : games) {
                ArrayList<Tip> tips = sortOdd(dayTipContainer.getTips());
                dayTipContainer.setTips(tips);
            }
        } else {

            for (DayTipContainer dayTipContainer : games) {
                dayTipContainer.setTips(sortHours(dayTipContainer.getTips()));
            }
        }

        return games;
    }

    /**
     * Splits the list into runs of consecutive tips with the same date part and sorts each run by
     * odd, ascending. Every odd must parse as a Float once the word "push" is stripped. Dates A,
     * A, B with odds 2.1, 1.5, 1.9 give 1.5, 2.1, 1.9. A one-tip list is returned as is.
     */
    private ArrayList<Tip> sortOdd(ArrayList<Tip> tipsInDay) {

        if(tipsInDay.size()==1){
            return tipsInDay;
        }

        ArrayList<Tip> sortedGames = new ArrayList<>();


        ArrayList<Tip> innerGames = new ArrayList<>();

        // An empty list skips the loop and yields a new empty list.
        if(tipsInDay.size()>0)
            innerGames.add(tipsInDay.get(0));


        for (int i=1;i < tipsInDay.size();i++) {
            Tip currentTip = tipsInDay.get(i);
            Tip prevTip = tipsInDay.get(i-1);
            String tipDate = currentTip.time.split(" ")[0];
            String prevTipDate = prevTip.time.split(" ")[0];



            if (tipDate.equalsIgnoreCase(prevTipDate)) {
                //same date as last element
                innerGames.add(currentTip);

                // The final element closes the current run here, so that run is sorted before it
                // is appended.
                if(i==tipsInDay.size()-1){
                    // it last elem
                    Collections.sort(innerGames, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip lhs, Tip rhs) {
                            return Float.compare(lhs.oddValue(), rhs.oddValue());
                        }
                    });
                    sortedGames.addAll(innerGames);
                }

            } else {
                // different date
                //add old to sorted
                Collections.sort(innerGames, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip lhs, Tip rhs) {
                        return Float.compare(lhs.oddValue(), rhs.oddValue());
                    }
                });

                sortedGames.addAll(innerGames);
                //clean inner
                innerGames = new ArrayList<>();
                //add current

                innerGames.add(currentTip);
                // When the last element starts a new run, that run holds only this tip and is
                // appended without sorting.
                if(i==tipsInDay.size()-1){
                    // it last elem and last list
                    sortedGames.addAll(innerGames);
                }
            }
        }

        return sortedGames;

    }

    /**
     * Splits the list into runs as sortOdd does, but sorts each run first by timestamp and then by
     * rate. Collections.sort is stable, so the result is ordered by the rate string, with ties
     * kept in timestamp order. For example, (rate "", 200), (rate "", 100), (rate "3", 50) come
     * out as 100, 200, 50. Rates compare as strings, so "10" sorts before "3", and every rate must
     * be non-null.
     */
    private ArrayList<Tip> sortHours(ArrayList<Tip> tipsInDay) {

        if(tipsInDay.size()==1){
            return tipsInDay;
        }

        ArrayList<Tip> sortedGames = new ArrayList<>();

        ArrayList<Tip> innerGames = new ArrayList<>();

        if(tipsInDay.size()>0)
            innerGames.add(tipsInDay.get(0));

        for (int i=1;i < tipsInDay.size();i++) {
                Tip currentTip = tipsInDay.get(i);
                Tip prevTip = tipsInDay.get(i-1);
                String tipDate = currentTip.time.split(" ")[0];
                String prevTipDate = prevTip.time.split(" ")[0];



            if (tipDate.equalsIgnoreCase(prevTipDate)) {
                //same date as last element
                    innerGames.add(currentTip);

                if(i==tipsInDay.size()-1){
                    // it last elem
                    Collections.sort(innerGames, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip lhs, Tip rhs) {
                            return Long.valueOf(lhs.timestamp).compareTo(Long.valueOf(rhs.timestamp));
                        }
                    });
                    Collections.sort(innerGames, new Comparator<Tip>() {
                        @Override
                        public int compare(Tip lhs, Tip rhs) {
                            return lhs.rate.compareTo(rhs.rate);
                        }
                    });
                    sortedGames.addAll(innerGames);
                }

            } else {
                // different date
                //add old to sorted
                Collections.sort(innerGames, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip lhs, Tip rhs) {
                        return Long.valueOf(lhs.timestamp).compareTo(Long.valueOf(rhs.timestamp));
                    }
                });
                Collections.sort(innerGames, new Comparator<Tip>() {
                    @Override
                    public int compare(Tip lhs, Tip rhs) {
                        return lhs.rate.compareTo(rhs.rate);
                    }
                });
                sortedGames.addAll(innerGames);
                //clean inner
                innerGames = new ArrayList<>();
                //add current

                innerGames.add(currentTip);
                if(i==tipsInDay.size()-1){
                    // it last elem and last list
                    sortedGames.addAll(innerGames);
                }
            }
        }

        return sortedGames;
    }

    /**
     * Sorts the given list itself by timestamp, largest first, and returns it. Timestamps 300,
     * 100, 200 become 300, 200, 100.
     */
    public ArrayList<Tip> sortHoursBulkReverse(ArrayList<Tip> games) {

        //sort bulk
        Collections.sort(games, new Comparator<Tip>() {
            @Override
            public int compare(Tip lhs, Tip rhs) {
                return ((Long) rhs.timestamp).compareTo(lhs.timestamp);
            }
        });
        //days will come newest to oldest
        return games;

    }

    /**
     * After the reverse sort, consecutive tips with equal timestamp_day form one container, so
     * days come newest first. Days D2, D2, D1 give [D2, D2] and [D1]. Each container is then
     * ordered by sortHours.
     */
    public ArrayList<DayTipContainer> getListData(ArrayList<Tip> games) {
        ArrayList<DayTipContainer> daysAndGames = new ArrayList<>();

        games = sortHoursBulkReverse(games);

        if (games == null) return daysAndGames;
        if (games.size() == 0) return daysAndGames;


        DayTipContainer contForDay = new DayTipContainer();
        contForDay.getTips().add(games.get(0));
        // fillData runs on every tip before its timestamp_day is compared. The first tip is filled
        // before the loop reads it through getLastTip.
        games.get(0).fillData();
        for (int x = 1; x < games.size(); x++) {
            Tip currentTip = games.get(x);
            currentTip.fillData();

            if (contForDay.getLastTip().timestamp_day == currentTip.timestamp_day) {
                //same day list
                contForDay.getTips().add(currentTip);
            } else {
                //different day list
                //add old to list
                daysAndGames.add(contForDay);
                //create new
                contForDay = new DayTipContainer();
                //add current cont
                contForDay.getTips().add(currentTip);
            }

            // The last container is appended on the final tip, since no later change of day would
            // add it.
            if (x == games.size() - 1) {
                daysAndGames.add(contForDay);
            }


        }

        // a single tip never enters the loop above
        if (games.size() == 1) {
            daysAndGames.add(contForDay);
        }

        for (DayTipContainer container : daysAndGames) {
            ArrayList<Tip> tipsForDay = sortHours(container.getTips());
            container.setTips(tipsForDay);
        }


        return daysAndGames;
    }


    /**
     * Requires a GlobalSingleton user and a non-null dateValid. It then asks for confirmation
     * unless "buy1game" is stored as true.
     */
    private void buyGame(Tip tip) {

        if (GlobalSingleton.getInstance().user == null) {
            showLogin(activeSection);
            return;
        }


       if(dateValid == null){
           showToastRelease("Credits are no longer Valid!");
           return;
       }

        boolean dont_show_again = getContext().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getBoolean("buy1game", false);

        if (!dont_show_again) {

            try {
                LayoutInflater in = LayoutInflater.from(getContext());
                View layout = in.inflate(R.layout.z_sy_unlock_popup_w, null);

                CheckBox checkbox = layout.findViewById(R.id.checkbox);
                // The choice is written as soon as the box is toggled, even when the dialog is
                // cancelled afterwards.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        getContext().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putBoolean("buy1game", isChecked).commit();
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(layout);

                final TextView title = layout.findViewById(R.id.title);
                title.setText("Unlock Game");

                final TextView text = layout.findViewById(R.id.text);
                text.setText("Are you sure you want to unlock this game for " + tip.price + " credits?");

                final AlertDialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


                View btn_cancel = layout.findViewById(R.id.btn_later);
                btn_cancel.setOnClickListener(v -> {
                    dialog.cancel();
                });

                View btn_submit = layout.findViewById(R.id.btn_submit);
                // The purchase starts before the dialog closes. If building the dialog throws, the
                // exception is swallowed and nothing is bought.
                btn_submit.setOnClickListener(v -> {
                    continueGameBuy(tip);
                    dialog.cancel();
                });

                dialog.show();
            } catch (Exception ex) {

            }


            return;
        }


        continueGameBuy(tip);


    }

    /**
     * The payload carries the stored token, function "consume" and a one-element game_ids array
     * holding ref_match_id and price. A JSON exception is swallowed and the request still goes out
     * with whatever was added. The one-tip list lets buyGamesRequest zero this tip's price on
     * success.
     */
    private void continueGameBuy(Tip tip) {
        String tokenStored = getActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getString("token", null);
        JSONObject jsonPayload = new JSONObject();
        try {
            jsonPayload.put("token", tokenStored);
            jsonPayload.put("function", "consume");

            JSONArray array = new JSONArray();

            JSONObject gameJson = new JSONObject();
            gameJson.put("id", tip.ref_match_id);
            gameJson.put("price", tip.price);

            array.put(gameJson);

            jsonPayload.put("game_ids", array);
        } catch (Exception ex) {

        }


        ArrayList<Tip> gamesToUpdatePrice = new ArrayList<>();
        gamesToUpdatePrice.add(tip);

        buyGamesRequest(jsonPayload, gamesToUpdatePrice);
    }

    private void buyAllSectionGamesTodayQuestion() {




        // Applies the same user and dateValid checks as buyGame before anything is counted.
        if (GlobalSingleton.getInstance().user == null) {
            showLogin(activeSection);
            return;
        }

        if(dateValid == null){
            showToastRelease("Credits are no longer Valid!");
            return;
        }

        int sumStored=0;


        // Counts priced tips per tip.sport, whereas the row icon reads sportType. A sport value
        // outside 0 to 149 throws on the index and is counted under 0, which is listed as "Other".
        int[] allsportstotal = new int[150];

        for (int x=0;x<150;x++) {
            allsportstotal[x] = 0;
        }






        for (Tip tip : data.get(0).getTips()) {

            if (tip.price != null && !tip.price.equalsIgnoreCase("0")) {
                int priceTransf = Integer.parseInt(tip.price);
                // Only positive prices add to the sum, but every priced tip is counted for its
                // sport. Two sport-1 tips priced "2" and "3" give 5 credits and the line "2
                // Football games".
                if(priceTransf>0) {
                    sumStored += priceTransf;
                }
                try {
                    allsportstotal[tip.sport] = allsportstotal[tip.sport] + 1;
                }catch (Exception ex){
                    allsportstotal[0] = allsportstotal[0] + 1;
                }
            }


        }





        // With nothing priced, only a toast appears and no dialog or request follows.
        if (sumStored == 0) {

            showToastRelease("No games to unlock today");

            return;
        }




        String questionTxt = "Are you sure you want to unlock all "+title+" today for " + sumStored + " credits?";

        String bullet = "";

        String questionWithGames = questionTxt+"\n    Games List:";


        // Each sport gets one line: singular for a count of 1, plural above that, and nothing for
        // 0.
        if (allsportstotal[1]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[1]+" Football game";
        }

        if (allsportstotal[1]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[1]+" Football games";
        }

        if (allsportstotal[2]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[2]+" Tennis game";
        }

        if (allsportstotal[2]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[2]+" Tennis games";
        }
        if (allsportstotal[3]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[3]+" Basketball game";
        }

        if (allsportstotal[3]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[3]+" Basketball games";
        }

        if (allsportstotal[4]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[4]+" Hockey game";
        }

        if (allsportstotal[4]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[4]+" Hockey games";
        }

        if (allsportstotal[5]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[5]+" Handball game";
        }

        if (allsportstotal[5]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[5]+" Handball games";
        }

        if (allsportstotal[6]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[6]+" Volley game";
        }

        if (allsportstotal[6]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[6]+" Volley games";
        }

        if (allsportstotal[7]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[7]+" Baseball game";
        }

        if (allsportstotal[7]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[7]+" Baseball games";
        }

        if (allsportstotal[8]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[8]+" Snooker game";
        }

        if (allsportstotal[8]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[8]+" Snooker games";
        }

        if (allsportstotal[91]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[91]+" Badminton game";
        }

        if (allsportstotal[91]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[91]+" Badminton games";
        }

        if (allsportstotal[92]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[92]+" Table Tennis game";
        }

        if (allsportstotal[92]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[92]+" Table Tennis games";
        }

        if (allsportstotal[93]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[93]+" eSports game";
        }

        if (allsportstotal[93]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[93]+" eSports games";
        }

        if (allsportstotal[94]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[94]+" Darts game";
        }

        if (allsportstotal[94]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[94]+" Darts games";
        }


        if (allsportstotal[0]==1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[0]+" Other game";
        }

        if (allsportstotal[0]>1) {
            questionWithGames += "\n"+bullet+"         - "+allsportstotal[0]+" Other games";
        }









        // A stored "buy5game" of true skips the dialog and buys at once. The checkbox below writes
        // that flag whenever it is toggled.
        boolean dontAskAgain = getContext().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getBoolean("buy5game", false);

        if(dontAskAgain){
            buyAllSectionGamesToday();
            return;
        }

        try {
            LayoutInflater in = LayoutInflater.from(getContext());
            View layout = in.inflate(R.layout.z_sy_unlock_popup_w, null);

            CheckBox checkbox = layout.findViewById(R.id.checkbox);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getContext().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putBoolean("buy5game", isChecked).commit();
            }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(layout);

            final TextView title = layout.findViewById(R.id.title);
            title.setText("Unlock Games");

            final TextView text = layout.findViewById(R.id.text);
            text.setText(questionWithGames);

            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            View btn_cancel = layout.findViewById(R.id.btn_later);
            btn_cancel.setOnClickListener(v -> {
                dialog.cancel();
            });

            View btn_submit = layout.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(v -> {
                buyAllSectionGamesToday();
                dialog.cancel();
            });

            dialog.show();
        } catch (Exception ex) {

        }

    }

    /**
     * Sends every priced tip of the first section in one consume request. It checks the
     * GlobalSingleton user but not dateValid; buyAllSectionGamesTodayQuestion checks that before
     * calling.
     */
    private void buyAllSectionGamesToday() {

        if (GlobalSingleton.getInstance().user == null) {
            showLogin(activeSection);
            return;
        }

        if(data == null) return;

        if(data.size() == 0)return;

        String tokenStored = getActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getString("token", null);
        JSONObject jsonPayload = new JSONObject();

        ArrayList<Tip> gamesToUpdatePrice = new ArrayList<>();
        try {
            jsonPayload.put("token", tokenStored);
            jsonPayload.put("function", "consume");

            JSONArray array = new JSONArray();


            // Uses the same selection rule as getSumToPayToday. Selected tips also go into
            // gamesToUpdatePrice, so the success handler zeroes exactly these.
            for (Tip tip : data.get(0).getTips()) {
                if (tip.price != null && !tip.price.equalsIgnoreCase("0")) {
                    JSONObject gameJson = new JSONObject();
                    gameJson.put("id", tip.ref_match_id);
                    gameJson.put("price", tip.price);
                    array.put(gameJson);
                    gamesToUpdatePrice.add(tip);
                }


            }
            jsonPayload.put("game_ids", array);

        } catch (Exception ex) {

        }

        buyGamesRequest(jsonPayload, gamesToUpdatePrice);

    }

    /**
     * A new Volley queue is created on every call and stopped once its request finished. The JSON
     * payload travels as the single form field "data". Only status_code 200 in the response body
     * counts as success. HTTP failures land in the error listener.
     */
    private void buyGamesRequest(JSONObject jsonPayload, ArrayList<Tip> gamesToUpdatePrice) {

        // The loading overlay shown here is hidden again in both the response listener and the
        // error listener.
        showLoadingLocal();

        RequestQueue requestQueue = Volley.newRequestQueue(GlobalSingleton.getInstance().getActivity());
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());

        String URL = Constants.getAPIUrl();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, URL, response -> {

            try {

                response = response.trim();
                JSONObject dataResp = new JSONObject(response);

                int status_code = dataResp.getInt("status_code");

                if (status_code == 200) {

                    //FOR ALL THE SELECTED GAMES
                    // MAKE THEIR PRICE TO 0

                    try {

                        // Credits are deducted before the prices are zeroed below, because
                        // afterwards the same sum would be 0. Only first-section tips contained in
                        // gamesToUpdatePrice count, so credits "10" with prices "2" and "3" become
                        // "5". A null user field or a non-numeric value skips the deduction but
                        // not the zeroing.
                        int totalUsedCredits = 0;

                        for (Tip tip : data.get(0).getTips()) {
                            if (tip.price != null && gamesToUpdatePrice.contains(tip) && !tip.price.equalsIgnoreCase("0")) {
                                totalUsedCredits += Integer.parseInt(tip.price);
                            }
                        }


                        int newCredits = Integer.parseInt(user.credits) - totalUsedCredits;

                        user.credits = newCredits + "";

                        // initUser redraws the header with the new credit count.
                        initUser();

                    } catch (Exception ex) {

                    }
                    // Zeroed prices hide the unlock areas once the adapter redraws. initButtons
                    // then dims the bulk button when nothing in the first section is left to pay.
                    for (Tip tip : gamesToUpdatePrice) {
                        tip.price = "0";
                    }

                    ((SectionAdapter) list.getListView().getAdapter()).notifyDataSetChanged();
                    initButtons();

                } else {
                  // Any status_code other than 200 leaves prices and credits untouched.
                  showToastRelease("Server error");
                }

            } catch (Exception ex) {
               // A malformed body is only logged, and the overlay is still hidden below.
               ex.printStackTrace();
            }

            hideLoadingLocal();

        }, error -> {
            hideLoadingLocal();

            showToastRelease("Service temporary unavailable. Please try again Later.");

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("data", jsonPayload.toString());
                return params;
            }
        };

        requestQueue.add(jsObjRequest);


    }

    /**
     * The parameter shadows the field, which lets buyCredits pass 4 instead of the current
     * section.
     */
    private void showLogin(int activeSection) {

        LoginSignupFragment secondFragment = new LoginSignupFragment();
        secondFragment.islogin = true;
        secondFragment.activeSection=activeSection;

        addFragmentWithTag(secondFragment, "F_CHEST_LOGIN", GlobalSingleton.getInstance().getActivity());
    }

    private void showMyAccount() {
        MyAccountFragment secondFragment = new MyAccountFragment();
        addFragmentWithTag(secondFragment, "F_CHEST_ACC", GlobalSingleton.getInstance().getActivity());
    }

    /**
     * Looked up once by initLoading and reused by both show and hide.
     */
    View loading;

    /**
     * Set to true while a purchase request is pending and back to false when it ends either way.
     */
    public boolean loadingB = false;

    public void initLoading() {
        if (loading == null)
            loading = rootView.findViewById(R.id.loading);

    }



    public void hideLoadingLocal() {

        initLoading();
        loadingB = false;
        loading.setVisibility(View.GONE);
    }

    public void showLoadingLocal() {
        initLoading();
        loadingB = true;
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means sort events reach only a started
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds data and the adapter on the main thread, applying the current sort preference. The
     * buttons keep the listeners set earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SortMatchesChangeEvent event){

        loadListWithGames(sourceGames);
    }

    private void sortGames(){
        int sortType = getBaseActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getInt("csorttennnis", 1);
    }

    @Override
    public String getScreenName() {
        return "GAMES_LIST";
    }
}
