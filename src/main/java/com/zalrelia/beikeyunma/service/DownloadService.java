/*
 * Runs video downloads in the background as an Android Service, saving each file under
 * /yunma/videos on external storage and tracking its state in the video_table, book_table and
 * videoIdForBook_table tables through DatabaseAdapter. onStart turns the incoming Bundle into one
 * DownloadThread, or into one per matching video_table row for a book, and submits each to a
 * single-worker pool, so downloads run one after another in submission order. Each DownloadThread
 * records a waiting state when it is built; its run method then streams the file, resuming from
 * bytes already on disk, and writes the outcome back to the tables. Progress and results leave the
 * service as broadcasts: a Timer reports progress once a second, and each thread's Handler
 * broadcasts finish, pause, cancel and error. A BroadcastReceiver steers threads by setting their
 * downloadTag, and a thread that reaches the transfer step removes itself from threadList when it
 * ends, stopping the Timer once the list is empty.
 */
package com.zalrelia.beikeyunma.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.database.DatabaseAdapter;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadService extends Service {
	
	/**
	 * Holds every DownloadThread created by onStart, in submission order. The Timer scans it for
	 * progress, the receiver scans it to pause or cancel, and the transfer step's finally block
	 * removes a thread's own entry.
	 */
	private List<DownloadThread> 	threadList 		=	null;
	/**
	 * Created on the first onStart that carries extras and reset to null when threadList empties,
	 * so a later onStart schedules a fresh one.
	 */
	private Timer					timer			=	null;
	private TimerTask				timerTask		=	null;
	private NotificationManager 	mNotificationManager;
	/**
	 * Message codes for each thread's Handler. DOWNLOAD_ERROR also serves as a downloadTag value
	 * (3), whereas pause and cancel are tagged with the literals 1 and 2, not with these codes 4
	 * and 5.
	 */
	public final int UPDATE_PROGRESS	=	1;
	public final int DOWNLOAD_FINISH 	=	2;
	public final int DOWNLOAD_ERROR  	=	3;
	public final int DOWNLOAD_PAUSE	 	=	4;
	public final int DOWNLOAD_CANCEL	=	5;
	
	/**
	 * Book-level results, sent in addition to the per-video message after the videoIdForBook_table
	 * rows of a book are checked once one of its videos stops.
	 */
	public final int BOOK_DOWNLOAD_FINISH	=	6;
	public final int BOOK_DOWNLOAD_PAUSE	=	7;
	public final int BOOK_DOWNLOAD_CANCEL	=	8;
	@Override
	public void onCreate() {
		super.onCreate();
		threadList = new ArrayList<DownloadThread>();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_pause");
		filter.addAction("action_download_cancel");
		filter.addAction("action_waiting_to_cancel");
		registerReceiver(receiver, filter);
		
	}
	
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (threadPool == null) {
			// The pool is static and has one worker, so queued downloads run strictly one at a
			// time and the pool outlives a single service instance.
			threadPool = Executors.newFixedThreadPool(1);// 创建一个线程池
		}
		if (null == mNotificationManager) {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if(intent != null){
			Bundle mBundle = intent.getExtras();
			if (mBundle != null) {
				if("question".equals(mBundle.getString("downloadPotency"))){
					DownloadThread dThread  = new DownloadThread(mBundle);
					threadList.add(dThread);
					try {
						threadPool.submit(dThread);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
					da.open();
					Cursor mCursor =  da.goSQLReTable("select * from video_table where bookId = '"+escapeSql(mBundle.getString("bookId"))+"' and " +
							"(downloadStatus = '2' or downloadStatus = '1' or " +
									"downloadStatus = '3' or " +
											"downloadStatus = '5')");
					if(mCursor != null && mCursor.getCount()>0){
						// Iterates getCount times with moveToNext; the first call moves from
						// before the first row onto row 0, so every matching row is visited once.
						for(int i=0;i<mCursor.getCount();i++){
							mCursor.moveToNext();
							// This Bundle sets no videoSize, downurl or videoName; for a book, run
							// fills in the name, URL and size from video_table or from the server.
							Bundle mBundle3DGame1 = new Bundle();
							mBundle3DGame1.putString("bookName", mBundle.getString("bookName"));
							mBundle3DGame1.putString("imageUrl", mBundle.getString("imageUrl"));
							mBundle3DGame1.putString("definition", mBundle.getString("definition"));
							mBundle3DGame1.putString("definitionValue", mBundle.getString("definitionValue"));
							mBundle3DGame1.putString("downloadPotency", mBundle.getString("downloadPotency"));
							mBundle3DGame1.putString("bookId", mBundle.getString("bookId"));
							mBundle3DGame1.putString("videoCount", mBundle.getString("videoCount"));
							mBundle3DGame1.putString("quesitionId",mCursor.getString(mCursor.getColumnIndex("quesitionId")));
							DownloadThread dThread  = new DownloadThread(mBundle3DGame1);
							threadList.add(dThread);
							try {
								threadPool.submit(dThread);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// Only one Timer exists at a time; later onStart calls reuse it until the last
				// thread's finally block cancels it and sets it back to null.
				if (timer == null) {
					timer = new Timer();
					timerTask = new TimerTask() {
						
						@Override
						public void run() {
							// Broadcasts for the first thread still tagged 0 and stops there, so
							// at most one progress broadcast goes out per tick. Threads waiting in
							// the pool are also tagged 0, so list order decides which one is
							// reported.
							for (int i = 0; i < threadList.size(); i++) {
								if (threadList.get(i).getDownloadTag() == 0) {
									Intent mIntent = new Intent("action_downloading");
									mIntent.putExtra("progress", threadList.get(i).getProgress());
									mIntent.putExtra("fileNowSize", threadList.get(i).getNowFileSize());
									mIntent.putExtra("downloadUrl", threadList.get(i).getDownloadUrl());
									mIntent.putExtra("bookId", threadList.get(i).getBookId());
									sendBroadcast(mIntent);
									break;
								}
							}
						}
					};
					timer.scheduleAtFixedRate(timerTask, 1000, 1000);// 启动timer，1秒后执行timerTask，之后每秒执行一次
				}
			}
		}
		
		
	}
	
	/**
	 * One video download. It extends Thread but is only run as a task by the pool. The constructor
	 * records the waiting state and broadcasts action_download_start; run resolves a book's URL if
	 * needed, copies the stream into the file, and then stores the outcome chosen by downloadTag.
	 */
	public class DownloadThread extends Thread {
		/**
		 * Percent of mVideoLength received. It only rises during a transfer and is seeded from the
		 * bytes already on disk when resuming.
		 */
		private int mProgress = 0;
		/**
		 * Size of the last chunk read, at most 1024 bytes.
		 */
		private long mGrowingFileSize = 0;// 增长量
		/**
		 * File length read before each chunk is written, so it trails the bytes received by one
		 * chunk; the Timer broadcasts it as fileNowSize.
		 */
		private long mNowFileSize = 0l;
		private String mPath = "";
		private String mVideoName = "";
		private String mImageUrl = "";
		private String mDownUrl = "";
		private String mQuesitionId = "";
		private String mBookId = "";
		private int notiId;
		private String mBookName = "";
		private String mDefinition = "";
		private String mDefinitionValue = "";
		private String mDownloadPotency = "";
		private String mQuestionContent = "";
		private String mVideoCount = "";
		
		/**
		 * Expected byte count: the divisor for progress and the end of the Range header when
		 * resuming.
		 */
		private Long mVideoLength;
		private Notification notification = null;
		private RemoteViews mRemoteViews;
		/**
		 * 0 while queued or downloading, 1 after a pause request, 2 after a cancel request,
		 * DOWNLOAD_ERROR (3) after a failure. The copy loop stops as soon as it is non-zero, and
		 * the value then picks how run records the outcome.
		 */
		private int downloadTag = 0;
		private boolean onStartErr = false;
		
		/**
		 * Opened in read-write mode, so an existing partial file is kept and appended to after a
		 * seek.
		 */
		private RandomAccessFile downFile = null;
		/**
		 * Reads the Bundle and prepares the database rows on the caller's thread, before the pool
		 * runs the task. If videoSize does not parse as a long, it tags the thread with
		 * DOWNLOAD_ERROR and returns before the remaining fields, the notification and the rows
		 * are set, and run then only reports the error.
		 */
		public DownloadThread(Bundle mBundle) {
			this.mBookId = mBundle.getString("bookId");
			this.mQuesitionId = mBundle.getString("quesitionId");
			try {
				this.mVideoLength = Long.valueOf(mBundle.getString("videoSize"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				downloadTag = DownloadService.this.DOWNLOAD_ERROR;
				return;
			}
			this.mImageUrl = mBundle.getString("imageUrl");
			this.mVideoName = mBundle.getString("videoName");
			this.mDownUrl = mBundle.getString("downurl");
			this.mBookName = mBundle.getString("bookName");
			this.mDefinition = mBundle.getString("definition");
			this.mDefinitionValue = mBundle.getString("definitionValue");
			this.mDownloadPotency = mBundle.getString("downloadPotency");
			this.mQuestionContent = mBundle.getString("questionContent");
			this.mVideoCount = mBundle.getString("videoCount");
			this.mPath = "/yunma/videos";
			notification = new Notification();
			// Notification id in 0 to 999, picked at random for each thread.
			notiId = new Random().nextInt(1000);
			notification.icon = R.drawable.ic_launcher;
			Intent notiIntent = new Intent(DownloadService.this, MainActivity.class);
			notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Tapping the notification opens MainActivity in a new task, clearing activities above
			// it.
			notification.contentIntent = PendingIntent.getActivity(DownloadService.this, 0, notiIntent, 0);
			mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_download);
			// Makes sure the videos folder exists before any file in it is opened.
			createFile(Environment.getExternalStorageDirectory() + mPath);
			// A question download keeps its state in one video_table row keyed by downloadUrl;
			// other downloads keep a book_table row and a videoIdForBook_table row instead.
			if("question".equals(mDownloadPotency)){
				try {
					// Opening in rw mode creates an empty file if none exists; videoFile throws
					// for names that resolve outside the videos folder, and that exception is only
					// logged here.
					downFile = new RandomAccessFile(videoFile(mVideoName), "rw");
				} catch (IOException e) {
					e.printStackTrace();
				}
				DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
				da.open();
				Cursor mCursor = da.goSQLReTable("select * from video_table where downloadUrl = '"+escapeSql(mDownUrl)+"'");
				// An existing row for this URL is left as it is; only the start broadcast goes
				// out.
				if(mCursor != null && mCursor.getCount() != 0){
					Intent little_pic_to_download_finish_intent = new Intent("action_download_start");
					if(mDownUrl != null)
						little_pic_to_download_finish_intent.putExtra("downloadUrl", mDownUrl);
					little_pic_to_download_finish_intent.putExtra("bookId", mBookId);
					sendBroadcast(little_pic_to_download_finish_intent);
				}else{
					ContentValues mValues = new ContentValues();
					mValues.put("quesitionId", mQuesitionId);
					mValues.put("bookId", mBookId);
					mValues.put("videoFileName", mVideoName);
					mValues.put("videoSize", mVideoLength);
					mValues.put("downloadUrl",mDownUrl);
					mValues.put("name", mBookName);
					mValues.put("definition", mDefinition);
					mValues.put("downloadPotency", mDownloadPotency);
					mValues.put("questionContents",mQuestionContent);
					// New rows start as WAITING; run moves them to DOWNLOADING once the connection
					// is open.
					mValues.put("downloadStatus",Constants.DownloadStatus.WAITING);
					long insertId = 0;
					try {
						insertId = da.insert(mValues,"video_table");
						da.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// insert returns -1 on failure; the thread is then tagged as an error and run
					// reports it without downloading. If insert throws instead, insertId stays 0
					// and the start broadcast is still sent.
					if(insertId == -1){
						downloadTag = DownloadService.this.DOWNLOAD_ERROR;
					}else{
						Intent little_pic_to_download_finish_intent = new Intent("action_download_start");
						if(mDownUrl != null)
							little_pic_to_download_finish_intent.putExtra("downloadUrl", mDownUrl);
						little_pic_to_download_finish_intent.putExtra("bookId", mBookId);
						sendBroadcast(little_pic_to_download_finish_intent);
					}
				}
			}else{
							
				DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
				da.open();
				// Upserts the book row: an existing row found by bookId is updated in place by its
				// id, otherwise a new one is inserted.
				Cursor mCursor = da.goSQLReTable("select * from book_table where bookId = '"+escapeSql(mBookId)+"'");
				if(mCursor != null && mCursor.getCount() != 0){
					// Moves onto the first matching row so its id can be read.
					mCursor.moveToNext();
					ContentValues mValues = new ContentValues();
					mValues.put("bookId", mBookId);
					mValues.put("name", mBookName);
					mValues.put("imageUrl", mImageUrl);
					mValues.put("downloadStatus", Constants.DownloadStatus.WAITING);
					mValues.put("definition", mDefinition);
					mValues.put("definitionValue", mDefinitionValue);
					mValues.put("videoCount", mVideoCount);
					da.update("id",mCursor.getString(mCursor.getColumnIndex("id")), mValues,"book_table");
				}else{
					ContentValues mValues = new ContentValues();
					mValues.put("bookId", mBookId);
					mValues.put("name", mBookName);
					mValues.put("imageUrl", mImageUrl);
					mValues.put("downloadStatus", Constants.DownloadStatus.WAITING);
					mValues.put("definition", mDefinition);
					mValues.put("definitionValue", mDefinitionValue);
					mValues.put("videoCount", mVideoCount);
					long insertId = 0;
					try {
						insertId = da.insert(mValues,"book_table");
						da.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(insertId == -1){
						downloadTag = DownloadService.this.DOWNLOAD_ERROR;
						return;
					}
				}
				mCursor.close();
				
				// Same upsert for the per-video link row, keyed by quesitionId.
				Cursor mCursor1 = da.goSQLReTable("select * from videoIdForBook_table where quesitionId = '"+escapeSql(mQuesitionId)+"'");
				if(mCursor1 != null && mCursor1.getCount() != 0){
					mCursor1.moveToNext();
					ContentValues mValues2 = new ContentValues();
					mValues2.put("bookId", mBookId);
					mValues2.put("quesitionId", mQuesitionId);
					mValues2.put("downloadStatus", Constants.DownloadStatus.WAITING);
					da.update("id", mCursor1.getString(mCursor1.getColumnIndex("id")), mValues2, "videoIdForBook_table");
					
				}else{
					ContentValues mValues2 = new ContentValues();
					mValues2.put("bookId", mBookId);
					mValues2.put("quesitionId", mQuesitionId);
					mValues2.put("downloadStatus", Constants.DownloadStatus.WAITING);
					long insertId = 0;
					try {
						insertId = da.insert(mValues2,"videoIdForBook_table");
						da.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(insertId == -1){
						downloadTag = DownloadService.this.DOWNLOAD_ERROR;
						return;
					}
				}
				mCursor1.close();
				da.close();
				// Sent only after both rows are written, so listeners that read the tables see the
				// WAITING state.
				Intent little_pic_to_download_finish_intent = new Intent("action_download_start");
				if(mDownUrl != null)
					little_pic_to_download_finish_intent.putExtra("downloadUrl", mDownUrl);	
				little_pic_to_download_finish_intent.putExtra("bookId", mBookId);
				sendBroadcast(little_pic_to_download_finish_intent);
			}
		}

		public int getProgress() {
			return mProgress;
		}

		public long getFileSize() {
			return mVideoLength;
		}

		public long getGrowingSize() {
			return mGrowingFileSize;
		}
		
		public long getNowFileSize(){
			return mNowFileSize;
		}

		public void setDownLoadTag(int tag) {
			downloadTag = tag;
		}

		public int getDownloadTag() {
			return downloadTag;
		}
		
		public String getBookId(){
			return mBookId;
		}
		
		/**
		 * Posts to the Handler so the notification is changed on the Handler's thread rather than
		 * on the pool thread.
		 */
		public void updateNotify(){
			handler.sendEmptyMessage(UPDATE_PROGRESS);
		}
		
		public int getNotiId(){
			return notiId;
		}
		
		public String getDownloadUrl(){
			return mDownUrl;
		}
		
		/**
		 * Resolves a file name inside /yunma/videos on external storage. The canonical-path check
		 * throws for names that escape the folder: '../a.mp4' resolves to the parent folder and
		 * throws IOException, while '/a.mp4' (with the leading separator run derives from a URL)
		 * resolves to videos/a.mp4 and passes. String.valueOf turns a null name into the text
		 * null.
		 */
		private File videoFile(String name) throws IOException {
			File base = new File(Environment.getExternalStorageDirectory(), mPath);
			File file = new File(base, String.valueOf(name));
			if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid video file name: " + name);
			}
			return file;
		}
		
		/**
		 * Created as a field initialiser while the constructor runs, which onStart does on the
		 * service's main thread, so the no-argument Handler binds to that thread's Looper; that is
		 * what lets run, on the pool thread, show Toasts and send broadcasts through it.
		 */
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				// Redraws the progress bar with a maximum of 100, so mProgress is shown as a
				// percent.
				case UPDATE_PROGRESS:
					if (null != mNotificationManager) {
						mRemoteViews.setProgressBar(R.id.noti_view_progress,100, mProgress, false);
						notification.contentView = mRemoteViews;
						mNotificationManager.notify(notiId, notification);
					}
					break;
					
				case DOWNLOAD_FINISH:
					// Toast text is the question title followed by a string resource; the
					// broadcast carries downloadUrl and bookId, as every result below does.
					Toast.makeText(DownloadService.this, mQuestionContent+getString(R.string.download_finish), Toast.LENGTH_SHORT).show();
					Intent little_pic_to_download_finish_intent = new Intent("action_download_finish");
					if(mDownUrl != null)
						little_pic_to_download_finish_intent.putExtra("downloadUrl", mDownUrl);
					little_pic_to_download_finish_intent.putExtra("bookId", mBookId);
					sendBroadcast(little_pic_to_download_finish_intent);
					break;
					
				case DOWNLOAD_ERROR:
					Toast.makeText(DownloadService.this, mQuestionContent + getString(R.string.download_faild), Toast.LENGTH_SHORT).show();
					Intent little_pic_to_download_failed_intent = new Intent("action_download_failed");
					if(mDownUrl != null)
						little_pic_to_download_failed_intent.putExtra("downloadUrl", mDownUrl);
					little_pic_to_download_failed_intent.putExtra("bookId", mBookId);
					sendBroadcast(little_pic_to_download_failed_intent);
					break;
					
				// Sent after the pause branch of run has stored the PAUSE state, so listeners can
				// reread the tables.
				case DOWNLOAD_PAUSE:
					Intent little_pic_to_download_continue_intent = new Intent("action_pause_finish");
					if(mDownUrl != null)
						little_pic_to_download_continue_intent.putExtra("downloadUrl", mDownUrl);
					little_pic_to_download_continue_intent.putExtra("bookId", mBookId);
					sendBroadcast(little_pic_to_download_continue_intent);
					break;
					
				// Sent after the cancel branch has deleted the file and rows.
				case DOWNLOAD_CANCEL:
					Intent little_pic_to_cancel_finish_intent = new Intent("action_download_cancel_finish");
					if(mDownUrl != null)
						little_pic_to_cancel_finish_intent.putExtra("downloadUrl", mDownUrl);
					little_pic_to_cancel_finish_intent.putExtra("bookId", mBookId);
					sendBroadcast(little_pic_to_cancel_finish_intent);
					break;
					
				case BOOK_DOWNLOAD_FINISH:
					Intent book_download_finish_intent = new Intent("action_book_finish");
					if(mDownUrl != null)
						book_download_finish_intent.putExtra("downloadUrl", mDownUrl);
					book_download_finish_intent.putExtra("bookId", mBookId);
					sendBroadcast(book_download_finish_intent);
					break;
					
				case BOOK_DOWNLOAD_PAUSE:
					Intent book_download_pause_finish_intent = new Intent("action_book_pause_finish");
					if(mDownUrl != null)
						book_download_pause_finish_intent.putExtra("downloadUrl", mDownUrl);
					book_download_pause_finish_intent.putExtra("bookId", mBookId);
					sendBroadcast(book_download_pause_finish_intent);
					break;
					
				case BOOK_DOWNLOAD_CANCEL:
					Intent book_download_cancel_finish_intent = new Intent("action_book_cancel_finish");
					if(mDownUrl != null)
						book_download_cancel_finish_intent.putExtra("downloadUrl", mDownUrl);
					book_download_cancel_finish_intent.putExtra("bookId", mBookId);
					sendBroadcast(book_download_cancel_finish_intent);
					break;
				}
			}
		};

		/**
		 * Runs on the pool's single worker. An error tag from the constructor ends it at once. A
		 * book download first fills in the file name, URL and size, either from its video_table
		 * row or from the server, and may finish early if the complete file is already on disk.
		 * The transfer step then opens the connection, resumes from the file's length, copies
		 * chunks while downloadTag is 0, and branches on the tag to record pause, cancel, error or
		 * success. Only that step's finally block removes the thread from threadList.
		 */
		@Override
		public void run() {
			if(downloadTag == DOWNLOAD_ERROR){
				handler.sendEmptyMessage(DOWNLOAD_ERROR); 
				return;
			}
			
			// A stored row for this quesitionId and bookId supplies the details; otherwise they
			// come from the server.
			if("book".equals(mDownloadPotency)){//更新图书下载的真实地址
				DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
				da.open();
				Cursor mCursor = da.goSQLReTable("select * from video_table where quesitionId = '"+escapeSql(mQuesitionId)+"' and bookId = '"+escapeSql(mBookId)+"'");
				if(mCursor != null && mCursor.getCount()>0){
					mCursor.moveToNext();
					mVideoName = mCursor.getString(mCursor.getColumnIndex("videoFileName"));
					mDownUrl = mCursor.getString(mCursor.getColumnIndex("downloadUrl"));
					mQuestionContent = mCursor.getString(mCursor.getColumnIndex("questionContents"));
					try {
						mVideoLength = Long.valueOf(mCursor.getString(mCursor.getColumnIndex("videoSize")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						mCursor.close();
						da.close();
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						return;
					}
					mCursor.close();
				}else{
					// Asks the server for this book's download URLs. The signature is computed
					// over info_id and userToken and appended last, so it does not cover itself.
					List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
					httpParams.add(new BasicNameValuePair("info_id", mBookId));
					httpParams.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(DownloadService.this, "user_token")));
					String mainSign = Util.getSign(httpParams);
					httpParams.add(new BasicNameValuePair("signature", mainSign));
					HttpUtil mHttpUtil = new HttpUtil();
					String resultStr = mHttpUtil.postMsg("https://www.video-lessons.example/api/player/getdlurl", httpParams);
					JSONTokener jsonParser = new JSONTokener(resultStr);
					try {
						JSONObject mJSONObject = (JSONObject) jsonParser.nextValue();
						int status = mJSONObject.getInt("status");
						if (status != 1) {// 返回网络错误
							da.close();
							handler.sendEmptyMessage(DOWNLOAD_ERROR);
							return;
						}else{//请求数据成功
							JSONObject mContent = mJSONObject.getJSONObject("content");
							mQuestionContent = mContent.getString("booktitle");
							// Each videoinfo entry offers one definition; entries whose definition
							// equals mDefinitionValue set the URL and file name, and a later match
							// overwrites an earlier one.
							JSONArray videoinfo = mContent.getJSONArray("videoinfo");
							if (videoinfo != null && videoinfo.length() > 0) {
								for (int v = 0; v < videoinfo.length(); v++) {
									JSONObject mVideoInfo = videoinfo.getJSONObject(v);
									String definition = mVideoInfo.getString("definition");
									if(mDefinitionValue.equals(definition)){
										mDownUrl = mVideoInfo.getString("url");
										// Takes the URL's last path segment with its leading
										// separator; for example .../v/a.mp4 gives /a.mp4, which
										// videoFile places directly in the videos folder.
										mVideoName = mDownUrl.substring(mDownUrl.lastIndexOf(File.separator), mDownUrl.length());
										File mFile  = videoFile(mVideoName);
										if(mFile.exists()){
											try {
												mVideoLength = Long.valueOf(mVideoInfo.getString("size"));
											} catch (Exception e) {e.printStackTrace();
												da.close();
												handler.sendEmptyMessage(DOWNLOAD_ERROR);
												return;
											}
											// A file already on disk with exactly the advertised
											// size counts as finished, so no request is made; a
											// shorter file falls through and is resumed.
											if(mFile.length() == mVideoLength){
												da.close();
												handler.sendEmptyMessage(DOWNLOAD_FINISH);
												return;
											}
										}
									}
								}
							}else{
								da.close();
								handler.sendEmptyMessage(DOWNLOAD_ERROR);
								return;
							}
						}
					} catch (Exception e) {e.printStackTrace();
						da.close();
						handler.sendEmptyMessage(DOWNLOAD_ERROR);
						return;
					}
				}
				
				da.close();
			}
			
			if (!onStartErr) {
				// One Message, sent once with the per-video outcome after the transfer step.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				InputStream is = null;
				long count = 0;
				HttpURLConnection conn = null;
				try {
					URL url = new URL(mDownUrl);
					conn = (HttpURLConnection) url.openConnection();
					downFile = new RandomAccessFile(videoFile(mVideoName),"rw");
					// A non-empty file means an earlier partial download: the byte count and
					// progress start from its length and the request asks only for the rest.
					// Example: 4,000 of 10,000 bytes on disk gives progress 40 and the header
					// bytes=4000-10000.
					if (downFile.length() > 0) {
						long start = downFile.length();
						count = start;// 每开始下载一次，都改变已下载文件大小
						mProgress = (int) (count / (float) mVideoLength * 100);
						conn.setRequestProperty("RANGE","bytes=" + start + "-" + mVideoLength);
						// Seeking to the end makes the following writes append rather than
						// overwrite.
						downFile.seek(start);
						Intent little_pic_to_continue_intent = new Intent("action_continue");
						if(mDownUrl != null)
							little_pic_to_continue_intent.putExtra("downloadUrl", mDownUrl);
						little_pic_to_continue_intent.putExtra("bookId", mBookId);
						sendBroadcast(little_pic_to_continue_intent);
					}
					
					// 5-second read timeout: a stalled read throws and ends in the catch block,
					// which takes the error path.
					conn.setReadTimeout(5000);
					conn.connect();
					is = conn.getInputStream();// 获取服务端返回的输入流
					byte[] buffer = new byte[1024];
					int numread = 0;
					// A pause or cancel that arrived while the thread was queued skips this, so
					// the row is not marked DOWNLOADING.
					if(downloadTag == 0){
						//更新数据库
						DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
						da.open();
						// Upserts the video_table row keyed by downloadUrl, now with the resolved
						// name, URL and size.
						Cursor mCursor = da.goSQLReTable("select * from video_table where downloadUrl = '"+escapeSql(mDownUrl)+"'");
						if(mCursor != null && mCursor.getCount()>0){
							mCursor.moveToNext();
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.DOWNLOADING);
							da.update("id", String.valueOf(mCursor.getInt(mCursor.getColumnIndex("id"))),mValues, "video_table");
							mCursor.close();
							da.close();
						}else{
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.DOWNLOADING);
							da.insert(mValues,"video_table");
							da.close();
						}
					}
					// 标志为0时持续下载，暂停、取消或出错时退出循环
					while ((downloadTag == 0) && (numread = is.read(buffer)) != -1) {
						// count includes the bytes that were already on disk, so progress stays
						// correct on resume. Example: count 2,500,000 of mVideoLength 10,000,000
						// gives 25.
						count += numread;
						mGrowingFileSize = numread;
						mNowFileSize = downFile.length();
						int tempProgress = (int) (count / (float) mVideoLength * 100);
						// Only increases are kept, so the notification and the broadcasts never
						// step backwards.
						if (tempProgress > mProgress) {
							mProgress = tempProgress;
						}
						downFile.write(buffer, 0, numread);
					}
					// Closed here and again in finally; the tag read next tells why the loop
					// stopped.
					is.close();
					downFile.close();
					conn.disconnect();
					// Pause: the video row and, for a book, its link row are set to PAUSE, and the
					// partial file is kept for a later resume.
					if (downloadTag == 1) {
						// 更新数据库
						DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
						da.open();
						Cursor mCursor = da.goSQLReTable("select * from video_table where downloadUrl = '"+escapeSql(mDownUrl)+"'");
						if(mCursor != null && mCursor.getCount()>0){
							mCursor.moveToNext();
							String id=String.valueOf(mCursor.getInt(mCursor.getColumnIndex("id")));
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.PAUSE);
							da.update("id", id, mValues, "video_table");
						}else{
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.PAUSE);
							da.insert(mValues, "video_table");
						}
						mCursor.close();
						
						if("book".equals(mDownloadPotency)){
							Cursor mCursor1 = da.goSQLReTable("select * from videoIdForBook_table where quesitionId = '"+escapeSql(mQuesitionId)+"'");
							if(mCursor1 != null && mCursor1.getCount() != 0){
								mCursor1.moveToNext();
								ContentValues mValues1 = new ContentValues();
								mValues1.put("bookId", mBookId);
								mValues1.put("quesitionId", mQuesitionId);
								mValues1.put("downloadStatus", Constants.DownloadStatus.PAUSE);
								da.update("id", mCursor1.getString(mCursor1.getColumnIndex("id")), mValues1, "videoIdForBook_table");
							}else{
								ContentValues mValues1 = new ContentValues();
								mValues1.put("bookId", mBookId);
								mValues1.put("quesitionId", mQuesitionId);
								mValues1.put("downloadStatus", Constants.DownloadStatus.PAUSE);
								da.insert(mValues1, "videoIdForBook_table");
							}
							mCursor1.close();
							// When no row of the book remains in status '2' or '5' and at least
							// one is in '3', the book as a whole is reported paused.
							Cursor mCursor2 =  da.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
									"(downloadStatus = '2' or downloadStatus = '5')");
							if(mCursor2 == null||mCursor2.getCount()==0){
								Cursor mCursor3 =  da.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
										"downloadStatus = '3'");
								if(mCursor3!=null&&mCursor3.getCount()>0){
									//图书暂停
									handler.sendEmptyMessage(BOOK_DOWNLOAD_PAUSE);
								}
							}
							mCursor2.close();
						}
						da.close();
						//暂停下载
						msg.what = DOWNLOAD_PAUSE;
						handler.sendMessage(msg);
					} else if (downloadTag == 2) {
						File file = videoFile(mVideoName);
						if (file.exists()) {
							file.delete();
						}
						DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
						da.open();
						da.deleteSql("downloadUrl", mDownUrl, "video_table");
						//图书下载删除
						if("book".equals(mDownloadPotency)){
							da.deleteSql("quesitionId", mQuesitionId, "videoIdForBook_table");
							Cursor mCursor =  da.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
									"(downloadStatus = '2' or downloadStatus = '5'" +
											" or downloadStatus = '3' or downloadStatus = '1')");
							// No link row of the book left in status '1', '2', '3' or '5' means
							// the whole book is reported cancelled; otherwise the same pause check
							// as in the pause branch runs.
							if(mCursor==null||mCursor.getCount()==0){
								//图书删除
								handler.sendEmptyMessage(BOOK_DOWNLOAD_CANCEL);
							}else{
								Cursor mCursor2 =  da.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
										"(downloadStatus = '2' or downloadStatus = '5')");
								if(mCursor2 == null||mCursor2.getCount()==0){
									Cursor mCursor3 =  da.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
											"downloadStatus = '3'");
									if(mCursor3!=null&&mCursor3.getCount()>0){
										//图书暂停
										handler.sendEmptyMessage(BOOK_DOWNLOAD_PAUSE);
									}
								}
								mCursor2.close();
							}
							mCursor.close();
						}
						da.close();
						//取消下载
						msg.what = DOWNLOAD_CANCEL;
						handler.sendMessage(msg);
					} else if (downloadTag == DOWNLOAD_ERROR) {
						// The video row is only written when a file name is known.
						if (!"".equals(mVideoName)) {
							// 更新数据库
							DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
							da.open();
							Cursor mCursor = da.goSQLReTable("select * from video_table where downloadUrl = '"+escapeSql(mDownUrl)+"'");
							if(mCursor != null && mCursor.getCount()>0){
								mCursor.moveToNext();
								ContentValues mValues = new ContentValues();
								mValues.put("quesitionId", mQuesitionId);
								mValues.put("bookId", mBookId);
								mValues.put("videoFileName", mVideoName);
								mValues.put("videoSize", mVideoLength);
								mValues.put("downloadUrl",mDownUrl);
								mValues.put("name", mBookName);
								mValues.put("definition", mDefinition);
								mValues.put("downloadPotency", mDownloadPotency);
								mValues.put("questionContents",mQuestionContent);
								mValues.put("downloadStatus",Constants.DownloadStatus.PAUSE);
								da.update("id", String.valueOf(mCursor.getInt(mCursor.getColumnIndex("id"))),mValues, "video_table");
							}else{
								ContentValues mValues = new ContentValues();
								mValues.put("quesitionId", mQuesitionId);
								mValues.put("bookId", mBookId);
								mValues.put("videoFileName", mVideoName);
								mValues.put("videoSize", mVideoLength);
								mValues.put("downloadUrl",mDownUrl);
								mValues.put("name", mBookName);
								mValues.put("definition", mDefinition);
								mValues.put("downloadPotency", mDownloadPotency);
								mValues.put("questionContents",mQuestionContent);
								mValues.put("downloadStatus",Constants.DownloadStatus.PAUSE);
								da.insert(mValues, "video_table");
							}
							mCursor.close();
							da.close();
						}
						
						// Uses a fresh adapter because the one above was closed inside the name
						// check.
						if("book".equals(mDownloadPotency)){
							DatabaseAdapter da1 = new DatabaseAdapter(DownloadService.this);
							da1.open();
							Cursor mCursor1 = da1.goSQLReTable("select * from videoIdForBook_table where quesitionId = '"+escapeSql(mQuesitionId)+"'");
							if(mCursor1 != null && mCursor1.getCount() != 0){
								mCursor1.moveToNext();
								ContentValues mValues1 = new ContentValues();
								mValues1.put("bookId", mBookId);
								mValues1.put("quesitionId", mQuesitionId);
								mValues1.put("downloadStatus", Constants.DownloadStatus.PAUSE);
								da1.update("id", mCursor1.getString(mCursor1.getColumnIndex("id")), mValues1, "videoIdForBook_table");
							}else{
								ContentValues mValues1 = new ContentValues();
								mValues1.put("bookId", mBookId);
								mValues1.put("quesitionId", mQuesitionId);
								mValues1.put("downloadStatus", Constants.DownloadStatus.PAUSE);
								da1.insert(mValues1, "videoIdForBook_table");
							}
							mCursor1.close();
							Cursor mCursor2 =  da1.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
									"(downloadStatus = '2' or downloadStatus = '5')");
							if(mCursor2 == null||mCursor2.getCount()==0){
								Cursor mCursor3 =  da1.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
										"downloadStatus = '3'");
								if(mCursor3!=null&&mCursor3.getCount()>0){
									//图书暂停
									handler.sendEmptyMessage(BOOK_DOWNLOAD_PAUSE);
								}
							}
							mCursor2.close();
							da1.close();
						}
						msg.what = DOWNLOAD_ERROR;
						handler.sendMessage(msg);
					} else {
						// 更新数据库
						DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
						da.open();
						Cursor mCursor = da.goSQLReTable("select * from video_table where downloadUrl = '"+escapeSql(mDownUrl)+"'");
						if(mCursor != null && mCursor.getCount()>0){
							mCursor.moveToNext();
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.DOWNLOAD_SUCCESS);
							da.update("id", String.valueOf(mCursor.getInt(mCursor.getColumnIndex("id"))),mValues, "video_table");
						}else{
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.DOWNLOAD_SUCCESS);
							da.insert(mValues, "video_table");
						}
						mCursor.close();

						if("book".equals(mDownloadPotency)){
							Cursor mCursor1 = da.goSQLReTable("select * from videoIdForBook_table where quesitionId = '"+escapeSql(mQuesitionId)+"'");
							if(mCursor1 != null && mCursor1.getCount() != 0){
								mCursor1.moveToNext();
								ContentValues mValues1 = new ContentValues();
								mValues1.put("bookId", mBookId);
								mValues1.put("quesitionId", mQuesitionId);
								mValues1.put("downloadStatus", Constants.DownloadStatus.DOWNLOAD_SUCCESS);
								da.update("id", mCursor1.getString(mCursor1.getColumnIndex("id")), mValues1, "videoIdForBook_table");
							}else{
								ContentValues mValues1 = new ContentValues();
								mValues1.put("bookId", mBookId);
								mValues1.put("quesitionId", mQuesitionId);
								mValues1.put("downloadStatus", Constants.DownloadStatus.DOWNLOAD_SUCCESS);
								da.insert(mValues1, "videoIdForBook_table");
								da.close();
							}
							mCursor1.close();
							Cursor mCursor2 =  da.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
									"(downloadStatus = '2' or downloadStatus = '5')");
							// With no row of the book in '2' or '5', one in '3' reports the book
							// paused and none reports the book finished.
							if(mCursor2 == null||mCursor2.getCount()==0){
								Cursor mCursor3 =  da.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
										"downloadStatus = '3'");
								if(mCursor3!=null&&mCursor3.getCount()>0){
									//图书暂停
									handler.sendEmptyMessage(BOOK_DOWNLOAD_PAUSE);
								}else{
									//图书下载完成
									handler.sendEmptyMessage(BOOK_DOWNLOAD_FINISH);
								}
							}
							mCursor2.close();
						}
						da.close();
						//下载完成
						msg.what = DOWNLOAD_FINISH;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!"".equals(mVideoName)) {
						// 更新数据库
						DatabaseAdapter da = new DatabaseAdapter(DownloadService.this);
						da.open();
						Cursor mCursor = da.goSQLReTable("select * from video_table where downloadUrl = '"+escapeSql(mDownUrl)+"'");
						if(mCursor != null && mCursor.getCount()>0){
							mCursor.moveToNext();
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.PAUSE);
							da.update("id", String.valueOf(mCursor.getInt(mCursor.getColumnIndex("id"))),mValues, "video_table");
						}else{
							ContentValues mValues = new ContentValues();
							mValues.put("quesitionId", mQuesitionId);
							mValues.put("bookId", mBookId);
							mValues.put("videoFileName", mVideoName);
							mValues.put("videoSize", mVideoLength);
							mValues.put("downloadUrl",mDownUrl);
							mValues.put("name", mBookName);
							mValues.put("definition", mDefinition);
							mValues.put("downloadPotency", mDownloadPotency);
							mValues.put("questionContents",mQuestionContent);
							mValues.put("downloadStatus",Constants.DownloadStatus.PAUSE);
							da.insert(mValues, "video_table");
						}
						mCursor.close();
						da.close();
					}
					
					if("book".equals(mDownloadPotency)){
						DatabaseAdapter da1 = new DatabaseAdapter(DownloadService.this);
						da1.open();
						Cursor mCursor1 = da1.goSQLReTable("select * from videoIdForBook_table where quesitionId = '"+escapeSql(mQuesitionId)+"'");
						if(mCursor1 != null && mCursor1.getCount() != 0){
							mCursor1.moveToNext();
							ContentValues mValues1 = new ContentValues();
							mValues1.put("bookId", mBookId);
							mValues1.put("quesitionId", mQuesitionId);
							mValues1.put("downloadStatus", Constants.DownloadStatus.PAUSE);
							da1.update("id", mCursor1.getString(mCursor1.getColumnIndex("id")), mValues1, "videoIdForBook_table");
						}else{
							ContentValues mValues1 = new ContentValues();
							mValues1.put("bookId", mBookId);
							mValues1.put("quesitionId", mQuesitionId);
							mValues1.put("downloadStatus", Constants.DownloadStatus.PAUSE);
							da1.insert(mValues1, "videoIdForBook_table");
						}
						mCursor1.close();
						Cursor mCursor2 =  da1.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
								"(downloadStatus = '2' or downloadStatus = '5')");
						if(mCursor2 == null||mCursor2.getCount()==0){
							Cursor mCursor3 =  da1.goSQLReTable("select * from videoIdForBook_table where bookId = '"+escapeSql(mBookId)+"' and " +
									"downloadStatus = '3'");
							if(mCursor3!=null&&mCursor3.getCount()>0){
								//图书暂停
								handler.sendEmptyMessage(BOOK_DOWNLOAD_PAUSE);
							}
						}
						mCursor2.close();
						da1.close();
					}
					msg.what = DOWNLOAD_ERROR;
					handler.sendMessage(msg);
				} finally {//线程结束时从threadList中移除，列表为空时停止timer
					if (null != threadList && threadList.size() > 0) {
						for(int i = 0;i<threadList.size();i++){
							// Compared by identity, so only this thread's own entry is removed.
							if(threadList.get(i) == this){
								
								threadList.remove(i);
								break;
							}
						}
						if(threadList.size()==0){
							if(timer!=null){
								// Cancelling and nulling both lets the next onStart create and
								// schedule a new Timer.
								timer.cancel();
								timer = null;
							}
							if(timerTask!=null){
								timerTask.cancel();
								timerTask = null;
							}
						}
					}
					// Second close of the same resources; after an exception the closes inside the
					// try may not have run.
					try {
						if (is != null) {
							is.close();
						}
						if (downFile != null) {
							downFile.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Runs on the main thread and only changes downloadTag; the pool thread notices at its next
	 * loop check, so a transfer stops after at most one more read. action_pause tags every thread,
	 * queued ones included, while both cancel actions tag only the first thread whose current URL
	 * equals the downloadUrl extra.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_pause".equals(intent.getAction())) {
				if (threadList != null) {
					for (int i = 0; i < threadList.size(); i++) {
						threadList.get(i).setDownLoadTag(1);
					}
				}
			}else if("action_download_cancel".equals(intent.getAction())){
				String downURL = intent.getStringExtra("downloadUrl");
				if (threadList != null) {
					for (int i = 0; i < threadList.size(); i++) {
						// For a book thread the URL compared is the one run resolved, which can
						// differ from the one the constructor received.
						if(downURL.equals(threadList.get(i).getDownloadUrl())){
							threadList.get(i).setDownLoadTag(2);
							break;
						}
					}
				}
			}else if("action_waiting_to_cancel".equals(intent.getAction())){
				String downURL = intent.getStringExtra("downloadUrl");
				if (threadList != null) {
					for (int i = 0; i < threadList.size(); i++) {
						if(downURL.equals(threadList.get(i).getDownloadUrl())){
							threadList.get(i).setDownLoadTag(2);
							break;
						}
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound; it is driven only by start Intents and
		// broadcasts.
		return null;
	}

	/**
	 * Creates the folder and any missing parents by recursing on the path up to the last separator
	 * before calling mkdirs. Example: for .../yunma/videos it first makes sure .../yunma exists,
	 * then creates videos.
	 */
	public File createFile(String folderPath) throws NullPointerException {
		File file = new File(folderPath);
		File parent = new File(file.getAbsolutePath().substring(0,file.getAbsolutePath().lastIndexOf(File.separator)));
		if (!parent.exists()) {
			createFile(parent.getPath());
			parent.mkdirs();
		}
		file.mkdirs();
		return file;
	}

	// 转义SQL语句中字符串值的单引号
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. A null value stays null, which the string concatenation
		// in the queries renders as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Static, so it is created by the first onStart and shared by later instances of the service.
	 */
	private static ExecutorService threadPool = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(threadList!=null){
			for(int i =0;i<threadList.size();i++){
				threadList.get(i).setDownLoadTag(1);
			}
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
