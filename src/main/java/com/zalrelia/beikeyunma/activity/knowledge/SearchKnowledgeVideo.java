/*
 * Shows a search screen for knowledge videos: a page of hot search terms, the user's search
 * history, a box whose text is handed to the SearchKnowledge screen, and a button that clears the
 * history. Each network call runs on a new thread, parses the JSON reply into maps and posts the
 * result to a Handler, which updates the shared lists and adapters on the thread that built the
 * activity. Loading is chained: every message hotHandler handles starts a history fetch, and
 * historyHandler closes the loading dialog. A reply with status 2 opens a re-login dialog whose
 * codes 34 and 35 lead to broadcasting the exit action that exitReceiver answers by finishing.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.knowledge.HistoryAdapter;
import com.zalrelia.yunma.adapter.knowledge.HotAdapter;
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

public class SearchKnowledgeVideo extends Activity {
	
	private TextView search_textview;
	private EditText search_edittext;
	private LinearLayout have_a_change_layout;
	private ListViewForScrollView hot_search_listview;
	private ImageView delete_imageview;
	private ListViewForScrollView history_search_listview;
	
	/**
	 * page is the hot-list page sent to the server. It starts at 1, grows by one per tap on
	 * have_a_change_layout, and hotHandler resets it to 1 when a later page has no data.
	 * history_page is only read, so history requests always ask for page 1.
	 */
	private int page = 1;
	private int history_page = 1;
	
	private HotAdapter hotAdapter;
	/**
	 * These lists are bound to the adapters. The handlers refill them in place with clear and
	 * addAll, so each adapter keeps the same list object.
	 */
	private List<HashMap<String,String>> hotData;
	private HistoryAdapter historyAdapter;
	private List<HashMap<String,String>> historyData;
	
	/**
	 * Shown in onCreate and again before a delete. It is dismissed only by historyHandler and by
	 * deleteHandler's result cases.
	 */
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_knowledge_video);
		
		search_textview = (TextView) findViewById(R.id.search_textview);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		have_a_change_layout = (LinearLayout) findViewById(R.id.have_a_change_layout);
		hot_search_listview = (ListViewForScrollView) findViewById(R.id.hot_search_listview);
		delete_imageview = (ImageView) findViewById(R.id.delete_imageview);
		history_search_listview = (ListViewForScrollView) findViewById(R.id.history_search_listview);
		
		hotData = new ArrayList<HashMap<String,String>>();
		historyData = new ArrayList<HashMap<String,String>>();
		
		dialog = new LoadingDialog(this);
		// The dialog stays up through both fetches, because the hot reply only starts the history
		// fetch and does not dismiss it.
		dialog.show();
		new Thread(hotRunnable).start();
		
		search_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the typed text, which may be empty, to SearchKnowledge under key_word,
				// then closes this screen.
				Intent intent = new Intent(SearchKnowledgeVideo.this,SearchKnowledge.class);
				intent.putExtra("key_word", String.valueOf(search_edittext.getText()));
				startActivity(intent);
				finish();
			}
		});
		
		delete_imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only asks for confirmation. deleteHandler shows the dialog for code 1000
				// and starts the delete only on 1001.
				deleteHandler.sendEmptyMessage(1000);
			}
		});
		
		have_a_change_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The old terms are cleared at once, before the next page arrives. Example: page 1
				// becomes 2, and the new thread sends page=2.
				hotData.clear();
				if(hotAdapter != null){
					hotAdapter.notifyDataSetChanged();
				}
				page ++;
				new Thread(hotRunnable).start();
			}
		});
		
		// Unregistered in onDestroy. The exit broadcasts sent by the login-expired cases below
		// also reach this receiver, so this screen finishes too.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
	}
	
	/**
	 * Finishes without setting a result. It takes a View so it can serve as a click handler.
	 */
	public void onBack(View v){
		finish();
	}
	
	/**
	 * Fetches one page of hot terms off the main thread. Each outcome goes to hotHandler as a
	 * code: 1 with the parsed list, 33 for status 2, 15 for the server's no-data text, 3 with
	 * messinfo, and 2 on any exception, including a reply that is not a JSON object.
	 */
	private Runnable hotRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("length","6"));
			params.add(new BasicNameValuePair("page",page+""));
			params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(SearchKnowledgeVideo.this, "user_token")));
			// The signature covers only the parameters added before this call, so signature itself
			// is appended after it.
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			
			HttpUtil util = new HttpUtil();
			String json = util.postMsg("https://www.service.example/api/video/hot_knowledge_search", params);
			JSONTokener tokener = new JSONTokener(json);
			try {
				JSONObject object = (JSONObject) tokener.nextValue();
				int status = object.getInt("status");
				if(status == 1){
					JSONArray array = object.getJSONArray("content");
					// Filled here; hotHandler puts it in place of the list on screen.
					List<HashMap<String,String>> hotData = new ArrayList<HashMap<String,String>>();
					for(int i = 0;i<array.length();i++){
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("knowledge", array.getJSONObject(i).getString("knowledge"));
						hotData.add(map);
					}
					hotHandler.sendMessage(hotHandler.obtainMessage(1, hotData));
				} else if(status == 2){
					hotHandler.sendEmptyMessage(33);
				} else {
					String errorTopic = object.getString("messinfo");
					if(errorTopic.equals("没有相关数据")){
						hotHandler.sendEmptyMessage(15);
					} else {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = object.getString("messinfo");
						hotHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				hotHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Code 3 has no case here, so a server error text is not shown. Every code, handled or not,
	 * still ends by starting a history fetch. When case 15 refetches page 1, that second hot reply
	 * starts another history fetch.
	 */
	private Handler hotHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				hotData.clear();
				// Copies into the field list instead of replacing it, so an existing adapter sees
				// the new rows after notifyDataSetChanged.
				hotData.addAll((List<HashMap<String,String>>) msg.obj);
				if(hotAdapter == null){
					hotAdapter = new HotAdapter(SearchKnowledgeVideo.this, hotData);
					hot_search_listview.setAdapter(hotAdapter);
				} else {
					hotAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(SearchKnowledgeVideo.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				break;
			case 33: {
				// Passes this handler with codes 34 and 35, which are handled below. The dialog
				// can't be closed with back or an outside touch, and it isn't shown while the
				// activity is finishing.
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(SearchKnowledgeVideo.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing())
					loginUnusedDialog.show();
				break;
			}
			case 34:
				// Login is started before the exit broadcast, which then finishes this screen
				// through exitReceiver.
				startActivity(new Intent(SearchKnowledgeVideo.this,LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 15:
				// 第一页也没有数据时不再重新请求
				if(page > 1){
					hotData.clear();
					if(hotAdapter != null){
						hotAdapter.notifyDataSetChanged();
					}
					// Wraps around. Example: after pages 1 and 2 have terms, a reply of no data
					// for page 3 sets page to 1 and fetches page 1 again.
					page = 1;
					new Thread(hotRunnable).start();
				}
				break;
			}
			
			//请先热后近
			new Thread(historyRunnable).start();
		};
	};
	
	/**
	 * Uses the same request and reply pattern as hotRunnable against the search-record endpoint.
	 * On statuses other than 1 and 2 it sends the errorTopic text with code 3.
	 */
	private Runnable historyRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("length","6"));
			params.add(new BasicNameValuePair("page",history_page+""));
			params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(SearchKnowledgeVideo.this, "user_token")));
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			
			HttpUtil util = new HttpUtil();
			String json = util.postMsg("https://www.service.example/api/member/video_search_record", params);
			JSONTokener tokener = new JSONTokener(json);
			try {
				JSONObject object = (JSONObject) tokener.nextValue();
				int status = object.getInt("status");
				if(status == 1){
					JSONArray array = object.getJSONArray("content");
					// Filled here; historyHandler puts it in place of the list on screen.
					List<HashMap<String,String>> historyData = new ArrayList<HashMap<String,String>>();
					for(int i = 0;i<array.length();i++){
						HashMap<String,String> map = new HashMap<String,String>();
						// Each entry's knowledge field is stored under the key history, not
						// knowledge.
						map.put("history", array.getJSONObject(i).getString("knowledge"));
						historyData.add(map);
					}
					historyHandler.sendMessage(historyHandler.obtainMessage(1, historyData));
				} else if(status == 2){
					historyHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = object.getString("errorTopic");
					historyHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				historyHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Unlike hotHandler, this one shows code 3 text as a toast. Every message ends by dismissing
	 * the loading dialog if it is showing, and that is how the startup dialog closes.
	 */
	private Handler historyHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				historyData.clear();
				historyData.addAll((List<HashMap<String,String>>) msg.obj);
				if(historyAdapter == null){
					historyAdapter = new HistoryAdapter(SearchKnowledgeVideo.this, historyData);
					history_search_listview.setAdapter(historyAdapter);
				} else {
					historyAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(SearchKnowledgeVideo.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(SearchKnowledgeVideo.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 33: {
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(SearchKnowledgeVideo.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing())
					loginUnusedDialog.show();
				break;
			}
			case 34:
				startActivity(new Intent(SearchKnowledgeVideo.this,LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
			
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		};
	};
	
	/**
	 * Clears the search history on the server, sending only the token and signature. It reports to
	 * deleteHandler with codes 1, 33, 3 or 2, the same way the fetches do.
	 */
	private Runnable deleteRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(SearchKnowledgeVideo.this, "user_token")));
			String sign = Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			
			HttpUtil util = new HttpUtil();
			String json = util.postMsg("https://www.service.example/api/member/del_video_search_record", params);
			JSONTokener tokener = new JSONTokener(json);
			try {
				JSONObject object = (JSONObject) tokener.nextValue();
				int status = object.getInt("status");
				if(status == 1){
					deleteHandler.sendEmptyMessage(1);
				} else if(status == 2){
					deleteHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = object.getString("errorTopic");
					deleteHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				deleteHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Runs the delete flow: 1000 asks for confirmation, 1001 shows the loading dialog and starts
	 * deleteRunnable, and 1, 2 and 3 report the result and close the dialog. Code 33 leaves the
	 * loading dialog up behind the re-login dialog.
	 */
	private Handler deleteHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(SearchKnowledgeVideo.this, "成功删除历史记录！", Toast.LENGTH_SHORT).show();
				// Only the local list is emptied. History is not fetched again.
				historyData.clear();
				if(historyAdapter != null){
					historyAdapter.notifyDataSetChanged();
				}
				
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 2:
				Toast.makeText(SearchKnowledgeVideo.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 3:
				Toast.makeText(SearchKnowledgeVideo.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 33: {
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(SearchKnowledgeVideo.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing())
					loginUnusedDialog.show();
				break;
			}
			case 34:
				startActivity(new Intent(SearchKnowledgeVideo.this,LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 1000:
				// Codes 1001 and 0 go back to this handler. Code 0 has no case, so it does nothing
				// here.
				TwoButtonDialog deleteDialog = new TwoButtonDialog(SearchKnowledgeVideo.this,"确定删除历史记录？", this, 1001, 0);
				deleteDialog.show();
				break;
			case 1001:
				dialog.show();
				new Thread(deleteRunnable).start();
				break;
			}
		}
	};
	
	/**
	 * Reports this screen's pause and resume to Baidu's StatService analytics.
	 */
	@Override
	protected void onPause() {
		super.onPause();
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
		// Wrapped so that a failed unregister, such as for a receiver that was never registered,
		// is only logged.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finishes this screen on exit_app_action, including the broadcasts this activity sends itself
	 * from codes 34 and 35.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("exit_app_action".equals(intent.getAction())){
				finish();
			}
		}
		
	};
	
}
