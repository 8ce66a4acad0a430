/*
 * Shows the service terms page by loading a fixed web address into a WebView inside the app's
 * standard titled screen. BaseActivity supplies the layout through getLayoutId, initData sets the
 * back arrow and title, and initViews finds the WebView and configures it before the first load.
 * ServiceWebViewClient ties page loading to the base class's loading indicator and decides how
 * followed links, certificate errors and form resubmission are handled.
 */
package com.telbevo.app.android.activity.my.about;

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

public class ServiceTermsActivity extends BaseActivity {

    private WebView webView;
    /**
     * Loaded once when the views are set up; links followed from this page stay inside the same
     * WebView.
     */
    private String termsUrl="https://www.service.example/mobile/protocol";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_terms;
    }

    @Override
    protected void initData() {
        setLeftTitle(R.mipmap.back, 0);
        setCenterTitle(R.string.service);
        setBackClick();
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        initWebView();
    }

    /**
     * All settings and both clients are set before loadUrl, so the first request already runs with
     * these cache, script and zoom settings.
     */
    private void initWebView() {

        webView.requestFocus();

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        // 这里是设置显示的的比例，如果宽度超出手机就缩小显示
        webView.setInitialScale(35);

        WebSettings webSetting = webView.getSettings();

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSetting.setSaveFormData(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);

        webSetting.setAppCacheEnabled(true);
        // Serves a cached copy whenever one exists, even a stale one, and goes to the network only
        // when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setAppCacheMaxSize(8388608);// 8M
        webSetting.setSupportMultipleWindows(true);

        // Together with overview mode, a page wider than the screen is shrunk to fit its width
        // when it is first shown.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSetting.setAllowFileAccess(true);// 是否允许访问文件
        webSetting.setLightTouchEnabled(true); // 按下屏幕时激活元素

        webSetting.setDomStorageEnabled(true);
        // Used only for pages that do not declare their own character set.
        webSetting.setDefaultTextEncodingName("gbk");

        webView.setWebViewClient(new ServiceWebViewClient());
        webView.setWebChromeClient(chromeClient);
        loadUrl(termsUrl);
    }

    /**
     * If loadUrl throws, the user sees the url_error toast instead of the activity crashing.
     */
    private void loadUrl(String path) {
        try {
            webView.loadUrl(path);
        } catch (Exception fe) {
            showToastRes(R.string.url_error);
        }
    }

    WebChromeClient chromeClient = new WebChromeClient() {

        private View customView = null;
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    };

    public class ServiceWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the clicked link in this same WebView and reapplies the 35 percent starting
            // scale, so the new page is shrunk like the first one.
            view.loadUrl(url);
            view.setInitialScale(35);
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate problem, whatever its kind, stops the request instead of proceeding.
            handler.cancel(); // 证书有误时不加载页面
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the loading indicator and the matching onPageFinished hides
            // it, so followed links and redirects toggle it as well.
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
            // Re-sends the POST data without asking the user when a form page is reloaded or
            // revisited.
            resend.sendToTarget();
        }

    }

    @Override
    protected void onViewClick(View v) {
    }
}
