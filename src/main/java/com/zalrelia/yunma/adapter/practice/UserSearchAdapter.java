package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.SearchBean;

import java.util.List;

/**
 * The search results: one row per result, showing its name.
 */
public class UserSearchAdapter extends TextRowAdapter<SearchBean> {

	public UserSearchAdapter(List<SearchBean> data, Activity activity) {
		// Rows use the hotsearch_item layout, and each result's name goes into its single text
		// view.
		super(data, activity, R.layout.hotsearch_item, R.id.hot_search_item_textview);
	}

	@Override
	String text(SearchBean entry) {
		return entry.getName();
	}
}
