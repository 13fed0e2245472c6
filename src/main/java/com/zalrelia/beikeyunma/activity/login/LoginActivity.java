/*
 * Lets a member sign in with a phone number and password. onClick checks that both fields are
 * filled, shows the loading dialog and runs loginRun on a new thread. loginRun posts a signed form
 * to the login endpoint and reports back through loginHandler with code 1 for success, 2 for an
 * unreadable reply or a failed request, and 3 for a refusal carrying the server's errorTopic text.
 * phoneNumber, password and isEditedInfo are fields shared between that thread and the handler. On
 * success the stored user token and member id are what later screens send with their requests.
 */
package com.zalrelia.beikeyunma.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.Md5;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	// 手机号
	private EditText login_phone_edittext;
	// 密码
	private EditText login_password_edittext;
	/**
	 * Shown just before the login thread starts and dismissed by the handler whatever code comes
	 * back, so every path out of loginRun ends the wait.
	 */
	private LoadingDialog waitDialog;
	/**
	 * Read from the text fields on the main thread before the thread starts, so loginRun sees the
	 * values as they were when the button was pressed.
	 */
	private String phoneNumber;
	private String password;
	// 是否完善了个人信息
	private boolean isEditedInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		login_phone_edittext = (EditText) findViewById(R.id.login_phone_edittext);
		login_password_edittext = (EditText) findViewById(R.id.login_password_edittext);
		findViewById(R.id.login_button_textview).setOnClickListener(this);
		findViewById(R.id.login_regist_textview).setOnClickListener(this);
		findViewById(R.id.login_find_password_textview).setOnClickListener(this);
		waitDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button_textview:
			// The phone number is trimmed but the password is not, so spaces typed in the password
			// stay part of it.
			phoneNumber = login_phone_edittext.getText().toString().trim();
			password = login_password_edittext.getText().toString();
			// The phone is checked first, so with both fields blank only the phone prompt appears.
			if ("".equals(phoneNumber)) {
				Toast.makeText(this, R.string.please_enter_phonenum, Toast.LENGTH_SHORT).show();
			} else if ("".equals(password)) {
				Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
			} else {
				waitDialog.show();
				// The request runs off the main thread because Android does not allow network
				// access on it; the handler brings the result back.
				new Thread(loginRun).start();
			}
			break;
		case R.id.login_regist_textview:
			startActivity(new Intent(this, RegistActivity.class));
			// Finishing here takes the login page off the back stack while registration is shown.
			finish();
			break;
		case R.id.login_find_password_textview:
			startActivity(new Intent(this, FindPasswordActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	private Runnable loginRun = new Runnable() {
		@Override
		public void run() {
			// The signature is computed over the four parameters already in the list, so it must
			// be added last; a parameter added after it would not be covered.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appbranch", "hn"));
			params.add(new BasicNameValuePair("member_from", "Android"));
			params.add(new BasicNameValuePair("member_id", phoneNumber));
			// The server receives Md5.getMD5 of the password rather than the typed text.
			params.add(new BasicNameValuePair("member_passwd", Md5.getMD5(password)));
			params.add(new BasicNameValuePair("signature", Util.getSign(params)));
			String result = new HttpUtil().postMsg("https://www.app-service.example/api/member/login", params);
			try {
				// If the reply is not a JSON object, the cast fails, and a missing status throws;
				// either way the catch sends code 2.
				JSONObject response = (JSONObject) new JSONTokener(result).nextValue();
				if (response.getInt("status") == 1) {
					// This is set before message 1 is sent so the handler sees it when it picks
					// the next screen. If isEditedInfo or userToken is missing, the call throws,
					// so even a status of 1 ends as code 2.
					isEditedInfo = response.getBoolean("isEditedInfo");
					PhoneBaseUtil.setShareData(LoginActivity.this, "user_token", response.getString("userToken"));
					PhoneBaseUtil.setShareData(LoginActivity.this, "member_id", phoneNumber);
					loginHandler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = 3;
					// optString gives an empty string when errorTopic is absent, and the handler
					// then falls back to the generic failure text.
					msg.obj = response.optString("errorTopic");
					loginHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				loginHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and start activities.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissing is skipped while the activity is finishing, so a reply that arrives late
			// does not touch a dialog that is going away.
			if (!isFinishing() && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// A completed profile leads to MainActivity. Otherwise ChooseTab opens with the
				// saved token as its user_token extra. Either way this page then finishes.
				if (isEditedInfo) {
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
				} else {
					Intent intent = new Intent(LoginActivity.this, ChooseTab.class);
					intent.putExtra("user_token", PhoneBaseUtil.getShareData(LoginActivity.this, "user_token"));
					startActivity(intent);
				}
				finish();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, R.string.login_faild, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				String errorTopic = String.valueOf(msg.obj);
				// String.valueOf turns a null obj into the text "null", so both that and an empty
				// topic are replaced by the login-failed string.
				if ("".equals(errorTopic) || "null".equals(errorTopic)) {
					errorTopic = getString(R.string.login_faild);
				}
				Toast.makeText(LoginActivity.this, errorTopic, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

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
