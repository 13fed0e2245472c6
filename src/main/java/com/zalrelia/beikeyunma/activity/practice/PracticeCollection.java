/*
 * Shows the user's collected knowledge items for one subject at a time, loaded page by page from a
 * signed HTTP API. On creation a background thread fetches the subject list. Its handler fills the
 * subject drop-down, selects the first subject and starts the first page load. Each page is
 * fetched on another background thread and handed to collectHandler on the main thread, which
 * appends it to collectData and builds or refreshes the adapter. Scrolling to the bottom or
 * picking another subject starts a new load, and the isLoad flag stops fetches from overlapping.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.practice.PracticeCollectionAdapter;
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

public class PracticeCollection extends Activity {

	/**
	 * Tracks whether the subject drop-down list is visible; the header click toggles it and
	 * picking a subject clears it.
	 */
	private boolean isShown = false;
	/**
	 * Set once a page returns fewer than 12 items; it blocks further scroll loads and makes
	 * refreshData remove the loading footer.
	 */
	private boolean isLastPage = false;
	/**
	 * Set on the main thread before a page thread starts and cleared by collectHandler after any
	 * message, so subject changes and scroll loads never run two fetches at once.
	 */
	private boolean isLoad = false;
	private TextView subject_textview;
	private RelativeLayout subject_layout;
	private ListView subject_listview;
	private ListView content_listview;
	private PracticeSubjectAdapter subjectAdapter;
	private PracticeCollectionAdapter myCollectionAdapter;
	private List<HashMap<String, String>> subjectData;
	private List<HashMap<String, String>> collectData;
	/**
	 * One-based page index sent to the server; reset to 1 on a subject change and incremented
	 * before each scroll load.
	 */
	private int page = 1;
	private LoadingDialog dialog;
	private View footView;
	/**
	 * The "num" of the chosen subject, read by collectRunnable as the subject filter.
	 */
	private String subject_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.practice_collection);

		subject_textview = (TextView) findViewById(R.id.subject_textview);
		subject_layout = (RelativeLayout) findViewById(R.id.subject_layout);
		subject_listview = (ListView) findViewById(R.id.subject_listview);
		content_listview = (ListView) findViewById(R.id.content_listview);
		subjectData = new ArrayList<HashMap<String, String>>();
		collectData = new ArrayList<HashMap<String, String>>();
		dialog = new LoadingDialog(PracticeCollection.this);

		// The subject list comes first because collectRunnable needs subject_num, which
		// subjectHandler sets before it starts the first page load.
		new Thread(subjectRunnable).start();

		subject_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShown) {
					subject_listview.setVisibility(View.GONE);
					isShown = false;
				} else {
					subject_listview.setVisibility(View.VISIBLE);
					isShown = true;
				}
			}
		});
		subject_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 上一次加载还没有结束
				if (isLoad) {
					return;
				}
				subject_textview.setText(String.valueOf(subjectData.get(position)
						.get("subject")));
				subject_num = String
						.valueOf(subjectData.get(position).get("num"));
				// Clearing and notifying first empties the visible list at once; resetting page
				// and isLastPage restarts paging for the new subject.
				collectData.clear();
				if (myCollectionAdapter != null) {
					myCollectionAdapter.notifyDataSetChanged();
				}
				page = 1;
				isLastPage = false;
				dialog.show();
				isLoad = true;
				new Thread(collectRunnable).start();
				subject_listview.setVisibility(View.GONE);
				isShown = false;
			}
		});

		// 注册BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("exit_app_action");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(exitReceiver, intentFilter);
	}

	/**
	 * Runs on the main thread. Message codes: 1 subject list ready, 2 request or parse failure, 3
	 * server message in obj, 33 account no longer usable.
	 */
	private Handler subjectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// With an empty subject list the label is left unchanged, subject_num stays null,
				// and the first page is still requested.
				if (!subjectData.isEmpty()) {
					subject_textview.setText(subjectData.get(0).get(
							"subject"));
					subject_num = String
							.valueOf(subjectData.get(0).get("num"));
				}
				subjectAdapter = new PracticeSubjectAdapter(
						PracticeCollection.this, subjectData);
				subject_listview.setAdapter(subjectAdapter);
				isLoad = true;
				new Thread(collectRunnable).start();
				break;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(PracticeCollection.this,
						getResources().getString(R.string.connection_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(PracticeCollection.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 33:
				// 帐号未使用或已被异地登录，强制退出
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// This handler and the codes 34 and 35 are passed to the dialog; the cases below
				// handle those codes as re-login and exit.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						PracticeCollection.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!PracticeCollection.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case 34: // 重新登录
				startActivity(new Intent(PracticeCollection.this,
						LoginActivity.class));
				// The broadcast reaches exitReceiver, which finishes this screen after the login
				// screen has been started.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35: // 退出程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
		}
	};

	private Runnable subjectRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(PracticeCollection.this, "user_token")));
			// The signature is computed over the parameters before it is appended, so it is not
			// part of its own input.
			String sign = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", sign));
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.postMsg(
					"https://www.service.example/api/subject/my_list", param);
			JSONTokener jsonParse = new JSONTokener(result);
			try {
				JSONObject json = (JSONObject) jsonParse.nextValue();
				int status = json.getInt("status");
				if (status == 1) {
					// On status 1, each element of "content" must carry "subject" and "num"; a
					// missing key throws and is reported as code 2.
					for (int i = 0; i < json.getJSONArray("content").length(); i++) {
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("subject", json.getJSONArray("content")
								.getJSONObject(i).getString("subject"));
						hashmap.put("num", json.getJSONArray("content")
								.getJSONObject(i).getString("num"));
						subjectData.add(hashmap);
					}
					subjectHandler.sendEmptyMessage(1);
				} else if (status == 2) {
					// 帐号未使用或已被异地登录，强制退出
					subjectHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = json.getString("messinfo");
					subjectHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a non-JSON reply, a missing key or a failed cast, becomes
				// code 2.
				subjectHandler.sendEmptyMessage(2);
			}
		}
	};

	private Handler collectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the page list built in collectRunnable. It is appended rather than
				// swapped in, so pages add up in one list shared with the adapter.
				collectData.addAll((List<HashMap<String, String>>) msg.obj);
				if (myCollectionAdapter == null) {
					initData();
				} else {
					refreshData();
				}
				break;
			case 2:
				Toast.makeText(PracticeCollection.this,
						getResources().getString(R.string.connection_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(PracticeCollection.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 33:
				// 帐号未使用或已被异地登录，强制退出
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						PracticeCollection.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!PracticeCollection.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case 34: // 重新登录
				startActivity(new Intent(PracticeCollection.this,
						LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35: // 退出程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
			// Runs after every case, so any reply, even an error, re-enables loading and hides the
			// dialog.
			isLoad = false;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	private Runnable collectRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// A page size of 12 matches the less-than-12 last-page check below.
			param.add(new BasicNameValuePair("length", "12"));
			param.add(new BasicNameValuePair("page", page + ""));
			param.add(new BasicNameValuePair("subject", subject_num));
			param.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(PracticeCollection.this, "user_token")));
			String sign = Util.getSign(param);
			param.add(new BasicNameValuePair("signature", sign));
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.postMsg(
					"https://www.service.example/api/test/get_fav_knowledge", param);
			JSONTokener jsonParse = new JSONTokener(result);
			try {
				JSONObject json = (JSONObject) jsonParse.nextValue();
				int status = json.getInt("status");
				if (status == 1) {
					// 这一页在此填好，由collectHandler加到界面上的列表
					List<HashMap<String, String>> collectData = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < json.getJSONArray("content").length(); i++) {
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("knowledge", json.getJSONArray("content")
								.getJSONObject(i).getString("knowledge"));
						hashmap.put("count", json.getJSONArray("content")
								.getJSONObject(i).getString("count"));
						hashmap.put("url", json.getJSONArray("content")
								.getJSONObject(i).getString("url"));
						collectData.add(hashmap);
					}
					// An odd count is padded with one blank row so the count is even. For example,
					// 7 items become 8 rows.
					if (json.getJSONArray("content").length() % 2 != 0) {
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("knowledge", "");
						hashmap.put("count", "");
						hashmap.put("url", "");
						collectData.add(hashmap);
					}
					if (json.getJSONArray("content") == null)
						isLastPage = true;
					// The check uses the raw item count, not the padded one. For example, 12 items
					// keeps paging open, while 7 items marks this page as the last.
					if (json.getJSONArray("content").length() < 12)
						isLastPage = true;
					collectHandler.sendMessage(collectHandler.obtainMessage(1, collectData));
				} else if (status == 2) {
					// 帐号未使用或已被异地登录，强制退出
					collectHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = json.getString("messinfo");
					collectHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				collectHandler.sendEmptyMessage(2);
			}
		}
	};

	private void initData() {
		if (!isLastPage) {
			// The loading footer is added only while more pages may follow. It is added before
			// setAdapter, as older ListView versions require.
			footView = LayoutInflater.from(PracticeCollection.this).inflate(
					R.layout.listview_loading_footer, null);
			content_listview.addFooterView(footView);
		}
		myCollectionAdapter = new PracticeCollectionAdapter(
				PracticeCollection.this, collectData);
		content_listview.setAdapter(myCollectionAdapter);
		content_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !isLastPage && !isLoad) {
						isLoad = true;
						// Incremented on the main thread before the thread starts, so the request
						// reads the new page number.
						page++;
						new Thread(collectRunnable).start();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void refreshData() {
		if (isLastPage) {
			// Once the final page has arrived, the loading footer is no longer needed.
			content_listview.removeFooterView(footView);
		}
		myCollectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes a View so it can serve as a click handler; it only finishes the screen.
	 */
	public void onBack(View view) {
		finish();
	}

	protected void onPause() {
		super.onPause();
		// Pause and resume are both reported to StatService so it can measure time spent on this
		// screen.
		StatService.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};

	// 接收exit_app_action action
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again because the receiver handles whatever the registered
			// filter delivers.
			if ("exit_app_action".equals(intent.getAction())) {
				PracticeCollection.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解注册BroadcastReceiver
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
