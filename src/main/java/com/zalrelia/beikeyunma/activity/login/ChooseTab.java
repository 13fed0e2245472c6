/*
 * Shows a screen where the user picks a sex and a school grade, sends both to the server, and on
 * success stores the server's version of them locally and opens MainActivity. Tapping the boy or
 * girl layout, or one of the twelve grade images, only sets the sex or grade field and swaps
 * images between their plain and "_choose" drawables, so the tapped choice is the only one in its
 * group that looks picked. Tapping the join image shows the loading dialog and runs gradeRunnable
 * on a new thread. That runnable reports back through gradeHandler with code 1 for success, 2 for
 * any exception and 3 for a server-side error. gradeHandler acts on the main thread and always
 * closes the dialog. The back key is swallowed, so a successful join is the only exit from this
 * screen that the code handles.
 */
package com.zalrelia.beikeyunma.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A single activity owns all the state here. The click listeners write sex and grade on the main
 * thread, and the worker thread started from join reads them later.
 */
public class ChooseTab extends Activity {
	/**
	 * Created once in onCreate and reused for every join tap. It is shown before the request
	 * starts and dismissed by gradeHandler after any message.
	 */
	private LoadingDialog dialog;
	/**
	 * The two sex layouts act as the click targets. The images inside them only change drawables.
	 */
	private LinearLayout boy_layout, girl_layout;
	/**
	 * Kept as fields, unlike the two header images, because the listeners swap their drawables
	 * after setup. Each grade listener resets all twelve grade images.
	 */
	private ImageView boy_imageview, boy_text_imageview,
			girl_imageview, girl_text_imageview,
			grade_one_imageview, grade_two_imageview, grade_three_imageview,
			grade_four_imageview, grade_five_imageview, grade_six_imageview,
			grade_seven_imageview, grade_eight_imageview,
			grade_nine_imageview, senior_one_imageview, senior_two_imageview,
			senior_three_imageview, join_imageview;
	/**
	 * 0 until a sex is tapped. The boy layout sets it to 1 and the girl layout sets it to 2. It is
	 * sent as text, for example "1".
	 */
	private int sex = 0;
	/**
	 * Stays null until a grade image is tapped. After that it holds one of twelve fixed codes,
	 * each made of three colon-terminated numbers.
	 */
	private String grade = null;
	/**
	 * Replaced in onCreate by the "user_token" extra, which is null if the starting intent lacks
	 * it. It is written to shared data only after a successful join.
	 */
	private String userToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_tab);
		// The runnable does not use this value. It reads the token from shared data, and this
		// intent value is only saved once the server accepts the edit.
		userToken = getIntent().getStringExtra("user_token");
		// The sex and grade header images stay local because nothing changes them after this
		// setup.
		ImageView sex_imageview = (ImageView) findViewById(R.id.sex_imageview);
		boy_layout = (LinearLayout) findViewById(R.id.boy_layout);
		girl_layout = (LinearLayout) findViewById(R.id.girl_layout);
		boy_imageview = (ImageView) findViewById(R.id.boy_imageview);
		boy_text_imageview = (ImageView) findViewById(R.id.boy_text_imageview);
		girl_imageview = (ImageView) findViewById(R.id.girl_imageview);
		girl_text_imageview = (ImageView) findViewById(R.id.girl_text_imageview);
		ImageView grade_imageview = (ImageView) findViewById(R.id.grade_imageview);
		grade_one_imageview = (ImageView) findViewById(R.id.grade_one_imageview);
		grade_two_imageview = (ImageView) findViewById(R.id.grade_two_imageview);
		grade_three_imageview = (ImageView) findViewById(R.id.grade_three_imageview);
		grade_four_imageview = (ImageView) findViewById(R.id.grade_four_imageview);
		grade_five_imageview = (ImageView) findViewById(R.id.grade_five_imageview);
		grade_six_imageview = (ImageView) findViewById(R.id.grade_six_imageview);
		grade_seven_imageview = (ImageView) findViewById(R.id.grade_seven_imageview);
		grade_eight_imageview = (ImageView) findViewById(R.id.grade_eight_imageview);
		grade_nine_imageview = (ImageView) findViewById(R.id.grade_nine_imageview);
		senior_one_imageview = (ImageView) findViewById(R.id.senior_one_imageview);
		senior_two_imageview = (ImageView) findViewById(R.id.senior_two_imageview);
		senior_three_imageview = (ImageView) findViewById(R.id.senior_three_imageview);
		join_imageview = (ImageView) findViewById(R.id.join_imageview);
		// The dialog is built here, before any listener can call dialog.show().
		dialog = new LoadingDialog(this);
		// Every image starts with its plain drawable, so nothing looks picked until a tap, which
		// matches sex 0 and grade null.
		ImageManager.from(this).displayResourceImage(sex_imageview,
				R.drawable.sex_word);
		ImageManager.from(this).displayResourceImage(boy_imageview,
				R.drawable.boy);
		ImageManager.from(this).displayResourceImage(boy_text_imageview,
				R.drawable.boy_word);
		ImageManager.from(this).displayResourceImage(girl_imageview,
				R.drawable.girl);
		ImageManager.from(this).displayResourceImage(girl_text_imageview,
				R.drawable.girl_word);
		ImageManager.from(this)
				.displayResourceImage(grade_imageview, R.drawable.grade);
		ImageManager.from(this).displayResourceImage(grade_one_imageview,
				R.drawable.grade_one);
		ImageManager.from(this).displayResourceImage(grade_two_imageview,
				R.drawable.grade_two);
		ImageManager.from(this).displayResourceImage(grade_three_imageview,
				R.drawable.grade_three);
		ImageManager.from(this).displayResourceImage(grade_four_imageview,
				R.drawable.grade_four);
		ImageManager.from(this).displayResourceImage(grade_five_imageview,
				R.drawable.grade_five);
		ImageManager.from(this).displayResourceImage(grade_six_imageview,
				R.drawable.grade_six);
		ImageManager.from(this).displayResourceImage(grade_seven_imageview,
				R.drawable.grade_seven);
		ImageManager.from(this).displayResourceImage(grade_eight_imageview,
				R.drawable.grade_eight);
		ImageManager.from(this).displayResourceImage(grade_nine_imageview,
				R.drawable.grade_nine);
		ImageManager.from(this).displayResourceImage(senior_one_imageview,
				R.drawable.senior_one);
		ImageManager.from(this).displayResourceImage(senior_two_imageview,
				R.drawable.senior_two);
		ImageManager.from(this).displayResourceImage(senior_three_imageview,
				R.drawable.senior_three);
		ImageManager.from(this).displayResourceImage(join_imageview,
				R.drawable.join_choose);

		// Picking boy sets sex to 1, gives both boy images their "_choose" drawables and resets
		// both girl images to plain. Tapping it again repeats the same state.
		boy_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = 1;
				ImageManager.from(ChooseTab.this).displayResourceImage(
						boy_imageview, R.drawable.boy_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						boy_text_imageview, R.drawable.boy_word_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						girl_imageview, R.drawable.girl);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						girl_text_imageview, R.drawable.girl_word);
			}
		});

		// This mirrors the boy listener. It sets sex to 2, highlights both girl images and resets
		// the boy images, so only one sex ever looks picked.
		girl_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = 2;
				ImageManager.from(ChooseTab.this).displayResourceImage(
						boy_imageview, R.drawable.boy);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						boy_text_imageview, R.drawable.boy_word);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						girl_imageview, R.drawable.girl_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						girl_text_imageview, R.drawable.girl_word_choose);
			}
		});

		// Each grade listener follows the same shape: set the code, then redraw all twelve images
		// with only its own in the "_choose" variant. Adding a grade means touching every
		// listener.
		grade_one_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The codes step by three in the last field inside each group. The first six use
				// middle field 1 (last 2, 5, 8, 11, 14, 17), the next three use 20 (last 21, 24,
				// 27), and the last three use 33 (last 34, 37, 40).
				grade = "0:1:2:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Second image of the first group. Its code "0:1:5:" is three above the first one's last
		// field.
		grade_two_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:1:5:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Third image. The code ends in 8, and only grade_three gets its "_choose" drawable.
		grade_three_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:1:8:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Fourth image. The last field reaches 11 while the middle field stays 1.
		grade_four_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:1:11:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Fifth image, with code ending in 14 and only this image highlighted.
		grade_five_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:1:14:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Sixth and last image with middle field 1. Its code ends in 17.
		grade_six_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:1:17:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// First of the three images whose codes use middle field 20. The last field restarts at
		// 21, one above the group value.
		grade_seven_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:20:21:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Second image of the middle-20 group, with last field 24.
		grade_eight_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:20:24:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Third image of the middle-20 group, with last field 27.
		grade_nine_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:20:27:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// First of the senior images. Their codes use middle field 33, and the last field starts
		// at 34.
		senior_one_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:33:34:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Second senior image, with code ending in 37.
		senior_two_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:33:37:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two_choose);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview, R.drawable.senior_three);
			}
		});

		// Third senior image, with code ending in 40. Like every grade listener, it redraws all
		// twelve images.
		senior_three_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				grade = "0:33:40:";
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_one_imageview, R.drawable.grade_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_two_imageview, R.drawable.grade_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_three_imageview, R.drawable.grade_three);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_four_imageview, R.drawable.grade_four);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_five_imageview, R.drawable.grade_five);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_six_imageview, R.drawable.grade_six);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_seven_imageview, R.drawable.grade_seven);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_eight_imageview, R.drawable.grade_eight);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						grade_nine_imageview, R.drawable.grade_nine);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_one_imageview, R.drawable.senior_one);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_two_imageview, R.drawable.senior_two);
				ImageManager.from(ChooseTab.this).displayResourceImage(
						senior_three_imageview,
						R.drawable.senior_three_choose);
			}
		});

		// Every tap starts a fresh thread running the same gradeRunnable. The dialog is shown
		// first, on the main thread, so it is visible before the request begins.
		join_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				new Thread(gradeRunnable).start();
			}
		});
	}

	/**
	 * Runs off the main thread because HttpUtil.postMsg makes a network call, and Android throws
	 * NetworkOnMainThreadException for network calls on the main thread. It touches views only
	 * through gradeHandler.
	 */
	private Runnable gradeRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends whatever grade code and sex the last taps left in the fields.
			params.add(new BasicNameValuePair("grade", grade));
			params.add(new BasicNameValuePair("sex", sex + ""));
			// The token comes from shared data under "user_token", not from the userToken field
			// filled from the intent.
			params.add(new BasicNameValuePair("userToken", PhoneBaseUtil
					.getShareData(ChooseTab.this, "user_token")));
			// The signature is computed over the three params before it is added, so it never
			// covers itself. Adding a param after this line would leave that param out of the
			// signature.
			String signStr = Util.getSign(params);
			params.add(new BasicNameValuePair("signature", signStr));
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.postMsg(
					"https://www.school-api.example/api/member/editinfo", params);
			// nextValue is cast to JSONObject. A reply that is not a JSON object fails the cast,
			// and the catch below turns that into message 2.
			JSONTokener jsonTokener = new JSONTokener(result);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// getInt throws if "status" is absent, which also ends in message 2. Only status 1
				// counts as success, and any other value goes to the error branch.
				int status = jsonObject.getInt("status");
				if (status == 1) {
					// The stored sex comes from the server's "content" reply, not from the local
					// field. It is saved as a localized string resource: 1 maps to sex_man and any
					// other value maps to sex_woman.
					if (jsonObject.getJSONObject("content").getInt("sex") == 1) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "sex",
								getResources().getString(R.string.sex_man));
					} else {
						PhoneBaseUtil.setShareData(ChooseTab.this, "sex",
								getResources().getString(R.string.sex_woman));
					}
					// content.grade is compared against twelve fixed labels, and each match stores
					// a shorter local label. For example, a reply of "初中:一年级" is stored as "七年级".
					// Each branch re-reads content.grade from the JSON object.
					if ("小学:一年级".equals(jsonObject.getJSONObject("content")
							.getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "一年级");
					} else if ("小学:二年级".equals(jsonObject.getJSONObject(
							"content").getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "二年级");
					} else if ("小学:三年级".equals(jsonObject.getJSONObject(
							"content").getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "三年级");
					} else if ("小学:四年级".equals(jsonObject.getJSONObject(
							"content").getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "四年级");
					} else if ("小学:五年级".equals(jsonObject.getJSONObject(
							"content").getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "五年级");
					} else if ("小学:六年级".equals(jsonObject.getJSONObject(
							"content").getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "六年级");
					} else if ("初中:一年级".equals(jsonObject.getJSONObject("content")
							.getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "七年级");
					} else if ("初中:二年级".equals(jsonObject.getJSONObject("content")
							.getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "八年级");
					} else if ("初中:三年级".equals(jsonObject.getJSONObject("content")
							.getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "九年级");
					} else if ("高中:一年级".equals(jsonObject.getJSONObject("content")
							.getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "高一");
					} else if ("高中:二年级".equals(jsonObject.getJSONObject("content")
							.getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "高二");
					} else if ("高中:三年级".equals(jsonObject.getJSONObject("content")
							.getString("grade"))) {
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade", "高三");
					} else {
						// When no label matches, the grade is taken from a separate "myinfo"
						// object. If that object or its "grade" is missing, the exception jumps to
						// the catch and the user sees message 2, even though the server reported
						// success and sex was already saved.
						PhoneBaseUtil.setShareData(ChooseTab.this, "grade",
								jsonObject.getJSONObject("myinfo").getString(
										"grade"));
					}
					// Success is signalled only after both shared-data writes, so MainActivity
					// starts with sex and grade already stored.
					gradeHandler.sendEmptyMessage(1);
				} else {
					// The server's error text rides in msg.obj so that the handler, on the main
					// thread, can show it. A missing "errorTopic" throws and becomes message 2
					// instead.
					Message msg = new Message();
					msg.what = 3;
					msg.obj = jsonObject.getString("errorTopic");
					gradeHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Every failure in parsing or reading the reply ends here, including cast and
				// missing-key errors. The user only sees the generic connection_failed toast.
				e.printStackTrace();
				gradeHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created while the activity is being constructed on the main thread, so it is bound to the
	 * main looper. That lets it start activities and show toasts for messages sent from the worker
	 * thread.
	 */
	private Handler gradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The token from the starting intent is persisted only now, after the server
				// accepted the edit, and only then does MainActivity start.
				PhoneBaseUtil.setShareData(ChooseTab.this, "user_token",
						userToken);
				Intent intent = new Intent(ChooseTab.this, MainActivity.class);
				startActivity(intent);
				// finish() removes this screen, so back from MainActivity does not return to it.
				finish();
				break;
			case 2:
				// Message 2 comes from the catch block, for any network or parse failure.
				Toast.makeText(ChooseTab.this,
						getResources().getString(R.string.connection_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Message 3 shows the server's errorTopic text as is. The screen stays open so the
				// user can change the choice and tap join again.
				Toast.makeText(ChooseTab.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// This runs for every message code, including unknown ones, so the dialog shown on
			// join is always closed. The isShowing check skips dismiss when the dialog is already
			// gone.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		};
	};

	// The back key is ignored on this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity never sees it. All other keys
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService gets the matching pause here for the resume in onResume, so the statistics
		// service sees where each visit to this screen ends.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause above, this marks the start of each visit to the screen for the
		// statistics service.
		StatService.onResume(this);
	}

}
