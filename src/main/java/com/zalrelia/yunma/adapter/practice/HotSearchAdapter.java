package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.UserSearchBean;

import java.util.List;

/**
 * The hot search terms: one grid cell per term, showing its knowledge point.
 */
public class HotSearchAdapter extends BaseAdapter {
	private List<UserSearchBean> mData;
	private LayoutInflater mInflater;

	public HotSearchAdapter(List<UserSearchBean> data, Activity activity) {
		mData = data;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hotsearch_item, null);
		}
		((TextView) convertView.findViewById(R.id.hot_search_item_textview)).setText(mData.get(position).getKnowledge());
		return convertView;
	}
}
