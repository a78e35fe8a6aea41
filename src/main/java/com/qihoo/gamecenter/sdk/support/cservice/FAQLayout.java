/*
 * Tab content holding a WebView that loads the service's FAQ page the first time the tab is
 * resumed.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.support.component.CustomTabView;

/**
 * The frequent questions: the service's FAQ page, loaded when the tab is first shown.
 */
public class FAQLayout extends CustomTabView.TabContent {

    private final WebView webView;
    private boolean loaded = false;

    public FAQLayout(Activity activity) {
        super(activity);
        webView = new WebView(activity);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        // The flag limits the load to one; later tab switches keep the page already shown.
        if (!loaded) {
            loaded = true;
            webView.loadUrl("http://service.m.game.example/faq.html");
        }
    }
}
