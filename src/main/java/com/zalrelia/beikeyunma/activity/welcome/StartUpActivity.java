/*
 * Runs the launch screen. One second after start it either shows a cached advertisement with a
 * countdown or goes straight to the login check, then routes to the guide, login, basic-details,
 * main or advertised web page. Background threads fetch the advertisement details and verify the
 * stored user token, and report back only through handler message codes: 1 token valid, 2 request
 * failed, 3 no valid login, 10 countdown tick, 20 retry, 21 quit, and GO_GUIDE. Fields such as
 * imagePath, mUrl, show_time and isEditedInfo are written by those threads, so each is set before
 * the message that reads it is sent.
 */
package com.zalrelia.beikeyunma.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.ChooseTab;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.beikeyunma.service.AdvertiseService;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 启动页，显示广告并完成登录状态的检查
 */
public class StartUpActivity extends Activity implements View.OnClickListener{
	private static final int GO_GUIDE = 11;           // 显示广告或进入登录检查
	/**
	 * Seconds left on the advertisement countdown, replaced by the server's display_time. Each
	 * timer tick sends the current value and then decrements it, so 5 yields ticks 5, 4, 3, 2, 1,
	 * 0.
	 */
	private int show_time = 5;
	private ImageView imageView;
	private Timer mTimer;
	private String userToken;
	private LinearLayout linlay_advertise;
	/**
	 * Target page of the advertisement. While it is empty, clicks on the image do nothing.
	 */
	private String mUrl="";
	private TextView count_textview;
	/**
	 * Local path of the cached advertisement image, filled in by getAdvertise and checked by
	 * GO_GUIDE and runnable.
	 */
	private String imagePath = "";
	/**
	 * Lets GO_GUIDE try to show the advertisement only once, so the next GO_GUIDE message goes to
	 * the login check.
	 */
	private boolean isImage = true;
	private boolean isClick = false;// 是否点击了该广告
	private boolean isEditedInfo = false;// 是否完善了个人信息

