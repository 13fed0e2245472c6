package com.zalrelia.yunma.adapter.practice;

import android.app.Activity;

import com.zalrelia.beikeyunma.R;

import java.util.HashMap;
import java.util.List;

/**
 * The subject drop-down: one row per subject, showing its "subject" value.
 */
public class PracticeSubjectAdapter extends TextRowAdapter<HashMap<String, String>> {

	public PracticeSubjectAdapter(Activity activity, List<HashMap<String, String>> data) {
		super(data, activity, R.layout.history_item, R.id.history_textview);
	}

	@Override
	String text(HashMap<String, String> entry) {
		// String.valueOf shows "null" for an entry without a "subject" key.
		return String.valueOf(entry.get("subject"));
	}
}
