/*
 * Drives MsgListActivity: each test makes a new member, has the friend send it twelve @-messages,
 * logs in and waits for the list's adapter. The list shows ten messages per page plus a trailing
 * loading row, so 11 rows mean page one and 12 rows with no footer mean both pages are in. The
 * tests cover the unread dot and opening a message, a second page that fails and is asked for
 * again, and deleting one message or all of them. StandInServer.offline is static and is cleared
 * in a finally block.
 */
package com.zalrelia.beikeyunma.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MsgListActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Message ids in the order Session returned them; the newest, shown first, is expected at
     * index 11.
     */
    private List<String> ids;
    private MsgListActivity messages;
    private ListView list;

    /** A new member with twelve @-messages from a friend opens the list. */
    @Before
    public void open() throws Exception {
        String phone = Session.newMember();
        ids = Session.messagesFromFriend(phone, 12);
        Session.logIn(phone);
        messages = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        list = messages.findViewById(R.id.msglist_listview);
        Wait.until(() -> list.getAdapter() != null);
    }

    @Test
    public void theMessagesPageAndOneOpenedShowsAsRead() {
        // Ten messages from page one plus the loading row.
        assertEquals(10 + 1, list.getCount());
        assertEquals("https", StandInServer.SCHEMES.get("api/message/my_at"));
        // Newest first: row 0 holds the twelfth message, under the friend's name, with its unread
        // dot visible.
        assertEquals("小红", Lists.text(list, 0, R.id.minemsg_Comment_textview));
        assertEquals("第12条", Lists.text(list, 0, R.id.minemsg_Commentmessage_textview));
        assertEquals(View.VISIBLE, Lists.row(list, 0).findViewById(R.id.mine_item_point_imageview).getVisibility());
        Lists.scrollToEnd(list);
        System.out.println("DBG " + list.getCount() + " " + list.getAdapter().getCount() + " " + list.getWidth() + "x" + list.getHeight() + " " + list.isLayoutRequested());
        Lists.layOut(list);
        System.out.println("DBG after " + list.getCount());
        // Page two brings the last two messages, so 10 + 2 = 12, and the footer is gone once
        // nothing is left to load.
        Wait.until(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);

        Lists.tap(list, 0);
        // The intent started by the tap has to carry the newest message's id and the friend's
        // phone.
        Intent detail = Wait.nextScreen();
        assertEquals(MsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ids.get(11), detail.getStringExtra("id"));
        assertEquals(Session.FRIEND_PHONE, detail.getStringExtra("from_menber_id1"));
        // Returning RESULT_OK from the detail screen marks row 0 as read and hides its dot.
        shadowOf(messages).receiveResult(detail, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, Lists.row(list, 0).findViewById(R.id.mine_item_point_imageview).getVisibility());
    }

    @Test
    public void aSecondPageThatFailsIsAskedForAgainOnRetryOrTheNextScroll() {
        // Both scrolls fail while offline; a second dialog after cancelling the first shows the
        // page is requested again rather than dropped.
        StandInServer.offline = true;
        try {
            Lists.scrollToEnd(list);
            Wait.dialogWith(R.id.call_alertdialog_cancel_textview).findViewById(R.id.call_alertdialog_cancel_textview).performClick();
            Lists.scrollToEnd(list);
            Wait.dialogWith(R.id.call_alertdialog_cancel_textview);
        } finally {
            StandInServer.offline = false;
        }
        // Confirming the second dialog retries online, so the list ends with the oldest message in
        // row 11.
        Wait.confirm();
        Wait.until(() -> list.getCount() == 12);
        assertEquals("第1条", Lists.text(list, 11, R.id.minemsg_Commentmessage_textview));
    }

    @Test
    public void deletingOneListsTheRestOnceAndDeletingAllEmptiesIt() {
        // The long-click listener is called directly for row 0, and confirming deletes the newest
        // message.
        list.getOnItemLongClickListener().onItemLongClick(list, Lists.row(list, 0), 0, 0);
        Wait.confirm();
        // After the delete the list reloads to ten messages plus the footer, with 第11条 on top.
        Wait.until(() -> list.getCount() == 10 + 1 && "第11条".equals(Lists.text(list, 0, R.id.minemsg_Commentmessage_textview)));
        // The count is checked again after 500 ms, so a second reload that appended rows a second
        // time would be caught; row 9 is now 第2条.
        Wait.settle(500);
        assertEquals(10 + 1, list.getCount());
        assertEquals("第2条", Lists.text(list, 9, R.id.minemsg_Commentmessage_textview));

        // The delete-all icon, once confirmed, leaves no rows, not even the footer.
        messages.findViewById(R.id.msg_delete_imageView1).performClick();
        Wait.confirm();
        Wait.until(() -> list.getCount() == 0);
        assertEquals("https", StandInServer.SCHEMES.get("api/message/at_del"));
        assertEquals("https", StandInServer.SCHEMES.get("api/message/at_delall"));
    }
}
