/*
 * Checks MyMessageActivity: the dot on the @-message row follows the "checkpoint" shared
 * preference as it stands when the activity is created, the @-message row starts MsgListActivity,
 * and the system row shows only a toast. No server is started, because no step here waits on one.
 */
package com.zalrelia.beikeyunma.activity.message;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Test
    public void theDotFollowsTheCheckpointAndEachRowOpensItsMessages() {
        // The preference is written before the activity is built, and the dot is checked right
        // after setup.
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "checkpoint", "true");
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.mine_point).getVisibility());
        messages.findViewById(R.id.mine_message).performClick();
        assertEquals(MsgListActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
        messages.findViewById(R.id.system_message).performClick();
        // The system row starts no screen; it only shows this toast.
        assertEquals("暂无系统消息", ShadowToast.getTextOfLatestToast());

        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "checkpoint", "false");
        // A new activity is built so the changed preference is read from scratch.
        messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        assertEquals(View.GONE, messages.findViewById(R.id.mine_point).getVisibility());
    }
}
