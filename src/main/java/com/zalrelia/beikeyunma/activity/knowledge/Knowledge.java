/*
 * Shows a subject picker and a paged list of knowledge videos for the chosen subject. onCreate
 * starts subjectRunnable on a worker thread, and its reply reaches subjectHandler on the main
 * thread, which fills the picker, selects the first subject and starts knowledgeRunnable.
 * knowledgeRunnable fetches one page of 10 items for the current page and subject_num, then posts
 * it to knowledgeHandler, which appends it to knowledgeData and builds or refreshes the list.
 * Scrolling to the bottom increments page and fetches again, guarded by isLoading and isLast.
 * Picking another subject resets paging and increments subjectChanges, so replies for the old
 * subject are dropped.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.knowledge.KnowledgeAdapter;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 长知识界面
 */
public class Knowledge extends Activity {
	
	private ImageView search_imageview;//跳转搜索长知识页面的按钮
	
	private ListView  subject_listview;//学科列表
	private TextView subject_textview;//学科
	private ListView knowledge_listview;//推荐的长知识
	private RelativeLayout subject_layout;//学科选择框
	
	/**
	 * Set from the first subject when subjects load and from each picker tap; it is sent as the
	 * subject parameter of every page request.
	 */
	private String subject_num;//学科编号
	/**
	 * Filled by subjectRunnable on the worker thread and read on the main thread only after
	 * message 1 arrives.
	 */
	private List<HashMap<String, String>> subjectData;//学科数据
	private PracticeSubjectAdapter subjectAdapter;//学科适配器
	/**
	 * Shared with knowledgeAdapter; pages are appended to it only in knowledgeHandler on the main
	 * thread, and it is cleared on a subject change.
	 */
	private List<HashMap<String, String>> knowledgeData;//长知识数据
	private KnowledgeAdapter knowledgeAdapter;//长知识适配器
	private LoadingDialog dialog;
	
