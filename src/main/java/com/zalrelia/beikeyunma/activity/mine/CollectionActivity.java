/*
 * Shows the signed-in user's collected items, loaded from the server one page of NUM at a time on
 * worker threads. Each Runnable posts a result code to its Handler, which runs on the main thread
 * and updates data, the list and the dialogs. When the list is scrolled to the bottom, pn is
 * raised and the same page Runnable starts again. IsLoading and IsLastPage stop duplicate or
 * useless page requests. A long press deletes one item and the delete icon clears all of them,
 * each through its own Runnable/Handler pair. Server status 2 from any request opens a
 * login-expired dialog, and the exit broadcast finishes the activity.
 */
package com.zalrelia.beikeyunma.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.adapter.mine.CollectionListViewAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.JsonUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.DeleteDataDialog;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的收藏activity
 */
public class CollectionActivity extends Activity {
	/**
	 * Created only in initView when the first page arrives, so it is null until then; refreshList
	 * and both delete handlers call notifyDataSetChanged on it.
	 */
	private CollectionListViewAdapter adapter;
	private ListView collection_listview;
	// 集合声明
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Written on a worker thread and read on the main thread; once true it is never reset, so no
	 * further pages are requested and refreshList drops the footer.
	 */
	private boolean IsLastPage = false;// 是否最后一页
	/**
	 * Set before a next-page thread starts and cleared in refreshList or after a failed later
	 * page, so a second idle-at-bottom scroll cannot start a duplicate request.
	 */
	private boolean IsLoading = false;// 是否加载中
	/**
	 * Set to 1 in onCreate; the handler uses pn == 1 to choose between building the list and
	 * refreshing it, and to choose how a failure is handled.
	 */
	private int pn;// 当前页码
	private static final int NUM = 10;// 加载数量
	/**
	 * Inflated and attached only when the first page is not the last, so it is null if the first
	 * page already had fewer than NUM items.
	 */
	private View footView;
	/**
	 * Progress dialog used only while a single-item delete is running.
	 */
	private ProgressDialog dialog;
	/**
	 * Set by the long-press listener on the main thread and read by deCollectRunnable on its
	 * worker thread.
	 */
	private String de_info_id;
	// 设置动画标识
	private boolean IsShowFinishAnim = false;
	private LoadingDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection);
		// Affects only the back icon; the hardware back key in onKeyDown always plays the
		// slide-out animation.
		IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim",
				false);
		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		ImageView delete_imageview = (ImageView) this
				.findViewById(R.id.delete_imageview);
		// ListView初始化
		collection_listview = (ListView) this
				.findViewById(R.id.collection_content_listview);
		ImageView collect_data_back = (ImageView) this
				.findViewById(R.id.collect_data_back);
		collect_data_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectionActivity.this.finish();
				if (IsShowFinishAnim) {
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_bottom_out);
				}
			}
		});
		data = new ArrayList<Map<String, Object>>();
		pn = 1;
		waitDialog = new LoadingDialog(this);

		ImageManager.from(this).displayResourceImage(delete_imageview,
				R.drawable.delete);
		delete_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is given deAllCollectHandler with codes 100 and 99; that handler
				// starts the delete-all thread on 100 and has no case for 99.
				TwoButtonDialog buttonDialog = new TwoButtonDialog(
						CollectionActivity.this, "是否删除全部数据？",
						deAllCollectHandler, 100, 99);
				buttonDialog.show();
			}
		});

		collection_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int itemPosition, long id) {
						// 底部加载视图不是收藏条目
						if (itemPosition >= data.size()) {
							return;
						}
						// Player address is the item's info_id followed by fm, userToken and
						// play=no query values; the token is read from shared data at click time.
						Intent intent = new Intent(CollectionActivity.this,
								WebVideoPageActivity.class);
						intent.putExtra("url", "https://www.learnplatform.example/player/"
								+ data.get(itemPosition).get("info_id") + "?fm=ios&userToken="
								+  PhoneBaseUtil.getShareData(CollectionActivity.this, "user_token" ) + "&play=no");
						// Appending "" turns a missing "book" value into the text "null" rather
						// than passing null.
						intent.putExtra("title", data.get(itemPosition).get("book")
								+ "");
						startActivity(intent);
					}
				});

		collection_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int itemPosition, long id) {
						// 底部加载视图不是收藏条目
						if (itemPosition >= data.size()) {
							return false;
						}

						// The id and the row index are both kept, because the server delete needs
						// info_id and the success branch of deCollectHandler removes data at
						// position.
						de_info_id = data.get(itemPosition).get("info_id").toString();
						position = itemPosition;
						DeleteDataDialog dialog = new DeleteDataDialog(
								CollectionActivity.this, deCollectHandler, 100);// 创建
						dialog.show();

						// Returning true consumes the long press, so the item click listener does
						// not also open the player.
						return true;
					}
				});
		// 注册退出广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		// Unregistered in onDestroy; the login-expired branches of the handlers send this action,
		// so this screen finishes too.
		registerReceiver(exitReceiver, filter);
		waitDialog.show();
		// Loads page 1; the wait dialog stays up until collectionHandler handles any message.
		new Thread(collectionRunnable).start();
	}

	// 网络请求
	Runnable collectionRunnable = new Runnable() {

		// Reads pn when it runs, so the scroll listener must raise pn before starting the thread.
		// The signature is computed over num, pn and userToken and is appended after them.
		@Override
		public void run() {
			// 声明
			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			// 每页加载数量
			parameter.add(new BasicNameValuePair("num", NUM + ""));
			// 当前页
			parameter.add(new BasicNameValuePair("pn", pn + ""));
			parameter.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(CollectionActivity.this, "user_token")));
			String signature = Util.getSign(parameter);
			parameter.add(new BasicNameValuePair("signature", signature));
			// 实例化
			HttpUtil httpUtil = new HttpUtil();

			// Blocking POST on this worker thread; any exception while parsing or casting the
			// reply ends in message 2.
			String requestResult = httpUtil.postMsg(
					"https://www.learnplatform.example/api/member/mycollected", parameter);

			JSONTokener jsonTokener = new JSONTokener(requestResult);
			try {
				JSONObject jsonResult = (JSONObject) jsonTokener.nextValue();
				int status = jsonResult.getInt("status");
				// 返回信息状态为1,说明是请求成功
				if (status == 1) {
					String content = jsonResult.getString("content");
					List<Map<String, Object>> list = JsonUtil.getList(content);
					// With NUM 10, a page of 10 items leaves more pages possible, while 7 items or
					// a null list marks the last page.
					if (list == null || list.size() < NUM) {// 如果加载数据小于NUM说明已是最后一页
						IsLastPage = true;
					}
					// 这一页由handler加到界面上的列表
					collectionHandler.sendMessage(collectionHandler.obtainMessage(1, list));
				} else if (status == 2) {
					collectionHandler.sendEmptyMessage(33);
				} else {
					// Any status other than 1 or 2 carries server text in errorTopic, which case 3
					// shows as a toast.
					String errorTopic = jsonResult.getString("errorTopic");

					Message msg = new Message();
					msg.what = 3;
					msg.obj = errorTopic;
					collectionHandler.sendMessage(msg);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				collectionHandler.sendMessage(msg);

			}

		}

	};

	// handler
	@SuppressLint("HandlerLeak")
	Handler collectionHandler = new Handler() {
		// Codes: 1 page loaded, 2 request or parse failure, 3 server message, 33 login expired,
		// 20/21 from the retry dialog, 34/35 from the login dialog. The wait dialog is dismissed
		// first for every code, and case 20 shows it again.
		public void handleMessage(android.os.Message msg) {
			waitDialog.dismiss();
			TwoButtonDialog twoButtonDialog;
			switch (msg.what) {
			case 1:
				waitDialog.dismiss();
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list != null && list.size() > 0) {
					data.addAll(list);
				}
				// The first page builds the adapter, footer and scroll listener; later pages only
				// notify the existing adapter.
				if (pn == 1) {
					initView();
				} else {
					refreshList();
				}
				break;
			case 2: {// 提示重试
				if (!CollectionActivity.this.isFinishing()
						&& waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				if (!CollectionActivity.this.isFinishing() && pn == 1) {
					// The retry dialog is given this same handler with codes 20 (handled as retry)
					// and 21 (handled as leave).
					twoButtonDialog = new TwoButtonDialog(
							CollectionActivity.this,
							getString(R.string.http_faild_connection_again),
							this, 20, 21);
					twoButtonDialog.show();
				} else if (pn > 1) {
					// 下次滑到底部时再加载失败的那一页
					pn--;
					IsLoading = false;
				}
			}
				break;
			case 20:
				if (!CollectionActivity.this.isFinishing()) {
					waitDialog.show();
				}
				// Retries with the current pn, which is 1 when the retry dialog was offered.
				new Thread(collectionRunnable).start();
				break;
			case 21:
				if (pn == 1) {
					finish();
				}
				break;
			case 33: {
				// The dialog cannot be cancelled, so only code 34 or 35 comes back from it.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						CollectionActivity.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!CollectionActivity.this.isFinishing()) {
					loginUnusedDialog.show();
				}

			}
				break;
			case 34:

				// Opens login and then broadcasts exit, which also finishes this activity through
				// exitReceiver.
				startActivity(new Intent(CollectionActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 3: {
				waitDialog.dismiss();
				// msg.obj is the errorTopic string set by collectionRunnable.
				Toast.makeText(CollectionActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
			}
			}
		}
	};

	/**
	 * Runs once, for the first page. The footer is added before setAdapter because older platform
	 * versions reject addFooterView once an adapter is set.
	 */
	private void initView() {
		if (!IsLastPage) {
			footView = LayoutInflater.from(this).inflate(
					R.layout.listview_loading_footer, null);
			collection_listview.addFooterView(footView);
		}
		// The adapter is passed the data list that page loads append to and deletions remove from.
		adapter = new CollectionListViewAdapter(this, (ArrayList) data);
		collection_listview.setAdapter(adapter);
		collection_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer: with 10 rows plus footer the count is 11, so the
				// load starts when position 10, the footer, is the last visible one.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {// 如果已滑到底部
					if (!IsLastPage && !IsLoading) {// 设置为正在加载更多
						IsLoading = true;
						// Raised before the thread starts so the Runnable requests the next page.
						pn++;
						new Thread(collectionRunnable).start();
					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 刷新列表
	 */
	private void refreshList() {
		// The footer is removed only when the last page has been reached; the loading guard is
		// released after a page is shown.
		if (IsLastPage) {
			collection_listview.removeFooterView(footView);
		}
		adapter.notifyDataSetChanged();
		IsLoading = false;
	}

	@Override
	protected void onPause() {

		super.onPause();
		// 百度
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度
		StatService.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回按钮
			this.finish();
			// The slide-out animation plays whatever IsShowFinishAnim holds.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 退出广播接收器
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes on the app-wide exit action sent by the login-expired branches.
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};

	// 数据删除（单个删除）
	private int position;
	Runnable deCollectRunnable = new Runnable() {

		@Override
		public void run() {

			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			// Sends the id saved at the long press together with the user token, then appends a
			// signature over those two.
			parameter.add(new BasicNameValuePair("info_id", de_info_id));// 传参

			parameter.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(CollectionActivity.this, "user_token" )));

			String signature = Util.getSign(parameter);// 获取sign
			parameter.add(new BasicNameValuePair("signature", signature));

			HttpUtil httpUtil = new HttpUtil();

			String json = httpUtil.postMsg(
					"https://www.learnplatform.example/api/member/delcollect", parameter);

			JSONTokener tokener = new JSONTokener(json);
			JSONObject object;
			// Status 1 maps to code 1, 2 to code 33, and any other status to code 2 with
			// errorTopic. Only a JSONException while parsing maps to code 3.
			try {
				object = (JSONObject) tokener.nextValue();
				int status = object.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 1;
					deCollectHandler.sendMessage(msg);
				} else if (status == 2) {
					deCollectHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = object.getString("errorTopic");
					deCollectHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 3;
				deCollectHandler.sendMessage(msg);

			}

		}
	};

	Handler deCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 100 comes from DeleteDataDialog; the worker starts and the progress dialog is
			// shown until case 1, 2 or 3 dismisses it.
			case 100:// 开始删除
				new Thread(deCollectRunnable).start();
				dialog.show();
				break;
			case 1:// 删除成功
				// 发送成功广播
				sendBroadcast(new Intent("collect.success.main"));
				Toast.makeText(CollectionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// Removes the row at the index saved by the long press, which must still refer to
				// the same item.
				data.remove(position);
				adapter.notifyDataSetChanged();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				break;
			case 2:// 删除失败
				// msg.obj is the server's errorTopic, so the toast shows the server's text.
				Toast.makeText(CollectionActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 3:
				Toast.makeText(CollectionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 33: {
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						CollectionActivity.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!CollectionActivity.this.isFinishing()) {
					loginUnusedDialog.show();
				}

			}
				break;
			case 34:

				startActivity(new Intent(CollectionActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};

	// 删除全部收藏数据
	Runnable deAllCollectRunnable = new Runnable() {

		@Override
		public void run() {
			// Only the user token and its signature are sent; the server clears every collected
			// item for that user.
			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			parameter.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(CollectionActivity.this, "user_token" )));
			String signature = Util.getSign(parameter);
			parameter.add(new BasicNameValuePair("signature", signature));
			HttpUtil httpUtil = new HttpUtil();
			String json = httpUtil.postMsg(
					"https://www.learnplatform.example/api/member/delallcollect",
					parameter);
			JSONTokener tokener = new JSONTokener(json);
			JSONObject object;
			try {
				object = (JSONObject) tokener.nextValue();
				int status = object.getInt("status");
				if (status == 1) {
					Message msg = new Message();
					msg.what = 1;
					deAllCollectHandler.sendMessage(msg);
				} else if (status == 2) {
					deAllCollectHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = object.getString("errorTopic");
					deAllCollectHandler.sendMessage(msg);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 3;
				deAllCollectHandler.sendMessage(msg);

			}
		}
	};

	Handler deAllCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 开始删除
				// Unlike the single delete, no progress dialog is shown while this request runs.
				new Thread(deAllCollectRunnable).start();
				break;
			case 1:// 删除成功
				// Removing every element of data from itself empties the list, and the adapter
				// then shows no rows.
				data.removeAll(data);
				adapter.notifyDataSetChanged();
				// Sends the same collect.success.main action as the single delete.
				sendBroadcast(new Intent("collect.success.main"));
				Toast.makeText(CollectionActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

				break;
			case 2:// 删除失败
				Toast.makeText(CollectionActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(CollectionActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 33: {
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						CollectionActivity.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!CollectionActivity.this.isFinishing()) {
					loginUnusedDialog.show();
				}

			}
				break;
			case 34:

				startActivity(new Intent(CollectionActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Wrapped so that an exception from unregisterReceiver is only logged and does not
			// crash onDestroy.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
