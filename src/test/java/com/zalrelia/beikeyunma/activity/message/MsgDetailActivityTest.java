/*
 * Exercises MsgDetailActivity against StandInServer: each test makes a new member, has the friend
 * send one @-message to it, logs in and opens the screen with the extras the message list would
 * pass. open waits until the thread list has an adapter, so every test starts after the first
 * thread load. The tests check what the screen shows and the broadcast it sends to home, the reply
 * flow with empty, blank and real replies, and a thread reload that fails and is retried.
 * StandInServer.offline is a static flag, so the test that sets it clears it in a finally block.
 */
package com.zalrelia.beikeyunma.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MsgDetailActivityTest {

    /**
     * The server is started once for the class, and its data carries over between tests; open
     * makes a fresh member each time so that counts such as the single thread entry start from a
     * known state.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Login token of the member, needed to build the page URL the first test expects.
     */
    private String token;
    private MsgDetailActivity detail;
    /**
     * The thread list; its adapter stays null until the first thread load has returned.
     */
    private ListView thread;

    /** A member opens the @-message a friend sent, as the message list opens it. */
    @Before
    public void open() throws Exception {
        String phone = Session.newMember();
        String id = Session.messagesFromFriend(phone, 1).get(0);
        token = Session.logIn(phone);
        // msg_message supplies the text asserted in the first test, and info_id 201 is the number
        // expected in the page URL.
        Intent intent = new Intent().putExtra("id", id).putExtra("info_id", "201").putExtra("user_logo", "images/avatar2.png")
                .putExtra("from_menber_id", phone).putExtra("from_menber_id1", Session.FRIEND_PHONE).putExtra("from_member_belgon", "小红")
                .putExtra("msg_message", "第1条").putExtra("msf_time", "刚刚").putExtra("tid", "");
        // setup() drives the activity through create, start and resume and makes it visible before
        // any assertion runs.
        detail = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
        thread = detail.findViewById(R.id.minemsglist_listview);
        Wait.until(() -> thread.getAdapter() != null);
    }

    @Test
    public void theMessageItsPageAndThreadShowAndHomeIsToldToAskAgain() {
        assertEquals("第1条", ((TextView) detail.findViewById(R.id.msg_detail_message)).getText().toString());
        WebView page = detail.findViewById(R.id.msg_detail_webView);
        // The expected URL joins the player path for info_id 201, this member's token and play=no.
        assertEquals("https://www.app-server.example/player/201?fm=ios&userToken=" + token + "&play=no", shadowOf(page).getLastLoadedUrl());
        assertEquals(1, thread.getCount());
        boolean asked = false;
        // Every broadcast sent so far is scanned; the test needs only one of them to carry
        // action_query_my_message.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            asked |= "action_query_my_message".equals(broadcast.getAction());
        }
        assertTrue(asked);
    }

    @Test
    public void aReplyJoinsTheThreadAndReachesTheFriend() throws Exception {
        // On a phone the page (a WebView) has the focus.
        shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.msg_detail_webView));
        // Tapping the message row is what makes the reply bar visible, as the next assertion
        // checks.
        detail.findViewById(R.id.minemsg_item_relattivelayout).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.msg_bottom_layout).getVisibility());
        // With the edit box still empty, the send is refused with a toast.
        detail.findViewById(R.id.msg_updata_button).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

        // A reply of spaces only is refused by the server, and the button can be tapped again.
        ((EditText) detail.findViewById(R.id.msg_edit_view)).setText("  ");
        detail.findViewById(R.id.msg_updata_button).performClick();
        Wait.until(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send the button has to be clickable again, so the user can try a second
        // time.
        assertTrue(detail.findViewById(R.id.msg_updata_button).isClickable());

        // The friend's count is read before the real reply, so delivery can be checked as an
        // increase of exactly one.
        int friendHad = friendsMessages();
        ((EditText) detail.findViewById(R.id.msg_edit_view)).setText("收到，谢谢");
        detail.findViewById(R.id.msg_updata_button).performClick();
        // A successful reply becomes the second thread row, the reply bar is hidden, and both
        // message calls went over https.
        Wait.until(() -> thread.getAdapter().getCount() == 2);
        assertTrue(((TextView) Lists.row(thread, 1).findViewById(R.id.msg_detail_message2)).getText().toString().startsWith("收到，谢谢"));
        assertEquals(View.GONE, detail.findViewById(R.id.msg_bottom_layout).getVisibility());
        assertEquals("https", StandInServer.SCHEMES.get("api/message/at"));
        assertEquals("https", StandInServer.SCHEMES.get("api/message/at_item"));
        assertEquals(friendHad + 1, friendsMessages());
    }

    @Test
    public void aThreadThatFailsToLoadAfterAReplyIsLoadedOnRetry() throws Exception {
        ((EditText) detail.findViewById(R.id.msg_edit_view)).setText("收到，谢谢");
        detail.findViewById(R.id.msg_updata_button).performClick();
        // The reply is sent; the thread is then asked for while the server is out of reach.
        Wait.queued(() -> detail.handler.hasMessages(1));
        StandInServer.offline = true;
        try {
            // The failed load raises a dialog with a confirm button; offline is cleared in finally
            // even when no dialog appears.
            Wait.dialogWith(R.id.call_alertdialog_confirm_textview);
        } finally {
            StandInServer.offline = false;
        }
        // Confirming retries the load while online, and the thread then holds the message and the
        // reply.
        Wait.confirm();
        Wait.until(() -> thread.getAdapter().getCount() == 2);
        assertTrue(detail.findViewById(R.id.msg_updata_button).isClickable());
    }

    /**
     * Logs in as the friend with the MD5 of the shared password and returns content.count from
     * page 1 of api/message/my_at.
     */
    private static int friendsMessages() throws Exception {
        String friend = Session.post("api/member/login", "member_id", Session.FRIEND_PHONE, "member_passwd",
                com.zalrelia.yunma.util.Md5.getMD5(Session.PASSWORD)).getString("userToken");
        return Session.post("api/message/my_at", "pn", "1", "userToken", friend).getJSONObject("content").getInt("count");
    }
}
