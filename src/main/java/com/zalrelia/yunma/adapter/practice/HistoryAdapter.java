package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.bean.UserHistorySearchBean;

import java.util.List;

/**
 * The member's search history: one row per entry, showing its knowledge point.
 */
public class HistoryAdapter extends TextRowAdapter<UserHistorySearchBean> {

	/**
	 * Uses the same history_item row layout as PracticeSubjectAdapter.
	 */
	public HistoryAdapter(List<UserHistorySearchBean> data, Activity activity) {
		super(data, activity, R.layout.history_item, R.id.history_textview);
	}

	@Override
	String text(UserHistorySearchBean entry) {
		return entry.getKnowledge();
	}
}
