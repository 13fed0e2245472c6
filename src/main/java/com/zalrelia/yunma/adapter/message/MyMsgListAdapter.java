/*
 * Shows a list of MsgListBean messages in a ListView, recycling rows through a ViewHolder stored
 * in the view tag. Each row gets the nickname, an avatar fetched from a fixed host plus the logo
 * path, and the message colored black up to the first "//@" and light gray after. The bean's
 * create_time is shown as is. A dot image is shown or hidden according to the read flag.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.MsgListBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.views.RoundImageView;

import java.util.List;

public class MyMsgListAdapter extends BaseAdapter {

	/**
	 * The caller's list, not a copy; getCount and getView read it live.
	 */
	private List<MsgListBean> list;
	private LayoutInflater mLayoutInflater;
	private Context context;

	public MyMsgListAdapter(final List<MsgListBean> uploadlist,final Context context) {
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
        // Position doubles as the id, so ids carry no message identity.
        return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.minemsg_item_layout, parent, false);
			holder = new ViewHolder();

			holder.minemsg_Comment_textview = (TextView) convertView.findViewById(R.id.minemsg_Comment_textview);//讨论者昵称
			holder.minemsg_Commentmessage_textview= (TextView) convertView.findViewById(R.id.minemsg_Commentmessage_textview);//讨论内容
			holder.minemsg_item_time = (TextView) convertView.findViewById(R.id.minemsg_item_time);//讨论时间
			holder.discuss_header_imageview = (RoundImageView) convertView.findViewById(R.id.discuss_header_imageview);//讨论人头像
			// The dot view lives only in this layout, so rows from the other message adapter's
			// layout could not be reused here.
			holder.mine_item_point_imageview= (ImageView) convertView.findViewById(R.id.mine_item_point_imageview);
			//缓存数据
			convertView.setTag(holder);
		} else {
		     holder = (ViewHolder) convertView.getTag();
		}
		String totalmessage=list.get(position).getMessage().toString();
		// Keeps the text before the first "//@"; e.g. "yes//@Li: ok" gives "yes", and a message
		// without "//@" is kept whole.
		String[] texts = totalmessage.split("//@");
		String mychatmessage=texts[0];

		holder.minemsg_Comment_textview.setText(list.get(position).getNickname());//讨论者的昵称
        ImageManager.from(context).displayImage(holder.discuss_header_imageview, "http://www.media-host.example/"+ list.get(position).getLogo(),R.drawable.loading_image, DensityUtil.dipToPx(context, 80),DensityUtil.dipToPx(context,80));  //讨论者的头像


		//设置字体颜色

		SpannableStringBuilder ssb = new SpannableStringBuilder(list.get(position).getMessage().toString());

		// The split point is the first piece's length: for "yes//@Li: ok" indices 0–3 are black
		// and 3–12 gray.
		ssb.setSpan(new ForegroundColorSpan(0xff000000), 0, mychatmessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(0xffcccccc), mychatmessage.length(), list.get(position).getMessage().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.minemsg_Commentmessage_textview.setText(ssb);


		//设置讨论时间
		holder.minemsg_item_time.setText(list.get(position).getCreate_time().toString());//讨论创建时间
		//判断是否已经阅读
		String read=list.get(position).getRead();//是否已阅读
		// Only the exact string "1" shows the dot; any other value hides it. Both branches set
		// visibility, because a recycled row would otherwise keep the previous item's state.
		if(read.equals("1")){
			holder.mine_item_point_imageview.setVisibility(View.VISIBLE);
		}else{
			holder.mine_item_point_imageview.setVisibility(View.GONE);
		}

		return convertView;
	}
	class ViewHolder {
		RelativeLayout minemsg_item_relattivelayout;
		TextView minemsg_Comment_textview;
		TextView minemsg_Commentmessage_textview;
		TextView minemsg_item_time;
		RoundImageView discuss_header_imageview;
		ImageView mine_item_point_imageview;
	}

}
