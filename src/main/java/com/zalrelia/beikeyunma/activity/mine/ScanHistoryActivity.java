/*
 * Shows the signed-in user's browsing history as a paged list, grouped under today, yesterday and
 * earlier headers, with delete-one and delete-all actions. Worker threads post a signed form to an
 * endpoint, read the JSON "status", and pass the outcome as a message code to a main-thread
 * Handler. The list Handler builds the ListView when the first page arrives and refreshes it for
 * later pages. The paging fields pn, IsLastPage, IsLoading and lastType, and the row list
 * mDataList, are shared by the worker threads and the handlers. A status of 2 opens a
 * non-cancelable dialog that either starts the login screen or broadcasts "exit_app_action", which
 * exitReceiver turns into finish().
 */
package com.zalrelia.beikeyunma.activity.mine;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.mine.ScanHistoryAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.JsonUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.OneButtonDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的足迹
 */
public class ScanHistoryActivity extends Activity {
	/**
	 * One-based page number sent as "pn". A scroll to the bottom raises it and a failed later page
	 * lowers it again; pn == 1 tells the list handler to build the list rather than refresh it.
	 */
	private int pn = 1;
	/**
	 * Page size sent as "num". A page with fewer rows than this marks the last page.
	 */
	private final int NUM = 10;
	private ListView scan_history_listview;
	/**
	 * Set by the worker on a short or null page. It stops further scroll loads and makes
	 * refreshList drop the footer.
	 */
	private boolean IsLastPage = false;
	private ScanHistoryAdapter adapter;
	private View footView;
	private  List<Map<String,Object>>  mDataList = new ArrayList<Map<String,Object>>();
	/**
	 * True while a later page is being fetched, so a second scroll cannot start the same request.
	 * Cleared in refreshList or when that page fails.
	 */
	private boolean IsLoading=false;
	/**
	 * Date-group string id of the last row processed, kept across pages so a group that continues
	 * onto the next page gets no second header. The starting value -1 matches no resource id, so
	 * the first row always shows a header.
	 */
	private int lastType=-1;
	
	
	private LoadingDialog waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.scan_history);
		ImageView scan_history_back_imageview = (ImageView) findViewById(R.id.scan_history_back_imageview);
		scan_history_listview = (ListView) findViewById(R.id.scan_history_listview);
		
		//一键清除
		ImageView  delete_imageview=(ImageView)findViewById(R.id.delete_imageview);
		ImageManager.from(this).displayResourceImage(delete_imageview, R.drawable.delete);
		delete_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is given deAllHistoryHandler with codes 100 and 99. That handler
				// starts the delete-all thread on 100 and ignores 99 in its default branch.
				TwoButtonDialog buttonDialog=new TwoButtonDialog(ScanHistoryActivity.this, "是否删除全部数据？", deAllHistoryHandler,100, 99);
				buttonDialog.show();
			}
		});
		scan_history_back_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		//接收广播消息
		IntentFilter exit = new IntentFilter();
		exit.addAction("exit_app_action");
		// Unregistered in onDestroy. Any exit_app_action broadcast, including those sent by this
		// class's own relogin and exit branches, finishes this activity.
		registerReceiver(exitReceiver, exit);
		waitDialog = new LoadingDialog(ScanHistoryActivity.this);
		waitDialog.show();
		// The first page loads with pn = 1. The adapter and scroll listener are only created when
		// handler case 1 receives it.
		new Thread(getScanHistoryRun).start();
	}

	/**
	 * Runs only for page one. The footer is added before setAdapter and only when more pages may
	 * follow.
	 */
	private void initListView() {
		
		// 设置加载更多样式的View
		if(!IsLastPage){
			 footView = LayoutInflater.from(this).inflate(
				R.layout.listview_loading_footer, null);
		    scan_history_listview.addFooterView(footView);
		}
		adapter = new ScanHistoryAdapter(this, mDataList,deHistoryHandler);
		scan_history_listview.setAdapter(adapter);
		scan_history_listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState ==  OnScrollListener.SCROLL_STATE_IDLE){
					// The footer counts in getCount. With 10 rows and a footer the count is 11, so
					// a load starts once position 10, the footer, is visible.
					if(view.getLastVisiblePosition() == view.getCount() -1){
						if(!IsLastPage&&!IsLoading){
							// Set before the thread starts, so another idle event arriving while
							// the request is in flight is ignored.
							IsLoading=true;
							pn=pn+1;
							new Thread(getScanHistoryRun).start();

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
	
	private void refreshList(){
		// Once the last page is known, the loading footer is taken off before the adapter
		// refreshes.
		if(IsLastPage){
			scan_history_listview.removeFooterView(footView);//移除底部布局
		}
		adapter.notifyDataSetChanged();
		IsLoading=false;
	}
	
	/**
	 * Runs on a worker thread and reads pn when it starts. Every outcome is posted to handler,
	 * never applied to views directly.
	 */
	private Runnable getScanHistoryRun = new Runnable() {
		
		@Override
		public  void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("num",NUM+""));
			params.add(new BasicNameValuePair("pn",pn+""));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(ScanHistoryActivity.this, "user_token"))); // 用户的token
			// The signature is computed over num, pn and userToken and only then appended, so it
			// does not cover itself.
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			HttpUtil httpUtil=new HttpUtil();
			String requestStr=httpUtil.postMsg("https://www.footprint-api.example/api/member/mylooked", params);
			JSONTokener  jsonTokener=new JSONTokener(requestStr);
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) { // 成功获取到Json数据
					//如果是加载更多，在这儿传递数据
					List<Map<String,Object>>  pageData = JsonUtil.getList(jsonObject.getString("content"));
					// For example, 7 rows with NUM = 10 sets IsLastPage. An empty or unparsable
					// "content" does the same.
					if (pageData == null||pageData.size()<NUM) {
						IsLastPage  = true;
					}
					Calendar calendar  = Calendar.getInstance(); //获得当前日期
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					long toDayDate=0;
					try {
						// Rebuilding the date from Calendar fields and parsing it drops the time
						// of day, giving local midnight today in milliseconds. MONTH gets +1
						// because Calendar months start at zero.
						Date dt  = sdf.parse(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH)); //获得当前年月日
						toDayDate = dt.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if(pageData!=null&&pageData.size()>0){
						for(int i=0;i<pageData.size();i++){
							String date = String.valueOf(pageData.get(i).get("create_time"));
							String[] split = date.split(" ");
							// create_time is expected as "date time". A value without exactly one
							// space gets neither dateType nor IsShowTypeLayout.
							if(split.length==2){
								date=split[0];							
								try {
									long lookedDate = sdf.parse(date).getTime();
									 if(lookedDate==toDayDate){  //今天的时间
										 pageData.get(i).put("dateType", R.string.today);
										 // The header flag is true only when the group changes.
										 // Rows today, today, yesterday get true, false, true.
										 if(lastType!=R.string.today){//第一条，需要显示分类的layout
											 lastType=R.string.today;
											 pageData.get(i).put("IsShowTypeLayout",true);
										 }else{
											 pageData.get(i).put("IsShowTypeLayout", false);
										 }
									 }else if(toDayDate-lookedDate==86400000){ //昨天的数据
										 pageData.get(i).put("dateType", R.string.yestoday);
										 if(lastType!=R.string.yestoday){//第一条，需要显示分类的layout
											 lastType=R.string.yestoday;
											 pageData.get(i).put("IsShowTypeLayout",true);
										 }else{
											 pageData.get(i).put("IsShowTypeLayout", false);
										 }
									 }else{
										 pageData.get(i).put("dateType", R.string.earlier);
										 if(lastType!=R.string.earlier){//第一条，需要显示分类的layout
											 lastType=R.string.earlier;
											 pageData.get(i).put("IsShowTypeLayout",true);
										 }else{
											 pageData.get(i).put("IsShowTypeLayout", false);
										 }
									 }
									
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}					
						}
					}
					// 这一页由handler加到界面上的列表
					handler.sendMessage(handler.obtainMessage(1, pageData));

				} else if (status == 2) {
					// Code 33 opens the login-expired dialog.
					handler.sendEmptyMessage(33);
				} else {
					String errorTopic = jsonObject.getString("errorTopic");
					Message msg = new Message();
					msg.what = 3;
					msg.obj = errorTopic;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a null response, JSON that is not an object or a missing
				// key, is reported as code 2.
				handler.sendEmptyMessage(2);
			}
			
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler 	handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://成功获取到数据
				if (!ScanHistoryActivity.this.isFinishing()&&waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				List<Map<String,Object>> pageData = (List<Map<String,Object>>) msg.obj;
				if(pageData!=null&&pageData.size()>0){
					mDataList.addAll(pageData);
				}
				// A retry of page one also takes this path, because pn is still 1.
				if(pn==1){
					initListView();
				}else{
					refreshList();
				}
				break;
			case 2://请求数据失败
				if (!ScanHistoryActivity.this.isFinishing()&&waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// A failed first page offers retry (20) or leave (21). A failed later page
				// restores pn so the next scroll asks for the same page again.
				if (!ScanHistoryActivity.this.isFinishing()&&pn == 1) {
					TwoButtonDialog networkNotIsReadyDialog = new TwoButtonDialog(ScanHistoryActivity.this,
							getString(R.string.http_faild_connection_again), handler, 20, 21);
					networkNotIsReadyDialog.show();
				} else if (pn > 1) {
					// 下次滑到底部时再加载失败的那一页
					pn--;
					IsLoading = false;
				}
				break;
			case 3:
				if (!ScanHistoryActivity.this.isFinishing()&&waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				OneButtonDialog errorDialog = new OneButtonDialog(
						ScanHistoryActivity.this, String.valueOf(msg.obj),
						getString(R.string.exit), handler, 22);
				if (!ScanHistoryActivity.this.isFinishing()) {
					errorDialog.show();
				}
				break;
			case 20 ://获取数据
				if (!ScanHistoryActivity.this.isFinishing()) {
					waitDialog.show();
				}
			   // The retry reuses the current pn.
			   new Thread(getScanHistoryRun).start();
				break;
			case 21: // 不再进行刷新
				// The screen closes only when no page was ever loaded.
				if (pn == 1) {
					 finish();
				}
				break;
			case 22:
				finish();
				break;
			case 33:
				/* 登陆信息过期，强制返回登陆界面 */
				TwoButtonAlertDialog tDialog = new TwoButtonAlertDialog(
						ScanHistoryActivity.this,
						getString(R.string.login_unused), handler, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				tDialog.setCancelable(false);
				tDialog.setCanceledOnTouchOutside(false);
				if (!ScanHistoryActivity.this.isFinishing()) {
					tDialog.show();
				}
				break;
			case 34: // 从新登陆
				/* 从新登陆 */
				startActivity(new Intent(ScanHistoryActivity.this,
						LoginActivity.class));
				// Starts login, then broadcasts exit, so exitReceiver finishes this screen and any
				// other receivers of that action react too.
				sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			case 35: // 退出应用
				/* 退出整个应用 */
				sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Started by deHistoryHandler on code 100. The adapter, which is given that handler, supplies
	 * the info_id of the row being removed.
	 */
	Runnable  deHistoryRunnable  =  new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("info_id",adapter.getInfoId()));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(ScanHistoryActivity.this, "user_token"))); // 用户的token
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			HttpUtil httpUtil=new HttpUtil();
			String requestStr=httpUtil.postMsg("https://www.footprint-api.example/api/member/dellook", params);
			JSONTokener  jsonTokener=new JSONTokener(requestStr);
			try {
				JSONObject	jsonObject=(JSONObject) jsonTokener.nextValue();
				int  status=jsonObject.getInt("status");
				if(status==1){//删除成功
					Message  msg=new Message();
					msg.what=1;
					deHistoryHandler.sendMessage(msg);
				}else if(status==2){
					deHistoryHandler.sendEmptyMessage(33);
				}else{
					Message  msg=new Message();
					msg.what=3;
					deHistoryHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message  msg=new Message();
				msg.what=3;
				deHistoryHandler.sendMessage(msg);
			}
		}
	};
	
	Handler deHistoryHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case 1: //删除成功
				// Tells other receivers of "collect.success.main" that the stored records changed.
				sendBroadcast(new Intent("collect.success.main"));
				Toast.makeText(ScanHistoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();				
				//删除之后，判断当前item 展示状态
				Boolean  IsShowTypeLayout= Boolean.valueOf(String.valueOf(mDataList.get(adapter.getPosition()).get("IsShowTypeLayout")));
				if(IsShowTypeLayout){
					if(adapter.getPosition()+1<mDataList.size()){
						mDataList.get(adapter.getPosition()+1).put("IsShowTypeLayout", true);
					}
				}
				
				// Removal comes after the header transfer, so the index read from the adapter
				// still points at the deleted row.
				mDataList.remove(adapter.getPosition());
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(ScanHistoryActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 3://删除失败
				Toast.makeText(ScanHistoryActivity.this,"删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 33:
				/* 登陆信息过期，强制返回登陆界面 */
				TwoButtonAlertDialog tDialog = new TwoButtonAlertDialog(
						ScanHistoryActivity.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				tDialog.setCancelable(false);
				tDialog.setCanceledOnTouchOutside(false);
				if (!ScanHistoryActivity.this.isFinishing()) {
					tDialog.show();
				}
				break;
			case 34: // 从新登陆
				/* 从新登陆 */
				startActivity(new Intent(ScanHistoryActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			case 35: // 退出应用
				/* 退出整个应用 */
				sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			case 100:
				new Thread(deHistoryRunnable).start();
			default:
				break;
			}
		}
	};
	
	/**
	 * Deletes all history for the stored user token. No other parameters are signed.
	 */
	Runnable  deAllHistoryRunnable=new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(ScanHistoryActivity.this, "user_token"))); // 用户的token
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			HttpUtil httpUtil=new HttpUtil();
			String requestStr=httpUtil.postMsg("https://www.footprint-api.example/api/member/delalllook", params);
			JSONTokener  jsonTokener=new JSONTokener(requestStr);
			try {
				JSONObject	jsonObject=(JSONObject) jsonTokener.nextValue();
				int  status=jsonObject.getInt("status");
				if(status==1){//删除成功
					Message  msg=new Message();
					msg.what=1;
					deAllHistoryHandler.sendMessage(msg);
				}else if(status == 2){
					deAllHistoryHandler.sendEmptyMessage(33);
				}else{
					Message  msg=new Message();
					msg.what=2;
					// The server's errorTopic text becomes the toast shown by case 2.
					msg.obj=jsonObject.getString("errorTopic");
					deAllHistoryHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message  msg=new Message();
				msg.what=3;
				deAllHistoryHandler.sendMessage(msg);
			}
		}
	};
	
	Handler deAllHistoryHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Empties the shared list in place, so the adapter, which holds the same list,
				// shows no rows after the refresh.
				mDataList.removeAll(mDataList);
				adapter.notifyDataSetChanged();
				sendBroadcast(new Intent("collect.success.main"));
				Toast.makeText(ScanHistoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

				break;
			case 2:
				Toast.makeText(ScanHistoryActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 3://删除失败
				Toast.makeText(ScanHistoryActivity.this,"删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 33:
				/* 登陆信息过期，强制返回登陆界面 */
				TwoButtonAlertDialog tDialog = new TwoButtonAlertDialog(
						ScanHistoryActivity.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again),
						getString(R.string.exit_app));
				tDialog.setCancelable(false);
				tDialog.setCanceledOnTouchOutside(false);
				if (!ScanHistoryActivity.this.isFinishing()) {
					tDialog.show();
				}
				break;
			case 34: // 从新登陆
				/* 从新登陆 */
				startActivity(new Intent(ScanHistoryActivity.this,
						LoginActivity.class));
				sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			case 35: // 退出应用
				/* 退出整个应用 */
				sendBroadcast(new Intent(
						"exit_app_action"));
				break;
			case 100:
				new Thread(deAllHistoryRunnable).start();
			default:
				break;
			}
		};
	};
	@Override
	protected void onPause() {
		super.onPause();

		// Baidu statistics page tracking, paired with the call in onResume.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);
	}
	private  BroadcastReceiver  exitReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("exit_app_action".equals(action)) { // 退出整个应用程序
				finish();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Failures here, such as a receiver that is no longer registered, are only logged.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
