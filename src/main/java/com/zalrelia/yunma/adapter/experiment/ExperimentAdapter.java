/*
 * Shows BookBean entries as square image tiles, each with a caption, and loads every image at a
 * size computed once from the screen width. getCount turns the book count into a row count, and
 * getView maps row p to books 2p and 2p+1. A tile whose book does not exist is hidden. Clicking a
 * visible tile opens SpecialSubjectListActivity with that book's ids, topic and name as extras.
 */
package com.zalrelia.yunma.adapter.experiment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.special.SpecialSubjectListActivity;
import com.zalrelia.yunma.bean.BookBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

import java.util.List;

/**
 * 展示图片的格式，一排显示两张图片
 * Arranges books two per row; each adapter position stands for one row, not one book.
 */
public class ExperimentAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * One entry per tile; two consecutive entries make one row.
	 */
	private List<BookBean> mData;
	private LayoutInflater inflater;
	// 图片宽度、高度
	private LinearLayout.LayoutParams  imageviewParams;
	/**
	 * Tile side in pixels, also passed to the image loader as the target width and height.
	 */
	private int imageViewWidth=0;

	/**
	 * 构造函数
	 * 
	 * @param _mActivity
	 * @param mData
	 */
	@SuppressWarnings("deprecation")
	public ExperimentAdapter(Activity _mActivity, List<BookBean> mData) {
		super();
		this.mActivity = _mActivity;
		this.mData = mData;
		inflater = LayoutInflater.from(mActivity);
		// 由于一行有两张图片，所以图片的宽度为（屏幕宽度 - 间距）/ 2
		 // Each image gets half of the screen width minus 50dp of spacing. For example, 1080px
		 // wide at 3x density gives (1080 - 150) / 2 = 465px.
		 int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;

		 imageViewWidth = (screenWidth - DensityUtil.dipToPx(mActivity, 50)) / 2;
		 
		// 设置图片高度与宽度相同
		imageviewParams = new LinearLayout.LayoutParams(imageViewWidth,imageViewWidth);

	}


	@Override
	public int getCount() {
		// 总页数为item数, 一行2个
		int _size = mData.size();
		// Rounds half the count up: 5 books give round(2.5) = 3 rows, 4 give 2, 1 gives 1 and 0
		// gives 0. An odd count therefore ends with a row holding one book.
		int _totalPage = Math.round(_size / 2f);
		return _totalPage; // 总页数
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position, not a BookBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder;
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
		// 数据加载
		final int firstIndex = (position * 2);
		// For example, row 2 shows books 4 and 5. On the last row of an odd-sized list, the second
		// index equals the list size and has no book.
		final int secIndex = (position * 2) + 1;
		// 数据加载
		try {
			// 1
			listHolder.books_list_image_format_item_linearlayout1.setVisibility(View.VISIBLE);
			// The tile is made visible first because a recycled row may have hidden it. If the
			// book is absent, the get call below throws and the catch hides the tile again.
			listHolder.books_list_image_format_item_imageview1.setLayoutParams(imageviewParams);
			ImageManager.from(mActivity).displayImage(listHolder.books_list_image_format_item_imageview1, mData.get(firstIndex).getImageUrl(), R.drawable.loading_image, imageViewWidth, imageViewWidth);
			listHolder.books_list_image_format_item_textview1.setText(mData.get(firstIndex).getName());
			
			// Values are copied into finals at bind time, so a click opens the book that was shown
			// even if its bean changes later.
			final String all_info_id_one = mData.get(firstIndex).getAllInfoId();
			final String info_id_one = mData.get(firstIndex).getId();
			final String topic_one = mData.get(firstIndex).getTopic();
			final String title_one = mData.get(firstIndex).getName();
			listHolder.books_list_image_format_item_linearlayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent _itnent = new Intent(mActivity,SpecialSubjectListActivity.class);
					_itnent.putExtra("all_info_id", all_info_id_one);
					_itnent.putExtra("info_id", info_id_one);
					_itnent.putExtra("topic", topic_one);
					_itnent.putExtra("title", title_one);
					mActivity.startActivity(_itnent);
				}
			});
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			// INVISIBLE rather than GONE keeps the empty slot's space in the row.
			listHolder.books_list_image_format_item_linearlayout1.setVisibility(View.INVISIBLE);
			// A no-op listener replaces any handler left over from an earlier bind of this
			// recycled row.
			listHolder.books_list_image_format_item_linearlayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		// The second tile follows the same steps, and on the last row of an odd list it is the one
		// that lands in the catch.
		try {
			// 2
			listHolder.books_list_image_format_item_linearlayout2.setVisibility(View.VISIBLE);
			listHolder.books_list_image_format_item_imageview2.setLayoutParams(imageviewParams);
			ImageManager.from(mActivity).displayImage(listHolder.books_list_image_format_item_imageview2, mData.get(secIndex).getImageUrl(), R.drawable.loading_image, imageViewWidth, imageViewWidth );
			listHolder.books_list_image_format_item_textview2.setText(mData.get(secIndex).getName());
			
			final String all_info_id_two = mData.get(secIndex).getAllInfoId();
			final String info_id_two = mData.get(secIndex).getId();
			final String topic_two = mData.get(secIndex).getTopic();
			final String title_two = mData.get(secIndex).getName();
			listHolder.books_list_image_format_item_linearlayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent _itnent = new Intent(mActivity,SpecialSubjectListActivity.class);
					_itnent.putExtra("all_info_id", all_info_id_two);
					_itnent.putExtra("info_id", info_id_two);
					_itnent.putExtra("topic", topic_two);
					_itnent.putExtra("title", title_two);
					mActivity.startActivity(_itnent);
				}
			});
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			listHolder.books_list_image_format_item_linearlayout2.setVisibility(View.INVISIBLE);
			listHolder.books_list_image_format_item_linearlayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds both tiles' views, looked up once per inflated row.
	 */
	class ListHolder {
		LinearLayout books_list_image_format_item_linearlayout1;
		ImageView books_list_image_format_item_imageview1;
		TextView books_list_image_format_item_textview1;
		LinearLayout books_list_image_format_item_linearlayout2;
		ImageView books_list_image_format_item_imageview2;
		TextView books_list_image_format_item_textview2;
	}


}
