/*
 * Searches a knowledge library for a keyword, shows the matching videos six to a page, and shows
 * related recommendations below them. onCreate takes the keyword from the launching intent and
 * starts searchRunnable on a worker thread, which posts a signed form request, parses the JSON
 * answer and hands a message to searchHandler on the main thread. searchHandler appends the page
 * to searchData, picks the single-page or the paged layout, and then starts recommendRunnable,
 * whose answer recommendHandler shows before it closes the loading dialog. page, isLast,
 * isLoading, isNull and search_one_page are shared between these steps: the worker sets the result
 * flags, the handler reads them, and the scroll listener and the error cases move page up and
 * down.
 */
package com.zalrelia.beikeyunma.activity.knowledge;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.knowledge.KnowledgeAdapter;
import com.zalrelia.yunma.adapter.knowledge.SearchKnowledgeAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.ListViewForScrollView;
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

/**
 * 搜索知识库
 */
public class SearchKnowledge extends Activity {

	private ListView search_more_one_page_listview; // 更多搜索结果listview
	private RelativeLayout one_page_search_layout; // 一页搜索结果layout
	private ListViewForScrollView search_result_one_page_listview; // 一页搜索结果listview
	private ListViewForScrollView other_video_listview; // 其他推荐listview
	private EditText search_edittext; // 搜索框
	private TextView search_textview; // 搜索TextView
	private TextView search_result_textview; // 搜索提示
	private LoadingDialog dialog; // 加载对话框
	// 搜索结果和推荐结果adapter
	private SearchKnowledgeAdapter searchAdapter; 
	private KnowledgeAdapter recommendAdapter;
	private List<HashMap<String, String>> searchData; // 搜索结果data
	private List<HashMap<String, String>> recommendData; // 推荐结果data
	/**
	 * Page to ask for next; the scroll listener raises it before each further request and the
	 * failure cases lower it again, so it stays on the last page actually shown.
	 */
	private int page = 1; // page页码
	/**
	 * Set by searchRunnable when a page in paged mode returns fewer than six rows; it stops the
	 * scroll listener from asking for more and makes refreshData drop the footer.
	 */
	private boolean isLast = false; // 是否加载完毕
	/**
	 * Keeps a second page request from starting while one is in flight; set by the scroll listener
	 * and cleared when the page arrives or fails.
	 */
	private boolean isLoading = false; // 是否正在加载
	/**
	 * Null until initView adds it, and null again after a new search removes it.
	 */
	private View footView; // 底部View：更多监听listview底部layout
	private String key_word = null; // 要搜索的内容
	private LinearLayout search_more_one_page_layout;
	private TextView search_result_more_one_page_textview;
	/**
	 * True when the server's total is six or fewer, so one request holds everything and the
	 * non-scrolling single-page list is used.
	 */
	private boolean search_one_page = false;
	/**
	 * True when the total is zero; the handler then only shows the no-results text.
	 */
	private boolean isNull = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_knowledge);
		
		search_textview = (TextView) findViewById(R.id.search_textview);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		one_page_search_layout = (RelativeLayout) findViewById(R.id.one_page_search_layout);
		search_result_textview = (TextView) findViewById(R.id.search_result_textview);
		search_result_one_page_listview = (ListViewForScrollView) findViewById(R.id.search_result_one_page_listview);
		other_video_listview = (ListViewForScrollView) findViewById(R.id.other_video_listview);
		search_more_one_page_layout = (LinearLayout) findViewById(R.id.search_more_one_page_layout);
		search_result_more_one_page_textview = (TextView) findViewById(R.id.search_result_more_one_page_textview);
		search_more_one_page_listview = (ListView) findViewById(R.id.search_more_one_page_listview);
		
		dialog = new LoadingDialog(SearchKnowledge.this);
		searchData = new ArrayList<HashMap<String,String>>();
		recommendData = new ArrayList<HashMap<String,String>>();
		Intent intent = getIntent();
		// getStringExtra gives null when the intent has no such extra, and the first search is
		// then sent with that value.
		key_word = intent.getStringExtra("key_word"); // 拿到要搜索的文字
		search_edittext.setText(key_word);
		// recommendHandler dismisses this once the recommendation request that follows the search
		// has answered; a failed first page dismisses it earlier through the retry path.
		dialog.show();
		new Thread(searchRunnable).start();
		
		/* 搜索点击事件 */
		View.OnClickListener search = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search starts over: both lists are emptied, the adapter and footer are
				// dropped, and the paging state goes back to page 1.
				searchData.clear(); // 清空搜索结果data
				recommendData.clear(); // 清空推荐数据
				// The lists on screen show these lists, so they are told at once.
				if (searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
				if (recommendAdapter != null) {
					recommendAdapter.notifyDataSetChanged();
				}
				// With no adapter, searchHandler calls initView rather than refreshData for the
				// new keyword; recommendAdapter is kept and reused.
				searchAdapter = null; // 清空搜索adapter
				/* 移除更多搜索结果listview的底部View */
				if (search_more_one_page_listview.getFooterViewsCount() > 0) {
					search_more_one_page_listview.removeFooterView(footView);
				}
				footView = null;
				
				isLast = false; // 是否加载完毕：否
				isLoading = false; // 是否正在加载：否
				isNull = false; // 搜索内容是否为空
				page = 1; // page页码：1
				// Read from the edit box at click time, so the request and the result text both
				// use what the user typed; an empty box is sent as an empty keyword.
				key_word = String.valueOf(search_edittext.getText()); // 搜索关键字
				dialog.show();
				new Thread(searchRunnable).start();
			}
		};
		search_textview.setOnClickListener(search);
		
		/** 注册退出广播 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		// Any sender of this action, including this screen's own login-expired dialogs, makes
		// exitReceiver finish the activity; onDestroy unregisters it.
		registerReceiver(exitReceiver, filter);
	}

	/**
	 * Runs on a worker thread for the current key_word and page and reports back only through
	 * searchHandler messages: 1 with the parsed rows, 33 for status 2, 3 with the server's
	 * errorTopic text, and 2 when the answer can't be parsed or a field is missing.
	 */
	private Runnable searchRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fm", "ios")); // 平台
			nameValuePairs.add(new BasicNameValuePair("keyword", key_word)); // 搜索关键字
			// Page size of six; the same six decides single-page versus paged mode and, below,
			// when the last page has been reached.
			nameValuePairs.add(new BasicNameValuePair("length", "6")); // 长度
			nameValuePairs.add(new BasicNameValuePair("page", page + "")); // 页码
			nameValuePairs.add(new BasicNameValuePair("play", "no")); // 确认是否播放
			nameValuePairs.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SearchKnowledge.this, "user_token"))); // 登录token

			// getSign is called before the signature pair is added, so that pair is not among
			// those passed to it; a new parameter must be added above this line to be passed as
			// well.
			String signature = Util.getSign(nameValuePairs);
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			
			HttpUtil httpUtil = new HttpUtil();
			String url = "https://www.app-host.example/api/video/search_by_knowledge";
			String json = httpUtil.postMsg(url, nameValuePairs);
			JSONTokener jsonParser = new JSONTokener(json);
			Message msg = null;
			try {
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				int status = jsonObject.getInt("status");
				switch (status) {
				case 1:
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					// This page is filled here and added to the list on screen by searchHandler.
					List<HashMap<String, String>> searchData = new ArrayList<HashMap<String, String>>();
					// total is read as a string and parsed, so a non-numeric value throws and ends
					// in message 2. Example: a total of 14 gives pages of 6, 6 and 2, and the
					// third one, being short, sets isLast.
					int total = Integer.valueOf(jsonObject.getString("total"));
					if (total > 6) {
						// 如果总数量大于6
						search_one_page = false;
						for (int i = 0; i < jsonArray.length(); i++) {
							// The server's field names are stored under the keys the search
							// adapter is given: img_url as logo, title as name, studesc as
							// content, clickno as play, comment_count as comment.
							HashMap<String, String> temp = new HashMap<String, String>();
							temp.put("logo", jsonArray.getJSONObject(i).getString(
									"img_url"));
							temp.put("name",
									jsonArray.getJSONObject(i).getString("title"));
							temp.put("content", jsonArray.getJSONObject(i).getString("studesc"));
							temp.put("play", jsonArray.getJSONObject(i).getString(
									"clickno"));
							temp.put("comment", jsonArray.getJSONObject(i).getString(
									"comment_count"));
							temp.put("url",
									jsonArray.getJSONObject(i).getString("url"));
							searchData.add(temp);
						}
						// A page shorter than six is the last one. When the total is an exact
						// multiple, say 12, page 2 is full, so isLast is only set when page 3
						// comes back empty.
						if (jsonArray.length() < 6) {
							isLast = true;
						}
					} else {
						// With six or fewer matches the first page holds them all, so no footer or
						// scroll paging is set up.
						search_one_page = true;
						int total_record = Integer.valueOf(jsonObject.getString("total"));
						if (total_record == 0) {
							isNull = true; // 搜索内容为空
						} else {
							// 如果总数量小于等于6
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put("logo", jsonArray.getJSONObject(i).getString(
										"img_url"));
								temp.put("name",
										jsonArray.getJSONObject(i).getString("title"));
								temp.put("content", jsonArray.getJSONObject(i).getString("studesc"));
								temp.put("play", jsonArray.getJSONObject(i).getString(
										"clickno"));
								temp.put("comment", jsonArray.getJSONObject(i).getString(
										"comment_count"));
								temp.put("url",
										jsonArray.getJSONObject(i).getString("url"));
								searchData.add(temp);
							}
						}
					}
					
					searchHandler.sendMessage(searchHandler.obtainMessage(1, searchData));
					break;
				case 2:
					// 用户未登录
					searchHandler.sendEmptyMessage(33);
					break;
				default:
					msg = new Message();
					msg.what = 3;
					msg.obj = jsonObject.getString("errorTopic");
					searchHandler.sendMessage(msg);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				searchHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Created on the main thread, so searchData and the views are touched only here, in the click
	 * listener and in the methods this handler calls.
	 */
	private Handler searchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				// Appended, not replaced: in paged mode each message carries one more page, and a
				// new search empties the list first in the click listener. With no matches this
				// adds nothing.
				searchData.addAll((List<HashMap<String, String>>) msg.obj);
				if (search_one_page) {
					if (isNull) {
						search_result_textview.setText("没有搜索到相关内容");
					} else {						
						/* 一页条数时的搜索结果 */
						one_page_search_layout.setVisibility(View.VISIBLE);
						search_more_one_page_layout.setVisibility(View.GONE);
						
						search_result_textview.setText("已为您搜索到有关\"" + key_word + "\"的内容");
						searchAdapter = new SearchKnowledgeAdapter(
								SearchKnowledge.this, searchData);
						search_result_one_page_listview.setAdapter(searchAdapter);
					}
				} else {					
					/* 更多条数时的搜索结果 */
					search_result_more_one_page_textview.setText("已为您搜索到有关\"" + key_word + "\"的内容");
					isLoading = false;
					one_page_search_layout.setVisibility(View.GONE);
					search_more_one_page_layout.setVisibility(View.VISIBLE);
					// The first paged answer after a search has no adapter yet and builds the
					// list, footer and scroll listener; later pages only refresh it.
					if (searchAdapter == null) {
						initView();
					} else {
						refreshData();
					}
				}
				break;
				
			case 2:
				// Only a failure on the first page shows the retry dialog; a failed later page is
				// asked for again on the next scroll.
				if (page == 1) {
					// The retry dialog is given this handler with codes 20 and 21, which are
					// handled below as retry and finish.
					if (!(SearchKnowledge.this.isFinishing())) {
						TwoButtonDialog twoButtonDialog = new TwoButtonDialog(
								SearchKnowledge.this, getString(R.string.get_recommend_books_faild_connection_again),
								this, 20, 21);
						twoButtonDialog.show();
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					// Takes back the increment made by the scroll listener, so the same page is
					// asked for again.
					page--;
					isLoading = false;
				}
				break;
				
			case 3:
				// The loading dialog is not closed here; recommendHandler closes it after the
				// recommendation request started below.
				Toast.makeText(SearchKnowledge.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				// On page 1 nothing is undone; on a later page the scroll listener's increment is
				// taken back as in case 2.
				if (page > 1) {
					page--;
					isLoading = false;
				}
				break;
				
			case 20:
				dialog.show();
				new Thread(searchRunnable).start();
				break;
				
			case 21:
				finish();
				break;
				
			case 33:
				// Built with this handler and codes 34 and 35, the login and exit choices handled
				// below; it can't be dismissed without a choice.
				TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(SearchKnowledge.this, getString(R.string.login_unused), this,
						34, 35, getString(R.string.login_again),
						getString(R.string.exit_app));
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				if (!(SearchKnowledge.this.isFinishing())) {
					dialog.show();
				}
				break;
				
			case 34:
				// Login is started before the exit broadcast, which finishes this activity through
				// exitReceiver.
				startActivity(new Intent(SearchKnowledge.this, LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
				
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
			
			// Runs after every message, whatever its code, so recommendations are fetched for the
			// current key_word each time and recommendHandler then closes the loading dialog.
			new Thread(recommendRunnable).start();
		}
	};
	
	/** 推荐视频runnable */
	private Runnable recommendRunnable = new Runnable() {
		
		// Same signed request and status handling as searchRunnable, but without page or length,
		// and it reports to recommendHandler; its rows use play_num and comment_num where search
		// rows use play and comment.
		@Override
		public void run() {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fm", "ios")); // 平台
			nameValuePairs.add(new BasicNameValuePair("keyword", key_word)); // 搜索关键字
			nameValuePairs.add(new BasicNameValuePair("play", "no")); // 确认是否播放
			nameValuePairs.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SearchKnowledge.this, "user_token"))); // 登录token

			String signature = Util.getSign(nameValuePairs);
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			
			HttpUtil httpUtil = new HttpUtil();
			String url = "https://www.app-host.example/api/video/related_recommend";
			String json = httpUtil.postMsg(url, nameValuePairs);
			JSONTokener jsonParser = new JSONTokener(json);
			Message msg = null;
			try {
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				int status = jsonObject.getInt("status");
				switch (status) {
				case 1:
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					// Filled here; recommendHandler puts it in place of the list on screen.
					List<HashMap<String, String>> recommendData = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("logo", jsonArray.getJSONObject(i).getString(
								"img_url"));
						temp.put("name",
								jsonArray.getJSONObject(i).getString("title"));
						temp.put("play_num", jsonArray.getJSONObject(i).getString(
								"clickno"));
						temp.put("comment_num", jsonArray.getJSONObject(i).getString(
								"comment_count"));
						temp.put("url",
								jsonArray.getJSONObject(i).getString("url"));
						recommendData.add(temp);
					}
					// 数量为奇数时补一个空项
					if (recommendData.size() % 2 == 1) {
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("logo", "");
						temp.put("name","");
						temp.put("play_num", "");
						temp.put("comment_num", "");
						temp.put("url","");
						recommendData.add(temp);
					}
					
					recommendHandler.sendMessage(recommendHandler.obtainMessage(1, recommendData));
					break;
				case 2:
					// 用户未登录
					recommendHandler.sendEmptyMessage(33);
					break;
				default:
					msg = new Message();
					msg.what = 3;
					msg.obj = jsonObject.getString("errorTopic");
					recommendHandler.sendMessage(msg);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				recommendHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Also runs on the main thread; its case 33 dialog sends 34 and 35 back to this handler, not
	 * to searchHandler.
	 */
	private Handler recommendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				// The adapter is created once and reused; each answer replaces recommendData in
				// place (each search page asks again, the list holds one answer), so notifying the
				// adapter is enough.
				recommendData.clear();
				recommendData.addAll((List<HashMap<String, String>>) msg.obj);
				if (recommendAdapter == null) {
					recommendAdapter = new KnowledgeAdapter(SearchKnowledge.this,recommendData);
					other_video_listview.setAdapter(recommendAdapter);
				} else {					
					recommendAdapter.notifyDataSetChanged();
				}
				break;
				
			case 2:
				Toast.makeText(SearchKnowledge.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				break;
				
			case 3:
				Toast.makeText(SearchKnowledge.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
				
			case 33:
				TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(SearchKnowledge.this, getString(R.string.login_unused), this,
						34, 35, getString(R.string.login_again),
						getString(R.string.exit_app));
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				if (!(SearchKnowledge.this.isFinishing())) {
					dialog.show();
				}
				break;
				
			case 34:
				startActivity(new Intent(SearchKnowledge.this, LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
				
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
			
			// This is the loading dialog field, because the alert declared in case 33 goes out of
			// scope at the end of the switch. Dismissing it after any message ends the loading
			// that a search started.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Sets up the paged list for a new search. The footer is added before setAdapter, which
	 * ListView on older Android versions requires, and only when more pages may follow.
	 */
	private void initView() {
		if (isLast == false) {
			footView = LayoutInflater.from(SearchKnowledge.this).inflate(R.layout.listview_loading_footer, null);
			search_more_one_page_listview.addFooterView(footView);
		}
		searchAdapter = new SearchKnowledgeAdapter(SearchKnowledge.this, searchData);
		search_more_one_page_listview.setAdapter(searchAdapter);
		
		search_more_one_page_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row, footer included, in view. Example:
				// six rows plus the footer give a count of 7, so seeing position 6 asks for page
				// 2.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// isLoading keeps a second stop from requesting the same page twice; isLast
					// stops requests once a short page has arrived.
					if (isLast == false && isLoading == false) {
						isLoading = true;
						page++;
						new Thread(searchRunnable).start();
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
	 * 刷新搜索结果列表
	 */
	private void refreshData() {
		// Once the short last page is in, the footer is removed; if initView ran with isLast
		// already true, no footer was added and the count check skips the removal.
		if (isLast && search_more_one_page_listview.getFooterViewsCount() > 0) {
			search_more_one_page_listview.removeFooterView(footView);
		}
		searchAdapter.notifyDataSetChanged();
	}
	
	/** 退出 */
	public void onBack(View view) {
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Baidu's statistics calls follow the lifecycle in pairs: onPause here and onResume below.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	/** 退出广播接收 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Finishes on the shared exit action, whether it comes from the login-expired choices
			// above or from any other sender.
			if ("exit_app_action".equals(action)) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException when the receiver isn't registered;
		// the catch lets destruction go on in that case.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
