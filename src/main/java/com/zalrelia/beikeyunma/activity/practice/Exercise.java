/*
 * Shows the user's subjects in a drop-down, the latest answer record for the chosen subject, and a
 * list of hot recommended knowledge points. Three signed POST requests run on worker threads in a
 * chain: subjectRunnable, then answerRunnable, then hotRunnable, each reporting to its own
 * main-thread Handler, which starts the next step. Every request maps status 1 to success, 2 to an
 * expired-login dialog, any other status to the server's message, and any exception to a
 * connection-failed toast. Tapping the record or a recommendation opens PracticeActivity with the
 * item URL plus the stored user token, and an "exit_app_action" broadcast closes the page.
 */
package com.zalrelia.beikeyunma.activity.practice;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.practice.HotAdapter;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 练习2级页面
 */
public class Exercise extends Activity {
	private TextView subject_textview;
	private RelativeLayout subject_layout;
	private ListView subject_listview;
	private ImageView search_imageview;
	private TextView recommend_name_textview;
	private TextView right_rate_textview;
	/**
	 * Shown when an answer record exists; anser_null_textview takes its place when the server
	 * reports that there is none.
	 */
	private LinearLayout anser_conetent_layout;
	private TextView anser_null_textview;

	/**
	 * Tracks whether the drop-down (overlay plus subject list) is open. subject_layout toggles it,
	 * and tapping the overlay or picking a subject resets it to false.
	 */
	private boolean isShown = false;

	/**
	 * Filled on the worker thread by subjectRunnable before subjectHandler binds it to the
	 * adapter. Each map holds "subject" (label) and "num" (id sent to the server).
	 */
	private List<HashMap<String, String>> subjectData;
	/**
	 * The same list instance is bound to hotAdapter for the page's lifetime. It is only cleared
	 * and refilled on the main thread, so the list click handler can index it by position.
	 */
	private List<HashMap<String, String>> hotData;
	/**
	 * Read by answerRunnable when it runs. It stays null until a non-empty subject list arrives or
	 * the user picks a subject.
	 */
	private String subject_num;
	private String knowledge;
	private String right_percent;
	private String url;

	private PracticeSubjectAdapter subjectAdapter;
	private ListView recommend_listview;
	private HotAdapter hotAdapter;

