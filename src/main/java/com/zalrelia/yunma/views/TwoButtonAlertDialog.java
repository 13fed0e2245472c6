/*
 * Two-button dialog with a caller-supplied message and optional button labels. Confirm, cancel and
 * the back key each send a what code to the caller's Handler and close the dialog, with back
 * treated like cancel.
 */
package com.zalrelia.yunma.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

public class TwoButtonAlertDialog extends AlertDialog {
	
	private Activity mActivity;
	private String mMessage;
	private Handler mHandler;
	private int mConfirmWhat;
	private int mCancelWhat;
	private String mConfirmStr;
	private String mCancelStr;

	/**
	 * Only stores the arguments; the views are filled in onCreate.
	 */
	public TwoButtonAlertDialog(Activity activity, final String message, Handler handler, final int confirmWhat, final int cancelWhat, final String confirmStr, final String cancelStr) {
		super(activity);
		mActivity = activity;
		mMessage = message;
		mHandler = handler;
		mConfirmWhat = confirmWhat;
		mCancelWhat = cancelWhat;
		mConfirmStr = confirmStr;
		mCancelStr = cancelStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_button_alert_dialog);
		TextView call_alertdialog_message_textview = (TextView)findViewById(R.id.call_alertdialog_message_textview);
		TextView call_alertdialog_confirm_textview = (TextView)findViewById(R.id.call_alertdialog_confirm_textview);
		TextView call_alertdialog_cancel_textview = (TextView)findViewById(R.id.call_alertdialog_cancel_textview);
		call_alertdialog_message_textview.setText(mMessage);
		// An empty label leaves the layout's own text in place, so callers pass "" to keep the
		// default.
		if(!"".equals(mConfirmStr)){
			call_alertdialog_confirm_textview.setText(mConfirmStr);
		}
		if(!"".equals(mCancelStr)){
			call_alertdialog_cancel_textview.setText(mCancelStr);
		}
		call_alertdialog_confirm_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends before dismissing; the message is queued, so the Handler handles it after
				// this click returns.
				mHandler.sendEmptyMessage(mConfirmWhat);
				dismiss();
			}
		});
		call_alertdialog_cancel_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(mCancelWhat);
				dismiss();
			}
		});
	}
	
	/**
	 * Back sends mCancelWhat and closes the dialog, returning true so the default back handling
	 * does not also run; every other key goes to AlertDialog's normal handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;                        
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	mHandler.sendEmptyMessage(mCancelWhat);
			dismiss();
			onKeyDown = true;
            break;
        default:
        	onKeyDown = super.onKeyDown(keyCode, event);
            break;
        }  
        return onKeyDown;
	}

}
