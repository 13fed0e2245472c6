/*
 * Binds one map per row into a list entry showing a cover image, title, subject and learner count.
 * Row views are reused through a holder kept in the view's tag, and covers are loaded through
 * ImageManager.
 */
package com.zalrelia.yunma.adapter.special;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class SpecialSubjectListAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<HashMap<String, Object>> mData;
	private LayoutInflater inflater;

	public SpecialSubjectListAdapter(Activity activity, List<HashMap<String, Object>> data) {
		mActivity = activity;
		mData = data;
		inflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder = null;
		// A new row is inflated and its four views are looked up once; recycled rows take them
		// from the tag.
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = inflater.inflate(R.layout.special_subject_list_item, null);
			listHolder.book_cover_imageview = (ImageView) convertView.findViewById(R.id.book_cover_imageview);
			listHolder.book_title_textview = (TextView) convertView.findViewById(R.id.book_title_textview);
			listHolder.subject_textview = (TextView) convertView.findViewById(R.id.subject_textview);
			listHolder.num_textview = (TextView) convertView.findViewById(R.id.num_textview);

			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// The target size is the view's current size, which is 0 before the row has been laid out.
		// The loading drawable serves as the placeholder.
		ImageManager.from(mActivity).displayImage(listHolder.book_cover_imageview, String.valueOf(mData.get(position).get("img_url")), R.drawable.loading_image, listHolder.book_cover_imageview.getWidth(),
				listHolder.book_cover_imageview.getHeight());
		listHolder.book_title_textview.setText(String.valueOf(mData.get(position).get("title")));
		// The subject is prefixed with the fixed label 科目：, and a missing "name" shows as "null".
		listHolder.subject_textview.setText("科目：" + mData.get(position).get("name"));
		// The "clickno" value is followed by 人在学, so "25" shows as 25人在学.
		listHolder.num_textview.setText(mData.get(position).get("clickno") + "人在学");
		return convertView;
	}

	/**
	 * Holder kept in the row view's tag so recycled rows skip the view lookups.
	 */
	private class ListHolder {
		private ImageView book_cover_imageview;
		private TextView book_title_textview;
		private TextView subject_textview;
		private TextView num_textview;
	}
}
