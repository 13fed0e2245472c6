/*
 * Shows one reply that mentions the user: the replier's name, the reply text with its quoted part
 * in grey, the time and avatar, and the original article in a WebView below. It also lists the
 * replies in the thread and lets the user post a new one. Two Runnables run on background threads,
 * each sending a signed form request and reporting back to the main-thread Handler by integer
 * code: 1 for posted, 26 for list loaded, 33 for session expired, 100 for server error, and 2 or 3
 * for failures. Dialog buttons send codes 20, 21, 34 and 35 into the same Handler. The Intent
 * extras read in onCreate fill the fields that both Runnables send, so they must be set before
 * either one runs.
 */
package com.zalrelia.beikeyunma.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.message.MineMsgListAdapter;
import com.zalrelia.yunma.bean.MsgListBean;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.ListViewForScrollView;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.RoundImageView;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;
import com.zalrelia.yunma.views.UpDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 评论回复界面
 */
@SuppressLint("JavascriptInterface")
public class MsgDetailActivity extends Activity implements View.OnClickListener{

    /**
     * The replier's name and the reply text; the text is coloured by splitting it at the first
     * "//@" in onCreate.
     */
    private TextView msg_detail_disscuesser,msg_detail_message; //@谁
    private TextView msgdetail_item_time;  //时间
    private String id;
    private WebView msg_detail_webView;  //原文内容展示
    private RoundImageView msg_detail_header_imageview;
    private EditText msg_edit_view;
    private TextView msg_edit_textview;
    private  LinearLayout msg_bottom_layout;
    private RelativeLayout minemsg_item_relattivelayout;
    private Button button;
    private UpDialog updataDialog;   //更新对话框
    /**
     * Filled from Intent extras in onCreate, except msg_main_text, which is the part of
     * msg_message before the first "//@" and is appended to every loaded item, and msg_cut_out,
     * which is derived from msg_message together with max.
     */
    private String info_id,user_logo,from_menber_id,from_member_belgon,msg_message,tid,msf_time,from_menber_id1,msg_main_text,msg_cut_out;
                   //info_id(文章id)、id(评论的id),user_logo(头像)
    private String webUrl = "";  // webUrl为WebView的地址
    private String username = "";//用户名
    private String creat_time = "";// 发布时间
    /**
     * username, creat_time, logo and mess hold the nickname, time, avatar and text of the reply
     * just posted, copied from the submit response in updata.
     */
    private String logo = "",mess="";
    private LoadingDialog waitDialog;
    private MineMsgListAdapter myMsgListAdapter;
    private ListViewForScrollView minemsglist_listview;
    private List<MsgListBean> list;
    private ScrollView scroll_view;
    /**
     * Nothing here changes this value, so case 21 of the handler always finishes the screen.
     */
    private int pn = 1;// 分页页码
    /**
     * Starts at 0, which equals RESULT_CANCELED. loaddata sets it to RESULT_OK after a successful
     * load, and both back paths pass it to setResult.
     */
    private int resultCode = 0;
    /**
     * Character limit for the reply box, computed in onCreate from the length of the shown reply.
     */
    private int max;
    private ImageView imageView;

