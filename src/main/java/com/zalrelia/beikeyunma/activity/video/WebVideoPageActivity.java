/*
 * Extends WebViewActivity for question video pages. When the url contains /player/ followed by
 * digits, those digits become the question id and a download button appears. Pressing it runs
 * downloadUrlRun, which fetches one entry per video definition and turns them into rows for
 * DownloadChooseWindow. The handler shows that window for code 1, an error toast for 3, or the
 * expired-login dialog for 33, whose buttons come back as 34 and 35. The inherited exit receiver
 * closes this page when exit_app_action is broadcast.
 */
package com.zalrelia.beikeyunma.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.DownloadChooseWindow;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 题目视频页：网页播放，播放页（…/player/<id>?…）可下载视频
 */
public class WebVideoPageActivity extends WebViewActivity {
	/**
	 * Needs at least one digit after /player/. For example, ".../player/1234?x=1" gives group 1 =
	 * "1234".
	 */
	private static final Pattern PLAYER_ID = Pattern.compile("/player/(\\d+)");
	// 题目id
	private String quesitionId;
	private List<Map<String, Object>> downloadRows = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// String.valueOf turns a null url into the text "null", which does not match, so no button
		// is shown. find takes the first match anywhere in the url.
		Matcher matcher = PLAYER_ID.matcher(String.valueOf(mUrl));
		if (matcher.find()) {
			quesitionId = matcher.group(1);
			View download = findViewById(R.id.web_view_download_textview);
			download.setVisibility(View.VISIBLE);
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(downloadUrlRun).start();
				}
			});
		}
	}

	/** 获取视频各清晰度的下载地址 */
	private Runnable downloadUrlRun = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The question id taken from the url is the only item identifier sent.
			params.add(new BasicNameValuePair("info_id", quesitionId));
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(WebVideoPageActivity.this, "user_token")));
			params.add(new BasicNameValuePair("signature", Util.getSign(params)));
			String result = new HttpUtil().postMsg("https://www.video-lessons.example/api/player/getdlurl", params);
			try {
				JSONObject response = (JSONObject) new JSONTokener(result).nextValue();
				int status = response.getInt("status");
				if (status == 1) {
					JSONObject content = response.getJSONObject("content");
					JSONArray videoinfo = content.getJSONArray("videoinfo");
					// Rows are built in a local list and assigned only after the loop, so the
					// handler never sees a half-filled list. Any missing key throws, and no rows
					// are kept.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < videoinfo.length(); i++) {
						JSONObject video = videoinfo.getJSONObject(i);
						String url = video.getString("url");
						Map<String, Object> row = new HashMap<String, Object>();
						// The same definition string is stored under both definition and
						// definitionValue.
						row.put("definition", video.getString("definition"));
						row.put("definitionValue", video.getString("definition"));
						row.put("videoSize", video.getString("size"));
						row.put("downurl", url);
						// The file name is the text after the last '/'. For example,
						// ".../v/abc.mp4" gives "abc.mp4"; with no slash, lastIndexOf returns -1
						// and the whole url is used.
						row.put("videoName", url.substring(url.lastIndexOf('/') + 1));
						row.put("quesitionId", quesitionId);
						row.put("bookId", "");
						// Every row carries the same booktitle, together with an empty bookId and
						// downloadPotency "question", for DownloadChooseWindow.
						row.put("questionContent", content.getString("booktitle"));
						row.put("downloadPotency", "question");
						rows.add(row);
					}
					downloadRows = rows;
					handler.sendEmptyMessage(1);
				} else if (status == 2) {
					handler.sendEmptyMessage(33);
				} else {
					handler.sendMessage(handler.obtainMessage(3, response.optString("errorTopic")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(3, getString(R.string.connection_failed)));
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The window is not shown if the page is closing by the time the reply arrives.
				if (!isFinishing()) {
					new DownloadChooseWindow(WebVideoPageActivity.this, downloadRows, "", mTitle)
							.showAtLocation(web_view_webview, Gravity.BOTTOM, 0, 0);
				}
				break;
			case 3:
				Toast.makeText(WebVideoPageActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case 33:
				new TwoButtonAlertDialog(WebVideoPageActivity.this, getString(R.string.login_unused), this, 34, 35,
						getString(R.string.login_again), getString(R.string.exit_app)).show();
				break;
			case 34:
				startActivity(new Intent(WebVideoPageActivity.this, LoginActivity.class));
				// Login is opened first; the broadcast then closes this page through the receiver
				// inherited from WebViewActivity.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			case 35:
				// Only the broadcast is sent; this page closes through its inherited receiver.
				sendBroadcast(new Intent("exit_app_action"));
				break;
			default:
				break;
			}
		}
	};
}
