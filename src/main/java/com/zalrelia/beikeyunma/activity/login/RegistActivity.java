/*
 * Registers a member by phone number, password and SMS code through two background HTTP posts
 * whose results come back to the UI thread as handler messages. Pressing the send button checks
 * the number, makes a four-digit code on the device and posts both; on success the handler listens
 * for incoming SMS and runs a one-second countdown that locks the button. Pressing register checks
 * every field against the stored phoneNumber and verificationCode before posting an MD5 of the
 * password. The password, phoneNumber and verificationCode fields are written by the click
 * listeners on the UI thread and read by the worker threads.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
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
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegistActivity extends Activity {

	private LinearLayout regist_error_linearlayout;
	private TextView regist_error_textview;
	private LoadingDialog waitDialog;
	private String password = "";
	/**
	 * Set only when a code is requested, so registration can tell whether the typed number is the
	 * one the code was sent to.
	 */
	private String phoneNumber = "";
	private String verificationCode = "";
	private Button send_verification_code_button;
	private EditText verification_edittext;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * The first tick fires at once and decrements before display, so the label starts at 60 and
	 * the button unlocks on the 61st tick.
	 */
	private int countDown = 61; // 验证码发送间隔，从60秒到0秒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		waitDialog = new LoadingDialog(this);
		final EditText regist_password_edittext = (EditText) findViewById(R.id.regist_password_edittext);
		regist_password_edittext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		final EditText regist_phone_number_edittext = (EditText) findViewById(R.id.regist_phone_number_edittext);
		regist_phone_number_edittext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		regist_error_linearlayout = (LinearLayout) findViewById(R.id.regist_error_linearlayout);
		regist_error_textview = (TextView) findViewById(R.id.regist_error_textview);
		TextView regist_button_textview = (TextView) findViewById(R.id.regist_button_textview);
		verification_edittext = (EditText) findViewById(R.id.verification_edittext);
		send_verification_code_button = (Button) findViewById(R.id.send_verification_code_textview);
		regist_phone_number_edittext.setText(PhoneBaseUtil
				.getMobileNum(this));
		regist_button_textview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						regist_phone_number_edittext.getWindowToken(), 0);
				// Each check shows its message in the shared error bar and returns, so only the
				// first failing rule is shown, in this order: password, empty code, number
				// mismatch, number format, wrong code.
				password = regist_password_edittext.getText().toString().trim();
				// 密码为空
				if ("".equals(password)) {
					regist_error_textview
							.setText(R.string.please_enter_password);
					regist_error_linearlayout.setVisibility(View.VISIBLE);
					return;
				}
				// 密码长度不对
				if (password.length() < 4 || password.length() > 15) {
					regist_error_textview.setText(R.string.password_length_wrong);
					regist_error_linearlayout.setVisibility(View.VISIBLE);
					return;
				}
				// 验证码为空
				if ("".equals(verification_edittext.getText().toString().trim())) {
					regist_error_textview
							.setText(R.string.please_enter_verification_code);
					regist_error_linearlayout.setVisibility(View.VISIBLE);
					return;
				}
				// 验证码手机号不匹配
				String registphoneNumber = regist_phone_number_edittext.getText().toString().trim();
				// Catches a number edited after the code was requested; with no request yet
				// phoneNumber is "", so an empty field passes here and is then stopped by the
				// 11-digit rule.
				if (!registphoneNumber.equals(phoneNumber)) {
					regist_error_textview.setText(R.string.phonenum_verificationcode_mismatching);
					regist_error_linearlayout.setVisibility(View.VISIBLE);
					return;
				}
				// 手机号长度不对或者不是数字
				if (registphoneNumber.length() != 11
						|| !Util.isNumeric(registphoneNumber)) {
					regist_error_textview.setText(R.string.please_enter_phonenum);
					regist_error_linearlayout.setVisibility(View.VISIBLE);
					return;
				}
				//验证码错误
				if (!verificationCode.equals(verification_edittext.getText().toString().trim())) {
					regist_error_textview.setText(R.string.verification_code_wrong);
					regist_error_linearlayout.setVisibility(View.VISIBLE);
					return;
				}
				if(!RegistActivity.this.isFinishing())
					waitDialog.show();
				new Thread(registRun).start();
			}
		});
		send_verification_code_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						regist_phone_number_edittext.getWindowToken(), 0);
				phoneNumber = regist_phone_number_edittext.getText().toString().trim();
				if (phoneNumber.length() != 11 || !Util.isNumeric(phoneNumber)) {
					regist_error_textview.setText(R.string.please_enter_phonenum);
					regist_error_linearlayout.setVisibility(View.VISIBLE);
					return;
				}
				// Each press replaces the previous code, so only the latest one matches;
				// concatenation keeps leading zeros, e.g. draws 0, 7, 3, 9 give "0739".
				Random random = new SecureRandom();
				verificationCode = "";
				for (int i = 0 ; i < 4 ; i ++){
					verificationCode += random.nextInt(10);
				}
				if(!RegistActivity.this.isFinishing())
					waitDialog.show();
				new Thread(getVerificationRun).start();
			}
		});
	}
	
	/**
	 * Runs on a plain thread and reports through the handler: 1 with the token on success, 3 with
	 * the server's errorTopic, 2 on any exception.
	 */
	Runnable registRun = new Runnable() {

		public void run() {
			List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("appbranch", "hn"));
			post.add(new BasicNameValuePair("member_from", "Android"));
			post.add(new BasicNameValuePair("member_passwd", Md5
					.getMD5(password)));
			post.add(new BasicNameValuePair("mobile", phoneNumber));
			// The signature is computed over the four fields before it is appended, so it is not
			// part of its own input.
			String signatureStr = Util.getSign(post);
			post.add(new BasicNameValuePair("signature", signatureStr));
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg("https://www.registration-service.example/api/member/register", post);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				// The cast throws if the body is not a JSON object, and a missing key makes getInt
				// or getString throw; both end in message 2.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status"); // 成功标志,1-成功
				if (status == 1) {
					String userToken = jsonObject.getString("userToken");
					// The token and number are saved before message 1 is sent, so they are stored
					// before the next screen starts.
					PhoneBaseUtil.setShareData(RegistActivity.this, "user_token", userToken);
					PhoneBaseUtil.setShareData(RegistActivity.this, "member_id", phoneNumber);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = userToken;
					handler.sendMessage(msg);
				} else {
					String errorTopic = jsonObject.getString("errorTopic");
					Message msg = new Message();
					msg.what = 3;
					msg.obj = errorTopic;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Maps status 1 to message 16, any other status to 18 and any exception to 17; the handler
	 * shows the same failure text for 17 and 18.
	 */
	private Runnable getVerificationRun = new Runnable() {
		
		public void run() {
			List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("mb", phoneNumber));
			post.add(new BasicNameValuePair("txt", verificationCode));
			post.add(new BasicNameValuePair("type", "zc"));
			String signatureStr = Util.getSign(post);
			post.add(new BasicNameValuePair("signature", signatureStr));
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg("https://www.registration-service.example/api/sms/send", post);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status"); // 成功标志,1-成功
				if(status == 1) {
					handler.sendEmptyMessage(16);
				}else {
					handler.sendEmptyMessage(18);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(17);
			}
		}
	};
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and is where the
	 * views are changed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(!RegistActivity.this.isFinishing() && waitDialog.isShowing())
					waitDialog.dismiss();
				regist_error_textview.setText("");
				regist_error_linearlayout.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(RegistActivity.this, ChooseTab.class);
				intent.putExtra("user_token", String.valueOf(msg.obj));
				startActivity(intent);
				// Finishing means the back key on the next screen does not return to this form.
				finish();
				break;
			case 2:
				if(!RegistActivity.this.isFinishing() && waitDialog.isShowing())
					waitDialog.dismiss();
				regist_error_textview.setText(R.string.regist_faild);
				regist_error_linearlayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				if(!RegistActivity.this.isFinishing() && waitDialog.isShowing())
					waitDialog.dismiss();
				String errorInfo = String.valueOf(msg.obj);
				// String.valueOf turns a null obj into "null", and a JSON null read by getString
				// comes out as "null"; both fall back to the generic failure text.
				if (errorInfo.equals("") || errorInfo.equals("null")) {
					errorInfo = getString(R.string.regist_faild);
				}
				regist_error_textview.setText(errorInfo);
				regist_error_linearlayout.setVisibility(View.VISIBLE);
				break;
			case 16:
				if(!RegistActivity.this.isFinishing() && waitDialog.isShowing())
					waitDialog.dismiss();
				Toast.makeText(RegistActivity.this,
						getString(R.string.send_verification_success),
						Toast.LENGTH_SHORT).show();
				// Unregistering first keeps a receiver from an earlier request from being
				// registered twice; the catch absorbs the error thrown when it is not registered.
				try {
					unregisterReceiver(SmsReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				// The highest priority asks to receive the SMS broadcast before other ordered
				// receivers.
				mFilter.setPriority(Integer.MAX_VALUE);
				registerReceiver(SmsReceiver, mFilter);
				countDown = 61;
				timer = new Timer();
				timerTask = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(19);
					}
				};
				// No delay and a 1000 ms period; the task runs on the timer's own thread, so it
				// only posts message 19 and leaves the view work to the handler.
				timer.schedule(timerTask, 0, 1000);
				break;
			case 17:
				if(!RegistActivity.this.isFinishing() && waitDialog.isShowing())
					waitDialog.dismiss();
				regist_error_textview.setText(R.string.get_verification_code_fail);
				regist_error_linearlayout.setVisibility(View.VISIBLE);
				break;
			case 18:
				if(!RegistActivity.this.isFinishing() && waitDialog.isShowing())
					waitDialog.dismiss();
				regist_error_textview.setText(R.string.get_verification_code_fail);
				regist_error_linearlayout.setVisibility(View.VISIBLE);
				break;
			case 19:
				// Trace: 61 becomes 60 on the first tick and the label shows 60 in brackets; while
				// above zero each tick keeps the button grey and disabled.
				countDown--;
				send_verification_code_button
						.setText(getString(R.string.send_verification_again)
								+ "\n"
								+ getString(R.string.brackets_left)
								+ countDown
								+ getString(R.string.brackets_right));
				// At zero the plain label, red background and enabled state come back, and the
				// timer and task are cancelled and cleared so ticks stop.
				if (countDown <= 0) {
					send_verification_code_button
							.setText(R.string.send_verification_again);
					send_verification_code_button
							.setBackgroundResource(R.drawable.shape_red_button);
					send_verification_code_button.setEnabled(true);
					if (timer != null) {
						timer.cancel();
						timer = null;
						}
					if(timerTask != null) {
						timerTask.cancel();
						timerTask = null;
					}
				} else {
					send_verification_code_button
							.setBackgroundResource(R.drawable.shape_gray_button);
					send_verification_code_button.setEnabled(false);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Joins the bodies of all PDUs because a long SMS arrives in several parts, and acts only on
	 * text that contains the app name.
	 */
	BroadcastReceiver SmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				Object[] messages = (Object[]) bundle.get("pdus");
				SmsMessage[] mm = new SmsMessage[messages.length];
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < messages.length; i++) {
					mm[i] = SmsMessage.createFromPdu((byte[]) messages[i]);
					sb.append(mm[i].getDisplayMessageBody());
				}
				String msg = sb.toString();
				if (msg.indexOf(getString(R.string.app_name)) >= 0) {
					// 取冒号后面的四位验证码
					if (msg.indexOf(getString(R.string.colon)) >= 0) {
						// Takes the four characters after the first colon, e.g. "...:0739" gives
						// "0739", so at least four must follow it. This local shadows the field,
						// so the generated code stays the one the register check compares against.
						String verificationCode = msg.substring(msg
								.indexOf(getString(R.string.colon)) + 1, msg
								.indexOf(getString(R.string.colon)) + 5);
						verification_edittext.setText(verificationCode);
					}
					try {
						// Unregisters after the first matching SMS so later messages do not
						// overwrite the field.
						unregisterReceiver(SmsReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true to consume the key after opening the login screen, in place of the default
		// back behaviour.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(RegistActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Same navigation as the back key.
	 */
	public void onBack(View v) {
		Intent intent = new Intent();
		intent.setClass(RegistActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	protected void onPause() {
		super.onPause();
		// StatService pause and resume are paired in onPause and onResume so the Baidu stats
		// library can track time on this screen.
		StatService.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The receiver may already be unregistered by onReceive or never registered, so the catch
		// absorbs the exception unregisterReceiver throws then.
		try {
			if(SmsReceiver != null) {
				unregisterReceiver(SmsReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
