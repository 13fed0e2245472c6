/*
 * Tests ScanHistoryActivity, the viewing-history list whose rows are grouped under 今天, 昨天 and 更早
 * headers. A test logs in first and then calls open, so the activity is built with that member's
 * session; history is added by asking the server for videos through api/player/getvideo. The tests
 * cover the headers and opening a video, a page two that fails and comes on the next scroll, and
 * deleting one entry or all of them.
 */
package com.zalrelia.beikeyunma.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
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

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Both fields are set by open for the current test.
     */
    private ScanHistoryActivity footprints;
    private ListView list;

    private void open() {
        footprints = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        list = footprints.findViewById(R.id.scan_history_listview);
        Wait.until(() -> list.getAdapter() != null);
    }

    /**
     * Returns the header text shown on a row, or null when that row's header layout is not visible
     * because it falls under the same header as the row above.
     */
    private String header(int row) {
        View item = Lists.row(list, row);
        return item.findViewById(R.id.scan_history_item_type_relativelayout).getVisibility() == View.VISIBLE
                ? Lists.text(list, row, R.id.scan_history_item_type_textview) : null;
    }

    @Test
    public void theVideosSeenComeUnderTodayYesterdayAndEarlierAndOpen() throws Exception {
        // The friend's history has four entries: one today, two yesterday where only the first
        // carries the header, and one earlier.
        String token = Session.logIn(Session.FRIEND_PHONE);
        open();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("今天", header(0));
        assertEquals("昨天", header(1));
        assertEquals(null, header(2));
        assertEquals("更早", header(3));
        Lists.row(list, 0).findViewById(R.id.scan_history_item_linearlayout).performClick();
        Intent video = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), video.getComponent().getClassName());
        // The first row is video 206, opened with the friend's token and play=no.
        assertEquals("https://www.media-host.example/player/206?fm=ios&userToken=" + token + "&play=no", video.getStringExtra("url"));
        assertEquals("https", StandInServer.SCHEMES.get("api/member/mylooked"));
        // A long press asks to delete and opens nothing.
        Lists.longPress(list.getChildAt(0).findViewById(R.id.scan_history_item_linearlayout), 10, 10);
        assertNull(Wait.nextScreen(500));
        Wait.confirm();
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("https", StandInServer.SCHEMES.get("api/member/dellook"));
    }

    @Test
    public void aSecondPageThatFailsComesOnTheNextScroll() throws Exception {
        String token = Session.logIn(Session.newMember());
        // Viewing twelve videos, 201 through 212, fills a page of ten plus a second page of two.
        for (int video = 201; video <= 212; video++) {
            Session.post("api/player/getvideo", "info_id", String.valueOf(video), "userToken", token);
        }
        open();
        assertEquals(10 + 1, list.getCount());
        Lists.scrollToEndOffline(list);
        Lists.scrollToEnd(list);
        Lists.layOut(list);
        Wait.until(() -> list.getCount() == 12);
        // Newest comes first, so the last row holds 201, the first video viewed.
        assertEquals("【语文】 古诗鉴赏：静夜思", Lists.text(list, 11, R.id.scan_history_item_name_textview));
    }

    @Test
    public void oneVideoSeenOrAllAreDeleted() throws Exception {
        String token = Session.logIn(Session.newMember());
        for (String video : new String[] {"201", "202"}) {
            Session.post("api/player/getvideo", "info_id", video, "userToken", token);
        }
        open();
        // 202 was viewed last, so it is on top.
        assertEquals("【语文】 古诗鉴赏：春晓", Lists.text(list, 0, R.id.scan_history_item_name_textview));
        Lists.row(list, 0).findViewById(R.id.scan_history_item_linearlayout).performLongClick();
        Wait.confirm();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // The entry that is left still carries the 今天 header.
        assertEquals("今天", header(0));

        footprints.findViewById(R.id.delete_imageview).performClick();
        Wait.confirm();
        Wait.until(() -> list.getAdapter().getCount() == 0);
        // The server is asked directly to confirm the history is empty.
        assertEquals(0, Session.post("api/member/mylooked", "num", "10", "pn", "1", "userToken", token).getJSONArray("content").length());
    }
}
