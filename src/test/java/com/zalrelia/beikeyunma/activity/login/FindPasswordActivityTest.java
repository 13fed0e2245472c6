/*
 * Walks through a password reset on FindPasswordActivity for a member from Session.newMember().
 * The code texted to that phone is entered with the new password "654321" on both password fields.
 * A first attempt with the demo member's phone typed in is refused, which shows the code is tied
 * to the phone it was sent to. After the correct attempt the screen opens ChooseTab with a success
 * toast. The test checks that the sms, reset and login requests all used https and that the old
 * Session.PASSWORD no longer logs in.
 */
package com.zalrelia.beikeyunma.activity.login;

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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void aNewPasswordLogsTheMemberInAndTheOldOneFails() throws Exception {
        String phone = Session.newMember();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.find_password_phone_number_edittext)).setText(phone);
        // codeTextedDuring returns the code the server texts to this phone while the send button
        // is clicked.
        String code = Session.codeTextedDuring(phone, () -> find.findViewById(R.id.find_password_send_verification_code_textview).performClick());
        ((EditText) find.findViewById(R.id.find_password_verification_edittext)).setText(code);
        ((EditText) find.findViewById(R.id.find_password_password_edittext)).setText("654321");
        ((EditText) find.findViewById(R.id.find_password_confim_password_edittext)).setText("654321");
        // The code was texted to this phone only: with another member's phone typed in, it resets nothing.
        ((EditText) find.findViewById(R.id.find_password_phone_number_edittext)).setText(Session.DEMO_PHONE);
        find.findViewById(R.id.find_password_button_textview).performClick();
        // The mismatch is reported in the screen's error text view, not in a toast.
        assertEquals(find.getString(R.string.phonenum_verificationcode_mismatching),
                ((TextView) find.findViewById(R.id.find_password_error_textview)).getText().toString());
        ((EditText) find.findViewById(R.id.find_password_phone_number_edittext)).setText(phone);
        // The same code and passwords with the matching phone now succeed.
        find.findViewById(R.id.find_password_button_textview).performClick();

        assertEquals(ChooseTab.class.getName(), Wait.nextScreen().getComponent().getClassName());
        assertEquals(find.getString(R.string.find_password_success), ShadowToast.getTextOfLatestToast());
        for (String path : new String[] {"api/sms/send", "api/member/findresetpwd", "api/member/login"}) {
            assertEquals(path, "https", StandInServer.SCHEMES.get(path));
        }
        // The old password is hashed with Md5 as the app sends it; a status of 0 means the login
        // is refused.
        assertEquals(0, Session.post("api/member/login", "member_id", phone, "member_passwd", Md5.getMD5(Session.PASSWORD)).getInt("status"));
        // The send click started a countdown on the screen; stopping it keeps it from running past
        // the test.
        Session.stopCountdown(find);
    }
}