	/**
	 * Shown at start and on each subject pick. hotHandler dismisses it at the end of the chain, or
	 * subjectHandler does when the chain stops before the record request.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exercise);

		subject_textview = (TextView) this.findViewById(R.id.subject_textview);
		subject_layout = (RelativeLayout) this.findViewById(R.id.subject_layout);
		final LinearLayout exercise_subject_linearlayout = (LinearLayout) this.findViewById(R.id.exercise_subject_linearlayout);
		subject_listview = (ListView) this.findViewById(R.id.subject_listview);
		search_imageview = (ImageView) this.findViewById(R.id.search_imageview);
		recommend_name_textview = (TextView) this.findViewById(R.id.recommend_name_textview);
		right_rate_textview = (TextView) this.findViewById(R.id.right_rate_textview);
		anser_conetent_layout = (LinearLayout) this.findViewById(R.id.anser_conetent_layout);
		anser_null_textview = (TextView) this.findViewById(R.id.anser_null_textview);
		recommend_listview = (ListView) this.findViewById(R.id.recommend_listview);
		dialog = new LoadingDialog(this);

		subjectData = new ArrayList<HashMap<String, String>>();
		hotData = new ArrayList<HashMap<String, String>>();

		// The dialog stays up across all three chained requests, so it is shown once here rather
		// than per request.
		dialog.show();
		new Thread(subjectRunnable).start();

		search_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Exercise.this, UserSearchActivity.class));
			}
		});

		// The overlay covers the page while the list is open; tapping it closes the drop-down
		// without changing the subject.
		exercise_subject_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exercise_subject_linearlayout.setVisibility(View.GONE);
				subject_listview.setVisibility(View.GONE);
				isShown = false;
			}
		});

		anser_conetent_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Exercise.this, PracticeActivity.class);
				// The token is joined with "&", so the record URL from the server is expected to
				// carry a query string already.
				intent.putExtra("url", url + "&userToken=" + PhoneBaseUtil.getShareData(Exercise.this, "user_token"));
				startActivity(intent);
			}
		});

		recommend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Exercise.this, PracticeActivity.class);
				// The position maps straight into hotData because that list is the one hotAdapter
				// displays.
				intent.putExtra("url", hotData.get(position).get("url") + "&userToken=" + PhoneBaseUtil.getShareData(Exercise.this, "user_token"));
				startActivity(intent);
			}
		});

		subject_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShown) {
					exercise_subject_linearlayout.setVisibility(View.GONE);
					subject_listview.setVisibility(View.GONE);
					isShown = false;
				} else {
					exercise_subject_linearlayout.setVisibility(View.VISIBLE);
					subject_listview.setVisibility(View.VISIBLE);
					isShown = true;
				}
			}
		});

		subject_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pick updates the label and subject_num first, so the answerRunnable started
				// below sends the new subject. Clearing hotData hides stale recommendations until
				// hotHandler refills it.
				subject_textview.setText(String.valueOf(subjectData.get(position).get("subject")));
				subject_num = String.valueOf(subjectData.get(position).get("num"));
				hotData.clear();
				if (hotAdapter != null) {
					hotAdapter.notifyDataSetChanged();
				}
				dialog.show();
				new Thread(answerRunnable).start();
				subject_listview.setVisibility(View.GONE);
				exercise_subject_linearlayout.setVisibility(View.GONE);
				isShown = false;
			}
		});

		// Registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
	}

	/**
	 * Runs off the main thread because it does blocking network I/O. It writes subjectData there,
	 * before posting code 1.
	 */
	private Runnable subjectRunnable = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(Exercise.this, "user_token")));

			// The signature is computed before it is added to the list, so it covers only the
			// userToken pair.
			String returnSign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", returnSign));

			String result = new HttpUtil().postMsg("https://www.study-service.example/api/subject/my_list", params);
			// A null reply, non-JSON text, a non-object value (ClassCastException) or a missing
			// field all end in the catch, which posts code 2.
			JSONTokener jsonTokener = new JSONTokener(result);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

				int status = jsonObject.getInt("status");
				if (status == 1) {
					// Appends without clearing; this runnable starts only once per onCreate, so
					// entries are not duplicated.
					for (int i = 0; i < jsonObject.getJSONArray("content").length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("subject", jsonObject.getJSONArray("content").getJSONObject(i).getString("subject"));
						map.put("num", jsonObject.getJSONArray("content").getJSONObject(i).getString("num"));
						subjectData.add(map);
					}
					subjectHandler.sendEmptyMessage(1);
				} else if (status == 2) {
					subjectHandler.sendEmptyMessage(33);
				} else {
					Message messageA = new Message();
					messageA.what = 3;
					messageA.obj = jsonObject.getString("messinfo");
					subjectHandler.sendMessage(messageA);
				}

			} catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	private Handler subjectHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// On an empty list the label keeps its layout text and subject_num stays null, yet
				// the record request below still starts.
				if (!subjectData.isEmpty()) {
					subject_textview.setText(subjectData.get(0).get("subject"));
					subject_num = String.valueOf(subjectData.get(0).get("num"));
				}
				subjectAdapter = new PracticeSubjectAdapter(Exercise.this, subjectData);
				subject_listview.setAdapter(subjectAdapter);
				// The dialog is deliberately left showing, because the chain continues with the
				// record and hot requests.
				new Thread(answerRunnable).start();
				break;

			case 2:
				Toast.makeText(Exercise.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(Exercise.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;

			case 33: {
				// This handler and the codes 34 and 35 are handed to the dialog; cases 34 and 35
				// below handle those codes.
				final TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(Exercise.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				// Showing a dialog for an activity that is finishing can fail with a window-token
				// error, so it is skipped then.
				if (!Exercise.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			}

			case 34:
				// Opens login, then broadcasts exit, which finishes this page and every other page
				// listening for that action.
				startActivity(new Intent(Exercise.this, LoginActivity.class));
				Exercise.this.sendBroadcast(new Intent("exit_app_action"));
				break;

			case 35:
				Exercise.this.sendBroadcast(new Intent("exit_app_action"));
				break;

			default:
				break;
			}
			// 科目没有取到时，后续请求不会开始
			if (msg.what != 1 && dialog.isShowing()) {
				dialog.dismiss();
			}
		};
	};

	/**
	 * Sends the current subject_num with the token. It stores knowledge, right_percent and url in
	 * fields on the worker thread before posting code 1, which reads them.
	 */
	private Runnable answerRunnable = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("subject", subject_num));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(Exercise.this, "user_token")));

			String returnSign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", returnSign));

			String result = new HttpUtil().postMsg("https://www.study-service.example/api/test/get_answer_record", params);
			JSONTokener jsonTokener = new JSONTokener(result);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

				int status = jsonObject.getInt("status");
				if (status == 1) {
					// Only the first element of "content" is used. An empty array throws, and the
					// user sees the connection-failed toast.
					knowledge = jsonObject.getJSONArray("content").getJSONObject(0).getString("knowledge");
					right_percent = jsonObject.getJSONArray("content").getJSONObject(0).getString("right_percent");
					url = jsonObject.getJSONArray("content").getJSONObject(0).getString("url");
					answerHandler.sendEmptyMessage(1);
				} else if (status == 2) {
					answerHandler.sendEmptyMessage(33);
				} else {
					Message messageA = new Message();
					messageA.what = 3;
					messageA.obj = jsonObject.getString("messinfo");
					answerHandler.sendMessage(messageA);
				}

			} catch (Exception e) {
				e.printStackTrace();
				answerHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Whatever the record outcome, the hot request starts afterwards, so hotHandler always ends up
	 * dismissing the loading dialog.
	 */
	private Handler answerHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				anser_conetent_layout.setVisibility(View.VISIBLE);
				anser_null_textview.setVisibility(View.GONE);
				recommend_name_textview.setText(knowledge);
				right_rate_textview.setText(right_percent);
				break;

			case 2:
				Toast.makeText(Exercise.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				break;

			case 3:
				// Exact match on the server's no-record message. It switches to the empty-state
				// text instead of a toast. Any other wording, even a slightly different one, shows
				// as a toast.
				if ("没有答题记录".equals(String.valueOf(msg.obj))) {
					anser_conetent_layout.setVisibility(View.GONE);
					anser_null_textview.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(Exercise.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
				break;

			case 33: {
				final TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(Exercise.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!Exercise.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			}

			case 34:
				startActivity(new Intent(Exercise.this, LoginActivity.class));
				Exercise.this.sendBroadcast(new Intent("exit_app_action"));
				break;

			case 35:
				Exercise.this.sendBroadcast(new Intent("exit_app_action"));
				break;

			default:
				break;
			}
			// Runs after every message, including codes 34 and 35 from the login dialog, so a
			// dialog button press also starts a hot request.
			new Thread(hotRunnable).start();
		};
	};

	/**
	 * Asks for up to 6 recommendations ("length" = 6); unlike the record request, it does not send
	 * the subject.
	 */
	private Runnable hotRunnable = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("length", "6"));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(Exercise.this, "user_token")));

			String returnSign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", returnSign));

			String result = new HttpUtil().postMsg("https://www.study-service.example/api/test/get_hot_knowledge_recommend", params);
			JSONTokener jsonTokener = new JSONTokener(result);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

				int status = jsonObject.getInt("status");
				if (status == 1) {
					// 在此填好，由hotHandler替换界面上的列表
					List<HashMap<String, String>> hotData = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonObject.getJSONArray("content").length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("url", String.valueOf(jsonObject.getJSONArray("content").getJSONObject(i).getString("url")));
						map.put("knowledge", String.valueOf(jsonObject.getJSONArray("content").getJSONObject(i).getString("knowledge")));
						hotData.add(map);
					}
					// The freshly built list travels as the message object, so the field itself is
					// only changed on the UI thread.
					hotHandler.sendMessage(hotHandler.obtainMessage(1, hotData));
				} else if (status == 2) {
					hotHandler.sendEmptyMessage(33);
				} else {
					Message messageA = new Message();
					messageA.what = 3;
					messageA.obj = jsonObject.getString("messinfo");
					hotHandler.sendMessage(messageA);
				}

			} catch (Exception e) {
				e.printStackTrace();
				hotHandler.sendEmptyMessage(2);
			}
		}
	};

	private Handler hotHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Refilling in place keeps the adapter's list reference valid. The adapter is
				// created on the first result and only notified on later ones.
				hotData.clear();
				hotData.addAll((List<HashMap<String, String>>) msg.obj);
				if (hotAdapter == null) {
					hotAdapter = new HotAdapter(Exercise.this, hotData);
					recommend_listview.setAdapter(hotAdapter);
				} else {
					hotAdapter.notifyDataSetChanged();
				}
				break;

			case 2:
				Toast.makeText(Exercise.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				break;

			case 3:
				Toast.makeText(Exercise.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;

			case 33: {
				final TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(Exercise.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!Exercise.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			}

			case 34:
				startActivity(new Intent(Exercise.this, LoginActivity.class));
				Exercise.this.sendBroadcast(new Intent("exit_app_action"));
				break;

			case 35:
				Exercise.this.sendBroadcast(new Intent("exit_app_action"));
				break;

			default:
				break;
			}
			// The end of the chain, so the dialog is closed here for every outcome.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		};
	};

	/**
	 * 返回按钮事件
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The StatService onPause/onResume pair brackets each visible session of the page for
		// statistics.
		StatService.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};

	/**
	 * Finishes the page when any screen broadcasts the exit action, for example the login-expired
	 * dialog's buttons.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				Exercise.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
		// That is caught, so destruction always completes.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
