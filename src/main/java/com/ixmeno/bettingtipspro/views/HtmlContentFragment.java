/*
 * Shows a header and loads contentURL into a WebView. The title inherited from BaseFragment serves
 * both as the screen name and, upper-cased, as the header text.
 */
package com.ixmeno.bettingtipspro.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmeno.bettingtipspro.R;
import com.ixmeno.bettingtipspro.views.base.BaseFragment;

public class HtmlContentFragment extends BaseFragment {
    WebView webView;
    TextView txtTitle;
    public String contentURL = "";

    @Override
    public String getScreenName() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root element's layout_* attributes from the
        // XML are not applied.
        rootView = inflater.inflate(R.layout.fragment_web, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        txtTitle = rootView.findViewById(R.id.title);
        webView = rootView.findViewById(R.id.webview);
        initContent();
    }

    private void initContent() {
        // title must be non-null by the time onActivityCreated runs, or toUpperCase throws a
        // NullPointerException.
        txtTitle.setText(title.toUpperCase());
        webView.loadUrl(contentURL);
    }
}
