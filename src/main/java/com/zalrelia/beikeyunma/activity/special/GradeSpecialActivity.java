/*
 * Shows a paged, filterable list of books for one topic passed in the launching Intent, with a
 * grade spinner and a row of subject tabs above the list. bookRunnable fetches one page on a
 * worker thread and hands the parsed grade, subject and book lists to bookHandler, which copies
 * them into the activity's lists on the main thread and rebuilds the filter views. Changing grade
 * or subject bumps filterChanges, resets paging and starts a fresh fetch, so stale answers can be
 * dropped. Handler code 1000 starts getBookScoverRun for that book's info_id, and
 * getBookUrlHandler opens the returned page in WebViewActivity.
 */
package com.zalrelia.beikeyunma.activity.special;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.adapter.special.SpecialBookAdapter;
import com.zalrelia.yunma.util.DensityUtil;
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

@TargetApi(11)
public class GradeSpecialActivity extends Activity {
	private Spinner grade_spaner;
	private LinearLayout subject_layout;
	private TextView grade_textview;
	private ImageView arrow_left, arrow_right;
	private HorizontalScrollView subject_scrollview;
	/**
	 * Width of one subject tab in pixels: the screen width less 60dp, divided by 4. For example, a
	 * 1080px screen at density 3 gives (1080 - 180) / 4 = 225. The arrow buttons also use it as
	 * their scroll step.
	 */
	private int width;
	private List<HashMap<String, String>> gradeData;
	private List<String> gradeNameData;
	private LoadingDialog dialog;
	/**
	 * An empty grade or subject is sent as is. After a response, an empty subject is set to the
	 * first returned subject's id.
	 */
	private String grade = "", subject = "";
	/**
	 * Page number sent as "pn". It rises by one per scroll-triggered load and is reset to 1 by a
	 * filter change. It is lowered again when a later page fails.
	 */
	private int pn = 1;
	private List<HashMap<String, String>> subjectData;
	private ArrayAdapter<String> grade_adapter;
	/**
	 * Lets the spinner adapter be created only once, over gradeNameData. Later responses refill
	 * that same list and just notify it.
	 */
	private boolean isFirstGrade = true;
	/**
	 * The spinner reports a selection when its adapter is first set. This flag makes that first
	 * callback skip the reload.
	 */
	private boolean isInit = true;
	private ListView book_listview;
	private SpecialBookAdapter adapter;
	private List<HashMap<String, Object>> mData;
	/**
	 * Public and static, so its value stays set for the class after this activity is gone. It
	 * comes from the "video_type" extra, with 1 as the default.
	 */
	public static int videoType = 1;
	/**
	 * Set once a page returns fewer than 10 books, which is the page size sent as "num". It stops
	 * further scroll loads and lets refreshList drop the loading footer.
	 */
	private boolean isLast = false;
	private View footView;
	/**
	 * Starts true, so no scroll load can start before the first page finishes. It is cleared at
	 * the end of every bookRunnable run, whether the request succeeded or failed.
	 */
	private boolean IsLoading = true;
	// Counts the grade and subject changes, so an answer asked for before the last one is known.
	private int filterChanges = 0;
	
