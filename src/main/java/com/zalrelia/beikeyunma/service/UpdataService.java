/*
 * Downloads an update package to external storage on a background thread, shows its progress in an
 * ongoing notification, and replaces that with a tap-to-install notification when done.
 * onStartCommand reads the URL and expected size, prepares the file and notification, and starts
 * upDataRunnable, which skips, restarts or begins the download. downloadUpdataFile streams the
 * bytes while a MyTimerTask redraws the progress once a second. Results reach upDataHandler as
 * code 1 (file ready) or 2 (failed), and both paths end with stopSelf.
 */
package com.zalrelia.beikeyunma.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdataService extends Service {
	private String address;                      // 下载地址
	private Intent upDataIntent;                 // 主Intent
	private PendingIntent upDataPendingIntent;   // 主PendingIntent
	private Notification upDataNotification;     // 状态栏通知
	private NotificationManager upDataNotificationManager;
	private File upDataFile;                     // apk下载时所放置的文件
	private File upDataDir;                      // 文件保存所在的文件夹
	/**
	 * Expected byte count from the apkSize extra. It is used both to recognise an already complete
	 * file and as the denominator of the progress percentage.
	 */
	private long file_size;		 				 // 对应的文件的大小
	private RemoteViews contentView;			 // 自定义通知栏视图
	private Timer timer;  
	private MyTimerTask timerTask; 
	private String fileName;
	/**
	 * Set on the first accepted start and cleared when a download ends or fails, so start requests
	 * in between only return.
	 */
	private boolean IsUpdate=false;                         // 判断更新服务是否正在运行
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
	   if(!IsUpdate){
	      IsUpdate = true;
	      if(intent!=null){
		    address=intent.getStringExtra("downLoadUrl");
			file_size = intent.getLongExtra("apkSize", 0);
			// The file name is the last segment of the URL split on the path separator, e.g.
			// .../download/client.apk gives client.apk.
			String[] filePathArray = address.split(File.separator);
			fileName = filePathArray[filePathArray.length - 1];
		  }	
	   // When external storage is not mounted, upDataFile is not created and the runnable reports
	   // failure with code 2.
	   if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){                 
		   upDataDir=new File(Environment.getExternalStorageDirectory(), "/yunma/files");
	       if(!upDataDir.exists()){ 
	           upDataDir.mkdirs();                        //创建下载文件夹
	       }
		   upDataFile=new File(upDataDir.getPath(),fileName);
	    }
	    upDataNotificationManager = (NotificationManager) 
					  getSystemService(NOTIFICATION_SERVICE);
	    upDataNotification=new Notification(R.drawable.ic_launcher,getString(R.string.app_name), System.currentTimeMillis());
		// The ongoing flag marks the progress notification as a running event, so it is not
		// cleared with ordinary notifications.
		upDataNotification.flags=Notification.FLAG_ONGOING_EVENT;          //处于正在运行状态
		contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
		contentView.setTextViewText(R.id.noti_view_download_name_text, getString(R.string.app_name));
		contentView.setTextViewText(R.id.noti_view_download_progress_text,"0%");
		contentView.setProgressBar(R.id.noti_view_progress, 100, 0, false);
		contentView.setImageViewResource(R.id.noti_view_download_image, R.drawable.ic_launcher);
		
		upDataNotification.contentView = contentView;
		upDataIntent=new Intent(this,MainActivity.class);
		upDataIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		upDataPendingIntent=PendingIntent.getActivity(UpdataService.this, 0, upDataIntent, 0);
		// The layout id doubles as the notification id, so progress redraws and the final install
		// notice replace this notification.
		upDataNotificationManager.notify(R.layout.notification_download, upDataNotification);
		new Thread(upDataRunnable).start();
	   }
	    return START_NOT_STICKY;
	}
	
	private Runnable upDataRunnable = new Runnable(){
        public void run() {
        	
		       if(upDataFile==null){                 // 外部存储不可用
		    	   upDataHandler.sendEmptyMessage(2);
		       }else if(!upDataFile.exists()){
		    	   try {
					      upDataFile.createNewFile();
			       }catch(IOException ex) {
			    	   ex.printStackTrace();
			    	   IsUpdate=false;

			       }
		    	   downloadUpdataFile(address,upDataFile);
		       }else if(upDataFile.length()==file_size){
		    	   upDataHandler.sendEmptyMessage(1);
		       }else{
		    	 try {
		    	   upDataFile.delete();
		    	   upDataFile.createNewFile();
		    	 }catch(IOException ex) {
		    		ex.printStackTrace();
		    		IsUpdate=false;
		    	 }
		    	 downloadUpdataFile(address,upDataFile);
		       }
	    }
	};
	private Handler upDataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Uri uri;
			Intent installIntent;
			switch(msg.what)
			{
			 case 1:
				   uri = Uri.fromFile(upDataFile);
		           installIntent=new Intent(Intent.ACTION_VIEW);
		           installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
		           // Tapping the finished notice opens the file with the package-installer MIME
		           // type, and auto-cancel removes the notice after the tap.
		           upDataPendingIntent=PendingIntent.getActivity(UpdataService.this, 0, installIntent, 0);
		           upDataNotification.defaults=Notification.DEFAULT_SOUND;
		           upDataNotification=new Notification.Builder(UpdataService.this).setSmallIcon(R.drawable.ic_launcher)
		        		   .setDefaults(upDataNotification.defaults).setContentTitle(getString(R.string.app_name))
		        		   .setContentText("下载完成,点击安装。").setContentIntent(upDataPendingIntent).getNotification();
		           upDataNotification.flags=Notification.FLAG_AUTO_CANCEL;
		           upDataNotificationManager.notify(R.layout.notification_download, upDataNotification);
		           stopSelf();
		    break;
		    case 2:
		    	// Stops progress redraws first, so a late timer tick does not re-post the progress
		    	// notification after it is cancelled.
		    	if (timer != null) {
		    		timer.cancel();
		    		timer = null;
		    	}
		    	upDataNotificationManager.cancel(R.layout.notification_download);
		    	Toast.makeText(UpdataService.this,"下载失败", Toast.LENGTH_SHORT).show();
		    	stopSelf();
		    break;
			    		    		    
		    default:
		    	stopSelf();break;
	  }
    }
  };  

	public void downloadUpdataFile(String downloadUrl,File saveFile){
	      FileOutputStream fos = null;
	      InputStream is = null;
	      try{
		    	URL url=new URL(downloadUrl);
		    	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    	conn.connect();
		    	fos = new FileOutputStream(upDataFile);
		    	is = conn.getInputStream();
		    	int numread=0;
		    	int alreadyread=0;
		    	byte[] buf=new byte[1024];
		        timerTask = new MyTimerTask();
		        timer = new Timer();
		        // The timer redraws the notification every second, starting after one second,
		        // instead of on each 1 KB read.
		        timer.schedule(timerTask,1000, 1000);
		        while((numread=is.read(buf))>0){
		        	alreadyread+=numread;
		        	// Percentage of the expected size, e.g. 512000 of 2048000 bytes gives 25.
		        	int i= (int)(((float)alreadyread/(float)file_size)*100);
		            timerTask.setProgerss(i);
		        	fos.write(buf,0,numread);
		        }
		        if (timer != null) {  
		            timer.cancel();  
		            timer = null;  
		        } 
		        if (timerTask != null) {  
		            timerTask.cancel();  
		            timerTask = null;  
		        } 
	    		// Success is signalled before the streams are closed; finally closes them again on
	    		// every path, including errors.
	    		upDataHandler.sendEmptyMessage(1);
		    	fos.close();
		    	is.close();
		    	IsUpdate=false;
	    	}catch(MalformedURLException ex) {
	    		ex.printStackTrace();
	    		upDataHandler.sendEmptyMessage(2);
	    		IsUpdate=false;
	    	}catch(IOException ex){
         		ex.printStackTrace();
        		upDataHandler.sendEmptyMessage(2);
        		IsUpdate=false;
        	}finally{
        		// 出错时也关闭文件和网络流
        		try {
        			if (fos != null) {
        				fos.close();
        			}
        			if (is != null) {
        				is.close();
        			}
        		} catch (IOException ex) {
        			ex.printStackTrace();
        		}
        	}
	    }
    /**
     * Holds the latest percentage from the download loop. On each timer tick it writes that value
     * into the progress text and bar and re-posts the notification under the same id.
     */
    class MyTimerTask extends  TimerTask { 
    	int mProgress=0;
    	public void setProgerss(int progress){
    		mProgress=progress;
    	}
    	
		@Override
		public void run() {
		    contentView.setTextViewText(R.id.noti_view_download_progress_text,mProgress+"%");
	    	contentView.setProgressBar(R.id.noti_view_progress, 100, mProgress, false);
	    	upDataNotification.contentView= contentView;
	    	upDataNotificationManager.notify(R.layout.notification_download, upDataNotification);
		}  
  
    }
}
