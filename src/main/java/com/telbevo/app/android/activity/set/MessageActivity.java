/*
 * Shows the system notice page from a fixed address in a WebView, with JavaScript on and caching
 * off. The back key and the back layout step back through the WebView history. They close the
 * activity only when there is no history left.
 */
package com.telbevo.app.android.activity.set;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseFragmentActivity;

public class MessageActivity  extends BaseFragmentActivity {



	private RelativeLayout backLayout;
	private WebView webView;

	private TextView titleView;
	private String noticeUrl;


	public MessageActivity() {
		this.noticeUrl = "https://www.notice-portal.example/mobile/notice";
	}
	/**
	 * 键盘返回监控
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back only when the WebView has history. Otherwise the key goes to the base
		// class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_message;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.page_title);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.message_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new NoticeWebViewClient(this));
		// LOAD_NO_CACHE fetches the notice from the network on every load.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		titleView.setText(R.string.system_message);
		backLayout.setOnClickListener(this);
		loadNotice();
	}
	private void loadNotice() {
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(noticeUrl);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loads an empty page so the WebView drops the notice content when the activity is
		// destroyed.
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				if (webView.canGoBack()) {
					webView.goBack();
				} else
					finish();
				break;
		}
	}
}
