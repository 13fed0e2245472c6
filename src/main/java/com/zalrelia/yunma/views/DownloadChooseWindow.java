/*
 * Bottom popup that lets the user pick one quality option for a download and then starts it. The
 * constructor shows a cover image and a title, then adds one row per map in downloadMessage.
 * Tapping a row records its position in selectIndex and moves the check mark to it. The download
 * button reads the chosen map and either starts DownloadService with its fields or broadcasts the
 * chosen definition, then closes the popup; a touch released above the content area also closes
 * it.
 */
package com.zalrelia.yunma.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.service.DownloadService;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadChooseWindow extends PopupWindow {
	
	/**
	 * Root of the inflated layout, kept as a field so the touch listener can look up the content
	 * area's top edge.
	 */
	private View mMenuView;
	/**
	 * Position in downloadMessage of the tapped row; -1 means nothing is picked, which the
	 * download button checks before reading the list.
	 */
	private int selectIndex = -1;
	/**
	 * Check-mark images of all rows in list order, shared by every row's click handler so each tap
	 * can clear the others.
	 */
	private List<ImageView> imageviews;

	@SuppressLint("InflateParams")
	public DownloadChooseWindow(final Context context,final List<Map<String, Object>> downloadMessage , String imageurl , final String downloadName) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_dialog_downloadchoose, null);
		ImageView layout_dialog_downloadchoose_imageview = (ImageView) mMenuView.findViewById(R.id.layout_dialog_downloadchoose_imageview);
		TextView layout_dialog_downloadchoose_bookname_textview = (TextView) mMenuView.findViewById(R.id.layout_dialog_downloadchoose_bookname_textview);
		final LinearLayout layout_dialog_download_definition_linearlayout = (LinearLayout) mMenuView.findViewById(R.id.layout_dialog_download_definition_linearlayout);
		TextView layout_dialog_download_textview = (TextView) mMenuView.findViewById(R.id.layout_dialog_download_textview);
		// An empty URL hides the image view instead of loading it; a null URL is not equal to ""
		// and is passed on to ImageManager.
		if(!"".equals(imageurl)){
			ImageManager.from(context).displayImage(layout_dialog_downloadchoose_imageview, imageurl, R.drawable.loading_image, layout_dialog_downloadchoose_imageview.getWidth(), layout_dialog_downloadchoose_imageview.getHeight());
		}else{
			layout_dialog_downloadchoose_imageview.setVisibility(View.GONE);
		}
		layout_dialog_downloadchoose_bookname_textview.setText(downloadName);
		// With a null or empty list no rows are added, so selectIndex never leaves -1 and the
		// download button only shows the prompt toast.
		if(downloadMessage!=null&&downloadMessage.size()>0){
			imageviews = new ArrayList<ImageView>();
			for (int i = 0; i < downloadMessage.size(); i++) {
				// Final copy of i, because the anonymous listener can only capture a final local.
				final int index = i;
				View choose_definition_item = inflater.inflate(R.layout.choose_definition_item, null);
				RelativeLayout layout_dialog_download_definition_relativelayout = (RelativeLayout) choose_definition_item.findViewById(R.id.layout_dialog_download_definition_relativelayout);
				TextView layout_dialog_download_definition_textview = (TextView) choose_definition_item.findViewById(R.id.layout_dialog_download_definition_textview);
				final ImageView layout_dialog_download_definition_imageview = (ImageView) choose_definition_item.findViewById(R.id.layout_dialog_download_definition_imageview); 
				imageviews.add(layout_dialog_download_definition_imageview);
				// The label is the definition plus the formatted videoSize in brackets. A missing
				// videoSize becomes the string "null", Long.valueOf throws NumberFormatException,
				// and the label falls back to the definition alone.
				try {
					layout_dialog_download_definition_textview.setText(String.valueOf(downloadMessage.get(i).get("definition")) + context.getString(R.string.brackets_left) +Util.formatFileSize(Long.valueOf(String.valueOf(downloadMessage.get(i).get("videoSize")))) + context.getString(R.string.brackets_right));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					layout_dialog_download_definition_textview.setText(String.valueOf(downloadMessage.get(i).get("definition")));
				}
				layout_dialog_download_definition_relativelayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears every row's mark first, so only one row shows the selected icon;
						// tapping row 2 of 3 clears rows 0 to 2, marks row 2 and sets selectIndex
						// to 2.
						for(int j = 0;j<imageviews.size();j++){
							imageviews.get(j).setBackgroundColor(Color.TRANSPARENT);
						}
						layout_dialog_download_definition_imageview.setBackgroundResource(R.drawable.download_select_icon);
						selectIndex = index;
					}
				});
				layout_dialog_download_definition_linearlayout.addView(choose_definition_item);
			}
		}
		layout_dialog_download_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectIndex == -1){
					Toast.makeText(context, context.getString(R.string.please_choose_definition), Toast.LENGTH_SHORT).show();
				}else{
					Bundle bundle = new Bundle();
					// Rows whose downloadPotency is "question" go to DownloadService, which gets
					// the chosen map's fields as strings plus the title given to this window.
					// Other rows only announce the chosen definition through the
					// action_video_download broadcast.
					if("question".equals(String.valueOf(downloadMessage.get(selectIndex).get("downloadPotency")))){
						bundle.putString("quesitionId", String.valueOf(downloadMessage.get(selectIndex).get("quesitionId")));
						bundle.putString("videoSize", String.valueOf(downloadMessage.get(selectIndex).get("videoSize")));
						bundle.putString("videoName", String.valueOf(downloadMessage.get(selectIndex).get("videoName")));
						bundle.putString("downurl", String.valueOf(downloadMessage.get(selectIndex).get("downurl")));
						bundle.putString("bookName", downloadName);
						bundle.putString("definition", String.valueOf(downloadMessage.get(selectIndex).get("definition")));
						bundle.putString("downloadPotency", String.valueOf(downloadMessage.get(selectIndex).get("downloadPotency")));
						bundle.putString("questionContent", String.valueOf(downloadMessage.get(selectIndex).get("questionContent")));
						bundle.putString("bookId", String.valueOf(downloadMessage.get(selectIndex).get("bookId")));
						Intent intent = new Intent(context, DownloadService.class);
						intent.putExtras(bundle); 
						context.startService(intent);
					}else{
						Intent intent = new Intent("action_video_download");
						intent.putExtra("definition", String.valueOf(downloadMessage.get(selectIndex).get("definition")));
						intent.putExtra("definitionValue", String.valueOf(downloadMessage.get(selectIndex).get("definitionValue")));
						context.sendBroadcast(intent);
					}
					// Runs in both branches, so the popup closes only once a download has been
					// requested.
					dismiss();
				}
			}
		});
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x44000000);
		setBackgroundDrawable(dw);
		// Consumes every touch; on release, a y above the top of downloadchoose_linearlayout means
		// the tap fell outside the content, and the popup closes.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.downloadchoose_linearlayout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
