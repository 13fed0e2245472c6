/*
 * Shows the download manager screen: it inflates the download_manager layout, puts a newly built
 * QuestionDownloadingLayout into the list container, and closes when the back icon is tapped. The
 * layout is held in a field so that onDestroy can call its distory method. Pause and resume are
 * both forwarded to StatService.
 */
package com.zalrelia.beikeyunma.activity.download;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.layout.download.QuestionDownloadingLayout;

public class DownloadManagerActivity extends Activity {
    /**
     * Created in onCreate and released in onDestroy; the null check there covers a destroy that
     * happens before this field was assigned.
     */
    private QuestionDownloadingLayout questionDownloadingLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_manager);
        
        ImageView download_manager_back_imageview = (ImageView) findViewById(R.id.download_manager_back_imageview);
        ImageView download_manager_menu_imageview = (ImageView) findViewById(R.id.download_manager_menu_imageview);
        
        TextView download_manager_book_textview = (TextView) findViewById(R.id.download_manager_book_textview);
        TextView download_manager_quesition_textview = (TextView) findViewById(R.id.download_manager_quesition_textview);
        
        RelativeLayout download_manager_list_relativelayout = (RelativeLayout) findViewById(R.id.download_manager_list_relativelayout);
        questionDownloadingLayout = new QuestionDownloadingLayout(this);
        // Removes any children declared in the XML so the downloading layout is the container's
        // only child.
        download_manager_list_relativelayout.removeAllViews();
        download_manager_list_relativelayout.addView(questionDownloadingLayout);
        
        download_manager_back_imageview.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DownloadManagerActivity.this.finish();
            }
        });
    }
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(questionDownloadingLayout!=null){
            // Called after super.onDestroy, once the screen is going away, so the layout can let
            // go of what it holds.
            questionDownloadingLayout.distory();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Kept paired with the StatService.onResume call in onResume, so each resume report has a
        // matching pause.
        StatService.onPause(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
}
