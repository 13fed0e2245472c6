/*
 * Shows past search terms, one row per map, reading each map's "history" key, and turns a tap on a
 * row into a new search. getView reuses a recycled row through the ListHolder stored as its tag. A
 * tap opens SearchKnowledge with the term as the "key_word" extra, then finishes the hosting
 * activity.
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

public class HistoryAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public HistoryAdapter(Activity mActivity,
			List<HashMap<String, String>> mData) {
		this.mActivity = mActivity;
		this.mData = mData;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position itself, not the map at that position.
	 */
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
			convertView = mInflater.inflate(R.layout.history_item, null);
			listHolder.history_textview = (TextView) convertView
					.findViewById(R.id.history_textview);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}

		listHolder.history_textview.setText(String.valueOf(mData.get(position)
				.get("history")));

		// The word is read back from the text view after setText, so it equals String.valueOf of
		// the "history" value. A missing key becomes the text "null" and is searched as such.
		final String key_word = String.valueOf(listHolder.history_textview
				.getText());
		// The listener is replaced on every bind, so a recycled row searches for its current term
		// rather than the one it last showed.
		listHolder.history_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchKnowledge.class);
				intent.putExtra("key_word", key_word);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});

		return convertView;

	}

	/**
	 * Caches the row's text view so a recycled row skips the findViewById lookup.
	 */
	private class ListHolder {
		private TextView history_textview;
	}

}
