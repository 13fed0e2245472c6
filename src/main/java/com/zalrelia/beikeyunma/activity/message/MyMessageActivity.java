/*
 * Message center screen offering an entry for system messages, which only shows a notice, and one
 * for "@" comment messages, which opens MsgListActivity. A red dot on the "@" entry follows the
 * stored "checkpoint" value, read when the screen is created and again each time it restarts. The
 * back button's slide animation depends on an intent flag, while the hardware back key always
 * plays it. The screen closes when the app broadcasts "exit_app_action".
 */
package com.zalrelia.beikeyunma.activity.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;

public class MyMessageActivity extends Activity implements View.OnClickListener {
    /**
     * Set to the running instance in onCreate, so other code can reach its public dot methods.
     */
    public static MyMessageActivity myMessageActivity;
    private ImageView mymessage_back;// 返回按钮
    private RelativeLayout sysRelativeLayout;
    private RelativeLayout mineRelativeLayout;
    private ImageView sysImageView;
    private ImageView mineImageView;
    private ImageView sysarrow;
    private ImageView minearrow;
    private TextView textView;

    /**
     * Declared with the dot state but not read or written anywhere in this class.
     */
    private boolean mine = false;
    private boolean sys = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        setContentView(R.layout.mymessage_layout);
        // Decides whether the on-screen back button plays the slide-out animation; missing extras
        // count as false.
        IsShowFinishAnim = getIntent().getBooleanExtra("IsShowFinishAnim", false);
        myMessageActivity = this;
        // 得到对象
        mymessage_back = (ImageView) findViewById(R.id.mymessage_back);
        // 设置监听器
        mymessage_back.setOnClickListener(this);
        sysRelativeLayout = (RelativeLayout) findViewById(R.id.system_message);
        sysRelativeLayout.setOnClickListener(this);
        mineRelativeLayout = (RelativeLayout) findViewById(R.id.mine_message);
        mineRelativeLayout.setOnClickListener(this);
        // 得到图标对象
        sysarrow = (ImageView) findViewById(R.id.system_crrow);
        minearrow = (ImageView) findViewById(R.id.mine_crrow);
        // 显示小红点
        sysImageView = (ImageView) findViewById(R.id.system_point);
        mineImageView = (ImageView) findViewById(R.id.mine_point);
        ImageManager.from(this).displayResourceImage(sysarrow, R.drawable.msg_system);
        ImageManager.from(this).displayResourceImage(minearrow, R.drawable.msg_mine_review);
        // 默认不显示
        sysImageView.setVisibility(View.GONE);
        mineImageView.setVisibility(View.GONE);
        textView = (TextView) findViewById(R.id.textView11);
        textView.setText("@我的评论");
        // A stored value of exactly "true" shows the "@" dot; any other value hides it.
        if (PhoneBaseUtil.getShareData(this, "checkpoint").equals("true")) {
            setminepoint();
        } else {
            delminepoint();
        }
        /**
         * 注册广播接收器
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_app_action");
        registerReceiver(exitReceiver, filter);
    }

    /**
     * Dot setters only change visibility; they assume onCreate has found the views, as calls
     * before that would hit null fields.
     */
    public void setsyspoint() {
        sysImageView.setVisibility(View.VISIBLE);
    }

    public void delsyspoint() {
        sysImageView.setVisibility(View.GONE);
    }

    public void setminepoint() {
        mineImageView.setVisibility(View.VISIBLE);
    }

    public void delminepoint() {
        mineImageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mymessage_back:
                finish();
                // overridePendingTransition is called right after finish so the slide-out applies
                // to this closing screen.
                if (IsShowFinishAnim) {
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
                }
                break;
            case R.id.system_message:// 系统消息
                Toast.makeText(MyMessageActivity.this, "暂无系统消息", Toast.LENGTH_SHORT).show();
                break;
            case R.id.mine_message:// @我的消息
                Intent intent2 = new Intent(this, MsgListActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here (true) so the animated finish replaces the default one;
        // other keys go to the default handling.
        boolean back = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_bottom_out);
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-read on restart so the dot reflects changes made while another screen, such as
        // MsgListActivity, was in front.
        if (PhoneBaseUtil.getShareData(this, "checkpoint").equals("true")) {
            setminepoint();
        } else {
            delminepoint();
        }
    }

    //进入动画或者退出动画
    private boolean IsShowFinishAnim = false;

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped so a receiver that is not registered only logs an error instead of failing
        // onDestroy.
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes this screen when the app-wide "exit_app_action" broadcast arrives, which
     * MsgListActivity sends on sign-in expiry.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("exit_app_action".equals(intent.getAction())) {
                finish();
            }
        }
    };
}
