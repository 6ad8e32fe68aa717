/*
 * Lets a signed-in user set a new password using the stored token. The button runs changePass,
 * which checks the two password fields and sends a resetpass request with the token read from
 * shared preferences. On a 200 status, the token in the reply goes to saveTokenAndExit, which
 * replaces the stored one. Server messages and failures are shown as toasts, and the loading
 * indicator is hidden in each case.
 */
package com.ixmeno.bettingtipspro.views.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.views.base.BaseAccountFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassFragment extends BaseAccountFragment implements View.OnClickListener {
    TextView title;
    TextView user;
    TextView pass;
    TextView pass2;
    TextView login;
    public boolean islogin = true;
    View parent;

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_pass, container, false);
        rootView.setOnClickListener(this);
        title = rootView.findViewById(R.id.title);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               changePass();
            }
        });
        return rootView;
    }
    private void changePass(){
        final String password = pass.getText().toString();
        final String password2 = pass2.getText().toString();
        // Only the password is checked here: a length of 4 or more passes, so "abc" is rejected
        // and "abcd" is accepted.
        if (password.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }
        // Requires an exact, case-sensitive match. Both checks run before the token is read or
        // anything is sent.
        if (!password.equals(password2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }
        // Read from the same preferences file and key that login writes and logout clears. The
        // value is null when nothing is stored.
        String token = getActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).
                getString("token", null);
        final JSONObject data = new JSONObject();
        try {
            data.put("token", token);
            // Unlike login, the payload carries the token in place of the device serial and
            // username.
            data.put("function", "resetpass");
            data.put("pass",password);
        } catch (Exception ex) {
        }

        // Made final so that getParams in the anonymous request below can read it when Volley
        // builds the form body.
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
                            // A reply without status_code shows nothing, and only the loading
                            // indicator is hidden.
                            if (resp.has("status_code")) {
                                // The status is compared as text, as in login. The token the
                                // server sends back replaces the old one in storage.
                                if (resp.getString("status_code").equalsIgnoreCase("200")) {
                                    JSONObject u = resp.getJSONObject("user");
                                    String tok = u.getString("token");
                                    saveTokenAndExit(tok);

                                } else {
                                    Toast.makeText(GlobalSingleton.getInstance().getActivity(), resp.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not JSON or lacks user, token or message.
                            // The same generic text is shown for each of these cases.
                            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later." , Toast.LENGTH_LONG).show();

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
                // Sent as a form-encoded POST body with the single field data, which holds the
                // whole JSON text.
                params.put("data", d);
                return params;
            }
        };
        queue.add(postRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Unlike login, this keeps the other fragments and pops only itself, returning to the previous
     * back-stack entry. A reply that comes after the user left still stores the token, and pops
     * nothing.
     */
    private void saveTokenAndExit(String tok) {
        Activity act = GlobalSingleton.getInstance().getActivity();
        hideKeyboard(act);
        SharedPreferences prefs = act.getSharedPreferences("er3raf4445", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("token", tok);
        // commit stores the new token synchronously before the back stack is touched.
        edit.commit();
        if (isAdded()) getActivity().getSupportFragmentManager().popBackStack();

    }
}