	/**
	 * Created only while more pages may follow, and removed once isLast turns true or the subject
	 * changes.
	 */
	private View footView;
	/**
	 * Set when a scroll-triggered request starts and cleared when its reply or failure is handled,
	 * so scrolling runs at most one page request at a time.
	 */
	private boolean isLoading;//是否正在加载下一页
	private boolean isShown=false;//是否显示学科列表
	/**
	 * Set by knowledgeRunnable when a page returns fewer than 10 rows.
	 */
	private boolean isLast=false;//分页是否为最后一页
	/**
	 * Incremented before a scroll-triggered request and decremented again if that request fails,
	 * so the same page is asked for next time.
	 */
	private int page=1;//分页的页面数
	/**
	 * Example: a request starts while the count is 0 and stores asked=0; if the user picks a
	 * subject meanwhile, the count becomes 1 and the reply carrying arg1 0 is skipped.
	 */
	private int subjectChanges=0;//学科切换的次数，用来丢弃切换前请求的回复
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity的title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowledge);
		
		search_imageview=(ImageView) findViewById(R.id.search_imageview);
		subject_layout=(RelativeLayout) findViewById(R.id.subject_layout);
		subject_textview=(TextView) findViewById(R.id.subject_textview);
		subject_listview=(ListView) findViewById(R.id.subject_listview);
		knowledge_listview=(ListView) findViewById(R.id.knowledge_listview);
		
		dialog=new LoadingDialog(Knowledge.this);
		subjectData=new ArrayList<HashMap<String,String>>();
		knowledgeData=new ArrayList<HashMap<String,String>>();
		//注册退出登录广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		// Unregistered in onDestroy; any screen that sends exit_app_action closes this one.
		registerReceiver(exitReceiver, filter);
		//请求推荐学科
		dialog.show();
		// The network call runs off the main thread, and its results come back only through
		// subjectHandler.
		new Thread(subjectRunnable).start();
		
		search_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Knowledge.this,SearchKnowledgeVideo.class));
				
			}
		});
		subject_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShown){
					subject_listview.setVisibility(View.GONE);
					isShown=false;
				}else {
					subject_listview.setVisibility(View.VISIBLE);
					isShown=true;
				}
				
			}
		});
		
		subject_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				subject_textview.setText(String.valueOf(subjectData.get(position).get("subject")));
				subject_num=String.valueOf(subjectData.get(position).get("num"));
				// Resets all paging state before fetching page 1 of the new subject. Nulling
				// knowledgeAdapter makes the next reply go through initList, which builds a new
				// adapter, footer and scroll listener.
				knowledgeData.clear();
				subjectChanges++;
				isLast=false;
				isLoading=false;
				// A footer is present only if the previous subject still had pages left.
				if(knowledge_listview.getFooterViewsCount()>0){
					knowledge_listview.removeFooterView(footView);
				}
				footView=null;
				page=1;
				knowledgeAdapter=null;
				dialog.show();
				new Thread(knowledgeRunnable).start();
				subject_listview.setVisibility(View.GONE);
				isShown=false;
			}
		});
		
	}
	
	/**
	 * Posts the signed user token and parses the subject list. Status 1 means success, status 2 an
	 * expired login (message 33), and any other status passes messinfo on as a toast (message 3).
	 * A network or parse failure becomes message 2.
	 */
	private Runnable subjectRunnable=new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			//token
			params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(Knowledge.this, "user_token")));
			// The signature covers the parameters added so far, so it is computed after all others
			// and before signature itself is added.
			String sign=Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			String jsonString=new HttpUtil().postMsg("https://www.app-host.example/api/subject/my_list", params);
			JSONTokener jsonTokener=new JSONTokener(jsonString);
			try {
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				int status=jsonObject.getInt("status");
				if(status==1){
					for(int i=0;i<jsonObject.getJSONArray("content").length();++i){
						HashMap<String, String> item = new HashMap<String, String>(); 
						item.put("subject",jsonObject.getJSONArray("content").getJSONObject(i).getString("subject"));
						item.put("num", jsonObject.getJSONArray("content").getJSONObject(i).getString("num"));
						subjectData.add(item);
					}
					subjectHandler.sendEmptyMessage(1);
				}else if(status==2){
					subjectHandler.sendEmptyMessage(33);
				}else{
					Message msg=new Message();
					msg.what=3;
					msg.obj=jsonObject.getString("messinfo");
					subjectHandler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(2);
			}
			
		}
	};
	
	private Handler subjectHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With an empty list no subject is selected, and subject_num keeps its previous
				// value.
				if(!subjectData.isEmpty()){
					subject_textview.setText(subjectData.get(0).get("subject"));
					subject_num=String.valueOf(subjectData.get(0).get("num"));
				}
				subjectAdapter=new PracticeSubjectAdapter(Knowledge.this, subjectData);
				subject_listview.setAdapter(subjectAdapter);
				//获取对应学科的知识视频
				new Thread(knowledgeRunnable).start();
				break;
			case 2:
				//提示获取失败，是否重新连接
				if(!isFinishing()){
					TwoButtonDialog alertDialog=new TwoButtonDialog(Knowledge.this, getString(R.string.get_recommend_books_faild_connection_again),
							this, 20, 21);
					alertDialog.show();
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 3:
				Toast.makeText(Knowledge.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
				//关闭进度条
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			//重新加载
			case 20:
				dialog.show();
				new Thread(subjectRunnable).start();
				break;
			//退出
			case 21:
				finish();
				break;
			//重新登录
			case 34:
				//回到登录页面
				startActivity(new Intent(Knowledge.this, LoginActivity.class));
				//关闭所有页面
				sendBroadcast(new Intent("exit_app_action"));
				break;
			//退出
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			//登录已失效
			case 33:
				TwoButtonAlertDialog loginUnusedDialog=new TwoButtonAlertDialog(Knowledge.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing()){
					loginUnusedDialog.show();
				}
				//关闭进度条
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable knowledgeRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Captured before the request, so the reply can be matched to the subject that was
			// current when it was sent.
			int asked=subjectChanges;
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("fm", "ios"));
			// Page size is 10; a shorter page marks the end of the list.
			params.add(new BasicNameValuePair("length", "10"));
			params.add(new BasicNameValuePair("page", page+""));
			params.add(new BasicNameValuePair("play", "no"));
			params.add(new BasicNameValuePair("subject", subject_num));
			//token
			params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(Knowledge.this, "user_token")));
			String sign=Util.getSign(params);
			params.add(new BasicNameValuePair("signature",sign));
			String jsonString=new HttpUtil().postMsg("https://www.app-host.example/api/video/knowledge_ranking_list", params);
			JSONTokener jsonTokener=new JSONTokener(jsonString);
			try {
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				int status=jsonObject.getInt("status");
				if(status==1){
					JSONArray jsonArray=jsonObject.getJSONArray("content");
					//这一页在此填好，由knowledgeHandler加到界面上的列表
					List<HashMap<String, String>> knowledgeData=new ArrayList<HashMap<String,String>>();
					for(int i=0;i<jsonArray.length();++i){
						HashMap<String, String> item = new HashMap<String, String>(); 
						item.put("logo",jsonArray.getJSONObject(i).getString("img_url"));
						item.put("name", jsonArray.getJSONObject(i).getString("title"));
						item.put("play_num", jsonArray.getJSONObject(i).getString("clickno"));
						item.put("comment_num", jsonArray.getJSONObject(i).getString("comment_count"));
						item.put("url", jsonArray.getJSONObject(i).getString("url"));
						knowledgeData.add(item);
					}
					//数据条数为奇数时补一条空数据
					if(knowledgeData.size()%2==1){
						HashMap<String, String> item = new HashMap<String, String>(); 
						item.put("logo","");
						item.put("name", "");
						item.put("play_num", "");
						item.put("comment_num", "");
						item.put("url", "");
						knowledgeData.add(item);
					}
					//判断分页是否为最后一页
					if(jsonArray.length()<10){
						isLast=true;
					}
					if(jsonArray==null){
						isLast=true;
					}
					// arg1 carries asked, and obj carries the finished page list.
					knowledgeHandler.sendMessage(knowledgeHandler.obtainMessage(1, asked, 0, knowledgeData));
				}else if(status==2){
					knowledgeHandler.sendEmptyMessage(33);
				}else{
					Message msg=new Message();
					msg.what=3;
					msg.obj=jsonObject.getString("messinfo");
					knowledgeHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				knowledgeHandler.sendEmptyMessage(2);
			}
			
		}
	};

	
	private Handler knowledgeHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//切换学科前请求的回复不再显示
				if(msg.arg1!=subjectChanges){
					break;
				}
				knowledgeData.addAll((List<HashMap<String, String>>) msg.obj);
				if(knowledgeAdapter==null){
					// The first page after a subject change builds the list; later pages only
					// refresh it.
					initList();
				}else{
					refreshData();
				}
				isLoading=false;
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 2:
				// Only the first page gets the retry dialog, because a later page is retried by
				// scrolling to the bottom again.
				if(page==1){
					//提示获取失败，是否重新连接
					if(!isFinishing()){
						TwoButtonDialog alertDialog=new TwoButtonDialog(Knowledge.this, getString(R.string.get_recommend_books_faild_connection_again),
								this, 20, 21);
						alertDialog.show();
					}
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}else{
					//下次滑到底部时再加载失败的那一页
					page--;
					isLoading=false;
				}
				break;
			case 3:
				Toast.makeText(Knowledge.this, String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
				// page is rolled back only for later pages, so a rejected first page leaves page
				// at 1.
				if(page>1){
					page--;
					isLoading=false;
				}
				//关闭进度条
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			//重新加载
			case 20:
				dialog.show();
				new Thread(subjectRunnable).start();
				break;
			//退出
			case 21:
				finish();
				break;
			//重新登录
			case 34:
				//回到登录页面
				startActivity(new Intent(Knowledge.this, LoginActivity.class));
				//关闭所有页面
				sendBroadcast(new Intent("exit_app_action"));
				break;
			//退出
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			//登录已失效
			case 33:
				TwoButtonAlertDialog loginUnusedDialog=new TwoButtonAlertDialog(Knowledge.this,
						getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if(!isFinishing()){
					loginUnusedDialog.show();
				}
				//关闭进度条
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
			//关闭进度条
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		};
	};
	
	//设置数据到ListView上
	private void initList() {
		// The footer is added before setAdapter, as older Android versions require for a footer to
		// show.
		if(!isLast){
			footView = LayoutInflater.from(Knowledge.this).inflate(R.layout.listview_loading_footer, null);
			knowledge_listview.addFooterView(footView);
		}
		knowledgeAdapter = new KnowledgeAdapter(Knowledge.this,knowledgeData);
		knowledge_listview.setAdapter(knowledgeAdapter);

		knowledge_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so seeing the footer triggers the load. Example:
				// 10 rows plus the footer gives a count of 11, and the load starts when position
				// 10 is visible after scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
						view.getLastVisiblePosition() ==  view.getCount() - 1 && !isLast) {
					if(!isLoading){
						isLoading = true;
						page++;
						new Thread(knowledgeRunnable).start();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});

	}
	
	//刷新数据
	private void refreshData() {
		//已是最后一页时移除底部加载样式
		if(isLast){
			// Once isLast is set, the next refresh removes the loading row.
			knowledge_listview.removeFooterView(footView);
		}
		knowledgeAdapter.notifyDataSetChanged();
	}
	
	//获取退出广播
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action; the check keeps the receiver finishing only
			// on it.
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};
	
	//返回上一界面
	public void onBack(View view){
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Statistics page tracking expects onPause and onResume calls in pairs.
		StatService.onPause(Knowledge.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(Knowledge.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the exception is caught and logged.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
