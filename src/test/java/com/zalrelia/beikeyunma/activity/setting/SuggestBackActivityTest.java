/*
 * Tests the feedback screen. An empty submission is refused with a toast, while a filled one is
 * stored by the server, thanked and closes the screen. A send made while StandInServer.offline is
 * set ends with the connection-failed toast and no dialog left showing. The stored entry is read
 * as the last item of the Store's opinions list.
 */
package com.zalrelia.beikeyunma.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SuggestBackActivityTest {

    @Test
    public void feedbackIsKeptByTheServerAndAnEmptyOneIsRefused() throws Exception {
        Store store = StandInServer.start();
        Session.logIn(Session.DEMO_PHONE);
        SuggestBackActivity feedback = Robolectric.buildActivity(SuggestBackActivity.class).setup().get();
        feedback.findViewById(R.id.suggestback_sbumit_button_textview).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.suggestback_suggestion_edittext)).setText("希望增加错题本");
        ((EditText) feedback.findViewById(R.id.suggestback_suggestion_qq_edittext)).setText("12345");
        feedback.findViewById(R.id.suggestback_sbumit_button_textview).performClick();
        Wait.until(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JSONArray opinions = store.list("opinions");
        // The stored content joins the contact field, the platform and the text with "--", giving
        // 12345--Android--希望增加错题本.
        assertEquals("12345--Android--希望增加错题本", opinions.getJSONObject(opinions.length() - 1).getString("content"));

        // Out of reach: the wait ends and the failure shows.
        SuggestBackActivity unsent = Robolectric.buildActivity(SuggestBackActivity.class).setup().get();
        ((EditText) unsent.findViewById(R.id.suggestback_suggestion_edittext)).setText("希望增加错题本");
        // offline is a static switch, reset in finally so the server is reachable again even if
        // the wait fails.
        StandInServer.offline = true;
        try {
            unsent.findViewById(R.id.suggestback_sbumit_button_textview).performClick();
            Wait.until(() -> unsent.getString(R.string.connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.offline = false;
        }
        // Once the failure is reported, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
