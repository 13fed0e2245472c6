/*
 * Confirmation dialog whose two buttons each close it and then report the choice to the caller's
 * Handler as an empty message carrying the what code given to the constructor.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

public class NotWifiDialog extends AlertDialog {
	
	private Handler mHandler;
	private int mConfirmWhat;
	private int mCancelWhat;

	public NotWifiDialog(Context context, Handler handler, int confirmWhat, int cancelWhat) {
		super(context);
		mHandler = handler;
		mConfirmWhat = confirmWhat;
		mCancelWhat = cancelWhat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_use_wifi_dialog);
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.dimAmount=0.0f;
		// Neither an outside touch nor the back key closes it, so the user can leave only through
		// a button, which always sends one of the two codes.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		TextView not_use_wifi_dialog_cancel_textview = (TextView)findViewById(R.id.not_use_wifi_dialog_cancel_textview);
		TextView not_use_wifi_dialog_confirm_textview = (TextView)findViewById(R.id.not_use_wifi_dialog_confirm_textview);
		not_use_wifi_dialog_cancel_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The message is queued, so the Handler processes it after this click returns.
				dismiss();
				mHandler.sendEmptyMessage(mCancelWhat);
			}
		});
		not_use_wifi_dialog_confirm_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				mHandler.sendEmptyMessage(mConfirmWhat);
			}
		});
	}
	

}
