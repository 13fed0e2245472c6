/*
 * Shows a confirm/cancel dialog with a caller-supplied message and reports the user's choice by
 * sending an empty message to the given Handler. The constructor only stores its arguments;
 * onCreate inflates the layout, fills in the text and wires both buttons, each posting its what
 * code and then dismissing.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

/*
 * 更新版本对话框
 */
public class UpdateVersionDialog extends AlertDialog{

	private String mMessage;
	private Handler mHandler;
	private int mConfirmWhat;
	private int mCancelWhat;
	private boolean IsShowBg;
	
	public UpdateVersionDialog(Context context,String message,Handler handler,int confirmWhat,int cancelWhat,boolean IsShowBg ){
		super(context);
		mMessage = message;
		mHandler = handler;
		mConfirmWhat = confirmWhat;
		mCancelWhat = cancelWhat;
		this.IsShowBg = IsShowBg;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_version_dialog);
        // When false, the window's dim amount is set to zero, so the content behind the dialog is
        // not darkened.
        if(!IsShowBg){
        	Window mWindow =  getWindow();
        	mWindow.getAttributes().dimAmount = 0.0f;
        }
        setCanceledOnTouchOutside(false);
        // With both disabled, neither the back key nor a tap outside closes the dialog, leaving
        // the two buttons below as the user's way out.
        setCancelable(false);
        
        TextView  update_version_dialog_message_textview = (TextView) findViewById(R.id.update_version_dialog_message_textview);
        update_version_dialog_message_textview.setText(mMessage);
        
        TextView  update_version_dialog_confirm_textview = (TextView) findViewById(R.id.update_version_dialog_confirm_textview);
        update_version_dialog_confirm_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is sent before dismissing, as an empty message with no arguments or
				// object attached.
				mHandler.sendEmptyMessage(mConfirmWhat);
				dismiss();
			}
		});
        
        TextView  update_version_dialog_cancel_textview = (TextView) findViewById(R.id.update_version_dialog_cancel_textview);
        update_version_dialog_cancel_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(mCancelWhat);
				dismiss();
			}
		});
		
    }
	
}