    /**
     * Runs on a background thread. The signature is computed over id, remember_id and userToken
     * and only then appended, so it never covers itself. Its result reaches the UI only through
     * the handler.
     */
    private Runnable loaddata = new Runnable() {    //获取该评论下的所有评论
        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id",id));
            params.add(new BasicNameValuePair("remember_id",from_menber_id1));
            params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(MsgDetailActivity.this, "user_token")));
            String signStr = Util.getSign(params);
            params.add(new BasicNameValuePair("signature", signStr));
            String requestStr = new HttpUtil().postMsg("https://www.app-server.example/api/message/at_item", params);
            // status 1 means data, 2 means the login token is no longer valid, and anything else
            // carries a message in errorTopic. A missing key, or a body that is not a JSON object,
            // ends in the catch block and code 2.
            JSONTokener jsonTokener = new JSONTokener(requestStr);
            try {
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                int status = jsonObject.getInt("status");
                if (status==1){
                    JSONObject conJsonObject = jsonObject.getJSONObject("content");
                    JSONArray atlist = conJsonObject.getJSONArray("messageinfo");
                       // Each load replaces the list instead of adding to it, so case 26 always
                       // shows the full thread as returned.
                       list = new ArrayList<MsgListBean>();
                    for (int i=0;i<atlist.length();) {
                        MsgListBean msgListBean = new MsgListBean();
                        JSONObject item = atlist.getJSONObject(i);
                        msgListBean.setCreate_time(item.getString("create_time"));
                        msgListBean.setLogo(item.getString("logo"));
                        msgListBean.setRead(item.getString("read"));
                        // Appends the quoted original to every item in the same "//@" form as
                        // msg_message. For example, "ok" with from_member_belgon "Ann" and
                        // msg_main_text "hi" becomes "ok//@Ann:hi".
                        msgListBean.setMessage(item.getString("message")+"//@"+from_member_belgon+":"+msg_main_text);
                        msgListBean.setNickname(item.getString("nickname"));
                        msgListBean.setDel(item.getString("del"));
                        msgListBean.setId(item.getString("id"));
                        msgListBean.setInfo_id(item.getString("info_id"));
                        msgListBean.setMember_id(item.getString("member_id"));
                        msgListBean.setRemember_id(item.getString("remember_id"));
                        msgListBean.setState(item.getString("state"));
                        msgListBean.setTid(item.getString("tid"));
                        msgListBean.setType(item.getString("type"));
                        list.add(msgListBean);
                        i++;
                    }
                    // RESULT_OK tells the caller that the thread was fetched while this screen was
                    // open.
                    resultCode = RESULT_OK;//当请求结果中有数据 就修改状态码
                    handler.sendEmptyMessage(26);
                }else if (status==2){
                    handler.sendEmptyMessage(33);
                }else{
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = jsonObject.getString("errorTopic");
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Closes the loading dialog before code 2 opens the retry dialog.
                waitDialog.dismiss();
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * Posts the text in the input box as a reply. tid carries this comment's id and remember_id
     * carries the person being answered. The signature covers every field added before it.
     */
    private Runnable updata = new Runnable() {   //提交评论
        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("info_id",info_id));
            params.add(new BasicNameValuePair("member_id", PhoneBaseUtil.getShareData(MsgDetailActivity.this, "member_id")));
            params.add(new BasicNameValuePair("message", msg_edit_view.getText().toString()));
            params.add(new BasicNameValuePair("remember_id", from_menber_id1));
            params.add(new BasicNameValuePair("tid", id));
            params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(MsgDetailActivity.this, "user_token")));

            String signStr = Util.getSign(params);
            params.add(new BasicNameValuePair("signature", signStr));
            String requestStr = new HttpUtil().postMsg("https://www.app-server.example/api/message/at", params);
            JSONTokener jsonTokener = new JSONTokener(requestStr);
            try {
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                int status = jsonObject.getInt("status");
                if (status==1){
                    // Keeps the new reply's details, then code 1 reloads the whole thread instead
                    // of inserting this one item.
                    JSONObject updata = jsonObject.getJSONObject("content");
                    username = updata.getString("nickname");
                    logo = updata.getString("logo");
                    mess = updata.getString("message");
                    creat_time = updata.getString("create_time");
                    handler.sendEmptyMessage(1);
                }else{
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = jsonObject.getString("errorTopic");
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                waitDialog.dismiss();
                e.printStackTrace();
                // Code 3 shows a toast and re-enables the button that onClick disabled before
                // starting this thread.
                handler.sendEmptyMessage(3);
            }
        }
    };
    /**
     * Created in a field initializer on the main thread, so each case runs on the UI thread even
     * when the message was sent from a worker thread.
     */
    Handler handler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The submit dialog stays open until the reload reaches case 26, which dismisses
                // it and re-enables the button. The input bar is hidden right away.
                case 1:  //把回复内容添加到内容列表
                    updataDialog.show();
                    new Thread(loaddata).start();
                    msg_bottom_layout.setVisibility(View.GONE);
                    try{
                        //隐藏软键盘
                        HideKeyboard(msg_bottom_layout);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    Toast.makeText(MsgDetailActivity.this, "回复失败，请重试", Toast.LENGTH_SHORT).show();
                    button.setClickable(true);
                    break;

                case 2:
                    if (!isFinishing() && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    // The dialog gets this handler together with codes 20 and 21, which are
                    // handled below as retry and exit.
                    TwoButtonDialog twoButtonDialog = new TwoButtonDialog(MsgDetailActivity.this, getString(R.string.get_recommend_books_faild_connection_again), handler, 20, 21);
                    if (!isFinishing()) {
                        twoButtonDialog.show();
                    }
                    break;

                // Retry shows the loading dialog and runs the same load again, and that load ends
                // in case 26, 33, 100 or 2 once more.
                case 20:   //重新加载
                    if (!isFinishing()) {
                        waitDialog.show();
                        new Thread(loaddata).start();
                    }
                    break;

                case 21:  //退出
                    if (pn == 1) {
                        finish();
                    }
                    break;
                case 26:  //拉取数据成功

                    try {
                        waitDialog.dismiss();
                        updataDialog.dismiss();
                        button.setClickable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new adapter is built on the freshly replaced list on every successful
                    // load.
                    myMsgListAdapter= new MineMsgListAdapter(list,MsgDetailActivity.this);
                    minemsglist_listview.setAdapter(myMsgListAdapter);
                    myMsgListAdapter.notifyDataSetChanged();
                    // Sent after every successful load, including the first one made when the
                    // screen opens.
                    sendBroadcast(new Intent("action_query_my_message"));
                    break;
                case 33:
                    // Inside the handler, this refers to the Handler itself, so codes 34 and 35
                    // come back here. The dialog cannot be cancelled, so the user has to choose
                    // one of the two buttons.
                    TwoButtonAlertDialog loginUnusedDialog = new TwoButtonAlertDialog(MsgDetailActivity.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
                    loginUnusedDialog.setCancelable(false);
                    loginUnusedDialog.setCanceledOnTouchOutside(false);
                    if (!isFinishing()) {
                        loginUnusedDialog.show();
                    }
                    break;
                case 34:
                    // Opens login and then broadcasts exit, which the receiver registered in
                    // onCreate also catches, so this screen finishes too.
                    startActivity(new Intent(MsgDetailActivity.this, LoginActivity.class));
                    sendBroadcast(new Intent("exit_app_action"));
                    break;
                case 35:
                    sendBroadcast(new Intent("exit_app_action"));
                    break;
                case 100:
                    // Shows the server's errorTopic text and unlocks the button for the failed
                    // request.
                    waitDialog.dismiss();
                    button.setClickable(true);
                    Toast.makeText(MsgDetailActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView for the no-title feature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.msg_detail_layout);
        waitDialog = new LoadingDialog(this);
        updataDialog = new UpDialog(this);
        msg_detail_disscuesser = (TextView) findViewById(R.id.msg_detail_disscuesser);//评论回复人的名字
        msg_detail_message = (TextView) findViewById(R.id.msg_detail_message);//评论回复人说的话
        msgdetail_item_time = (TextView) findViewById(R.id.msgdetail_item_time);//时间
        msg_detail_webView = (WebView) findViewById(R.id.msg_detail_webView);
        msg_detail_header_imageview = (RoundImageView) findViewById(R.id.msg_detail_header_imageview);
        msg_edit_view = (EditText) findViewById(R.id.msg_edit_view);
        msg_edit_textview = (TextView) findViewById(R.id.msg_edit_textview);
        msg_bottom_layout= (LinearLayout) findViewById(R.id.msg_bottom_layout);
        minemsg_item_relattivelayout  = (RelativeLayout) findViewById(R.id.minemsg_item_relattivelayout);
        minemsg_item_relattivelayout.setOnClickListener(this);
        button = (Button) findViewById(R.id.msg_updata_button);
        minemsglist_listview = (ListViewForScrollView) findViewById(R.id.minemsglist_listview);
        button.setOnClickListener(this);

        Intent intent =getIntent();
        id=intent.getStringExtra("id");  //评论的id
        info_id=intent.getStringExtra("info_id");  //文章的id
        user_logo=intent.getStringExtra("user_logo");  //头像
        from_menber_id=intent.getStringExtra("from_menber_id");
        from_member_belgon= intent.getStringExtra("from_member_belgon");
        msg_message= intent.getStringExtra("msg_message");
        tid= intent.getStringExtra("tid");
        msf_time= intent.getStringExtra("msf_time");
        from_menber_id1= intent.getStringExtra("from_menber_id1");
        // The extras msg_message and from_member_belgon must be present, because their length is
        // read below.
        msg_detail_disscuesser.setText(from_member_belgon);//评论发布者
        msg_edit_view.setHint("@"+from_member_belgon);
        msg_edit_view.setHintTextColor(R.color.light_gray);

        //根据回复内容的长度计算输入框允许输入的字符数量
        if((msg_message.length()-from_member_belgon.length())>=50){//因为我们输入的不能超过100个
            // Case where the reply, less the name, has 50 or more characters. For example, a
            // 60-character message with a 5-character name gives 55, so max is 100 and msg_cut_out
            // keeps the first 49 characters.
            max =100;
            msg_edit_textview.setText("0/"+max);

            msg_cut_out = msg_message.substring(0, 49);
        }else{
            // Otherwise the limit is 150 minus the full reply length. For example, a 40-character
            // message with a 5-character name gives 35, which is under 50, so max is 110.
            max =150-msg_message.length();//计算获取在最大输入框内容减除回复内容后剩余字符个数
            msg_edit_textview.setText("0/" + max);

            msg_cut_out = msg_message;
        }
        // The LengthFilter stops input at max, so the watcher below sees at most max characters.
        msg_edit_view.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});//设置输入框的最大长度
        msg_edit_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();  //获取输入字符串的个数

                // With max 100, 99 characters show "99/100" and a blue button. Reaching 100 shows
                // the toast, "100/100", and a white button with grey text.
                if (number < max) {
                    msg_edit_textview.setText(number + "/" + max);
                    button.setBackgroundResource(R.drawable.shape_bg_blue_corner);
                    button.setTextColor(getResources().getColor(R.color.white));
                } else {  //超出限定字数
                    Toast.makeText(MsgDetailActivity.this, "不能再输入了～", Toast.LENGTH_SHORT).show();
                    msg_edit_textview.setText(max + "/" + max);
                    button.setBackgroundResource(R.drawable.shape_bg_white);
                    button.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });



        // split returns the whole string when there is no "//@", so msg_main_text is then the full
        // message and all of it is drawn in black.
        String[] spStr = msg_message.split("//@");//按“//@”切割，区分自己的回复与被回复的内容
        msg_main_text = spStr[0];

        SpannableStringBuilder style = new SpannableStringBuilder(msg_message);
        // Colours the own text black and the quoted remainder light grey. For "hi//@Ann:yo",
        // characters 0 to 2 are black and 2 to 11 are grey.
        style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, msg_main_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.LTGRAY), msg_main_text.length(), msg_message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        msg_detail_message.setText(style);

        msgdetail_item_time.setText(msf_time);//添加时间
        // The avatar is a relative path joined to the server prefix and drawn at 80dp square.
        ImageManager.from(this).displayImage(msg_detail_header_imageview, "http://www.app-server.example/" + user_logo, R.drawable.loading_image, DensityUtil.dipToPx(this, 80), DensityUtil.dipToPx(this, 80));//头像
        //查看原文
        webUrl =  "https://www.app-server.example/player/" +info_id + "?fm=ios&userToken=" + PhoneBaseUtil.getShareData(this, "user_token")+"&play=no";
        // Exposes this activity to page scripts as "yunmaWebView", only on API 17 and above, where
        // pages can reach only methods annotated with @JavascriptInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            msg_detail_webView.addJavascriptInterface(this, "yunmaWebView");
        }
        // Settings are applied before loadUrl so that the first page load already uses them.
        webViewSetting();
        msg_detail_webView.loadUrl(webUrl);

        imageView= (ImageView) findViewById(R.id.msg_detail_back);
        imageView.setOnClickListener(this);

        // The first load of the thread starts as soon as the views and fields are ready.
        new Thread(loaddata).start();

        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_app_action");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(exitReceiver,filter);//注册退出广播
    }

    /**
     * WebView 参数设置
     */
    private void webViewSetting() {
        // 获得设置属性
        WebSettings ws = msg_detail_webView.getSettings();

        ws.setJavaScriptEnabled(true); // 支持js
        // 开启 JS 回调
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 取消缓存
        // Pages loaded here see the platform's user agent followed by " Rong/2.0".
        String USER_AGENT_STRING = ws.getUserAgentString() + " Rong/2.0";
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        ws.setUserAgentString(USER_AGENT_STRING);
        ws.setSupportZoom(false);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setLoadWithOverviewMode(true);
        ws.setGeolocationEnabled(true);  //启用地理定位
        // 开启 DOM storage API 功能
        ws.setDomStorageEnabled(true);
        //开启 database storage API 功能
        ws.setDatabaseEnabled(true);
        ws.setJavaScriptEnabled(true);//设置支持javascript脚本
        ws.setPluginState(WebSettings.PluginState.ON);//设置允许插件进入页面
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
        // Turns on hardware acceleration for the whole window, not only for the WebView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    }
    /**
     * Hides the keyboard through the window token of the given view. Nothing is done when the
     * input method manager is not active.
     */
    public static void HideKeyboard(View v)
    {
        InputMethodManager imm = ( InputMethodManager ) v.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );
        if ( imm.isActive( ) ) {
            imm.hideSoftInputFromWindow( v.getApplicationWindowToken( ) , 0 );
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.msg_updata_button:  //回复

                // toString never returns null, so in practice only empty text is rejected. Text
                // made only of spaces is still sent.
                if(msg_edit_view.getText().toString()==null || msg_edit_view.getText().toString().equals("")){
                    Toast.makeText(MsgDetailActivity.this,"回复内容不能为空",Toast.LENGTH_SHORT).show();

                }else {
                    //提交回复
                    new Thread(updata).start();
                    // The button stays disabled until case 3, 26 or 100 turns it back on, which
                    // blocks double submits.
                    button.setClickable(false);
                }
                break;
            case   R.id.minemsg_item_relattivelayout:
                // Tapping the reply header opens the input bar with an empty box and the "@name"
                // hint, and hides the keyboard.
                msg_bottom_layout.setVisibility(View.VISIBLE);
                button.setBackgroundResource(R.drawable.shape_bg_blue_corner);  //点击后
                button.setTextColor(getResources().getColor(R.color.white));
                msg_edit_view.setText("");//清空输入内容
                msg_edit_view.setHint("@" + from_member_belgon);
                msg_edit_view.setHintTextColor(R.color.light_gray);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                break;
            case    R.id.msg_detail_back://返回
                // The back arrow and the back key both return resultCode before closing.
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //点击手机的返回键
        // The back key is consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(resultCode);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The statistics service's pause and resume calls are paired with the activity lifecycle.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    /**
     * Finishes this screen when any part of the app broadcasts exit_app_action, including the
     * handler's own cases 34 and 35.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("exit_app_action".equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and the catch keeps onDestroy from failing in that case.
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
