/*
 * Shows the credit store. The screen displays one button for each in-app product that appears both
 * in the caller-supplied price list and in Google Play's results. It runs the Play purchase flow,
 * consumes each bought item so it can be bought again, and reports the credits to the app's
 * server. The order is: onActivityCreated, downloadPrices connecting the BillingClient,
 * queryProducts, putProductsInInterface, and then, on a tap, buyProduct. Play results arrive in
 * onPurchasesUpdated, which goes through handlePurchase to didBuyCreditsConfirmed; a successful
 * server reply posts an AccountRefresh event. prices must be assigned before the activity is
 * created.
 */
package com.ixmeno.bettingtipspro.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixmeno.bettingtipspro.Constants;
import com.ixmeno.bettingtipspro.PurchaseChecker;
import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.storage.BillingItem;
import com.ixmeno.bettingtipspro.storage.StorePrice;
import com.ixmeno.bettingtipspro.storage.events.AccountRefresh;
import com.ixmeno.bettingtipspro.util.AppUtils;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChestBuyScreen extends BaseFragment implements PurchasesUpdatedListener {

    @BindView(R.id.txt_promo_1)
    TextView txt_promo_1;
    @BindView(R.id.txt_promo_2)
    TextView txt_promo_2;
    @BindView(R.id.parent_buttons)
    LinearLayout parent_buttons;
    /**
     * Promo texts for the two header labels, set by the caller before the view is created. A null
     * value leaves a label empty.
     */
    public String promo1;
    public String promo2;
    /**
     * Passed unchanged in the AccountRefresh event after a successful top-up; it stays -1 when
     * never set.
     */
    public int activeSection = -1;


    /**
     * Local catalogue of store ids and credit amounts. A button appears only for entries that Play
     * also returns.
     */
    public ArrayList<StorePrice> prices;
    private BillingClient mBillingClient;
    /**
     * Random text appended to test-purchase receipts; getRandomSuffix creates it on first use.
     */
    String suffix = null;

    @Override
    public String getScreenName() {
        return "Buy Screen";
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chest_buy, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        downloadPrices();

        try {
            // Any exception while setting the promo texts is swallowed, so the screen still opens.
            txt_promo_1.setText(promo1);
            txt_promo_2.setText(promo2);
        } catch (Exception e) {
        }
    }


    private void downloadPrices() {
        // Without a price list there is nothing to query, so billing is never started.
        if (prices == null) {
            // no prices available, ask the user to try later
            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Server error. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        // For debug accounts, prices is replaced by a new list built from
        // GlobalSingleton.storePrices plus Play's static test product, worth 5 credits. The list
        // the caller passed in is discarded.
        if (PurchaseChecker.isDebugAccount(token)) {
            StorePrice right_test = new StorePrice();
            right_test.store_id = "android.test.purchased";
            right_test.text = "TEST CREDITS";
            right_test.value = 5;

            prices = new ArrayList<>();
            prices.addAll(GlobalSingleton.storePrices);
            prices.add(right_test);
        }

        // The loading indicator stays up until billing setup fails or the SKU details arrive.
        showLoading();
        // This fragment is the purchase listener, so onPurchasesUpdated receives every flow
        // result. The billing library requires enablePendingPurchases before build.
        mBillingClient = BillingClient.newBuilder(getBaseActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful connection goes on to query products. Any other code hides the
                // loader and shows a server error.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                } else {
                    hideLoading();
                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Server error. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void queryProducts() {
        // Asks Play for the details of every store_id in prices, as in-app items rather than
        // subscriptions.
        List<String> skuList = new ArrayList<>();
        for(StorePrice priceCredit : prices) {
            skuList.add(priceCredit.store_id);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // The callback hides the loader and builds buttons whatever the response code
                    // is.
                    hideLoading();

                    // Process the result.
                    putProductsInInterface(skuDetailsList);
                });
    }

    private void putProductsInInterface(List<SkuDetails> skuDetailsList) {
        // Returns if the fragment is detached, because the async callback can arrive after the
        // user has left the screen.
        if (getActivity() == null) return;

        for(int i=0; i<skuDetailsList.size(); i++) {
            final SkuDetails current = skuDetailsList.get(i);
            StorePrice priceCredit = getPriceForPlayId(current.getSku());

            // alternate button colors
            int color = Color.parseColor("#b18603");
            // Even indices get #000f50 and odd ones #b18603, so indices 0 and 2 share the first
            // colour and index 1 gets the second.
            if (i % 2 == 0) {
                color = Color.parseColor("#000f50");
            }

            View buyButton = View.inflate(getActivity(), R.layout.cell_button_credits, null);
            View view_parent = buyButton.findViewById(R.id.parent);
            view_parent.setBackgroundColor(color);
            // Every button except the last gets a 15 dp bottom gap, converted to pixels for this
            // device.
            if (i < skuDetailsList.size() - 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_parent.getLayoutParams();
                layoutParams.bottomMargin = (int) AppUtils.convertDpToPixel(15, getBaseActivity());
                view_parent.setLayoutParams(layoutParams);
            }
            view_parent.setBackgroundColor(color);
            TextView txt_pack = buyButton.findViewById(R.id.txt_1);
            TextView txt_amount = buyButton.findViewById(R.id.txt_2);
            // A Play product with no matching local entry gets no button, because its credit
            // amount is unknown.
            if (priceCredit != null) {
                txt_pack.setText(priceCredit.value + " " + getString(R.string.credits));
                txt_amount.setText(getString(R.string._for) + " " + current.getPrice());
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button captures its own SkuDetails, so the flow it launches is for
                        // exactly that product.
                        buyProduct(current);
                    }
                });
                parent_buttons.addView(buyButton);
            }
        }
    }

    /**
     * Scans linearly and compares store_id case-insensitively. The first match wins, and null
     * means the id is not in prices.
     */
    public StorePrice getPriceForPlayId(String playId) {
        for(StorePrice priceCredit : prices) {
            if(priceCredit.store_id.equalsIgnoreCase(playId)) {
                return priceCredit;
            }
        }
        return null;
    }

    /**
     * Handles a purchase.
     * The product is consumed so that users can buy it again, then the credits are reported to the server.
     *
     * @param purchase purchase to consume
     */
    private void handlePurchase(Purchase purchase) {
        // Consumption runs asynchronously and its result is ignored; the server report below does
        // not wait for it.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {};
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().
                setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
        // The credit amount comes from the local price list. The Play order id, not the purchase
        // token, is sent to the server as the receipt.
        StorePrice credit = getPriceForPlayId(purchase.getSku());
        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "You just purchased " + credit.value + " credits", Toast.LENGTH_LONG).show();

        didBuyCreditsConfirmed(credit.value, purchase.getOrderId());
        showLoading();
    }

    /**
     * Launches the flow of adding a new purchase to your account
     */
    private void buyProduct(SkuDetails sku) {
        // Only opens the Play dialog; its outcome comes back through onPurchasesUpdated.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(sku)
                .build();
        mBillingClient.launchBillingFlow(getBaseActivity(), flowParams);
    }

    /**
     * Created once per fragment instance and reused afterwards. nextFloat gives a value in [0, 1),
     * for example "0.41872633".
     */
    private String getRandomSuffix() {
        if (suffix == null) {
            suffix = "" + new Random().nextFloat();
        }
        return suffix;
    }

    /**
     * Reports bought credits to the server and refreshes the account on success. The purchaseToken
     * parameter receives the order id from handlePurchase. The request body is a single form field
     * named data, holding JSON with the stored user token, function "add", the receipt, and the
     * credit count as a string.
     */
    public void didBuyCreditsConfirmed(final int creditsToAdd, String purchaseToken) {
        final String token = GlobalSingleton.getInstance().getActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE)
                .getString("token", null);

        JSONObject jsonObject = new JSONObject();
        // test purchases always share the same order id, so make it unique
        if(purchaseToken.equalsIgnoreCase("transactionId.android.test.purchased")) {
            // For example, "transactionId.android.test.purchased" becomes
            // "transactionId.android.test.purchased0.41872633".
            purchaseToken += getRandomSuffix();
        }

        // put throws only for a null key or a non-finite number, and neither can occur here. A
        // null token simply leaves the token key out.
        try {
            jsonObject.put("token", token);
            jsonObject.put("function", "add");
            jsonObject.put("receipt", purchaseToken);
            jsonObject.put("nocredits", "" + creditsToAdd);
        } catch (Exception e) {
        }

        final String data = jsonObject.toString();

        BillingItem item = new BillingItem();
        item.remoteid = 0;

        item.creditsAwarded = creditsToAdd;
        item.deviceToken = Build.SERIAL;
        item.token = token;
        item.orderId = purchaseToken;
        item.purchaseToken = purchaseToken;

        // The transaction goes to PurchaseChecker before the server is contacted, whatever the
        // request's outcome.
        PurchaseChecker.addTransaction(token, creditsToAdd, purchaseToken, GlobalSingleton.getInstance().getActivity());

        showLoading();
        // A new queue is created for each call and stopped once its single request finishes, so
        // its dispatcher threads do not keep running.
        RequestQueue queue = Volley.newRequestQueue(GlobalSingleton.getInstance().getActivity());
        queue.addRequestFinishedListener(finished -> queue.stop());
        final String API_URL = Constants.getAPIUrl();
        StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without status_code changes nothing on screen except hiding
                            // the loader.
                            if (obj.has("status_code")) {
                                if (obj.getString("status_code").equalsIgnoreCase("200")) {
                                    JSONObject userObj = obj.getJSONObject("user");

                                    // Reads user.credits from the reply and shows it as a toast.
                                    int previous = userObj.getInt("credits");

                                    showToast(previous + " ");
                                    hideKeyboard(GlobalSingleton.getInstance().getActivity());
                                    clearFragments();

                                    SharedPreferences sharedPreferences = GlobalSingleton.getInstance().getActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
                                    // commit writes synchronously, so the token is on disk before
                                    // AccountRefresh subscribers run.
                                    sharedPreferences.edit().putString("token", token).commit();

                                    // Subscribers receive the raw reply JSON together with
                                    // activeSection.
                                    EventBus.getDefault().post(new AccountRefresh(response, activeSection));

                                } else {
                                    String message = obj.getString("message");
                                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a 200 reply missing the user or credits field,
                            // ends up here.
                            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                        }
                        // Reached on both the parsed and the failed-parse paths, so the loader is
                        // hidden after any response.
                        hideLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and non-2xx HTTP statuses arrive here.
                        hideLoading();
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("data", data);
                return params;
            }
        };
        queue.add(postRequest);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A successful result can still carry a null list, and that case is treated like any other
        // error.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            try {
                Toast.makeText(getBaseActivity(), "Purchase cancelled", Toast.LENGTH_LONG).show();
            } catch (Exception er) {
            }
        } else {
            // Handle any other error codes.
            try {
                Toast.makeText(getBaseActivity(), "Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();
            } catch (Exception er) {
            }
        }
    }
}
