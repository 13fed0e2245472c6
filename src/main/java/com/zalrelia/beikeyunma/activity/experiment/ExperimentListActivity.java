/*
 * Shows a paged list of experiment items fetched from a server, filtered by school level and
 * subject. onCreate shows a loading dialog and fetches the subject list on a background thread.
 * subjectHandler then picks the subject named by the "subject" intent extra, binds the subject
 * dropdown and starts the first page fetch. getExperimentListRun builds a signed request from the
 * shared fields schoolType, pn and subjectId, and hands each page to handler, which appends it to
 * bookData and builds or refreshes the list. IsLoading is cleared by handler when a fetch ends,
 * and the tap and scroll paths only start a new fetch while it is false. An "exit_app_action"
 * broadcast finishes the activity.
 */
package com.zalrelia.beikeyunma.activity.experiment;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.experiment.ExperimentAdapter;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
import com.zalrelia.yunma.bean.BookBean;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExperimentListActivity extends Activity{

	/**
	 * Built in onCreate before any thread starts, so both handlers can show or dismiss it.
	 */
	private LoadingDialog loadingDialog;
	private ListView experiment_listview;

	private LinearLayout experiment_subject_list_linearlayout;
	private TextView experiment_subject_textview;
	private ListView experiment_subject_listview;
	
	/**
	 * These codes go out as the edu_level parameter; schoolType starts at the junior value, so the
	 * first fetch uses it.
	 */
	private final String HIGH_SCHOOL = "gz";
	private final String JUNIOR_SCHOOL = "cz";
	private String schoolType = JUNIOR_SCHOOL;
	
	/**
	 * Inflated only in initView, so it stays null until the first page arrives.
	 */
	private View footView;
	/**
	 * Sent as the subject parameter; stays empty if no subject row's var_id matches intoSubject.
	 */
	private String subjectId = "";
	/**
	 * Set true before each page thread starts and false again in handler cases 1, 2 and 3; tab
	 * taps, subject picks and scrolling do nothing while it is true.
	 */
	private boolean IsLoading = false;
	/**
	 * One-based page number: reset to 1 whenever the filter changes, and raised by one on each
	 * scroll to the bottom.
	 */
	private int pn = 1;
	/**
	 * Total item count reported by the server; more pages exist while bookData.size() is below it.
	 */
	private int count = 0;
	/**
	 * Each row maps subjectId, topic, subject and var_id; row 0 is the fixed "all" entry added
	 * before the server rows.
	 */
	private List<HashMap<String, String>> subjectData = new ArrayList<HashMap<String, String>>();
	private ExperimentAdapter adapter;
	/**
	 * The adapter is built on this same list, so clear and addAll only show up after
	 * notifyDataSetChanged.
	 */
	private List<BookBean> bookData = new ArrayList<BookBean>();
	private String intoSubject = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experiment_list);
		
		// Read here but only used once subjects load, when it is compared with each row's var_id.
		intoSubject = getIntent().getStringExtra("subject");
		
		
		ImageView experiment_back_imageview = (ImageView) findViewById(R.id.experiment_back_imageview);

		LinearLayout experiment_subject_linearlayout = (LinearLayout) findViewById(R.id.experiment_subject_linearlayout);
		experiment_subject_textview = (TextView) findViewById(R.id.experiment_subject_textview);
		final TextView experiment_highschool_textview = (TextView) findViewById(R.id.experiment_highschool_textview);
		final TextView experiment_juniorschool_textview = (TextView) findViewById(R.id.experiment_juniorschool_textview);
		experiment_listview = (ListView) findViewById(R.id.experiment_listview);
		
		experiment_subject_list_linearlayout = (LinearLayout) findViewById(R.id.experiment_subject_list_linearlayout);
		experiment_subject_listview = (ListView) findViewById(R.id.experiment_subject_listview);
		
		ImageManager.from(this).displayResourceImage(experiment_back_imageview, R.drawable.back_to);

		
		experiment_back_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping the subject header toggles the dropdown panel.
		experiment_subject_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (experiment_subject_list_linearlayout.getVisibility() == View.VISIBLE) {
					experiment_subject_list_linearlayout.setVisibility(View.GONE);
				}else {
					experiment_subject_list_linearlayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		experiment_subject_list_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				experiment_subject_list_linearlayout.setVisibility(View.GONE);
			}
		});
		
		// Acts only when the level actually changes and no fetch is running: it restyles both
		// tabs, empties the list and refetches from page 1 with the loading dialog up.
		experiment_highschool_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!HIGH_SCHOOL.equals(schoolType) && !IsLoading) {
					experiment_highschool_textview.setTextColor(getResources().getColor(R.color.tab_text_select_color));
					experiment_juniorschool_textview.setTextColor(getResources().getColor(R.color.white));
					
					experiment_highschool_textview.setBackgroundResource(R.drawable.experiment_highschool_select_shape);
					experiment_juniorschool_textview.setBackgroundResource(R.drawable.experiment_juniorschool_shape);
					
					if (experiment_subject_listview.getFooterViewsCount() > 0) {
						experiment_subject_listview.removeFooterView(footView);
					}
					// schoolType and pn must be set before the thread starts, because the runnable
					// reads these fields when it builds its request.
					schoolType = HIGH_SCHOOL;
					bookData.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					pn = 1;
					loadingDialog.show();
					IsLoading = true;
					new Thread(getExperimentListRun).start();
				}
			}
		});
		
		// Mirror of the high-school tab, switching back to the junior level.
		experiment_juniorschool_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!JUNIOR_SCHOOL.equals(schoolType) && !IsLoading) {
					experiment_highschool_textview.setTextColor(getResources().getColor(R.color.white));
					experiment_juniorschool_textview.setTextColor(getResources().getColor(R.color.tab_text_select_color));
					
					experiment_highschool_textview.setBackgroundResource(R.drawable.experiment_highschool_shape);
					experiment_juniorschool_textview.setBackgroundResource(R.drawable.experiment_juniorschool_select_shape);
					
					if (experiment_subject_listview.getFooterViewsCount() > 0) {
						experiment_subject_listview.removeFooterView(footView);
					}
					schoolType = JUNIOR_SCHOOL;
					bookData.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					pn = 1;
					loadingDialog.show();
					IsLoading = true;
					new Thread(getExperimentListRun).start();
				}
			}
		});
		
		
		// Lets any screen that sends "exit_app_action" close this one; onDestroy unregisters the
		// receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
		
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		// The subject list is fetched first; the page fetch starts only after subjects arrive, so
		// it carries the chosen subjectId.
		new Thread(subjectRunnable).start();
	}
	
	/**
	 * Runs once, for the first page, when adapter is still null; later pages go through
	 * refreshList.
	 */
	private void initView(){

		footView = LayoutInflater.from(this).inflate(
				R.layout.listview_loading_footer, null);
		// The footer shows only when the server reports more items than are loaded, e.g. count 23
		// with 10 loaded.
		if (bookData.size() < count) {
			experiment_listview.addFooterView(footView);
		}
		adapter = new ExperimentAdapter(this, bookData);
		experiment_listview.setAdapter(adapter);
		experiment_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when scrolling stops with the last row visible.
				// getCount includes the footer, so with 10 items plus footer the footer's position
				// 10 must be on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// With count 23, pages bring bookData to 10, 20 and then 23; at 23 the
						// size check fails and no further request is sent.
						if (bookData.size() < count && !IsLoading) {
							IsLoading = true;
							pn = pn + 1;
							new Thread(getExperimentListRun).start();
						}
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
	 * Called for every page after the first: it keeps the footer while items remain and drops it
	 * once all are loaded. The footer-count checks stop it being added twice.
	 */
	private void refreshList(){
		if (bookData.size() >= count) {
			if (experiment_listview.getFooterViewsCount() > 0) {
				experiment_listview.removeFooterView(footView);
			}
		}else {
			if (experiment_listview.getFooterViewsCount() == 0) {
				experiment_listview.addFooterView(footView);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs off the UI thread. It reports to subjectHandler with 1 on success, 33 on status 2, 3
	 * with the server's messinfo on other statuses, and 2 on any exception, including a reply that
	 * fails to parse.
	 */
	private Runnable subjectRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			List<NameValuePair> list=new ArrayList<>();
			list.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(ExperimentListActivity.this, "user_token")));
			// The signature covers only the parameters already in the list, so it is appended
			// last; the page request does the same.
			String sign=Util.getSign(list);
			list.add(new BasicNameValuePair("signature", sign));
			String params=new HttpUtil().postMsg("https://www.learning-app.example/api/subjects/experiment", list);
			
			JSONTokener jsonParser = new JSONTokener(params);
			try {
				JSONObject jsonObject=(JSONObject) jsonParser.nextValue();
				int status=jsonObject.getInt("status");
				if (status == 1) {
					
					// Fixed first row with subjectId "0", so position 0 of the dropdown selects
					// it.
					HashMap<String, String> allMap = new HashMap<>();
					allMap.put("subjectId", "0");
					allMap.put("topic","7");
					allMap.put("subject", "全部");
					allMap.put("var_id", "qb");
					subjectData.add(allMap);
					
					// Each data object needs all four keys; a missing one throws into the catch,
					// which sends 2.
					for(int i=0;i<jsonObject.getJSONArray("data").length();i++){
						HashMap<String, String> map = new HashMap<>();
						map.put("subjectId", jsonObject.getJSONArray("data").getJSONObject(i).getString("subject"));
						map.put("topic", jsonObject.getJSONArray("data").getJSONObject(i).getString("topic"));
						map.put("subject", jsonObject.getJSONArray("data").getJSONObject(i).getString("name"));
						map.put("var_id", jsonObject.getJSONArray("data").getJSONObject(i).getString("var_id"));
						
						subjectData.add(map);
					}
					
					subjectHandler.sendEmptyMessage(1);
				}else if (status == 2) {
					subjectHandler.sendEmptyMessage(33);
					
				}else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = jsonObject.getString("messinfo");
					subjectHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(2);
			}
			
		
		}
	};
	
	private Handler subjectHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				// Takes the first row whose var_id equals intoSubject, setting the header label
				// and subjectId; with no match both stay unchanged.
				for (int i = 0; i < subjectData.size(); i++) {
					if (intoSubject.equals(subjectData.get(i).get("var_id"))) {
						experiment_subject_textview.setText(subjectData.get(i).get("subject"));
						subjectId = String.valueOf(subjectData.get(i).get("subjectId"));
						break;
					}
				}
				PracticeSubjectAdapter subjectAdapter = new PracticeSubjectAdapter(ExperimentListActivity.this,subjectData);
				experiment_subject_listview.setAdapter(subjectAdapter);
				// Picking a row while idle closes the panel, relabels the header, empties the list
				// and fetches page 1 for that subject.
				experiment_subject_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!IsLoading) {
							experiment_subject_list_linearlayout.setVisibility(View.GONE);
							
							experiment_subject_textview.setText(subjectData.get(position).get("subject"));
							if (experiment_subject_listview.getFooterViewsCount() > 0) {
								experiment_subject_listview.removeFooterView(footView);
							}
							
							subjectId = String.valueOf(subjectData.get(position).get("subjectId"));
							
							bookData.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							pn = 1;
							loadingDialog.show();
							IsLoading = true;
							new Thread(getExperimentListRun).start();
							
							
						}
					}
				});
				// First page fetch; the loading dialog shown in onCreate stays up until handler
				// dismisses it.
				IsLoading = true;
				new Thread(getExperimentListRun).start();
				
				break;
			// Fetch or parse failure: the retry dialog gets this handler with codes 20, which
			// refetches subjects, and 21, which finishes.
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				// Skips showing a dialog on an activity that is already closing, since that window
				// can no longer host it.
				if (!isFinishing()) {
					TwoButtonDialog twoButtonDialog = new TwoButtonDialog(
							ExperimentListActivity.this,
							getString(R.string.get_recommend_books_faild_connection_again),this, 20,			
							21);
					twoButtonDialog.show();
				}
				
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(ExperimentListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 20:
				loadingDialog.show();
				new Thread(subjectRunnable).start();
				break;
				
			case 21:
				finish();
				break;

			case 33:
				// 未登录、账号禁用
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						ExperimentListActivity.this,
						getString(R.string.login_unused),
						this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				// Not cancelable, so the user has to choose one of the two buttons.
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!ExperimentListActivity.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case 34:
				// 重新登录
				startActivity(new Intent(ExperimentListActivity.this,
						LoginActivity.class));
				// Login opens first; the broadcast then finishes this activity and any other
				// screen listening for the action.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				// 退出程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Reads schoolType, pn and subjectId when it runs and asks for ten items per page. On status 1
	 * it stores total in count and posts the page as message 1. Status 2 sends 33, other statuses
	 * send errorTopic as 3, and exceptions send 2.
	 */
	private Runnable getExperimentListRun = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> list=new ArrayList<>();
			list.add(new BasicNameValuePair("edu_level", schoolType));
			list.add(new BasicNameValuePair("length", "10"));
			list.add(new BasicNameValuePair("page", String.valueOf(pn)));
			list.add(new BasicNameValuePair("subject", subjectId));
			list.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(ExperimentListActivity.this, "user_token")));
			String sign=Util.getSign(list);
			list.add(new BasicNameValuePair("signature", sign));
			String params=new HttpUtil().postMsg("https://www.learning-app.example/api/subjects/get_experiment_list", list);
			
			JSONTokener jsonParser = new JSONTokener(params);
			try {
				JSONObject jsonObject=(JSONObject) jsonParser.nextValue();
				int status=jsonObject.getInt("status");
				if (status == 1) {
					
					// Written on the worker thread before the page is posted, so handler sees the
					// new total when it compares sizes.
					count=jsonObject.getInt("total");
					JSONArray jsonArray=jsonObject.getJSONArray("content");
					// 这一页在此填好，由handler加到界面上的列表
					List<BookBean> bookData = new ArrayList<BookBean>();
					// Each content object needs all seven keys; a missing one throws, so the page
					// is dropped and message 2 is sent.
					for(int i=0;i<jsonArray.length();i++){
						BookBean book=new BookBean();
						book.setId(jsonArray.getJSONObject(i).getString("info_id"));
						book.setName(jsonArray.getJSONObject(i).getString("title"));
						book.setImageUrl(jsonArray.getJSONObject(i).getString("img_url"));
						book.setAllInfoId(jsonArray.getJSONObject(i).getString("all_info_id"));
						book.setRecommend(jsonArray.getJSONObject(i).getString("recommend"));
						book.setStudesc(jsonArray.getJSONObject(i).getString("studesc"));
						book.setTopic(jsonArray.getJSONObject(i).getString("topic"));
						
						
						bookData.add(book);
					}
					

					// The page travels in the message, so the adapter's list is only changed by
					// handler.
					handler.sendMessage(handler.obtainMessage(1, bookData));
					
				}else if (status == 2) {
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
				handler.sendEmptyMessage(2);
			}
		
		}
	};
	
	/**
	 * Created on the main thread during construction, so its cases can touch views and bookData
	 * directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1:
				// The object is the page list built in getExperimentListRun.
				bookData.addAll((List<BookBean>) msg.obj);
				if (adapter == null) {
					initView();
				}else {
					refreshList();
				}
				
				IsLoading = false;
				break;
			// A retry through code 20 asks for the same pn again, since pn is not changed on
			// failure.
			case 2:
				if (!ExperimentListActivity.this.isFinishing()) {
					TwoButtonDialog twoButtonDialog = new TwoButtonDialog(
							ExperimentListActivity.this,
							getString(R.string.get_recommend_books_faild_connection_again),this, 20,			
							21);
					twoButtonDialog.show();
				}
				IsLoading = false;
				break;
			case 3:
				Toast.makeText(ExperimentListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				IsLoading = false;
				break;
			case 33:
				// 未登录、账号禁用
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(
						ExperimentListActivity.this,
						getString(R.string.login_unused),
						this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!ExperimentListActivity.this.isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case 34:
				// 重新登录
				startActivity(new Intent(ExperimentListActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				// 退出程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
				
			case 20:
				loadingDialog.show();
				IsLoading = true;
				new Thread(getExperimentListRun).start();
				break;
				
			default:
				break;
			}
			// Runs after every case, so the loading dialog is hidden however the message was
			// handled.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	};
	
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action even though the filter registers only this one.
			if ("exit_app_action".equals(intent.getAction())) {
				ExperimentListActivity.this.finish();
			}
		}
	};
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses and resumes the statistics library's page tracking together with the activity's
		// lifecycle.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that case is caught and logged.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
