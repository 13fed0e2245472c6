/*
 * Runs a password reset by phone. The send button checks for an 11-digit number, makes a 4-digit
 * random code on the device and posts both to an SMS endpoint on a worker thread. The confirm
 * button checks the form and posts the new password. Worker Runnables read fields that the click
 * listeners write (phoneNumber, verificationCode, password, phone) and report back through handler
 * and loginHandler by message code, so the UI is only changed on the main thread. A successful
 * reset starts an automatic login, and an SMS receiver registered after a successful send fills in
 * the code.
 */
package com.zalrelia.beikeyunma.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.Md5;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 找回密码
 */
public class FindPasswordActivity extends Activity {
	// 用户名
	private EditText find_password_username_edittext;
	// 手机号
	private EditText find_password_phone_number_edittext;
	// 验证码
	private EditText find_password_verification_edittext;
	// 发送验证码
	private Button find_password_send_verification_code_textview;
	// 密码
	private EditText find_password_password_edittext;
	// 确认密码
	private EditText find_password_confim_password_edittext;
	// 错误提示
	private LinearLayout find_password_error_linearlayout;
	/**
	 * Every validation and failure path sets this text and makes its layout visible; nothing in
	 * this class hides the layout again.
	 */
	private TextView find_password_error_textview;
	// 确定
	private TextView find_password_button_textview;
	// 手机号
	private String phoneNumber = "";
	// 验证码
	private String verificationCode = "";
	// 倒计时
	private int countDown = 0;
	// 定时器
	private Timer timer;
	/**
	 * timer and timerTask are created together when a send succeeds, and they are cancelled and
	 * cleared together when the countdown reaches zero.
	 */
	private TimerTask timerTask;
	// 等待dialog
	private LoadingDialog waitDialog;
	// 密码
	private String password = "";
	// 手机号
	private String phone = "";
	// 是否完善了个人信息
	private boolean isEditedInfo = false;

