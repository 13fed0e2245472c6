/*
 * Checks ChangePasswordActivity for a newly registered member. New passwords that differ are
 * caught on the screen, a wrong old password is refused by the server, and the right one changes
 * the password so that a login with the new one succeeds. change() fills the three fields and taps
 * OK, and error() reads the error text view.
 */
package com.zalrelia.beikeyunma.activity.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.yunma.util.Md5;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private ChangePasswordActivity change;

    private void change(String old, String password, String repeat) {
        ((EditText) change.findViewById(R.id.change_password_old_password_edittext)).setText(old);
        ((EditText) change.findViewById(R.id.change_password_new_password_edittext)).setText(password);
        ((EditText) change.findViewById(R.id.change_password_repeat_password_edittext)).setText(repeat);
        change.findViewById(R.id.change_password_ok_change_button_textview).performClick();
    }

    private String error() {
        return ((TextView) change.findViewById(R.id.change_password_error_textview)).getText().toString();
    }

    @Test
    public void theRightOldPasswordChangesItAndOthersAreRefused() throws Exception {
        String phone = Session.newMember();
        Session.logIn(phone);
        change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // No wait is used here, so the mismatch message must be set within the click itself,
        // before any request.
        change(Session.PASSWORD, "abcdef", "abcdeg");
        assertEquals(change.getString(R.string.password_different), error());
        change("wrong", "abcdef", "abcdef");
        // The wrong-old-password message comes only with the server's answer, hence the wait.
        Wait.until(() -> "旧密码输入错误".equals(error()));
        change(Session.PASSWORD, "abcdef", "abcdef");
        Wait.until(change::isFinishing);
        assertEquals("https", StandInServer.SCHEMES.get("api/member/editpwd"));
        // Logs in over the API with the new password MD5-hashed as member_passwd; status 1 is
        // expected.
        assertEquals(1, Session.post("api/member/login", "member_id", phone, "member_passwd", Md5.getMD5("abcdef")).getInt("status"));
    }
}
