/*
 * Shows a practice web page in an in-app WebView with JavaScript enabled, loading the URL passed
 * in the "url" extra. Every link navigation stays in the WebView, and each page title received is
 * shown in the title bar and logged as a page-start statistics event. The back image and the
 * hardware back key both finish the page, playing a slide animation when the "IsShowFinishAnim"
 * extra is true. An "exit_app_action" broadcast closes it as well.
 */
package com.zalrelia.beikeyunma.activity.practice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;

/**
 * 加载练习网页的界面
 */
public class PracticeActivity extends Activity implements View.OnClickListener {
	private ImageView practice_back_imageview;
	private WebView practice_webview;
	private TextView practice_title;

	/**
	 * Replaced in onCreate by the "url" extra, so it becomes null when the extra is absent.
	 */
	private String Url = "";
	/**
	 * Only read in onReceivedTitle; nothing in this class sets it to false, so titles are always
	 * applied.
	 */
	private boolean sign = true;

	// 是否执行activity的finish动画
	private boolean IsShowFinishAnim = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_layout);

		// Defaults to false, so callers that pass no extra get the system's standard closing
		// transition.
		IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim", false);

		practice_back_imageview = (ImageView) findViewById(R.id.practice_back_imageview);
		practice_back_imageview.setOnClickListener(this);
		practice_webview = (WebView) findViewById(R.id.practice_webview);
		practice_title = (TextView) findViewById(R.id.practice_title);

		Url = getIntent().getStringExtra("url");

		// 在WenView上添加WebViewClient,可以使得根据某一URL地址跳转时,不启动系统浏览器,而是在WenView上显示.
		practice_webview.setWebViewClient(new WebViewClient() {
			// 此方法返回true; 表示还是当前WebView处理,返回false; 表示有系统处理;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 这里处理是全部都显示在WebView上
				view.loadUrl(url);
				return true;
			}
		});
		// Loads every URL itself and returns true, so links never leave the app for an external
		// browser.
		practice_webview.getSettings().setJavaScriptEnabled(true);

		// 在WebView上添加WebChromeClient,用于接收网页标题
		practice_webview.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

			// 收到网页标题时显示在标题栏上,并记录页面统计
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (sign) {
					StatService.onPageStart(PracticeActivity.this, title);
					practice_title.setText(title);
				}
			}

		});

		practice_webview.loadUrl(Url);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.practice_back_imageview:
			finish();
			// overridePendingTransition must follow finish() to replace the exit animation for
			// this close.
			if (IsShowFinishAnim) {
				overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the page at once; it does not step back through the WebView's page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (IsShowFinishAnim) {
				overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};
	
	/**
	 * Same exit broadcast as in Exercise, so one broadcast closes both pages.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				PracticeActivity.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Caught for the same reason as in Exercise: unregistering a receiver that is not
			// registered throws.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
