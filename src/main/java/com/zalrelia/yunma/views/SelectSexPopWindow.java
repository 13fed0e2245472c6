/*
 * Popup offering two choices, boy_layout and girl_layout, both reporting to the caller's listener;
 * a touch released above pop_layout closes it.
 */
package com.zalrelia.yunma.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalrelia.beikeyunma.R;

public class SelectSexPopWindow extends PopupWindow {

	private View mMenuView;
	private LinearLayout boy_layout , girl_layout;
	 
	/**
	 * Uses the no-argument PopupWindow constructor; the context serves only to inflate the layout.
	 */
	public SelectSexPopWindow(Context context , View.OnClickListener listener) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_sex_pop_window, null);
		boy_layout = (LinearLayout) mMenuView.findViewById(R.id.boy_layout);
		girl_layout = (LinearLayout) mMenuView.findViewById(R.id.girl_layout);
		boy_layout.setOnClickListener(listener);
		girl_layout.setOnClickListener(listener);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		// Height fills the parent, so the space above pop_layout belongs to this window and its
		// touches reach the listener below.
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		setBackgroundDrawable(dw);

		// Consumes every touch; a y smaller than pop_layout's top, measured from the root view,
		// marks a release above the panel.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
 
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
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
