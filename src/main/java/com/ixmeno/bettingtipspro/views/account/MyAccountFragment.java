/*
 * Shows the signed-in account screen with two actions: reset opens ResetPassFragment on top, and
 * logout ends the session. Logout removes the stored token, drops the user held by
 * GlobalSingleton, clears fragments, posts an AccountRefresh with a null argument and pops the
 * back stack.
 */
package com.ixmeno.bettingtipspro.views.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.storage.events.AccountRefresh;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.views.base.BaseAccountFragment;

import org.greenrobot.eventbus.EventBus;

public class MyAccountFragment extends BaseAccountFragment implements View.OnClickListener {
    TextView title;
    TextView reset_btn;
    TextView logout_btn;
    View parent;
    TextView restore;
    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        rootView.setOnClickListener(this);
        parent = rootView.findViewById(R.id.parent);
        title = rootView.findViewById(R.id.title);
        reset_btn = rootView.findViewById(R.id.reset);
        logout_btn = rootView.findViewById(R.id.logout);
        reset_btn.setOnClickListener(v->resetPass());
        logout_btn.setOnClickListener(v->logout());

        return rootView;
    }
    public void resetPass(){
        ResetPassFragment frag = new ResetPassFragment();
        // Added on the base activity under the tag F_CHEST_RESET_PASS. That fragment pops itself
        // after a successful change.
        addFragmentWithTag(frag, "F_CHEST_RESET_PASS", getBaseActivity());


    }
    public void logout(){
        // Passing null to putString removes the token key, and commit writes the change before the
        // steps below run.
        getActivity().getSharedPreferences("er3raf4445", Context.MODE_PRIVATE).edit().putString("token", null).commit();
        GlobalSingleton.getInstance().user = null;
        clearFragments();
        EventBus.getDefault().post(new AccountRefresh(null));
        // getActivity() is dereferenced directly, so this must run while the fragment is attached.
        getActivity().getSupportFragmentManager().popBackStack();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
