/*
 * Shows the "url" extra in a WebView. The heading is the "title" extra when given, otherwise the
 * loaded page's own title. Links stay inside the same WebView, JavaScript is enabled, and the page
 * closes on the back icon or on exit_app_action. The view, url and title are protected so that
 * subclasses such as WebVideoPageActivity can read them after super.onCreate.
 */
package com.zalrelia.beikeyunma.activity.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;

/**
 * 网页：显示 url，标题为 title（没有时用网页标题）
 */
public class WebViewActivity extends Activity {
	protected WebView web_view_webview;
	protected TextView web_view_title_textview;
	protected String mUrl;
	protected String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view);
		mUrl = getIntent().getStringExtra("url");
		// When the title extra is null, the heading is left for onReceivedTitle to fill.
		mTitle = getIntent().getStringExtra("title");
		web_view_title_textview = (TextView) findViewById(R.id.web_view_title_textview);
		web_view_webview = (WebView) findViewById(R.id.web_view_webview);
		findViewById(R.id.web_view_back_imageview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (mTitle != null) {
			web_view_title_textview.setText(mTitle);
		}
		// 链接在本页面内打开
		web_view_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the
				// page instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		web_view_webview.getSettings().setJavaScriptEnabled(true);
		web_view_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Only applies without a title extra, so a title given by the caller is never
				// replaced.
				if (mTitle == null) {
					web_view_title_textview.setText(title);
				}
			}
		});
		web_view_webview.loadUrl(mUrl);
		// The filter matches only exit_app_action, so the receiver finishes without checking the
		// action.
		registerReceiver(exitReceiver, new IntentFilter("exit_app_action"));
	}

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(exitReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService is told of each pause and resume so it can track this page's visible time.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
