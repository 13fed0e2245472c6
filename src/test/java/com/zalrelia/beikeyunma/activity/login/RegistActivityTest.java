/*
 * Tests RegistActivity through register(), which sends a code to a phone and then registers with
 * either that code or one that differs. A new phone reaches ChooseTab over https, carrying the
 * same token that was saved to shared data. A later start-up then routes back to ChooseTab. A
 * wrong code is refused on the screen, and the demo phone, which is already registered, gets the
 * server's message. Each test leaves the screen in regist so the @After method can stop its
 * countdown.
 */
package com.zalrelia.beikeyunma.activity.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.welcome.StartUpActivityTest;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private RegistActivity regist;

    /** Types the phone, sends the code, then types the given code and the password and registers. */
    private String register(String phone, boolean typeTheRightCode) {
        regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((EditText) regist.findViewById(R.id.regist_phone_number_edittext)).setText(phone);
        // For the wrong case the code must differ from the one texted: "0000", or "1111" when
        // "0000" is the texted code.
        String code = Session.codeTextedDuring(phone, () -> regist.findViewById(R.id.send_verification_code_textview).performClick());
        ((EditText) regist.findViewById(R.id.verification_edittext)).setText(typeTheRightCode ? code : code.equals("0000") ? "1111" : "0000");
        ((EditText) regist.findViewById(R.id.regist_password_edittext)).setText(Session.PASSWORD);
        regist.findViewById(R.id.regist_button_textview).performClick();
        return code;
    }

    @After
    public void stopTheCountdown() {
        // The code send started a countdown on this screen; stopping it here keeps it from
        // outliving the test.
        Session.stopCountdown(regist);
    }

    /**
     * Registration errors appear in this text view rather than as toasts.
     */
    private String error() {
        return ((TextView) regist.findViewById(R.id.regist_error_textview)).getText().toString();
    }

    @Test
    public void aNewPhoneRegistersToTheFirstProfileAndKeepsItsSession() {
        String phone = Session.freshPhone();
        register(phone, true);
        Intent next = Wait.nextScreen();
        assertEquals(ChooseTab.class.getName(), next.getComponent().getClassName());
        assertEquals("https", StandInServer.SCHEMES.get("api/sms/send"));
        assertEquals("https", StandInServer.SCHEMES.get("api/member/register"));
        // The token handed to ChooseTab is the one saved for later starts.
        assertEquals(PhoneBaseUtil.getShareData(RuntimeEnvironment.getApplication(), "user_token"), next.getStringExtra("user_token"));
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "version2_first", "1");
        // With the first-start flag set and no profile yet, start-up sends the member back to
        // ChooseTab.
        assertEquals(ChooseTab.class.getName(), StartUpActivityTest.routedTo());
    }

    @Test
    public void aCodeThatDiffersIsRefused() {
        register(Session.freshPhone(), false);
        // The error is asserted with no wait, so a wrong code is refused without waiting on the
        // server.
        assertEquals(regist.getString(R.string.verification_code_wrong), error());
    }

    @Test
    public void aRegisteredPhoneGetsTheServersMessage() {
        register(Session.DEMO_PHONE, true);
        // The refusal comes from the server, so this waits for its text.
        Wait.until(() -> "该手机号已注册".equals(error()));
    }
}
