/*
 * Shows a paged list of videos for one subject group. Each page of ten rows is fetched on a worker
 * thread and handed to the main thread through a Handler. onCreate reads the group id and title
 * from the launching Intent and starts the first fetch. The first successful page builds the
 * adapter, footer and listeners in initView, and later pages are appended when the user stops
 * scrolling at the footer. The fields pn, isLast and IsLoading are shared between the worker and
 * the UI thread and decide whether another page may be requested.
 */
package com.zalrelia.beikeyunma.activity.special;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.special.SpecialSubjectListAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpecialSubjectListActivity extends Activity {
	/**
	 * Group id taken from the launching Intent and sent as the gid parameter.
	 */
	private String info_id;
	private ListView special_subject_list_listview;
	/**
	 * One-based page number sent with each request; it is raised before each scroll load and
	 * lowered again when a failed later page is given up.
	 */
	private int pn = 1;
	/**
	 * Every row shown so far; the adapter is built on this same list, so appending to it and
	 * calling notifyDataSetChanged is enough to refresh.
	 */
	private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set once a page comes back with fewer than ten rows; it stops further scroll loads and drops
	 * the footer.
	 */
	private boolean isLast = false;
	private View footView;
	private SpecialSubjectListAdapter adapter;
	private LoadingDialog dialog;
	/**
	 * True while a request is running, so repeated idle scroll events at the bottom start only one
	 * thread.
	 */
	private boolean IsLoading = false;
	/**
	 * Runs off the main thread and touches no views: it builds the signed POST, parses the reply
	 * and reports to recommendHandler with a message code.
	 */
	Runnable getSpecialVideoListRunnable = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gid", info_id));
			params.add(new BasicNameValuePair("num", "10"));
			params.add(new BasicNameValuePair("pn", pn + ""));
			params.add(new BasicNameValuePair("topic", getIntent()
					.getStringExtra("topic") + ""));
			params.add(new BasicNameValuePair("userToken",
					PhoneBaseUtil.getShareData(SpecialSubjectListActivity.this,
							"user_token")));
			// The signature is computed over the parameters gathered so far and then appended, so
			// it does not cover itself.
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", sign));
			String requestStr = new HttpUtil().postMsg(
					"https://www.app.example/api/subjects/getvideolist", params);
			// 获取json
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					// 这一页在此填好，由recommendHandler加到界面上的列表
					List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < jsonObject.getJSONArray("content")
							.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", jsonObject.getJSONArray("content")
								.getJSONObject(i).getString("info_id"));
						map.put("img_url",
								jsonObject.getJSONArray("content")
										.getJSONObject(i).getString("img_url"));
						map.put("title", jsonObject.getJSONArray("content")
								.getJSONObject(i).getString("title"));
						map.put("name", jsonObject.getJSONArray("content")
								.getJSONObject(i).getString("name"));
						map.put("clickno", jsonObject.getJSONArray("content")
								.getJSONObject(i).getString("clickno"));
						mData.add(map);
					}
					if (jsonObject.getJSONArray("content") == null) {
						isLast = true;
					}
					// Fewer than the ten rows asked for means no further page; for example, a page
					// of 7 sets isLast and ends scroll loading.
					if (jsonObject.getJSONArray("content").length() < 10) {
						isLast = true;
					}
					recommendHandler.sendMessage(recommendHandler.obtainMessage(1, mData));
				} else if (status == 2) {
					// Status 2 leads to the re-login dialog (case 33).
					recommendHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = jsonObject.getString("errorTopic");
					recommendHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				recommendHandler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * Runs on the main thread. Every message first clears the loading dialog and the busy flag,
	 * including the dialog button codes; case 20 sets the flag again.
	 */
	Handler recommendHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			IsLoading = false;
			switch (msg.what) {
			case 1:
				// On the first page the adapter is still null, so initView builds the list; later
				// pages only refresh it.
				mData.addAll((List<HashMap<String, Object>>) msg.obj);
				if (adapter == null) {
					initView();
				} else {
					if (isLast) {
						special_subject_list_listview.removeFooterView(footView);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// This handler is passed to the dialog together with codes 20 and 21, which the
				// switch below treats as retry and give up.
				TwoButtonDialog twoButtonDialog = new TwoButtonDialog(
						SpecialSubjectListActivity.this, "获取推荐列表失败", this, 20,
						21);
				twoButtonDialog.setCancelable(false);
				if (!SpecialSubjectListActivity.this.isFinishing()) {
					twoButtonDialog.show();
				}
				break;
			case 3:
				Toast.makeText(SpecialSubjectListActivity.this,
						String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 20:
				// A retry asks for the same pn again, since the failed request did not change it.
				dialog.show();
				IsLoading = true;
				new Thread(getSpecialVideoListRunnable).start();
				break;
			case 21:
				// When the first page failed there is nothing to show, so the screen closes.
				if (adapter == null) {
					finish();
				} else {
					// 下次滑到底部时再加载失败的那一页
					pn--;
				}
				break;
			case 33:
				// Codes 34 and 35 go to the dialog; both send the exit broadcast, which finishes
				// this activity through exitReceiver, and 34 opens the login screen first.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						SpecialSubjectListActivity.this, getString(R.string.login_unused), this, 34,
						35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!SpecialSubjectListActivity.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case 34:
				Intent intent = new Intent(SpecialSubjectListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_subject_list);
		info_id = getIntent().getStringExtra("info_id");
		String title=getIntent().getStringExtra("title");
		ImageView special_subject_list_back_imageview = (ImageView) findViewById(R.id.special_subject_list_back_imageview);
		TextView special_subject_title_textview=(TextView) findViewById(R.id.special_subject_title_textview);
		special_subject_list_listview = (ListView) findViewById(R.id.special_subject_list_listview);
		special_subject_title_textview.setText(title);
		special_subject_list_back_imageview
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// 注册广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("exit_app_action");
		// Registered here and unregistered in onDestroy.
		registerReceiver(exitReceiver, mFilter);
		dialog = new LoadingDialog(this);
		// Only the first load shows the blocking dialog; scroll loads do not, and the handler
		// dismisses it only if it is showing.
		dialog.show();
		new Thread(getSpecialVideoListRunnable).start();
	}

	private void initView() {
		footView = LayoutInflater.from(this).inflate(
				R.layout.listview_loading_footer, null);
		// The footer is added only when the first page was full, and before setAdapter, which
		// older ListView versions require.
		if (!isLast) {
			special_subject_list_listview.addFooterView(footView);
		}
		adapter = new SpecialSubjectListAdapter(
				SpecialSubjectListActivity.this, mData);
		special_subject_list_listview.setAdapter(adapter);
		special_subject_list_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!isLast && !IsLoading) {
						IsLoading = true;
						// After page 1, the first scroll load asks for pn=2.
						pn++;
						new Thread(getSpecialVideoListRunnable).start();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		special_subject_list_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 底部加载视图不是视频条目
						if (position >= mData.size()) {
							return;
						}
						Intent intent = new Intent(
								SpecialSubjectListActivity.this,
								SpecialVideoPageActivity.class);
						intent.putExtra("info_id",
								String.valueOf(mData.get(position).get("id")));
						intent.putExtra("title",
								String.valueOf(mData.get(position).get("title")));
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService pause and resume are paired in onPause and onResume for page statistics.
		StatService.onPause(SpecialSubjectListActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(SpecialSubjectListActivity.this);
	}

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the exit action closes this screen.
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped because unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
