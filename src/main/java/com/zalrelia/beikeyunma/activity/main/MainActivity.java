/*
 * Drives the home screen: onCreate builds a five-item rotating menu sized from the screen width,
 * wires click listeners, registers a broadcast receiver and binds the stored user token to JPush
 * as an alias and tags. Network calls run on plain threads (profile fetch, new-message count,
 * version check), which post integer codes to Handlers that update views on the main thread. The
 * version check and message check start only from the profile-success branch, so they never run
 * before a profile has loaded. Scan results come back through onActivityResult, app-wide events
 * arrive through the receiver, and onDestroy unregisters that receiver.
 */
package com.zalrelia.beikeyunma.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.experiment.ExperimentActivity;
import com.zalrelia.beikeyunma.activity.knowledge.Knowledge;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.message.MyMessageActivity;
import com.zalrelia.beikeyunma.activity.mine.MyCollectionActivity;
import com.zalrelia.beikeyunma.activity.mine.UserInfoActivity;
import com.zalrelia.beikeyunma.activity.practice.Exercise;
import com.zalrelia.beikeyunma.activity.practice.PracticeActivity;
import com.zalrelia.beikeyunma.activity.practice.UserSearchActivity;
import com.zalrelia.beikeyunma.activity.setting.SetActivity;
import com.zalrelia.beikeyunma.activity.special.SpecialActivity;
import com.zalrelia.beikeyunma.activity.synchronousproject.SynchronousProjectActivity;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.beikeyunma.service.UpdataService;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.util.BadgeUtil;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ExampleUtil;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.CircleMenuLayout;
import com.zalrelia.yunma.views.RoundImageView;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;
import com.zalrelia.yunma.views.UpdateVersionDialog;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 主页面 Activity
 */
public class MainActivity extends Activity implements View.OnClickListener {
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static final String MESSAGE_RECEIVED_ACTION = "com.zalrelia.yunma.MESSAGE_RECEIVED_ACTION";

	public static boolean isForeground = false;

	private RoundImageView main_userhead_imageview;// 用户头像
	private TextView main_nickname_textview;// 昵称
	private TextView main_grade_textview;// 年级
	private ImageView main_sex_imageview;// 性别

	private ImageView main_newmessage_point_imageview;// 新消息标示

	public static MainActivity mainActivity;

	/**
	 * The five drawable and string arrays are parallel and indexed by menu position 0 to 4, so
	 * each must keep the same order and length as the others.
	 */
	private final int itemImages[] = { R.drawable.synchronous_project,
			R.drawable.knowledge_point, R.drawable.practice,
			R.drawable.special, R.drawable.experiment };

	private final int itemSelectedImages[] = {
			R.drawable.synchronous_project_selected,
			R.drawable.knowledge_point_selected, R.drawable.practice_selected,
			R.drawable.special_selected, R.drawable.experiment_selected };

	private final int itemNames[] = { R.string.synchronous_project,
			R.string.knowledge_point, R.string.practice, R.string.special,
			R.string.experiment };
	private final int itemmessages[] = { R.string.synchronous_project_message,
			R.string.knowledge_point_message, R.string.practice_message,
			R.string.special_message, R.string.experiment_message };

	/**
	 * Starting icons: only position 0 uses its selected drawable, which matches the texts set to
	 * index 0 in onCreate before any scroll happens.
	 */
	private final int defaultImages[] = { R.drawable.synchronous_project_selected,
			R.drawable.knowledge_point, R.drawable.practice,
			R.drawable.special, R.drawable.experiment };

	/**
	 * Time of the last back press that showed the exit toast, in milliseconds; 0 means no press
	 * yet, so the first press always shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * These profile fields are written by getUserInfoRun on a worker thread and read after it
	 * posts code 1, plus phone in onClick; phone stays empty until a fetch succeeds.
	 */
	private String userNickName = ""; // 用户昵称
	private int userSex = 1;// 用户性别 1男
	private String userGrade = ""; // 用户年级
	private String userHeadImageUrl = "";// 用户头像
	private String phone = "";// 用户手机号

