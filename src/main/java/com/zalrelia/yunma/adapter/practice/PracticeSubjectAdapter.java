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

/**
 * The subject drop-down: one row per subject, showing its "subject" value.
 */
public class PracticeSubjectAdapter extends BaseAdapter {
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public PracticeSubjectAdapter(Activity activity, List<HashMap<String, String>> data) {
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
		((TextView) convertView.findViewById(R.id.history_textview)).setText(String.valueOf(mData.get(position).get("subject")));
		return convertView;
	}
}
