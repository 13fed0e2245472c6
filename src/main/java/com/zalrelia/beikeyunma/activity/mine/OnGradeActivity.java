/*
 * Shows a fixed list of twelve school grades, from primary first grade to senior third grade, in a
 * ListView through OnGradeListViewAdapter, with a back image that closes the screen. The pause and
 * resume hooks report each visit to Baidu mobile statistics.
 */
package com.zalrelia.beikeyunma.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.adapter.mine.OnGradeListViewAdapter;

/**
 * 我的年级
 *
 */
public class OnGradeActivity extends Activity{
	ListView grade_listView;
	ImageView collect_data_back;
	/**
	 * Passed to the adapter in this order, so entries appear from primary grade one down to senior
	 * grade three.
	 */
	private String grade[] = {
			"小学一年级",
			"小学二年级",
			"小学三年级",
			"小学四年级",
			"小学五年级",
			"小学六年级",
			"初中一年级",
			"初中二年级",
			"初中三年级",
			"高中一年级",
			"高中二年级",
			"高中三年级"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.on_grade);

		grade_listView=(ListView) findViewById(R.id.grade_listview);
		collect_data_back=(ImageView) findViewById(R.id.collect_data_back);

		OnGradeListViewAdapter  gradeListViewAdapter =new OnGradeListViewAdapter(this,grade);
		grade_listView.setAdapter(gradeListViewAdapter);


		collect_data_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OnGradeActivity.this.finish();
			}	
		});
	};
	//监听activity的返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so the back key closes the screen with the default transition.
		return super.onKeyDown(keyCode, event);
	}	
	
	//百度统计
	@Override
	protected void onPause() {
		super.onPause();
		// Kept paired with StatService.onResume below so the statistics SDK can mark the start and
		// end of each visit.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
