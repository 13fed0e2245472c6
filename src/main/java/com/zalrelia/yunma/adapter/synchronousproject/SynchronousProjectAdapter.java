/*
 * Lays out a list of books two to a row in a list view. Row p shows the book at index 2p and, when
 * one exists, the book at 2p+1, each with a name, a square cover and a shared shadow image. The
 * cover size is computed once in the constructor from the screen width and reused by every cell.
 * Tapping a cell either shows a short toast or posts a message carrying the book id to the Handler
 * passed in by the caller.
 */
package com.zalrelia.yunma.adapter.synchronousproject;

import android.app.Activity;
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
import android.widget.Toast;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.BookBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

import java.util.List;

/**
 * 书籍适配器，每行显示两本书
 */
public class SynchronousProjectAdapter extends BaseAdapter {

	/**
	 * Flat list of books that is never regrouped; row r reads entries 2r and 2r+1 straight from
	 * it.
	 */
	private List<BookBean> mData;
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Receives the message posted when a cell is tapped, so it must be non-null before any tap
	 * happens.
	 */
	private Handler mHandler;
	/**
	 * Side length in pixels of each square cover, shared by both columns of every row.
	 */
	private int imageViewWidth = 0;
	private LinearLayout.LayoutParams imageviewParams;
	
	public SynchronousProjectAdapter(Activity mActivity,
			List<BookBean> mData, Handler handler) {
		super();
		this.mActivity = mActivity;
		this.mData = mData;
		this.mHandler = handler;
		this.mInflater = LayoutInflater.from(mActivity);

		DisplayMetrics dm = new DisplayMetrics();
		dm = mActivity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		
		// Two covers share the screen width minus the pixel value DensityUtil.dipToPx returns for
		// 15. With a 1080 px screen and 45 px for that margin, each cover gets (1080 - 45) / 2 =
		// 517 px after integer division.
		imageViewWidth = (screenWidth - DensityUtil.dipToPx(mActivity, 15))/2;
		// One params object is reused for every cover view, so all covers are square at the same
		// size.
		imageviewParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
	}

	@Override
	public int getCount() {
		// The row count is half the book count rounded up. For example, 4 books give 2 rows, 5
		// books give round(2.5) = 3 rows with one book in the last row, and an empty list gives 0.
		return Math.round((float)(mData.size()/2.0)); 
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHodler listHodler;
		// A new row is inflated, and its views cached in the tag, only when no recycled row is
		// passed in. Otherwise the cached holder is reused, so every field set below must be reset
		// for each position.
		if (convertView == null) {
			listHodler = new ListHodler();
			convertView = mInflater.inflate(R.layout.synchronous_project_item,null);
			listHodler.synchronous_project_item_shadow_imageview = (ImageView)convertView.findViewById(R.id.synchronous_project_item_shadow_imageview);
			listHodler.synchronous_project_item1_linearlayout = (LinearLayout)convertView.findViewById(R.id.synchronous_project_item1_linearlayout);
			listHodler.synchronous_project_item1_textview = (TextView)convertView.findViewById(R.id.synchronous_project_item1_textview);
			listHodler.synchronous_project_item1_imageview = (ImageView)convertView.findViewById(R.id.synchronous_project_item1_imageview);
			listHodler.synchronous_project_item2_linearlayout = (LinearLayout)convertView.findViewById(R.id.synchronous_project_item2_linearlayout);
			listHodler.synchronous_project_item2_textview = (TextView)convertView.findViewById(R.id.synchronous_project_item2_textview);
			listHodler.synchronous_project_item2_imageview = (ImageView)convertView.findViewById(R.id.synchronous_project_item2_imageview);
			convertView.setTag(listHodler);
		}else{
			listHodler = (ListHodler)convertView.getTag();
		}
		
		ImageManager.from(mActivity).displayResourceImage(listHodler.synchronous_project_item_shadow_imageview, R.drawable.synchronous_shadow);
		
		// Row position p covers books 2p and 2p+1; for p = 2 that is books 4 and 5.
		final int firstIndex = position*2;
		final int secIndex = position*2+1;
		
		listHodler.synchronous_project_item1_textview.setText(mData.get(firstIndex).getName());
		listHodler.synchronous_project_item1_imageview.setLayoutParams(imageviewParams);
		ImageManager.from(mActivity).displayImage(listHodler.synchronous_project_item1_imageview, mData.get(firstIndex).getImageUrl(), R.drawable.loading_image,imageViewWidth,imageViewWidth);
		listHodler.synchronous_project_item1_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cover URL containing "uping.jpg" stops the book from opening: a short toast
				// appears and no message is sent. Otherwise the handler gets a message with what
				// 1000 and the book id as obj.
				if(mData.get(firstIndex).getImageUrl().indexOf("uping.jpg")>=0){
					Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
				}else{
					Message msg = new Message();
					msg.what = 1000;
					msg.obj = mData.get(firstIndex).getId();
					mHandler.sendMessage(msg);
				}
			}
		});
		// The second slot is filled only when 2p+1 is in range; with 5 books, row 2 asks for index
		// 5 and takes the else branch. Visibility is set back to VISIBLE here because a recycled
		// row may have hidden it.
		if(secIndex<mData.size()){
			listHodler.synchronous_project_item2_textview.setVisibility(View.VISIBLE);
			listHodler.synchronous_project_item2_imageview.setVisibility(View.VISIBLE);
			listHodler.synchronous_project_item2_linearlayout.setVisibility(View.VISIBLE);
			listHodler.synchronous_project_item2_textview.setText(mData.get(secIndex).getName());
			listHodler.synchronous_project_item2_imageview.setLayoutParams(imageviewParams);
			ImageManager.from(mActivity).displayImage(listHodler.synchronous_project_item2_imageview, mData.get(secIndex).getImageUrl(), R.drawable.loading_image,imageViewWidth,imageViewWidth);
			listHodler.synchronous_project_item2_linearlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mData.get(secIndex).getImageUrl().indexOf("uping.jpg")>=0){
						Toast.makeText(mActivity, "敬请期待", Toast.LENGTH_SHORT).show();
					}else{
						Message msg = new Message();
						msg.what = 1000;
						msg.obj = mData.get(secIndex).getId();
						mHandler.sendMessage(msg);
					}
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space in the layout, so a row with
			// a single book keeps its two-column shape.
			listHodler.synchronous_project_item2_textview.setVisibility(View.INVISIBLE);
			listHodler.synchronous_project_item2_imageview.setVisibility(View.INVISIBLE);
			listHodler.synchronous_project_item2_linearlayout.setVisibility(View.INVISIBLE);
			// A no-op listener replaces any listener left over from a recycled row, which would
			// otherwise still send the id of the book that row last showed.
			listHodler.synchronous_project_item2_linearlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	class ListHodler {
		ImageView synchronous_project_item_shadow_imageview;
		LinearLayout synchronous_project_item1_linearlayout;
		TextView synchronous_project_item1_textview;
		ImageView synchronous_project_item1_imageview;
		LinearLayout synchronous_project_item2_linearlayout;
		TextView synchronous_project_item2_textview;
		ImageView synchronous_project_item2_imageview;
	}
}
