/*
 * Walks through the settings screen. Each row's click is checked by the class of the screen that
 * Wait.nextScreen reports next, and the bind-phone row must pass on the phone given to settings.
 * Log out must open LoginActivity, leave user_token empty and broadcast exit_app_action.
 * StartUpActivityTest.routedTo then confirms that a later start goes to the login screen.
 */
package com.zalrelia.beikeyunma.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.download.DownloadManagerActivity;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.welcome.StartUpActivityTest;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void eachRowOpensItsScreenAndLogOutAsksForALogInNextTime() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, new Intent().putExtra("phone", Session.DEMO_PHONE)).setup().get();
        settings.findViewById(R.id.set_change_password_layout).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        settings.findViewById(R.id.set_bind_phone_layout).performClick();
        Intent bound = Wait.nextScreen();
        assertEquals(ChangeBindPhone.class.getName(), bound.getComponent().getClassName());
        // The phone extra given to settings is handed on to ChangeBindPhone unchanged.
        assertEquals(Session.DEMO_PHONE, bound.getStringExtra("phone"));
        settings.findViewById(R.id.set_suggestback_layout).performClick();
        assertEquals(SuggestBackActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        settings.findViewById(R.id.set_download_layout).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());

        settings.findViewById(R.id.set_logout_textview).performClick();
        assertEquals(LoginActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        // Log out leaves user_token stored as an empty string.
        assertEquals("", PhoneBaseUtil.getShareData(RuntimeEnvironment.getApplication(), "user_token"));
        boolean closed = false;
        // The OR keeps the flag true once any broadcast has the exit action, whatever other
        // broadcasts were sent.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            closed |= "exit_app_action".equals(broadcast.getAction());
        }
        assertTrue(closed);
        assertEquals(LoginActivity.class.getName(), StartUpActivityTest.routedTo());
    }
}