	/**
	 * Runs off the main thread and talks to the UI only through bookHandler. It posts codes 1
	 * (data), 2 (exception), 3 (server error text in obj) or 33 (status 2).
	 */
	Runnable bookRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Taken before the request, so the reply carries the filter generation it was asked
			// under.
			int asked = filterChanges;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("grade", grade));
			pairs.add(new BasicNameValuePair("num", "10"));
			pairs.add(new BasicNameValuePair("pn", String.valueOf(pn)));
			pairs.add(new BasicNameValuePair("subject", subject));
			pairs.add(new BasicNameValuePair("topic", getIntent().getStringExtra("topic")));
			pairs.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(GradeSpecialActivity.this, "user_token")));
			// The signature is computed over the six pairs above and then appended as a seventh.
			// Any pair added after this line would not be covered.
			String signStr = Util.getSign(pairs);
			pairs.add(new BasicNameValuePair("signature", signStr));
			
			String requestStr = new HttpUtil().postMsg("https://www.books-service.example/api/subjects/getonelist", pairs);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					// Filled here and handed to bookHandler, which puts them on screen: each
					// successful response replaces the grade and subject lists but appends to mData,
					// so paging grows the book list while the filter lists are rebuilt.
					List<HashMap<String, String>> gradeData = new ArrayList<HashMap<String, String>>();
					List<String> gradeNameData = new ArrayList<String>();
					List<HashMap<String, String>> subjectData = new ArrayList<HashMap<String, String>>();
					List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < jsonObject.getJSONArray("plate_full_ids").length(); i++) {
						gradeNameData.add(jsonObject.getJSONArray("plate_full_ids").getJSONObject(i).getString("name"));
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("full_id", jsonObject.getJSONArray("plate_full_ids").getJSONObject(i).getString("full_id"));
						gradeData.add(map);
					}
					for (int i = 0; i < jsonObject.getJSONArray("subjects").length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getJSONArray("subjects").getJSONObject(i).getString("id"));
						map.put("name", jsonObject.getJSONArray("subjects").getJSONObject(i).getString("name"));
						subjectData.add(map);
					}
					// After a grade change the subject is empty, so the first subject of the new
					// grade becomes the active one. A grade with no subjects leaves it empty.
					if ("".equals(subject)) {
						if (subjectData.size() > 0) {
							subject = subjectData.get(0).get("id");
						}
					}
					
					for (int i = 0; i < jsonObject.getJSONArray("content").length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("imgurl", jsonObject.getJSONArray("content").getJSONObject(i).getString("img_url"));
						map.put("title", jsonObject.getJSONArray("content").getJSONObject(i).getString("title"));
						map.put("all_info_id", jsonObject.getJSONArray("content").getJSONObject(i).getString("all_info_id"));
						map.put("info_id", jsonObject.getJSONArray("content").getJSONObject(i).getString("info_id"));
						map.put("topic", jsonObject.getJSONArray("content").getJSONObject(i).getString("topic"));
						mData.add(map);
					}
					if (jsonObject.getJSONArray("content") == null) {
						isLast = true;
					}
					if (jsonObject.getJSONArray("content").length() < 10) {
						isLast = true;
					}
					
					// Only the Handler touches the views and their lists, because this Runnable runs
					// on a worker thread. The filter the answer was asked for goes with it.
					bookHandler.sendMessage(bookHandler.obtainMessage(1, asked, 0, new Object[] {gradeData, gradeNameData, subjectData, mData}));
				} else if (status == 2) {
					bookHandler.sendEmptyMessage(33);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = jsonObject.getString("errorTopic");
					bookHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any failure lands here as code 2, including an unreachable server, a reply that
				// is not a JSON object, or a missing key.
				e.printStackTrace();
				bookHandler.sendEmptyMessage(2);
			}
			IsLoading = false;
		}
	};
	
	/**
	 * Runs on the main thread, and some cases post back to it through the dialogs. The loading
	 * dialog is dismissed after whichever case ran.
	 */
	Handler bookHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Object[] answer = (Object[]) msg.obj;
				// An answer for a grade or subject no longer chosen is dropped.
				if (msg.arg1 != filterChanges) {
					break;
				}
				gradeData.clear();
				gradeData.addAll((List<HashMap<String, String>>) answer[0]);
				gradeNameData.clear();
				gradeNameData.addAll((List<String>) answer[1]);
				subjectData.clear();
				subjectData.addAll((List<HashMap<String, String>>) answer[2]);
				mData.addAll((List<HashMap<String, Object>>) answer[3]);
				// adapter is null on the first answer and after each filter change, so initView
				// then builds a fresh footer and adapter over mData. Otherwise the page just
				// appended is shown.
				if (adapter == null) {
					initView();
				} else {
					refreshList();
				}
				if (isFirstGrade) {
					grade_adapter = new ArrayAdapter<String>(GradeSpecialActivity.this, R.layout.spinner_layout, gradeNameData);
					grade_adapter.setDropDownViewResource(R.layout.spinner_layout);
					grade_spaner.setAdapter(grade_adapter);
					isFirstGrade = false;
				} else {
					grade_adapter.notifyDataSetChanged();
				}
				
				// The tabs are rebuilt from subjectData on every answer, including later pages.
				// The tab whose id equals subject gets the highlight colour.
				subject_layout.removeAllViews();
				for (int i = 0; i < subjectData.size(); i++) {
					final int index = i;
					TextView name_view = new TextView(GradeSpecialActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
					name_view.setLayoutParams(params);
					name_view.setPadding(0, DensityUtil.dipToPx(GradeSpecialActivity.this, 5), 0, DensityUtil.dipToPx(GradeSpecialActivity.this, 5));
					name_view.setText(subjectData.get(index).get("name"));
					name_view.setTextSize(TypedValue.COMPLEX_UNIT_SP,14 - 1);
					name_view.setGravity(Gravity.CENTER);
					if (subject.equals(String.valueOf(subjectData.get(index).get("id")))) {
						name_view.setTextColor(GradeSpecialActivity.this.getResources().getColor(R.color.home_layout_title));
					}
					name_view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Bumping the generation makes bookHandler drop any page still in
							// flight for the old subject.
							filterChanges++;
							pn = 1;
							mData.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Clearing adapter makes the next answer go through initView rather
							// than refreshList.
							adapter = null;
							isLast = false;
							subject = subjectData.get(index).get("id");
							// The old footer is removed here because initView inflates and adds a
							// new one.
							if (book_listview.getFooterViewsCount() > 0) {
								book_listview.removeFooterView(footView);
							}
							dialog.show();
							new Thread(bookRunnable).start();
						};
					});
					subject_layout.addView(name_view);
				}
				break;
			case 2:
				// The retry dialog is shown only when the first page fails; a failed later page
				// leaves the list as it is and is asked for again on the next scroll.
				if (pn == 1) {
					// The dialog reports back to this handler with 20 to retry the same page or 21
					// to close the activity.
					TwoButtonDialog twoButtonDialog = new TwoButtonDialog(GradeSpecialActivity.this, getString(R.string.http_faild_connection_again), this, 20, 21);
					if (!isFinishing()) {
						twoButtonDialog.show();
					}
				} else {
					// Undoes the increment made by the scroll listener, so the next idle scroll at
					// the bottom asks for the same page again.
					pn--;
				}
				break;
			case 3:
				Toast.makeText(GradeSpecialActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				// For page 1 nothing is undone. pn never goes below 1.
				if (pn > 1) {
					pn--;
				}
				break;
			case 20:
				dialog.show();
				new Thread(bookRunnable).start();
				break;
			case 21:
				finish();
				break;
			case 33:
				// Status 2 leads here. The dialog cannot be dismissed by back or outside taps, so
				// the user must pick 34 (log in again) or 35 (exit).
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(GradeSpecialActivity.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case 34:
				startActivity(new Intent(GradeSpecialActivity.this, LoginActivity.class));
				// The broadcast also reaches exitReceiver, so this activity finishes after
				// starting the login screen.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			// Code 1000 carries a book's info_id in obj. It is stored in the field read by
			// getBookScoverRun before that thread starts.
			case 1000:
				info_id = String.valueOf(msg.obj);
				if (!isFinishing()) {
					dialog.show();
				}
				new Thread(getBookScoverRun).start();
				break;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}		
		};
	};
	
	private String info_id = "";
	/**
	 * Asks for the page of the book named by info_id. On success it leaves pageurl and title in
	 * bookUrl and bookTitle before signalling code 1, so the handler reads them after they are
	 * set.
	 */
	private Runnable getBookScoverRun = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("info_id", info_id));
			params.add(new BasicNameValuePair("nowpn", "1"));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(GradeSpecialActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));

			String requestStr = new HttpUtil().postMsg("https://www.books-service.example/api/books/bookscover", params);
			JSONTokener jsonTokener = new JSONTokener(requestStr);
			try {
				JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONObject content = jsonObject.getJSONObject("content");
					bookUrl = content.getString("pageurl");
					bookTitle = content.getString("title");
					getBookUrlHandler.sendEmptyMessage(1);
				} else if (status == 2) {
					getBookUrlHandler.sendEmptyMessage(33);
				} else {
					String errorTopic = jsonObject.getString("errorTopic");
					Message msg = new Message();
					msg.what = 3;
					msg.obj = errorTopic;
					getBookUrlHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				getBookUrlHandler.sendEmptyMessage(2);
			}
		}
	};
	
	private String bookUrl = "";
	private String bookTitle = "";
	
	/**
	 * Mirrors bookHandler's codes: 1 opens the book, 2 and 3 show a toast, and 33 to 35 handle a
	 * login that is no longer valid.
	 */
	Handler getBookUrlHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(GradeSpecialActivity.this, WebViewActivity.class);
				// Concatenation runs left to right, so the int 1 is appended as the text "1"
				// straight after pageurl and then "&fm=ios" follows.
				intent.putExtra("url", bookUrl + 1 + "&fm=ios");
				intent.putExtra("title", bookTitle);
				startActivity(intent);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(GradeSpecialActivity.this, "获取图书内容失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(GradeSpecialActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 33:
				TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(GradeSpecialActivity.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
				loginUnusedDialog.setCancelable(false);
				loginUnusedDialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					loginUnusedDialog.show();
				}
				break;
			case 34:
				startActivity(new Intent(GradeSpecialActivity.this, LoginActivity.class));
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				sendBroadcast(new Intent("exit_app_action"));
				break;
			}
		}
	};
	
	/**
	 * Finishes this activity when any sender broadcasts "exit_app_action", including this class's
	 * own handlers.
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}
		}
	};
	
	@TargetApi(14)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grade_special);
		videoType = getIntent().getIntExtra("video_type", 1);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth() - DensityUtil.dipToPx(this, 60);
		width = width / 4;
		
		grade_spaner = (Spinner)findViewById(R.id.grade_spaner);
		subject_layout = (LinearLayout)findViewById(R.id.subject_layout);
		grade_textview = (TextView)findViewById(R.id.grade_textview);
		arrow_left = (ImageView)findViewById(R.id.arrow_left);
		arrow_right = (ImageView)findViewById(R.id.arrow_right);
		subject_scrollview = (HorizontalScrollView)findViewById(R.id.subject_scrollview);
		book_listview = (ListView)findViewById(R.id.book_listview);
		
		gradeData = new ArrayList<HashMap<String,String>>();
		gradeNameData = new ArrayList<String>();
		dialog = new LoadingDialog(GradeSpecialActivity.this);
		subjectData = new ArrayList<HashMap<String, String>>();
		mData = new ArrayList<HashMap<String,Object>>();
		
		grade_spaner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// grade_adapter is already set here, because the spinner gets its adapter only in
				// bookHandler after that adapter is created.
				grade_textview.setText(grade_adapter.getItem(position));
				if (!isInit) {
					filterChanges++;
					pn = 1;
					mData.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					adapter = null;
					// gradeData and gradeNameData are filled in the same loop, so a spinner
					// position maps to the matching full_id.
					grade = gradeData.get(position).get("full_id");
					subject = "";
					isLast = false;
					if (book_listview.getFooterViewsCount() > 0) {
						book_listview.removeFooterView(footView);
					}
					dialog.show();
					new Thread(bookRunnable).start();
				}
				isInit = false;
				// Cleared on every selection, including the initial one.
				subject = "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		arrow_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The integer division snaps to a tab boundary before moving four tabs back. With
				// width 225 and scrollX 500, 500/225 = 2, so the target is (2 - 4) * 225 = -450.
				subject_scrollview.setScrollX((subject_scrollview.getScrollX() / width - 4) * width);
			}
		});
		
		arrow_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same snapping forward: scrollX 500 with width 225 gives (2 + 4) * 225 = 1350.
				subject_scrollview.setScrollX((subject_scrollview.getScrollX() / width + 4) * width);
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("exit_app_action");
		registerReceiver(exitReceiver, filter);
		
		// The first load uses the empty grade and subject. Its answer fills the spinner and tabs
		// and selects the first subject.
		dialog.show();
		new Thread(bookRunnable).start();
	}
	
	public void initView() {
		// A new footer is inflated on each call. It is added only while more pages may follow, and
		// the field keeps the latest one for removeFooterView.
		footView = LayoutInflater.from(this).inflate(R.layout.listview_loading_footer, null);
		if (isLast == false) {
			book_listview.addFooterView(footView);
		}
		adapter = new SpecialBookAdapter(GradeSpecialActivity.this, mData, bookHandler);
		book_listview.setAdapter(adapter);
		
		book_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so the load starts when the list comes to rest
				// with the footer, or the last book if there is no footer, in view. IsLoading is
				// set at once so a second idle event cannot start a parallel fetch.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLast && !IsLoading) {
					IsLoading = true;
					pn++;
					new Thread(bookRunnable).start();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	public void refreshList() {
		// The footer goes once the last page is in, so the bottom of the list no longer shows a
		// loading row.
		if (isLast == true && book_listview.getFooterViewsCount() > 0) {
			book_listview.removeFooterView(footView);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void onBack(View v) {
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Baidu Mobile Stat page tracking needs onPause and onResume paired in every activity it
		// counts.
		StatService.onPause(this);
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The catch keeps that from crashing onDestroy.
			unregisterReceiver(exitReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
