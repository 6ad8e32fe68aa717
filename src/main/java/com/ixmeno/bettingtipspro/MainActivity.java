/*
 * Drives the app's main screen by polling connectivity every second and, on each reconnection,
 * posting a checkin request with Volley. The JSON reply is spread into shared GlobalSingleton
 * state: tip lists, user, validity, banners, prices and ad settings. After that it shows either
 * the terms screen or the main menu. The drawer menu swaps fragments in the container, a rating
 * dialog appears every fifth fresh launch, and interstitial ads are throttled by a server-supplied
 * interval. EventBus delivers account refreshes and ad requests only between onStart and onStop.
 */
package com.ixmeno.bettingtipspro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syndicate.sdk.sy.SyndicateWrapper;
import com.syndicate.sdk.sy.storage.SyndicateRefresh;
import com.ixmeno.bettingtipspro.storage.StorePrice;
import com.ixmeno.bettingtipspro.storage.Tip;
import com.ixmeno.bettingtipspro.storage.User;
import com.ixmeno.bettingtipspro.storage.events.AccountRefresh;
import com.ixmeno.bettingtipspro.storage.events.AdQueryClickEvent;
import com.ixmeno.bettingtipspro.storage.events.ShowInterstitialAdEvent;
import com.ixmeno.bettingtipspro.util.AppUpdateHelper;
import com.ixmeno.bettingtipspro.util.AppUtils;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.util.ratehandler.RateDialog;
import com.ixmeno.bettingtipspro.util.ratehandler.RateDialogChoices;
import com.ixmeno.bettingtipspro.util.smartbanners.SmartBannerView;
import com.ixmeno.bettingtipspro.util.smartbanners.storage.SmartBannerData;
import com.ixmeno.bettingtipspro.util.smartbanners.tracker.InstallTracker;
import com.ixmeno.bettingtipspro.views.HtmlContentFragment;
import com.ixmeno.bettingtipspro.views.StaticTermsFragment;
import com.ixmeno.bettingtipspro.views.account.LoginSignupFragment;
import com.ixmeno.bettingtipspro.views.account.MyAccountFragment;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;
import com.ixmeno.bettingtipspro.views.menu.MainMenuFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{

	/**
	 * Stays -1 until an AccountRefresh event supplies a section, and is copied into each
	 * MainMenuFragment that showMainMenu builds.
	 */
	public int activeSection = -1;



	View login_img;

	TextView login_txt;

	View loading;

	/**
	 * Mirrors the loading overlay: showLoading sets it true and hideLoading sets it false.
	 */
	public boolean loadingB;

	View noInternetView, errorView;



	/**
	 * Set and cleared only by the PurchaseChecker callbacks, so a check requested while one is
	 * running is skipped.
	 */
	private Boolean isCheckingTransactions = false;

	private void checkTransactions()
	{
		if (! isCheckingTransactions)
		PurchaseChecker.checkAllTransactions(MainActivity.this, new PurchaseChecker.PHResponse()
		{
			@Override
			public void didStartChecking()
			{
				isCheckingTransactions = true;
			}

			@Override
			public void didFinishChecking()
			{
				isCheckingTransactions = false;
			}
		});
	}

	/**
	 * Every resume re-runs the install tracker and the purchase check, which covers returning from
	 * the store or another app.
	 */
	@Override
	protected void onResume() {
		super.onResume();


		InstallTracker.checkAll(this);

		checkTransactions();

	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before ButterKnife binding and any findViewById call below.
		setContentView(R.layout.activity_main);
		GlobalSingleton.init(this);
		ButterKnife.bind(this);

		refreshLoginStatusSideMenu();

		initNotifications();

		// The loading and error views are looked up first because startUpdates runs the
		// connectivity check at once, so with a connection the first checkin starts inside
		// onCreate.
		initLoading();
		initInternetListener();

		// Counts only fresh launches toward the rating prompt, so a recreation such as a rotation
		// does not.
		if (savedInstanceState == null)
		{
			checkForRate();
		}

	}



	public static final String   key_rate_count = "foewCount24qff";
	public static final int 	 delta_opens_rate  = 5 ;


	/**
	 * Returns early once a rating was recorded. Otherwise it counts opens and shows the dialog on
	 * the fifth: a stored 4 becomes 5, the dialog shows and the counter resets to 0. After the
	 * low-rating choices dialog stores -15, the prompt returns only after 20 more opens.
	 */
	private void checkForRate()
	{
		SharedPreferences prefs = getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);

		if (prefs.getBoolean("did_rate_34256", false))
		{
			return;
		}

		int count = prefs.getInt(key_rate_count, 0 );
		count++;

		if (count ==  delta_opens_rate)
		{
			showRate();

			prefs.edit().putInt(key_rate_count, 0 ).apply();
		}

		else
		{
			prefs.edit().putInt(key_rate_count, count ).apply();
		}


	}

	private void initAds()
	{
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
	}

	/**
	 * The side menu row reflects whether a token is stored: without one it reads Login and opens
	 * the login screen, with one it reads My Account. Each call replaces the row's click listener,
	 * so repeated refreshes never stack handlers.
	 */
	private void refreshLoginStatusSideMenu()
	{
		if (login_img == null || login_txt == null)
		{
			login_img = findViewById(R.id.img_login);
			login_txt = findViewById(R.id.txt_login);
		}

		SharedPreferences prefs = getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);

		if (prefs.getString("token", null) == null) {

			login_txt.setText("Login");
			login_img.setVisibility(View.VISIBLE);

			findViewById(R.id.menu_login).setOnClickListener(v -> {
                showLogin();
            });
		}

		else {
			login_txt.setText("My Account");
			login_img.setVisibility(View.VISIBLE);

			findViewById(R.id.menu_login).setOnClickListener(v -> {
				showAccount();
            });
		}
	}

	private void showAccount()
	{
		closeDrawer();

		MyAccountFragment f = new MyAccountFragment();
		addFragmentWithTag(f, "F_CHEST_ACC");
	}

	private void showLogin()
	{
		closeDrawer();

		LoginSignupFragment f = new LoginSignupFragment();
		f.islogin = true;

		addFragmentWithTag(f, "F_CHEST_LOGIN");
	}

	/**
	 * Clears any earlier error overlay, then posts a fresh checkin built from the stored token.
	 */
	private void startGamesDownload()
	{
		hideError();
		String json = getCheckinJson().toString();
		performCheckin(json);
	}

	/**
	 * The token is added only when one is stored, so a logged-out checkin carries just the
	 * function name.
	 */
	private JSONObject getCheckinJson()
	{
		JSONObject J = new JSONObject();

		String token = getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getString("token", null);

		try {
			if (token != null) J.put("token", token);

			J.put("function", "checkin");
		}

		catch (Exception ex)
		{

		}

		return J;
	}

	/**
	 * The JSON text is sent as the form field "data" in a POST to the API URL. Success hands the
	 * body to processJSONResponse; any network or HTTP error hides the spinner and shows the error
	 * layout.
	 */
	private void performCheckin(final String data)
	{
		showLoading();

		RequestQueue queue = Volley.newRequestQueue(this);
		// Each checkin makes its own queue, and this listener stops that queue once its single
		// request finishes.
		queue.addRequestFinishedListener(finished -> queue.stop());
		String url = Constants.getAPIUrl();


		StringRequest request = new StringRequest(Request.Method.POST, url, response ->
		{
			processJSONResponse(response);


			hideLoading();


		},
		error ->
		{
			hideLoading();
			showError();
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String>  params = new HashMap<String, String>();
				params.put("data", data);
				return params;
			}
		};

		queue.add(request);

	}

	/**
	 * Applies a checkin reply in a fixed order: games, user, syndicate data, credit validity,
	 * update settings, then the settings block, then consent. Each part has its own try, so a
	 * missing key skips only that part. An unparseable body shows a toast and stops before
	 * anything is changed.
	 */
	private void processJSONResponse(String response)
	{
		hideError();

		JSONObject J = null;

		try
		{
			J = new JSONObject(response);
		}

		catch (JSONException ex)
		{
			showError();
		}

		if (J == null) {
			showToastRelease("Server Error. Please try again later.");
			return;
		}

		// Both run before the consent screen or main menu is shown at the end, so those screens
		// find the tip lists and user already filled.
		initGames(J);
		initUser(J);


		// SYNDICATE
		try {
			// Without a "syndicate" object the app icon keeps no click listener from this reply.
			final JSONObject syndicate = J.getJSONObject("syndicate");
			SyndicateWrapper.onDownloadData(syndicate, this);

			final View.OnClickListener listener = v -> {
                SyndicateWrapper.showSyndicate(R.id.container, this);
                closeDrawer();
            };
			findViewById(R.id.app_icon).setOnClickListener(listener);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// Defaults used when "settings.days_valid_credits" or "last_purchase" is missing: 90 days
		// and 0.
		int valid_credits_IN_days = 90;
		long actualTimeInMillis_purchase = 0l;




		try
		{
			valid_credits_IN_days = J.getJSONObject("settings").getInt("days_valid_credits");
		}

		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		try
		{
			actualTimeInMillis_purchase = J.getLong("last_purchase");
		}

		catch (JSONException ex)
		{
			ex.printStackTrace();
		}


		initValidity(valid_credits_IN_days, actualTimeInMillis_purchase);

		try
		{
			AppUpdateHelper.init(MainActivity.this, J.getJSONObject("settings"));
		}

		catch (JSONException ex)
		{
			ex.printStackTrace();
		}




		// Within this block one missing key stops the later steps, so a reply without
		// "smart_banners" also skips prices, messages, ad timing and ad setup.
		try
		{
			JSONObject settings = J.getJSONObject("settings");
			GlobalSingleton.setRateCoveringGames(settings);


			initSmartBanners(settings.getJSONArray("smart_banners"));
			initPrices(settings.getJSONObject("prices").getJSONArray("store"));
			initPriceMessages(settings.getJSONObject("prices"));
			initInterstitialTimes(settings);

			initAds();

			initInterstitialAds();
		}

		catch (JSONException ex)
		{
			ex.printStackTrace();
		}


		// Runs whenever the body parsed, even if settings failed, so the user always reaches the
		// terms or the menu.
		initConsent();

	}

	/**
	 * Both ad keys are required and a missing one throws to the caller. The third flag is read
	 * only when present, otherwise its earlier value stays.
	 */
	private void initInterstitialTimes(JSONObject settings) throws JSONException
	{
		GlobalSingleton.getInstance().adsEnabled = settings.getInt("inter_ads_enabled");
		GlobalSingleton.getInstance().timeAds = settings.getInt("inter_ads_delta");

		if (settings.has("huawei_ads_enabled"))
			GlobalSingleton.getInstance().huawei_ads_enabled = settings.getInt("huawei_ads_enabled");
	}

	/**
	 * Adds the valid days, converted at 86,400 per day, to the purchase time; with the 90-day
	 * default that adds 7,776,000.
	 */
	private void initValidity(int validdays, long actualTimeInMillis)
	{
		GlobalSingleton.expire_time_seconds = actualTimeInMillis + validdays *24*60*60;
	}

	private void initPriceMessages(JSONObject prices) throws JSONException
	{
		GlobalSingleton.topMsg = prices.getString("promo_top_new");
		GlobalSingleton.bottomMsg = prices.getString("promo_down_new");
	}

	/**
	 * Replaces the whole price list each time. Each entry's value arrives as a string, so "500" is
	 * parsed to 500.
	 */
	private void initPrices(JSONArray store) throws JSONException
	{
		ArrayList<StorePrice> arr = new ArrayList<>();

		for (int i = 0; i < store.length(); i++)
		{
			final JSONObject el = store.getJSONObject(i);

			StorePrice p = new StorePrice();
			p.text = el.getString("text");
			p.value = Integer.parseInt(el.getString("value"));
			p.store_id = el.getString("store_id");

			arr.add(p);
		}

		GlobalSingleton.storePrices = arr;
	}

	private void initUser(JSONObject J)
	{
		try
		{
			// A reply without "user" throws here and leaves the previously stored user unchanged.
			final JSONObject user = J.getJSONObject("user");
			User parsedUser = null;

			if (user != null)
			{
				final Gson gson = new GsonBuilder().create();
				parsedUser = gson.fromJson(user.toString(), User.class);

				GlobalSingleton.getInstance().user = parsedUser;
			}

			else
			{
				GlobalSingleton.getInstance().user = null;
			}
		}

		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

	}

	private void initGames(JSONObject J)
	{
		JSONArray arr_games_safe_free = null;
		JSONArray arr_games_safe_premium = null;
		JSONArray arr_games_htft_free = null;
		JSONArray arr_games_htft_premium = null;
		JSONArray arr_games_elite_free = null;
		JSONArray arr_games_elite_premium = null;

		// All six arrays are fetched before any is stored, so one missing key leaves all six lists
		// as they were.
		try
		{
			arr_games_safe_free = J.getJSONArray("games_safe_free");
			arr_games_safe_premium = J.getJSONArray("games_safe_premium");
			arr_games_htft_free = J.getJSONArray("games_htft_free");
			arr_games_htft_premium = J.getJSONArray("games_htft_premium");
			arr_games_elite_free = J.getJSONArray("games_elite_free");
			arr_games_elite_premium = J.getJSONArray("games_elite_premium");


			GlobalSingleton.getInstance().arr_games_safe_free = getMatchesFromJSONArray(arr_games_safe_free);
			GlobalSingleton.getInstance().arr_games_safe_premium = getMatchesFromJSONArray(arr_games_safe_premium);
			GlobalSingleton.getInstance().arr_games_htft_free = getMatchesFromJSONArray(arr_games_htft_free);
			GlobalSingleton.getInstance().arr_games_htft_premium = getMatchesFromJSONArray(arr_games_htft_premium);
			GlobalSingleton.getInstance().arr_games_elite_free = getMatchesFromJSONArray(arr_games_elite_free);
			GlobalSingleton.getInstance().arr_games_elite_premium = getMatchesFromJSONArray(arr_games_elite_premium);
		}

		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * A tip that fails to parse is skipped, and the others are still returned. An empty array
	 * yields an empty list.
	 */
	public ArrayList<Tip> getMatchesFromJSONArray(JSONArray arrGames)
	{
		ArrayList<Tip> result = new ArrayList<>();

		final Gson gson = new GsonBuilder().create();

		for (int i = 0; i < arrGames.length(); i++)
		{
			// The catch covers Gson, fillData and setTrustArtificial, so a failure in any of them
			// drops only that tip.
			try
			{
				JSONObject cGame = arrGames.getJSONObject(i);
				Tip tip = gson.fromJson(cGame.toString(), Tip.class);
				tip.fillData();
				tip.setTrustArtificial();

				result.add(tip);
			}

			catch (Exception ex)
			{

			}
		}

		return result;
	}

	private void showMainMenu()
	{
		MainMenuFragment f = new MainMenuFragment();

		f.activeSection = activeSection;

		addFragmentWithTag(f, "F_MAIN");


		// Uses banner id 2 from the map filled by initSmartBanners. An absent id passes null, and
		// without the map no banner is built.
		BaseActivity activity = GlobalSingleton.getInstance().getActivity();
		// banner id 2 is the main screen banner
		if (GlobalSingleton.smartBannersMap != null)
			SmartBannerView.buildBannerWithSettings(activity, GlobalSingleton.smartBannersMap.get(2), findViewById(R.id.ad_banner));
	}

	/**
	 * Builds a map from banner id to banner data and replaces the shared map in one step. A later
	 * entry with a repeated id overwrites the earlier one.
	 */
	private void initSmartBanners(JSONArray smartBanners)
	{
		final Gson gson = new GsonBuilder().create();

		Map<Integer, SmartBannerData> banners = new HashMap<Integer, SmartBannerData>();

		for (int i=0; i < smartBanners.length(); i++)
		{
			SmartBannerData partner = null;

			try {
				partner = gson.fromJson(smartBanners.getJSONObject(i).toString(), SmartBannerData.class);
				banners.put(partner.id, partner);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		GlobalSingleton.smartBannersMap = banners;
	}

	/**
	 * Looks up the overlay once; every later call returns at once because the view is cached.
	 */
	public void initLoading() {

		if (loading == null) {
			loading = findViewById(R.id.loading);
			// An empty click handler makes the overlay swallow taps, so the screen beneath can't
			// be used while loading.
			loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //prevent touch
                }
            });

			ProgressBar bar = loading.findViewById(R.id.bar);
			bar.getIndeterminateDrawable().setColorFilter(
					Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
	}

	public void hideLoading() {
		initLoading();

		loadingB = false;
		loading.setVisibility(View.GONE);
	}

	public void showLoading() {
		initLoading();

		loadingB = true;
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Each drawer action first pops earlier menu pages, so opening one menu page after another
	 * does not stack them.
	 */
	@OnClick(R.id.menu_1)
	void menu_1_action() {
		clearMenuFragments();

		HtmlContentFragment fragment = new HtmlContentFragment();
		fragment.title = getString(R.string.menu_about);
		fragment.contentURL = "http://content-host.example/apitn/content/about.html";

		addFragmentWithTag(fragment, "MENU_ABOUT");

		closeDrawer();
	}

	@OnClick(R.id.menu_2)
	void menu_2_action() {
		clearMenuFragments();

		HtmlContentFragment fragment = new HtmlContentFragment();
		fragment.title = getString(R.string.menu_details);
		fragment.contentURL = "http://content-host.example/apitn/content/app_details.html";

		addFragmentWithTag(fragment, "MENU_DETAILS");

		closeDrawer();
	}



	@OnClick(R.id.menu_3)
	void menu_3_action() {
		clearMenuFragments();

		showOptions();

		closeDrawer();
	}

	@OnClick(R.id.menu_4)
	void menu_4_action() {
		clearMenuFragments();

		shareApp();

		closeDrawer();
	}

	/**
	 * The drawer is closed inside showRate, not here.
	 */
	@OnClick(R.id.menu_5)
	void menu_5_action() {
		clearMenuFragments();

		showRate();
	}

	/**
	 * Four or five stars mark the app as rated and open the store page, which stops all later
	 * prompts. Three or fewer open a choices dialog, and picking any choice pushes the counter to
	 * -15. Cancelling resets the counter to 0.
	 */
	private void showRate()
	{
		RateDialog rd = new RateDialog(this);
		rd.setListeners(new RateDialog.RateDialogListeners()
		{
			@Override
			public void onSubmit(int stars)
			{
				if (stars > 3)
				{
					getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putBoolean("did_rate_34256", true).apply();
					AppUtils.rateUs(MainActivity.this);
				}

				else
				{
					final RateDialogChoices rd = new RateDialogChoices(MainActivity.this);
					rd.setListeners(which ->
							getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putInt(key_rate_count, -15).apply()
					).show();
				}
			}

			@Override
			public void onCancel(int stars)
			{
				getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putInt(key_rate_count, 0).apply();
			}
		}).show();

		closeDrawer();
	}

	@OnClick(R.id.menu_6)
	void menu_6_action() {
		clearMenuFragments();

		HtmlContentFragment f = new HtmlContentFragment();
		f.contentURL = "http://content-host.example/apitn/content/terms.html";
		f.title = getString(R.string.menu_terms);

		addFragmentWithTag(f, "MENU_TERMS");

		closeDrawer();
	}


	@OnClick(R.id.menu_7)
	void menu_7_action() {
		clearMenuFragments();

		HtmlContentFragment f = new HtmlContentFragment();
		f.contentURL = "http://content-host.example/apitn/content/pp.html";
		f.title = getString(R.string.menu_privacy);

		addFragmentWithTag(f, "MENU_TERMS");

		closeDrawer();
	}

	/**
	 * Opens an email chooser with the support address and subject already filled in.
	 */
	@OnClick(R.id.menu_8)
	void menu_8_action() {
		clearMenuFragments();

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "support@mail.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Pro Betting Tips");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(intent, "Send email"));

		closeDrawer();
	}

	/**
	 * Walks the back stack from the top and queues one pop for each entry whose name starts with
	 * "menu_", ignoring case. Any exception is logged and ends the loop.
	 */
	private void clearMenuFragments() {

		try {

			FragmentManager fragmentManager = getSupportFragmentManager();

			int count = fragmentManager.getBackStackEntryCount();

			for (int i = count - 1; i >= 0; i--) {
				FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
				String name = entry.getName();

				if (name.toLowerCase().startsWith("menu_")) 	fragmentManager.popBackStack();
			}

		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Events are delivered only while the activity is started, so nothing posted while it is
	 * stopped reaches these handlers.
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
	 * Removes the pending one-second poll so it does not keep running after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUIUpdater.stopUpdates();
	}

	/**
	 * A refresh that carries a JSON reply is applied directly; without one a new checkin is
	 * downloaded.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AccountRefresh event) {

		refreshLoginStatusSideMenu();

		activeSection = event.getActiveSection();

		if (event.getJsonResponse() == null) startGamesDownload();
		else processJSONResponse(event.getJsonResponse());
	}

    /**
     * The posted SyndicateRefresh goes out on every back press, even when it only closes the
     * drawer. An open drawer consumes the press. On the main menu the activity finishes. On any
     * other screen a purchase check runs and an AdQueryClickEvent is posted, which this activity
     * handles itself.
     */
    @Override
    public void onBackPressed()
    {
		EventBus.getDefault().post(new SyndicateRefresh());

        if (closeDrawer()) return;

        else
		{
			FragmentManager manager = getSupportFragmentManager();
			BaseFragment baseFragment = (BaseFragment) manager.findFragmentById(R.id.container);

			if (baseFragment instanceof MainMenuFragment)
			{
				this.finish();
			}

			else
			{
				checkTransactions();

				EventBus.getDefault().post(new AdQueryClickEvent());
			}
		}

        super.onBackPressed();
    }

	/**
	 * Runs a task on the main thread once right away and then once per second until stopped.
	 */
	public class UIUpdater
	{
		// Create a Handler that uses the Main Looper to run in
		private Handler mHandler = new Handler(Looper.getMainLooper());

		private Runnable mStatusChecker;
		private int UPDATE_INTERVAL = 1000; // 1 second

		/**
		 * Creates a UIUpdater object, that can be used to
		 * perform UIUpdates on a specified time interval.
		 *
		 * @param uiUpdater A runnable containing the UI update logic.
		 */
		public UIUpdater(final Runnable uiUpdater) {
			// The runnable schedules itself again after each run, so the loop continues until its
			// pending callback is removed.
			mStatusChecker = new Runnable() {
				@Override
				public void run() {
					// Run the passed runnable
					uiUpdater.run();
					// Re-run it after the update interval
					mHandler.postDelayed(this, UPDATE_INTERVAL);
				}
			};
		}

		/**
		 * Starts the periodical update routine (mStatusChecker
		 * adds the callback to the handler).
		 */
		public synchronized void startUpdates() {
			// Runs the first update synchronously on the calling thread; only the repeats go
			// through the handler.
			mStatusChecker.run();
		}

		/**
		 * Stops the periodical update routine from running,
		 * by removing the callback.
		 */
		public synchronized void stopUpdates() {
			mHandler.removeCallbacks(mStatusChecker);
		}
	}

	/**
	 * Set in onCreate through initInternetListener, so onDestroy finds it non-null.
	 */
	UIUpdater mUIUpdater = null;
	boolean downloaded = false;

	/**
	 * Polls connectivity every second until onDestroy. "started" makes the checkin run once per
	 * reconnection. Losing the connection clears it, so the next successful poll downloads again.
	 */
	public void initInternetListener() {
		mUIUpdater = new UIUpdater(new Runnable() {
			@Override
			public void run() {

				//no internet
				if (!AppUtils.hasInternet(MainActivity.this)) {
					showNoInternet();

					started = false;
				} else {
					if (!started) {
						hideNoInternet();

						started = true;

						startGamesDownload();
					}
				}
			}
		});
		mUIUpdater.startUpdates();
	}

	boolean started = false;

	public void showNoInternet() {
		if (noInternetView == null) {
			noInternetView = findViewById(R.id.layout_no_internet);
		}

		if (noInternetView != null)
			noInternetView.setVisibility(View.VISIBLE);
	}

	public void hideNoInternet() {
		if (noInternetView == null) {
			noInternetView = findViewById(R.id.layout_no_internet);
		}

		if (noInternetView != null)
			noInternetView.setVisibility(View.GONE);
	}

	/**
	 * Looks the view up lazily and caches it.
	 */
	public void showError() {
		if (errorView == null) {
			errorView = findViewById(R.id.layout_err);
		}

		errorView.setVisibility(View.VISIBLE);
	}

	public void hideError() {
		if (errorView == null) {
			errorView = findViewById(R.id.layout_err);
		}

		errorView.setVisibility(View.GONE);
	}

	/**
	 * A stored consent value of 0 shows the full terms text. Any other value goes straight to the
	 * main menu.
	 */
	private void initConsent()
	{
		if (GlobalSingleton.getIntPersistant("consent" + getPackageName(), this) == 0)
		{
			StaticTermsFragment fragment = new StaticTermsFragment();
			fragment.title = getString(R.string.menu_terms);
			fragment.htmlText = getString(R.string.terms_full);
			addFragmentWithTag(fragment, "FRAGMENT_PP");
		}

		else
		{
			showMainMenu();
		}
	}

	/**
	 * Subscribes to the push topic unless the stored "notifon" flag is false; a missing flag
	 * counts as on.
	 */
	private void initNotifications()
	{
		final SharedPreferences prefs = getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
		if (prefs.getBoolean("notifon", true))
		{
			FirebaseMessaging.getInstance().subscribeToTopic("football2");
		}
	}

	private InterstitialAd mInterstitialAd;

	/**
	 * Returns before creating the ad when the flag is 0 and Google Play services are missing. That
	 * leaves mInterstitialAd null, which showInterstitialAd checks.
	 */
	public void initInterstitialAds()
	{
		if (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this))
		{
			// huawei
			return;
		}

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(Constants.getInterstitial());

		// Reloading after a failure and after each close keeps an ad ready for the next
		// showInterstitialAd call.
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.

				loadNewInterstitialAd();
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when the ad is displayed.
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when when the interstitial ad is closed.

				loadNewInterstitialAd();
			}

			@Override
			public void onAdClicked() {
				// Code to be executed when the user clicks on an ad.
			}
		});

		loadNewInterstitialAd();
	}

	/**
	 * Needs mInterstitialAd to be created first. The stored "npa" string, "1" when nothing is
	 * stored, goes to the AdMob adapter as a network extra.
	 */
	public void loadNewInterstitialAd()
	{
		Bundle extras = new Bundle();
		extras.putString("npa", GlobalSingleton.getStringPersistant("npa", this, "1"));



		mInterstitialAd.loadAd(new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build());
	}

	/**
	 * Returns true only when a loaded ad was shown. When none is ready it starts a load and
	 * returns false, so a later call can succeed.
	 */
	public boolean showInterstitialAd()
	{
		if (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this))
		{
			return false;
		}

		if (mInterstitialAd == null) return false;

		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			return true;
		} else {
			loadNewInterstitialAd();
		}

		return false;
	}

	/**
	 * Starts at 0, so the first click event always passes the time check.
	 */
	double millis_last_click = 0;

	/**
	 * Shows an ad only when ads are enabled (value 1) and more than timeAds seconds have passed
	 * since the last shown ad. With timeAds 60 that is 60,000 ms. The timestamp moves only when
	 * the check passes, so rejected events do not restart the wait.
	 */
	public void handleAdClickEvent()
	{
		final double now = System.currentTimeMillis();
		final double delta = now - millis_last_click;

		if (delta > GlobalSingleton.getInstance().timeAds*1000 && (GlobalSingleton.getInstance().adsEnabled == 1))
		{
			millis_last_click = now;
			showInterstitialAd();

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(AdQueryClickEvent event) {

		showToast("Ad click event");

		handleAdClickEvent();
	}

	/**
	 * Shows an ad right away, without the interval check in handleAdClickEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ShowInterstitialAdEvent event) {

		showInterstitialAd();
	}

}
