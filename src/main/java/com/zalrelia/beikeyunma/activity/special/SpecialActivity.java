/*
 * Uses a SpecialLayout as its whole content and closes when exit_app_action is broadcast. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zalrelia.beikeyunma.activity.special;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.zalrelia.yunma.layout.special.SpecialLayout;

/**
 * 专题：内容为 SpecialLayout
 */
public class SpecialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new SpecialLayout(this));
		/** 注册退出广播 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		// Registered here so that logout or an expired login, which broadcast this action, also
		// close this page.
		registerReceiver(exitReceiver, filter);
	}

	/** 退出广播接收 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver is not registered; the exception is caught
			// so onDestroy completes.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
