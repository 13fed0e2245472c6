/*
 * Drives the special video page with the VideoRootFrame player, whose numeric states the asserts
 * read: 5 playing, 4 paused and 1 idle, as that class documents. Each test logs in first. open()
 * builds the page for a video id and keeps the controller, activity and player in fields for the
 * test's later steps. onWifi sets a connected Wi-Fi network so play starts at once; without it the
 * page asks first, as offWifiItAsksFirst shows. Time moves forward by idling the main looper,
 * which also runs the player's scheduled end.
 */
package com.zalrelia.beikeyunma.activity.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialVideoPageActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void logIn() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
    }

    /**
     * Robolectric's shadow ConnectivityManager then reports an active, connected network of type
     * Wi-Fi.
     */
    private static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private SpecialVideoPageActivity page;
    private VideoRootFrame player;

    private ActivityController<SpecialVideoPageActivity> screen;

    /**
     * setup() creates, starts and resumes the activity with the id as its info_id extra. screen is
     * kept so a test can later pause, stop and destroy the same activity.
     */
    private void open(String video) {
        screen = Robolectric.buildActivity(SpecialVideoPageActivity.class, new Intent().putExtra("info_id", video)).setup();
        page = screen.get();
        player = page.findViewById(R.id.video_view);
    }

    @Test
    public void onWifiTheVideoPlaysPausesGoesFullScreenAndOpensARecommendation() {
        onWifi();
        open("201");
        Wait.until(() -> player.getCurrentStatus() == 5);
        assertEquals("古诗鉴赏：静夜思", Lists.text(page, R.id.special_video_subject_title_textview));
        ListView recommended = page.findViewById(R.id.recommend_listview);
        // Four recommended videos are listed under the player.
        assertEquals(4, recommended.getCount());

        page.findViewById(R.id.video_pause_imageview).performClick();
        // The same button toggles: the first click pauses (4), the second resumes (5).
        assertEquals(4, player.getCurrentStatus());
        page.findViewById(R.id.video_pause_imageview).performClick();
        assertEquals(5, player.getCurrentStatus());

        page.findViewById(R.id.video_fill_imageview).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.GONE, page.findViewById(R.id.title).getVisibility());
        page.findViewById(R.id.video_fill_imageview).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.title).getVisibility());

        // A swipe up on the right edge sets the volume and leaves the playing position alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        View area = page.findViewById(R.id.video_start_linearlayout);
        // x sits five pixels inside the right edge; the swipe moves y from 300 to 200, which is
        // upward.
        float right = page.getWindowManager().getDefaultDisplay().getWidth() - 5;
        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, 300, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, right, 200, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, right, 200, 0));
        assertTrue(player.getCurrentTime() >= 10);

        // The video ends in full screen: the title and details come back with the portrait screen.
        page.findViewById(R.id.video_fill_imageview).performClick();
        // Idling for the whole length of the video fires the player's end callback, which sets
        // state 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VideoRootFrame.STAND_IN_DURATION));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.special_video_detail_linearlayout).getVisibility());

        Lists.tap(recommended, 0);
        Intent next = Wait.nextScreen();
        assertEquals(SpecialVideoPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("info_id"));
        // The page finishes itself when it opens the next video.
        assertTrue(page.isFinishing());
    }

    @Test
    public void offWifiItAsksFirst() {
        open("213");
        // With no Wi-Fi set, a dialog comes first; tapping its confirm view starts the video.
        Wait.dialogWith(R.id.not_use_wifi_dialog_confirm_textview).findViewById(R.id.not_use_wifi_dialog_confirm_textview).performClick();
        Wait.until(() -> player.getCurrentStatus() == 5);
        assertTrue(Lists.text(page, R.id.special_video_student_count_textview).contains("111"));
        // Leaving the screen stops the clock that follows the playing position.
        screen.pause().stop().destroy();
        // The handler is a private field, so it is read by reflection, and the name must match the
        // activity's field.
        Handler clock = ReflectionHelpers.getField(page, "videoHandler");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No message with what 2 may still be pending on that handler a second after destroy.
        assertFalse(clock.hasMessages(2));
    }

    @Test
    public void aStreamThatIsNeitherHlsNorMp4IsAnError() {
        onWifi();
        open("216");
        // Video 216 gets the error toast and the player stays idle (1).
        Wait.until(() -> "播放出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, player.getCurrentStatus());
    }
}
