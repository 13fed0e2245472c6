/*
 * Shows the signed-in user's "@" comment messages as a paged list, and lets the user open, delete
 * one or delete all of them. Each request runs on a plain Thread as a Runnable that posts a signed
 * form to the server. Each result comes back as a Message to the handler, which switches on `what`
 * codes to update the shared `list`, the adapter and the footer or to show dialogs. Dialogs are
 * given the handler plus two codes, so the user's choice re-enters the same switch. Paging state
 * (`pn`, `count`, `IsLoading`) is written on worker threads and read on the UI thread. An
 * "exit_app_action" broadcast finishes the screen.
 */
package com.zalrelia.beikeyunma.activity.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.yunma.adapter.message.MyMsgListAdapter;
import com.zalrelia.yunma.bean.MsgListBean;
import com.zalrelia.yunma.constant.Constants;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.DeleteDataDialog;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;
import com.zalrelia.yunma.views.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MsgListActivity extends Activity implements View.OnClickListener {
    /**
     * Created once, by the first successful page load in the handler, and rebuilt after a
     * delete-all; while null, taps that depend on it are skipped.
     */
    private MyMsgListAdapter myMsgListAdapter;
    private ListView msglist_listview;
    private ProgressDialog dialog;
    private LoadingDialog waitDialog;
    private TextView minemsg_list_title;
    private ImageView deleteImageView;
    /*****************************
     * 本页面用到的参数
     ******************************/
    private int pn = 1;
    /**
     * Total number of messages on the server, taken from the latest response; more pages are
     * fetched only while it exceeds the number of rows loaded.
     */
    private int count = 0;
    private View footView;
    private ImageView mymessagelist_back;
    /**
     * Set on the UI thread before a scroll-triggered fetch and cleared at the end of Getmsglist
     * whatever the outcome, so at most one scroll fetch is started at a time.
     */
    private boolean IsLoading = false;
    /**
     * Rows on screen, shared by reference with the adapter, so adding to or clearing it followed
     * by notifyDataSetChanged is enough to redraw; only the handler changes it.
     */
    List<MsgListBean> list = new ArrayList<MsgListBean>();
    /**
     * Id of the message last tapped or long-pressed; deleteone sends this value, so it must be set
     * before code 101 reaches the handler.
     */
    private String id;
    private String info_id;
    private String user_logo;
    private String from_menber_id;
    private String from_menber_id1;
    private String from_member_belgon;
    private String msg_message;
    private String msf_time;
    private String tid;
    /**
     * Row index saved on tap so onActivityResult knows which row to mark read.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        setContentView(R.layout.minemsglist_layout);
        waitDialog = new LoadingDialog(this);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        mymessagelist_back = (ImageView) findViewById(R.id.mymessagelist_back);
        mymessagelist_back.setOnClickListener(this);
        minemsg_list_title = (TextView) findViewById(R.id.minemsg_list_title);
        minemsg_list_title.setText("@我的评论");
        msglist_listview = (ListView) findViewById(R.id.msglist_listview);
        deleteImageView = (ImageView) findViewById(R.id.msg_delete_imageView1);
        deleteImageView.setOnClickListener(this);
        // A long press on a message row asks for confirmation through a dialog wired to the
        // handler with code 101, which the handler turns into a deleteone run.
        msglist_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // 底部加载视图不是消息条目
                if (position >= list.size()) {
                    return false;
                }
                // Written through MsgListActivity.this because the parameter named id hides the
                // field.
                MsgListActivity.this.id = list.get(position).getId().toString();
                DeleteDataDialog dialog = new DeleteDataDialog(MsgListActivity.this, handler, 101);
                dialog.show();
                return false;
            }
        });
        msglist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                                    long itemId) {
                // 底部加载视图不是消息条目
                if (itemPosition >= list.size()) {
                    return;
                }
                // The row's fields are copied to fields and then into extras, so the detail screen
                // gets them without reading the list.
                position = itemPosition;
                id = list.get(itemPosition).getId().toString();
                info_id = list.get(itemPosition).getInfo_id().toString();
                user_logo = list.get(itemPosition).getLogo().toString();
                from_menber_id = list.get(itemPosition).getRemember_id().toString();
                from_menber_id1 = list.get(itemPosition).getMember_id().toString();
                from_member_belgon = list.get(itemPosition).getNickname().toString();
                msg_message = list.get(itemPosition).getMessage().toString();
                msf_time = list.get(itemPosition).getCreate_time().toString();
                tid = list.get(itemPosition).getTid().toString();
                Intent intent = new Intent(MsgListActivity.this, MsgDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("info_id", info_id);
                intent.putExtra("user_logo", user_logo);
                intent.putExtra("from_menber_id", from_menber_id);
                intent.putExtra("from_menber_id1", from_menber_id1);
                intent.putExtra("from_member_belgon", from_member_belgon);
                intent.putExtra("msg_message", msg_message);
                intent.putExtra("msf_time", msf_time);
                intent.putExtra("tid", tid);
                // Started for a result so that on return onActivityResult can mark this row read.
                startActivityForResult(intent, Constants.RequestCode.QUERY_MY_MSG);
            }
        });
        // First page load; the handler dismisses waitDialog on whatever message comes back.
        waitDialog.show();
        new Thread(Getmsglist).start();
        /**注册广播接收器*/
        IntentFilter filter = new IntentFilter();
        // The same action string is handled by exitReceiver and sent by handler codes 34 and 35.
        filter.addAction("exit_app_action");
        registerReceiver(exitReceiver, filter);
    }

    /**
     * Called after a later page is appended: drops the footer once every row is loaded, else
     * re-adds it if absent. Example: count 25, 20 rows loaded keeps the footer; after the next
     * page 25 rows are loaded and it is removed.
     */
    private void refreshList() {
        if (count <= list.size()) {
            msglist_listview.removeFooterView(footView);
        } else if (msglist_listview.getFooterViewsCount() == 0) {
            msglist_listview.addFooterView(footView);
        }
        myMsgListAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches page `pn` on a worker thread and reports through the handler: 1 with the new rows,
     * 33 when status is 2, 1000 with the server's errorTopic for any other status, 2 on any
     * exception (empty or null body, non-object JSON, a missing key).
     */
    private Runnable Getmsglist = new Runnable() {
        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // member_id and user_token are read from the stored user data each run, so a new
            // sign-in is picked up without restarting the screen.
            params.add(new BasicNameValuePair("member_id",
                    PhoneBaseUtil.getShareData(MsgListActivity.this, "member_id")));
            params.add(new BasicNameValuePair("pn", String.valueOf(pn)));
            params.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(MsgListActivity.this, "user_token")));
            // The signature is computed over the fields added before it and is appended last, so
            // it is not part of its own input.
            String signStr = Util.getSign(params);
            params.add(new BasicNameValuePair("signature", signStr));
            String content = new HttpUtil().postMsg("https://www.server.example/api/message/my_at", params);
            JSONTokener jsonTokener = new JSONTokener(content);
            try {
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    JSONObject conJsonObject = jsonObject.getJSONObject("content");
                    // Written from this worker thread; the handler and scroll listener read it
                    // afterwards on the UI thread.
                    count = conJsonObject.getInt("count");
                    JSONArray atlist = conJsonObject.getJSONArray("atlist");
                    // This page is filled here and added to the list on screen by the handler.
                    List<MsgListBean> list = new ArrayList<MsgListBean>();
                    for (int i = 0; i < atlist.length(); i++) {
                        MsgListBean msgListBean = new MsgListBean();
                        JSONObject item = atlist.getJSONObject(i);
                        msgListBean.setCreate_time(item.getString("create_time"));
                        msgListBean.setLogo(item.getString("logo"));
                        msgListBean.setRead(item.getString("read"));
                        msgListBean.setMessage(item.getString("message"));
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
                    }
                    // Only the built rows travel in the Message; the shared list is touched on the
                    // UI thread inside the handler.
                    handler.sendMessage(handler.obtainMessage(1, list));
                } else if (status == 2) {
                    handler.sendEmptyMessage(33);
                } else {
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = jsonObject.getString("errorTopic");
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Code 2 shows the retry dialog without changing pn, so retrying asks for the same
                // page.
                handler.sendEmptyMessage(2);
            }
            // Cleared only after the result has been posted, so a scroll that lands meanwhile
            // cannot start a second fetch.
            IsLoading = false;
        }
    };
    /**
     * Runs on the thread that created the activity and is the one place where UI and the shared
     * list are changed; dialogs given this handler post their button codes back here.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first for every code, so each reply ends the spinner that started its
            // request.
            waitDialog.dismiss();
            switch (msg.what) {
                case 1:
                    // The new page is appended to the rows already shown; on a reload after a
                    // single delete the list was cleared first, so it then holds page 1 only.
                    list.addAll((List<MsgListBean>) msg.obj);
                    // On the first load the footer must be added before setAdapter, because the
                    // footer is placed at the end of the list after the rows.
                    if (myMsgListAdapter == null) {
                        if (count > list.size()) {

                            footView = LayoutInflater.from(MsgListActivity.this)
                                    .inflate(R.layout.listview_loading_footer, null);
                            msglist_listview.addFooterView(footView);
                        }

                        myMsgListAdapter = new MyMsgListAdapter(list, MsgListActivity.this);
                        // The scroll listener is attached here, once, so paging only starts after
                        // a first page is shown.
                        msglist_listview.setAdapter(myMsgListAdapter);

                        // 添加滚动监听器
                        msglist_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                 int totalItemCount) {

                            }

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                                // Checked only when scrolling stops, not on every onScroll call,
                                // so one fling triggers at most one fetch.
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    // getCount includes the footer, so this is true when the last
                                    // row, or the footer when present, is in view.
                                    if (view.getLastVisiblePosition() == view.getCount() - 1) {//判定滑动到底部
                                        // Example: count 45 with 40 rows loaded and no fetch
                                        // running sets IsLoading, moves pn from 2 to 3 and loads
                                        // the remaining 5.
                                        if (count > list.size() && !IsLoading) {
                                            IsLoading = true;
                                            pn++;
                                            new Thread(Getmsglist).start();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // Later pages only redraw and adjust the footer; the adapter and listener
                        // already exist.
                        refreshList();
                    }
                    break;
                case 2:
                    // isFinishing guards each dialog so nothing is shown on a window that is
                    // closing.
                    if (!isFinishing() && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    // The retry dialog posts 20 to retry or 21 to give up.
                    TwoButtonDialog netdialog = new TwoButtonDialog(MsgListActivity.this,
                            getString(R.string.get_recommend_books_faild_connection_again), handler, 20, 21);
                    if (!isFinishing()) {
                        netdialog.show();
                    }

                    break;
                case 20:
                    // 重新加载失败的那一页
                    if (!isFinishing()) {
                        waitDialog.show();
                        new Thread(Getmsglist).start();
                    }
                    break;
                case 21:

                    // On the first page there is nothing to show, so giving up closes the screen.
                    // On later pages pn is stepped back; since IsLoading was already cleared, the
                    // next scroll to the bottom adds one again and asks for the same page.
                    // Example: page 3 fails, pn becomes 2, then 3 on the next scroll.
                    if (pn == 1) {
                        finish();
                    } else {
                        // 下次滑到底部时再加载失败的那一页
                        pn--;
                    }
                    break;
                // Sent by both delete runnables when the response cannot be parsed as JSON.
                case 3:
                    Toast.makeText(MsgListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                // Confirm code from the delete-all dialog in onClick; its cancel code, 99, falls
                // through to default.
                case 100:
                    new Thread(deleteall).start();
                    break;
                case 101:
                    new Thread(deleteone).start();
                    break;
                // msg.obj is the errorTopic string posted by Getmsglist.
                case 1000:
                    Toast.makeText(MsgListActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                // After delete-all the list is emptied and a fresh adapter set, with the footer
                // removed so no loading row remains.
                case 26:
                    Toast.makeText(MsgListActivity.this, "删除全部消息成功", Toast.LENGTH_SHORT).show();
                    list.clear();
                    msglist_listview.removeFooterView(footView);
                    myMsgListAdapter = new MyMsgListAdapter(list, MsgListActivity.this);
                    msglist_listview.setAdapter(myMsgListAdapter);
                    myMsgListAdapter.notifyDataSetChanged();
                    break;
                case 27:
                    Toast.makeText(MsgListActivity.this, "删除全部消息失败", Toast.LENGTH_SHORT).show();
                    break;
                case 28:
                    // The list is fetched again from its first page, in place of the rows shown.
                    list.clear();
                    // The adapter is redrawn empty before the refetch, so the deleted row does not
                    // linger while page 1 loads.
                    myMsgListAdapter.notifyDataSetChanged();
                    // Reset before the fetch starts, because Getmsglist reads pn when it runs.
                    pn = 1;
                    new Thread(Getmsglist).start();
                    break;
                // Status 2 from the list request: a dialog that cannot be dismissed offers signing
                // in again (34) or leaving (35).
                case 33:
                    TwoButtonAlertDialog logdialog = new TwoButtonAlertDialog(MsgListActivity.this, getString(R.string.login_unused), this, 34, 35, getString(R.string.login_again), getString(R.string.exit_app));
                    logdialog.setCancelable(false);
                    logdialog.setCanceledOnTouchOutside(false);
                    if (!isFinishing()) {
                        logdialog.show();
                    }
                    break;
                case 34:
                    startActivity(new Intent(MsgListActivity.this, LoginActivity.class));
                    // The login screen is started before the broadcast, so it stays open while
                    // this activity and others listening for the action finish.
                    sendBroadcast(new Intent("exit_app_action"));
                    break;
                case 35:
                    sendBroadcast(new Intent("exit_app_action"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes the message whose id is in the `id` field, then posts 28 on success (reload from
     * page 1), 27 on a non-1 status, or 3 when the body is not valid JSON.
     */
    Runnable deleteone = new Runnable() {
        public void run() {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("id", id));
            pairs.add(new BasicNameValuePair("member_id", PhoneBaseUtil.getShareData(MsgListActivity.this, "member_id")));
            pairs.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(MsgListActivity.this, "user_token")));
            String signStr = Util.getSign(pairs);
            // Signed like the list request: the signature covers the fields added before it and is
            // appended last.
            pairs.add(new BasicNameValuePair("signature", signStr));
            HttpUtil http = new HttpUtil();
            String json = http.postMsg("https://www.server.example/api/message/at_del", pairs);
            JSONTokener tokener = new JSONTokener(json);
            try {
                JSONObject content = (JSONObject) tokener.nextValue();
                if (content.getInt("status") == 1) {
                    Message msg = new Message();
                    msg.what = 28;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 27;
                    msg.obj = content.getString("errorTopic");
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                // Only JSONException is caught here, so failures other than bad JSON are not
                // turned into code 3.
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Deletes every "@" message of the user with one request; posts 26 on success, 27 on a non-1
     * status, or 3 on bad JSON.
     */
    Runnable deleteall = new Runnable() {
        public void run() {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("member_id", PhoneBaseUtil.getShareData(MsgListActivity.this, "member_id")));
            pairs.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(MsgListActivity.this, "user_token")));
            String signStr = Util.getSign(pairs);
            pairs.add(new BasicNameValuePair("signature", signStr));
            HttpUtil http = new HttpUtil();
            String json = http.postMsg("https://www.server.example/api/message/at_delall", pairs);
            JSONTokener tokener = new JSONTokener(json);
            try {
                JSONObject content = (JSONObject) tokener.nextValue();
                // Status 1 is the only success value; errorTopic is attached for other values,
                // though code 27 shows a fixed text.
                if (content.getInt("status") == 1) {
                    Message msg = new Message();
                    msg.what = 26;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 27;
                    msg.obj = content.getString("errorTopic");
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mymessagelist_back:
                finish();
                break;
            case R.id.msg_delete_imageView1:
                // The dialog posts 100 to the handler on confirm, which starts deleteall.
                TwoButtonDialog delall = new TwoButtonDialog(this, "是否删除全部数据？", handler, 100, 99);
                delall.show();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.RequestCode.QUERY_MY_MSG:
                if (resultCode == RESULT_OK) {
                    // Marks the saved row as read ("0") when the detail screen returns RESULT_OK;
                    // the adapter is redrawn only if it exists.
                    list.get(position).setRead("0");
                    if (myMsgListAdapter != null) {
                        myMsgListAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume so the statistics service records this screen's visible
        // time.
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
        // Unregistering throws if the receiver is not registered, so the error is only logged and
        // onDestroy still completes.
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes this screen when any part of the app broadcasts "exit_app_action", such as handler
     * codes 34 and 35.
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
