/*
 * Shows a remote message page inside a WebView under the activity's title bar. initViews sets the
 * title, finds the view and calls initWebView. initWebView sets every WebView option, attaches
 * MessageWebViewClient and the chrome client, and loads the page. The title's left button and the
 * Back key step back through page history before leaving. MessageWebViewClient keeps followed
 * links in this view and shows the loading indicator for each page.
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
 * 消息界面
 *
 */
public class MessageActivity extends BaseActivity {
    private WebView webView;
    /**
     * Loaded once by initWebView via loadPage.
     */
    private String url = "https://www.vendor.example/mobile/notice";
    /**
     * Attached in initWebView; the progress callback only defers to the default behaviour.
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
        return R.layout.activity_message;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.massger_info);
        setBackClick();
        webView = (WebView) findViewById(R.id.message_webview);
        initWebView();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onViewClick(View v) {
        // Steps back one page while the WebView has history and closes the activity only when
        // there is none.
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
        // Initial scale is a percentage, so pages open at 35%; the OUTSIDE_OVERLAY scroll bar
        // style above is replaced by INSIDE_OVERLAY on the next line.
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
        // Cache limit is 1024 * 1024 * 8 = 8,388,608 bytes, i.e. 8 MB; with
        // LOAD_CACHE_ELSE_NETWORK a cached copy is used before the network.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Pages without a declared charset are decoded as gbk; the wide viewport option is set a
        // second time with the same value.
        webSettings.setDefaultTextEncodingName("gbk");
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new MessageWebViewClient());
        webView.setWebChromeClient(chromeClient);
        loadPage(url);
    }


    private void loadPage(String path) {
        // A load that throws is shown as a toast instead of ending the screen.
        try {
            webView.loadUrl(path);
        } catch (Exception e) {
            showToastRes(R.string.url_error);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while history exists; otherwise super.onKeyDown receives the
        // key.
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
        // Replaces the content with an empty HTML document during teardown.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }

    public class MessageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Followed links load in this same view, and each new page starts again at 35% scale.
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
            // Shown at the start of every page load and hidden in onPageFinished.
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
            // Reloading a page reached by a form post re-sends its data without a prompt.
            resend.sendToTarget();
        }
    }
}
