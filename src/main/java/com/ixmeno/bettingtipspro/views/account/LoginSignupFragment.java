/*
 * Shows one form that switches between signing in and registering, and posts it to the API.
 * Tapping the footer flips islogin, and refreshLogin relabels the form, showing the second
 * password field only for sign-up. The button then calls doLogin or doSignUp to match. Both send a
 * JSON payload of device serial, function name and credentials, and on a 200 status hand the
 * returned token to saveTokenAndExit. That method stores the token in shared preferences and posts
 * an AccountRefresh event carrying the raw reply and activeSection.
 */
package com.ixmeno.bettingtipspro.views.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixmeno.bettingtipspro.Constants;
import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.storage.events.AccountRefresh;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.views.HtmlContentFragment;
import com.ixmeno.bettingtipspro.views.base.BaseAccountFragment;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignupFragment extends BaseAccountFragment implements View.OnClickListener {
    TextView user;
    TextView pass;
    TextView pass2;
    TextView login;
    TextView footer_txt_1;
    TextView footer_txt_2;
    /**
     * True shows the login form and false the sign-up form. It starts in login mode and is flipped
     * only by the footer.
     */
    public boolean islogin = true;

    View parent;
    View footer;
    View chest;
    /**
     * Passed unchanged into the AccountRefresh event after a successful login or sign-up. It stays
     * -1 unless it is set from outside this class.
     */
    public int activeSection = -1;
    /**
     * Handle for the keyboard listener, kept so that the previous registration can be released on
     * resume and the last one on destroy.
     */
    Unregistrar unregistrar;

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Setting a click listener makes the root view clickable. Taps on empty areas are
        // therefore consumed by the empty onClick above instead of reaching views behind this
        // fragment.
        rootView.setOnClickListener(this);
        footer = rootView.findViewById(R.id.footer);
        chest = rootView.findViewById(R.id.chest);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);
        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);
        footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);
        rootView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // XOR with true flips the flag, so true becomes false and false becomes true.
                // refreshLogin then relabels the form to match.
                islogin ^= true;
                refreshLogin();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button submits either form. islogin, as last set by the footer, decides
                // which request is sent.
                if (islogin) {
                    doLogin();
                } else {
                    doSignUp();
                }


            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, in place of the previous registration. The chest view is
        // hidden while the soft keyboard is open and shown again once it closes.
        if (unregistrar != null) unregistrar.unregister();
        unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    chest.setVisibility(View.GONE);
                } else {
                    chest.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard listener so it stops calling back into this fragment's chest view
        // after destruction.
        if(unregistrar!=null){
            unregistrar.unregister();
        }
    }

    private void doLogin() {
        final String us = user.getText().toString();
        final String password = pass.getText().toString();
        // Lengths of 4 or more pass, so "abc" is rejected and "abcd" is accepted. Both fields are
        // checked before any request is built.
        if (us.length() < 4 || password.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in lenght", Toast.LENGTH_LONG).show();
            return;
        }

        final JSONObject data = new JSONObject();
        try {
            // The payload holds the device serial from Build.SERIAL, the API function name signin,
            // and the username and password exactly as typed.
            data.put("serial", Build.SERIAL);
            data.put("function", "signin");
            data.put("user", us);
            data.put("pass", password);
        } catch (Exception ex) {
        }

        // Captured as a final string so that the anonymous request's getParams can read it later,
        // when Volley builds the request body.
        final String d = data.toString();
        // Each path below hides the indicator again, whether the result is success, a server
        // message, a parse failure or a network error.
        showLoading();
        // A new Volley queue is created for each request and stopped once it finished.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.getAPIUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            // A reply without status_code falls through silently: no toast is
                            // shown, and only the loading indicator is hidden.
                            if (resp.has("status_code")) {
                                // The status is compared as text, so both the number 200 and the
                                // string "200" in the reply match. Any other status shows the
                                // server's message field.
                                if (resp.getString("status_code").equalsIgnoreCase("200")) {
                                    JSONObject u = resp.getJSONObject("user");
                                    String token = u.getString("token");
                                    // The full reply text is forwarded along with the token, so
                                    // the AccountRefresh event carries everything the server
                                    // returned.
                                    saveTokenAndExit(token, response);

                                } else {
                                    // The toast uses the activity held by GlobalSingleton because
                                    // this callback may run after the fragment is detached, when
                                    // getActivity() returns null.
                                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), resp.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not JSON or lacks user, token or message.
                            // Each of these cases shows the same generic text.
                            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();

                        }
                        hideLoading();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        hideLoading();
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();


                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley sends these params as a form-encoded POST body, so the server receives a
                // single field, data, that holds the whole JSON text.
                params.put("data", d);
                return params;
            }
        };
        queue.add(postRequest);


    }

    private void doSignUp() {
        final String us = user.getText().toString();
        final String password = pass.getText().toString();
        final String password2 = pass2.getText().toString();
        // The same length rule as doLogin applies. In addition, the second password must equal the
        // first exactly, including case.
        if (us.length() < 4 || password.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }
        if (!password.equals(password2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        final JSONObject data = new JSONObject();
        try {
            data.put("serial", Build.SERIAL);
            // Identical to the doLogin payload except that the function name is register.
            data.put("function", "register");
            data.put("user", us);
            data.put("pass", password);
        } catch (Exception ex) {
        }

        final String d = data.toString();
        showLoading();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.addRequestFinishedListener(finished -> queue.stop());
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.getAPIUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.has("status_code")) {
                                // Unlike doLogin, the status is read as an integer. A value that
                                // cannot be read as a number throws JSONException and shows the
                                // generic message.
                                if (resp.getInt("status_code") == 200) {
                                    JSONObject u = resp.getJSONObject("user");
                                    String token = u.getString("token");
                                    saveTokenAndExit(token, response);

                                } else {
                                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), resp.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();

                        }
                        // Runs after every outcome of the try block, so the loading indicator
                        // closes even when the reply cannot be parsed.
                        hideLoading();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        hideLoading();
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();


                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("data", d);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Only the labels and the visibility of pass2 change. Text already typed into user and pass is
     * kept when switching modes.
     */
    private void refreshLogin() {
        if (islogin) {
            footer_txt_1.setText(getString(R.string.no_acc));

            footer_txt_2.setText(getString(R.string.sign_up));
            login.setText("Login");
            pass2.setVisibility(View.GONE);
        } else {
            footer_txt_1.setText(getString(R.string.already_have_acc));

            footer_txt_2.setText(getString(R.string.login_exc));
            login.setText("Sign Up");
            pass2.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has found the views, so the form starts in the mode islogin
        // holds: login, with pass2 hidden.
        refreshLogin();

    }

    private void saveTokenAndExit(String token, String response) {
        // Uses the singleton's activity rather than getActivity(), which is null if this fragment
        // was detached while the request was running.
        Activity act = GlobalSingleton.getInstance().getActivity();
        hideKeyboard(act);
        clearFragments();
        SharedPreferences prefs = act.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("token", token);
        // commit writes synchronously, so the token is stored before the event below is posted,
        // and any subscriber that reads preferences sees it.
        edit.commit();

        // Posted last, after the keyboard is hidden, fragments are cleared and the token is saved.
        EventBus.getDefault().post(new AccountRefresh(response, activeSection));

    }

    /**
     * Opens the info page as an HtmlContentFragment tagged "MENU_ABOUT" on the activity held by
     * GlobalSingleton.
     */
    private void showInfo() {
        HtmlContentFragment info = new HtmlContentFragment();
        info.contentURL = "http://app-content.example/apitn/content/login_info.html";
        info.title = "VIP INFO";
        addFragmentWithTag(info, "MENU_ABOUT", GlobalSingleton.getInstance().getActivity());
    }
}