	/**
	 * 获取广告内容
	 */
	Runnable getAdvertise = new Runnable() {
		@Override
		public void run() {
			// Signs an otherwise empty parameter list and posts it; the reply is used only when
			// its status is 1.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg("http://www.app-service.example/api/ad", params);
			JSONTokener tokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) tokener.nextValue();
				int status = jsonObject.getInt("status");
				if(status == 1){
					JSONObject data = (JSONObject) new JSONTokener(jsonObject.getString("data")).nextValue();
					show_time = data.getInt("display_time");
					mUrl = data.getString("url");
					String imageUrl = data.getString("img_url");
					// Uses the last path segment of the image URL as the local file name, e.g. a
					// URL ending in /ad/spring.jpg is cached as yunma/images/spring.jpg.
					String imageName = imageUrl.split("/")[imageUrl.split("/").length-1];
					imagePath = Environment.getExternalStorageDirectory()+"/yunma/images/"+imageName;
					File imageFile = new File(imagePath);
					// The cached image is queued for display only when it exists and the stored
					// version equals the value the server sends under the key shown. Otherwise
					// AdvertiseService is started with the name and URL.
					if(imageFile.exists()&&PhoneBaseUtil.getShareData(StartUpActivity.this, "version").equals(data.getString("1451956202"))){
						handler.postDelayed(runnable, 500);
					}else{
						Intent intent = new Intent(StartUpActivity.this, AdvertiseService.class);
						intent.putExtra("name", imageName);
						intent.putExtra("url", imageUrl);
						StartUpActivity.this.startService(intent);
					}
					// The server value is stored after the comparison, so the next launch compares
					// against it.
					PhoneBaseUtil.setShareData(StartUpActivity.this, "version", data.getString("1451956202"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			File imageFile = new File(imagePath); 
			// Shows the advertisement only while a GO_GUIDE message is still pending. Removing
			// that message stops the fallback from running the login check while the countdown is
			// on screen.
			if(imageFile.exists() && handler.hasMessages(GO_GUIDE)){
				if(handler != null){
					handler.removeMessages(GO_GUIDE);
				}
				linlay_advertise.setVisibility(View.VISIBLE);
				imageView.setImageURI(Uri.fromFile(imageFile));
				mTimer = new Timer();
				// Ticks at once and then every second on the timer thread, handing the count to
				// the handler so the text view is updated from the handler rather than the timer
				// thread.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 10;
						message.arg2 = show_time--;
						handler.sendMessage(message);
					}
				}, 0,1000);
			} 
		}
	};
	
	/**
	 * 负责判断是否正常登录、是否图片加载的界面
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				count_textview.setText(msg.arg2 + "");
				// At zero, setLogin cancels this timer and starts the login check.
				if(msg.arg2 == 0){
					setLogin();
				}
				break;
			case 20:
				new Thread(checkUserTokenRun).start();
				break;
			case 21:
				finish();
				break;
			case 1:
				/*
				 * 检查是否是第一次使用新版本，是则跳跳转到引导页，否则跳转到主界面
				 */
				if (!"".equals(PhoneBaseUtil.getShareData(StartUpActivity.this,
						"version2_first"))) {
					// checkUserTokenRun sets isEditedInfo before sending message 1. When it is
					// false, the user is sent to fill in basic details, carrying the stored token.
					if(isEditedInfo){
						startActivity(new Intent(StartUpActivity.this,
								MainActivity.class));
					}else{
						// 跳转到添加基本信息界面
						Intent intent = new Intent(StartUpActivity.this,ChooseTab.class);
						intent.putExtra("user_token", PhoneBaseUtil.getShareData(StartUpActivity.this,"user_token"));
						startActivity(intent);
					}
					finish();
				} else {
					PhoneBaseUtil.setShareData(StartUpActivity.this,
							"version2_first", "1");
					startActivity(new Intent(StartUpActivity.this,
							GuideActivity.class));
					finish();
				}
				// A click on the advertisement also starts its web page, after the screen chosen
				// above.
				if(isClick){// 点击广告后
					Intent intent_1 = new Intent();
					intent_1.setClass(StartUpActivity.this,
							WebViewActivity.class);
					intent_1.putExtra("isShowShare", false);
					intent_1.putExtra("url", mUrl);
					startActivity(intent_1);
					finish();
				}
				break;
			case 2:
				// The dialog is given the handler and the codes 20 and 21, which this handler maps
				// to retrying the token check and to closing the activity.
				TwoButtonDialog twoButtonDialog = new TwoButtonDialog(
						StartUpActivity.this, getString(R.string.http_faild_connection_again),handler,20,21);
				if (!isFinishing()) {
					twoButtonDialog.show();
				}
				break;
			case GO_GUIDE:
				File imageFile = new File(imagePath); 
				// On the first pass with a cached image, runnable is queued and GO_GUIDE is
				// re-sent two seconds later as a fallback. runnable removes that fallback if it
				// shows the ad; otherwise the later GO_GUIDE, with isImage now false, runs the
				// login check.
				if(imageFile.exists()&&isImage){
					handler.postDelayed(runnable, 0);
					handler.sendEmptyMessageDelayed(GO_GUIDE, 2000);
					isImage = false;
				}else{
					setLogin();
				}
				break;
				
			case 3:
				// Without a valid login, a returning user goes to the login screen and a
				// first-time user goes to the guide, with the first-launch flag stored.
				if (!"".equals(PhoneBaseUtil.getShareData(StartUpActivity.this,"version2_first"))) {
					// 跳转到登录界面
					startActivity(new Intent(StartUpActivity.this,LoginActivity.class));
					finish();
				} else {
					// 第一次，则是引导页
					PhoneBaseUtil.setShareData(StartUpActivity.this, "version2_first", "1");
					startActivity(new Intent(StartUpActivity.this,
							GuideActivity.class));
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);

		// 广告页
		imageView = (ImageView)findViewById(R.id.imageview);
		// 广告文本
		linlay_advertise = (LinearLayout)findViewById(R.id.linlay_advertise);
		// 显示倒计时
		count_textview = (TextView)findViewById(R.id.count_textview);
		
		imageView.setOnClickListener(this);
		linlay_advertise.setOnClickListener(this);
		
		/*
		 * 延迟显示广告或进入登录检查
		 */
		handler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
		// The advertisement is refreshed only when version2_first is already set, so not on the
		// first launch.
		if (!"".equals(PhoneBaseUtil.getShareData(StartUpActivity.this,"version2_first"))) {
			/*
			 * 更新广告的内容
			 */
			new Thread(getAdvertise).start();
		}
	}
	
	/**
	 * 检查是否登录
	 */
	private void setLogin() {
		// Stops the countdown so it cannot trigger setLogin again.
		if(mTimer != null){
			mTimer.cancel();
		}
		userToken = PhoneBaseUtil.getShareData(StartUpActivity.this,"user_token");
		String memberId = PhoneBaseUtil.getShareData(StartUpActivity.this,"member_id");
		// A missing token or member id goes straight to message 3 without a network call.
		if ("".equals(userToken) || "".equals(memberId)) {
			handler.sendEmptyMessage(3);
		} else {
			// 已有登录信息,开启线程，进一步检查用户token是否已改变
			new Thread(checkUserTokenRun).start();
		}
	}
	
	/**
	 * 检查用户token是否正确
	 */
	Runnable checkUserTokenRun = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// userToken was read in setLogin before this thread was started.
			params.add(new BasicNameValuePair("userToken", userToken));

			// 签名
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));

			// 发送请求 
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg(
					"https://www.app-service.example/api/login/is_usertoken", params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);

			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				// Only status 1 with errorTopic "login" counts as a valid token. Any other reply
				// sends 3, and a failed request or unparsable reply sends 2 so the retry dialog
				// appears.
				if (status == 1) {// 返回正确码
					String errorTopic = jsonObject.getString("errorTopic");
					if ("login".equals(errorTopic)) {
						isEditedInfo = jsonObject.getBoolean("isEditedInfo");
						handler.sendEmptyMessage(1);
					} else {// user token错误
						handler.sendEmptyMessage(3);
					}
				} else {// 不是正确的返回码
					// 拿不到用户登录信息，重新登录
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview:
			// An image click skips the rest of the countdown and marks that the ad page should
			// open afterwards, but only when the ad has a URL.
			if (!TextUtils.isEmpty(mUrl)) {
				isClick = true;
				setLogin();
			}
			break;
		case R.id.linlay_advertise:
			// A click on the advertisement area skips the rest of the countdown without opening
			// the ad page.
			setLogin();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The statistics and push SDKs are told of each pause and resume.
		StatService.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown timer so it does not keep posting ticks after the activity is
		// destroyed.
		if(mTimer != null){
			mTimer.cancel();
		}
	}
}
