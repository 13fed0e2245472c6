/*
 * Shows the signed-in user's subjects and a paged list of books for the chosen subject, all loaded
 * from the server on background threads. onCreate starts subjectRunnable, which fills subjectData
 * and signals subjectHandler. subjectHandler picks the first subject and starts getBooksRun. Each
 * page of books goes to handler, which appends it to bookData, builds the adapter once and
 * afterwards only refreshes it; scrolling to the bottom asks for the next page. A what-1000
 * message on handler starts getBookScoverRun, and getBookUrlHandler then opens the book's first
 * page in WebViewActivity. The fields pn, subject, count and IsLoading are shared between worker
 * threads and the main thread. A status of 2 from any request leads to a login dialog, and an
 * "exit_app_action" broadcast finishes this screen.
 */
package com.zalrelia.beikeyunma.activity.synchronousproject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.adapter.practice.PracticeSubjectAdapter;
import com.zalrelia.yunma.adapter.synchronousproject.SynchronousProjectAdapter;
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

public class SynchronousProjectActivity extends Activity {
	//科目
	private List<HashMap<String, String>> subjectData = new ArrayList<HashMap<String,String>>();
	//书籍
	private List<BookBean> bookData = new ArrayList<BookBean>();
	/**
	 * One-based page number sent to the book list request. It is reset to 1 when the subject
	 * changes and raised by the scroll listener before each next-page request.
	 */
	private int pn = 1;
	/**
	 * Holds the "num" code of the selected subject, not its display name. It stays empty if the
	 * subject list comes back empty, and the book request then sends it empty.
	 */
	private String subject = "";
	/**
	 * The "total" count from the last book page. It is compared with bookData.size() to decide
	 * whether the footer shows and whether another page may be requested.
	 */
	private int count = 0;
	/**
	 * Set true while a book page request is running. Cases 1, 2 and 3 of handler reset it. It
	 * blocks overlapping page loads and blocks switching subject during a load.
	 */
	private boolean IsLoading = false;
	//书籍适配器
	private SynchronousProjectAdapter adapter;
	//加载更多view
	private View footView;
	//书籍id
	private String infoId = "";
	//书籍地址
	private String bookUrl = "";
	//书籍名字
	private String bookName = "";
	
	/**
	 * A single dialog shared by all three requests. Each handler dismisses it when a result
	 * arrives.
	 */
	private LoadingDialog loadingDialog;
	
	private ListView synchronous_project_listview;
	/**
	 * Panel holding the subject list. Tapping the subject header toggles it. Tapping the panel
	 * itself, picking a subject or pressing back hides it.
	 */
	private LinearLayout synchronous_project_subject_list_linearlayout;
	private ListView synchronous_project_subject_listview;
	private TextView synchronous_project_subject_textview;
	
