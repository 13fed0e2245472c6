/*
 * Builds the subjects screen: a top ad area plus a paged subject list, loaded over HTTP on
 * background threads and applied to the views through two Handlers. The constructor inflates the
 * layout, shows the loading dialog and starts the ad fetch. The first subject page is requested
 * only after the ad request succeeds. The worker threads hand results back to the handlers by
 * message code, and the handlers update the views. The scroll listener, workers and handlers share
 * the page number, last-page flag, loading flag and item list. A server status of 2 on the subject
 * request shows a re-login dialog.
 */
package com.zalrelia.yunma.layout.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.special.GradeSpecialActivity;
import com.zalrelia.beikeyunma.activity.special.SpecialSubjectListActivity;
import com.zalrelia.beikeyunma.activity.special.SpecialVideoPageActivity;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.adapter.ad.AdPagerAdapter;
import com.zalrelia.yunma.adapter.special.SpecialAdapter;
import com.zalrelia.yunma.util.DensityUtil;
import com.zalrelia.yunma.util.HttpUtil;
import com.zalrelia.yunma.util.ImageManager;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.util.Util;
import com.zalrelia.yunma.views.ChildViewPager;
import com.zalrelia.yunma.views.LoadingDialog;
import com.zalrelia.yunma.views.TwoButtonAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 专题界面布局
 */
public class SpecialLayout extends RelativeLayout {

    /**
     * Used as the context for views, dialogs and shared preferences, as the starter of every jump
     * Intent, and for finishing or checking whether the screen is finishing.
     */
    private Activity mActivity;
    private ChildViewPager ad_viewpager;

    private LinearLayout recommend_ad_point_linearlayout;
    private LoadingDialog waitDialog;

    private AdPagerAdapter adapter;
    /**
     * One full-size page view per ad image, filled only when there is more than one ad and then
     * handed to AdPagerAdapter.
     */
    private List<ImageView> views;
    /**
     * Holds the image URLs read in the carousel branch. Only its size is read, to decide whether
     * the carousel auto-advances.
     */
    private List<String> adImageUrl = new ArrayList<String>();
    /**
     * Written by the ad worker thread before it posts code 1, and read by adHandler only after
     * that message arrives.
     */
    private JSONArray ad_content;

    /**
     * Indicator dots in the same order as the ad pages, so dot i stands for ad i.
     */
    private List<ImageView> points;

    private ImageView ad_imageview;
    private TextView special_http_fail_textview;
    private LinearLayout special_http_fail_linearlayout;

    private ListView special_listview;
    /**
     * Page number of the subject list, starting at 1. It is raised before a next-page request and
     * lowered again if that request fails.
     */
    private int pn = 1;
    /**
     * Page size sent as "num". A page shorter than this marks the end of the list.
     */
    private final static int NUM = 10;
    /**
     * Set by the worker once a page comes back with fewer than NUM entries. After that, no more
     * pages are requested and the footer is removed.
     */
    private boolean IsLastPage = false;

    /**
     * Backs SpecialAdapter and is changed only on the main thread, by specialHandler. Click
     * positions index into it directly.
     */
    private List<HashMap<String, Object>> bookData = new ArrayList<HashMap<String, Object>>();
    /**
     * The loading-more footer, created once in initListView. It is kept so refreshList can remove
     * that same view.
     */
    private View footView;
    private SpecialAdapter specialAdapter;
    /**
     * Guards against overlapping page requests. It is set before a request starts and cleared by
     * specialHandler for result codes 1, 2 and 3.
     */
    private boolean IsLoading = false;

