/*
 * ButterKnife binding for GamesListFragment. The constructor looks up four views under the source
 * view and stores them in the fragment's fields, failing if any id is missing. unbind clears those
 * fields and can run only once.
 */
package com.ixmeno.bettingtipspro.views.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixmeno.bettingtipspro.R;

public class GamesListFragment_ViewBinding implements Unbinder {
    private GamesListFragment target;

    @UiThread
    public GamesListFragment_ViewBinding(GamesListFragment target, View source) {
        this.target = target;

        target.buy_games_today = Utils.findRequiredView(source, R.id.bt1, "field 'buy_games_today'");
        target.buy_credits = Utils.findRequiredView(source, R.id.bt2, "field 'buy_credits'");
        target.info_btn = Utils.findRequiredView(source, R.id.bt3, "field 'info_btn'");
        target.login_btn = Utils.findRequiredViewAsType(source, R.id.bt4, "field 'login_btn'", TextView.class);
    }

    @Override
    public void unbind() {
        GamesListFragment target = this.target;
        // target is set to null by the first unbind, so a second call fails this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buy_games_today = null;
        target.buy_credits = null;
        target.info_btn = null;
        target.login_btn = null;
    }
}
