/*
 * Tests CollectionActivity using the demo member's collected videos on the server. The list shows
 * ten videos per page plus a loading row at the end, so 11 rows mean page one and 12 rows with no
 * footer mean both pages. The first test checks titles, that the footer row neither opens nor
 * deletes anything, that a tap opens WebVideoPageActivity with a player URL, and single and full
 * deletes confirmed on the server. The second test covers a failed first page retried from a
 * dialog and a failed second page fetched by the next scroll, clearing the static offline flag in
 * finally.
 */
package com.zalrelia.beikeyunma.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theDemoMembersCollectionPagesOpensAndIsDeleted() throws Exception {
        String token = Session.logIn(Session.DEMO_PHONE);
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = collection.findViewById(R.id.collection_content_listview);
        Wait.until(() -> list.getAdapter() != null);
        // Ten collected videos plus the loading row.
        assertEquals(10 + 1, list.getCount());
        assertEquals("【语文】古诗鉴赏：静夜思", Lists.text(list, 0, R.id.browse_content_textview));
        // The loading row at the end is no collected video.
        Lists.tap(list, 10);
        assertEquals(false, list.getOnItemLongClickListener().onItemLongClick(list, Lists.row(list, 10), 10, 0));
        Lists.scrollToEnd(list);
        Lists.layOut(list);
        // Page two brings the twelfth video and the footer is removed.
        Wait.until(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);

        Lists.tap(list, 0);
        Intent video = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), video.getComponent().getClassName());
        // The URL carries the id 201 of the first video, the demo member's token and play=no.
        assertEquals("https://www.learnplatform.example/player/201?fm=ios&userToken=" + token + "&play=no", video.getStringExtra("url"));
        assertEquals("https", StandInServer.SCHEMES.get("api/member/mycollected"));
        // A long press asks to delete and opens nothing.
        Lists.longPress(list, list.getWidth() / 2, list.getChildAt(0).getHeight() / 2);
        assertNull(Wait.nextScreen(500));
        ShadowDialog.getLatestDialog().dismiss();

        // This time the delete is confirmed, so the first video goes and the list reloads to 11
        // rows headed by the next title.
        list.getOnItemLongClickListener().onItemLongClick(list, Lists.row(list, 0), 0, 0);
        Wait.confirm();
        Wait.until(() -> list.getCount() == 11);
        assertEquals("【语文】古诗鉴赏：春晓", Lists.text(list, 0, R.id.browse_content_textview));

        collection.findViewById(R.id.delete_imageview).performClick();
        Wait.confirm();
        // Footer rows are subtracted because an empty list may still show one; the server is then
        // asked directly to confirm nothing collected remains.
        Wait.until(() -> list.getCount() - list.getFooterViewsCount() == 0);
        assertEquals(0, Session.post("api/member/mycollected", "num", "10", "pn", "1", "userToken", token).getJSONArray("content").length());
        assertEquals("https", StandInServer.SCHEMES.get("api/member/delcollect"));
        assertEquals("https", StandInServer.SCHEMES.get("api/member/delallcollect"));
    }

    @Test
    public void aFailedFirstPageWaitsForRetryAndAFailedSecondPageComesOnTheNextScroll() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        StandInServer.offline = true;
        CollectionActivity collection;
        try {
            collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            // The first page fails while offline and raises a dialog with a confirm button;
            // confirming after going back online loads it.
            Wait.dialogWith(R.id.call_alertdialog_confirm_textview);
        } finally {
            StandInServer.offline = false;
        }
        Wait.confirm();
        ListView list = collection.findViewById(R.id.collection_content_listview);
        Wait.until(() -> list.getAdapter() != null && list.getCount() == 10 + 1);

        // The second page is first asked for while unreachable, then the next scroll fetches it,
        // reaching 12 rows.
        Lists.scrollToEndOffline(list);
        Lists.scrollToEnd(list);
        Wait.until(() -> list.getCount() == 12);
    }
}
