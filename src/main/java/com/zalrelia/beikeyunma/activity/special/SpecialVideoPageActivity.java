/*
 * Plays one course video fetched by its id, with a list of recommended lessons below it. onCreate
 * wires the views and starts getvideoRun on a worker thread, whose JSON result reaches mHandler on
 * the main thread; mHandler then calls initView, which either starts playVideo on Wi-Fi or asks
 * first through a dialog that answers via videoHandler. Once the player reports status 5,
 * videoHandler polls the position every 200 ms into the seek bar and playingTime. Taps, swipes and
 * the seek bar then drive a self-hiding controller, volume, brightness and seeking. A connectivity
 * receiver pauses playback when Wi-Fi drops, and an app-wide exit broadcast finishes the screen.
 */
package com.zalrelia.beikeyunma.activity.special;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.special.SpecialSubjectListAdapter;
import com.zalrelia.yunma.util.DateTools;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.NotWifiDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("ClickableViewAccessibility")
public class SpecialVideoPageActivity extends Activity implements SeekBar.OnSeekBarChangeListener,View.OnTouchListener,GestureDetector.OnGestureListener{
	/**
	 * Message codes for videoHandler: CONTORLLER_HIDE is posted by the controller timer, and
	 * UPDATE_VIDEO_TIME re-posts itself while the video plays.
	 */
	private final int CONTORLLER_HIDE=1;//隐藏控制栏
	private final int UPDATE_VIDEO_TIME=2;//更新视频播放时间
	/**
	 * Handed to the no-Wi-Fi dialog shown when Wi-Fi drops, so confirming it resumes playback
	 * through videoHandler.
	 */
	private final int CONTINUE_PLAY=100;//继续播放
	/**
	 * Number of one-second controller-timer ticks before the controller hides; anything that
	 * zeroes controllerDelayTime restarts the count.
	 */
	private final int CONTROLLER_HIDE_DELAY=5;
	/**
	 * Multiplier applied to each swipe step in fastgo and fastback.
	 */
	private final static float STEP_PROGRESS = 2f;// 设定进度滑动时的步长
	private GestureDetector mGestureDetector;
	private AudioManager mAudioManager;
	/**
	 * True while the video fills the landscape screen; the fill button, the back key and playback
	 * completion all clear it and restore the same portrait layout.
	 */
	private boolean IsVideoFill=false;
	private TextView control_textview_percent;//缩放显示音量或亮度百分比TextView
	/**
	 * 最大声音
	 */
	private int mMaxVolume;
	/**
	 * 当前声音
	 */
	private int mVolume = -1;
	/**
	 * 当前亮度
	 */
	private float mBrightness = -1f;
	/**
	 * title, clickno and videoPath are written by getvideoRun on a worker thread and read on the
	 * main thread only after message 1 reaches mHandler.
	 */
	private String title="";
	private RelativeLayout title_relativelayout;
	private TextView special_video_subject_title_textview;
	private TextView special_video_student_count_textview;
	private LinearLayout special_video_detail_linearlayout;
	private RelativeLayout video_relativelayout;
	private LinearLayout video_start_linearlayout;
	private ProgressBar video_progressbar;
	private Timer contorllerTimer;
	private TimerTask contorllerTimerTask;
	private VideoRootFrame videoRootFrame;
	private ImageView video_pause_imageview;
	private ImageView video_fill_imageview;
	private ListView recommend_listview;
	private List<HashMap<String,Object>> mData;
	private SpecialSubjectListAdapter adapter;
	private TextView video_now_time_textview;
	private TextView video_all_time_textview;
	private SeekBar video_seekbar;
	private LinearLayout video_fill_rate_linearlayout;
	private LinearLayout activity_web_linlayout1;
	private RelativeLayout video_controller_relativelayout;//控制布局
	private View mVolumeBrightnessLayout;//手势显示音量或亮度布局
	private ImageView mOperationBg;//显示音量或亮度背景Imageview（亮度，音量变化）
	private Timer playTimer;
	private TimerTask playTimerTask;
	private String info_id;
	/**
	 * Starts true and turns false only in the playing branch of the player listener, so the pause
	 * button does nothing before playback starts or while a seek is loading.
	 */
	private boolean IsLoading=true;
	/**
	 * Set when the player reports status 6 and cleared by playVideo; while true, a tap on the
	 * video area restarts playback.
	 */
	private boolean IsComplete=false;
	private int clickno=0;
	/**
	 * Counted up by the controller timer; taps, the pause and fill buttons and seek-bar touches
	 * reset it to 0, keeping the controller visible for five more seconds.
	 */
	private int controllerDelayTime=0;//控制布局隐藏延时
	/**
	 * videoTotalTime and playingTime use the units of the player's getDuration and getCurrentTime
	 * and are refreshed on every UPDATE_VIDEO_TIME tick; swipes move playingTime and copy it into
	 * seekTime.
	 */
	private int videoTotalTime;
	private int playingTime;
	private int seekTime;
	private LoadingDialog dialog;
	/**
	 * If non-zero when the player reports status 5, it is sought to once and reset to 0 instead of
	 * starting the progress loop.
	 */
	private int position=0;
	/**
	 * True when playback started on Wi-Fi or Wi-Fi reconnects, false after the user chose to play
	 * without Wi-Fi; a network change pauses and prompts only while it is true.
	 */
	private boolean IsWifiStart=false;
	private String videoPath="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_video_view);
		title_relativelayout=(RelativeLayout) findViewById(R.id.title);
		special_video_subject_title_textview=(TextView) findViewById(R.id.special_video_subject_title_textview);
		special_video_student_count_textview=(TextView) findViewById(R.id.special_video_student_count_textview);
		special_video_detail_linearlayout=(LinearLayout) findViewById(R.id.special_video_detail_linearlayout);
		recommend_listview=(ListView) findViewById(R.id.recommend_listview);
		videoRootFrame=(VideoRootFrame) findViewById(R.id.video_view);
		activity_web_linlayout1=(LinearLayout) findViewById(R.id.activity_web_linlayout1);
		// Alpha 120 out of 255 makes the background roughly half transparent.
		activity_web_linlayout1.getBackground().setAlpha(120);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);  
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);  
		video_start_linearlayout=(LinearLayout) findViewById(R.id.video_start_linearlayout);
		video_relativelayout=(RelativeLayout) findViewById(R.id.video_relativelayout);
		video_progressbar=(ProgressBar) findViewById(R.id.video_progressbar);
		video_controller_relativelayout=(RelativeLayout) findViewById(R.id.video_controller_relativelayout);
		video_pause_imageview=(ImageView) findViewById(R.id.video_pause_imageview);
		video_fill_imageview=(ImageView) findViewById(R.id.video_fill_imageview);
		video_now_time_textview=(TextView) findViewById(R.id.video_now_time_textview);
		video_all_time_textview=(TextView) findViewById(R.id.video_all_time_textview);
		video_seekbar=(SeekBar) findViewById(R.id.video_seekbar);
		control_textview_percent=(TextView)findViewById(R.id.control_textview_percent);
		video_fill_rate_linearlayout=(LinearLayout) findViewById(R.id.video_fill_rate_linearlayout);
		// String.valueOf turns a missing extra into the text "null", which is then sent as
		// info_id.
		info_id=String.valueOf(getIntent().getStringExtra("info_id"));
		dialog=new LoadingDialog(this);
		mData=new ArrayList<HashMap<String,Object>>();
		video_start_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After completion, or in player status 1, a tap restarts playback on Wi-Fi or
				// shows NotWifiDialog, whose code 20 starts it via videoHandler; any other state
				// only shows the controller.
				if(IsComplete||videoRootFrame.getCurrentStatus()==1){
					if(PhoneBaseUtil.isWifi(SpecialVideoPageActivity.this)){
						if(videoRootFrame!=null){
							video_progressbar.setVisibility(View.VISIBLE);
							videoRootFrame.setKeepScreenOn(true);
							playVideo();
							IsWifiStart=true;
						}	
					}
					else{
						NotWifiDialog notWifiDialog=new NotWifiDialog(SpecialVideoPageActivity.this, videoHandler, 20,-1);
						if(!isFinishing()){
							notWifiDialog.show();
						}
					}
				}
				else{
					controllerDelayTime=0;
					// The timer and task are created together and nulled together by
					// CONTORLLER_HIDE, so a tap while the controller is showing only resets the
					// counter instead of starting a second timer.
					if(contorllerTimer==null&&contorllerTimerTask==null){
						video_controller_relativelayout.setVisibility(View.VISIBLE);
						contorllerTimer=new Timer();
						contorllerTimerTask=new TimerTask(){
							@Override
							public void run() {
								controllerDelayTime++;
								if(controllerDelayTime==CONTROLLER_HIDE_DELAY){
									videoHandler.sendEmptyMessage(CONTORLLER_HIDE);
								}
							}
						};
						contorllerTimer.schedule(contorllerTimerTask, 1000,1000);
					}
				}
			}
		});
		video_pause_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!IsLoading)//当前不是加载状态 
				{
					controllerDelayTime=0;
					// Status 5 is the one the player listener treats as playing, so here it
					// switches to paused and shows the play icon; status 4 resumes and shows the
					// pause icon.
					if(videoRootFrame.getCurrentStatus()==5){
						video_pause_imageview.setImageResource(R.drawable.video_play);
						videoRootFrame.pause();
					}
					else if(videoRootFrame.getCurrentStatus()==4){
						video_pause_imageview.setImageResource(R.drawable.video_pause);
						videoRootFrame.play();
					}
				}
			}
		});
		video_fill_imageview.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				controllerDelayTime=0;
				if(IsVideoFill){
					IsVideoFill=false;
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );				    
					title_relativelayout.setVisibility(View.VISIBLE);
					special_video_detail_linearlayout.setVisibility(View.VISIBLE);
					// The portrait layout gives the video a fixed height of 205 dp; the fill
					// branch hides the title and details and gives the video the whole screen.
					video_relativelayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dipToPx(SpecialVideoPageActivity.this, 205)));
					
				}
				else{
					IsVideoFill=true;
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );		
					title_relativelayout.setVisibility(View.GONE);
					special_video_detail_linearlayout.setVisibility(View.GONE);
					video_relativelayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
					// 设置全屏
				}
			}
		});
		video_seekbar.setOnSeekBarChangeListener(this);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		// The music-stream range is read once; onVolumeSlide scales the drag fraction by it.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		// The detector reports to MyGestureListener, not to this activity's own OnGestureListener
		// methods. It receives events only after playback starts, when this activity is attached
		// as the touch listener of the video area.
		mGestureDetector = new GestureDetector(this, new MyGestureListener());  
		IntentFilter filter=new IntentFilter();
		filter.addAction("exit_app_action");
		// Registered for the whole life of the activity and unregistered in onDestroy, so the exit
		// broadcast can finish this screen at any point.
		registerReceiver(exitReceiver, filter);
		dialog.show();
		// The loading dialog stays up until mHandler gets a result, because every message there
		// first dismisses it.
		new Thread(getvideoRun).start();
		
	}
	
	/**
	 * Step length is abs(distance)/15 + 1, times STEP_PROGRESS. Example: distanceX -40 gives 40/15
	 * = 2, plus 1 = 3, times 2 = 6 added to playingTime. Once playingTime is at or past
	 * videoTotalTime - 10, it is set to that value instead of advanced.
	 */
	private void fastgo(float velocityX) {
		int intVelocity=(int) velocityX;
		int length=Math.abs(intVelocity)/15;
		length=length+1;
		mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		control_textview_percent.setVisibility(View.VISIBLE);
		mOperationBg.setImageResource(R.drawable.fastgo);
		if (playingTime < videoTotalTime - 10) {  
		    playingTime = playingTime + length* (int) STEP_PROGRESS;  
			}
	    else{
	    	playingTime=videoTotalTime - 10;
	    }
		control_textview_percent.setText(DateTools.getTimeStr(playingTime));
		// seekTime holds the target that onScroll passes to seekTo. Because playingTime is
		// also overwritten by the progress loop, the two can differ.
		seekTime=playingTime;
	}
	
	/**
	 * Mirrors fastgo: a distance of 30 gives (2 + 1) * 2 = 6 subtracted, and at 5 or below the
	 * value snaps to 0. A step taken from above 5 can land below zero; onScroll resets a negative
	 * playingTime to 0 afterwards.
	 */
	private void fastback(float velocityX) {
		  int intVelocity=(int) velocityX;
		  int length=Math.abs(intVelocity)/15;
		  length=length+1;
		  mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		  control_textview_percent.setVisibility(View.VISIBLE); 
		  mOperationBg.setImageResource(R.drawable.fastback);
		  if (playingTime > 5) {  
			playingTime = playingTime - length* (int) STEP_PROGRESS;  
		  }else
			  {
			    playingTime = 0; 
			  }
		  control_textview_percent.setText(DateTools.getTimeStr(playingTime));
		  seekTime=playingTime;
	}
	
	/** 
    * 滑动改变亮度 
    *  
    * @param percent 
    */  
   private void onBrightnessSlide(float percent) {  
       // mBrightness is -1 at the start of each gesture, so the window brightness is read once and
       // snapped to a tier: up to 0.25 becomes 0.01, above 0.25 and below 0.75 becomes 0.5, above
       // 0.75 becomes 0.99. A window that has not overridden brightness reports a negative value
       // and lands on 0.01.
       if (mBrightness < 0) {  
           mBrightness = getWindow().getAttributes().screenBrightness;  
           if (mBrightness <= 0.25f)  
               mBrightness = 0.01f;  
           mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
           mOperationBg.setImageResource(R.drawable.video_brightness_bg1);
           if(mBrightness <0.75f&&mBrightness>0.25f ){
        	   mBrightness = 0.5f; 
           }
           mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
           mOperationBg.setImageResource(R.drawable.video_brightness_bg2);
           if(mBrightness >0.75f){
        	   mBrightness = 0.99f;
           }
           mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
           mOperationBg.setImageResource(R.drawable.video_brightness_bg3);
       }   
       // The label comes from the raw sum before snapping, and the applied brightness is then
       // snapped to 0.01, 0.5 or 1.0. Example: base 0.5 plus percent 0.3 gives 0.8, so the label
       // is "80", the applied value 1.0 and the third icon. A sum of -0.3 gives "-30", which the
       // branches below show as "0%".
       WindowManager.LayoutParams lpa = getWindow().getAttributes();  
       lpa.screenBrightness = mBrightness + percent;
       String control_percent=String.valueOf(lpa.screenBrightness*100);
       // Cutting at the decimal point keeps the integer part of the percentage, so "80.0" becomes
       // "80" for parseInt below.
       String bright_percent=control_percent.substring(0, control_percent.indexOf("."));
       if(lpa.screenBrightness>0.75f){
    	   lpa.screenBrightness=(float) 1.0;  
       }
       else if(lpa.screenBrightness<=0.25f){
    	   lpa.screenBrightness=(float) 0.01;  
       }
       else{
    	   lpa.screenBrightness=(float) 0.5;  
       }
       getWindow().setAttributes(lpa);
       // Exact float comparisons hold here because screenBrightness was just assigned from these
       // same constants.
       if(lpa.screenBrightness==0.01f){
    	   mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
    	   control_textview_percent.setVisibility(View.VISIBLE); 
    	   mOperationBg.setImageResource(R.drawable.video_brightness_bg1);
    	   int per=Integer.parseInt(bright_percent);
    	   if(per<=0){
    		   control_textview_percent.setText("0%"); 
    	   }
    	   else if(per>=100){
    		   control_textview_percent.setText("100%"); 
    	   }
    	   else{
    		   control_textview_percent.setText(bright_percent+"%"); 
    	   } 
       }
       else if(lpa.screenBrightness==0.5f){
    	   mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
    	   control_textview_percent.setVisibility(View.VISIBLE); 
    	   mOperationBg.setImageResource(R.drawable.video_brightness_bg2);
    	   int per=Integer.parseInt(bright_percent);
    	   if(per<=0){
    		   control_textview_percent.setText("0%"); 
    	   }
    	   else if(per>=100){
    		   control_textview_percent.setText("100%"); 
    	   }
    	   else{
    		   control_textview_percent.setText(bright_percent+"%"); 
    	   } 
       }
       else{
    	   mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
    	   control_textview_percent.setVisibility(View.VISIBLE);
    	   mOperationBg.setImageResource(R.drawable.video_brightness_bg3);
    	   int per=Integer.parseInt(bright_percent);
    	   if(per<=0){
    		   control_textview_percent.setText("0%"); 
    	   }
    	   else if(per>=100){
    		   control_textview_percent.setText("100%"); 
    	   }
    	   else{
    		   control_textview_percent.setText(bright_percent+"%"); 
    	   } 
       }
       
   }  
   
   /**
    * Called when the finger lifts. It clears the cached volume and brightness so the next gesture
    * reads fresh base values, and it hides the overlay one second later through disHandler; it
    * also queues message 1 after five seconds.
    */
   private void endGesture() {  
       mVolume = -1;  
       mBrightness = -1f;  
       disHandler.removeMessages(0);  
       disHandler.sendEmptyMessageDelayed(0, 1000);  
       disHandler.removeMessages(1);  
       disHandler.sendEmptyMessageDelayed(1, 5000);  
   }  

   
   private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {  
  
       /** 滑动 */  
       @Override  
       public boolean onScroll(MotionEvent e1, MotionEvent e2,final float distanceX,  
               float distanceY) {  
    	   // Edge zones use where the gesture started. A start in the right fifth changes volume
    	   // and one in the left fifth changes brightness, both by the total vertical drag divided
    	   // by screen height, positive when dragging up; for example, dragging up 480 px on a
    	   // 1920 px screen gives 0.25.
    	   float mOldX = e1.getX(), mOldY = e1.getY();  
  
           int y = (int) e2.getRawY();  

           Display disp = getWindowManager().getDefaultDisplay();  
           int windowWidth = disp.getWidth();  
           int windowHeight = disp.getHeight();  
  
           if (mOldX > windowWidth * 4.0 / 5)// 右边滑动  
               onVolumeSlide((mOldY - y) / windowHeight);  
  
           else if (mOldX < windowWidth / 5.0)// 左边滑动  
               onBrightnessSlide((mOldY - y) / windowHeight);  
       //下面代码执行横向快进或者快退的滑动手势  
           if(Math.abs(distanceX)>Math.abs(distanceY)){
    	   // The seek runs only when a fast-forward or rewind step has just computed its target.
    	   if(distanceX>=DensityUtil.dip2px(SpecialVideoPageActivity.this, 2)){
    	    	
    		   // distanceX is the previous x minus the current x, so a finger moving left gives a
    		   // positive value and rewinds, and moving right fast-forwards; either direction
    		   // needs at least 2 dp in this event.
    		   fastback(distanceX);
    		   videoRootFrame.seekTo(seekTime);
    	   }else if(distanceX<=-DensityUtil.dip2px(SpecialVideoPageActivity.this, 2)){
    		   
    		   fastgo(distanceX);
    		   videoRootFrame.seekTo(seekTime);
    	   }
    	  // Corrects only the stored and displayed position after a rewind step went below zero.
    	  if(playingTime<0){
    		  playingTime=0;
    		  control_textview_percent.setText(DateTools.getTimeStr(playingTime));
    	  }
    	   
       }
           return super.onScroll(e1, e2, distanceX, distanceY);  
       }  
       
   }


	/** 
当手势结束后，隐藏屏幕提示 
    */  
  private Handler disHandler = new Handler() {  
  
       @Override  
       public void handleMessage(Message msg) {  
           // Handles only message 0, which hides the volume and brightness overlay that endGesture
           // queued.
           switch (msg.what) {  
          case 0:  
              mVolumeBrightnessLayout.setVisibility(View.GONE);  
              break;  
           }  
       }  
  };  
  
   @Override  
        public boolean onTouch(View v, MotionEvent event) {  
    		// If the detector reports the event as handled, it is consumed here. Otherwise a
    		// finger lift calls endGesture, and the event goes on to the activity's onTouchEvent.
    		if (mGestureDetector.onTouchEvent(event)){ 
            return true; 
            }
            else
            {  
               switch (event.getAction()) { 
               case MotionEvent.ACTION_UP: 
                 // 结束提示画面显示  
                 endGesture();  
                 break; 
                              
               }  
             // 否则继续进行Touch事件  
             return super.onTouchEvent(event);  
         }
   }  
  
   /** 
    * 滑动改变声音大小 
    *  
    * @param percent 
    */  
   private void onVolumeSlide(float percent) {  
       // A value of -1 marks the start of a gesture: the stream volume is cached once, so each
       // later scroll applies the total drag to the same base.
       if (mVolume == -1) {  
       mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
           if (mVolume < 0)  
               mVolume = 0;  
           // 显示  
           mVolumeBrightnessLayout.setVisibility(View.VISIBLE);  
           mOperationBg.setImageResource(R.drawable.video_volumn_bg_x);
       }
   
    // Example: max 15, base 7 and percent 0.2 give (int) 3.0 + 7 = 10, which takes the last
    // branch: 10/15*100 = 66.66, shown as "66%" with the louder icon. Above max clamps to max with
    // "100%", 0 or below clamps to 0 with "0%", and 1 to 9 uses the quieter icon.
    int index = (int) (percent * mMaxVolume) + mVolume;  
		       if (index > mMaxVolume){
		    	   index = mMaxVolume;
		    	   mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		    	   control_textview_percent.setVisibility(View.VISIBLE); 
		    	   mOperationBg.setImageResource(R.drawable.video_volumn_bg2);
		    	   control_textview_percent.setText("100%"); 
		       }
		       else if (index <= 0){  
			       index = 0;
			       mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
			       control_textview_percent.setVisibility(View.VISIBLE); 
			       control_textview_percent.setText("0%"); 
			       mOperationBg.setImageResource(R.drawable.video_volumn_bg_x);
		       }
		       else if(index>0&&index<10){
		    	   float v_percent=(((float) index / mMaxVolume) * 100);
		    	   String v_p=String.valueOf(v_percent);
		    	   String vv_percent=v_p.substring(0, v_p.indexOf("."));
		    	   mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		    	   control_textview_percent.setVisibility(View.VISIBLE); 
		    	   control_textview_percent.setText(vv_percent+"%"); 
		    	   mOperationBg.setImageResource(R.drawable.video_volumn_bg1);
		       }
		       else{
		    	   float v_percent=(((float) index / mMaxVolume) * 100);
			       String v_p=String.valueOf(v_percent);
		    	   String vv_percent=v_p.substring(0, v_p.indexOf("."));
			       mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
			       control_textview_percent.setVisibility(View.VISIBLE); 
			       control_textview_percent.setText(vv_percent+"%"); 
			       mOperationBg.setImageResource(R.drawable.video_volumn_bg2);
		       }
		  // Flags 0 sets the volume without showing the system volume panel.
		  mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);  

   }  
  
   
	/**
	 * Runs on the main thread after a successful fetch. It shows the title and learner count,
	 * binds the recommendation list, then starts playback on Wi-Fi or shows NotWifiDialog, whose
	 * code 20 starts it through videoHandler.
	 */
	public void initView(){
		special_video_subject_title_textview.setText(title);
		special_video_student_count_textview.setText(clickno+"人在学");
		adapter=new SpecialSubjectListAdapter(SpecialVideoPageActivity.this, mData);
		recommend_listview.setAdapter(adapter);
		recommend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,long id) {
				// Picking a recommendation opens a new instance of this screen for that item's id
				// and finishes this one, so only one video page stays on the back stack.
				Intent intent=new Intent(SpecialVideoPageActivity.this,SpecialVideoPageActivity.class);
				intent.putExtra("info_id", String.valueOf(mData.get(itemPosition).get("id")));
				intent.putExtra("title", String.valueOf(mData.get(itemPosition).get("title")));
				startActivity(intent);
				SpecialVideoPageActivity.this.finish();
			}
			
		});
		if(PhoneBaseUtil.isWifi(SpecialVideoPageActivity.this)){
			video_progressbar.setVisibility(View.VISIBLE);
			if(videoRootFrame!=null){
			   videoRootFrame.setKeepScreenOn(true);
			}
			playVideo();
			IsWifiStart=true;
		}
		else{
			NotWifiDialog notWifiDialog=new NotWifiDialog(SpecialVideoPageActivity.this, videoHandler, 20,-1);
			if(!isFinishing()){
				notWifiDialog.show();
			}
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full screen, back only returns to the portrait layout and a second back finishes; all
		// other keys get the default handling.
		boolean consume=true;
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if(IsVideoFill){
				IsVideoFill=false;
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );				    
				title_relativelayout.setVisibility(View.VISIBLE);
				special_video_detail_linearlayout.setVisibility(View.VISIBLE);
				video_relativelayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dipToPx(SpecialVideoPageActivity.this, 205)));
				
			}else{
				this.finish();
			}
		}else{
			consume=super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	/**
	 * Formats seconds as mm:ss, or as hh:mm:ss from one hour on: 125 gives "02:05", and 3725 gives
	 * "01:02:05".
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
    	int hh = second / 3600;
    	int mm = second % 3600 / 60;
    	int ss = second % 60;
    	String strTemp = null;
    	if (0 != hh) {
    		strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
    	} else {
    		strTemp = String.format("%02d:%02d", mm, ss);
    	}
    	view.setText(strTemp);
    }

	/**
	 * Receives the results of getvideoRun and the answers of the dialogs created here.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			switch(msg.what){
			 case 1:
				initView();
			    break;
			 case 2:
				 // The failure dialog answers with 20, which retries below, or 21, which finishes.
				 TwoButtonDialog twoButtonDialog=new TwoButtonDialog(SpecialVideoPageActivity.this, "获取课程内容失败", mHandler, 20, 21);
				 if(!isFinishing()){
					 twoButtonDialog.show();
				 }
				 break;
			 case 3:
				 Toast.makeText(SpecialVideoPageActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				 break;
			 case 33:
				 // Message 33 comes from a response status of 2; this non-cancelable dialog
				 // answers with 34 (log in again) or 35 (exit the app).
				 TwoButtonAlertDialog loginUnusedDialog=new TwoButtonAlertDialog(SpecialVideoPageActivity.this,getString(R.string.login_unused) , mHandler, 34,35,getString(R.string.login_again),getString(R.string.exit_app));
				 loginUnusedDialog.setCancelable(false);
				 loginUnusedDialog.setCanceledOnTouchOutside(false);
				 if(!isFinishing()){
					 loginUnusedDialog.show();
				 }
				 break;
			 case 34://重新登录
				 Intent loginAgain=new Intent(SpecialVideoPageActivity.this,LoginActivity.class);
				 startActivity(loginAgain);
				 // The exit broadcast also reaches this activity's exitReceiver, so the screen
				 // finishes right after LoginActivity is started.
				 sendBroadcast(new Intent("exit_app_action"));
				 break;
			 case 35://退出应用
				 sendBroadcast(new Intent("exit_app_action"));
				 break;
			 case 20:
				 dialog.show();
				 new Thread(getvideoRun).start();
				 break;
			 case 21:
				 finish();
				 break;
			}
		}
	};

	/**
	 * Runs on a worker thread. It posts info_id and the stored user token plus a signature that
	 * Util.getSign computes over those two pairs before appending it. Status 1 fills the fields
	 * and mData and posts 1, status 2 posts 33, any other status posts 3 with the errorTopic text,
	 * and any exception, including an unparsable body or a missing key, posts 2.
	 */
	private Runnable getvideoRun=new Runnable(){
		@Override
		public void run() {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("info_id",info_id));
			params.add(new BasicNameValuePair("userToken",PhoneBaseUtil.getShareData(SpecialVideoPageActivity.this, "user_token")));
			String signStr=Util.getSign(params);
			params.add(new BasicNameValuePair("signature",signStr));
			String requestStr=new HttpUtil().postMsg("https://www.videoservice.example/api/player/getvideo",params);
			JSONTokener jsonTokener=new JSONTokener(requestStr);
			try {
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
				int status=jsonObject.getInt("status");
				if(status==1){
					JSONObject contentObj=jsonObject.getJSONObject("content");
					title=contentObj.getString("title");
					clickno=contentObj.getInt("clickno");
					videoPath=contentObj.getString("url");
					JSONArray otherArray=contentObj.getJSONArray("other");
					// Each item in the other array becomes one list row; its title is stored under
					// both title and name, and its info_id becomes the id that an item click
					// passes on.
					for(int i=0;i<otherArray.length();i++){
			           JSONObject otherObj=otherArray.getJSONObject(i);
					   HashMap<String,Object>map=new HashMap<String,Object>();
			           map.put("id", otherObj.getString("info_id"));
			           map.put("img_url", otherObj.getString("img_url"));
			           map.put("title",otherObj.getString("title"));
			           map.put("name",otherObj.getString("title"));
			           map.put("clickno",otherObj.getString("clickno"));
			           mData.add(map);
					}
					mHandler.sendEmptyMessage(1);
			    }else if(status==2){
			    	mHandler.sendEmptyMessage(33);
			    }else{
			       Message msg=new Message();
			       msg.what=3;
			       msg.obj=jsonObject.getString("errorTopic");
			       mHandler.sendMessage(msg);
			    }
			    }catch (Exception e) {
			    	e.printStackTrace();
				    mHandler.sendEmptyMessage(2);
			   }
		    }		
	};
	
	/**
	 * Does nothing without a player view. The URL's lower-cased suffix picks HLS for m3u8 or MP4
	 * for mp4; any other suffix shows an error toast and returns before the player or the network
	 * receiver is touched.
	 */
	private void playVideo(){
		if(videoRootFrame!=null){
	    //播放结束状态赋值false
		IsComplete=false;
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		if(videoPath.toLowerCase().endsWith("m3u8")){
			VideoInfo v1 = new VideoInfo();
			v1.type = VideoInfo.VideoType.HLS;
			v1.url = videoPath;
			videos.clear();
			videos.add(v1);												
		}else if(videoPath.toLowerCase().endsWith("mp4")){
			VideoInfo v1 = new VideoInfo();
			v1.type = VideoInfo.VideoType.MP4;
			v1.url = videoPath;
			videos.clear();
			videos.add(v1);	
		}else{
			Toast.makeText(this, "播放出错", Toast.LENGTH_SHORT).show();
			return;
		}
		
 		// The player is released before each new play, which is how a replay after completion
 		// reuses it.
 		videoRootFrame.release();
		videoRootFrame.play(videos);
		// 播放监听
		videoRootFrame.setListener(new PlayerListener() {

		@SuppressLint("NewApi")
		@Override
		public void onStateChanged(@SuppressWarnings("hiding") int state) {
			System.out.println(state+"");
			// Status 3 (loading) stops the progress loop and blocks the pause button; status 5
			// starts the loop and attaches this activity's gesture handling to the video area.
			if(state == 3){//加载中
			videoHandler.removeMessages(2);
			video_progressbar.setVisibility(View.VISIBLE);
			IsLoading=true;
	        }
		    else if(state == 5){  //开始播放
		    	if(position!=0){
		    		videoRootFrame.seekTo(position);
		    		position=0;
		    	}
		    	else{
			    	videoHandler.sendEmptyMessage(UPDATE_VIDEO_TIME);
			        video_progressbar.setVisibility(View.GONE);
			        video_start_linearlayout.setBackgroundColor(Color.TRANSPARENT);
			        video_start_linearlayout.setOnTouchListener(SpecialVideoPageActivity.this);
			        IsLoading=false;
		    	}
	       }
			else if(state == 6){//播放结束
			    // On completion the player is released and the touch listener is replaced with one
			    // that consumes nothing. IsComplete then makes the next tap on the video area
			    // restart playback instead of showing the controller.
			    videoRootFrame.release();
			    videoHandler.removeMessages(2);
		        //屏幕变暗
		        video_start_linearlayout.setBackgroundColor(Color.BLACK);
			    video_progressbar.setVisibility(View.GONE);
		        video_now_time_textview.setText("00:00");
		        IsComplete=true;
		        try{
                  unregisterReceiver(NetChangeBroadCaseReceiver);
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
		        video_start_linearlayout.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
		        });
		        // On completion, full screen is left the same way the fill button and back key
		        // leave it, and the system UI is also made visible again.
		        if(IsVideoFill){
		        	IsVideoFill=false;
		        	setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );		    
		        	title_relativelayout.setVisibility(View.VISIBLE);
		        	special_video_detail_linearlayout.setVisibility(View.VISIBLE);
		        	video_relativelayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					video_relativelayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dipToPx(SpecialVideoPageActivity.this, 205)));
				}
			 }
		}

		@Override
        public void onError(Exception error) {
			 // An error stops the progress loop and darkens the video area, but IsComplete and the
			 // receiver stay as they were.
			 videoHandler.removeMessages(2);
			 Toast.makeText(SpecialVideoPageActivity.this, "播放出错", Toast.LENGTH_SHORT).show();
		     video_start_linearlayout.setBackgroundColor(Color.BLACK);
	    }
		});
        // The connectivity receiver is registered only once a playable URL was found; completion
        // and onDestroy unregister it.
        IntentFilter intentFilter = new IntentFilter();
	      intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	      registerReceiver(NetChangeBroadCaseReceiver, intentFilter);
		}
	}
	
  BroadcastReceiver NetChangeBroadCaseReceiver=new BroadcastReceiver() {
	  @Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
	    {
	       ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	       // A connected Wi-Fi state sets IsWifiStart. Any other Wi-Fi state pauses a playing
	       // video only if it started on Wi-Fi, then offers to continue with CONTINUE_PLAY.
	       NetworkInfo.State wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	       if (NetworkInfo.State.CONNECTED == wifi) {
	    	   IsWifiStart=true;
	       }else {
	    	   if (IsWifiStart&&videoRootFrame.getCurrentStatus()==5) {
	    	       //如果视频正在播放，在这里暂停播放
	    		   video_pause_imageview.setImageResource(R.drawable.video_play);
	    		   videoRootFrame.pause();
	    		   NotWifiDialog noWifiDialog=new NotWifiDialog(SpecialVideoPageActivity.this, videoHandler, CONTINUE_PLAY, -1);
	    		   if(!isFinishing()){
	    		      noWifiDialog.show();
	    		   }
				}
			}
		}
	 }
  };
  
  private Handler videoHandler=new Handler(){
      @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           // Hides the controls, then cancels and nulls the timer and task so the next tap builds
           // a fresh pair.
           if(msg.what==CONTORLLER_HIDE)
           {
        	   video_controller_relativelayout.setVisibility(View.GONE);
        	   video_fill_rate_linearlayout.setVisibility(View.GONE);
        	   if(contorllerTimer!=null){
     		      contorllerTimer.cancel();
     		      contorllerTimer=null;
     	       }
     	       if(contorllerTimerTask!=null){
     		     contorllerTimerTask.cancel();
     		     contorllerTimerTask=null;
     	        }
           }
           
           else if(msg.what==UPDATE_VIDEO_TIME)
           {
        	   // Each tick copies position and duration into the seek bar, the time labels,
        	   // playingTime and videoTotalTime, then posts itself again after 200 ms until the
        	   // message is removed.
        	   if(videoRootFrame!=null){
        	   video_progressbar.setVisibility(View.GONE);
        		   int currPosition=videoRootFrame.getCurrentTime();
        		   playingTime=currPosition;
        		   int duration=videoRootFrame.getDuration();
        		   videoTotalTime=duration;
				   video_seekbar.setMax(duration);
				   video_seekbar.setProgress(currPosition);
				   updateTextViewWithTimeFormat(video_now_time_textview, currPosition);
				   updateTextViewWithTimeFormat(video_all_time_textview, duration);
        	   videoHandler.sendEmptyMessageDelayed(UPDATE_VIDEO_TIME, 200);
        	   }        	   
         }
           else if(msg.what==20){
        	   if(videoRootFrame!=null){
        		   video_progressbar.setVisibility(View.VISIBLE);
        		   videoRootFrame.setKeepScreenOn(true);
        		   playVideo();
        		   IsWifiStart=false;
        	   }
           }    
           else if(msg.what==CONTINUE_PLAY){
        	   // Comes from the dialog shown when Wi-Fi drops; resuming likewise clears
        	   // IsWifiStart.
        	   IsWifiStart=false;
        	   video_pause_imageview.setImageResource(R.drawable.video_pause);
        	   videoRootFrame.play();
           }
       }
   };
   
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Also fires for the polling loop's own setProgress, so the label follows both playback
		// and dragging.
		updateTextViewWithTimeFormat(video_now_time_textview, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops polling so the loop's setProgress doesn't override the drag, and keeps the
		// controller visible.
		videoHandler.removeMessages(UPDATE_VIDEO_TIME);
		controllerDelayTime=0;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int iseekPos = seekBar.getProgress();
		// The seek bar's max equals the player duration, so the progress is passed to seekTo as
		// is; polling resumes only when the player next reports status 5.
		videoRootFrame.seekTo(iseekPos);
		video_progressbar.setVisibility(View.VISIBLE);
		IsLoading=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is paused here and resumed in onResume.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();	
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Releasing the player and removing the tick message keeps the loop from touching views
		// after destruction.
		super.onDestroy();
		if(videoRootFrame!=null){
		   videoRootFrame.release();
		}
		videoHandler.removeMessages(UPDATE_VIDEO_TIME);
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		if (playTimerTask != null) {
			playTimerTask.cancel();
			playTimerTask = null;
		}
		try{
		   unregisterReceiver(NetChangeBroadCaseReceiver);
		   unregisterReceiver(exitReceiver);
		}catch(Exception e){
		   e.printStackTrace();	
	    }
	}
	
	private BroadcastReceiver exitReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// This action is broadcast by mHandler's codes 34 and 35, and by any other sender of
			// the same action.
			if("exit_app_action".equals(action)){
				finish();
			}
		}
	};
	 
	@Override
    public boolean onDown(MotionEvent e) {
        return false;  
    }  
  
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
            float velocityY) {  
    	float mOldX = e1.getX(), mOldY = e1.getY();  
    	int y = (int) e2.getRawY();  
    	Display disp = getWindowManager().getDefaultDisplay();  
    	int windowWidth = disp.getWidth();  
    	int windowHeight = disp.getHeight();  
    	if (mOldX > windowWidth * 4.0 / 5)// 右边滑动  
            onVolumeSlide((mOldY - y) / windowHeight);  
    	else if (mOldX < windowWidth / 5.0)// 左边滑动  
            onBrightnessSlide((mOldY - y) / windowHeight); 
        return onFling(e1, e2, velocityX, velocityY);  
    }  
  
    @Override
    public void onLongPress(MotionEvent e) {  
    }  
  
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
            float distanceY) {  
        return onScroll(e1, e2, distanceX, distanceY);  
    }  
  
    @Override
    public void onShowPress(MotionEvent e) {  
  
    }  
  
    @Override
    public boolean onSingleTapUp(MotionEvent e) {  
        return false;  
    }



}
