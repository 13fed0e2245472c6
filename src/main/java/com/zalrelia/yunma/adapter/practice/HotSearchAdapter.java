package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.UserSearchBean;

import java.util.List;

/**
 * The hot search terms: one grid cell per term, showing its knowledge point.
 */
public class HotSearchAdapter extends TextRowAdapter<UserSearchBean> {

	/**
	 * The list is held, not copied. Call notifyDataSetChanged after changing it.
	 */
	public HotSearchAdapter(List<UserSearchBean> data, Activity activity) {
		super(data, activity, R.layout.hotsearch_item, R.id.hot_search_item_textview);
	}

	@Override
	String text(UserSearchBean entry) {
		return entry.getKnowledge();
	}
}