	/**
	 * Binds the views, caps input lengths (username 15, phone 11, both passwords 16), prefills the
	 * phone from PhoneBaseUtil.getMobileNum and wires the back, send and confirm listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_password);

		// 返回
		ImageView find_password_back_imageview = (ImageView) findViewById(R.id.find_password_back_imageview);
		// 用户名
		find_password_username_edittext = (EditText) findViewById(R.id.find_password_username_edittext);
		find_password_username_edittext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						15) });
		// 手机号
		find_password_phone_number_edittext = (EditText) findViewById(R.id.find_password_phone_number_edittext);
		// Eleven matches the length that both the send and confirm handlers require.
		find_password_phone_number_edittext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		// 验证码
		find_password_verification_edittext = (EditText) findViewById(R.id.find_password_verification_edittext);
		// 发送验证码
		find_password_send_verification_code_textview = (Button) findViewById(R.id.find_password_send_verification_code_textview);
		// 密码
		find_password_password_edittext = (EditText) findViewById(R.id.find_password_password_edittext);
		// The filter only caps typing; the confirm handler still checks the trimmed password
		// against the range 4 to 16.
		find_password_password_edittext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		// 确认密码
		find_password_confim_password_edittext = (EditText) findViewById(R.id.find_password_confim_password_edittext);
		find_password_confim_password_edittext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		// 错误提示
		find_password_error_linearlayout = (LinearLayout) findViewById(R.id.find_password_error_linearlayout);
		find_password_error_textview = (TextView) findViewById(R.id.find_password_error_textview);
		// 确定
		find_password_button_textview = (TextView) findViewById(R.id.find_password_button_textview);

		// 手机号
		find_password_phone_number_edittext.setText(PhoneBaseUtil
				.getMobileNum(FindPasswordActivity.this));

		// 返回监听
		find_password_back_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves explicitly for LoginActivity and finishes, the same as the hardware back
				// key in onKeyDown.
				startActivity(new Intent(FindPasswordActivity.this,
						LoginActivity.class));
				finish();
			}
		});

		// 发送验证码
		find_password_send_verification_code_textview
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击发送的时候隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(FindPasswordActivity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								find_password_phone_number_edittext
										.getWindowToken(), 0);

						// 获取手机号
						phoneNumber = find_password_phone_number_edittext
								.getText().toString().trim();
						// Only an 11-character numeric string passes; a 10-digit entry, for
						// example, shows the please_enter_phonenum error instead.
						if (phoneNumber.length() == 11
								&& Util.isNumeric(phoneNumber)) {
							// 获取随机的验证码
							Random rand = new SecureRandom();
							// 初始化
							verificationCode = "";
							// Concatenates four digits, each 0 to 9, so leading zeros are kept:
							// draws 0, 7, 3, 1 give "0731". The server is asked to text this
							// value, and confirm compares the typed code against it.
							for (int i = 0; i < 4; i++)
								verificationCode += rand.nextInt(10);

							// A dialog shown on a finishing activity can fail, so it is skipped
							// then.
							if (!isFinishing()) {
								waitDialog.show();
							}

							// 进行获取验证码操作
							new Thread(getVerificationRun).start();
						} else {
							find_password_error_textview
									.setText(R.string.please_enter_phonenum);
							// 显示错误提示
							find_password_error_linearlayout
									.setVisibility(View.VISIBLE);
						}
					}
				});

		// 确定
		find_password_button_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击确定的时候隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(FindPasswordActivity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						find_password_phone_number_edittext.getWindowToken(),
						0);

				// These are kept in fields because findPasswordRun and loginRun read them on their
				// worker threads.
				password = find_password_password_edittext.getText()
						.toString().trim();
				phone = find_password_phone_number_edittext.getText()
						.toString().trim();

				// The checks run in order: empty password, length 4 to 16, confirmation match,
				// non-empty code, an 11-digit numeric phone, phone equal to the number the code
				// went to, and typed code equal to the generated one. The first failure shows its
				// message and stops.
				if ("".equals(password)) {
					find_password_error_textview
							.setText(R.string.please_enter_password);
					// 显示错误提示
					find_password_error_linearlayout
							.setVisibility(View.VISIBLE);
				} else if (password.length() < 4 || password.length() > 16) {
					find_password_error_textview
							.setText(R.string.password_length_wrong);
					// 显示错误提示
					find_password_error_linearlayout
							.setVisibility(View.VISIBLE);
				} else {
					String confimPassword = find_password_confim_password_edittext
							.getText().toString().trim();

					if (!password.equals(confimPassword)) {
						find_password_error_textview
								.setText(R.string.password_twice_wrong);
						// 显示错误提示
						find_password_error_linearlayout
								.setVisibility(View.VISIBLE);
					} else if ("".equals(find_password_verification_edittext
							.getText().toString().trim())) {
						find_password_error_textview
								.setText(R.string.please_enter_verification_code);
						// 显示错误提示
						find_password_error_linearlayout
								.setVisibility(View.VISIBLE);
					} else if (phone.length() == 11 && Util.isNumeric(phone)) {
						// Editing the number after sending is rejected here. If no code was sent
						// yet, phoneNumber is still empty and this check always fails.
						if (!phone.equals(phoneNumber)) {
							find_password_error_textview
									.setText(R.string.phonenum_verificationcode_mismatching);
							// 显示错误提示
							find_password_error_linearlayout
									.setVisibility(View.VISIBLE);
						} else if (!verificationCode
								.equals(find_password_verification_edittext
										.getText().toString().trim())) {
							find_password_error_textview
									.setText(R.string.verification_code_wrong);
							// 显示错误提示
							find_password_error_linearlayout
									.setVisibility(View.VISIBLE);
						} else {
							// Both checks passed, so the reset is posted off the main thread and
							// answers with message 1, 2 or 3.
							if (!isFinishing()) {
								waitDialog.show();
							}
							// 进行提交找回密码请求
							new Thread(findPasswordRun).start();
						}
					} else {
						find_password_error_textview
								.setText(R.string.please_enter_phonenum);
						// 显示错误提示
						find_password_error_linearlayout
								.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Only callbacks that run after onCreate returns use this dialog.
		waitDialog = new LoadingDialog(this);
	}

	/**
	 * Posts the number, the generated code and a type, then appends a signature. The result is
	 * message 16 for status 1, 18 for any other status and 17 when the body is not valid JSON.
	 */
	private Runnable getVerificationRun = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mb", phoneNumber));
			params.add(new BasicNameValuePair("txt", verificationCode));
			params.add(new BasicNameValuePair("type", "zhmm"));

			// The signature is computed before it is added, so it covers only the three earlier
			// pairs and never itself.
			String sign = Util.getSign(params);

			params.add(new BasicNameValuePair("signature", sign));

			HttpUtil http = new HttpUtil();
			String url = "https://www.app-service.example/api/sms/send";
			String result = http.postMsg(url, params);

			JSONTokener jsonParser = new JSONTokener(result);

