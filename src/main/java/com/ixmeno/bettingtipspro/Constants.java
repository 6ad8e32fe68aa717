package com.ixmeno.bettingtipspro;

/**
 * Holds build-dependent ad unit IDs, the API endpoint and SharedPreferences key names; each getter
 * picks the debug value only when BuildConfig.DEBUG is true.
 */
public class Constants {

    private static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * Identical to API_URL, so getAPIUrl returns the same endpoint in either build type.
     */
    private static final String DEBUG_API_URL = "http://api.example/apitn/api_v2.php";
    private static final String API_URL = "http://api.example/apitn/api_v2.php";
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String INTERSTITIAL_VIDEO = "";
    private static final String REWARDED_VIDEO = "";

    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_INTERSTITIAL_VIDEO = "ca-app-pub-3940256099942544/8691691433";
    private static final String TEST_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";

    // Get the API url
    public static final String getAPIUrl() {
        return System.getProperty("api.url", BuildConfig.DEBUG ? DEBUG_API_URL : API_URL);
    }

    // Get the Banner Ad Id
    public static final String getBanner() {
        return BuildConfig.DEBUG ? TEST_BANNER : BANNER;
    }

    // Get a Interstitial Ad Id
    public static final String getInterstitial() {
        return BuildConfig.DEBUG ? TEST_INTERSTITIAL : INTERSTITIAL;
    }

    // Get a Interstitial Video Ad Id
    public static final String getInterstitialVideo() {
        return BuildConfig.DEBUG ? TEST_INTERSTITIAL_VIDEO : INTERSTITIAL_VIDEO;
    }

    // Get a Rewarded Video Ads Id
    public static final String getRewardedVideo() {
        return BuildConfig.DEBUG ? TEST_REWARDED_VIDEO : REWARDED_VIDEO;
    }

    /* SharedPreferences Vars */
    public static final String PREFS_NAME = "er3raf4445"; // Shared Preferences Name
    /**
     * Renaming this key makes values already stored under the old name unreadable on existing
     * installs.
     */
    public static final String KEY_RATE = "did_rate_34256";

    // Touches count
    public static String key_rate_count = "r34tr32gqqq"; // The key to retrive the count var
    /**
     * With 1, the refresh happens on every touch; 3 would mean every third.
     */
    public static final int DELTA_TOUCHES_ADS = 1; // Refresh interstitial ads every x touches

    // Sofascore app link
    public static final String SOFA_LINK = "https://play.google.com/store/apps/details?id=com.sofascore.results&referrer=utm_source%3Dexampleapp%26utm_medium%3Dbanner%26utm_campaign%3Dapp_banner";

    // Should use encryption or not?
    public static final boolean USE_ENCRYPTION = false;
}