    /**
     * The field initializers for the runnables and handlers run before this body, so they already
     * exist when initViews starts the first thread.
     */
    public SpecialLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        initViews();
    }

    /**
     * Finds the child views and wires the back, item-click and retry listeners. It then shows the
     * loading dialog and starts the ad request, which in turn starts the subject request.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.special_layout, this);
        waitDialog = new LoadingDialog(mActivity);


        ad_viewpager = (ChildViewPager) findViewById(R.id.ad_viewpager);
        ad_imageview = (ImageView) findViewById(R.id.ad_imageview);
        recommend_ad_point_linearlayout = (LinearLayout) findViewById(R.id.recommend_ad_point_linearlayout);

        special_listview = (ListView) findViewById(R.id.special_listview);
        special_http_fail_linearlayout = (LinearLayout) findViewById(R.id.special_http_fail_linearlayout);
        special_http_fail_textview = (TextView) findViewById(R.id.special_http_fail_textview);

        ImageView special_back_imageview = (ImageView) findViewById(R.id.special_back_imageview);
        ImageManager.from(mActivity).displayResourceImage(special_back_imageview, R.drawable.back_to);

        special_back_imageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        views = new ArrayList<ImageView>();
        // The adapter is given the same list object that specialHandler appends to later, so
        // notifyDataSetChanged is enough to show new pages.
        specialAdapter = new SpecialAdapter(mActivity, bookData);
        special_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 底部加载视图不是专题条目
                if (position >= bookData.size()) {
                    return;
                }
                // Values are stored as strings, so they are turned back into int. Types 0 to 4
                // each open a different screen, and any other number does nothing. A non-numeric
                // value would throw NumberFormatException here.
                int jumpwhere_type = Integer.parseInt(String.valueOf(bookData.get(position).get("jumpwhere_type")));

                if (jumpwhere_type == 0) {

                    Intent intent = new Intent(mActivity, GradeSpecialActivity.class);
                    intent.putExtra("topic", String.valueOf(bookData.get(position).get("topic")));
                    intent.putExtra("video_type", Integer.parseInt(String.valueOf(bookData.get(position).get("video_type"))));

                    mActivity.startActivity(intent);

                } else if (jumpwhere_type == 1) {

                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    // The suffix is appended unconditionally, so a URL without its own query
                    // string ends up with "&fm=ios" and no "?".
                    intent.putExtra("url", String.valueOf(bookData.get(position).get("jumpwhere_url")) + "&fm=ios");
                    intent.putExtra("title", String.valueOf(bookData.get(position).get("title")));
                    mActivity.startActivity(intent);

                } else if (jumpwhere_type == 2) {

                    Intent intent = new Intent(mActivity, SpecialSubjectListActivity.class);
                    // The same infoid is sent under both the all_info_id and info_id keys.
                    intent.putExtra("all_info_id", String.valueOf(bookData.get(position).get("jumpwhere_infoid")));
                    intent.putExtra("info_id", String.valueOf(bookData.get(position).get("jumpwhere_infoid")));
                    intent.putExtra("topic", String.valueOf(bookData.get(position).get("topic")));
                    intent.putExtra("title", String.valueOf(bookData.get(position).get("title")));
                    mActivity.startActivity(intent);
                } else if (jumpwhere_type == 3) {

                    String jumpwhere_url = String.valueOf(bookData.get(position).get("jumpwhere_url"));

                    // The token is added in one of two ways. "page?id=5&userToken=" becomes
                    // "page?id=5&userToken=TOKEN&play=no", and "page" becomes
                    // "page?userToken=TOKEN&play=no". A URL that already has "userToken=" in the
                    // middle is left unchanged.
                    if (jumpwhere_url.endsWith("userToken=")) {
                        jumpwhere_url = jumpwhere_url + PhoneBaseUtil.getShareData(mActivity, "user_token") + "&play=no";
                    } else if (jumpwhere_url.indexOf("userToken=") < 0) {
                        jumpwhere_url = jumpwhere_url + "?userToken=" + PhoneBaseUtil.getShareData(mActivity, "user_token") + "&play=no";
                    }

                    Intent intent = new Intent(mActivity, WebVideoPageActivity.class);
                    intent.putExtra("url", jumpwhere_url);
                    intent.putExtra("title", String.valueOf(bookData.get(position).get("title")));
                    mActivity.startActivity(intent);

                } else if (jumpwhere_type == 4) {

                    Intent intent = new Intent(mActivity, SpecialVideoPageActivity.class);
                    intent.putExtra("info_id", String.valueOf(bookData.get(position).get("jumpwhere_infoid")));
                    intent.putExtra("title", String.valueOf(bookData.get(position).get("title")));
                    mActivity.startActivity(intent);
                }
            }
        });

        // Retry from the initial state restarts the ad request, which then chains into the subject
        // request again.
        special_http_fail_textview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                waitDialog.show();
                new Thread(adRunnable).start();
            }
        });

        // Starts hidden; the failure panel appears only when adHandler or specialHandler gets a
        // failure code.
        special_http_fail_linearlayout.setVisibility(View.GONE);
        waitDialog.show();
        new Thread(adRunnable).start();
    }

    /**
     * Background request for the ad images. It posts code 1 on status 1, code 3 with the server's
     * errorTopic on any other status, and code 2 when parsing or field access throws.
     */
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {

            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            // The signature is computed over the parameters before it is added, so it does not
            // cover itself. Here the list is empty, so only the signature is sent.
            String signStr = Util.getSign(postData);
            postData.add(new BasicNameValuePair("signature", signStr));

            HttpUtil httpUtil = new HttpUtil();
            String result = httpUtil.postMsg("http://www.host.example/api/ad/focuspic", postData);
            JSONTokener jsonTokener = new JSONTokener(result);

            try {

                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                int status = jsonObject.getInt("status");
                if (status == 1) {

                    ad_content = jsonObject.getJSONArray("content");

                    Message msg = new Message();
                    msg.what = 1;
                    adHandler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = jsonObject.getString("errorTopic");
                    adHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                adHandler.sendMessage(msg);
            }


        }
    };

    /**
     * Runs on the thread that constructs the layout. Code 1 builds the ad area and starts the
     * subject request, 2 shows the retry panel, 3 shows the server message, and 9 advances the
     * carousel.
     */
    Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The subject list is requested only after the ads load; an ad failure leaves
                    // the list unloaded until retry.
                    new Thread(specialRunnable).start();
                    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    // Each dot is 10 by 10 dp with a 5 dp margin on its left and right, converted
                    // to pixels for this device.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dipToPx(mActivity, 10), DensityUtil.dipToPx(mActivity, 10));
                    params.setMargins(DensityUtil.dipToPx(mActivity, 5), 0, DensityUtil.dipToPx(mActivity, 5), 0);
                    points = new ArrayList<ImageView>();

                    // A single ad is shown as a static image, with no dots, pager or timer. Zero
                    // ads take the carousel branch, where no pages or dots are made and no timer
                    // starts.
                    if (ad_content.length() == 1) {
                        ad_imageview.setVisibility(View.VISIBLE);
                        ad_viewpager.setVisibility(View.GONE);
                        try {
                            String imgurl = ad_content.getJSONObject(0).getString("imgurl");
                            ImageManager.from(mActivity).displayImage(ad_imageview, imgurl, R.drawable.loading_image,
                                    ad_imageview.getWidth(), ad_imageview.getHeight());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        ad_imageview.setVisibility(View.GONE);
                        ad_viewpager.setVisibility(View.VISIBLE);

                        // An entry whose imgurl cannot be read is skipped, with no page and no
                        // dot, so the lists stay aligned. Only the first dot starts highlighted.
                        for (int i = 0; i < ad_content.length(); i++) {
                            try {

                                String imgurl = ad_content.getJSONObject(i).getString("imgurl");
                                adImageUrl.add(imgurl);

                                ImageView imageView = new ImageView(mActivity);
                                imageView.setLayoutParams(adParams);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                ImageManager.from(mActivity).displayImage(imageView, imgurl, R.drawable.loading_image,
                                        ad_viewpager.getWidth(), ad_viewpager.getHeight());
                                views.add(imageView);

                                ImageView point = new ImageView(mActivity);
                                point.setLayoutParams(params);
                                if (i == 0) {
                                    point.setBackgroundResource(R.drawable.ad_point_select_shape);
                                } else {
                                    point.setBackgroundResource(R.drawable.ad_point_shape);
                                }
                                recommend_ad_point_linearlayout.addView(point);
                                points.add(point);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter = new AdPagerAdapter(views);
                        ad_viewpager.setAdapter(adapter);

                        ad_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                for (int i = 0; i < points.size(); i++) {
                                    // The modulo maps any pager position to a dot. With 3 ads,
                                    // position 100 highlights dot 1 and position 101 highlights
                                    // dot 2.
                                    if (position % points.size() == i) {
                                        points.get(i).setBackgroundResource(R.drawable.ad_point_select_shape);
                                    } else {
                                        points.get(i).setBackgroundResource(R.drawable.ad_point_shape);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        // The pager jumps to position 100 and a tick (code 9) is scheduled 5
                        // seconds out. This happens only when more than one image URL was read.
                        if (adImageUrl.size() > 1) {
                            ad_viewpager.setCurrentItem(100);
                            this.sendEmptyMessageDelayed(9, 5000);
                        }
                    }
                    break;
                case 2:

                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    special_http_fail_linearlayout.setVisibility(View.VISIBLE);
                    // Replaces the initial retry listener with one that also hides the panel
                    // before restarting the ad request.
                    special_http_fail_textview.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            special_http_fail_linearlayout.setVisibility(View.GONE);
                            waitDialog.show();
                            new Thread(adRunnable).start();
                        }
                    });

                    break;

                case 3:
                    Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    break;
                case 9:
                    // Moves one page forward every 5 seconds. It reschedules itself only while the
                    // activity is not finishing.
                    int oldlist_index = ad_viewpager.getCurrentItem();
                    ad_viewpager.setCurrentItem(oldlist_index + 1);
                    // 离开页面后不再翻页
                    if (!mActivity.isFinishing()) {
                        this.sendEmptyMessageDelayed(9, 5000);
                    }
                    // In the carousel case, the first tick also closes the loading dialog if
                    // specialHandler has not already done so.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Background request for one subject page, using the current pn. On status 1 it posts code 1
     * with the parsed page, on status 2 code 33, on any other status code 3 with errorTopic, and
     * code 2 on any exception.
     */
    Runnable specialRunnable = new Runnable() {
        @Override
        public void run() {

            // Also set here so the first page, which is started from adHandler rather than the
            // scroll listener, is guarded as well.
            IsLoading = true;
            List<NameValuePair> postData = new ArrayList<NameValuePair>();
            postData.add(new BasicNameValuePair("num", NUM + ""));
            postData.add(new BasicNameValuePair("pn", pn + ""));
            // The token is read from shared data and signed along with num and pn. The signature
            // is added last so it is not part of its own input.
            postData.add(new BasicNameValuePair("userToken", PhoneBaseUtil.getShareData(mActivity, "user_token")));

            String signStr = Util.getSign(postData);
            postData.add(new BasicNameValuePair("signature", signStr));

            HttpUtil httpUtil = new HttpUtil();
            String result = httpUtil.postMsg("https://www.host.example/api/subjects/subjectslist", postData);
            JSONTokener jsonTokener = new JSONTokener(result);

            try {

                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    JSONArray content = jsonObject.getJSONArray("content");
                    // 这一页在此填好，由specialHandler加到界面上的列表
                    List<HashMap<String, Object>> bookData = new ArrayList<HashMap<String, Object>>();

                    for (int i = 0; i < content.length(); i++) {

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("cover", String.valueOf(content.getJSONObject(i).getString("img_url")));
                        map.put("title", String.valueOf(content.getJSONObject(i).getString("title")));
                        map.put("content", String.valueOf(content.getJSONObject(i).getString("description")));
                        map.put("topic", String.valueOf(content.getJSONObject(i).getString("topic")));
                        map.put("grade", String.valueOf(content.getJSONObject(i).getString("grade")));
                        map.put("subject", String.valueOf(content.getJSONObject(i).getString("subjects")));
                        map.put("video_type", String.valueOf(content.getJSONObject(i).getString("video_type")));
                        map.put("jumpwhere_type", String.valueOf(content.getJSONObject(i).getString("jumpwhere_type")));
                        map.put("jumpwhere_url", String.valueOf(content.getJSONObject(i).getString("jumpwhere_url")));
                        map.put("jumpwhere_infoid", String.valueOf(content.getJSONObject(i).getString("jumpwhere_infoid")));

                        bookData.add(map);
                    }

                    // With 25 subjects, pages of 10, 10 and 5 come back, and the third sets the
                    // flag. If the total is an exact multiple of 10, the flag is set only by a
                    // following empty page.
                    if (content.length() < NUM) {
                        IsLastPage = true;
                    }

                    // The page travels as the message object, so the field list is appended on the
                    // main thread and not by this worker.
                    specialHandler.sendMessage(specialHandler.obtainMessage(1, bookData));

                } else if (status == 2) {
                    // Status 2 is handled on the main thread as the re-login prompt.
                    specialHandler.sendEmptyMessage(33);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = jsonObject.getString("errorTopic");
                    specialHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                specialHandler.sendEmptyMessage(2);
            }

        }
    };

    /**
     * Applies subject results on the main thread. After any code it closes the loading dialog if
     * it is still showing.
     */
    Handler specialHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first page sets up the footer, adapter and scroll listener. Later pages
                    // only refresh, since the adapter already shares bookData.
                    bookData.addAll((List<HashMap<String, Object>>) msg.obj);
                    if (pn == 1) {
                        initListView();
                    } else {
                        refreshList();
                    }
                    IsLoading = false;
                    break;
                case 2:
                    // A first-page failure shows the retry panel, whose click repeats only the
                    // subject request. A later-page failure shows a toast instead.
                    if (pn == 1) {
                        special_http_fail_linearlayout.setVisibility(View.VISIBLE);
                        special_http_fail_textview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                special_http_fail_linearlayout.setVisibility(View.GONE);
                                waitDialog.show();
                                new Thread(specialRunnable).start();
                            }
                        });
                    } else {
                        Toast.makeText(mActivity, "获取数据失败！", Toast.LENGTH_SHORT).show();
                        // 下次滑到底部时再加载失败的那一页
                        pn--;
                    }
                    IsLoading = false;
                    break;
                case 3:
                    Toast.makeText(mActivity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    IsLoading = false;
                    break;
                case 33:
                    // Passes this handler with codes 34 and 35, which are handled by the cases
                    // below. It cannot be dismissed by back or an outside touch, and it is not
                    // shown if the activity is already finishing.
                    TwoButtonAlertDialog alertDialog = new TwoButtonAlertDialog(mActivity, mActivity.getString(R.string.login_unused),
                            this, 34, 35, mActivity.getString(R.string.login_again), mActivity.getString(R.string.exit_app));
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    if (!mActivity.isFinishing()) {
                        alertDialog.show();
                    }
                    break;
                case 34:
                    // Both cases broadcast exit_app_action. Code 34 first opens the login screen.
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    mActivity.sendBroadcast(new Intent("exit_app_action"));
                    break;
                case 35:
                    mActivity.sendBroadcast(new Intent("exit_app_action"));
                    break;
            }
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    };

    /**
     * 初始化列表
     */
    public void initListView() {
        // The footer is inflated every time, but it is attached only when more pages may follow.
        // If the first page is already the last, it is never added.
        footView = LayoutInflater.from(mActivity).inflate(R.layout.listview_loading_footer, null);
        // addFooterView comes before setAdapter, which older Android versions require.
        if (!IsLastPage) {
            special_listview.addFooterView(footView);//如果不是最后一页，添加一个底部提示加载更多
        }
        special_listview.setAdapter(specialAdapter);
        special_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Each time scrolling comes to rest, one next page is requested, unless the
                    // end is reached or a request is in flight. Setting IsLoading here, before the
                    // thread starts, stops a second idle event from starting another request.
                    if (!IsLastPage && !IsLoading) {
                        IsLoading = true;
                        pn += 1;
                        new Thread(specialRunnable).start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Called on the main thread for pages after the first, once specialHandler has appended them
     * to bookData.
     */
    public void refreshList() {
        // Once the last page has arrived, the footer is removed because no more pages will be
        // requested.
        if (IsLastPage) {
            special_listview.removeFooterView(footView);//最后一页，则移除底部显示加载更多的提示
        }
        specialAdapter.notifyDataSetChanged();
    }
}
