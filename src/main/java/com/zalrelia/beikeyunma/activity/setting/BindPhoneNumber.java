/*
 * Lets a signed-in user bind a new phone number in two steps: request an SMS code, then submit the
 * number. Tapping the code button checks the number and makes a four-digit code on the device. A
 * worker thread posts the code and number to the SMS endpoint, and the result comes back as a
 * message to getVerificationHandler. That handler starts a one-second countdown and listens for an
 * incoming SMS to fill in the code. Tapping next compares the typed code and number with the ones
 * saved at request time, then a second worker posts the bind request and bindHandler reports the
 * result. Workers and handlers share phoneNumber, verificationCode and waitDialog, and an
 * exit_app_action broadcast closes the screen.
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
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

/**
 * 绑定手机号码
 */
public class BindPhoneNumber extends Activity{

	/**
	 * Trimmed number captured when a code is requested; both workers send it, and the next step
	 * requires the field to still match it.
	 */
	private String phoneNumber = "";
	/**
	 * Four-digit code generated on each code request and sent to the SMS endpoint; the next step
	 * compares the typed code against it.
	 */
	private String verificationCode = "";
	
	private EditText phone_num_edittext; //手机号码
	private EditText verify_num_edittext; //验证码
	private TextView get_verification_button_textview; //获取验证码按钮
	private TextView next_step_button_textview; //下一步按钮
	
	/**
	 * Shown before each worker starts and dismissed at the end of every handler message.
	 */
	private LoadingDialog waitDialog; //等待框
	
	/**
	 * Seconds left before the code button is enabled again; reset to 61 on each successful send
	 * and decremented by each timer tick.
	 */
	private int countDown = 120; //倒计时
	
	/**
	 * Timer and task that drive the countdown; both are cancelled and nulled when it reaches zero.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * 绑定手机线程
	 */
	Runnable bindRunnable = new Runnable(){

		@Override
		public void run() {
			// Phone and stored user token go in first and the signature is appended last, since it
			// is computed from the list as built so far.
			List <NameValuePair> params = new ArrayList <NameValuePair> ();
			params.add(new BasicNameValuePair("phone",phoneNumber)); //手机号
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(BindPhoneNumber.this, "user_token"))); //用户token
			
