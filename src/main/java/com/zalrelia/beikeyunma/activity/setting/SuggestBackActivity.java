/*
 * Shows a feedback form with a message box and a QQ box, posts the entry on a background thread
 * and reports the server's answer. A click on the submit view copies both fields into shared
 * fields, shows a loading dialog and starts suggestRun, which signs and posts the request and
 * turns the JSON status into a message code for handler. handler, on the main thread, dismisses
 * the dialog and shows a toast, or on an expired login offers a choice that ends in the
 * exit_app_action broadcast. exitReceiver finishes this screen on that broadcast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *
 * 意见反馈类
 *
 */
public class SuggestBackActivity extends Activity {

	/**
	 * 意见反馈输入框
	 */
	private EditText suggestback_suggestion_edittext;
	
	/**
	 * 提交意见反馈按钮
	 */
	private TextView suggestback_sbumit_button_textview;
	
	/**
	 * 用户自己的qq输入框
	 */
	private EditText suggestback_suggestion_qq_edittext;
	
	/**
	 * 意见反馈内容
	 */
	private String suggestion = "";
	
	/**
	 * 用户输入的QQ
	 */
	private String qqStr = "";
	
	private LoadingDialog waitingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, since window features must be requested before content
		// is set.
		setContentView(R.layout.suggestback);
		waitingDialog = new LoadingDialog(this);
		suggestback_suggestion_edittext=(EditText) findViewById(R.id.suggestback_suggestion_edittext);
		suggestback_sbumit_button_textview=(TextView) findViewById(R.id.suggestback_sbumit_button_textview);
		suggestback_suggestion_qq_edittext=(EditText) findViewById(R.id.suggestback_suggestion_qq_edittext);
		suggestback_sbumit_button_textview.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in fields so that suggestRun, running on another thread, can read
					// them.
					suggestion = suggestback_suggestion_edittext.getText().toString().trim();
					qqStr = suggestback_suggestion_qq_edittext.getText().toString().trim();
					// Rejected only when both fields are empty; text without a QQ number, or a QQ
					// number without text, is still submitted.
					if("".equals(suggestion)&&"".equals(qqStr)){
						Toast.makeText(SuggestBackActivity.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
					}else {
						// The dialog is skipped if the activity is already finishing.
						if(!isFinishing()){
							waitingDialog.show();
						}
						// 开启线程提交意见反馈内容
						new Thread(suggestRun).start();
					}
				}
			}
		);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter it = new IntentFilter();
		it.addAction("exit_app_action");
		registerReceiver(exitReceiver,it);
	}
	
	/**
	 * 意见反馈
	 */
	private Runnable suggestRun=new Runnable(){
		@Override															 
		public void run() {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// QQ, platform and text are joined into one field, e.g. "12345" and "slow" give
			// "12345--Android--slow".
			params.add(new BasicNameValuePair("content",qqStr+"--"+"Android"+"--"+suggestion));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SuggestBackActivity.this, "user_token")));

			// Computed from the two entries added so far, then appended last, so the signature is
			// not part of its own input.
			String sig = Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sig));
			
			HttpUtil hu=new HttpUtil();
			String resultStr = hu.postMsg("https://www.app-backend.example/api/opinion/add", params);
			// A failed parse, a reply that is not an object, or a missing key all fall to the
			// catch below.
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				// Status 1 maps to code 1 (toast and close), 2 to code 33 (login expired),
				// anything else to code 3 (toast, form stays open).
				int resultCode=jsonObject.getInt("status");	
				if (resultCode == 1) {
					String errorTopic=jsonObject.getString("errorTopic");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = errorTopic;
					handler.sendMessage(msg);
				}
				else if(resultCode==2){
					handler.sendEmptyMessage(33);
				}else {
					String errorTopic=jsonObject.getString("errorTopic");
					Message msg = new Message();
					msg.what = 3;
					msg.obj = errorTopic;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Code 3 with a generic connection message, so the dialog is still dismissed.
				handler.sendMessage(handler.obtainMessage(3, getString(R.string.connection_failed)));
			}
		}		
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 33:
				// Receives this handler and codes 34 and 35, which the cases below handle; it
				// cannot be dismissed without a choice.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(SuggestBackActivity.this,getString(R.string.login_unused),handler,34,35,getString(R.string.login_again),getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing()){
					loginUnusedDialog.show();
				}
				break;
			case 34:
				// Opens login, then broadcasts exit so this screen and any other listener close.
				Intent intent = new Intent(SuggestBackActivity.this, LoginActivity.class);
				startActivity(intent);
				Intent it = new Intent("exit_app_action");
				SuggestBackActivity.this.sendBroadcast(it);
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 1:
				if(!isFinishing()){
					if(waitingDialog.isShowing()){
						waitingDialog.dismiss();
					}
				}
				Toast.makeText(SuggestBackActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Only code 1 closes the form; code 3 leaves the entered text for another try.
				finish();
				break;
			case 3:
				if(!isFinishing()){
					if(waitingDialog.isShowing()){
						waitingDialog.dismiss();
					}
				}
				Toast.makeText(SuggestBackActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};	
	/**
	 * 暂停计数
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume below so page time is counted only while visible.
		StatService.onPause(this);
	}
	
	/**
	 * 恢复计数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it just closes the screen.
	 */
	public void onSuggestBack(View v){
		finish();
	}
	
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("exit_app_action".equals(intent.getAction())){
				finish();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Guarded because unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
