/*
 * Lays out maps two per row as pairs of knowledge cells, each showing its "knowledge" name and a
 * question count. Tapping a cell opens PracticeActivity with the cell's URL plus the stored user
 * token. getCount turns the item count into a row count, and getView maps row n to items 2n and
 * 2n+1. Row views are reused through a holder kept in each view's tag.
 */
package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.practice.PracticeActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.util.HashMap;
import java.util.List;

public class PracticeCollectionAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public PracticeCollectionAdapter(Activity activity, List<HashMap<String, String>> data) {
		mActivity = activity;
		mData = data;
		mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// two items per row
		return (int) Math.round(mData.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position, not either cell's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder = null;
		// A new row is inflated and its six views are looked up once; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.practice_collection_item, null);
			listHolder.first_knowledge_layout = (RelativeLayout) convertView.findViewById(R.id.first_knowledge_layout);
			listHolder.first_knowledge_textview = (TextView) convertView.findViewById(R.id.first_knowledge_textview);
			listHolder.first_knowledge_num_textview = (TextView) convertView.findViewById(R.id.first_knowledge_num_textview);
			listHolder.second_knowledge_layout = (RelativeLayout) convertView.findViewById(R.id.second_knowledge_layout);
			listHolder.second_knowledge_textview = (TextView) convertView.findViewById(R.id.second_knowledge_textview);
			listHolder.second_knowledge_num_textview = (TextView) convertView.findViewById(R.id.second_knowledge_num_textview);

			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// Row 3 covers items 6 and 7. Both indices are final so the click listeners below can
		// capture them.
		final int firstPosition = position * 2;
		final int secondPosition = position * 2 + 1;
		listHolder.first_knowledge_textview.setText(String.valueOf(mData.get(firstPosition).get("knowledge")));
		// The count is wrapped in the fixed text 共…题, so a count of "12" shows as 共12题.
		listHolder.first_knowledge_num_textview.setText("共" + String.valueOf(mData.get(firstPosition).get("count")) + "题");
		// A fresh listener is set on each bind, replacing any listener left by the row this view
		// showed before.
		listHolder.first_knowledge_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getShareData is called when the cell is tapped, not when the row is bound, so
				// the token is whatever is stored at tap time.
				Intent intent = new Intent(mActivity, PracticeActivity.class);
				// Both cells' URLs get "&userToken=" and the stored user_token appended.
				// Joining with "&" assumes the URL already has a query part.
				intent.putExtra("url", mData.get(firstPosition).get("url") + "&userToken=" + PhoneBaseUtil.getShareData(mActivity, "user_token"));
				mActivity.startActivity(intent);
			}
		});
		// The second cell is filled only when its "knowledge" text is non-empty. A missing key
		// becomes "null" and still passes. When the cell is skipped, it is emptied, as a recycled
		// view may hold another row's text and click listener.
		if (!"".equals(String.valueOf(mData.get(secondPosition).get("knowledge")))) {
			listHolder.second_knowledge_textview.setText(String.valueOf(mData.get(secondPosition).get("knowledge")));
			listHolder.second_knowledge_num_textview.setText("共" + String.valueOf(mData.get(secondPosition).get("count")) + "题");
			listHolder.second_knowledge_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, PracticeActivity.class);
					// Unlike the first cell, the URL goes through String.valueOf here, so a
					// missing "url" key becomes the text "null".
					intent.putExtra("url", String.valueOf(mData.get(secondPosition).get("url")) + "&userToken=" + PhoneBaseUtil.getShareData(mActivity, "user_token"));
					mActivity.startActivity(intent);
				}
			});
		} else {
			listHolder.second_knowledge_textview.setText("");
			listHolder.second_knowledge_num_textview.setText("");
			listHolder.second_knowledge_layout.setOnClickListener(null);
		}
		return convertView;
	}

	private class ListHolder {
		/**
		 * Holder kept in each row's tag so recycled rows skip the findViewById lookups.
		 */
		private RelativeLayout first_knowledge_layout, second_knowledge_layout;
		private TextView first_knowledge_textview, second_knowledge_textview;
		private TextView first_knowledge_num_textview, second_knowledge_num_textview;
	}
}
