package com.zalrelia.beikeyunma.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.login.ChooseTab;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** Starts the app as the launcher does, lets the splash wait, and gives the screen it routes to. */
    private static String routedTo() {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuideAndLaterRunsWithoutASessionOpenLogin() {
        assertEquals(GuideActivity.class.getName(), routedTo());
        assertEquals(LoginActivity.class.getName(), routedTo());
    }

    @Test
    public void aValidSessionOpensHomeOrTheFirstProfile() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        assertEquals(MainActivity.class.getName(), routedTo());
        Session.logIn(Session.NEW_PHONE);
        assertEquals(ChooseTab.class.getName(), routedTo());
    }

    @Test
    public void aTokenTheServerDoesNotKnowOpensLogin() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", "no-such-token");
        assertEquals(LoginActivity.class.getName(), routedTo());
    }
}
