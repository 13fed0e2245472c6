/*
 * Shows video entries two to a row, and row n binds entries 2n and 2n+1. Each cell shows a name, a
 * play count, a comment count and a logo loaded through ImageManager. The logo size is recomputed
 * from the screen width on every bind so that the two cells split the width. getView reuses
 * recycled rows through the ListHolder tag. A tap on a cell opens WebVideoPageActivity with the
 * entry's "url" and "name" as the "url" and "title" extras, and the hosting activity is left
 * running.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public KnowledgeAdapter(Activity mActivity,
			List<HashMap<String, String>> mData) {
		this.mActivity = mActivity;
		this.mData = mData;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// Rows are half the entry count, with a half rounded up by Math.round, so 4 entries give 2
		// rows and 5 give 3. getView reads entry 2n+1 without a bounds check, so an odd count
		// needs a padding entry at the end, as the second-cell comment below describes.
		return (int) Math.round(mData.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not either of the row's maps.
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
			convertView = mInflater.inflate(R.layout.knowledge_item, null);
			listHolder.first_knowledge_logo_imageview = (ImageView) convertView
					.findViewById(R.id.first_knowledge_logo_imageview);
			listHolder.first_knowledge_name_textview = (TextView) convertView
					.findViewById(R.id.first_knowledge_name_textview);
			listHolder.first_knowledge_play_num_textview = (TextView) convertView
					.findViewById(R.id.first_knowledge_play_num_textview);
			listHolder.first_knowledge_comment_num_textview = (TextView) convertView
					.findViewById(R.id.first_knowledge_comment_num_textview);
			listHolder.first_knowledge_layout = (RelativeLayout) convertView
					.findViewById(R.id.first_knowledge_layout);
			listHolder.second_knowledge_logo_imageview = (ImageView) convertView
					.findViewById(R.id.second_knowledge_logo_imageview);
			listHolder.second_knowledge_name_textview = (TextView) convertView
					.findViewById(R.id.second_knowledge_name_textview);
			listHolder.second_knowledge_play_num_textview = (TextView) convertView
					.findViewById(R.id.second_knowledge_play_num_textview);
			listHolder.second_knowledge_comment_num_textview = (TextView) convertView
					.findViewById(R.id.second_knowledge_comment_num_textview);
			listHolder.second_knowledge_layout = (RelativeLayout) convertView
					.findViewById(R.id.second_knowledge_layout);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}

		// Each logo's width is the screen width minus a 30 dp margin, halved. Its height is two
		// thirds of that width, with the division done first. For a 1080 px screen where the 30 dp
		// converts to 90 px, the width is 495 and the height is 165 * 2 = 330.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screen_width = display.getWidth();
		int logoWidth = (screen_width - DensityUtil.dipToPx(mActivity, 30)) / 2;
		int logoHeight = (logoWidth / 3) * 2;
		// A single LayoutParams object is shared by both logos, so the two always get the same
		// size.
		LayoutParams logoLayoutParams = new LayoutParams(logoWidth, logoHeight);

		listHolder.first_knowledge_logo_imageview
				.setLayoutParams(logoLayoutParams);
		listHolder.second_knowledge_logo_imageview
				.setLayoutParams(logoLayoutParams);

		// Row 3 binds entries 6 and 7.
		final int firstPosition = position * 2;
		final int secondPosition = (position * 2) + 1;

		listHolder.first_knowledge_name_textview.setText(String.valueOf(mData
				.get(firstPosition).get("name")));
		listHolder.first_knowledge_play_num_textview.setText(String
				.valueOf(mData.get(firstPosition).get("play_num")));
		listHolder.first_knowledge_comment_num_textview.setText(String
				.valueOf(mData.get(firstPosition).get("comment_num")));
		// This passes the view's current getWidth and getHeight rather than logoWidth and
		// logoHeight. On a freshly inflated row that has not been laid out, both values are 0.
		ImageManager.from(mActivity).displayImage(
				listHolder.first_knowledge_logo_imageview,
				String.valueOf(mData.get(firstPosition).get("logo")),
				R.drawable.loading_image,
				listHolder.first_knowledge_logo_imageview.getWidth(),
				listHolder.first_knowledge_logo_imageview.getHeight());

		// The entry's url and name are looked up when tapped, not when bound, using the row's
		// final firstPosition.
		listHolder.first_knowledge_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								WebVideoPageActivity.class);
						intent.putExtra("url",
								String.valueOf(mData.get(firstPosition).get(
										"url")));
						intent.putExtra("title",
								String.valueOf(mData.get(firstPosition).get(
										"name")));
						mActivity.startActivity(intent);
					}
				});

		// The second cell is bound only when its "name" is not an empty string. An odd final entry
		// can use an empty name to leave that half blank; the cell is then hidden, as a recycled
		// view may hold another row's.
		listHolder.second_knowledge_layout.setVisibility("".equals(String.valueOf(mData.get(secondPosition).get("name"))) ? View.INVISIBLE : View.VISIBLE);
		if (!"".equals(String.valueOf(mData.get(secondPosition).get("name")))) {
			listHolder.second_knowledge_name_textview
					.setText(String.valueOf(mData.get(secondPosition).get(
							"name")));
			listHolder.second_knowledge_play_num_textview.setText(String
					.valueOf(mData.get(secondPosition).get("play_num")));
			listHolder.second_knowledge_comment_num_textview.setText(String
					.valueOf(mData.get(secondPosition).get("comment_num")));
			// The size is read from the first logo, which was given the same layout params above.
			ImageManager.from(mActivity).displayImage(
					listHolder.second_knowledge_logo_imageview,
					String.valueOf(mData.get(secondPosition).get("logo")),
					R.drawable.loading_image,
					listHolder.first_knowledge_logo_imageview.getWidth(),
					listHolder.first_knowledge_logo_imageview.getHeight());

			// This listener is set only when the second cell is shown. A hidden, invisible cell
			// does not receive taps, so a stale listener from a recycled row is not reached.
			listHolder.second_knowledge_layout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									WebVideoPageActivity.class);
							intent.putExtra("url", String.valueOf(mData.get(
									secondPosition).get("url")));
							intent.putExtra("title", String.valueOf(mData.get(
									secondPosition).get("name")));
							mActivity.startActivity(intent);
						}
					});

		}

		return convertView;

	}

	/**
	 * Holds both cells' views so a recycled row skips the findViewById lookups.
	 */
	private class ListHolder {
		private RelativeLayout first_knowledge_layout, second_knowledge_layout;
		private ImageView first_knowledge_logo_imageview,
				second_knowledge_logo_imageview;
		private TextView first_knowledge_name_textview,
				first_knowledge_play_num_textview,
				first_knowledge_comment_num_textview,
				second_knowledge_name_textview,
				second_knowledge_play_num_textview,
				second_knowledge_comment_num_textview;
	}

}
