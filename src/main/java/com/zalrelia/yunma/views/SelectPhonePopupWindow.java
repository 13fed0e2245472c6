/*
 * Full-width bottom popup with a call button and a cancel button, both wired to the single
 * listener the caller passes in. The caller tells them apart by view id and must dismiss the popup
 * itself, since these buttons do not. A touch released above pop_layout closes it.
 */
package com.zalrelia.yunma.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalrelia.beikeyunma.R;

public class SelectPhonePopupWindow extends PopupWindow {
	private Button callBtn,cancelBtn;
	private View mMenuView;

	public SelectPhonePopupWindow(Context context, View.OnClickListener itemOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_dialog_phone, null);
		callBtn = (Button) mMenuView.findViewById(R.id.callBtn);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(itemOnClick);
		callBtn.setOnClickListener(itemOnClick);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x80000000);
		setBackgroundDrawable(dw);
		// Returns true for every event, so touches never pass through; only an ACTION_UP above the
		// top of pop_layout, measured in the root view's coordinates, dismisses.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout)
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
