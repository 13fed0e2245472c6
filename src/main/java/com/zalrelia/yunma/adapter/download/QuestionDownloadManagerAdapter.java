/*
 * Binds download entries, each a string-keyed map, to rows of one layout in one of two modes fixed
 * at construction. In the downloading mode a row shows progress, speed and current/total size. A
 * row click pauses or resumes the entry according to its stored status, and the delete icon sends
 * a cancel broadcast chosen by that status. In the finished mode the progress bar is hidden, a row
 * click opens a web video player, and the delete icon sends a single cancel broadcast. Rows reach
 * the download side only through broadcasts, a service start or an activity start, and nothing
 * here changes the list itself.
 */
package com.zalrelia.yunma.adapter.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.beikeyunma.service.DownloadService;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;

import java.util.List;
import java.util.Map;

/**
 * @Description : 多媒体下载管理.(下载中、下载完成的列表适配)
 * 
 */
public class QuestionDownloadManagerAdapter extends BaseAdapter {
	/**
	 * Used for inflating rows, loading images, sending broadcasts and starting the service or the
	 * player activity.
	 */
	private Activity mActivity;
	/**
	 * Each map must carry the keys read in getView, and the click handlers read the same maps
	 * again at click time.
	 */
	private List<Map<String, Object>> mData;

	private LayoutInflater inflater;

	/**
	 * Compared only with DOWNLOADING_LIST, so any other value, not just DOWNLOAD_FINISH_LIST,
	 * gives the finished-list behaviour.
	 */
	private int mListType;

	public final static int DOWNLOADING_LIST = 1;
	public final static int DOWNLOAD_FINISH_LIST = 2;

	/**
	 * 构造方法，传递参数，初始化变量
	 * 
	 * @param _mActivity
	 * @param mData
	 * @param type
	 */
	public QuestionDownloadManagerAdapter(Activity _mActivity,
			List<Map<String, Object>> mData, int type) {
		this.mActivity = _mActivity;
		this.mData = mData;
		this.mListType = type;
		inflater = LayoutInflater.from(mActivity);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		// Returns the whole map for the row.
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
		if (convertView == null) {
			listHolder = new ListHolder();
			// The row is inflated without a parent, so the layout_ attributes on the item's root
			// in XML are not applied.
			convertView = inflater.inflate(
					R.layout.question_downloading_list_item, null);
			listHolder.question_downloading_list_item_relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.question_downloading_list_item_relativelayout);
			listHolder.downloading_list_item_delete_imageview = (ImageView) convertView
					.findViewById(R.id.question_downloading_list_item_delete_imageview);
			listHolder.downloading_list_item_name_textview = (TextView) convertView
					.findViewById(R.id.question_downloading_list_item_name_textview);
			listHolder.question_downloading_list_item_content_textview = (TextView) convertView
					.findViewById(R.id.question_downloading_list_item_content_textview);
			listHolder.downloading_list_item_definition_textview = (TextView) convertView
					.findViewById(R.id.question_downloading_list_item_definition_textview);
			listHolder.downloading_list_item_progressbar = (ProgressBar) convertView
					.findViewById(R.id.question_downloading_list_item_progressbar);
			listHolder.downloading_list_item_speed_textview = (TextView) convertView
					.findViewById(R.id.question_downloading_list_item_speed_textview);
			listHolder.downloading_list_item_filesize_textview = (TextView) convertView
					.findViewById(R.id.question_downloading_list_item_filesize_textview);
			// The holder is stored on the view, so a recycled row skips the findViewById lookups.
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// 加载数据
		listHolder.downloading_list_item_name_textview.setText(String
				.valueOf(mData.get(position).get("name")));
		// String.valueOf turns a missing or null value into the text "null" rather than failing,
		// and the same holds for every field read this way below.
		listHolder.question_downloading_list_item_content_textview
				.setText(String.valueOf(mData.get(position).get(
						"questionContents")));
		listHolder.downloading_list_item_definition_textview.setText(String
				.valueOf(mData.get(position).get("definition")));
		// The delete icon is set on every bind, in both modes.
		ImageManager
				.from(mActivity)
				.displayResourceImage(
						listHolder.downloading_list_item_delete_imageview,
						R.drawable.delete_gray);

		// Listeners are reattached on every bind in both branches, because a recycled row still
		// holds handlers that captured the position it was last bound to.
		if (mListType == DOWNLOADING_LIST) { // 下载中的列表
			listHolder.downloading_list_item_progressbar
					.setVisibility(View.VISIBLE); // 显示下载进度条
			// The text of "progress" must parse as an int. Unlike the size fields below, this
			// parse is outside the try, so a non-numeric value throws out of getView.
			listHolder.downloading_list_item_progressbar.setProgress(Integer
					.valueOf(String.valueOf(mData.get(position).get("progress"))));
			listHolder.downloading_list_item_speed_textview
					.setText(String.valueOf(mData.get(position).get("speed")));
			// Both sizes are parsed as long from their text and formatted, then joined as
			// current/total. If either fails to parse, the whole size text is left blank rather
			// than half shown.
			try {
				listHolder.downloading_list_item_filesize_textview
						.setText(new StringBuilder()
								.append(Util.formatFileSize(Long
										.valueOf(String.valueOf(mData.get(
												position).get("fileNowSize"))))) // 当前下载大小
								.append("/")
								.append(Util.formatFileSize(Long
										.valueOf(String.valueOf(mData.get(
												position).get("videoSize"))))) // 视频总大小
								.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				listHolder.downloading_list_item_filesize_textview.setText("");
			}

			// 下载中的列表点击事件，暂停或者恢复
			listHolder.question_downloading_list_item_relativelayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 得到下载状态
							int downloadStatus = Integer.valueOf(String
									.valueOf(mData.get(position).get(
											"downloadStatus")));
							// Status is read from the map when the row is clicked, not when it was
							// bound. A downloading entry is paused by a broadcast that names no
							// entry, and a paused entry is resumed by starting the service with
							// the entry's fields. Any other status, such as waiting, ignores the
							// click.
							if (downloadStatus == Constants.DownloadStatus.DOWNLOADING) { // 正在下载
								Intent _intent = new Intent(
										"action_pause");
								mActivity.sendBroadcast(_intent);
							} else if (downloadStatus == Constants.DownloadStatus.PAUSE) { // 暂停下载
								// Several keys are renamed on the way: videoFileName goes out as
								// videoName, downloadUrl as downurl, name as bookName and
								// questionContents as questionContent. Each value is sent as its
								// text form, so a missing key sends "null".
								Bundle bundle = new Bundle();
								bundle.putString("quesitionId", String
										.valueOf(mData.get(position).get(
												"quesitionId")));
								bundle.putString("bookId", String
										.valueOf(mData.get(position).get(
												"bookId")));
								bundle.putString("videoName", String
										.valueOf(mData.get(position).get(
												"videoFileName")));
								bundle.putString("videoSize", String
										.valueOf(mData.get(position).get(
												"videoSize")));
								bundle.putString("downurl", String
										.valueOf(mData.get(position).get(
												"downloadUrl")));
								bundle.putString("bookName", String
										.valueOf(mData.get(position).get("name")));
								bundle.putString("definition", String
										.valueOf(mData.get(position).get(
												"definition")));
								bundle.putString("downloadPotency", String
										.valueOf(mData.get(position).get(
												"downloadPotency")));
								bundle.putString("questionContent", String
										.valueOf(mData.get(position).get(
												"questionContents")));
								// The service receives these extras on its start intent.
								Intent intent = new Intent(mActivity,
										DownloadService.class);
								intent.putExtras(bundle);
								mActivity.startService(intent);
							}
						}
					});

