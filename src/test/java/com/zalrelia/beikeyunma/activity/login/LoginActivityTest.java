/*
 * Drives LoginActivity through logIn(), which builds the screen, types a phone and password and
 * clicks login. The demo member reaches MainActivity over https, and the stored member_id lets the
 * next start-up route straight home. A member without a profile goes to ChooseTab. A wrong
 * password shows the server's message, while an empty phone is refused with a local string.
 */
package com.zalrelia.beikeyunma.activity.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.beikeyunma.activity.welcome.StartUpActivityTest;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_edittext)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_button_textview).performClick();
        // The login request may still be running when this returns; callers wait for its outcome.
        return login;
    }

    @Test
    public void theDemoMemberLogsInToHomeAndTheNextStartKeepsTheSession() {
        logIn(Session.DEMO_PHONE, Session.PASSWORD);
        assertEquals(MainActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        assertEquals("https", StandInServer.SCHEMES.get("api/member/login"));
        assertEquals(Session.DEMO_PHONE, PhoneBaseUtil.getShareData(RuntimeEnvironment.getApplication(), "member_id"));
        // With the first-start flag set, start-up must depend on the session saved by this login
        // to route home.
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "version2_first", "1");
        assertEquals(MainActivity.class.getName(), StartUpActivityTest.routedTo());
    }

    @Test
    public void aMemberWithoutAProfileGoesToTheFirstProfile() {
        // The NEW_PHONE member has no profile yet, so login sends it to the profile screen.
        logIn(Session.NEW_PHONE, Session.PASSWORD);
        assertEquals(ChooseTab.class.getName(), Wait.nextScreen().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyPhoneIsRefused() {
        logIn(Session.DEMO_PHONE, "wrong");
        // The wrong-password text comes from the server's reply, so the test waits for it.
        Wait.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn("", Session.PASSWORD);
        // The empty phone is checked at once with no wait, so it is refused before any reply could
        // arrive.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_enter_phonenum), ShadowToast.getTextOfLatestToast());
    }
}
