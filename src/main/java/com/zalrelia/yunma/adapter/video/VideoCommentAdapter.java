/*
 * Shows video comments in a list, one row per map, reading the keys message, create_time, logo,
 * nickname, remember_id and tid. Each row colours the comment text on either side of its first
 * mention marker, turns the Unix-second timestamp into a relative or absolute time, and loads the
 * author avatar. A reply area is hidden when remember_id matches the stored member_id. Tapping it
 * posts a Bundle describing the comment to the caller's Handler.
 */
package com.zalrelia.yunma.adapter.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class VideoCommentAdapter extends BaseAdapter {

	/**
	 * Each row is a map of raw values and every read goes through String.valueOf, so a missing key
	 * becomes the text "null" instead of throwing here.
	 */
	private List<HashMap<String,Object>> mData;
	private LayoutInflater mInflater;
	private Activity mActivity;
	private Handler mHandler;

	public VideoCommentAdapter(Activity mActivity, List<HashMap<String, Object>> mData,Handler handler) {
		super();
		this.mActivity = mActivity;
		this.mData = mData;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get the row index back, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListHolder listHolder;
		// 每次都重新创建行视图，不复用 convertView
		if (true) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.video_comment_item, null);
			listHolder.comment_header_imageview = (ImageView)convertView.findViewById(R.id.comment_header_imageview);
			listHolder.comment_name_textview = (TextView)convertView.findViewById(R.id.comment_name_textview);
			listHolder.comment_content_textview = (TextView)convertView.findViewById(R.id.comment_content_textview);
			listHolder.comment_time_time = (TextView)convertView.findViewById(R.id.comment_time_time);
			listHolder.comment_reply_layout = (LinearLayout)convertView.findViewById(R.id.comment_reply_layout);
			listHolder.comment_reply_imageview = (ImageView)convertView.findViewById(R.id.comment_reply_imageview);
			convertView.setTag(listHolder);
		}else{
			listHolder = (ListHolder)convertView.getTag();
		}
		
		String messege = String.valueOf(mData.get(position).get("message"));
		SpannableStringBuilder builder = new SpannableStringBuilder(messege);
		// The "//@" case is tested first because such text also contains "@"; splitting there
		// keeps the slashes in the second part. For example, in "nice//@bob: hi", "nice" is
		// coloured light_gray and "//@bob: hi" is coloured gray.
		if(messege.contains("//@")){
			ForegroundColorSpan redSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.light_gray));
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray));
			builder.setSpan(redSpan,0,messege.indexOf("//@"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(blueSpan,messege.indexOf("//@"),messege.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(messege.contains("@")){
			ForegroundColorSpan redSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.light_gray));
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray));
			builder.setSpan(redSpan,0,messege.indexOf("@"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(blueSpan,messege.indexOf("@"),messege.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		String comment_time = "";
		long time = System.currentTimeMillis();
		// create_time holds Unix seconds and is scaled to milliseconds. A missing or non-numeric
		// value reaches Long.valueOf as text such as "null" and throws NumberFormatException.
		long create_time = Long.valueOf(String.valueOf(mData.get(position).get("create_time")))*1000l;
		// Only past timestamps get a relative label; a timestamp equal to or later than the
		// current time falls to the else branch and is shown as a full date.
		if(time>create_time){
			// Elapsed milliseconds are banded: under 1 minute uses R.string.just; 1 minute to 1
			// hour shows whole minutes (150000 / 1000 / 60 = 2); 1 to 24 hours shows whole hours;
			// 24 to 25 hours uses R.string.before_day; beyond 25 hours shows a full date. The
			// comparisons are strict, so a gap of exactly 60000, 3600000, 86400000 or 90000000 ms
			// matches no band and leaves the label empty.
			if(time - create_time < 60000){
				comment_time = mActivity.getResources().getString(R.string.just);
			}else if(time - create_time > 60000 && time - create_time < 3600000){									
				comment_time = (time - create_time)/1000/60 + mActivity.getResources().getString(R.string.minute) + mActivity.getResources().getString(R.string.before);
			}else if(time - create_time > 3600000 && time - create_time < 86400000){
				comment_time = (time - create_time)/1000/3600 + mActivity.getResources().getString(R.string.hour) + mActivity.getResources().getString(R.string.before);
			}else if(time - create_time > 86400000 && time - create_time < 90000000){
				comment_time = mActivity.getString(R.string.before_day);
			}else if(time - create_time > 90000000){
				// setDefault changes the default time zone for the whole process, not just this
				// formatter, so date code that runs later also uses Asia/Shanghai.
				TimeZone tm=TimeZone.getTimeZone("Asia/Shanghai");
				TimeZone.setDefault(tm);
				// The formatter picks up the default zone set just above and prints the creation
				// time down to the second.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				comment_time = format.format(new Date(create_time));
			}
		}else{
			TimeZone tm=TimeZone.getTimeZone("Asia/Shanghai");
			TimeZone.setDefault(tm);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			comment_time = format.format(new Date(create_time));
		}
		
		// The avatar loads from the logo URL with main_no_face as the placeholder. The size passed
		// is the view's current width and height.
		ImageManager.from(mActivity).displayImage(listHolder.comment_header_imageview, String.valueOf(mData.get(position).get("logo")), R.drawable.main_no_face, listHolder.comment_header_imageview.getWidth(), listHolder.comment_header_imageview.getHeight());
		ImageManager.from(mActivity).displayResourceImage(listHolder.comment_reply_imageview, R.drawable.reply);
		listHolder.comment_name_textview.setText(String.valueOf(mData.get(position).get("nickname")));
		listHolder.comment_content_textview.setText(builder);
		listHolder.comment_time_time.setText(comment_time);
		// The reply area is hidden when the value PhoneBaseUtil.getShareData returns for member_id
		// equals this comment's remember_id, and shown otherwise.
		if(PhoneBaseUtil.getShareData(mActivity, "member_id").equals(String.valueOf(mData.get(position).get("remember_id")))){
			listHolder.comment_reply_layout.setVisibility(View.GONE);
		}else{
			listHolder.comment_reply_layout.setVisibility(View.VISIBLE);
		}
		// The listener captures position and reads the row map at tap time, so it sends the values
		// the map holds then.
		listHolder.comment_reply_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The Bundle carries tid, remember_id, the comment text under reply_messege, the
				// nickname and a fixed reply_type of "2". The message is sent with what 1000.
				bundle.putString("tid", String.valueOf(mData.get(position).get("tid")));
				bundle.putString("remember_id", String.valueOf(mData.get(position).get("remember_id")));
				bundle.putString("reply_messege", String.valueOf(mData.get(position).get("message")));
				bundle.putString("nickname",String.valueOf(mData.get(position).get("nickname")));
				bundle.putString("reply_type", "2");
				msg.setData(bundle);
				msg.what = 1000;
				mHandler.sendMessage(msg);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the looked-up views of one row. It is still set as the tag even though getView always
	 * builds a new row.
	 */
	private class ListHolder{
		private ImageView comment_header_imageview;
		private TextView comment_name_textview;
		private TextView comment_content_textview;
		private TextView comment_time_time;
		private LinearLayout comment_reply_layout;
		private ImageView comment_reply_imageview;
	}
}
