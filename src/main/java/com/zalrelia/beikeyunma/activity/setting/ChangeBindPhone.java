/*
 * Shows the bound phone number with its middle digits masked, and opens BindPhoneNumber when the
 * row is tapped, finishing this screen so the bind screen replaces it.
 */
package com.zalrelia.beikeyunma.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;

/**
 * 更换绑定手机
 */
public class ChangeBindPhone extends Activity{

	private TextView phone_num_textview;
	private RelativeLayout change_bind_phone_num_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.change_bind_phone_number);
		
		phone_num_textview = (TextView)findViewById(R.id.phone_num_textview);
		change_bind_phone_num_layout = (RelativeLayout)findViewById(R.id.change_bind_phone_num_layout);
		
		// String.valueOf turns a missing extra into text rather than null; the masking below needs
		// at least seven characters.
		String phone_num = String.valueOf(getIntent().getStringExtra("phone"));
		
		// Keeps characters 0-2 and 7 onward around four asterisks, so an 11-digit 12345678901
		// shows as 123****8901.
		String header = phone_num.substring(0, 3);
		String tail = phone_num.substring(7, phone_num.length());
		
		phone_num_textview.setText(header + "****" + tail);
		
		change_bind_phone_num_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(ChangeBindPhone.this, BindPhoneNumber.class));
				// Finishing here means going back from the bind screen skips this one.
				finish();

			}
			
		});
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void onBack(View view){
		
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with StatService.onResume so the statistics service can time this page.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(this);
	}
}
