/*
 * Android screen for searching practice knowledge items, with three lists: server-recommended hot
 * topics in a grid, the user's past searches, and keyword results. onCreate wires the views and
 * starts background threads for the hot and history requests. Each request runnable signs its
 * parameters, posts them through HttpUtil, parses the JSON on that worker thread and reports back
 * only through integer codes sent to the shared handler, which updates views on the main thread.
 * Tapping a row in any list opens PracticeActivity with that row's url plus the stored user token.
 * An "exit_app_action" broadcast finishes the screen, and the relogin dialog sends that same
 * broadcast.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.practice.HistoryAdapter;
import com.zalrelia.yunma.adapter.practice.HotSearchAdapter;
import com.zalrelia.yunma.adapter.practice.UserSearchAdapter;
import com.zalrelia.yunma.bean.SearchBean;
import com.zalrelia.yunma.bean.UserHistorySearchBean;
import com.zalrelia.yunma.bean.UserSearchBean;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.OneButtonDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户搜索界面
 */
public class UserSearchActivity extends Activity implements View.OnClickListener {
	private ImageView usersearch_back, usersearch_delete, usersharech_delete;
	private EditText usersearch_edittext;
	private LinearLayout usersearch_listview_linearLayout, his_listview_linearlayout;
	private GridView usersearch_gradeview;
	private ListView usersearch_listview, usershearch_history_listview;
	private LinearLayout usersearch_null, history_list_null;
	private Button usersearch_imageview;
	/**
	 * Created anew for each successful keyword search (code 30), so it is null until the first
	 * result arrives.
	 */
	private UserSearchAdapter userSearchAdapter;
	private LoadingDialog waitDialog;// 等待对话框
	/**
	 * Backing list for the hot grid; the hot adapter keeps this same instance, so the handler
	 * refills it in place rather than replacing it.
	 */
	List<UserSearchBean> list = new ArrayList<UserSearchBean>();
	/**
	 * Filled directly by the history worker thread; the history list's click listener indexes it
	 * by row position.
	 */
	List<UserHistorySearchBean> userHistorySearchBeans = new ArrayList<UserHistorySearchBean>();
	/**
	 * Holds the latest keyword results; the result list's click listener reads from here, so rows
	 * and entries must stay index-aligned.
	 */
	List<SearchBean> searchBeans = new ArrayList<SearchBean>();
	private HotSearchAdapter hotSearchAdapter;
	private HistoryAdapter historyAdapter;
	/**
	 * Captured on the main thread before the search thread starts, because getSearchList reads
	 * this field rather than the EditText.
	 */
	private String usersearch_edittext_text = "";
	/**
	 * Read from the launching intent (default false); decides whether both exit paths play the
	 * slide-out animation.
	 */
	private boolean IsShowFinishAnim = false;
	/**
	 * Hot-topic page number sent to the server; it starts at 1 and each "change" tap adds one.
	 */
	private int page = 1;
	private LinearLayout usersharech_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usersearch_layout);
		IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim",false);
		waitDialog = new LoadingDialog(this);
		usersearch_back = (ImageView) findViewById(R.id.usersearch_back);
		usersearch_edittext = (EditText) findViewById(R.id.usersearch_edittext);
		// 进入activity时隐藏输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		usersearch_delete = (ImageView) findViewById(R.id.usersearch_delete);
		usersearch_imageview = (Button) findViewById(R.id.usersearch_imageview);
		
		usersharech_change = (LinearLayout) findViewById(R.id.usersharech_change);
		usersharech_delete = (ImageView) findViewById(R.id.usersharech_delete);
		ImageView imageView1=(ImageView) findViewById(R.id.imageView1);
		ImageManager.from(this).displayResourceImage(usersearch_delete,R.drawable.delete_xiaocha);// 设置图片方法
		ImageManager.from(this).displayResourceImage(imageView1,R.drawable.search_image);// 设置图片方法
		usersearch_back.setOnClickListener(this);
		usersearch_delete.setOnClickListener(this);
		usersearch_imageview.setOnClickListener(this);
		usersharech_change.setOnClickListener(this);
		usersharech_delete.setOnClickListener(this);
		usersearch_listview = (ListView) findViewById(R.id.usersearch_listview);
		usersearch_null = (LinearLayout) findViewById(R.id.usersearch_null);
		// The empty notices and both list panels start hidden; handler codes 29–32 and 26 make the
		// right one visible once a response arrives.
		usersearch_null.setVisibility(View.GONE);
		history_list_null=(LinearLayout) findViewById(R.id.history_list_null);
		history_list_null.setVisibility(View.GONE);
		
		usersearch_listview_linearLayout = (LinearLayout) findViewById(R.id.usersearch_listview_linearLayout);
		usersearch_listview_linearLayout.setVisibility(View.GONE);
		his_listview_linearlayout=(LinearLayout) findViewById(R.id.his_listview_linearlayout);
		his_listview_linearlayout.setVisibility(View.GONE);
		
		usersearch_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserSearchActivity.this, PracticeActivity.class);
				// The token is appended with "&", so the row's url is passed on followed by
				// "&userToken=<token>".
				intent.putExtra("url", searchBeans.get(position).getUrl() + "&userToken=" + PhoneBaseUtil.getShareData(UserSearchActivity.this, "user_token"));
				startActivity(intent);
			}
		});
		usersearch_gradeview = (GridView) findViewById(R.id.usersearch_gradeview);
		usersearch_gradeview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserSearchActivity.this, PracticeActivity.class);
				// Position indexes the hot list, which matches the grid because the adapter was
				// built on that same list.
				intent.putExtra("url", list.get(position).getUrl() + "&userToken=" + PhoneBaseUtil.getShareData(UserSearchActivity.this, "user_token"));
				startActivity(intent);
			}
		});

		usershearch_history_listview = (ListView) findViewById(R.id.usershearch_history_listview);

		usershearch_history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UserSearchActivity.this, PracticeActivity.class);
				intent.putExtra("url", userHistorySearchBeans.get(position).getUrl() + "&userToken=" + PhoneBaseUtil.getShareData(UserSearchActivity.this, "user_token"));
				startActivity(intent);
			}
		});
		
		// Any part of the app that sends "exit_app_action" makes exitReceiver finish this screen;
		// it is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
		// Both requests run in parallel with no ordering between them; their results reach the UI
		// separately through the handler.
		new Thread(getHotSearch).start();
		new Thread(getHistorySearch).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usersearch_back:
			finish();
			// The transition must be set right after finish() to replace the default exit
			// animation.
			if(IsShowFinishAnim){
				overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);// 退出动画
			}
			break;
		case R.id.usersearch_imageview:

			usersearch_edittext_text = usersearch_edittext.getText().toString();
			// Empty input shows a toast and returns early, so no request is sent.
			if (usersearch_edittext_text.equals("") || usersearch_edittext_text == null) {
				Toast.makeText(UserSearchActivity.this, "请输入你想搜索的内容", Toast.LENGTH_SHORT).show();
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// The keyboard is hidden first so the result list is not covered when code 30 makes it
			// visible.
			new Thread(getSearchList).start();
			break;
		case R.id.usersearch_delete:
			// Clearing the box also hides both the result panel and the no-result notice,
			// returning the screen to its hot/history state.
			usersearch_edittext.setText("");
			usersearch_listview_linearLayout.setVisibility(View.GONE);
			usersearch_null.setVisibility(View.GONE);
			break;
		case R.id.usersharech_change:
			// The grid is emptied right away so old topics don't linger while the next page loads.
			list.clear();
			if (hotSearchAdapter != null) {
				hotSearchAdapter.notifyDataSetChanged();
			}
			// For example, page 2 becomes 3; if page 3 has no data the handler's code 1000 path
			// wraps back to page 1.
			page++;
			new Thread(getHotSearch).start();
			break;
		case R.id.usersharech_delete:
			new Thread(delallhistory).start();
			break;
		}
	}

	/**
	 * Fetches one page of six hot topics. Outcomes: status 1 sends code 1 with a fresh list,
	 * status 2 sends 33 (relogin), the server's no-data message sends 1000, any other message
	 * sends 3 with its text, and any parse or cast failure sends 2.
	 */
	Runnable getHotSearch = new Runnable() {

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("length", "6"));
			params.add(new BasicNameValuePair("page", page+""));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(UserSearchActivity.this, "user_token")));
			// The signature is computed over the parameters before it is added, so it never covers
			// itself; any parameter added later would be left unsigned.
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.api-host.example/api/test/get_hot_knowledge_recommend";
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status==1) {
					JSONArray jsonArray = jsonObject.getJSONArray("content");

					// 在此填好，由handler替换界面上的列表
					List<UserSearchBean> list = new ArrayList<UserSearchBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						UserSearchBean userSearchBean = new UserSearchBean();
						jsonObject = jsonArray.getJSONObject(i);
						userSearchBean.setKnowledge(jsonObject.getString("knowledge"));
						userSearchBean.setUrl(jsonObject.getString("url"));
						list.add(userSearchBean);
					}
					// The new list travels in the message object, so the shared field is only
					// touched on the main thread in case 1.
					handler.sendMessage(handler.obtainMessage(1, list));// 得到数据
				} else if(status==2){
					handler.sendEmptyMessage(33);
				}
				else {
					String error = jsonObject.getString("messinfo");
					// This exact message lets the handler tell a past-the-end page apart from a
					// real error.
					if(error.equals("没有相关数据")){
						handler.sendEmptyMessage(1000);
					}else{
						Message message = new Message();
						message.what = 3;
						message.obj = error;
						handler.sendMessage(message);// 错误提示
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
				handler.sendEmptyMessage(2);// 数据解析失败,服务器出错
			}
		}
	};

	/**
	 * Loads up to six past searches for the user. Status 1 fills userHistorySearchBeans and sends
	 * 29, status 0 sends 32 (empty notice), status 2 sends 33, and any other status sends 3 with
	 * the server's message.
	 */
	Runnable getHistorySearch = new Runnable() {

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("length", "6"));
			params.add(new BasicNameValuePair("userToken",
					PhoneBaseUtil.getShareData(UserSearchActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.api-host.example/api/test/get_history_search";
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("content");

					 // The shared list is cleared before refilling so repeated loads don't stack
					 // duplicate entries.
					 userHistorySearchBeans.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						UserHistorySearchBean userSearchBean = new UserHistorySearchBean();
						jsonObject = jsonArray.getJSONObject(i);
						userSearchBean.setKnowledge(jsonObject
								.getString("knowledge"));
						userSearchBean.setUrl(jsonObject.getString("url"));
						userHistorySearchBeans.add(userSearchBean);
					}
					handler.sendEmptyMessage(29);// 得到数据
				}else if(status==0){
					handler.sendEmptyMessage(32);
				} else if(status==2){
					handler.sendEmptyMessage(33);
				}
				else {
					String error = jsonObject.getString("messinfo");
					Message message = new Message();
					message.what = 3;
					message.obj = error;
					handler.sendMessage(message);// 错误提示
				}
			} catch (Exception e) {

				e.printStackTrace();
				handler.sendEmptyMessage(2);// 数据解析失败,服务器出错
			}
		}
	};

	/**
	 * Runs the keyword search with the text captured in usersearch_edittext_text. Status 1 sends
	 * 30 with a new list, status 0 sends 31 to show the no-result notice, status 2 sends 33, and
	 * other statuses send code 2 carrying messinfo.
	 */
	Runnable getSearchList = new Runnable() {

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("keyword",
					usersearch_edittext_text));
			params.add(new BasicNameValuePair("userToken",
					PhoneBaseUtil.getShareData(UserSearchActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.api-host.example/api/knowledge/search";
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("content");

					// 在此填好，由handler替换界面上的列表
					List<SearchBean> searchBeans = new ArrayList<SearchBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						SearchBean userSearchBean = new SearchBean();
						jsonObject = jsonArray.getJSONObject(i);
						userSearchBean.setName(jsonObject.getString("name"));
						userSearchBean.setUrl(jsonObject.getString("url"));
						searchBeans.add(userSearchBean);
					}
					// Like the hot request, the results are built in a local list and handed over
					// in the message, so the screen-level list is only changed in case 30.
					handler.sendMessage(handler.obtainMessage(30, searchBeans));// 得到数据
				} else if(status==0){
					handler.sendEmptyMessage(31);
				} else if(status==2){
					handler.sendEmptyMessage(33);
				}
				else {
					Message message = new Message();
					message.what = 2;
					message.obj = jsonObject.getString("messinfo");
					handler.sendMessage(message);// 错误提示
				}
			} catch (Exception e) {

				e.printStackTrace();
				handler.sendEmptyMessage(2);// 数据解析失败,服务器出错
			}
		}
	};

	/**
	 * Asks the server to delete all of this user's search history. Status 1 sends 26, status 0
	 * sends 27 (retry toast), and status 2 sends 33.
	 */
	Runnable delallhistory = new Runnable() {

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(UserSearchActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "https://www.api-host.example/api/test/del_history_search_record";
			HttpUtil httpUtil = new HttpUtil();
			String requestStr = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					handler.sendEmptyMessage(26);

				} else if(status==0){
					handler.sendEmptyMessage(27);
				}
				else if(status==2){
					handler.sendEmptyMessage(33);
				}
				else {
					Message message = new Message();
					message.what = 2;
					message.obj = jsonObject.getString("messinfo");
					handler.sendMessage(message);// 错误提示
				}
			} catch (Exception e) {

				e.printStackTrace();
				handler.sendEmptyMessage(2);// 数据解析失败,服务器出错
			}
		}
	};

	/**
	 * Runs on the main thread and is the only place the workers' results reach the views; the
	 * switch on msg.what is keyed to the codes the runnables send.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// If the hot adapter already exists it just refreshes, because it is bound to this
			// same list.
			case 1:
				list.clear();
				list.addAll((List<UserSearchBean>) msg.obj);
				if(hotSearchAdapter==null){
					hotSearchAdapter = new HotSearchAdapter(list, UserSearchActivity.this);
					usersearch_gradeview.setAdapter(hotSearchAdapter);
				}else{
					hotSearchAdapter.notifyDataSetChanged();
				}
				break;
			// For example, page 4 empty → list cleared, page set to 1, refetch; page 1 empty →
			// nothing happens, which prevents an endless refetch loop.
			case 1000:
				// 第一页也没有数据时不再重新请求
				if (page > 1) {
					list.clear();
					if (hotSearchAdapter != null) {
						hotSearchAdapter.notifyDataSetChanged();
					}
					page=1;
					new Thread(getHotSearch).start();
				}
				break;
			// The waiting dialog is dismissed before the message dialog appears; both steps are
			// skipped while the activity is finishing so no window is shown on a dying activity.
			case 3:
				if (!isFinishing() && waitDialog.isShowing())
					waitDialog.dismiss();
				// The dialog is given this handler and the code 22 for its button.
				OneButtonDialog dialog = new OneButtonDialog(UserSearchActivity.this, String.valueOf(msg.obj), getString(R.string.exit), handler, 22);
				if (!isFinishing()) {
					dialog.show();
				}
				break;
			// The local list is cleared and the history panel is hidden in favour of the empty
			// notice, so the adapter needs no refresh.
			case 26:
				userHistorySearchBeans.clear();
				his_listview_linearlayout.setVisibility(View.GONE);
				history_list_null.setVisibility(View.VISIBLE);
				Toast.makeText(UserSearchActivity.this, "历史记录删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 27:
				Toast.makeText(UserSearchActivity.this, "操作失败，请重试..", Toast.LENGTH_SHORT).show();
				break;
			case 29:
				// A new adapter is built on the refilled shared list each time history loads.
				his_listview_linearlayout.setVisibility(View.VISIBLE);
				historyAdapter = new HistoryAdapter(userHistorySearchBeans, UserSearchActivity.this);
				usershearch_history_listview.setAdapter(historyAdapter);

				break;
			// The panel is made visible and a fresh adapter is bound on every successful search.
			case 30:
				searchBeans.clear();
				searchBeans.addAll((List<SearchBean>) msg.obj);
				usersearch_listview_linearLayout.setVisibility(View.VISIBLE);
				userSearchAdapter = new UserSearchAdapter(searchBeans, UserSearchActivity.this);
				usersearch_listview.setAdapter(userSearchAdapter);

				break;
			case 31:
				usersearch_null.setVisibility(View.VISIBLE);
				break;
				case 32:
				history_list_null.setVisibility(View.VISIBLE);
				break;
			// Shown as non-cancelable so the user must pick one of its buttons; those buttons post
			// 34 or 35 back to this handler.
			case 33:
                // 重新登录
				TwoButtonAlertDialog dialog1 = new TwoButtonAlertDialog(UserSearchActivity.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				dialog1.setCancelable(false);
				dialog1.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					dialog1.show();
				}
				break;
			// The login screen is started before the exit broadcast, which finishes this activity
			// through exitReceiver.
			case 34:
				startActivity(new Intent(UserSearchActivity.this, LoginActivity.class));
				UserSearchActivity.this.sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				UserSearchActivity.this.sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the on-screen back button, including the optional animation, and returns true so
		// the system's own back handling doesn't run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if(IsShowFinishAnim){
				overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);// 退出动画
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the analytics library can measure time spent on this
		// page.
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
		// unregisterReceiver throws IllegalArgumentException if the receiver isn't registered; the
		// catch keeps that from failing onDestroy.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked again although the filter allows only this action, so other
			// intents have no effect.
			if ("exit_app_action".equals(action)) {
				UserSearchActivity.this.finish();
			}
		}
	};
}
