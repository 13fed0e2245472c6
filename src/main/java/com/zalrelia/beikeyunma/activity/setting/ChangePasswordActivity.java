/*
 * Shows a change-password form and submits it to the server on a background thread. When the new
 * and repeated entries match, the worker posts MD5 hashes of the new and old passwords, the stored
 * user token and a signature, then reads the JSON reply's status. The worker sends a code to a
 * main-thread Handler: 1 for success, 2 for an exception, 3 for server error text and 33 for an
 * expired login. The handler then updates the error banner, finishes the activity, or shows a
 * dialog that reports back with codes 34 and 35. Both of those codes broadcast "exit_app_action",
 * which exitReceiver turns into finish().
 */
package com.zalrelia.beikeyunma.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.Md5;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePasswordActivity extends Activity {

	EditText change_password_old_password_edittext;
	EditText change_password_new_password_edittext;
	EditText change_password_repeat_password_edittext;

	LinearLayout change_password_error_linearlayout;

	TextView change_password_error_textview;
	TextView change_password_ok_change_button_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);

		change_password_old_password_edittext = (EditText) findViewById(R.id.change_password_old_password_edittext);
		change_password_new_password_edittext = (EditText) findViewById(R.id.change_password_new_password_edittext);
		change_password_repeat_password_edittext = (EditText) findViewById(R.id.change_password_repeat_password_edittext);
		
		change_password_error_linearlayout = (LinearLayout) findViewById(R.id.change_password_error_linearlayout);
		change_password_error_textview = (TextView) findViewById(R.id.change_password_error_textview);
		change_password_ok_change_button_textview = (TextView) findViewById(R.id.change_password_ok_change_button_textview);
		
		change_password_ok_change_button_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the new and repeated fields are compared, and two empty fields count as
				// equal. The old password is not checked here. Each matching click starts another
				// request thread.
				if(change_password_new_password_edittext.getText().toString().equals(change_password_repeat_password_edittext.getText().toString())){
					new Thread(changePasswordRunnable).start();
				}else{
					change_password_error_textview.setText(R.string.password_different);
					change_password_error_linearlayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Registered here and unregistered in onDestroy. Any "exit_app_action" broadcast closes
		// this screen, including the one this activity sends itself for codes 34 and 35.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		this.registerReceiver(exitReceiver, filter);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	public void onBack(View v){
		finish();
	}
	
	Runnable changePasswordRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("newpassword", Md5.getMD5(change_password_new_password_edittext.getText().toString())));
			params.add(new BasicNameValuePair("password", Md5.getMD5(change_password_old_password_edittext.getText().toString())));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(ChangePasswordActivity.this, "user_token")));
			// The signature is computed over the three fields before it is appended, so it is
			// never part of its own input.
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", sign));
			String getChangePasswordResult = new HttpUtil().postMsg("https://www.service-host.example/api/member/editpwd", params);
			// A reply that fails to parse, is not an object, or lacks "status" or "errorTopic"
			// throws into the catch below and becomes code 2.
			JSONTokener jsonParser = new JSONTokener(getChangePasswordResult);
			try {
				JSONObject changePasswordJSONObject = (JSONObject) jsonParser
						.nextValue();
				// Status 1 means success and 2 means the token is no longer valid. Any other value
				// carries its reason in "errorTopic".
				int status = changePasswordJSONObject.getInt("status");
				if (status == 1) {
					Message message = new Message();
					message.what = 1;
					changePasswordHandler.sendMessage(message);
				}else if (status == 2) {
					changePasswordHandler.sendEmptyMessage(33);
				} else {
					String errorTopic = changePasswordJSONObject
							.getString("errorTopic");
					Message message = new Message();
					message.what = 3;
					message.obj = errorTopic;
					changePasswordHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				changePasswordHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where the
	 * views may be changed.
	 */
	Handler changePasswordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				finish();
				Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				change_password_error_textview.setText("修改失败");
				change_password_error_linearlayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				String str = msg.obj.toString();
				// The topic is trimmed before comparing, so "oldpwdfail" with surrounding spaces
				// still gets the fixed old-password message. Every other topic is shown as sent.
				if (str.trim().equals("oldpwdfail")) {
					change_password_error_textview.setText("旧密码输入错误");
					change_password_error_linearlayout.setVisibility(View.VISIBLE);
				} else {
					change_password_error_textview.setText(msg.obj.toString());
					change_password_error_linearlayout.setVisibility(View.VISIBLE);
				}
				break;
			case 33:
				// The dialog receives this handler and the codes 34 and 35, which the cases below
				// handle when its buttons are pressed.
				TwoButtonAlertDialog dialog_a = new TwoButtonAlertDialog(
						ChangePasswordActivity.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				// The dialog cannot be dismissed by back or an outside touch, so the user must
				// choose one of the two actions.
				dialog_a.setCancelable(false);
				dialog_a.setCanceledOnTouchOutside(false);
				// A finishing activity's window is going away, so the dialog is only shown while
				// the activity is still active.
				if (!ChangePasswordActivity.this.isFinishing()) { 
					dialog_a.show();
				}
				break;

			// Login is started before the exit broadcast, so closing this and other listening
			// screens leaves the login screen open.
			case 34:
				startActivity(new Intent(ChangePasswordActivity.this,
						LoginActivity.class));
				ChangePasswordActivity.this.sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			case 35:
				ChangePasswordActivity.this.sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			default:
				break;
			}
		};
	};
	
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
		// unregisterReceiver throws if the receiver is not registered. The catch keeps that from
		// breaking teardown.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
