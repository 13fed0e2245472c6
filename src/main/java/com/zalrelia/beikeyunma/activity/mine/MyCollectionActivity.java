/*
 * Shows a "my collections" menu with two entries, one opening the practice collection and the
 * other the video collection, each started on top of this screen. A back image closes the screen.
 * The IsShowFinishAnim flag, read from the launching Intent in onCreate, is shared with the back
 * button's click listener and decides whether that exit plays the slide-out animation. The
 * hardware back key plays the animation every time.
 */
package com.zalrelia.beikeyunma.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.practice.PracticeCollection;

public class MyCollectionActivity extends Activity {
	// 视频和练习
	private RelativeLayout syn_video_collection_relaticelayout, practice_collection_relaticelayout;
	private ImageView my_collection_back;  //返回按钮
	/**
	 * Defaults to false when the launching Intent has no "IsShowFinishAnim" extra, so such callers
	 * get the system's default close transition from the on-screen back button.
	 */
	private boolean  IsShowFinishAnim = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_collection);
		//获取参数
		IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim", false);

		my_collection_back=(ImageView) findViewById(R.id.my_collection_back);
		practice_collection_relaticelayout=(RelativeLayout) findViewById(R.id.practice_collection_relaticelayout);
		syn_video_collection_relaticelayout=(RelativeLayout) findViewById(R.id.syn_video_collection_relaticelayout);
		// 返回
		my_collection_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// finish() comes first so the transition set just after applies to this activity
				// closing.
				finish();
				// 只在需要时播放关闭动画
				if(IsShowFinishAnim){
					overridePendingTransition(R.anim.push_up_in,R.anim.push_bottom_out);
				}
				
			}
		});

		practice_collection_relaticelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyCollectionActivity.this,PracticeCollection.class));
			}
		});
		syn_video_collection_relaticelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				startActivity(new Intent(MyCollectionActivity.this,CollectionActivity.class));
			}
		});
	}
	//监听activity的返回键事件
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Unlike the on-screen back button, this ignores IsShowFinishAnim and always
				// animates. Returning true consumes the key so the default back handling doesn't
				// run as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					//返回效果
					this.finish();
					overridePendingTransition(R.anim.push_up_in,R.anim.push_bottom_out);
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}	

}
