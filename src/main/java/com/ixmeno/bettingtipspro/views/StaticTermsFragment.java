/*
 * Fragment whose view shows its title and htmlText, both set before the view is built; its accept
 * button ties consent storage, the back-stack pop and the account refresh together.
 */
package com.ixmeno.bettingtipspro.views;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.storage.events.AccountRefresh;
import com.ixmeno.bettingtipspro.util.GlobalSingleton;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Consent screen. Accepting stores 1 under "consent" + package name, removes this screen and
 * runs the check-in again, which then shows the main menu.
 */
public class StaticTermsFragment extends BaseFragment {
    public String htmlText;

    @Override
    public String getScreenName() {
        return "Terms";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_static_terms, container, false);

        ((TextView) rootView.findViewById(R.id.title)).setText(title);
        ((TextView) rootView.findViewById(R.id.text)).setText(Html.fromHtml(htmlText));

        rootView.findViewById(R.id.accept).setOnClickListener(v -> {
            // The key joins "consent" and the package name, so each app id keeps its own consent
            // value.
            GlobalSingleton.setIntPersistant(1, "consent" + getActivity().getPackageName(), getActivity());
            // popBackStack is asynchronous, so the screen goes away after this click returns,
            // while the refresh event is posted right away.
            getActivity().getSupportFragmentManager().popBackStack();
            EventBus.getDefault().post(new AccountRefresh(null));
        });

        return rootView;
    }
}
