/*
 * Loads the help page passed in the intent into a WebView with JavaScript and DOM storage on and a
 * page-width layout; with no address it shows an error toast and leaves the view empty.
 */
package com.telbevo.app.android.activity.webview;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;

/**
 * Shows the help page whose address the caller passes as "help_url".
 */
public class HelpActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, R.string.back);
        setCenterTitle(R.string.help_centre);
        setBackClick();
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width when it first loads.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // Links open inside this screen instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        String helpUrl = getIntent().getStringExtra("help_url");
        // A null or empty extra stops here, so loadUrl never gets an empty address.
        if (helpUrl == null || helpUrl.length() == 0) {
            showToastRes(R.string.url_error);
            return;
        }
        webView.loadUrl(helpUrl);
    }

    @Override
    protected void onViewClick(View v) {
    }
}