			try {
				JSONObject response = (JSONObject) jsonParser.nextValue();

				int status = response.getInt("status");

				if (status == 1) {
					// 发送验证码成功
					handler.sendEmptyMessage(16);
				} else {
					// 发送验证码失败
					handler.sendEmptyMessage(18);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 发送验证码失败
				handler.sendEmptyMessage(17);
			}
		}
	};

	/**
	 * Sends the new password through Md5.getMD5 together with the phone, signed the same way. The
	 * result is message 1 for status 1, 3 for any other status and 2 for an unparsable body.
	 */
	private Runnable findPasswordRun = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("newpassword", Md5
					.getMD5(password)));
			params.add(new BasicNameValuePair("phone", phone));

			String sign = Util.getSign(params);

			params.add(new BasicNameValuePair("signature", sign));

			HttpUtil http = new HttpUtil();
			String url = "https://www.app-service.example/api/member/findresetpwd";
			String result = http.postMsg(url, params);

			JSONTokener jsonParser = new JSONTokener(result);

			try {
				JSONObject response = (JSONObject) jsonParser.nextValue();

				int status = response.getInt("status");

				if (status == 1) {
					// 找回密码成功
					handler.sendEmptyMessage(1);
				} else {
					// 找回密码失败
					handler.sendEmptyMessage(3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 找回密码失败
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread, so every case may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// waitDialog stays showing here; loginHandler dismisses it when the automatic login
			// ends.
			case 1:
				// 找回密码成功
				Toast.makeText(FindPasswordActivity.this,
						getString(R.string.find_password_success),
						Toast.LENGTH_SHORT).show();
				// 使用新密码自动登录
				new Thread(loginRun).start();

				break;

			// Cases 2 and 3 give the same UI and differ only in cause: a bad body or a non-1
			// status.
			case 2:
				// 找回密码失败
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				find_password_error_textview
						.setText(R.string.find_password_fail);
				// 显示错误提示
				find_password_error_linearlayout.setVisibility(View.VISIBLE);

				break;

			case 3:
				// 找回密码失败
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				find_password_error_textview
						.setText(R.string.find_password_fail);
				// 显示错误提示
				find_password_error_linearlayout.setVisibility(View.VISIBLE);

				break;

			case 16:
				// 发送验证码成功
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}

				Toast.makeText(FindPasswordActivity.this,
						getString(R.string.send_verification_success),
						Toast.LENGTH_SHORT).show();

				// Unregistering first keeps a repeated successful send from registering
				// SmsReceiver twice. If it is not yet registered, the call throws and the
				// exception is caught and logged.
				try {
					unregisterReceiver(SmsReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 注册接收短信的receiver
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.provider.Telephony.SMS_RECEIVED");
				// Integer.MAX_VALUE asks for the highest delivery priority among receivers of this
				// ordered broadcast.
				filter.setPriority(Integer.MAX_VALUE);
				registerReceiver(SmsReceiver, filter);

				// 设置按钮不可用
				countDown = 61;
				// countDown starts at 61 because the first tick fires at once and decrements
				// before it displays. The button then shows 60 down to 1 and is re-enabled at 0,
				// about 60 seconds later.
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(19);
					}

				};

				// The task runs on the timer thread, so it only posts message 19, and the button
				// changes on the main thread.
				timer.schedule(timerTask, 0, 1000);

				break;

			case 17:
				// 发送验证码失败
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				find_password_error_textview
						.setText(R.string.get_verification_code_fail);
				// 显示错误提示
				find_password_error_linearlayout.setVisibility(View.VISIBLE);

				break;

			case 18:
				// 发送验证码失败
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				find_password_error_textview
						.setText(R.string.get_verification_code_fail);
				// 显示错误提示
				find_password_error_linearlayout.setVisibility(View.VISIBLE);

				break;

			case 19:
				// 显示按钮倒计时
				countDown--;

				find_password_send_verification_code_textview
						.setText(getString(R.string.send_verification_again)
								+ "\n"
								+ getString(R.string.brackets_left)
								+ countDown + getString(R.string.brackets_right));

				// At zero the red, enabled button comes back and both timer objects are cancelled
				// and cleared, which stops further ticks.
				if (countDown <= 0) {
					find_password_send_verification_code_textview
							.setText(R.string.send_verification_again);
					find_password_send_verification_code_textview
							.setBackgroundResource(R.drawable.shape_red_button);
					find_password_send_verification_code_textview
							.setEnabled(true);

					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask.cancel();
						timerTask = null;
					}
				} else {
					// While counting, the button stays grey and disabled, so no new code can be
					// requested.
					find_password_send_verification_code_textview
							.setBackgroundResource(R.drawable.shape_gray_button);
					find_password_send_verification_code_textview
							.setEnabled(false);
				}

				break;

			}

		}

	};

	/**
	 * Logs in with phoneNumber and the same Md5.getMD5(password) value that the reset just sent.
	 * Status 1 stores userToken and member_id and gives message 1. Any other status passes
	 * errorTopic as msg.obj with message 3. Any exception, including a missing key, gives message
	 * 2.
	 */
	private Runnable loginRun = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appbranch", "hn"));
			params.add(new BasicNameValuePair("member_from", "Android"));
			params.add(new BasicNameValuePair("member_id", phoneNumber));
			params.add(new BasicNameValuePair("member_passwd", Md5
					.getMD5(password)));

			String sign = Util.getSign(params);

			params.add(new BasicNameValuePair("signature", sign));

			HttpUtil http = new HttpUtil();
			String url = "https://www.app-service.example/api/member/login";
			String result = http.postMsg(url, params);

			JSONTokener jsonParser = new JSONTokener(result);

			try {
				JSONObject response = (JSONObject) jsonParser.nextValue();

				int status = response.getInt("status");

				if (status == 1) {
					// 登录成功
					String userToken = response.getString("userToken");
					// Set before message 1 is sent, so loginHandler reads the new value when it
					// handles that message.
					isEditedInfo = response.getBoolean("isEditedInfo");
					// 本地保存用户token
					PhoneBaseUtil.setShareData(FindPasswordActivity.this,
							"user_token", userToken);
					PhoneBaseUtil.setShareData(FindPasswordActivity.this,
							"member_id", phoneNumber);

					loginHandler.sendEmptyMessage(1);
				} else {
					// 登录失败
					String errorTopic = response.getString("errorTopic");

					Message msg = new Message();
					msg.what = 3;
					msg.obj = errorTopic;
					loginHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 登录失败
				loginHandler.sendEmptyMessage(2);
			}
		}
	};

	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 登录成功
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}

				// 本地保存是否记住密码
				PhoneBaseUtil.setShareData(FindPasswordActivity.this,
						"password", "password");

				// When isEditedInfo is true the user goes to MainActivity; otherwise the user goes
				// to ChooseTab with the stored token as an extra.
				if (isEditedInfo) {
					startActivity(new Intent(FindPasswordActivity.this,
							MainActivity.class));
				} else {
					Intent i = new Intent(FindPasswordActivity.this,
							ChooseTab.class);
					i.putExtra("user_token", PhoneBaseUtil.getShareData(
							FindPasswordActivity.this, "user_token"));
					startActivity(i);
				}

				finish();

				break;

			// Each login failure goes to LoginActivity. The password was already reset by then,
			// because loginRun only starts after a successful reset.
			case 2:
				// 登录失败
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				Toast.makeText(FindPasswordActivity.this,
						getString(R.string.login_faild), Toast.LENGTH_SHORT)
						.show();
				startActivity(new Intent(FindPasswordActivity.this,
						LoginActivity.class));

				finish();

				break;

			case 3:
				// 登录失败
				if (!isFinishing() && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// String.valueOf turns a null obj into "null", and a JSON null value can also
				// arrive as "null", so both that string and empty fall back to login_faild.
				String errorTopic = String.valueOf(msg.obj);
				if (errorTopic.equals("") || errorTopic.equals("null")) {
					errorTopic = getString(R.string.login_faild);
				}
				Toast.makeText(FindPasswordActivity.this, errorTopic,
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(FindPasswordActivity.this,
						LoginActivity.class));

				finish();

				break;

			}
		}
	};

	// 系统短信接收
	BroadcastReceiver SmsReceiver = new BroadcastReceiver() {
		// Joins the bodies of every PDU in the intent, because one long SMS can arrive split into
		// several parts.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				Object messages[] = (Object[]) bundle.get("pdus");
				SmsMessage smsMessage[] = new SmsMessage[messages.length];

				StringBuilder sb = new StringBuilder();

				for (int n = 0; n < messages.length; n++) {
					smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
					sb.append(smsMessage[n].getDisplayMessageBody());
				}

				String smsContent = sb.toString();

				// 验证码
				if (smsContent.indexOf(getString(R.string.app_name)) >= 0) {
					// The code is the four characters right after the first colon string, so a
					// body with colon string + "4821" fills in "4821".
					if (smsContent.indexOf(getString(R.string.colon)) >= 0) {
						String verificationCode = smsContent.substring(smsContent.indexOf(getString(R.string.colon)) + 1, smsContent.indexOf(getString(R.string.colon)) + 5);

						find_password_verification_edittext.setText(verificationCode);
					}

					// After the first message that contains app_name, the receiver unregisters
					// itself whether or not a code was found, and later messages are ignored.
					try {
						unregisterReceiver(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so the statistics service can time how long this screen
		// is shown.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to LoginActivity instead of popping the stack, and it consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the receiver when no matching SMS arrived. If it was never registered or has
		// already removed itself, the exception is caught.
		try {
			if (SmsReceiver != null) {
				unregisterReceiver(SmsReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
