/*
 * Tests the topic screen SpecialActivity: an ad pager that advances on a timer and stops once the
 * screen finishes, and a list of ten topics plus a loading row that pages on scroll. It also
 * covers the failure panel and its retry, the screen each topic row opens, and a rejected session
 * token. Each test logs in the demo member first and clears StandInServer.offline afterwards, so a
 * test that fails while offline does not leave the server unreachable for the next one. open()
 * builds the activity without waiting, and each test waits for what it needs.
 */
package com.zalrelia.beikeyunma.activity.special;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private String token;
    private SpecialActivity topics;
    private ListView list;

    @Before
    public void logIn() throws Exception {
        token = Session.logIn(Session.DEMO_PHONE);
    }

    @After
    public void online() {
        // offline is static and shared by every test in the run.
        StandInServer.offline = false;
    }

    private void open() {
        topics = Robolectric.buildActivity(SpecialActivity.class).setup().get();
        list = topics.findViewById(R.id.special_listview);
    }

    @Test
    public void theAdsAdvanceByThemselvesAndTheTopicsPage() throws Exception {
        open();
        Wait.until(() -> list.getAdapter() != null);
        ViewPager ads = topics.findViewById(R.id.ad_viewpager);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(2, ((LinearLayout) topics.findViewById(R.id.recommend_ad_point_linearlayout)).getChildCount());
        // The pager starts at item 100 with two dots. Idling the main looper for five seconds
        // moves it by exactly one step, to 101, with no swipe.
        assertEquals(100, ads.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(101, ads.getCurrentItem());

        // Ten topics plus the loading row.
        assertEquals(10 + 1, list.getCount());
        assertEquals("https", StandInServer.SCHEMES.get("api/subjects/subjectslist"));
        Lists.tap(list, 10); // the loading row at the end opens nothing
        // A second page that fails comes on the next scroll.
        StandInServer.offline = true;
        Lists.scrollToEnd(list);
        // The failed page is reported by toast; clearing the flag lets the next scroll load it.
        Wait.until(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.offline = false;
        Lists.scrollToEnd(list);
        Lists.layOut(list);
        // After the retry the count is still 11 but the footer is gone, so the second page added
        // one topic.
        Wait.until(() -> list.getCount() == 11 && list.getFooterViewsCount() == 0);

        // Once the screen is left the ads stop turning.
        topics.finish();
        // The first five seconds after finish let any step already queued run; the item read then
        // must not change over ten more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int last = ads.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(last, ads.getCurrentItem());

        // With no focus ads there is nothing to page, and the topics are listed all the same.
        JSONObject data = StandInServer.start().data;
        // focus_ads is saved, emptied and restored in finally so later tests see the ads again.
        Object focusAds = data.get("focus_ads");
        data.put("focus_ads", new JSONArray());
        try {
            open();
            Wait.until(() -> list.getAdapter() != null && list.getCount() == 11);
        } finally {
            data.put("focus_ads", focusAds);
        }
    }

    @Test
    public void aFailedRequestShowsThePanelAndTappingItRetries() {
        // Offline from the start, the first load fails and shows the panel. After going online,
        // tapping the panel's text fills the list and hides the panel.
        StandInServer.offline = true;
        open();
        View panel = topics.findViewById(R.id.special_http_fail_linearlayout);
        Wait.until(() -> panel.getVisibility() == View.VISIBLE);
        StandInServer.offline = false;
        topics.findViewById(R.id.special_http_fail_textview).performClick();
        Wait.until(() -> list.getAdapter() != null && list.getCount() == 11);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void eachTopicOpensWhatItsJumpTypeSays() {
        open();
        Wait.until(() -> list.getAdapter() != null);
        Lists.tap(list, 0);
        Intent grade = Wait.nextScreen();
        assertEquals(GradeSpecialActivity.class.getName(), grade.getComponent().getClassName());
        assertEquals("t1", grade.getStringExtra("topic"));
        // getIntExtra falls back to 0 here, so reading 1 proves the extra was set.
        assertEquals(1, grade.getIntExtra("video_type", 0));
        Lists.tap(list, 1);
        Intent page = Wait.nextScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.host.example/pages/topic/t2?from=app&fm=ios", page.getStringExtra("url"));
        Lists.tap(list, 2);
        Intent group = Wait.nextScreen();
        assertEquals(SpecialSubjectListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g1", group.getStringExtra("info_id"));
        Lists.tap(list, 3);
        Intent player = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), player.getComponent().getClassName());
        // The player url carries the logged-in token between the video id and play=no.
        assertEquals("http://www.app-host.example/index.php/player/202?userToken=" + token + "&play=no", player.getStringExtra("url"));
        Lists.tap(list, 4);
        Intent video = Wait.nextScreen();
        assertEquals(SpecialVideoPageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("213", video.getStringExtra("info_id"));
    }

    @Test
    public void aLostSessionOffersToLogInAgainAndCloses() {
        // With an unknown token stored under user_token, opening the screen must show the
        // login_unused dialog. Its confirm button opens LoginActivity and finishes the topic
        // screen.
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", "no-such-token");
        open();
        Dialog dialog = Wait.dialogWith(R.id.call_alertdialog_message_textview);
        assertEquals(topics.getString(R.string.login_unused), ((TextView) dialog.findViewById(R.id.call_alertdialog_message_textview)).getText().toString());
        dialog.findViewById(R.id.call_alertdialog_confirm_textview).performClick();
        assertEquals(LoginActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        Wait.until(topics::isFinishing);
    }
}
