/*
 * Settings menu: each row opens its own screen, and back closes the page. Logout clears the stored
 * user token and member id and opens LoginActivity. It then broadcasts exit_app_action so that
 * pages registered for it close, and finishes this page.
 */
package com.zalrelia.beikeyunma.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.download.DownloadManagerActivity;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;

/**
 * 设置
 */
public class SetActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set);
		findViewById(R.id.set_back_imageview).setOnClickListener(this);
		findViewById(R.id.set_change_password_layout).setOnClickListener(this);
		findViewById(R.id.set_bind_phone_layout).setOnClickListener(this);
		findViewById(R.id.set_suggestback_layout).setOnClickListener(this);
		findViewById(R.id.set_download_layout).setOnClickListener(this);
		findViewById(R.id.set_logout_textview).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back_imageview:
			finish();
			break;
		case R.id.set_change_password_layout:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.set_bind_phone_layout:
			Intent intent = new Intent(this, ChangeBindPhone.class);
			// The phone extra is forwarded from the intent that opened this page; if that intent
			// had none, the extra is null.
			intent.putExtra("phone", getIntent().getStringExtra("phone"));
			startActivity(intent);
			break;
		case R.id.set_suggestback_layout:
			startActivity(new Intent(this, SuggestBackActivity.class));
			break;
		case R.id.set_download_layout:
			startActivity(new Intent(this, DownloadManagerActivity.class));
			break;
		case R.id.set_logout_textview:
			// 退出登录：清除登录信息，回到登录页并关闭其他页面
			PhoneBaseUtil.setShareData(this, "user_token", "");
			PhoneBaseUtil.setShareData(this, "member_id", "");
			// Login is started before the broadcast goes out. This page has no exit receiver, so
			// it calls finish itself.
			startActivity(new Intent(this, LoginActivity.class));
			sendBroadcast(new Intent("exit_app_action"));
			finish();
			break;
		default:
			break;
		}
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