			listHolder.downloading_list_item_delete_imageview
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// 得到下载状态
							int downloadStatus = Integer.valueOf(String
									.valueOf(mData.get(position).get(
											"downloadStatus")));
							// Each cancel broadcast carries the entry's downloadUrl, and its
							// action depends on the status at click time. Paused, downloading and
							// waiting each have their own action, and any other status does
							// nothing.
							if (downloadStatus == Constants.DownloadStatus.PAUSE) { // 暂停中
								Intent _intent = new Intent(
										"action_pause_to_cancel");
								_intent.putExtra(
										"downloadUrl",
										String.valueOf(mData.get(position).get(
												"downloadUrl")));
								mActivity.sendBroadcast(_intent); // 发送广播
							} else if (downloadStatus == Constants.DownloadStatus.DOWNLOADING) { // 正在下载
								Intent _intent = new Intent(
										"action_download_cancel");
								_intent.putExtra(
										"downloadUrl",
										String.valueOf(mData.get(position).get(
												"downloadUrl")));
								mActivity.sendBroadcast(_intent); // 发送广播
							} else if (downloadStatus == Constants.DownloadStatus.WAITING) { // 等待下载
								Intent _intent = new Intent(
										"action_waiting_to_cancel");
								_intent.putExtra(
										"downloadUrl",
										String.valueOf(mData.get(position).get(
												"downloadUrl")));
								mActivity.sendBroadcast(_intent); // 发送广播
							}
						}
					});
		} else { // 下载完成的列表-然后播放
			// 因为下载完成后就不在显示下载进度条了，所以影藏进度条
			listHolder.downloading_list_item_progressbar
					.setVisibility(View.GONE);
			// The speed and size views are reused for the finished list: the speed view shows the
			// play prompt and the size text is blanked.
			listHolder.downloading_list_item_speed_textview
					.setText(R.string.click_to_play); // 更改为点击播放
			listHolder.downloading_list_item_filesize_textview.setText("");

			// 点击播放视频@录播
			listHolder.question_downloading_list_item_relativelayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// 播放视频

							Intent _intent = new Intent(mActivity,
									WebVideoPageActivity.class);
							// The player address embeds the entry's quesitionId and the user token
							// read from shared data. The id is concatenated directly, so a missing
							// id appears as "null" inside the address.
							_intent.putExtra("url", "https://www.video-host.example/player/"+mData.get(position).get("quesitionId")+"?fm=ios&userToken="+PhoneBaseUtil.getShareData(mActivity,"user_token")+"&play=no");
							_intent.putExtra("title",
									String.valueOf(mData.get(position)
											.get("name")));
							mActivity.startActivity(_intent);
						}
					});
			// 删除下载完成的视频
			listHolder.downloading_list_item_delete_imageview
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Finished entries are cancelled with one action, whatever their
							// stored status.
							Intent _intent = new Intent(
									"action_finish_to_cancel");
							_intent.putExtra(
									"downloadUrl",
									String.valueOf(mData.get(position).get(
											"downloadUrl")));
							mActivity.sendBroadcast(_intent);
						}
					});
		}
		return convertView;
	}

	/**
	 * Caches the row's views, found once at inflation and reused whenever the row is recycled.
	 */
	private class ListHolder {
		RelativeLayout question_downloading_list_item_relativelayout;
		ImageView downloading_list_item_delete_imageview;
		TextView downloading_list_item_name_textview;
		TextView question_downloading_list_item_content_textview;
		TextView downloading_list_item_definition_textview;
		ProgressBar downloading_list_item_progressbar;
		TextView downloading_list_item_speed_textview;
		TextView downloading_list_item_filesize_textview;
	}
}
