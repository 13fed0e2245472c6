/*
 * Shows maps two per row as square image tiles, each with a title. A tap goes either to
 * SpecialSubjectListActivity or to the caller's Handler, depending on
 * GradeSpecialActivity.videoType at tap time. The constructor sizes every tile once from the
 * screen width. getView maps row n to items 2n and 2n+1 and hides a tile whose index lies past the
 * end of the list, as happens to the second tile on the last row of an odd-sized list.
 */
package com.zalrelia.yunma.adapter.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.special.GradeSpecialActivity;
import com.zalrelia.beikeyunma.activity.special.SpecialSubjectListActivity;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class SpecialBookAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mData;
	private Activity mActivity;
	private LayoutInflater inflater;
	/**
	 * Tile side in pixels, shared by every image and passed to ImageManager as the target size.
	 */
	private int imageViewWidth = 0;
	/**
	 * One LayoutParams instance set on every tile image, so all tiles get the same square size.
	 */
	private LinearLayout.LayoutParams imageviewParams;
	/**
	 * Receives message 1000 carrying an info_id when a tile is tapped while videoType is not 1.
	 */
	private Handler mHandler;

	public SpecialBookAdapter(Activity mActivity, List<HashMap<String, Object>> mData, Handler mHandler) {
		this.mActivity = mActivity;
		this.mData = mData;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(mActivity);

		DisplayMetrics dm = new DisplayMetrics();
		// The DisplayMetrics created on the line above is replaced by the resources' own instance.
		dm = mActivity.getResources().getDisplayMetrics();
		int screen_width = dm.widthPixels;
		// The tile side is half of what remains after 50 dp is taken from the screen width. For
		// example, if dipToPx returns 150 on a 1080 px wide screen, each tile is (1080 - 150) / 2
		// = 465 px.
		imageViewWidth = (screen_width - DensityUtil.dipToPx(mActivity, 50)) / 2;// 图片宽度

		imageviewParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
	}

	@Override
	public int getCount() {
		// two items per row
		return Math.round((float) (mData.size() / 2.0));
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder = null;
		// Holder views are looked up once per inflated row and taken from the tag on reuse.
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = inflater.inflate(R.layout.books_list_image_format_item, null);
			listHolder.books_list_image_format_item_linearlayout1 = (LinearLayout) convertView.findViewById(R.id.books_list_image_format_item_linearlayout1);
			listHolder.books_list_image_format_item_imageview1 = (ImageView) convertView.findViewById(R.id.books_list_image_format_item_imageview1);
			listHolder.books_list_image_format_item_textview1 = (TextView) convertView.findViewById(R.id.books_list_image_format_item_textview1);

			listHolder.books_list_image_format_item_linearlayout2 = (LinearLayout) convertView.findViewById(R.id.books_list_image_format_item_linearlayout2);
			listHolder.books_list_image_format_item_imageview2 = (ImageView) convertView.findViewById(R.id.books_list_image_format_item_imageview2);
			listHolder.books_list_image_format_item_textview2 = (TextView) convertView.findViewById(R.id.books_list_image_format_item_textview2);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// Row 2 shows items 4 and 5.
		final int firstIndex = position * 2; // 当前
		final int secIndex = position * 2 + 1; // 下一个
		/**
		 * 第一个View
		 * */
		try {
			// The tile is made visible first, because a recycled row may have been hidden by the
			// catch branch below.
			listHolder.books_list_image_format_item_linearlayout1.setVisibility(View.VISIBLE);
			listHolder.books_list_image_format_item_imageview1.setLayoutParams(imageviewParams);
			ImageManager.from(mActivity).displayImage(listHolder.books_list_image_format_item_imageview1, String.valueOf(mData.get(firstIndex).get("imgurl")), R.drawable.loading_image, imageViewWidth, imageViewWidth);
			listHolder.books_list_image_format_item_textview1.setText(String.valueOf(mData.get(firstIndex).get("title")));
			// These three keys use toString, so each must be present and non-null for the tile to
			// bind.
			final String all_info_id_one = mData.get(firstIndex).get("all_info_id").toString();// 所有集
			final String info_id_one = mData.get(firstIndex).get("info_id").toString();
			final String topic_one = mData.get(firstIndex).get("topic").toString();
			final String title_one = String.valueOf(mData.get(firstIndex).get("title"));
			// The values are captured in finals before the listener is made, so a tap uses the
			// strings read during this bind.
			listHolder.books_list_image_format_item_linearlayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// videoType is a static field read at tap time, so the branch follows its
					// value when the tile is tapped, not when it was bound.
					if (GradeSpecialActivity.videoType == 1) {
						/**
						 * 点播
						 * */
						Intent intent = new Intent(mActivity, SpecialSubjectListActivity.class);// 跳转
						intent.putExtra("all_info_id", all_info_id_one);// 点播所有集
						intent.putExtra("info_id", info_id_one);
						intent.putExtra("topic", topic_one);// 标题
						intent.putExtra("title", title_one);// 文字说明
						mActivity.startActivity(intent);
					} else {
						/**
						 * 直播
						 * */
						Message msg = new Message();
						msg.what = 1000;
						msg.obj = info_id_one;
						// Only the info_id travels with message 1000; the caller's handler decides
						// what happens next.
						mHandler.sendMessage(msg);
					}
				}
			});
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			// INVISIBLE, unlike GONE, keeps the tile's space, so the row layout keeps the same
			// width.
			listHolder.books_list_image_format_item_linearlayout1.setVisibility(View.INVISIBLE); // 隐藏一个
			// An empty listener replaces the one a recycled row may carry, so taps on the hidden
			// tile do nothing.
			listHolder.books_list_image_format_item_linearlayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		/**
		 * 第二个View
		 * */
		try {
			listHolder.books_list_image_format_item_linearlayout2.setVisibility(View.VISIBLE);
			listHolder.books_list_image_format_item_imageview2.setLayoutParams(imageviewParams);

			ImageManager.from(mActivity).displayImage(listHolder.books_list_image_format_item_imageview2, String.valueOf(mData.get(secIndex).get("imgurl")), R.drawable.loading_image, imageViewWidth, imageViewWidth);
			listHolder.books_list_image_format_item_textview2.setText(String.valueOf(mData.get(secIndex).get("title")));

			// The same key rules as for the first tile apply here.
			final String all_info_id_two = mData.get(secIndex).get("all_info_id").toString(); // 所有集
			final String info_id_two = mData.get(secIndex).get("info_id").toString();
			final String topic_two = mData.get(secIndex).get("topic").toString();
			final String title_two = String.valueOf(mData.get(secIndex).get("title"));
			listHolder.books_list_image_format_item_linearlayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GradeSpecialActivity.videoType == 1) {
						/**
						 * 点播
						 * */
						Intent intent = new Intent(mActivity, SpecialSubjectListActivity.class);// 跳转
						intent.putExtra("all_info_id", all_info_id_two);// 点播所有集
						intent.putExtra("info_id", info_id_two);
						intent.putExtra("topic", topic_two);// 标题
						intent.putExtra("title", title_two);// 文字说明
						mActivity.startActivity(intent);
					} else {
						/**
						 * 直播
						 * */
						Message msg = new Message();
						msg.what = 1000;
						msg.obj = info_id_two;
						mHandler.sendMessage(msg);
					}
				}
			});
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			listHolder.books_list_image_format_item_linearlayout2.setVisibility(View.INVISIBLE); // 隐藏一个
			listHolder.books_list_image_format_item_linearlayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		return convertView;
	}

	/**
	 * Holder for both tiles of a row, stored in the row view's tag.
	 */
	class ListHolder {
		LinearLayout books_list_image_format_item_linearlayout1;
		LinearLayout books_list_image_format_item_linearlayout2;
		ImageView books_list_image_format_item_imageview1;
		ImageView books_list_image_format_item_imageview2;
		TextView books_list_image_format_item_textview1;
		TextView books_list_image_format_item_textview2;
	}

}
