/*
 * Checks, through Robolectric and StandInServer, that the topic video list shows the title from
 * its intent and a first page of ten rows plus a loading footer. Scrolling to the end loads
 * exactly one more page. Tapping a video row opens the video page with that row's id.
 */
package com.zalrelia.beikeyunma.activity.special;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialSubjectListActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theTopicsVideosPageAndOpenThePlayer() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        SpecialSubjectListActivity videos = Robolectric.buildActivity(SpecialSubjectListActivity.class,
                new Intent().putExtra("info_id", "g1").putExtra("title", "古诗文专题").putExtra("topic", "t3")).setup().get();
        ListView list = videos.findViewById(R.id.special_subject_list_listview);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("古诗文专题", ((TextView) videos.findViewById(R.id.special_subject_title_textview)).getText().toString());
        // Ten videos from the first page, plus the footer row shown while more can load.
        assertEquals(10 + 1, list.getCount());
        assertEquals("科目：语文", ((TextView) Lists.row(list, 0).findViewById(R.id.subject_textview)).getText().toString());
        assertEquals("https", StandInServer.SCHEMES.get("api/subjects/getvideolist"));
        // The loading row at the end opens nothing; a second scroll while a page loads asks for no other.
        Lists.tap(list, 10);
        // The count is read after the footer tap, so only the two scrolls below can raise it.
        int asked = StandInServer.CALLS.get("api/subjects/getvideolist");
        // Both scrolls run while this thread holds the lock on the object StandInServer.start()
        // returns, and the check further down expects one request for the pair.
        synchronized (StandInServer.start()) {
            Lists.scrollToEnd(list);
            Lists.scrollToEnd(list);
        }
        Lists.layOut(list);
        // Twelve rows with no footer means the second page brought one video and was the last; row
        // 11 is that video.
        Wait.until(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);
        assertEquals(asked + 1, (int) StandInServer.CALLS.get("api/subjects/getvideolist"));

        Lists.tap(list, 11);
        Intent player = Wait.nextScreen();
        assertEquals(SpecialVideoPageActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("212", player.getStringExtra("info_id"));
    }
}
