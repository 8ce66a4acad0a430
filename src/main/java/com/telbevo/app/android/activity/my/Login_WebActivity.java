/*
 * Shows a remote instructions page inside a WebView under the activity's own title bar. initViews
 * sets the title and a first group of WebView options, then calls initWebView. initWebView applies
 * a fuller set that wins where they overlap (encoding ends as gbk, cache mode as
 * LOAD_CACHE_ELSE_NETWORK), installs LoginWebViewClient and the chrome client, and loads the page.
 * The title's left button and the Back key step back through the WebView history before leaving.
 * LoginWebViewClient ties the loading indicator to each page load.
 */
package com.telbevo.app.android.activity.my;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseActivity;

/**
 * 使用说明页面
 *
 */
public class Login_WebActivity extends BaseActivity {
    private WebView webView;
    /**
     * Page loaded once by initWebView through loadPage.
     */
    private String url = "https://www.vendor.example/mobile/notice#app_chrome";
    /**
     * Installed in initWebView; its progress callback only passes through to the default
     * behaviour.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        private View customView = null;
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_web;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.plugin_instructions);
        setBackClick();
        webView = (WebView) findViewById(R.id.login_web_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // These options are set first; initWebView runs afterwards and replaces the encoding with
        // gbk and the cache mode with LOAD_CACHE_ELSE_NETWORK.
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置页面默认的解码方法
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(false);
        initWebView();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onViewClick(View v) {
        // The title's left button goes back one page while history exists and closes the activity
        // only when it is empty.
        switch (v.getId()) {
            case R.id.activity_title_left:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }


    @SuppressLint("NewApi")
    private void initWebView() {
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        // Initial scale is a percentage, so pages start at 35%; the scroll bar style set above is
        // replaced by INSIDE_OVERLAY on the next line.
        webView.setInitialScale(35);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Cache limit is 1024 * 1024 * 8 = 8,388,608 bytes, i.e. 8 MB.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("gbk");
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(chromeClient);
        loadPage(url);
    }


    private void loadPage(String path) {
        // A load that throws is reported as a toast instead of ending the screen.
        try {
            webView.loadUrl(path);
        } catch (Exception e) {
            showToastRes(R.string.url_error);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise super.onKeyDown receives
        // the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blanks the WebView by loading an empty HTML document once the activity is being torn
        // down.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

    }

    public class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            view.setInitialScale(35);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不加载页面
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading indicator spans each page load, from this start callback to
            // onPageFinished.
            showLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            super.onPageFinished(view, url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form data is re-sent without asking the user when a page reached by a form post is
            // reloaded.
            resend.sendToTarget();
        }
    }
}
