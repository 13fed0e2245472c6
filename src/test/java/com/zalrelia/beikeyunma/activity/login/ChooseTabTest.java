/*
 * Tests ChooseTab, where a newly logged-in member picks a sex and a grade, opened with that
 * member's token in the "user_token" extra. Choosing both and joining opens MainActivity and
 * stores both choices as text labels in shared data. Joining without a grade instead shows the
 * server's reply as a toast.
 */
package com.zalrelia.beikeyunma.activity.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.main.MainActivity;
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
public class ChooseTabTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static ChooseTab open() throws Exception {
        String token = Session.logIn(Session.newMember());
        // The screen takes the token from this extra rather than from the login itself.
        return Robolectric.buildActivity(ChooseTab.class, new Intent().putExtra("user_token", token)).setup().get();
    }

    @Test
    public void sexAndGradeAreStoredAsLabelsAndHomeOpens() throws Exception {
        ChooseTab choose = open();
        choose.findViewById(R.id.girl_layout).performClick();
        choose.findViewById(R.id.grade_seven_imageview).performClick();
        choose.findViewById(R.id.join_imageview).performClick();
        assertEquals(MainActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        // The sex is stored as the text of the sex_woman string resource, not as a code.
        assertEquals(choose.getString(R.string.sex_woman), PhoneBaseUtil.getShareData(RuntimeEnvironment.getApplication(), "sex"));
        // Grade seven is stored as its label "七年级".
        assertEquals("七年级", PhoneBaseUtil.getShareData(RuntimeEnvironment.getApplication(), "grade"));
    }

    @Test
    public void joiningWithoutAGradeShowsTheServersMessage() throws Exception {
        ChooseTab choose = open();
        choose.findViewById(R.id.boy_layout).performClick();
        // No grade is picked, yet the join still reaches the server, whose reply text becomes the
        // toast.
        choose.findViewById(R.id.join_imageview).performClick();
        Wait.until(() -> "请选择年级".equals(ShadowToast.getTextOfLatestToast()));
    }
}