			String signature = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signature)); //签名
			
			String content = new HttpUtil().postMsg("https://www.service.example/api/member/editphone", params);
			JSONTokener jsonTokener = new JSONTokener(content);
			
			try {
				
				// A response that fails to parse, is not a JSON object or lacks a key falls to the
				// catch and is reported as code 2.
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				
				int status = jsonObject.getInt("status");
				// Status 1 saves the server's returned number as the local phone_number before
				// reporting success, 2 means the login expired, and any other status forwards the
				// server's errorTopic text as code 3.
				if(status == 1){ //表示成功
					
					String phone = jsonObject.getString("content");
					PhoneBaseUtil.setShareData(BindPhoneNumber.this, "phone_number", phone);
					
					bindHandler.sendEmptyMessage(1);
					
				}else if(status == 2){ //表示登录过期
					
					bindHandler.sendEmptyMessage(33);
				}
				else{
					
					Message message = new Message();
					message.what = 3;
					message.obj = jsonObject.getString("errorTopic");
					
					bindHandler.sendMessage(message);
				}
				
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				bindHandler.sendEmptyMessage(2);
			}
		}
		
	};
	
	/**
	 * 绑定手机线程处理
	 */
	Handler bindHandler = new Handler(){
		
		// Runs on the UI thread because the handler is created while the activity is built there,
		// so workers post codes here instead of touching views. Codes: 1 success, 2 request or
		// parse failure, 3 server message text, 33 expired login, 34 and 35 the dialog's re-login
		// and exit choices.
		public void handleMessage(Message message){
			
			switch(message.what){
			
			case 1:
				
				Toast.makeText(BindPhoneNumber.this, "绑定手机成功！", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent("action_change_phone_success");
				
				finish();
				break;
				
			case 2:
				
				Toast.makeText(BindPhoneNumber.this, "绑定手机失败！", Toast.LENGTH_SHORT).show();
				break;
				
			case 3:
				
				Toast.makeText(BindPhoneNumber.this, String.valueOf(message.obj), Toast.LENGTH_SHORT).show();
				break;
				
		//登录过期弹出对话框
			case 33:
				
				// The dialog gets this handler and the codes 34 and 35 for its two buttons. Back
				// and outside taps cannot dismiss it, and it is only shown while the activity is
				// not finishing.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(BindPhoneNumber.this, getString(R.string.login_unused), this,
				34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				
				if(!isFinishing()){
					
					loginUnusedDialog.show();
				}
				break;
				
			case 34: //重新登陆
				
				// Opens login, then broadcasts exit_app_action so that this screen, through
				// exitReceiver, and any other listeners close.
				startActivity(new Intent(BindPhoneNumber.this, LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				
				break;
				
			case 35: //退出app
				
				sendBroadcast(new Intent("exit_app_action"));
				
				break;	
			}
			
			// Runs after every code, so the wait dialog shown before a worker started closes
			// whatever the outcome.
			if(waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}
	};
	
	/**
	 * 获取验证码线程
	 */
	Runnable getVerificationRunnable = new Runnable(){

		@Override
		public void run() {
			
			// Sends the number, the locally generated code, type zc and the user token; as in the
			// bind request, the signature is computed over these and appended last.
			List <NameValuePair> params = new ArrayList <NameValuePair> ();
			params.add(new BasicNameValuePair("mb",phoneNumber)); //手机号码
			params.add(new BasicNameValuePair("txt",verificationCode)); //验证码
			params.add(new BasicNameValuePair("type","zc"));
			params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(BindPhoneNumber.this, "user_token"))); //用户token
			
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature",signStr)); //签名
			
			String url = "https://www.service.example/api/sms/send";
			String content = new HttpUtil().postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(content);
			
			try{
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				
				int status = jsonObject.getInt("status");
				
				// Status 1 maps to 16 and a parse failure to 17; status 2 and other statuses map
				// to 33 and 3 as in the bind worker.
				if(status == 1){
					
					getVerificationHandler.sendEmptyMessage(16);
				}else if(status == 2){
					
					getVerificationHandler.sendEmptyMessage(33);
				}
				else{
					
					Message message = new Message();
					message.what = 3;
					message.obj = jsonObject.getString("errorTopic");
					
					getVerificationHandler.sendMessage(message);
				}
				
			}catch(Exception e){
				e.printStackTrace();
				getVerificationHandler.sendEmptyMessage(17);
			}
		
			
		}
	};
	
	/**
	 * 获取验证码线程处理 
	 */
	Handler getVerificationHandler = new Handler(){
		
		// Also runs the countdown: code 16 starts it and each timer tick posts 19 back here, so
		// button updates happen on the UI thread.
		public void handleMessage(Message message){
			
			switch(message.what){
			
			case 3:
				
				Toast.makeText(BindPhoneNumber.this, String.valueOf(message.obj), Toast.LENGTH_SHORT).show();
				break;
				
			case 16: //获取验证码成功
				
				Toast.makeText(BindPhoneNumber.this, getString(R.string.send_verification_success), Toast.LENGTH_SHORT).show();
				
				// Drops any receiver left from an earlier send before registering again;
				// unregistering one that is not registered throws, hence the catch.
				try{
					unregisterReceiver(SmsReceiver);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				
				// Highest priority, so this receiver is among the first to get the incoming SMS
				// broadcast.
				intentFilter.setPriority(Integer.MAX_VALUE);
				
				registerReceiver(SmsReceiver, intentFilter);
			
				
				//设置倒计时
				countDown = 61;
				
				timer = new Timer();
				timerTask = new TimerTask(){

					@Override
					public void run() {
						getVerificationHandler.sendEmptyMessage(19);						
					}
					
				};
			 
				// Ticks every 1000 ms on the timer's own thread, which is why the task only posts
				// 19 rather than touching the button.
				timer.schedule(timerTask, 0, 1000);
				break;
				
			case 17:
				
				Toast.makeText(BindPhoneNumber.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 19: //计时器
				
				// Each tick shows the remaining seconds in brackets under the resend text and
				// keeps the button gray and disabled until zero.
				countDown--;
				
				get_verification_button_textview.setText(getString(R.string.send_verification_again)+"\n"+getString(R.string.brackets_left)
						+countDown+getString(R.string.brackets_right));
				
				if(countDown <= 0){ //倒计时结束
					
					get_verification_button_textview.setText(R.string.send_verification_again);
					get_verification_button_textview.setBackgroundResource(R.drawable.shape_red_button);
					get_verification_button_textview.setEnabled(true);
					
					
					// Cancelling both stops further 19 messages; nulling them lets a later send
					// create fresh ones.
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					
					if(timerTask != null){
						timerTask.cancel();
						timerTask = null;
					}
					
				}
				else{
					
					get_verification_button_textview.setBackgroundResource(R.drawable.shape_gray_button);
					get_verification_button_textview.setEnabled(false);
					
				}
				break;
				
			case 33:
				
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(BindPhoneNumber.this, getString(R.string.login_unused), this,
				34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				
				if(!isFinishing()){
					
					loginUnusedDialog.show();
				}
				break;
				
			case 34: //重新登陆
				
				startActivity(new Intent(BindPhoneNumber.this, LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				
				break;
				
			case 35: //退出app
				
				sendBroadcast(new Intent("exit_app_action"));
				
				break;
			}
				
				
				// Dismissed after every message, ticks included, so the dialog from the code
				// request closes once the result arrives.
				if(waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be requested before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bind_phone_number);
		
		phone_num_edittext = (EditText) findViewById(R.id.phone_num_edittext);
		verify_num_edittext = (EditText) findViewById(R.id.verify_num_edittext);
		get_verification_button_textview = (TextView) findViewById(R.id.get_verification_button_textview);
		next_step_button_textview = (TextView) findViewById(R.id.next_step_button_textview);
		
		waitDialog = new LoadingDialog(this);
		
		get_verification_button_textview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phone_num_edittext.getWindowToken(), 0);
				
				phoneNumber = phone_num_edittext.getText().toString().trim();
				// Accepts only 11 characters that Util.isNumeric approves; anything else shows a
				// toast and sends nothing.
				if(phoneNumber.length() == 11 && Util.isNumeric(phoneNumber)){
					
					//产生4位随机数
					Random random = new SecureRandom();
					// Four digits from SecureRandom are appended as text, so leading zeros stay:
					// draws 0, 3, 7, 9 give 0379.
					verificationCode = "";
					for(int i = 0; i < 4; i++){
						verificationCode += random.nextInt(10);
					}
					
					// Shown here and dismissed by the handler once the worker posts its result.
					waitDialog.show();
					
					new Thread(getVerificationRunnable).start();
				}
				else{
					
					Toast.makeText(BindPhoneNumber.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}

			}
			
		});
		
		next_step_button_textview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The typed code must equal the one generated at the last request, and the
				// untrimmed field text must still equal the trimmed number captured then. Editing
				// the number after requesting a code therefore blocks binding.
				if(verificationCode.equals(String.valueOf(verify_num_edittext.getText()))){ //验证码正确
					if(phoneNumber.equals(String.valueOf(phone_num_edittext.getText()))){ //手机号码正确
						
						waitDialog.show();
						
						new Thread(bindRunnable).start();
						
					}
					else{
						
						Toast.makeText(BindPhoneNumber.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
					}
				}
				else{ //验证码不正确
					
					Toast.makeText(BindPhoneNumber.this, "验证码不正确", Toast.LENGTH_SHORT).show();
				}

			}
		
		});
		
		// exitReceiver stays registered for the whole activity: registered here, unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
	}
	
	/**
	 * Fills in the code from an incoming SMS. It is registered only after a successful send and
	 * removes itself once a message containing the app name arrives.
	 */
	BroadcastReceiver SmsReceiver = new BroadcastReceiver(){
		
		public void onReceive(Context context, Intent intent){
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				 Bundle bundle = intent.getExtras();  
	                //获取短信信息，这里通过“pdus”，取出短信的字节数组；pdus是protocl data unit的缩写  
	                Object[] pdu = (Object[]) bundle.get("pdus");  
	                //对获取到的pdu进行转换，最终形成的是一个smsMessage数组，因为每条短信最多140位，超出长度又会被切分为多条  
	                SmsMessage[] message = new SmsMessage[pdu.length];  
	                // A long SMS arrives split across several PDUs, so the bodies are joined in
	                // order before searching.
	                StringBuilder content = new StringBuilder();  
	                for (int i = 0; i < pdu.length; i++) {  
	                    message[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);  
	                    //单条短信会在这里输出  
	                    content.append(message[i].getDisplayMessageBody());  
	                }  
	  
	                String c = content.toString();  
	                
	                // Only messages containing the app name are treated as the code SMS; others
	                // leave the receiver registered.
	                if(c.indexOf(getString(R.string.app_name)) >= 0){
	                
		                if(c.indexOf(getString(R.string.colon)) >= 0){
		                
		                	// Takes the four characters after the first colon string, matching the
		                	// four-digit code: a colon at index 10 yields substring(11, 15).
		                	String verify = c.substring(c.indexOf(getString(R.string.colon))+1, c.indexOf(getString(R.string.colon))+5);
		                
		                	verify_num_edittext.setText(verify);
		                }
		                
		                try{
		                	
		                	// Removes itself after handling the code SMS so later messages are
		                	// ignored; the catch absorbs the exception from a repeat unregister.
		                	unregisterReceiver(this);
		                }catch(Exception e){
		                	e.printStackTrace();
		                }
	                }
	                
			}
		}
	};
	
	/**
	 * 在其他组件中发送exit_app_action广播,即可退出app
	 */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver(){
    	@Override
		public void onReceive(Context context, Intent intent){
    		
			// Any component can close this screen by broadcasting exit_app_action; the
			// login-expired choices use this path too.
			if("exit_app_action".equals(intent.getAction())){
				
				finish();
			}
    	}
    };
	
	/**
	 * 返回
	 * @param view
	 */
	public void onBack(View view){
		
		// Ends the screen without binding.
		finish();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with the onResume call so the statistics service can time this page.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		try{
			// Undoes the registration from onCreate; the catch absorbs the exception thrown if it
			// is no longer registered.
			unregisterReceiver(exitReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
