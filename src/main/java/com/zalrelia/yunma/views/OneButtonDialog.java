/*
 * Message dialog with one button whose text and message come from the caller. Pressing the button
 * sends the given what code to the caller's Handler and closes the dialog.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

public class OneButtonDialog extends AlertDialog {
	
	private Context mContext;
	private String mMessage;
	private String mButtonStr;
	private Handler mHandler;
	private int mButtonWhat;

	/**
	 * Only stores the values; they are applied in onCreate, once the layout exists.
	 */
	public OneButtonDialog(Context context, String message, String buttonStr, Handler handler, int buttonWhat) {
		super(context);
		mContext=context;
		mMessage=message;
		mButtonStr=buttonStr;
		mHandler=handler;
		mButtonWhat=buttonWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_alertdialog);
		TextView confirm_alertdialog_message_textview = (TextView)findViewById(R.id.confirm_alertdialog_message_textview);
		TextView confirm_alertdialog_button_textview = (TextView)findViewById(R.id.confirm_alertdialog_button_textview);
		confirm_alertdialog_message_textview.setText(mMessage);
		confirm_alertdialog_button_textview.setText(mButtonStr);
		confirm_alertdialog_button_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(mButtonWhat);
				dismiss();
			}
		});
		// Outside touches do not close it, but the back key still can, and closing that way sends
		// no message.
		setCanceledOnTouchOutside(false);
	}
	

}
