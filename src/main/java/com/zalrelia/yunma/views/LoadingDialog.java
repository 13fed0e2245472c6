/*
 * Frame-by-frame loading spinner shown as a dialog. onCreate builds a fifteen-frame
 * AnimationDrawable from bitmaps obtained through ImageManager and sets it as the background of
 * the loading image. onStart starts it each time the dialog is shown, and onDismiss stops it. The
 * dialog removes window dimming and cannot be closed by touching outside it.
 */
package com.zalrelia.yunma.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.util.ImageManager;

public class LoadingDialog extends AlertDialog implements DialogInterface.OnDismissListener{
	
	/**
	 * Context used to reach ImageManager and the resources for the frame bitmaps; kept because
	 * onCreate runs after the constructor.
	 */
	private Context mContext;
	/**
	 * Built in onCreate and used by onStart and onDismiss, so it is null until the dialog has been
	 * created.
	 */
	private AnimationDrawable animation;
	private ImageView loading;
	
	public LoadingDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the findViewById call below, which searches this layout.
		setContentView(R.layout.loading);
		
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// A zero dim amount leaves the screen behind the dialog undarkened.
		lp.dimAmount = 0.0f;
		// 获取loading的ImageView
		loading = (ImageView)findViewById(R.id.loading);
		// 设置loading的Drawable
		animation = new AnimationDrawable();  
		// Each frame lasts 100 ms, so the fifteen frames, played in the order added from
		// loading_image1 to loading_image15, loop once every 1500 ms.
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image1)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image2)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image3)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image4)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image5)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image6)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image7)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image8)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image9)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image10)), 100);
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image11)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image12)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image13)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image14)), 100);  
		animation.addFrame(new BitmapDrawable(ImageManager.from(mContext).displayResourceImageBitmap(mContext.getResources(), R.drawable.loading_image15)), 100);  
		loading.setBackgroundDrawable(animation);
		setCanceledOnTouchOutside(false);	
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first show onStart follows onCreate, so the animation already exists here; it
		// starts again on each later show.
		animation.start();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		animation.stop();
	}

}