	/**
	 * Message codes for the JPush retry handlers; MSG_SET_ALIAS is handled by both mHandler and
	 * jpHandler.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/** JPush推送，给极光设置tag */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 is success; 6002 re-sends the same tag set after 60 seconds, but only while
			// connected; any other code is dropped with no retry.
			switch (code) {
			case 0:
				break;

			case 6002:
				// 超时，联网时60秒后重试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;

			default:
			}

		}

	};

	/**
	 * Replays tag or alias requests on the main thread, either the first send from setTag or a
	 * delayed retry from a callback.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layout must be set before the findViewById calls below, otherwise they return null.
		setContentView(R.layout.main);

		// 清除图标上的数字信息
		BadgeUtil.resetBadgeCount(getApplicationContext());

		RelativeLayout main_relativelayout = (RelativeLayout) findViewById(R.id.main_relativelayout);// 主页面
		main_userhead_imageview = (RoundImageView) findViewById(R.id.main_userhead_imageview);// 用户头像
		LinearLayout main_user_info_linearlayout = (LinearLayout) findViewById(R.id.main_user_info_linearlayout);// 用户信息部分
		main_nickname_textview = (TextView) findViewById(R.id.main_nickname_textview);// 昵称
		main_sex_imageview = (ImageView) findViewById(R.id.main_sex_imageview);// 性别
		main_grade_textview = (TextView) findViewById(R.id.main_grade_textview);// 年级
		LinearLayout main_setting_linearlayout = (LinearLayout) findViewById(R.id.main_setting_linearlayout);// 设置部分
		ImageView main_setting_imageview = (ImageView) findViewById(R.id.main_setting_imageview);// 设置图标
		RelativeLayout main_message_relativelayout = (RelativeLayout) findViewById(R.id.main_message_relativelayout);// 信息部分
		ImageView main_message_imageview = (ImageView) findViewById(R.id.main_message_imageview);// 信息图标
		main_newmessage_point_imageview = (ImageView) findViewById(R.id.main_newmessage_point_imageview);// 新消息标示
		LinearLayout main_collection_linearlayout = (LinearLayout) findViewById(R.id.main_collection_linearlayout);// 收藏部分
		ImageView main_collection_imageview = (ImageView) findViewById(R.id.main_collection_imageview);// 收藏图标
		LinearLayout main_record_linearlayout = (LinearLayout) findViewById(R.id.main_record_linearlayout);// 记录部分
		ImageView main_record_imageview = (ImageView) findViewById(R.id.main_record_imageview);// 记录图标
		LinearLayout main_integral_linearlayout = (LinearLayout) findViewById(R.id.main_integral_linearlayout);// 积分部分
		ImageView main_integral_imageview = (ImageView) findViewById(R.id.main_integral_imageview);// 积分图标
		ImageView main_search_imageview = (ImageView) findViewById(R.id.main_search_imageview);// 搜索
		CircleMenuLayout new_home_menulayout = (CircleMenuLayout) findViewById(R.id.new_home_menulayout);// 旋转菜单
		ImageView new_home_circle_menu_item_center = (ImageView) findViewById(R.id.new_home_circle_menu_item_center);// 旋转菜单中间图片
		LinearLayout new_home_text_linearlayout = (LinearLayout) findViewById(R.id.new_home_text_linearlayout);// 旋转菜单说明部分
		TextView new_home_item_name_textview = (TextView) findViewById(R.id.new_home_item_name_textview);// 旋转菜单item名称
		TextView new_home_item_message_textview = (TextView) findViewById(R.id.new_home_item_message_textview);// 旋转菜单item说明

		// 背景图片
		main_relativelayout
				.setBackgroundDrawable(new BitmapDrawable(ImageManager.from(
						this).displayResourceImageBitmap(getResources(),
						R.drawable.new_home_bg)));

		// 设置图标
		ImageManager.from(this).displayResourceImage(main_setting_imageview,
				R.drawable.setting_logo);
		// 信息图标
		ImageManager.from(this).displayResourceImage(main_message_imageview,
				R.drawable.message_main_logo);
		// 收藏图标
		ImageManager.from(this).displayResourceImage(main_collection_imageview,
				R.drawable.collection_main_logo);
		// 记录图标
		ImageManager.from(this).displayResourceImage(main_record_imageview,
				R.drawable.record_main_logo);
		// 积分图标
		ImageManager.from(this).displayResourceImage(main_integral_imageview,
				R.drawable.integral_main_logo);
		// 搜索图标
		ImageManager.from(this).displayResourceImage(main_search_imageview,
				R.drawable.main_search_logo);

		// 旋转菜单背景图
		new_home_menulayout.setBackgroundDrawable(new BitmapDrawable(
				ImageManager.from(this).displayResourceImageBitmap(
						getResources(), R.drawable.circle_menu_right)));

		// 旋转菜单中间图片
		ImageManager.from(this).displayResourceImage(
				new_home_circle_menu_item_center, R.drawable.new_home_scan_icon);

		// 旋转菜单说明部分背景
		new_home_text_linearlayout.setBackgroundDrawable(new BitmapDrawable(
				ImageManager.from(this).displayResourceImageBitmap(
						getResources(), R.drawable.circle_menu_lefy)));

		// 旋转菜单宽高组大小
		DisplayMetrics dm = new DisplayMetrics();
		// Screen width in pixels, which drives the menu size and the text size choice below.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 菜单实际宽高
		int circleMenuWidth = dm.widthPixels / 3 * 2;
		// Height keeps the fixed 851 : 693 ratio to the width; for a width of 720 this is 720 /
		// 693 * 851 = 884.16, cast down to 884.
		int circleMenuHeight = (int) ((double) circleMenuWidth / 693 * 851);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				circleMenuWidth, circleMenuHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		new_home_menulayout.setLayoutParams(params);
		// 旋转菜单说明部分
		int textLayoutHeight = (int) ((double) circleMenuWidth / 693 * 455);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, textLayoutHeight);
		// LEFT_OF the menu id, so with MATCH_PARENT the panel fills only the space left of the
		// menu.
		textParams.addRule(RelativeLayout.LEFT_OF, R.id.new_home_menulayout);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		new_home_text_linearlayout.setLayoutParams(textParams);

		// 旋转菜单说明文字
		if (dm.widthPixels > 480) {
			new_home_item_name_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					20);
			new_home_item_message_textview.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 13);
		} else {
			new_home_item_name_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					15);
			new_home_item_message_textview.setTextSize(
					TypedValue.COMPLEX_UNIT_SP, 10);
		}

		// Seeds the caption with position 0 so it agrees with defaultImages before the first
		// scroll.
		new_home_item_name_textview.setText(itemNames[0]);
		new_home_item_message_textview.setText(itemmessages[0]);

		new_home_menulayout.setMenuItemIconsAndTexts(defaultImages, itemNames);

		new_home_menulayout
				.setOnScrollListener(new CircleMenuLayout.OnScrollListener() {

					@Override
					public void scrollFinish(int position,
							List<ImageView> imageview, List<TextView> textview) {
						new_home_item_name_textview.setText(itemNames[position]);
						new_home_item_message_textview
								.setText(itemmessages[position]);

						for (int i = 0; i < imageview.size(); i++) {
							if (i == position) {
								ImageManager.from(MainActivity.this)
										.displayResourceImage(
												imageview.get(i),
												itemSelectedImages[i]);
							} else {
								ImageManager.from(MainActivity.this)
										.displayResourceImage(
												imageview.get(i), itemImages[i]);
							}
						}

					}
				});

		// 监听菜单点击次序排列
		new_home_menulayout
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
					@Override
					public void itemClick(View view, int pos) {
						if (pos == 0) {
							startActivity(new Intent(MainActivity.this,
									SynchronousProjectActivity.class));
						} else if (pos == 1) {
							startActivity(new Intent(MainActivity.this,
									Knowledge.class));
						} else if (pos == 2) {
							startActivity(new Intent(MainActivity.this,
									Exercise.class));
						} else if (pos == 3) {
							startActivity(new Intent(MainActivity.this,
									SpecialActivity.class));
						} else if (pos == 4) {
							startActivity(new Intent(MainActivity.this,
									ExperimentActivity.class));
						}

					}

					@Override
					public void itemCenterClick(View view) {
						// The result returns to onActivityResult under this same request code.
						startActivityForResult(new Intent(MainActivity.this,
								CaptureActivity.class), Constants.RequestCode.TWO_DIMENSIONAL);
					}
				});

		main_userhead_imageview.setOnClickListener(this);
		main_user_info_linearlayout.setOnClickListener(this);
		main_setting_linearlayout.setOnClickListener(this);
		main_message_relativelayout.setOnClickListener(this);
		main_collection_linearlayout.setOnClickListener(this);
		main_record_linearlayout.setOnClickListener(this);
		main_integral_linearlayout.setOnClickListener(this);
		main_search_imageview.setOnClickListener(this);

		// 广播
		IntentFilter filter = new IntentFilter();
		// 查询消息
		filter.addAction("action_query_my_message");
		// 创建一个action，名字为com.exit.num
		filter.addAction("com.exit.num");
		// 修改资料成功之后更新资料
		filter.addAction("action_change_info_success");
		// 退出主页面
		filter.addAction("exit_app_action");

		// Registered once per onCreate and released in onDestroy; until then it finishes this
		// activity on the two exit actions and refreshes the header on profile change.
		registerReceiver(receiver, filter);
		
		// 初始化 JPush
		init();
		//获取user_token进行拆分
		String [] jpush =PhoneBaseUtil.getShareData(this,"user_token").split("@") ;
		//绑定设备别名为拆分后的第一个值
		String alias =jpush[0];
		if (null == alias || alias.equals("")) {
		}else{
			setAlias(alias);
			// Sex and grade are joined with a full-width comma, the separator setTag splits on;
			// values "A" and "B" become the set {A, B}.
			String tag = PhoneBaseUtil.getShareData(this,"sex")+"，"+PhoneBaseUtil.getShareData(this,"grade");
			if (null == tag || tag.equals("")) {
			}else{
				setTag(tag);
				// The profile fetch, and the update and message checks that follow it, start only
				// from this branch.
				new Thread(getUserInfoRun).start();
				mainActivity = this;
			}
		}
				
	}

	/**
	 * Trims the input, splits it on the full-width comma and collects the items into an
	 * insertion-ordered set, so "a，a，b" becomes {a, b}. If any item fails the validity check, the
	 * whole call returns and nothing is sent, so a partial set is never registered.
	 */
	private void setTag(String tags) {
		String tag = tags.trim();
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		// "，"隔开的多个 转换成 Set
		String[] sArray = tag.split("，");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}

		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

	}

	/**
	 * Shows the new-message dot and stores "true" under "checkpoint". It touches a view, so
	 * callers on worker threads go through pointHandler.
	 */
	public void setpoint() {
		main_newmessage_point_imageview.setVisibility(View.VISIBLE);
		PhoneBaseUtil.setShareData(this,"checkpoint","true");
	}

	/**
	 * Hides the dot and stores "false" under "checkpoint"; the same main-thread rule applies.
	 */
	public void delpoint() {
		main_newmessage_point_imageview.setVisibility(View.GONE);
		PhoneBaseUtil.setShareData(this,"checkpoint","false");
	}

	/**
	 * Asks the server for the unread count. Status 1 with a count of 0 or less hides the dot and a
	 * positive count shows it. Any other status only logs, and a parse failure, such as a null or
	 * non-JSON reply, is caught and printed with the dot left as it was.
	 */
	private Runnable checkMsg = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("member_id", PhoneBaseUtil
					.getShareData(MainActivity.this, "member_id")));
			params.add(new BasicNameValuePair("userToken",
					PhoneBaseUtil.getShareData(MainActivity.this,
							"user_token")));

			// The signature is computed before it is appended, so it covers only the parameters
			// added above it; adding a parameter after this line leaves it unsigned.
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "http://www.app-host.example/api/message/at_new";
			HttpUtil httpUtil = new HttpUtil();

			String result = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONObject content = jsonObject.getJSONObject("content");
					int count = content.getInt("count");
					if (count <= 0) {
						pointHandler.sendEmptyMessage(0);
					} else {
						pointHandler.sendEmptyMessage(1);
					}
				} else {
					Log.e("报错", "获取失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives worker results on the main thread: 0 hides the dot and 1 shows it.
	 */
	Handler pointHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				delpoint();
				break;
			case 1:
				setpoint();
				break;
			default:
				break;
			}
		}
	};

	/** 获取用户信息线程 */
	private Runnable getUserInfoRun = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(MainActivity.this, "user_token")));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "http://www.app-host.example/api/member/index";
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(result);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONObject content = jsonObject.getJSONObject("content");
					userNickName = content.getString("nickname");
					userHeadImageUrl = content.getString("photo");
					if (!userHeadImageUrl.contains("http://")) {
						userHeadImageUrl = "http://www.app-host.example/"
								+ userHeadImageUrl;
					}
					userGrade = content.getString("grade");
					// 保存年级名称，首页和个人信息都显示它
					int gradeIndex = Arrays.asList(UserInfoActivity.SERVER_GRADES).indexOf(userGrade);
					if (gradeIndex >= 0) {
						PhoneBaseUtil.setShareData(MainActivity.this, "grade", UserInfoActivity.GRADE_LABELS[gradeIndex]);
					}
					userSex = content.getInt("sex");
					phone = content.getString("phone");
					handler.sendEmptyMessage(1);
				} else if (status == 2) {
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
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Main-thread dispatcher for profile results and for dialog button codes, which is why it
	 * passes itself to the dialogs it creates.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				main_userhead_imageview.setVisibility(View.VISIBLE);
				ImageManager.from(MainActivity.this).displayImage(
						main_userhead_imageview, userHeadImageUrl,
						R.drawable.main_no_face,
						DensityUtil.dip2px(MainActivity.this, 50),
						DensityUtil.dip2px(MainActivity.this, 50));
				main_nickname_textview.setText(userNickName);
				main_grade_textview.setText(PhoneBaseUtil.getShareData(
						MainActivity.this, "grade"));
				if (userSex == 1) {
					ImageManager.from(MainActivity.this).displayResourceImage(
							main_sex_imageview, R.drawable.sex_boy_logo);
				} else {
					ImageManager.from(MainActivity.this).displayResourceImage(
							main_sex_imageview, R.drawable.sex_girl_logo);
				}

				// 获取更新
				new Thread(upDataRunnable).start();

				// 获取系统消息
				new Thread(checkMsg).start();
				break;
			case 2:
				// 如果没连上
				if (!isFinishing()) {
					// The dialog gets this handler with codes 4 and 21: case 4 restarts the
					// profile fetch and case 21 finishes the activity.
					TwoButtonDialog dialog = new TwoButtonDialog(
							MainActivity.this, getResources().getString(
									R.string.http_faild_connection_again),
							this, 4, 21);
					dialog.show();
				}
				break;
			case 3:
				Toast.makeText(MainActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 再次获取用户信息
				new Thread(getUserInfoRun).start();
				break;
			case 21:
				finish();
				break;
			case 33:
				// Codes 34 and 35 are handled below. The dialog cannot be cancelled or dismissed
				// by touching outside, so the user has to choose one of them.
				TwoButtonAlertDialog exit_logout_dialog = new TwoButtonAlertDialog(
						/** 用户已在其他设备登陆，请重新登录 */
						MainActivity.this, getString(R.string.login_unused),
						this, 34, 35,
						getString(R.string.login_again), getString(R.string.exit_app));
				exit_logout_dialog.setCancelable(false);
				exit_logout_dialog.setCanceledOnTouchOutside(false);
				if (!isFinishing()) {
					exit_logout_dialog.show();
				}
				break;
			case 34:
				//重新登录并退出程序
				startActivity(new Intent(MainActivity.this,LoginActivity.class));
				// LoginActivity is started first; the broadcast then reaches this activity's own
				// receiver, which finishes it.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				//直接退出程序
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
		}
	};

	/** 检查更新线程 */
	private Runnable upDataRunnable = new Runnable() {
		public void run() {
			// 当前应用的版本号
			String version_id = "0";
			try {
				version_id = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(MainActivity.this, "user_token")));
			params.add(new BasicNameValuePair("version_id", version_id));
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			String url = "http://www.app-host.example/api/version/isnewandriod";
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.postMsg(url, params);
			JSONTokener jsonTokener = new JSONTokener(result);
			JSONObject jsonObject;
			try {
				jsonObject = (JSONObject) jsonTokener.nextValue();
				int status = jsonObject.getInt("status");
				if (status == 1) {
					String errorTopic = jsonObject.getString("errorTopic");
					// Only the "needupdate" topic counts. The dialog is requested only when the
					// file address is non-empty and the size is non-zero.
					if (errorTopic.equals("needupdate")) {
						JSONObject content = jsonObject
								.getJSONObject("content");
						version_name = content.getString("name");
						version_file_address = content.getString("file");
						version_description = content
								.getString("description");
						version_file_size = content.getLong("file_size");
						// 下载apk
						if (!("").equals(version_file_address)
								&& version_file_size != 0) {
							updateHandler.sendEmptyMessage(12);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Written by upDataRunnable on its worker thread, then read by updateHandler after message 12
	 * is posted, and passed on to UpdataService for the download.
	 */
	public String version_description;
	public long version_file_size;
	public String version_file_address;
	public String version_name;

	/**
	 * 12 shows the update dialog, which is given codes 23 and 13; 23 starts UpdataService with the
	 * download address and size, and 13 has no case here, so it does nothing.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 12:
				UpdateVersionDialog dialog = new UpdateVersionDialog(
						MainActivity.this, version_description, updateHandler,
						23, 13, false);
				if (!isFinishing()) {
					dialog.show();
				}
				
				break;
			case 23:
				Intent updataintent = new Intent(MainActivity.this,
						UpdataService.class);
				updataintent.putExtra("titleId", R.string.app_name);
				updataintent
						.putExtra("downLoadUrl", version_file_address);
				updataintent.putExtra("apkSize", version_file_size);
				startService(updataintent);
				break;
			}
		};
	};

	/**
	 * 扫描结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (requestCode == Constants.RequestCode.TWO_DIMENSIONAL && resultCode == RESULT_OK) {
			String url = data.getStringExtra("result");
			if (url == null || "".equals(url)) {
				Toast.makeText(
						MainActivity.this,
						getString(R.string.decode_two_dimensional_code_faild),
						Toast.LENGTH_SHORT).show();
			} else {
				// Any occurrence of the legacy exam address is replaced with the app host path
				// before the host check below runs.
				if (url.indexOf("http://www.legacy-exam.example/exam/index.php") >= 0) {
					url = url.replace("http://www.legacy-exam.example/exam/index.php",
							"http://www.app-host.example/index.php");
				}
				String fm = "ios";
				// The replace turns the leading '&' into '?', so "?fm=ios" is appended. The token
				// is added only for app-host addresses, and "&play=no" is always added last.
				String result = url+("&fm="+fm).replace("&", "?");
				if (isAppHostUrl(url)) {
					result += "&userToken="+PhoneBaseUtil.getShareData(this, "user_token");
				}
				result += "&play=no";
				
				Intent intent = new Intent(MainActivity.this,
						WebVideoPageActivity.class);
				
				intent.putExtra("url", result);
				intent.putExtra("title",
						getString(R.string.answer_questions));
				startActivity(intent);
			}
		}
	}

	private static boolean isAppHostUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "www.app-host.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	public void onClick(View v) {
		// The head image and the info area both open UserInfoActivity. Settings receives phone,
		// which is empty until a profile fetch succeeds. The record page is opened with a URL
		// carrying the stored token, and the points item only shows a toast.
		switch (v.getId()) {
		case R.id.main_userhead_imageview:
			startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.main_user_info_linearlayout:
			startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.main_setting_linearlayout:
			Intent intent = new Intent(MainActivity.this, SetActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.main_message_relativelayout:
			Intent messageIntent = new Intent(MainActivity.this,
					MyMessageActivity.class);
			messageIntent.putExtra("IsShowFinishAnim",true);
			startActivity(messageIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
			break;
		case R.id.main_collection_linearlayout:
			Intent collectIntent = new Intent(MainActivity.this,
					MyCollectionActivity.class);
			collectIntent.putExtra("IsShowFinishAnim",true);
			startActivity(collectIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
			break;
		case R.id.main_record_linearlayout:
			Intent recordIntent = new Intent(MainActivity.this,
					PracticeActivity.class);
			recordIntent.putExtra(
					"url",
					"http://www.app-host.example/api/exam/answer_record?userToken="
							+ PhoneBaseUtil.getShareData(MainActivity.this,
									"user_token"));
			recordIntent.putExtra("IsShowFinishAnim",true);
			startActivity(recordIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
			break;
		case R.id.main_integral_linearlayout:
			Toast.makeText(MainActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.main_search_imageview:
			Intent searchIntent = new Intent(MainActivity.this,
					UserSearchActivity.class);
			searchIntent.putExtra("IsShowFinishAnim",true);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
			break;
		}
	}

	/**
	 * 广播接收
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// On a profile-change broadcast, the header is rebuilt from the shared-data keys header,
		// nickname, grade and sex, not from the fields set by getUserInfoRun. Sex is compared with
		// the localized man string, and any other value shows the girl icon.
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_query_my_message".equals(intent.getAction())) {
				new Thread(checkMsg).start();
			} else if ("com.exit.num".equals(intent.getAction())) {
				finish();
			} else if ("action_change_info_success".equals(intent.getAction())) {
				main_userhead_imageview.setVisibility(View.VISIBLE);
				ImageManager.from(MainActivity.this).displayImage(
						main_userhead_imageview,
						PhoneBaseUtil.getShareData(MainActivity.this, "header"),
						R.drawable.main_no_face,
						DensityUtil.dip2px(MainActivity.this, 50),
						DensityUtil.dip2px(MainActivity.this, 50));
				main_nickname_textview.setText(PhoneBaseUtil.getShareData(
						MainActivity.this, "nickname"));
				main_grade_textview.setText(PhoneBaseUtil.getShareData(
						MainActivity.this, "grade"));
				if (getResources().getString(R.string.sex_man).equals(
						PhoneBaseUtil.getShareData(MainActivity.this, "sex"))) {
					ImageManager.from(MainActivity.this).displayResourceImage(
							main_sex_imageview, R.drawable.sex_boy_logo);
				} else {
					ImageManager.from(MainActivity.this).displayResourceImage(
							main_sex_imageview, R.drawable.sex_girl_logo);
				}
			} else if ("exit_app_action".equals(intent.getAction())) {
				finish();
			}

		}
	};

	/** JPush推送，给极光消息设置别名 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Same rule as the tag callback: after a timeout while connected, the same alias is
			// retried through jpHandler 60 seconds later; other failure codes are dropped.
			switch (code) {
			case 0:
				break;

			case 6002:
				// 超时，联网时60秒后重试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					jpHandler.sendMessageDelayed(
							jpHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;

			default:
			}
		}

	};

	/**
	 * Sends alias requests on the main thread, both the first request from setAlias and the
	 * delayed retries.
	 */
	private final Handler jpHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
			}
		}
	};

	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * An empty alias, or one that fails the validity check, is silently ignored.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		if (ExampleUtil.isValidTagAndAlias(alias)) {
			jpHandler.sendMessage(jpHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}
	
	/**
	 * Two back presses within 2000 ms finish the activity. For example, a press at t=10000 with
	 * exitTime 0 shows the toast and stores 10000, and a press at 11500 (gap 1500) finishes.
	 * Returning true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	            exitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onPause() {
		// The statistics pause call is paired with the resume call in onResume.
		super.onPause();
		//百度统计
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is printed, not rethrown, so destruction always
		// completes.
		try{
			unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
