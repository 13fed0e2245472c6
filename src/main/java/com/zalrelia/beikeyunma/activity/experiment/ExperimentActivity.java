/*
 * Shows an experiment hub with physics, chemistry and biology panels, and each panel opens
 * ExperimentListActivity with its own "subject" extra. The three logo bitmaps are decoded from
 * resources in onCreate, kept in fields and recycled in onDestroy, so they live only as long as
 * the activity. onCreate registers exitReceiver for "exit_app_action" and onDestroy unregisters
 * it, so any broadcast with that action closes this screen.
 */
package com.zalrelia.beikeyunma.activity.experiment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.util.ImageManager;

/**
 * 实验中心
 */
public class ExperimentActivity extends Activity {
    
    /**
     * Kept as fields rather than locals so that onDestroy can recycle exactly the bitmaps this
     * activity decoded.
     */
    private Bitmap physicalBitmap;
    private Bitmap chemistryBitmap;
    private Bitmap biologyBitmap;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.experiment);
        
        ImageView experiment_back_imageview = (ImageView) findViewById(R.id.experiment_back_imageview);
        
        LinearLayout experiment_physical_linearlayout = (LinearLayout) findViewById(R.id.experiment_physical_linearlayout);
        ImageView experiment_physical_imageview = (ImageView) findViewById(R.id.experiment_physical_imageview);
        
        LinearLayout experiment_chemistry_linearlayout = (LinearLayout) findViewById(R.id.experiment_chemistry_linearlayout);
        ImageView experiment_chemistry_imageview = (ImageView) findViewById(R.id.experiment_chemistry_imageview);
        
        LinearLayout experiment_biology_linearlayout = (LinearLayout) findViewById(R.id.experiment_biology_linearlayout);
        ImageView experiment_biology_imageview = (ImageView) findViewById(R.id.experiment_biology_imageview);
        
        // decodeResource returns null when decoding fails. The checks below then skip
        // setImageBitmap, and that image view keeps whatever the XML layout gives it.
        physicalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.physics_logo);
        chemistryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chemistry_logo);
        biologyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.biology_logo);
            
        if(physicalBitmap!=null&&!physicalBitmap.isRecycled()){
            experiment_physical_imageview.setImageBitmap(physicalBitmap);
        }
        if(chemistryBitmap!=null&&!chemistryBitmap.isRecycled()){
            experiment_chemistry_imageview.setImageBitmap(chemistryBitmap);
        }
        if(biologyBitmap!=null&&!biologyBitmap.isRecycled()){
            experiment_biology_imageview.setImageBitmap(biologyBitmap);
        }
        
        // The back icon is loaded through ImageManager instead of being decoded here, so it is not
        // one of the bitmaps recycled in onDestroy.
        ImageManager.from(this).displayResourceImage(experiment_back_imageview, R.drawable.back_to);
        
        experiment_back_imageview.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              ExperimentActivity.this.finish();
          }
        });
        
        experiment_physical_linearlayout.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              // The three panel listeners differ only in the subject value they pass. Adding a
              // subject means a new panel id pair, a new logo field with its own recycle step in
              // onDestroy, and another listener like this one.
              Intent intent = new Intent(ExperimentActivity.this,ExperimentListActivity.class);
              intent.putExtra("subject", "wl");
              startActivity(intent);
          }
        });
        experiment_chemistry_linearlayout.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(ExperimentActivity.this,ExperimentListActivity.class);
              intent.putExtra("subject", "hx");
              startActivity(intent);
          }
        });
        experiment_biology_linearlayout.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(ExperimentActivity.this,ExperimentListActivity.class);
              intent.putExtra("subject", "sw");
              startActivity(intent);
          }
        });
        // exitReceiver is a field initializer, so it already exists when this runs. This
        // registration is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_app_action");
        registerReceiver(exitReceiver,filter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
    
    private BroadcastReceiver exitReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter holds only this action. If more
            // actions are added to the filter, they will not close the screen unless they are also
            // matched here.
            if("exit_app_action".equals(intent.getAction())){
                ExperimentActivity.this.finish();
            }
        }
        
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The null check skips a logo that failed to decode. The isRecycled check skips one that
        // was already recycled.
        if(physicalBitmap!=null&&!physicalBitmap.isRecycled()){
            physicalBitmap.recycle();
        }
        if(chemistryBitmap!=null&&!chemistryBitmap.isRecycled()){
            chemistryBitmap.recycle();
        }
        if(biologyBitmap!=null&&!biologyBitmap.isRecycled()){
            biologyBitmap.recycle();
        }
        
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if onCreate stopped before registerReceiver. Catching it stops onDestroy
        // from crashing in that case.
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
