/*
 * Fills a list of numbered text rows from maps, showing each row's "knowledge" value after its
 * 1-based rank and coloring the text by rank.
 */
package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

import java.util.HashMap;
import java.util.List;

public class HotAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;
	/**
	 * Text colors indexed directly by row position: rows 0, 1 and 2 get distinct colors and rows 3
	 * to 5 share the last one.
	 */
	private int[] colors = { R.color.hot_pink, R.color.hot_green, R.color.hot_blue, R.color.hot_gr_green, R.color.hot_gr_green, R.color.hot_gr_green };

	public HotAdapter(Activity activity, List<HashMap<String, String>> data) {
		mActivity = activity;
		mData = data;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder = null;
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.hotsearch_item, null);
			listHolder.hot_textview = (TextView) convertView.findViewById(R.id.hot_search_item_textview);

			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// The row at position 0 with knowledge "x" shows "1.x"; a missing key shows "1.null".
		listHolder.hot_textview.setText((position + 1) + "." + mData.get(position).get("knowledge"));
		// The array holds color resource ids, so each one is resolved through the activity's
		// resources before it is applied.
		listHolder.hot_textview.setTextColor(mActivity.getResources().getColor(colors[position]));
		return convertView;
	}

	private class ListHolder {
		private TextView hot_textview;
	}
}
