/*
 * Yes/no dialog built on the call_alertdialog layout with the layout's own button labels. Confirm
 * and cancel each send their what code to the caller's Handler and close it, and the back key acts
 * as cancel.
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

public class TwoButtonDialog extends AlertDialog {
	
	private Activity mActivity;
	private String mMessage;
	private Handler mHandler;
	private int mConfirmWhat;
	private int mCancelWhat;

	public TwoButtonDialog(Activity activity, final String message, Handler handler, final int confirmWhat, final int cancelWhat) {
		super(activity);
		mActivity = activity;
		mMessage = message;
		mHandler = handler;
		mConfirmWhat = confirmWhat;
		mCancelWhat = cancelWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_alertdialog);
		TextView call_alertdialog_message_textview = (TextView)findViewById(R.id.call_alertdialog_message_textview);
		TextView call_alertdialog_confirm_textview = (TextView)findViewById(R.id.call_alertdialog_confirm_textview);
		TextView call_alertdialog_cancel_textview = (TextView)findViewById(R.id.call_alertdialog_cancel_textview);
		call_alertdialog_message_textview.setText(mMessage);
		call_alertdialog_confirm_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler is messaged first and the dialog dismissed after, both within this
				// click.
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
		// Outside touches are ignored, so the user can close it only through a button or back,
		// each of which reports a code.
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Back is consumed here: it sends mCancelWhat and dismisses, and returning true stops the
	 * default cancel. Other keys fall through to AlertDialog.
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
