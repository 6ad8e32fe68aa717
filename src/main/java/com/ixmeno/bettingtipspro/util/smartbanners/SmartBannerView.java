/*
 * Builds one promotional banner inside a given container by drawing a weighted random entry from
 * SmartBannerData, then wires the banner's click to an action. buildBannerWithSettings inflates
 * the cell and asks getSettingsRandomBasedOnPercent for an entry. It then shows a local drawable,
 * a remote image via Picasso, or an AdMob banner, or it hides the container. Before drawing, each
 * entry's percent is rewritten in place using the rating preferences, clicked-package flags and
 * installed packages, and data.content keeps those weights afterwards. Banner clicks mark packages
 * as clicked, which changes their later weight.
 */
package com.ixmeno.bettingtipspro.util.smartbanners;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.ixmeno.bettingtipspro.BaseActivity;
import com.ixmeno.bettingtipspro.Constants;
import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.util.AppUtils;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.util.ratehandler.RateDialog;
import com.ixmeno.bettingtipspro.util.ratehandler.RateRefreshClickEvent;
import com.ixmeno.bettingtipspro.util.ratehandler.RateWrapper;
import com.ixmeno.bettingtipspro.util.smartbanners.storage.SmartBannerData;
import com.ixmeno.bettingtipspro.util.smartbanners.storage.SmartBannerItemSettings;
import com.ixmeno.bettingtipspro.util.smartbanners.tracker.InstallTracker;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class SmartBannerView {


    /**
     * Set true only for image entries; AdMob and hidden results leave it false.
     */
    public boolean visible = false;
    private ImageView imgView;

    public SmartBannerItemSettings getRandom_settings() {
        return random_settings;
    }

    /**
     * The entry chosen by the draw, or the generated hidden entry when every weight was zero.
     */
    private SmartBannerItemSettings random_settings;
    private TextView debugTxt;
    private SmartBannerData data;
    private ViewGroup view;

    public SmartBannerData getData() {
        return data;
    }

    private SmartBannerView() {
    }

    /**
     * Returns null only for null data. Otherwise it removes any previous banner from container and
     * adds the new cell, unless the drawn type is hidden.
     */
    public static SmartBannerView buildBannerWithSettings(final BaseActivity ctx, SmartBannerData data, RelativeLayout container) {

        if (data == null) return null;

        SmartBannerView ret = new SmartBannerView();

        ret.data = data;

        ret.view = (ViewGroup) View.inflate(ctx, R.layout.cell_smart_banner, null);
        ret.imgView = ret.view.findViewById(R.id.img);
        ret.debugTxt = ret.view.findViewById(R.id.txt);
        setbannerDebugInfo(ret, data);


        SmartBannerItemSettings rand_setting = getSettingsRandomBasedOnPercent(ctx, data);
        ret.random_settings = rand_setting;

        if (rand_setting == null) return ret;

        container.removeAllViews();

        // Type comparisons ignore case, but the image_local and image_url prefixes on content are
        // case-sensitive.
        if (rand_setting.type.equalsIgnoreCase("hidden")) {
            container.setVisibility(View.GONE);

            return ret;
        }

        if (rand_setting.type.equalsIgnoreCase("img")) {

            ret.visible = true;

            // Content with neither prefix leaves the image empty and attaches no click action.
            if (rand_setting.content.startsWith("image_local")) {
                try {
                    // Resolves a drawable by the name after the prefix. A failed lookup is
                    // swallowed and the image stays empty, but the click action is still attached.
                    ret.imgView.setImageResource(AppUtils.getResourceId(ctx, rand_setting.content.replace("image_local=", ""), "drawable", ctx.getPackageName()));
                } catch (Exception ignore) {
                }
                setActionsToBanner(ret, rand_setting, ctx);

            } else if (rand_setting.content.startsWith("image_url")) {
                Picasso.get().load(rand_setting.content.replace("image_url=", "")).into(ret.imgView);
                setActionsToBanner(ret, rand_setting, ctx);
            }
        } else if (rand_setting.type.equalsIgnoreCase("admob")) {

            // AdMob entries get no click action from setActionsToBanner.
            AdView adView = new AdView(ctx);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constants.getBanner());
            ViewGroup ad_container = ret.view.findViewById(R.id.ad_banner_cell);
            ad_container.removeAllViews();
            ad_container.addView(adView);

            Bundle extras = new Bundle();
            // Passes the stored npa value as an AdMob network extra, defaulting to "1" when
            // nothing was saved.
            extras.putString("npa", GlobalSingleton.getStringPersistant("npa", ctx, "1"));
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);

        }
        container.addView(ret.view);
        // Padding is applied to the inner parent_banner layout, with each margin from data
        // converted from dp by AppUtils.convertDpToPixel and truncated to int.
        setMarginsToBanner(ret, ctx);

        return ret;

    }

    private static void setMarginsToBanner(SmartBannerView smartBannerView, BaseActivity ctx) {
        RelativeLayout container = smartBannerView.view.findViewById(R.id.parent_banner);

        container.setPadding(
                (int) AppUtils.convertDpToPixel(smartBannerView.data.margin_left, ctx),
                (int) AppUtils.convertDpToPixel(smartBannerView.data.margin_top, ctx),
                (int) AppUtils.convertDpToPixel(smartBannerView.data.margin_right, ctx),
                (int) AppUtils.convertDpToPixel(smartBannerView.data.margin_bottom, ctx));

    }

    /**
     * Picks one click behaviour from the action string, tested in order: exact app=sofa and
     * app=rate ignoring case, then the dev=, url= and market= prefixes. Any other action leaves
     * the banner without a click handler.
     */
    private static void setActionsToBanner(SmartBannerView smartBannerView, final SmartBannerItemSettings rand_setting, final BaseActivity ctx) {

        if (rand_setting.action.equalsIgnoreCase("app=sofa")) {

            smartBannerView.view.setOnClickListener(view -> {
                ctx.showToast("sofa");
                ctx.sofaClick();
            });


        } else if (rand_setting.action.equalsIgnoreCase("app=rate")) {

            // Same flow as RateWrapper.showRate, except that a rating of 3 or less stores -15 and
            // thanks the user directly, without the feedback dialog.
            smartBannerView.view.setOnClickListener(view -> new RateDialog(ctx)
                    .setListeners(new RateDialog.RateDialogListeners() {
                        @Override
                        public void onSubmit(int rating) {

                            if (rating > 3) {

                                ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putBoolean("did_rate_34256", true).apply();
                                AppUtils.rateUs(ctx);

                            } else {

                                ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -15).apply();
                                Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();

                            }
                            EventBus.getDefault().post(new RateRefreshClickEvent());

                        }

                        @Override
                        public void onCancel(int rating) {
                            ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -5).apply();
                            EventBus.getDefault().post(new RateRefreshClickEvent());


                        }
                    }).show());


        } else if (rand_setting.action.startsWith("dev=")) {

            // dev= and url= banners record only the first entry of apps as clicked, and only when
            // apps is set. That entry is the one the draw later checks for the click weight.
            smartBannerView.view.setOnClickListener(view -> {

                performAppTrackingIfPresent(rand_setting, ctx);
                ctx.showToast("dev");
                if (rand_setting.apps != null)
                    markClickedBannerPackage(rand_setting.apps[0], ctx);

                AppUtils.openDevMarketIntent(rand_setting.action.replaceAll("dev=", ""), ctx);

            });

        } else if (rand_setting.action.startsWith("url=")) {

            smartBannerView.view.setOnClickListener(view -> {

                performAppTrackingIfPresent(rand_setting, ctx);
                if (rand_setting.apps != null)
                    markClickedBannerPackage(rand_setting.apps[0], ctx);
                ctx.showToast("url");
                AppUtils.openUrlIntent(rand_setting.action.replaceAll("url=", ""), ctx);

            });

        } else if (rand_setting.action.startsWith("market=")) {

            smartBannerView.view.setOnClickListener(view -> {

                performAppTrackingIfPresent(rand_setting, ctx);
                // market= banners record the package after the prefix, which is the same name the
                // draw checks.
                markClickedBannerPackage(rand_setting.action.replaceAll("market=", ""), ctx);
                ctx.showToast("market");
                AppUtils.openMarketIntent(rand_setting.action.replaceAll("market=", ""), ctx);

            });


        }
    }

    /**
     * Tracking runs only when track is 1 and a package to track is given.
     */
    private static void performAppTrackingIfPresent(SmartBannerItemSettings rand_setting, BaseActivity ctx) {
        if (rand_setting.track == 1 && rand_setting.app_to_track != null) {
            InstallTracker.click(ctx, rand_setting.app_to_track);
        }
    }

    private static void setbannerDebugInfo(SmartBannerView smartBannerView, SmartBannerData data) {
    }

    /**
     * Returns a fresh hidden entry when all weights sum to zero. Otherwise it picks an entry of
     * data.content with probability percent divided by the total. Weights are changed on the
     * shared items, so zeroed entries stay zeroed in data for later calls.
     */
    private static SmartBannerItemSettings getSettingsRandomBasedOnPercent(BaseActivity ctx, SmartBannerData data) {

        //check if client rated
        boolean did_rate = ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getBoolean("did_rate_34256", false);
        // In the shown code only the rating dialogs store a negative counter, after later or a low
        // rating. Either case counts as rated here, so rate banners are dropped.
        if (RateWrapper.getRateCounter(ctx) < 0)
            did_rate = true;

        //rules: never promote this app itself; admob needs play services unless huawei ads are enabled
        for (SmartBannerItemSettings item : data.content) {

            if (item.action != null) {

                if (item.action.startsWith("market=")) {
                    // A market entry, or any listed app, equal to this app's package gets weight
                    // 0.
                    if ("com.ixmeno.bettingtipspro".equalsIgnoreCase(item.action.replaceAll("market=", ""))) {
                        item.percent = 0;
                    }
                }

                if (item.action.startsWith("dev=") || item.action.startsWith("url=")) {
                    if (item.apps != null)
                        for (String s : item.apps) {
                            if ("com.ixmeno.bettingtipspro".equalsIgnoreCase(s)) {
                                item.percent = 0;
                            }
                        }
                }

            }

            // AdMob entries are dropped when Huawei ads are off and Google Play services are
            // unavailable.
            if (item.type.equalsIgnoreCase("admob")) {
                if (GlobalSingleton.huawei_ads_enabled == 0)
                    if (!AppUtils.isGooglePlayServicesAvailable(ctx)) {
                        item.percent = 0;
                    }
            }
        }

        //check if app is rated
        for (SmartBannerItemSettings item : data.content)
            if (did_rate && item.action != null && item.action.equalsIgnoreCase("app=rate"))
                item.percent = 0;


        //if the app is already installed, or clicked on before, set the percent accordingly
        for (SmartBannerItemSettings item : data.content) {

            if (item.action != null) {

                if (item.action.startsWith("market=")) {

                    String package_name = item.action.replaceAll("market=", "");
                    // An installed package gets weight 0. A clicked but not installed package gets
                    // percent_click, or 3 when percent_click is 0.
                    if (isPackageInstalled(package_name, ctx)) item.percent = 0;
                    else if (didClickPackage(package_name, ctx)) {
                        if (item.percent_click != 0) item.percent = item.percent_click;
                        else item.percent = 3;
                    }

                } else if (item.action.startsWith("dev=") || item.action.startsWith("url=")) {

                    // Drops the entry once the installed share exceeds percent_apps. With
                    // percent_apps 50 and 2 of 3 apps installed, 67 is above 50, so the weight
                    // becomes 0. Otherwise a click on the first app applies the click weight.
                    if (item.apps != null)

                        if (item.percent_apps < get_percent_installed_apps(item.apps, ctx))
                            item.percent = 0;
                        else if (didClickPackage(item.apps[0], ctx)) {
                            if (item.percent_click != 0) item.percent = item.percent_click;
                            else item.percent = 3;
                        }

                }

            }
        }

        int total_percent = 0;
        for (SmartBannerItemSettings item : data.content)
            total_percent += item.percent;

        // Nothing is drawable, so a hidden entry with weight 100 makes buildBannerWithSettings
        // hide the container.
        if (total_percent == 0) {
            SmartBannerItemSettings hidden = new SmartBannerItemSettings();
            hidden.action = "hidden";
            hidden.content = "hidden";
            hidden.percent = 100;
            hidden.type = "hidden";
            return hidden;
        }

        // Walks running totals until one exceeds the draw. With weights 30 and 70, a draw of 45
        // passes 30 and stops at 100, choosing index 1. With non-negative weights, entries of
        // weight 0 are never chosen.
        int random_draw = new Random().nextInt(total_percent);

        int current_total = 0;
        int total_item_idx = 0;
        for (int i = 0; i < data.content.size(); i++) {

            current_total += data.content.get(i).percent;
            if (current_total > random_draw) {
                total_item_idx = i;
                break;
            }

        }

        return data.content.get(total_item_idx);
    }

    private static int get_percent_installed_apps(String[] apps, BaseActivity ctx) {
        int total = apps.length;

        int installed = 0;
        for (String app : apps) {
            if (isPackageInstalled(app, ctx)) {
                installed++;
            }
        }

        // Rounded percentage of the given packages that are installed; 1 of 3 gives 33. An empty
        // array divides 0 by 0 in float, and Math.round of NaN returns 0.
        return Math.round((float) installed / total * 100);
    }

    /**
     * Click flags live in the same preferences file under key_ plus the package name.
     * markClickedBannerPackage sets them, and nothing here clears them.
     */
    private static boolean didClickPackage(String package_name, Context ctx) {
        return ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).getBoolean("key_" + package_name, false);
    }

    private static void markClickedBannerPackage(String package_name, Context ctx) {
        ctx.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putBoolean("key_" + package_name, true).apply();
    }

    /**
     * PackageManager throws NameNotFoundException for a package that is not installed.
     */
    public static boolean isPackageInstalled(String package_name, Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            packageManager.getPackageInfo(package_name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The cell inflated by buildBannerWithSettings; it is added to the container unless the draw
     * was hidden.
     */
    public View getView() {
        return this.view;
    }


}
