/*
 * Lays out hot search terms three to a row, and row n shows the "knowledge" values of entries 3n,
 * 3n+1 and 3n+2. getView reuses a recycled row through the ListHolder tag and fills each cell.
 * Each filled cell gets a click listener that opens SearchKnowledge with the cell's text as
 * "key_word" and then finishes the hosting activity. Cells past the end of the list are blanked.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.knowledge.SearchKnowledge;

import java.util.HashMap;
import java.util.List;

public class HotAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public HotAdapter(Activity mActivity, List<HashMap<String, String>> mData) {
		this.mActivity = mActivity;
		this.mData = mData;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// Rows are the entry count divided by three, rounded up: 6 entries give 2 rows, 7 and 8
		// give 3.
		return (int) Math.ceil(mData.size() / 3.0);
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
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater.inflate(R.layout.hot_item, null);
			listHolder.first_hot_textview = (TextView) convertView
					.findViewById(R.id.first_hot_textview);
			listHolder.second_hot_textview = (TextView) convertView
					.findViewById(R.id.second_hot_textview);
			listHolder.third_hot_textview = (TextView) convertView
					.findViewById(R.id.third_hot_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}

		// Multiplying the row index by three gives its entries, so row 2 uses entries 6, 7 and 8.
		// With 7 entries, row 2 shows only entry 6, because entries 7 and 8 fail the size checks
		// below.
		final int firstPosition = position * 3;
		final int secondPosition = (position * 3) + 1;
		final int thirdPosition = (position * 3) + 2;

		// The first cell has no bounds or empty check. The row count keeps 3n below the list size,
		// so this entry exists for every row, and an empty value is shown as it is.
		listHolder.first_hot_textview.setText(String.valueOf(mData.get(
				firstPosition).get("knowledge")));

		// The word is captured at bind time and the listener is replaced on every bind, so a
		// recycled row never searches for the term of the row it last showed.
		final String first_key_word = String
				.valueOf(listHolder.first_hot_textview.getText());
		listHolder.first_hot_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchKnowledge.class);
				intent.putExtra("key_word", first_key_word);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});

		// The second and third cells are filled and made clickable only when their entry exists and
		// its value is not an empty string; otherwise they are emptied, as a recycled view may hold
		// another row's. A missing key becomes "null" and is still shown.
		if (secondPosition < mData.size() && !"".equals(String
				.valueOf(mData.get(secondPosition).get("knowledge")))) {
			
			listHolder.second_hot_textview.setText(String.valueOf(mData.get(
					secondPosition).get("knowledge")));

			final String second_key_word = String
					.valueOf(listHolder.second_hot_textview.getText());
			// Taps open a search for this cell's own word and close the hosting activity, the same
			// as the first cell.
			listHolder.second_hot_textview
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									SearchKnowledge.class);
							intent.putExtra("key_word", second_key_word);
							mActivity.startActivity(intent);
							mActivity.finish();
						}
					});
		} else {
			listHolder.second_hot_textview.setText("");
			listHolder.second_hot_textview.setOnClickListener(null);
		}

		// Same rule as the second cell, applied to entry 3n+2.
		if (thirdPosition < mData.size() && !"".equals(String
				.valueOf(mData.get(thirdPosition).get("knowledge")))) {
			listHolder.third_hot_textview.setText(String.valueOf(mData.get(
					thirdPosition).get("knowledge")));

			final String third_key_word = String
					.valueOf(listHolder.third_hot_textview.getText());
			listHolder.third_hot_textview
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									SearchKnowledge.class);
							intent.putExtra("key_word", third_key_word);
							mActivity.startActivity(intent);
							mActivity.finish();
						}
					});

		} else {
			listHolder.third_hot_textview.setText("");
			listHolder.third_hot_textview.setOnClickListener(null);
		}

		return convertView;

	}

	/**
	 * Holds the three cell views so a recycled row skips the findViewById lookups.
	 */
	private class ListHolder {
		private TextView first_hot_textview, second_hot_textview,
				third_hot_textview;
	}

}
