package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.UserHistorySearchBean;

import java.util.List;

/**
 * The member's search history: one row per entry, showing its knowledge point.
 */
public class HistoryAdapter extends BaseAdapter {
	private List<UserHistorySearchBean> mData;
	private LayoutInflater mInflater;

	public HistoryAdapter(List<UserHistorySearchBean> data, Activity activity) {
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
			convertView = mInflater.inflate(R.layout.history_item, null);
		}
		((TextView) convertView.findViewById(R.id.history_textview)).setText(mData.get(position).getKnowledge());
		return convertView;
	}
}
