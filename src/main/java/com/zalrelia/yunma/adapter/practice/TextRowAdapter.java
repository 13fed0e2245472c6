/*
 * Base class for adapters whose rows each show one line of text. A subclass supplies the row
 * layout, the id of its text view and text(entry). getView inflates the layout only when no
 * recycled view is passed in, then sets that view's text. The adapter keeps the caller's list
 * reference, so changes to that list show after notifyDataSetChanged.
 */
package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of one-line rows: each entry shows one text in the layout's text view.
 */
abstract class TextRowAdapter<T> extends BaseAdapter {
	private List<T> mData;
	private LayoutInflater mInflater;
	private int mLayout;
	private int mTextId;

	/**
	 * The layout must contain a TextView with the id textId; getView casts the found view to
	 * TextView.
	 */
	TextRowAdapter(List<T> data, Activity activity, int layout, int textId) {
		mData = data;
		mInflater = LayoutInflater.from(activity);
		mLayout = layout;
		mTextId = textId;
	}

	/** The text the entry's row shows. */
	abstract String text(T entry);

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
		// The row id is just the position, so ids change when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused as they are; only the text is replaced for the new
			// position.
			convertView = mInflater.inflate(mLayout, null);
		}
		((TextView) convertView.findViewById(mTextId)).setText(text(mData.get(position)));
		return convertView;
	}
}
