/*
 * Checks the knowledge screen's video grid, which shows two videos a row, as it pages on scroll,
 * switches subject and opens a video. It also checks that a subject picked while a page is loading
 * lists only that subject's videos, and that an empty subject list still closes the waiting
 * dialog. The grid is filled from worker replies, so each check waits for the adapter or for a
 * count.
 */
package com.zalrelia.beikeyunma.activity.knowledge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalrelia.yunma.adapter.knowledge.KnowledgeAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theVideoGridPagesBySubjectAndOpensAVideo() throws Exception {
        // The member logs in inside each test, before the screen is built, so the session is
        // already stored when the screen starts.
        Session.logIn(Session.DEMO_PHONE);
        Knowledge knowledge = Robolectric.buildActivity(Knowledge.class).setup().get();
        ListView grid = knowledge.findViewById(R.id.knowledge_listview);
        Wait.until(() -> grid.getAdapter() != null);
        assertEquals("语文", ((TextView) knowledge.findViewById(R.id.subject_textview)).getText().toString());
        // Five rows and one footer view while more pages remain.
        assertEquals(5 + 1, grid.getCount());
        assertEquals("古诗鉴赏：静夜思", Lists.text(grid, 0, R.id.first_knowledge_name_textview));

        assertEquals("https", StandInServer.SCHEMES.get("api/video/knowledge_ranking_list"));
        // A second page that fails comes on the next scroll.
        Lists.scrollToEndOffline(grid);
        Lists.scrollToEnd(grid);
        Lists.layOut(grid);
        // After the second page the grid holds six rows and no footer, and the second half of the
        // sixth row is read.
        Wait.until(() -> grid.getCount() == 6 && grid.getFooterViewsCount() == 0);
        assertEquals("说明文的说明方法", Lists.text(grid, 5, R.id.second_knowledge_name_textview));
        // The half left blank on a reused row shows nothing of the row before.
        View reused = Lists.row(grid, 0);
        // Rebinding row 0's view to row 5, which has both halves filled, leaves the second half
        // visible; this view is reused below.
        grid.getAdapter().getView(5, reused, grid);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.second_knowledge_layout).getVisibility());

        knowledge.findViewById(R.id.subject_layout).performClick();
        Lists.tap(knowledge.findViewById(R.id.subject_listview), 1);
        // Subject row 1 gives two rows.
        Wait.until(() -> grid.getCount() == 2);
        assertEquals("一元一次方程的解法", Lists.text(grid, 0, R.id.first_knowledge_name_textview));
        // An odd count is padded with a blank half, which a reused row shows as nothing.
        List<HashMap<String, String>> shown = ReflectionHelpers.getField(knowledge, "knowledgeData");
        HashMap<String, String> blank = new HashMap<String, String>();
        blank.put("name", "");
        new KnowledgeAdapter(knowledge, Arrays.asList(shown.get(0), blank)).getView(0, reused, grid);
        // The view whose second half was last shown has that half hidden for the blank entry, so
        // getView sets the visibility each time rather than keeping what the view showed before.
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.second_knowledge_layout).getVisibility());

        Lists.row(grid, 0).findViewById(R.id.first_knowledge_layout).performClick();
        Intent video = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), video.getComponent().getClassName());
        // The address is the app host's player path with the video id, and the title is the one
        // the cell shows.
        assertEquals("http://www.app-host.example/index.php/player/213", video.getStringExtra("url"));
        assertEquals("一元一次方程的解法", video.getStringExtra("title"));
    }

    @Test
    public void aSubjectPickedWhileAPageLoadsListsItsVideosAloneAndNoSubjectsEndTheWait() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        Knowledge knowledge = Robolectric.buildActivity(Knowledge.class).setup().get();
        ListView grid = knowledge.findViewById(R.id.knowledge_listview);
        Wait.until(() -> grid.getAdapter() != null);
        // start gives back the server's store. The scroll and the subject tap are made while this
        // thread holds the store's lock, so any server work that locks it waits until both are in.
        Store store = StandInServer.start();
        synchronized (store) {
            Lists.scrollToEnd(grid);
            Lists.tap(knowledge.findViewById(R.id.subject_listview), 1);
        }
        // Only the new subject's two rows show, and half a second later the earlier page's reply
        // has added none.
        Wait.until(() -> grid.getAdapter().getCount() == 2 && "一元一次方程的解法".equals(Lists.text(grid, 0, R.id.first_knowledge_name_textview)));
        Wait.settle(500);
        assertEquals(2, grid.getAdapter().getCount());

        JSONArray subjects = store.list("subjects");
        // The subjects are emptied and put back in finally so that other tests see them; the
        // screen built in between must still close its dialog.
        store.data.put("subjects", new JSONArray());
        try {
            Robolectric.buildActivity(Knowledge.class).setup();
            Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            store.data.put("subjects", subjects);
        }
    }
}
