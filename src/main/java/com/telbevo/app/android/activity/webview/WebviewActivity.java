/*
 * Shows a fixed protocol page in a WebView inside the BaseActivity frame. initViews sets up the
 * back title bar, finds the WebView and calls initWebView. initWebView configures the settings,
 * attaches a page client that shows and hides BaseActivity's loading dialog as pages start and
 * finish, then loads protocolUrl. initData sets skipLock, so BaseActivity skips the screen
 * observer and the resume and stop lock bookkeeping for this screen.
 */
package com.telbevo.app.android.activity.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;

public class WebviewActivity extends BaseActivity {
    private WebView webView;
    private String protocolUrl = "https://www.authapp.example/mobile/protocol";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initData() {
        // Must be set here because BaseActivity.onCreate reads skipLock right after initData
        // returns. A pending lock still runs checkLock on this screen.
        skipLock = true;
    }

    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, R.string.back);
        setCenterTitle(R.string.user_profile);
        // Must follow setLeftTitle, which looks up leftTitleView. It replaces that view's click
        // listener with finish().
        setBackClick();
        webView = (WebView) findViewById(R.id.webview);
        initWebView();
    }

    @Override
    protected void onViewClick(View v) {

    }

    private void initWebView() {
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        // The scale is a percentage, so pages open zoomed out to 35%. ProtocolWebClient applies
        // the same value to every link it follows.
        webView.setInitialScale(35);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSetting = webView.getSettings();
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setSaveFormData(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setAppCacheEnabled(true);
        // A cached copy is used whenever one exists, even if it has expired. The network is used
        // only when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The cap is 8 MB: 1024 * 1024 * 8 = 8,388,608 bytes.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLightTouchEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // Applies only to pages that declare no charset of their own.
        webSetting.setDefaultTextEncodingName("gbk");
        webView.setWebViewClient(new ProtocolWebClient());
        webView.setWebChromeClient(chromeClient);
        loadUrl(protocolUrl);
    }

    private void loadUrl(String path) {
        try {
            // Anything thrown here becomes a short url_error toast instead of propagating.
            webView.loadUrl(path);
        } catch (Exception e) {
            showToastRes(R.string.url_error);
        }
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        private View customView = null;
        private CustomViewCallback customViewCallback = null;

        // Progress goes straight to the default handler, and nothing here reacts to it.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class ProtocolWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Followed links load in this same WebView, and the zoom is reset to 35% for each one.
            view.loadUrl(url);
            view.setInitialScale(35);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Refuse pages whose certificate cannot be verified
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // showLoading dismisses any dialog still showing before it opens a new one, so a run
            // of redirects leaves a single dialog.
            showLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            super.onPageFinished(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // The form data is always resent on reload, without asking the user.
            resend.sendToTarget();
        }
    }
}
