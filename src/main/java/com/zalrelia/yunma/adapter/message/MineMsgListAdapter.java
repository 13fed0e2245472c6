/*
 * Feeds a list of MsgListBean messages into a ListView, reusing row views through a ViewHolder
 * kept in each row's tag. For each row, getView shows the nickname and loads the avatar from a
 * fixed host plus the bean's logo path at 80dp square. The message text before the first "//@" is
 * black and everything after it is light gray. A relative age such as days, hours or minutes ago
 * is worked out from create_time against the current clock in seconds.
 */
package com.zalrelia.yunma.adapter.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.MsgListBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.views.RoundImageView;

import java.util.List;

public class MineMsgListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list show up on the next getView or
	 * getCount.
	 */
	private List<MsgListBean> list;
	private LayoutInflater mLayoutInflater;
	private Context context;

	public MineMsgListAdapter(final List<MsgListBean> uploadlist,final Context context) {
		this.list = uploadlist;
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
    }


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
        // The id is just the position, so it identifies a slot and not a message.
        return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and attachToRoot false applies the row layout's own
			// params; the ListView attaches the row itself.
			convertView = mLayoutInflater.inflate(R.layout.my_msg_layout, parent, false);
			holder = new ViewHolder();

			holder.minemsg_Comment_textview = (TextView) convertView.findViewById(R.id.msg_detail_disscuesser2);//讨论者昵称
			holder.minemsg_Commentmessage_textview= (TextView) convertView.findViewById(R.id.msg_detail_message2);//讨论内容
			holder.minemsg_item_time = (TextView) convertView.findViewById(R.id.msgdetail_item_time2);//讨论时间
			holder.discuss_header_imageview = (RoundImageView) convertView.findViewById(R.id.msg_detail_header_imageview2);//讨论人头像

			//缓存数据
			convertView.setTag(holder);
		} else {
		     holder = (ViewHolder) convertView.getTag();
		}
		String totalmessage=list.get(position).getMessage().toString();
		// Splits at each "//@" and keeps only the first piece, e.g. "ok//@Ann: hi" gives "ok";
		// with no "//@" the whole message is kept.
		String[] texts = totalmessage.split("//@");
		String mychatmessage=texts[0];

		holder.minemsg_Comment_textview.setText(list.get(position).getNickname());//讨论者的昵称
        ImageManager.from(context).displayImage(holder.discuss_header_imageview, "http://www.media-host.example/"+ list.get(position).getLogo(),R.drawable.loading_image, DensityUtil.dipToPx(context, 80),DensityUtil.dipToPx(context,80));  //讨论者的头像


		//设置字体颜色

		SpannableStringBuilder ssb = new SpannableStringBuilder(list.get(position).getMessage().toString());

		// Black covers [0, length of the first piece) and gray the rest, so for "ok//@Ann: hi"
		// indices 0–2 are black and 2–12 gray; with no "//@" the gray span is empty.
		ssb.setSpan(new ForegroundColorSpan(0xff000000), 0, mychatmessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(0xffcccccc), mychatmessage.length(), list.get(position).getMessage().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.minemsg_Commentmessage_textview.setText(ssb);


		//设置讨论时间
		Long current_time = System.currentTimeMillis()/1000;
		// create_time must parse as a number of seconds on the same scale as
		// currentTimeMillis()/1000, or parseFloat throws.
		String creat_time=list.get(position).getCreate_time().toString();
		// Float keeps only about seven significant digits, so at present epoch sizes both values
		// are rounded before subtracting and the difference is coarse by up to a couple of
		// minutes.
		float interval_time = Float.parseFloat(current_time.toString()) - Float.parseFloat(creat_time);
		int difference=(int) (interval_time/86400) ;
		// Checks from largest unit down: 86400 s and over shows days, 3600 s and over shows hours,
		// 120 s and over shows minutes, anything smaller shows "刚刚"; e.g. 7300 s gives 2 hours,
		// 100 s gives "刚刚".
		if(difference>=1){
			holder.minemsg_item_time.setText(difference+"天前");
		}else{
			difference=(int) (interval_time/3600) ;
			if(difference>=1){
				holder.minemsg_item_time.setText(difference+"小时前");
			}else{
				difference=(int) (interval_time/60);
				if(difference>=2){
					holder.minemsg_item_time.setText(difference+"分钟前");
				}else{
					holder.minemsg_item_time.setText("刚刚");
				}
			}
		}

		return convertView;
	}
	/**
	 * Filled once per inflated row and reused through the view tag, so findViewById runs only on
	 * inflation.
	 */
	class ViewHolder {
		RelativeLayout minemsg_item_relattivelayout;
		TextView minemsg_Comment_textview;
		TextView minemsg_Commentmessage_textview;
		TextView minemsg_item_time;
		RoundImageView discuss_header_imageview;
	}

}
