/*
 * Tests UserInfoActivity together with the screens it works with. Profile values come from the
 * server; the nickname, school and grade are changed through editing screens whose results
 * chooseThrough feeds back, and sex through a popup. Each change is checked on the profile, in
 * shared preferences or on a MainActivity that stays open for the whole test, and finally on the
 * server. Other tests cover the grade adapter with an odd number of grades, the dialog shown for a
 * rejected token, and the 12-character limit on the nickname editing screen.
 */
package com.zalrelia.beikeyunma.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.yunma.adapter.mine.OnGradeListViewAdapter;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * The profile screen under test; each test that uses it assigns it.
     */
    private UserInfoActivity info;

    /** The editing screen opened by the row comes back with the value chosen there. */
    private void chooseThrough(int row, Class<?> screen, Intent result) {
        info.findViewById(row).performClick();
        Intent opened = Wait.nextScreen();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        shadowOf(info).receiveResult(opened, Activity.RESULT_OK, result);
    }

    @Test
    public void eachChangeIsSavedStoredAndShownOnHome() throws Exception {
        String phone = Session.newMember();
        String token = Session.logIn(phone);
        // Sex 1 and grade 0:20:21: are set on the server before any screen opens; sex 1 appears as
        // 男 below.
        Session.post("api/member/editinfo", "sex", "1", "grade", "0:20:21:", "userToken", token);
        // Home is built first and kept open, so later edits can be seen reaching it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home stores the label of the server's 初中:一年级, and the profile shows it.
        Wait.until(() -> "七年级".equals(Lists.text(home, R.id.main_grade_textview)));
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Waits for the profile load; a new member's nickname starts out as its phone number.
        Wait.until(() -> phone.equals(Lists.text(info, R.id.user_info_phone_textview)));
        assertEquals(phone, Lists.text(info, R.id.user_info_nickname_textview));
        assertEquals("男", Lists.text(info, R.id.user_info_sex_textview));
        assertEquals("七年级", Lists.text(info, R.id.user_info_grade_textview));

        chooseThrough(R.id.user_info_nickname_layout, InfoEditActivity.class, new Intent().putExtra("content", "小刚"));
        Wait.until(() -> "小刚".equals(Lists.text(info, R.id.user_info_nickname_textview)));
        Wait.until(() -> "小刚".equals(Lists.text(home, R.id.main_nickname_textview)));

        chooseThrough(R.id.user_info_school_layout, InfoEditActivity.class, new Intent().putExtra("content", "实验中学"));
        Wait.until(() -> "实验中学".equals(Lists.text(info, R.id.user_info_school_textview)));
        // The school is also written to shared preferences under "school".
        assertEquals("实验中学", PhoneBaseUtil.getShareData(info, "school"));

        // The grade screen returns 0:33:34:, which home then shows as 高一.
        chooseThrough(R.id.user_info_grade_layout, OnGradeActivity.class, new Intent().putExtra("present_grade", "0:33:34:"));
        Wait.until(() -> "高一".equals(Lists.text(home, R.id.main_grade_textview)));

        info.findViewById(R.id.user_info_sex_layout).performClick();
        // The sex picker is a PopupWindow, taken as the latest one shown in the application.
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.girl_layout).performClick();
        Wait.until(() -> "女".equals(Lists.text(info, R.id.user_info_sex_textview)));
        assertEquals("女", PhoneBaseUtil.getShareData(info, "sex"));

        info.findViewById(R.id.user_info_footprint_layout).performClick();
        assertEquals(ScanHistoryActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        // The nickname chosen earlier has to be saved on the server too.
        assertEquals("小刚", Session.post("api/member/index", "userToken", token).getJSONObject("content").getString("nickname"));
    }

    @Test
    public void anOddNumberOfGradesLeavesTheLastRowWithoutARightCell() {
        // The grade screen is built only to serve as the adapter's context.
        OnGradeActivity grades = Robolectric.buildActivity(OnGradeActivity.class, new Intent().putExtra("grade", "高一")).setup().get();
        String[] three = {"高一", "高二", "高三"};
        // Grades are laid out two per row, so three grades make two rows: position 1 has 高三 in its
        // left cell and an invisible right cell.
        View last = new OnGradeListViewAdapter(grades, three).getView(1, null, null);
        assertEquals("高三", ((TextView) last.findViewById(R.id.grade_left_item_textview)).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.grade_right_item_layout).getVisibility());
    }

    @Test
    public void aLostSessionOffersToLogInAgainAndCloses() {
        // An unknown token makes the profile load fail, which raises the login dialog.
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", "no-such-token");
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Dialog dialog = Wait.dialogWith(R.id.call_alertdialog_message_textview);
        assertEquals(info.getString(R.string.login_unused), ((TextView) dialog.findViewById(R.id.call_alertdialog_message_textview)).getText().toString());
        // The dialog cannot be cancelled, so confirming is the way out: it starts LoginActivity
        // and the profile finishes.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.call_alertdialog_confirm_textview).performClick();
        assertEquals(LoginActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        Wait.until(info::isFinishing);
    }

    @Test
    public void theEditingScreenKeepsANicknameToTwelveCharacters() {
        InfoEditActivity edit = Robolectric.buildActivity(InfoEditActivity.class, new Intent()
                .putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.nick_name)).putExtra("content", "")).setup().get();
        EditText field = edit.findViewById(R.id.content_edittent);
        // Thirteen characters are typed one by one at the cursor, and only 12 remain in the field.
        for (int i = 0; i < 13; i++) {
            field.getText().insert(field.getSelectionEnd(), "字");
        }
        assertEquals(12, field.getText().length());
    }
}
