/*
 * Shows search results one entry per row. Each row holds a logo loaded through ImageManager plus
 * the name, content, play and comment texts, read from the "logo", "name", "content", "play" and
 * "comment" keys. getView reuses recycled rows through the ListHolder tag. Each row gets a click
 * listener that opens WebVideoPageActivity with the entry's "url" and "name" as the "url" and
 * "title" extras.
 */
package com.zalrelia.yunma.adapter.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.yunma.util.ImageManager;

import java.util.HashMap;
import java.util.List;

public class SearchKnowledgeAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<HashMap<String, String>> mData;
	private LayoutInflater mInflater;

	public SearchKnowledgeAdapter(Activity mActivity,
			List<HashMap<String, String>> mData) {
		this.mActivity = mActivity;
		this.mData = mData;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// One row per map, so an empty list shows no rows.
		return mData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListHolder listHolder = null;
		if (convertView == null) {
			listHolder = new ListHolder();
			convertView = mInflater
					.inflate(R.layout.search_knowledge_item, null);
			listHolder.knowledge_video_logo_imageview = (ImageView) convertView
					.findViewById(R.id.knowledge_video_logo_imageview);
			listHolder.knowledge_name_textview = (TextView) convertView
					.findViewById(R.id.knowledge_name_textview);
			listHolder.knowledge_play_num_textview = (TextView) convertView
					.findViewById(R.id.knowledge_play_num_textview);
			listHolder.knowledge_comment_num_textview = (TextView) convertView
					.findViewById(R.id.knowledge_comment_num_textview);
			listHolder.knowledge_content_textview = (TextView) convertView
					.findViewById(R.id.knowledge_content_textview);
			listHolder.knowledge_layout = (RelativeLayout) convertView
					.findViewById(R.id.knowledge_layout);
			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}

		// The size passed is the view's current width and height, which is 0 on a newly inflated
		// row that has not been laid out yet.
		ImageManager.from(mActivity).displayImage(
				listHolder.knowledge_video_logo_imageview,
				String.valueOf(mData.get(position).get("logo")),
				R.drawable.loading_image,
				listHolder.knowledge_video_logo_imageview.getWidth(),
				listHolder.knowledge_video_logo_imageview.getHeight());
		listHolder.knowledge_name_textview.setText(String.valueOf(mData.get(
				position).get("name")));
		listHolder.knowledge_content_textview.setText(String.valueOf(mData.get(
				position).get("content")));
		listHolder.knowledge_play_num_textview.setText(String.valueOf(mData
				.get(position).get("play")));
		// Unlike the other fields, this value is passed straight through, not via String.valueOf.
		// A missing key therefore reaches setText as null rather than as the text "null".
		listHolder.knowledge_comment_num_textview.setText(mData.get(position)
				.get("comment"));
		
		// The listener is replaced on every bind. The url and title are taken from whatever mData
		// holds at this position when the row is tapped, and the hosting activity keeps running.
		listHolder.knowledge_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WebVideoPageActivity.class);
				intent.putExtra("url", String.valueOf(mData.get(position).get("url")));
				intent.putExtra("title", String.valueOf(mData.get(position).get("name")));
				mActivity.startActivity(intent);
			}
		});

		return convertView;

	}

	/**
	 * Caches the row's views so a recycled row skips the findViewById lookups.
	 */
	private class ListHolder {
		private ImageView knowledge_video_logo_imageview;
		private TextView knowledge_name_textview, knowledge_content_textview,
				knowledge_play_num_textview, knowledge_comment_num_textview;
		private RelativeLayout knowledge_layout;

	}

}