	//背景图片
	private Bitmap bgBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.synchronous_project);
		
		ImageView synchronous_project_bg_imageview = (ImageView)findViewById(R.id.synchronous_project_bg_imageview);
		ImageView synchronous_project_back_imageview = (ImageView)findViewById(R.id.synchronous_project_back_imageview);
		LinearLayout synchronous_project_subject_linearlayout = (LinearLayout)findViewById(R.id.synchronous_project_subject_linearlayout);
		synchronous_project_subject_textview = (TextView)findViewById(R.id.synchronous_project_subject_textview);
		synchronous_project_subject_list_linearlayout = (LinearLayout)findViewById(R.id.synchronous_project_subject_list_linearlayout);
		synchronous_project_subject_listview = (ListView)findViewById(R.id.synchronous_project_subject_listview);
		synchronous_project_listview = (ListView)findViewById(R.id.synchronous_project_listview);
		
		//解码背景图片
		bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.synchronous_bg);
		// decodeResource can return null, so the bitmap is only set when decoding succeeded.
		if (null != bgBitmap && !bgBitmap.isRecycled()) {
			//设置背景图片
			synchronous_project_bg_imageview.setImageBitmap(bgBitmap);
		}
		//加载返回按钮图片
		ImageManager.from(this).displayResourceImage(synchronous_project_back_imageview, R.drawable.back_to);
		synchronous_project_back_imageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SynchronousProjectActivity.this.finish();
			}
		});
		
		synchronous_project_subject_linearlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (synchronous_project_subject_list_linearlayout.getVisibility() == View.GONE) {
					synchronous_project_subject_list_linearlayout.setVisibility(View.VISIBLE);
				} else {
					synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
				}
			}
		});
		
		// A tap on the panel background closes it, the same way the back key does.
		synchronous_project_subject_list_linearlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
			}
		});
		
		// Lets an "exit_app_action" broadcast, such as the one sent from the login dialog cases
		// below, finish this screen. onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
		
		loadingDialog = new LoadingDialog(this);
		// The dialog stays up through both the subject load and the first book load.
		// subjectHandler case 1 does not dismiss it, and handler dismisses it on any message.
		loadingDialog.show();
		new Thread(subjectRunnable).start();
	}
	
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				SynchronousProjectActivity.this.finish();
			}
		}
	};
	
	/**
	 * Runs on a worker thread. Util.getSign computes the signature over the list as it stands, so
	 * "signature" is appended after every other parameter.
	 */
	private Runnable subjectRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SynchronousProjectActivity.this, "user_token")));
			String sign = Util.getSign(nvp);
			nvp.add(new BasicNameValuePair("signature", sign));
			String url = "https://www.app-server.example/api/subject/my_list";
			HttpUtil hu = new HttpUtil();
			String jsonMsg = hu.postMsg(url, nvp);
			JSONTokener jsonTokener = new JSONTokener(jsonMsg);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// Status 1 fills the subjects, and status 2 goes to what 33, the login dialog. Any
				// other status shows "messinfo" as a toast. A null or non-object response, or a
				// missing key, throws and is reported as what 2.
				int status = jsonObject.getInt("status");
				if (status == 1) {
					for (int i = 0; i < jsonObject.getJSONArray("content").length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Each subject keeps "subject" as display text and "num" as the code later
						// sent to the book request.
						map.put("subject", jsonObject.getJSONArray("content").getJSONObject(i).getString("subject"));
						map.put("num", jsonObject.getJSONArray("content").getJSONObject(i).getString("num"));
						subjectData.add(map);
					}
				
					subjectHandler.sendEmptyMessage(1);
				} else if (status == 2) {
					subjectHandler.sendEmptyMessage(33);
				} else {
					Message mess = new Message();
					mess.what = 3;
					mess.obj = jsonObject.getString("messinfo");
					subjectHandler.sendMessage(mess);
				}
			}catch (Exception e) {
				e.printStackTrace();
				subjectHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Created on the main thread, so its messages are handled there and it may touch views.
	 */
	Handler subjectHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The first subject becomes the default selection. The first book page is then
				// fetched with pn still at 1.
				if (!subjectData.isEmpty()) {
					synchronous_project_subject_textview.setText(subjectData.get(0).get("subject"));
					
					subject = String.valueOf(subjectData.get(0).get("num"));
				}
				
				PracticeSubjectAdapter subjectAdapter = new PracticeSubjectAdapter(SynchronousProjectActivity.this, subjectData);
				synchronous_project_subject_listview.setAdapter(subjectAdapter);
				synchronous_project_subject_listview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Taps are ignored while a page is loading, so pages from two subjects
						// cannot end up in one list.
						if (!IsLoading) {
							synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
							synchronous_project_subject_textview.setText(subjectData.get(position).get("subject"));

							//移除加载更多view
							if (synchronous_project_listview.getFooterViewsCount() > 0) {
								// The footer is dropped because the list is about to be emptied.
								// refreshList adds it back if the new subject has more books than
								// the first page.
								synchronous_project_listview.removeFooterView(footView);
							}
							
							subject = String.valueOf(subjectData.get(position).get("num"));
							// Clearing and notifying removes the old subject's books at once,
							// before the new page arrives.
							bookData.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							
							pn = 1;
							loadingDialog.show();
							new Thread(getBooksRun).start();
						}
					}
				});
				
				new Thread(getBooksRun).start();
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (!isFinishing()) {
					// The codes 20 and 21 given to the dialog are handled below. 20 retries the
					// subject load and 21 closes the screen.
					TwoButtonDialog dialog = new TwoButtonDialog(SynchronousProjectActivity.this, getString(R.string.get_recommend_books_faild_connection_again), this, 20, 21);
					dialog.show();
				}
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(SynchronousProjectActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 20:
				loadingDialog.show();
				//重新加载数据
				new Thread(subjectRunnable).start();
				break;
			case 21:
				SynchronousProjectActivity.this.finish();
				break;
			case 33:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The codes 34 and 35 are handled below. The dialog cannot be cancelled, so the
				// user has to choose to log in again or exit.
				TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(
						SynchronousProjectActivity.this, getString(R.string.login_unused), this,
						34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					dialog.show();
				}
				break;
			case 34:
				//跳转到登陆页面
				Intent loginIntent = new Intent(SynchronousProjectActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				// The login screen opens first. The broadcast then finishes this screen and any
				// other receiver of "exit_app_action".
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				//退出应用程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Requests page pn of up to 10 books for the current subject code. pn and subject are read
	 * when the thread runs, so callers set them before starting it. For example, a total of 23
	 * gives pages 1 to 3, and page 3 holds 3 books.
	 */
	private Runnable getBooksRun = new Runnable() {
		
		@Override
		public void run() {
			// Also set on this worker thread. The scroll listener has already set it on the main
			// thread before starting the next page.
			IsLoading = true;
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("num", "10"));
			nvp.add(new BasicNameValuePair("pfid", ""));
			nvp.add(new BasicNameValuePair("pn", pn + ""));
			nvp.add(new BasicNameValuePair("subject", subject));
			
			nvp.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SynchronousProjectActivity.this, "user_token")));
			String sign = Util.getSign(nvp);
			nvp.add(new BasicNameValuePair("signature", sign));
			String url = "https://www.app-server.example/api/books/booklist";
			HttpUtil hu = new HttpUtil();
			
			String jsonMsg = hu.postMsg(url, nvp);
			JSONTokener jsonTokener = new JSONTokener(jsonMsg);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					count = jsonObject.getInt("total");
					JSONArray jsonArray = jsonObject.getJSONArray("content");
					// 这一页在此填好，由handler加到界面上的列表
					List<BookBean> bookData = new ArrayList<BookBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						BookBean book = new BookBean();
						book.setId(jsonArray.getJSONObject(i).getString("info_id"));
						book.setName(jsonArray.getJSONObject(i).getString("title"));
						book.setImageUrl(jsonArray.getJSONObject(i).getString("imgurl"));
						bookData.add(book);
					}
					
					handler.sendMessage(handler.obtainMessage(1, bookData));
				} else if (status == 2) {
					handler.sendEmptyMessage(33);
				} else {
					// This request reads its error text from "errorTopic", while the subject
					// request reads "messinfo".
					String errorTopic = jsonObject.getString("errorTopic");
					Message message = new Message();
					message.what = 3;
					message.obj = errorTopic;
					handler.sendMessage(message);
				}
			}catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * Handles book page results and book taps on the main thread. It dismisses the loading dialog
	 * for every message, and cases 20 and 1000 show it again.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// msg.obj is the page list built in getBooksRun, so the unchecked cast holds for
				// what 1.
				bookData.addAll((List<BookBean>) msg.obj);
				// adapter is null only until the first page arrives. Later pages, including those
				// after a subject change, go through refreshList.
				if (adapter == null) {
					initView();
				} else {
					refreshList();
				}
				IsLoading = false;
				break;
			case 2:
				if (!isFinishing()) {
					TwoButtonDialog dialog = new TwoButtonDialog(SynchronousProjectActivity.this, getString(R.string.get_recommend_books_faild_connection_again), this, 20, 21);
					dialog.show();
				}
				IsLoading = false;
				break;
			case 3:
				Toast.makeText(SynchronousProjectActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				IsLoading = false;
				break;
			// The retry repeats the same pn, because pn was only raised before the failed request.
			case 20:
				loadingDialog.show();
				//重新加载数据
				new Thread(getBooksRun).start();
				break;
			case 1000:
				// The string form of msg.obj is stored as infoId before the thread starts, because
				// getBookScoverRun reads the field.
				infoId = String.valueOf(msg.obj);
				loadingDialog.show();
				//获得书对应内容的第一页
				new Thread(getBookScoverRun).start();
				break;
			case 33:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(
						SynchronousProjectActivity.this, getString(R.string.login_unused), this,
						34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					dialog.show();
				}
				break;
			case 34:
				//跳转到登陆页面
				Intent loginIntent = new Intent(SynchronousProjectActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				//退出应用程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The footer view is inflated even when it is not added, so refreshList can attach it later.
	 * It is added before setAdapter, which older ListView versions require.
	 */
	private void initView() {
		//加载更多view
		footView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null);
		//添加加载更多view
		if ( bookData.size() < count) {
			synchronous_project_listview.addFooterView(footView);
		}
		adapter = new SynchronousProjectAdapter(this, bookData, handler);
		synchronous_project_listview.setAdapter(adapter);
		
		//添加滑动事件
		synchronous_project_listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is fetched once scrolling stops with the last row visible, more
				// books remain and no load is running. getCount includes the footer. Example:
				// count 23 with 10 loaded puts the footer at position 10, so getCount is 11; last
				// visible 10 starts page 2.
				if (scrollState == SCROLL_STATE_IDLE &&
						view.getLastVisiblePosition() == view.getCount() - 1 &&
						bookData.size() < count && !IsLoading) {
					IsLoading = true;
					pn++;
					new Thread(getBooksRun).start();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Keeps the footer only while books remain. Example: with count 23, after page 3 the size is
	 * 23 >= 23, so the footer is removed; after page 2 the size is 20, so it stays.
	 */
	private void refreshList() {
		if (bookData.size() >= count) {
			if (synchronous_project_listview.getFooterViewsCount() > 0) {
				synchronous_project_listview.removeFooterView(footView);
			}
		} else {
			if (synchronous_project_listview.getFooterViewsCount() == 0) {
				synchronous_project_listview.addFooterView(footView);
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Always asks for page 1 ("nowpn") of book infoId. It stores "pageurl" and "title" in fields
	 * that getBookUrlHandler case 1 reads.
	 */
	private Runnable getBookScoverRun = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("info_id", infoId));
			nvp.add(new BasicNameValuePair("nowpn", "1"));
			nvp.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(SynchronousProjectActivity.this, "user_token")));
			String sign = Util.getSign(nvp);
			nvp.add(new BasicNameValuePair("signature", sign));
			String url = "https://www.app-server.example/api/books/bookscover";
			HttpUtil hu = new HttpUtil();
			
			String jsonMsg = hu.postMsg(url, nvp);
			JSONTokener jsonTokener = new JSONTokener(jsonMsg);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONObject contentObject = jsonObject.getJSONObject("content");
					bookUrl = contentObject.getString("pageurl");
					bookName = contentObject.getString("title");
					getBookUrlHandler.sendEmptyMessage(1);
				} else if (status == 2) {
					getBookUrlHandler.sendEmptyMessage(33);
				} else {
					String errorTopic = jsonObject.getString("errorTopic");
					Message mess = new Message();
					mess.what = 3;
					mess.obj = errorTopic;
					getBookUrlHandler.sendMessage(mess);
				}
			}catch (Exception e) {
				e.printStackTrace();
				getBookUrlHandler.sendEmptyMessage(2);
			}
		}
	};
	
	Handler getBookUrlHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(SynchronousProjectActivity.this, WebViewActivity.class);
				// This is string concatenation, so the int 1 is appended as the text "1" after
				// pageurl, followed by "&fm=ios". It is not added as a number.
				intent.putExtra("url", bookUrl + 1 + "&fm=ios");
				intent.putExtra("title", bookName);
				startActivity(intent);
				
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A network or parse failure here only shows a fixed toast; no retry dialog is
				// offered.
				Toast.makeText(SynchronousProjectActivity.this, "获取图书内容失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(SynchronousProjectActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 33:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				TwoButtonAlertDialog dialog = new TwoButtonAlertDialog(
						SynchronousProjectActivity.this, getString(R.string.login_unused), this,
						34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					dialog.show();
				}
				break;
			case 34:
				//跳转到登陆页面
				Intent loginIntent = new Intent(SynchronousProjectActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				//退出应用程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press closes an open subject panel, and a second one finishes the
			// screen. Returning true stops the default back handling.
			if (synchronous_project_subject_list_linearlayout.getVisibility() == View.VISIBLE) {
				synchronous_project_subject_list_linearlayout.setVisibility(View.GONE);
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and onResume are called as a pair so the statistics library can
		// track time on this screen.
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
		//回收图片资源
		if (null != bgBitmap && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that case is caught and only printed.
		try {
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
