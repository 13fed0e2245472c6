package com.zalrelia.beikeyunma.activity.special;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.zalrelia.yunma.layout.special.SpecialLayout;

/**
 * 专题：内容为 SpecialLayout
 */
public class SpecialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new SpecialLayout(this));
	}
}
