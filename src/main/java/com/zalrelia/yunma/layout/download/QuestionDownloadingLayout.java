/*
 * Shows question-type downloads in two collapsible lists: one for downloads still in progress,
 * paused or queued, and one for finished downloads. Construction inflates the layout and wires the
 * two header toggles. It then starts a background thread that reads video_table rows whose
 * downloadPotency is 'question', keeps only rows whose file exists under the external storage
 * yunma/videos folder, and posts message 1 so the handler attaches or refreshes the two adapters.
 * A broadcast receiver, registered at the same time, edits the two shared lists in place as
 * download actions arrive, matching entries by downloadUrl. The owner must call distory() to
 * unregister that receiver.
 */
package com.zalrelia.yunma.layout.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.adapter.download.QuestionDownloadManagerAdapter;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.database.DatabaseAdapter;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.ListViewForScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDownloadingLayout extends RelativeLayout {
	/**
	 * The host activity, used for image loading, string resources, the database adapter and
	 * registering and unregistering the receiver.
	 */
	private Activity mActivity;

	/**
	 * True while the downloading list is visible. It starts true because the list starts shown
	 * with the downward arrow, and each header click flips it.
	 */
	private boolean IsDownloadingListShow = true;
	/**
	 * Same role for the finished list, kept separate so the two sections collapse independently.
	 */
	private boolean IsDownloadFinishListShow = true;
	private ListViewForScrollView download_manager_downloading_listview;
	private ListViewForScrollView download_manager_downloadfinish_listview;

	// 正在下载的数据
	private List<Map<String, Object>> mDownloadingData = new ArrayList<Map<String, Object>>();
	// 下载完成的数据
	private List<Map<String, Object>> mFinishData = new ArrayList<Map<String, Object>>();

	/**
	 * Stays null until the first message 1 after the background load, which is why every receiver
	 * branch checks it before calling notifyDataSetChanged.
	 */
	private QuestionDownloadManagerAdapter questionDownloadingManagerAdapter;
	/**
	 * Built over mFinishData on that same first message, and null-checked for the same reason.
	 */
	private QuestionDownloadManagerAdapter questionDownloadFinishManagerAdapter;

	/**
	 * Field initializers for the loader Runnable, the Handler and the receiver run after super()
	 * and before this body. So initViews can start the thread and register the receiver with them
	 * already built.
	 */
	public QuestionDownloadingLayout(Activity context) {
		super(context);
		mActivity = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this RelativeLayout, so
		// the findViewById calls below find them.
		inflater.inflate(R.layout.download_manager_list_layout, this);

		LinearLayout download_manager_list_dowinlading_title_linearlayout = (LinearLayout) findViewById(R.id.download_manager_list_dowinlading_title_linearlayout);
		final ImageView download_manager_list_downloading_title_imageview = (ImageView) findViewById(R.id.download_manager_list_downloading_title_imageview);
		download_manager_downloading_listview = (ListViewForScrollView) findViewById(R.id.download_manager_downloading_listview);

		LinearLayout download_manager_list_dowinladfinish_title_linearlayout = (LinearLayout) findViewById(R.id.download_manager_list_dowinladfinish_title_linearlayout);
		final ImageView download_manager_list_downloadfinish_title_imageview = (ImageView) findViewById(R.id.download_manager_list_downloadfinish_title_imageview);
		download_manager_downloadfinish_listview = (ListViewForScrollView) findViewById(R.id.download_manager_downloadfinish_listview);

		// Both headers start with the downward arrow, matching the two show flags that start true.
		ImageManager.from(mActivity).displayResourceImage(
				download_manager_list_downloading_title_imageview,
				R.drawable.arrow_buttom_gray);
		ImageManager.from(mActivity).displayResourceImage(
				download_manager_list_downloadfinish_title_imageview,
				R.drawable.arrow_buttom_gray);

		download_manager_list_dowinlading_title_linearlayout
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Collapsing uses GONE so the list takes no space and switches the arrow
						// to point right; expanding restores VISIBLE and the downward arrow.
						if (IsDownloadingListShow) {
							download_manager_downloading_listview
									.setVisibility(View.GONE);
							ImageManager
									.from(mActivity)
									.displayResourceImage(
											download_manager_list_downloading_title_imageview,
											R.drawable.arrow_right_gray);
							IsDownloadingListShow = false;
						} else {
							download_manager_downloading_listview
									.setVisibility(View.VISIBLE);
							ImageManager
									.from(mActivity)
									.displayResourceImage(
											download_manager_list_downloading_title_imageview,
											R.drawable.arrow_buttom_gray);
							IsDownloadingListShow = true;
						}
					}
				});

		download_manager_list_dowinladfinish_title_linearlayout
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The same toggle for the finished section, driven by its own flag.
						if (IsDownloadFinishListShow) {
							download_manager_downloadfinish_listview
									.setVisibility(View.GONE);
							ImageManager
									.from(mActivity)
									.displayResourceImage(
											download_manager_list_downloadfinish_title_imageview,
											R.drawable.arrow_right_gray);
							IsDownloadFinishListShow = false;
						} else {
							download_manager_downloadfinish_listview
									.setVisibility(View.VISIBLE);
							ImageManager
									.from(mActivity)
									.displayResourceImage(
											download_manager_list_downloadfinish_title_imageview,
											R.drawable.arrow_buttom_gray);
							IsDownloadFinishListShow = true;
						}
					}
				});

		// The database queries and file checks run off the constructing thread, and results come
		// back through handler message 1.
		new Thread(getMessageRun).start();

		// 监听下载状态变化的广播
		IntentFilter filter = new IntentFilter();
		// Each action is expected to carry a downloadUrl extra that the receiver matches against
		// list entries. An action must be listed here for its branch in onReceive to run.
		filter.addAction("action_downloading");
		filter.addAction("action_download_finish");
		filter.addAction("action_download_failed");
		filter.addAction("action_pause_finish");
		filter.addAction("action_download_cancel_finish");
		filter.addAction("action_download_start");
		filter.addAction("action_pause_to_cancel");
		filter.addAction("action_finish_to_cancel");
		filter.addAction("action_waiting_to_cancel");
		filter.addAction("action_continue");
		// From API 33 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out; older
		// versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(receiver, filter);
		}
	}

	// 获取数据
	private Runnable getMessageRun = new Runnable() {
		@Override
		public void run() {
			// One database adapter serves both queries and is closed only after both cursors are
			// closed.
			DatabaseAdapter da = new DatabaseAdapter(mActivity);
			da.open();

			// 查询数据库中下载中、暂停和等待中的文件
			String downloadingSql = "select * from video_table"
					+ " where (downloadStatus = '2' or downloadStatus = '3' or downloadStatus = '5')"
					+ " and downloadPotency = 'question'";
			Cursor downloadingCursor = da.goSQLReTable(downloadingSql);
			if (downloadingCursor != null) {
				if (downloadingCursor.getCount() > 0) {
					// The cursor starts before the first row, so moveToNext at the top of each
					// pass visits rows 0 through count-1 in order.
					for (int i = 0; i < downloadingCursor.getCount(); i++) {
						downloadingCursor.moveToNext();
						String fileName = downloadingCursor
								.getString(downloadingCursor
										.getColumnIndex("videoFileName"));
						// The path is external storage, then "/yunma/videos", then the row's file
						// name. Every add, cancel and rebuild in this class builds the same path.
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "/yunma/videos"
								+ File.separator + fileName);
						// Only rows whose file is on disk become list entries. A row whose file is
						// gone is deleted from video_table in the else branch, so the table does
						// not keep rows the list cannot show.
						if (file.exists()) {
							Map<String, Object> map = new HashMap<String, Object>();
							// The current file length feeds the progress figure and is also the
							// baseline that the receiver subtracts from when it computes speed.
							long fileNowSize = file.length();
							map.put("fileNowSize", fileNowSize);
							map.put("id",
									downloadingCursor.getInt(downloadingCursor
											.getColumnIndex("id")));
							map.put("bookId",
									downloadingCursor
											.getString(downloadingCursor
													.getColumnIndex("bookId")));
							map.put("quesitionId",
									downloadingCursor
											.getString(downloadingCursor
													.getColumnIndex("quesitionId")));
							map.put("videoFileName", fileName);
							try {
								// videoSize is stored as text and parsed here. For example,
								// 2,500,000 bytes on disk of 10,000,000 gives 0.25 × 100 = 25; the
								// float casts keep the division from truncating to 0 before the
								// multiply.
								long fileSize = Long.valueOf(downloadingCursor
										.getString(downloadingCursor
												.getColumnIndex("videoSize")));
								map.put("videoSize", fileSize);
								int progress = (int) ((float) fileNowSize
										/ (float) fileSize * 100);
								map.put("progress", progress);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								map.put("videoSize", 0);
								map.put("progress", 0);
							}
							map.put("downloadUrl",
									downloadingCursor
											.getString(downloadingCursor
													.getColumnIndex("downloadUrl")));
							map.put("name",
									downloadingCursor.getString(downloadingCursor
											.getColumnIndex("name")));
							map.put("definition",
									downloadingCursor.getString(downloadingCursor
											.getColumnIndex("definition")));
							map.put("downloadPotency",
									downloadingCursor.getString(downloadingCursor
											.getColumnIndex("downloadPotency")));
							map.put("questionContents",
									downloadingCursor.getString(downloadingCursor
											.getColumnIndex("questionContents")));
							// The speed field doubles as status text: downloading,
							// click-to-download for paused, and in-line for waiting. A status
							// matching none of the three leaves speed unset.
							int downloadStatus = downloadingCursor.getInt(downloadingCursor
									.getColumnIndex("downloadStatus"));
							if (downloadStatus == Constants.DownloadStatus.DOWNLOADING) {
								map.put("speed", mActivity.getString(R.string.downloading));
							} else if (downloadStatus == Constants.DownloadStatus.PAUSE) {
								map.put("speed",
								        mActivity.getString(R.string.click_to_download));
							} else if (downloadStatus == Constants.DownloadStatus.WAITING) {
								map.put("speed", mActivity.getString(R.string.in_line));
							}
							map.put("downloadStatus", downloadStatus);
							// The list is filled before message 1 is sent, and the adapter that
							// shows it is created only in handleMessage after that.
							mDownloadingData.add(map);
						} else {
							// Rows are deleted by their integer id, passed as a string.
							da.deleteSql("id", String.valueOf(downloadingCursor
									.getInt(downloadingCursor
											.getColumnIndex("id"))),
									"video_table");
						}
					}
				}
				downloadingCursor.close();
			}

			// Finished rows are those with status 4. They get the click-to-play text and carry no
			// size, progress or fileNowSize fields.
			String finishSql = "select * from video_table"
					+ " where downloadStatus = '4' and downloadPotency = 'question'";
			Cursor finishCursor = da.goSQLReTable(finishSql);
			if (finishCursor != null) {
				if (finishCursor.getCount() > 0) {
					for (int i = 0; i < finishCursor.getCount(); i++) {
						finishCursor.moveToNext();
						String fileName = finishCursor.getString(finishCursor
								.getColumnIndex("videoFileName"));
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ File.separator + "/yunma/videos"
								+ File.separator + fileName);
						if (file.exists()) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id",
									finishCursor.getInt(finishCursor
											.getColumnIndex("id")));
							map.put("bookId",
									finishCursor.getString(finishCursor
											.getColumnIndex("bookId")));
							map.put("quesitionId",
									finishCursor.getString(finishCursor
											.getColumnIndex("quesitionId")));
							map.put("videoFileName", fileName);
							map.put("downloadUrl",
									finishCursor.getString(finishCursor
											.getColumnIndex("downloadUrl")));
							map.put("name",
									finishCursor.getString(finishCursor
											.getColumnIndex("name")));
							map.put("definition",
									finishCursor.getString(finishCursor
											.getColumnIndex("definition")));
							map.put("downloadPotency",
									finishCursor.getString(finishCursor
											.getColumnIndex("downloadPotency")));
							map.put("questionContents",
									finishCursor.getString(finishCursor
											.getColumnIndex("questionContents")));
							map.put("speed", mActivity.getString(R.string.click_to_play));
							map.put("downloadStatus", finishCursor
									.getInt(finishCursor
											.getColumnIndex("downloadStatus")));
							mFinishData.add(map);
						} else {
							da.deleteSql("id", String.valueOf(finishCursor
									.getInt(finishCursor
											.getColumnIndex("id"))),
									"video_table");
						}
					}
				}
				finishCursor.close();
			}

			da.close();

			// Sent after both lists are filled and the database is closed, so the handler sees
			// both lists complete.
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Created with the no-argument constructor during construction, so it uses the looper of the
	 * constructing thread and handleMessage runs there rather than on the loader thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// The first message 1 creates each adapter, passing 1 for the downloading list
					// and 2 for the finished list, and attaches it. Any later message 1 only
					// notifies the existing adapters.
					if (questionDownloadingManagerAdapter == null) {
						questionDownloadingManagerAdapter = new QuestionDownloadManagerAdapter(mActivity, mDownloadingData, 1);
						download_manager_downloading_listview.setAdapter(questionDownloadingManagerAdapter);
					} else {
						questionDownloadingManagerAdapter.notifyDataSetChanged();
					}

					if (questionDownloadFinishManagerAdapter == null) {
						questionDownloadFinishManagerAdapter =
								new QuestionDownloadManagerAdapter(mActivity, mFinishData, 2);
						download_manager_downloadfinish_listview
								.setAdapter(questionDownloadFinishManagerAdapter);
					} else {
						questionDownloadFinishManagerAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	/**
	 * Each branch finds the entry whose stored downloadUrl string equals the broadcast's
	 * downloadUrl extra and stops at the first match. A URL that is not in the list leaves the
	 * list unchanged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_downloading".equals(intent.getAction())) {
				String downloadUrl = intent.getStringExtra("downloadUrl");
				// The zero defaults act as "no value": a progress or size of 0 leaves the stored
				// figure unchanged.
				long fileNowSize = intent.getLongExtra("fileNowSize", 0);
				int progress = intent.getIntExtra("progress", 0);
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						if (progress > 0) {
							mDownloadingData.get(i).put("progress", progress);
						}

						if (fileNowSize > 0) {
							// Speed is the byte growth since the last stored size. For example,
							// stored 1,048,576 and now 1,572,864 gives formatFileSize(524288)
							// followed by "/s". The new size then becomes the baseline for the
							// next broadcast.
							long lastFileNowSize = Long.valueOf(String.valueOf(mDownloadingData
									.get(i).get("fileNowSize")));
							String speed =
									new StringBuilder(
											String.valueOf(Util.formatFileSize((fileNowSize
													- lastFileNowSize))))
															.append("/s")
															.toString();
							mDownloadingData.get(i).put("speed", speed);
							mDownloadingData.get(i).put("fileNowSize", fileNowSize);
						} else {
							// With no size in the broadcast, speed shows 0KB/s and the old
							// baseline is kept.
							mDownloadingData.get(i).put("speed", "0KB/s");
						}

						// Any progress broadcast marks the entry as downloading, so an entry shown
						// as waiting or paused switches once bytes arrive.
						mDownloadingData.get(i).put("downloadStatus", Constants.DownloadStatus.DOWNLOADING);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_download_finish"
					.equals(intent.getAction())) {
				String downloadUrl = intent.getStringExtra("downloadUrl");
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(String.valueOf(mDownloadingData
							.get(i).get("downloadUrl")))) {
						// The loop breaks right after removing by index, so the index shift caused
						// by the removal never affects the loop.
						mDownloadingData.remove(i);
						break;
					}
				}

				if (questionDownloadingManagerAdapter != null) {
					questionDownloadingManagerAdapter.notifyDataSetChanged();
				}

				// The finished list is not given the removed map. It is cleared and rebuilt from
				// video_table with the same query, file check and row deletion as the initial
				// load, so it reflects whatever the database now holds.
				mFinishData.clear();
				DatabaseAdapter da = new DatabaseAdapter(mActivity);
				da.open();
				Cursor finishCursor = da.goSQLReTable("select * from video_table"
						+ " where downloadStatus = '4' and downloadPotency = 'question'");
				if (finishCursor != null) {
					if (finishCursor.getCount() > 0) {
						for (int i = 0; i < finishCursor.getCount(); i++) {
							finishCursor.moveToNext();
							String fileName = finishCursor.getString(finishCursor
									.getColumnIndex("videoFileName"));
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ File.separator + "/yunma/videos"
									+ File.separator + fileName);
							if (file.exists()) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id",
										finishCursor.getInt(finishCursor
												.getColumnIndex("id")));
								map.put("bookId",
										finishCursor.getString(finishCursor
												.getColumnIndex("bookId")));
								map.put("quesitionId",
										finishCursor.getString(finishCursor
												.getColumnIndex("quesitionId")));
								map.put("videoFileName", fileName);
								map.put("downloadUrl",
										finishCursor.getString(finishCursor
												.getColumnIndex("downloadUrl")));
								map.put("name",
										finishCursor.getString(finishCursor
												.getColumnIndex("name")));
								map.put("definition",
										finishCursor.getString(finishCursor
												.getColumnIndex("definition")));
								map.put("downloadPotency",
										finishCursor.getString(finishCursor
												.getColumnIndex("downloadPotency")));
								map.put("questionContents",
										finishCursor.getString(finishCursor
												.getColumnIndex("questionContents")));
								map.put("speed", mActivity.getString(R.string.click_to_play));
								map.put("downloadStatus", finishCursor
										.getInt(finishCursor
												.getColumnIndex("downloadStatus")));
								mFinishData.add(map);
							} else {
								da.deleteSql("id", String.valueOf(finishCursor
										.getInt(finishCursor
												.getColumnIndex("id"))),
										"video_table");
							}
						}
					}
					finishCursor.close();
				}
				da.close();

				// The finished adapter is notified once, after the whole rebuild.
				if (questionDownloadFinishManagerAdapter != null) {
					questionDownloadFinishManagerAdapter.notifyDataSetChanged();
				}

			} else if ("action_download_failed"
					.equals(intent.getAction())) {
				// A failure leaves the entry in the same state as a pause: click-to-download text
				// and PAUSE status.
				String downloadUrl = intent.getStringExtra("downloadUrl");
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						mDownloadingData.get(i).put("speed",
						                            mActivity.getString(R.string.click_to_download));
						mDownloadingData.get(i).put("downloadStatus", Constants.DownloadStatus.PAUSE);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_pause_finish"
					.equals(intent.getAction())) {
				String downloadUrl = intent.getStringExtra("downloadUrl");
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						mDownloadingData.get(i).put("speed",
						                            mActivity.getString(R.string.click_to_download));
						mDownloadingData.get(i).put("downloadStatus", Constants.DownloadStatus.PAUSE);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_download_cancel_finish"
					.equals(intent.getAction())) {
				// This branch deletes the partial file and the list entry but leaves video_table
				// untouched, unlike the three *_to_cancel branches below.
				String downloadUrl = intent.getStringExtra("downloadUrl");
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						String fileName =
								String.valueOf(mDownloadingData.get(i).get("videoFileName"));
						File file = new File(Environment.getExternalStorageDirectory()
								+ File.separator + "/yunma/videos"
								+ File.separator + fileName);
						if (file.exists()) {
							file.delete();
						}
						mDownloadingData.remove(i);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_download_start"
					.equals(intent.getAction())) {
				// A start moves the entry to WAITING with the in-line text; real progress arrives
				// later through action_downloading.
				String downloadUrl = intent.getStringExtra("downloadUrl");
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						mDownloadingData.get(i).put("speed", mActivity.getString(R.string.in_line));
						mDownloadingData.get(i).put("downloadStatus", Constants.DownloadStatus.WAITING);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_pause_to_cancel"
					.equals(intent.getAction())) {
				// The database row is deleted by downloadUrl before the list lookup, so the row
				// goes even when no list entry matches.
				String downloadUrl = intent.getStringExtra("downloadUrl");
				DatabaseAdapter da = new DatabaseAdapter(mActivity);
				da.open();
				da.deleteSql("downloadUrl", downloadUrl, "video_table");
				da.close();
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						String fileName =
								String.valueOf(mDownloadingData.get(i).get("videoFileName"));
						File file = new File(Environment.getExternalStorageDirectory()
								+ File.separator + "/yunma/videos"
								+ File.separator + fileName);
						if (file.exists()) {
							file.delete();
						}
						mDownloadingData.remove(i);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_finish_to_cancel"
					.equals(intent.getAction())) {
				// This is the only cancel branch that works on mFinishData and the finished
				// adapter, deleting the row, the file and the entry.
				String downloadUrl = intent.getStringExtra("downloadUrl");
				DatabaseAdapter da = new DatabaseAdapter(mActivity);
				da.open();
				da.deleteSql("downloadUrl", downloadUrl, "video_table");
				da.close();
				for (int i = 0; i < mFinishData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mFinishData.get(i).get("downloadUrl")))) {
						String fileName =
								String.valueOf(mFinishData.get(i).get("videoFileName"));
						File file = new File(Environment.getExternalStorageDirectory()
								+ File.separator + "/yunma/videos"
								+ File.separator + fileName);
						if (file.exists()) {
							file.delete();
						}
						mFinishData.remove(i);
						if (questionDownloadFinishManagerAdapter != null) {
							questionDownloadFinishManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_waiting_to_cancel"
					.equals(intent.getAction())) {
				// Same order as the pause cancel: database row, then file, then list entry.
				String downloadUrl = intent.getStringExtra("downloadUrl");
				DatabaseAdapter da = new DatabaseAdapter(mActivity);
				da.open();
				da.deleteSql("downloadUrl", downloadUrl, "video_table");
				da.close();
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						String fileName =
								String.valueOf(mDownloadingData.get(i).get("videoFileName"));
						File file = new File(Environment.getExternalStorageDirectory()
								+ File.separator + "/yunma/videos"
								+ File.separator + fileName);
						if (file.exists()) {
							file.delete();
						}
						mDownloadingData.remove(i);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			} else if ("action_continue"
					.equals(intent.getAction())) {
				// A resumed entry shows 0KB/s and DOWNLOADING until the next action_downloading
				// broadcast supplies a measured speed.
				String downloadUrl = intent.getStringExtra("downloadUrl");
				for (int i = 0; i < mDownloadingData.size(); i++) {
					if (downloadUrl.equals(
							String.valueOf(mDownloadingData.get(i).get("downloadUrl")))) {
						mDownloadingData.get(i).put("speed", "0KB/s");
						mDownloadingData.get(i).put("downloadStatus", Constants.DownloadStatus.DOWNLOADING);
						if (questionDownloadingManagerAdapter != null) {
							questionDownloadingManagerAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * The owner must call this when the layout is discarded, because the receiver was registered
	 * on the activity in initViews. An exception from unregistering, such as on a second call, is
	 * printed and swallowed.
	 */
	public void distory() {
		try {
			mActivity.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
