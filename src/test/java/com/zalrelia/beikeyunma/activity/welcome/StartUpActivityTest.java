/*
 * Tests where StartUpActivity routes after the splash and how a saved ad is fetched, shown and
 * skipped. Routes are the guide on first run, login with no session or with a token the server
 * rejects, and home or ChooseTab for a logged-in member. routedTo() builds the activity and
 * returns the class of the next screen it starts. In the first ad test, one start saves the ad
 * image through AdvertiseService and later starts show it. The second ad test holds the Store lock
 * so the ad reply arrives late, which selects the activity's timing branch.
 */
package com.zalrelia.beikeyunma.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.login.ChooseTab;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.beikeyunma.service.AdvertiseService;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** Starts the app as the launcher does, lets the splash wait, and gives the screen it routes to. */
    public static String routedTo() {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        return Wait.nextScreen().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuideAndLaterRunsWithoutASessionOpenLogin() {
        // The first start is the first run; the second, in the same test and still without a
        // session, opens login.
        assertEquals(GuideActivity.class.getName(), routedTo());
        assertEquals(LoginActivity.class.getName(), routedTo());
    }

    @Test
    public void aValidSessionOpensHomeOrTheFirstProfile() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        assertEquals(MainActivity.class.getName(), routedTo());
        // The session check went over HTTPS.
        assertEquals("https", StandInServer.SCHEMES.get("api/login/is_usertoken"));
        Session.logIn(Session.NEW_PHONE);
        // A session for NEW_PHONE routes to ChooseTab instead of home.
        assertEquals(ChooseTab.class.getName(), routedTo());
    }

    @Test
    public void aTokenTheServerDoesNotKnowOpensLogin() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", "no-such-token");
        assertEquals(LoginActivity.class.getName(), routedTo());
    }

    @Test
    public void theSavedAdShowsOnTheNextStartAndOpensItsPage() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        Robolectric.buildActivity(StartUpActivity.class).setup();
        Intent[] service = new Intent[1];
        // getNextStartedService takes the intent off Robolectric's queue, so the array keeps the
        // one the lambda got.
        Wait.until(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals("ad.png", service[0].getStringExtra("name"));
        // Robolectric only records startService, so the service is run by hand: flags 0, start id
        // 1.
        Robolectric.buildService(AdvertiseService.class, service[0]).create().startCommand(0, 1);
        File image = new File(Environment.getExternalStorageDirectory(), "yunma/images/ad.png");
        Wait.until(image::exists);
        assertEquals(MainActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());

        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        View skip = startUp.findViewById(R.id.linlay_advertise);
        TextView count = startUp.findViewById(R.id.count_textview);
        // While the skip area shows, the countdown text must be a single digit from 1 to 3.
        Wait.until(() -> skip.getVisibility() == View.VISIBLE && count.getText().toString().matches("[1-3]"));
        startUp.findViewById(R.id.imageview).performClick();
        // The session check opens home, and the ad's page on top of it (the newest comes first).
        Intent page = Wait.nextScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.app-service.example/pages/ad", page.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());

        startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        View skipArea = startUp.findViewById(R.id.linlay_advertise);
        Wait.until(() -> skipArea.getVisibility() == View.VISIBLE);
        // Skipping the ad goes straight to home.
        skipArea.performClick();
        assertEquals(MainActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
    }

    @Test
    public void theSavedAdShowsOnceAndNeverAfterTheSessionCheckStarted() throws Exception {
        Store store = StandInServer.start();
        Session.logIn(Session.DEMO_PHONE);
        File image = new File(Environment.getExternalStorageDirectory(), "yunma/images/ad.png");
        // The image and saved version are set up here, so this test does not rely on the one
        // before it.
        image.getParentFile().mkdirs();
        Files.copy(new File(StandInServer.DIR, "files/images/ad.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The saved version is the server's ad value, so the app takes its stored ad as current.
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "version", store.data.getJSONObject("ad").getString("1451956202"));

        // The ad's reply comes after the first second: the session check has started and the ad stays away.
        synchronized (store) {
            Robolectric.buildActivity(StartUpActivity.class).setup();
            // One second passes on the main looper while the lock is held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(MainActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        // No further screen, and so no ad page, opens within five seconds.
        assertNull(Wait.nextScreen(5000));

        // The reply comes between half a second and the first second: the ad shows once and counts down to 0.
        StartUpActivity startUp;
        synchronized (store) {
            startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
            // 600 ms falls inside the half-second to one-second window named above.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Waits until the countdown runnable is posted on the activity's handler; both fields are
        // read directly.
        Wait.queued(() -> startUp.handler.hasCallbacks(startUp.runnable));
        assertEquals(MainActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        // After 1.5 more seconds the countdown shows 0.
        Wait.settle(1500);
        assertEquals("0", ((TextView) startUp.findViewById(R.id.count_textview)).getText().toString());
    }
}
