/*
 * Shows scan history entries, held as maps, in a ListView with recycled rows. A row shows "book"
 * and "title", the "create_time", and, when flagged, a type header whose text is a string resource
 * id. A tap opens WebVideoPageActivity with a player URL built from "info_id" and the stored user
 * token. A long press records the row's info_id and position in fields, then opens a
 * DeleteDataDialog given the caller's Handler and code 100. getInfoId and getPosition read back
 * those fields.
 */
package com.zalrelia.yunma.adapter.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.views.DeleteDataDialog;

import java.util.List;
import java.util.Map;

public class ScanHistoryAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	/**
	 * Set only by a long press; null and 0 until the first one, then kept until the next long
	 * press overwrites them.
	 */
	private String de_info_id;
	private int mPosition;
	/**
	 * Not used here except to be handed to each DeleteDataDialog.
	 */
	private Handler mHandler;
	
	/** 实例化子控件*/
    class ListHolder{
    	LinearLayout scan_history_item_linearlayout;
    	RelativeLayout scan_history_item_type_relativelayout;
    	TextView scan_history_item_type_textview;
        TextView scan_history_item_name_textview;
        TextView scan_history_item_date_textview;
    }
    
	public ScanHistoryAdapter(Activity activity, List<Map<String, Object>> dataList, Handler handler){
		this.mActivity = activity;
		this.mData = dataList;
		this.mHandler = handler;
		this.mInflater = LayoutInflater.from(mActivity);
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ListHolder holder;
		if(convertView == null){
			holder = new ListHolder();
			convertView = mInflater.inflate(R.layout.scan_history_item, null);
			//初始化子控件
			holder.scan_history_item_linearlayout = (LinearLayout) convertView.findViewById(R.id.scan_history_item_linearlayout);
			holder.scan_history_item_type_relativelayout = (RelativeLayout) convertView.findViewById(R.id.scan_history_item_type_relativelayout);
			holder.scan_history_item_type_textview = (TextView) convertView.findViewById(R.id.scan_history_item_type_textview);
			holder.scan_history_item_name_textview=(TextView) convertView.findViewById(R.id.scan_history_item_name_textview);
			holder.scan_history_item_date_textview=(TextView) convertView.findViewById(R.id.scan_history_item_date_textview);
			
			//放在缓存区
			convertView.setTag(holder);
		}else{
			//如果View已经被缓存过可直接使用
			holder=(ListHolder)convertView.getTag();
		}
		
		// Missing keys render as "null", since String.valueOf maps null to that text.
		holder.scan_history_item_name_textview.setText(String.valueOf(mData.get(position).get("book")) + " " + String.valueOf(mData.get(position).get("title")));//扫描的课程、sectoin
		holder.scan_history_item_date_textview.setText(String.valueOf(mData.get(position).get("create_time")));//扫描到到时间
		
		//设置是否显示dateType
		try{
			// Boolean.valueOf is true only for "true" in any case; a missing key becomes "null"
			// and so gives false, hiding the header.
			boolean IsShowTypeLayout = Boolean.valueOf(String.valueOf(mData.get(position).get("IsShowTypeLayout")));
			if(IsShowTypeLayout){
				holder.scan_history_item_type_relativelayout.setVisibility(View.VISIBLE);
				// A missing or non-numeric dateType throws NumberFormatException, which the catch
				// below turns into a hidden header.
				int dateType = Integer.parseInt(String.valueOf(mData.get(position).get("dateType")));
				// dateType goes to the setText(int) overload, so it must be a string resource id,
				// not a display number.
				holder.scan_history_item_type_textview.setText(dateType);
			}else{
				holder.scan_history_item_type_relativelayout.setVisibility(View.GONE);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
			// The header is hidden on a parse failure, so a recycled row never shows a stale type.
			holder.scan_history_item_type_relativelayout.setVisibility(View.GONE);
		}
		
		/** 点击播放，长按可删除*/
		holder.scan_history_item_linearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WebVideoPageActivity.class);
				// info_id is appended without encoding, so it must already be URL-safe; the token
				// is read from shared data under "user_token" at tap time.
				intent.putExtra("url", "https://www.media-host.example/player/" + mData.get(position).get("info_id") + "?fm=ios&userToken=" + PhoneBaseUtil.getShareData(mActivity,"user_token") + "&play=no");
				// Only "book" becomes the page title; "title" is not passed.
				intent.putExtra("title", String.valueOf(mData.get(position).get("book")));
				mActivity.startActivity(intent);
				
			}
		});
		
		holder.scan_history_item_linearlayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Stored before the dialog opens, so the getters name this row while the dialog is
				// showing; a missing info_id throws here, because toString is called on it.
				de_info_id = mData.get(position).get("info_id").toString();
				mPosition = position;
				// The dialog gets the caller's handler and the code 100, which marks this as a
				// scan-history deletion.
				DeleteDataDialog deleteDataDialog = new DeleteDataDialog(mActivity, mHandler, 100);//100为删除扫描历史数据
				deleteDataDialog.show();
				
				// Returning true consumes the long press, so the click does not fire as well.
				return true;
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Returns the info_id of the most recently long-pressed row, or null if there has been none.
	 */
	public String getInfoId(){
		return de_info_id;
	}
	
	/**
	 * Position of the most recently long-pressed row, or 0 before any long press; it can be stale
	 * if mData changes afterwards.
	 */
	public int getPosition(){
		return mPosition;
	}

}
