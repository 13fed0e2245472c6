/*
 * Shows the member's profile and lets one field at a time be changed. onCreate fills grade and
 * school from shared preferences and starts userInfoRun; its reply fills the photo, nickname, sex
 * and phone. Each edit comes from InfoEditActivity, OnGradeActivity or the sex pop-up and passes
 * through editInfo into editInfoRun. A successful edit updates the matching text view and
 * preference, then broadcasts action_change_info_success. Both runnables report to one handler: 1
 * loaded, 2 edited, 3 error text, and 33 expired login, which raises a dialog whose buttons come
 * back as 34 or 35. The exit_app_action receiver closes the page.
 */
package com.zalrelia.beikeyunma.activity.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.RoundImageView;
import com.zalrelia.yunma.views.SelectSexPopWindow;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人信息：查看并修改昵称、性别、年级、学校
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	// 服务器返回的 "学段:年级" 与本地保存的年级名称（与 ChooseTab 相同），首页登录后也用它
	public static final String[] SERVER_GRADES = { "小学:一年级", "小学:二年级", "小学:三年级", "小学:四年级", "小学:五年级", "小学:六年级",
			"初中:一年级", "初中:二年级", "初中:三年级", "高中:一年级", "高中:二年级", "高中:三年级" };
	/**
	 * Parallel to SERVER_GRADES: both hold 12 entries, and the same index pairs the server's value
	 * with the label shown and saved. For example, index 6, "初中:一年级", becomes "七年级".
	 */
	public static final String[] GRADE_LABELS = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级",
			"高一", "高二", "高三" };
	private RoundImageView user_info_header_imageview;
	private TextView user_info_nickname_textview;
	private TextView user_info_sex_textview;
	private TextView user_info_grade_textview;
	private TextView user_info_school_textview;
	private TextView user_info_phone_textview;
	/**
	 * A new window is created on each tap of the sex row and kept here so that the boy or girl
	 * click can dismiss it.
	 */
	private SelectSexPopWindow sexPopWindow;
	// 正在修改的字段及其新值
	private String editField;
	/**
	 * editField is both the request parameter name and the preference key. editValue starts as the
	 * value sent and, for sex and grade, is replaced by the display text before the handler shows
	 * it.
	 */
	private String editValue;
	/**
	 * Written by userInfoRun before it sends message 1, and read only by handler case 1.
	 */
	private JSONObject userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info);
		user_info_header_imageview = (RoundImageView) findViewById(R.id.user_info_header_imageview);
		user_info_nickname_textview = (TextView) findViewById(R.id.user_info_nickname_textview);
		user_info_sex_textview = (TextView) findViewById(R.id.user_info_sex_textview);
		user_info_grade_textview = (TextView) findViewById(R.id.user_info_grade_textview);
		user_info_school_textview = (TextView) findViewById(R.id.user_info_school_textview);
		user_info_phone_textview = (TextView) findViewById(R.id.user_info_phone_textview);
		findViewById(R.id.user_info_back_imageview).setOnClickListener(this);
		findViewById(R.id.user_info_nickname_layout).setOnClickListener(this);
		findViewById(R.id.user_info_sex_layout).setOnClickListener(this);
		findViewById(R.id.user_info_grade_layout).setOnClickListener(this);
		findViewById(R.id.user_info_school_layout).setOnClickListener(this);
		findViewById(R.id.user_info_footprint_layout).setOnClickListener(this);
		// Grade and school are filled from locally saved values rather than from the index
		// request; edits keep these values current through editInfoRun.
		user_info_school_textview.setText(PhoneBaseUtil.getShareData(this, "school"));
		user_info_grade_textview.setText(PhoneBaseUtil.getShareData(this, "grade"));
		new Thread(userInfoRun).start();
		/** 注册退出广播 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		// Registered here and unregistered in onDestroy, so any exit_app_action broadcast while
		// the page exists closes it.
		registerReceiver(exitReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_back_imageview:
			finish();
			break;
		case R.id.user_info_nickname_layout:
			// Nickname and school share InfoEditActivity; the request code tells onActivityResult
			// which field the returned text belongs to.
			startEdit(R.string.nick_name, user_info_nickname_textview, Constants.RequestCode.CHOOSE_NICKNAME);
			break;
		case R.id.user_info_school_layout:
			startEdit(R.string.at_school, user_info_school_textview, Constants.RequestCode.CHOOSE_SCHOOL);
			break;
		case R.id.user_info_sex_layout:
			sexPopWindow = new SelectSexPopWindow(this, this);
			// This activity is the pop-up's click listener, which is how the boy_layout and
			// girl_layout clicks reach this onClick.
			sexPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.boy_layout:
		case R.id.girl_layout:
			sexPopWindow.dismiss();
			// Sex is sent as "1" for boy and "2" for girl; the text shown afterwards comes from
			// the server's reply, not from this choice.
			editInfo("sex", v.getId() == R.id.boy_layout ? "1" : "2");
			break;
		case R.id.user_info_grade_layout:
			Intent gradeIntent = new Intent(this, OnGradeActivity.class);
			// The current grade label goes along as the "grade" extra; the chosen grade comes back
			// as "present_grade".
			gradeIntent.putExtra("grade", user_info_grade_textview.getText().toString());
			startActivityForResult(gradeIntent, Constants.RequestCode.CHOOSE_GRADE);
			break;
		case R.id.user_info_footprint_layout:
			startActivity(new Intent(this, ScanHistoryActivity.class));
			break;
		default:
			break;
		}
	}

	private void startEdit(int titleId, TextView current, int requestCode) {
		Intent intent = new Intent(this, InfoEditActivity.class);
		intent.putExtra("title", getString(titleId));
		intent.putExtra("content", current.getText().toString());
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result sends no request.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == Constants.RequestCode.CHOOSE_NICKNAME) {
			editInfo("nickname", data.getStringExtra("content"));
		} else if (requestCode == Constants.RequestCode.CHOOSE_SCHOOL) {
			editInfo("school", data.getStringExtra("content"));
		} else if (requestCode == Constants.RequestCode.CHOOSE_GRADE) {
			editInfo("grade", data.getStringExtra("present_grade"));
		}
	}

	/**
	 * Only one pending edit is held at a time. The running thread and then the handler read these
	 * fields, so a second edit started before the first reply replaces what both of them see.
	 */
	private void editInfo(String field, String value) {
		editField = field;
		editValue = value;
		new Thread(editInfoRun).start();
	}

	/** 获取用户信息 */
	private Runnable userInfoRun = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(UserInfoActivity.this, "user_token")));
			// The signature is computed over userToken alone, so it must be the last parameter
			// added.
			params.add(new BasicNameValuePair("signature", Util.getSign(params)));
			String result = new HttpUtil().postMsg("http://www.app-host.example/api/member/index", params);
			try {
				JSONObject response = (JSONObject) new JSONTokener(result).nextValue();
				int status = response.getInt("status");
				if (status == 1) {
					userInfo = response.getJSONObject("content");
					handler.sendEmptyMessage(1);
				} else if (status == 2) {
					// Status 2 is treated as an expired login and becomes code 33, which shows the
					// re-login dialog.
					handler.sendEmptyMessage(33);
				} else {
					handler.sendMessage(handler.obtainMessage(3, response.optString("errorTopic")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Parsing errors and failed requests both reach here and show the
				// connection-failed text.
				handler.sendMessage(handler.obtainMessage(3, getString(R.string.connection_failed)));
			}
		}
	};

	/** 修改一项个人信息（与 ChooseTab 相同的请求） */
	private Runnable editInfoRun = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The field name itself is the parameter; for example, choosing girl sends sex=2 along
			// with userToken.
			params.add(new BasicNameValuePair(editField, editValue));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(UserInfoActivity.this, "user_token")));
			params.add(new BasicNameValuePair("signature", Util.getSign(params)));
			String result = new HttpUtil().postMsg("https://www.school-api.example/api/member/editinfo", params);
			try {
				JSONObject response = (JSONObject) new JSONTokener(result).nextValue();
				int status = response.getInt("status");
				if (status == 1) {
					if ("sex".equals(editField)) {
						// The reply's content.sex decides the text: 1 gives sex_man and any other
						// number gives sex_woman.
						editValue = getString(response.getJSONObject("content").getInt("sex") == 1 ? R.string.sex_man : R.string.sex_woman);
					} else if ("grade".equals(editField)) {
						String grade = response.getJSONObject("content").getString("grade");
						// For example, a reply of "高中:二年级" is found at index 10 and becomes "高二".
						// A value not in the list falls back to myinfo.grade from the reply; if
						// that is missing, the call throws and a connection-failed toast appears.
						int index = java.util.Arrays.asList(SERVER_GRADES).indexOf(grade);
						editValue = index >= 0 ? GRADE_LABELS[index] : response.getJSONObject("myinfo").getString("grade");
					}
					// Saved under the same key that onCreate reads, so grade and school show the
					// new value the next time the page opens.
					PhoneBaseUtil.setShareData(UserInfoActivity.this, editField, editValue);
					handler.sendEmptyMessage(2);
				} else if (status == 2) {
					handler.sendEmptyMessage(33);
				} else {
					handler.sendMessage(handler.obtainMessage(3, response.optString("errorTopic")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(3, getString(R.string.connection_failed)));
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String photo = userInfo.optString("photo");
				if (!photo.contains("http://")) {
					photo = "http://www.app-host.example/" + photo;
				}
				// 首页在资料修改后从这里读取头像和昵称
				PhoneBaseUtil.setShareData(UserInfoActivity.this, "header", photo);
				PhoneBaseUtil.setShareData(UserInfoActivity.this, "nickname", userInfo.optString("nickname"));
				// The image is requested at 50 by 50 dp converted to pixels, with main_no_face as
				// the placeholder.
				ImageManager.from(UserInfoActivity.this).displayImage(user_info_header_imageview, photo, R.drawable.main_no_face,
						DensityUtil.dip2px(UserInfoActivity.this, 50), DensityUtil.dip2px(UserInfoActivity.this, 50));
				user_info_nickname_textview.setText(userInfo.optString("nickname"));
				// optInt gives 0 when sex is missing, so an unknown sex shows as sex_woman.
				user_info_sex_textview.setText(userInfo.optInt("sex") == 1 ? R.string.sex_man : R.string.sex_woman);
				user_info_phone_textview.setText(userInfo.optString("phone"));
				break;
			case 2:
				// Any field other than nickname, sex and grade is written to the school view,
				// which covers the school edit.
				if ("nickname".equals(editField)) {
					user_info_nickname_textview.setText(editValue);
				} else if ("sex".equals(editField)) {
					user_info_sex_textview.setText(editValue);
				} else if ("grade".equals(editField)) {
					user_info_grade_textview.setText(editValue);
				} else {
					user_info_school_textview.setText(editValue);
				}
				// Other pages can listen for this action to refresh after a profile change.
				sendBroadcast(new Intent("action_change_info_success"));
				break;
			case 3:
				Toast.makeText(UserInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 33:
				// The dialog is given this handler and the codes 34 and 35, which the cases below
				// handle as re-login and exit.
				TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(UserInfoActivity.this, getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again), getString(R.string.exit_app));
				// The dialog cannot be cancelled, so the user must pick one of its two buttons.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				// Skipped while the page is closing, since a dialog cannot be shown on a finishing
				// activity.
				if (!isFinishing()) {
					dialog.show();
				}
				break;
			case 34:
				// Login is started before the exit broadcast. In this code LoginActivity registers
				// no exit receiver, so it stays open while the receiving pages close.
				startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				// The broadcast reaches this page's own receiver too; finish also closes it
				// directly.
				finish();
				break;
			default:
				break;
			}
		}
	};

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
		// unregisterReceiver throws if the receiver is not registered; the exception is caught so
		// onDestroy completes.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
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
