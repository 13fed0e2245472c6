/*
 * Tests MainActivity, the home screen, for the demo member logged in before each test. It covers
 * the profile header, turning the circular menu and where each item leads, the shortcut links and
 * the unread-message dot. It also covers the update offer with its UpdataService download, no
 * offer when the app is current, handling of a scanned code, a lost session and exiting with back.
 * opened() and Wait.nextScreen read the next activity the screen starts. The update test changes
 * the external storage state and StandInServer.offline and sets both back, since later tests share
 * them.
 */
package com.zalrelia.beikeyunma.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.experiment.ExperimentActivity;
import com.zalrelia.beikeyunma.activity.knowledge.Knowledge;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.message.MyMessageActivity;
import com.zalrelia.beikeyunma.activity.mine.MyCollectionActivity;
import com.zalrelia.beikeyunma.activity.mine.UserInfoActivity;
import com.zalrelia.beikeyunma.activity.practice.Exercise;
import com.zalrelia.beikeyunma.activity.practice.PracticeActivity;
import com.zalrelia.beikeyunma.activity.practice.UserSearchActivity;
import com.zalrelia.beikeyunma.activity.setting.SetActivity;
import com.zalrelia.beikeyunma.activity.special.SpecialActivity;
import com.zalrelia.beikeyunma.activity.synchronousproject.SynchronousProjectActivity;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.beikeyunma.service.UpdataService;
import com.zalrelia.yunma.util.PhoneBaseUtil;
import com.zalrelia.yunma.views.CircleMenuLayout;
import com.zxing.activity.CaptureActivity;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private String token;

    @Before
    public void logIn() throws Exception {
        // Kept to check the urls the screen builds with it.
        token = Session.logIn(Session.DEMO_PHONE);
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String opened() {
        return Wait.nextScreen().getComponent().getClassName();
    }

    @Test
    public void theHeaderShowsTheMembersProfile() {
        MainActivity main = open();
        // The nickname shows once the profile answer has been handled, so the rest of the header
        // is read after it.
        Wait.until(() -> "小明".equals(Lists.text(main, R.id.main_nickname_textview)));
        // The server's 初中:二年级, as ChooseTab would store it.
        assertEquals("八年级", Lists.text(main, R.id.main_grade_textview));
        Bitmap boy = BitmapFactory.decodeStream(main.getResources().openRawResource(R.drawable.sex_boy_logo));
        // The sex icon is compared by bitmap content against the boy logo decoded from resources.
        assertTrue(((BitmapDrawable) ((ImageView) main.findViewById(R.id.main_sex_imageview)).getDrawable()).getBitmap().sameAs(boy));
        ImageView avatar = main.findViewById(R.id.main_userhead_imageview);
        // The avatar arrives later than the text; a shown bitmap 64 pixels wide marks that it has
        // loaded.
        Wait.until(() -> Lists.shown(avatar) != null && Lists.shown(avatar).getWidth() == 64);
    }

    @Test
    public void turningTheMenuBringsAnItemToTheFrontAndEachItemOpensItsScreen() {
        MainActivity main = open();
        CircleMenuLayout menu = main.findViewById(R.id.new_home_menulayout);
        // Touches stay on a circle at 0.9 of the smaller half-size, so they fall inside the menu;
        // a 400 by 300 menu gives cx 200, cy 150 and r 135.
        float cx = menu.getWidth() / 2f, cy = menu.getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        long t = SystemClock.uptimeMillis();
        // The drag starts due right of the centre, moves in 10 degree steps to 70 degrees and
        // lifts at 1.22 radians, about 69.9 degrees.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
        for (int degrees = 10; degrees <= 70; degrees += 10) {
            double a = Math.toRadians(degrees);
            menu.dispatchTouchEvent(MotionEvent.obtain(t, t + degrees, MotionEvent.ACTION_MOVE, (float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a)), 0));
        }
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, (float) (cx + r * Math.cos(1.22)), (float) (cy + r * Math.sin(1.22)), 0));
        // A quarter turn less a little brings the fifth item (experiments) to the front.
        assertEquals(main.getString(R.string.experiment), Lists.text(main, R.id.new_home_item_name_textview));
        assertEquals(main.getString(R.string.experiment_message), Lists.text(main, R.id.new_home_item_message_textview));

        // Listed in the order the menu's children are expected to appear, skipping the centre
        // item.
        Class<?>[] screens = {SynchronousProjectActivity.class, Knowledge.class, Exercise.class, SpecialActivity.class, ExperimentActivity.class};
        int item = 0;
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The centre item opens the scanner instead; it is tested separately.
            if (menu.getChildAt(i).getId() != R.id.new_home_circle_menu_item_center) {
                menu.getChildAt(i).performClick();
                assertEquals(screens[item++].getName(), opened());
            }
        }
        // Exactly five menu items besides the centre were clicked.
        assertEquals(5, item);
    }

    @Test
    public void theShortcutsOpenTheirScreens() {
        MainActivity main = open();
        Wait.until(() -> "小明".equals(Lists.text(main, R.id.main_nickname_textview)));
        main.findViewById(R.id.main_userhead_imageview).performClick();
        assertEquals(UserInfoActivity.class.getName(), opened());
        main.findViewById(R.id.main_user_info_linearlayout).performClick();
        assertEquals(UserInfoActivity.class.getName(), opened());
        main.findViewById(R.id.main_setting_linearlayout).performClick();
        Intent settings = Wait.nextScreen();
        assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());
        // Settings is passed the member's phone as an extra.
        assertEquals(Session.DEMO_PHONE, settings.getStringExtra("phone"));
        main.findViewById(R.id.main_message_relativelayout).performClick();
        assertEquals(MyMessageActivity.class.getName(), opened());
        main.findViewById(R.id.main_collection_linearlayout).performClick();
        assertEquals(MyCollectionActivity.class.getName(), opened());
        main.findViewById(R.id.main_record_linearlayout).performClick();
        Intent record = Wait.nextScreen();
        assertEquals(PracticeActivity.class.getName(), record.getComponent().getClassName());
        // The answer-record url carries the member's token as a query parameter.
        assertEquals("http://www.app-host.example/api/exam/answer_record?userToken=" + token, record.getStringExtra("url"));
        main.findViewById(R.id.main_search_imageview).performClick();
        assertEquals(UserSearchActivity.class.getName(), opened());
        main.findViewById(R.id.main_integral_linearlayout).performClick();
        // The points shortcut opens nothing and shows only a toast.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadMessageShowsTheDotAndNoneHidesIt() throws Exception {
        MainActivity main = open();
        View dot = main.findViewById(R.id.main_newmessage_point_imageview);
        Wait.until(() -> dot.getVisibility() == View.VISIBLE);
        // An unread message is also saved as "true" under "checkpoint".
        assertEquals("true", PhoneBaseUtil.getShareData(main, "checkpoint"));

        // Switching the session to a member with no unread message, then opening a new home
        // screen.
        Session.logIn(Session.NEW_PHONE);
        MainActivity other = open();
        Wait.until(() -> "false".equals(PhoneBaseUtil.getShareData(other, "checkpoint")));
        assertEquals(View.GONE, other.findViewById(R.id.main_newmessage_point_imageview).getVisibility());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndNotified() throws Exception {
        open();
        // The offer appears as a dialog carrying the server's version notes.
        Dialog dialog = Wait.dialogWith(R.id.update_version_dialog_message_textview);
        assertEquals("1.1 版：新增实验视频，修复已知问题", ((TextView) dialog.findViewById(R.id.update_version_dialog_message_textview)).getText().toString());
        dialog.findViewById(R.id.update_version_dialog_confirm_textview).performClick();
        // A one-element array lets the lambda pass the started service back out.
        Intent[] service = new Intent[1];
        Wait.until(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(UpdataService.class.getName(), service[0].getComponent().getClassName());
        // Without storage, or with the server out of reach, the update stops and leaves no notification.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The service is started by hand with the intent the dialog sent, once per scenario.
        UpdataService failed = Robolectric.buildService(UpdataService.class, service[0]).create().startCommand(0, 1).get();
        Wait.until(() -> shadowOf(failed).isStoppedBySelf());
        // The download notification uses the layout's id as its notification id.
        assertNull(shadowOf(notifications).getNotification(R.layout.notification_download));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set inside try/finally so a failure cannot leave the shared server offline.
        StandInServer.offline = true;
        try {
            UpdataService unreached = Robolectric.buildService(UpdataService.class, service[0]).create().startCommand(0, 1).get();
            Wait.until(() -> shadowOf(unreached).isStoppedBySelf());
        } finally {
            StandInServer.offline = false;
        }
        assertNull(shadowOf(notifications).getNotification(R.layout.notification_download));
        // With storage mounted and the server back, the third run downloads to completion.
        Robolectric.buildService(UpdataService.class, service[0]).create().startCommand(0, 1);
        File apk = new File(Environment.getExternalStorageDirectory(), "yunma/files/app-1.1.apk");
        Wait.until(() -> {
            Notification n = shadowOf(notifications).getNotification(R.layout.notification_download);
            return n != null && "下载完成,点击安装。".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        // The file is saved as yunma/files/app-1.1.apk under external storage and is 4096 bytes
        // long.
        assertEquals(4096, apk.length());
    }

    @Test
    public void anUpToDateAppIsNotOffered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
        MainActivity main = open();
        // Both requests run once the header is filled; give the update check time to answer too.
        Wait.until(() -> !"".equals(PhoneBaseUtil.getShareData(main, "checkpoint")));
        Wait.settle(1000);
        // No dialog of any kind was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aScannedCodeOpensItsQuestionPageAndAnEmptyOneIsRefused() {
        MainActivity main = open();
        // The centre menu item opens the code scanner.
        main.findViewById(R.id.new_home_circle_menu_item_center).performClick();
        Intent scan = Wait.nextScreen();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result comes back through onActivityResult with the scanned url.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://www.legacy-exam.example/exam/index.php/player/101"));
        Intent page = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(main.getString(R.string.answer_questions), page.getStringExtra("title"));
        // Worked example: ".../exam/index.php/player/101" on the old host becomes
        // "/index.php/player/101" on app-host, with fm=ios, the member token and play=no added.
        assertEquals("http://www.app-host.example/index.php/player/101?fm=ios&userToken=" + token + "&play=no", page.getStringExtra("url"));

        // An empty scan result opens nothing and only shows a toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", ""));
        assertEquals(main.getString(R.string.decode_two_dimensional_code_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostSessionOffersToLogInAgain() {
        // An unknown token is saved before opening, so the server refuses the session.
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", "no-such-token");
        MainActivity main = open();
        Dialog dialog = Wait.dialogWith(R.id.call_alertdialog_message_textview);
        assertEquals(main.getString(R.string.login_unused), ((TextView) dialog.findViewById(R.id.call_alertdialog_message_textview)).getText().toString());
        dialog.findViewById(R.id.call_alertdialog_confirm_textview).performClick();
        assertEquals(LoginActivity.class.getName(), opened());
        // Confirming also finishes home, so the member cannot go back to it.
        Wait.until(main::isFinishing);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = open();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns and leaves the screen open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second press straight after, well inside two seconds, closes it.
        assertTrue(main.isFinishing());
    }
}
