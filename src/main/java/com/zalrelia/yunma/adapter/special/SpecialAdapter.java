/*
 * Binds one map per row into a card showing a cover image, title, content text, grade and subject.
 * Row views are reused through a holder kept in the view's tag. Cover images are loaded through
 * ImageManager with a loading placeholder.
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

public class SpecialAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<HashMap<String, Object>> mData;
	private LayoutInflater inflater;

	public SpecialAdapter(Activity activity, List<HashMap<String, Object>> data) {
		this.mActivity = activity;
		this.mData = data;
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
		// Views are looked up once per inflated row; later binds reuse them from the tag.
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = inflater.inflate(R.layout.special_item, null);
			listHolder.cover_imageview = (ImageView) convertView.findViewById(R.id.cover_imageview);
			listHolder.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
			listHolder.content_textview = (TextView) convertView.findViewById(R.id.content_textview);
			listHolder.grade_textview = (TextView) convertView.findViewById(R.id.grade_textview);
			listHolder.subject_textview = (TextView) convertView.findViewById(R.id.subject_textview);

			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// The target size is the view's current width and height, which are 0 on a row that has
		// just been inflated and not yet laid out. R.drawable.loading_image is passed as the
		// placeholder.
		ImageManager.from(mActivity).displayImage(listHolder.cover_imageview, String.valueOf(mData.get(position).get("cover")), R.drawable.loading_image, listHolder.cover_imageview.getWidth(), listHolder.cover_imageview.getHeight());
		// String.valueOf turns a missing key into the text "null" rather than throwing.
		listHolder.title_textview.setText(String.valueOf(mData.get(position).get("title")));
		listHolder.content_textview.setText(String.valueOf(mData.get(position).get("content")));
		// The localized grade label is put before the raw value. String concatenation also renders
		// a missing value as "null", and the subject line below does the same.
		listHolder.grade_textview.setText(mActivity.getResources().getString(R.string.grade) + mData.get(position).get("grade"));
		listHolder.subject_textview.setText(mActivity.getResources().getString(R.string.subject) + mData.get(position).get("subject"));
		return convertView;
	}

	private class ListHolder {
		private ImageView cover_imageview;
		private TextView title_textview;
		private TextView content_textview;
		private TextView grade_textview;
		private TextView subject_textview;
	}
}
