/*
 * Tests the SearchKnowledgeVideo entry screen: its hot-term list, changed page by page through
 * have_a_change_layout, the member's search history, deleting that history, and the three ways
 * into SearchKnowledge. Before each test a member from Session.newMember() posts two searches
 * straight to the server, "几何" then "方程". This gives a history of two entries with the later one
 * listed first. Wait.settle is used so that answers still arriving cannot change a count after it
 * is checked. One test rewrites the server's "hot_terms" data and puts it back in a finally block,
 * because StandInServer is shared by every test.
 */
package com.zalrelia.beikeyunma.activity.knowledge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchKnowledgeVideoTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private String token;
    private SearchKnowledgeVideo entry;
    private ListView hot;
    private ListView history;

    /** A new member who has searched twice opens the search entry. */
    @Before
    public void open() throws Exception {
        token = Session.logIn(Session.newMember());
        for (String keyword : new String[] {"几何", "方程"}) {
            // Posting straight to the search endpoint records the keyword without going through
            // the UI.
            Session.post("api/video/search_by_knowledge", "keyword", keyword, "length", "6", "page", "1", "userToken", token);
        }
        entry = Robolectric.buildActivity(SearchKnowledgeVideo.class).setup().get();
        hot = entry.findViewById(R.id.hot_search_listview);
        history = entry.findViewById(R.id.history_search_listview);
        // All tests read the history list, so its adapter must be set before they start.
        Wait.until(() -> history.getAdapter() != null);
    }

    @Test
    public void hotTermsChangePageByPageAndTheHistoryIsListedOnce() throws Exception {
        // Each hot row has first, second and third cells, so two rows hold up to six terms.
        assertEquals(2, hot.getCount());
        assertEquals("古诗鉴赏", Lists.text(hot, 0, R.id.first_hot_textview));
        assertEquals(2, history.getCount());
        assertEquals("方程", Lists.text(history, 0, R.id.history_textview));

        entry.findViewById(R.id.have_a_change_layout).performClick();
        // Gives the change request time to answer; the list is then laid out so its new rows can
        // be read.
        Thread.sleep(500);
        Lists.layOut(hot);
        Wait.until(() -> hot.getCount() == 1 && "说明方法".equals(Lists.text(hot, 0, R.id.first_hot_textview)));
        entry.findViewById(R.id.have_a_change_layout).performClick();
        // A second change wraps back to the first page.
        Wait.until(() -> hot.getCount() == 2 && "古诗鉴赏".equals(Lists.text(hot, 0, R.id.first_hot_textview)));
        assertEquals("https", StandInServer.SCHEMES.get("api/video/hot_knowledge_search"));
        // Each page change also reloads the history; it stays at 2, so it is replaced, not
        // appended.
        Wait.until(() -> history.getAdapter().getCount() == 2);
        // Each hot page asks for the history again; let the last answer land within this test.
        Wait.settle(500);
        assertEquals(2, history.getAdapter().getCount());
    }

    @Test
    public void hotTermsOfAnyCountAreAllShownAndNoneAtAllAreAskedForOnce() throws Exception {
        // The edits made through this Store change what the running server answers.
        Store store = StandInServer.start();
        // Kept so the finally block can restore the shared terms for later tests.
        JSONArray terms = store.list("hot_terms");
        try {
            store.data.put("hot_terms", new JSONArray().put("古诗鉴赏").put("方程").put("阅读理解").put("几何"));
            entry = Robolectric.buildActivity(SearchKnowledgeVideo.class).setup().get();
            ListView four = entry.findViewById(R.id.hot_search_listview);
            Wait.until(() -> four.getAdapter() != null);
            // Four terms at three per row: row 0 holds the first three and row 1 holds "几何" alone,
            // giving 2 rows.
            assertEquals(2, four.getCount());
            assertEquals("几何", Lists.text(four, 1, R.id.first_hot_textview));
            // A reused row keeps nothing in the cells the last row leaves empty.
            View reused = Lists.row(four, 0);
            // Row 0's view is passed as convertView for position 1, and its second cell must be
            // cleared because row 1 fills only one cell.
            four.getAdapter().getView(1, reused, four);
            assertEquals("", ((TextView) reused.findViewById(R.id.second_hot_textview)).getText().toString());

            // Appending to the live list gives five terms, so after the change row 1 holds "几何"
            // and "比喻" and its third cell stays empty.
            store.list("hot_terms").put("比喻");
            entry.findViewById(R.id.have_a_change_layout).performClick();
            Wait.until(() -> four.getCount() == 2 && "比喻".equals(Lists.text(four, 1, R.id.second_hot_textview)));
            assertEquals("", Lists.text(four, 1, R.id.third_hot_textview));

            store.data.put("hot_terms", new JSONArray());
            // A new screen is built while the server has no hot terms to give.
            Robolectric.buildActivity(SearchKnowledgeVideo.class).setup();
            Wait.settle(1000);
            int asked = StandInServer.CALLS.get("api/video/hot_knowledge_search");
            Wait.settle(1000);
            // The call count taken one second after start does not grow in the next second, so an
            // empty answer is not asked for again.
            assertEquals(asked, (int) StandInServer.CALLS.get("api/video/hot_knowledge_search"));
        } finally {
            store.data.put("hot_terms", terms);
        }
    }

    @Test
    public void deletingEmptiesTheHistory() throws Exception {
        entry.findViewById(R.id.delete_imageview).performClick();
        // Deleting asks for confirmation first; nothing is removed until it is given.
        Wait.confirm();
        Wait.until(() -> "成功删除历史记录！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, history.getAdapter().getCount());
        // The server record is emptied too, not just the list on screen.
        assertEquals(0, Session.post("api/member/video_search_record", "length", "6", "page", "1", "userToken", token).getJSONArray("content").length());
        // The next hot page asks for the history again and lists the search made since.
        Session.post("api/video/search_by_knowledge", "keyword", "古诗", "length", "6", "page", "1", "userToken", token);
        entry.findViewById(R.id.have_a_change_layout).performClick();
        // Only the search made after the delete is listed.
        Wait.until(() -> history.getAdapter().getCount() == 1);
        assertEquals("古诗", Lists.text(history, 0, R.id.history_textview));
    }

    @Test
    public void aTypedKeywordAHotTermOrAHistoryRowOpensTheSearch() {
        ((EditText) entry.findViewById(R.id.search_edittext)).setText("比喻");
        entry.findViewById(R.id.search_textview).performClick();
        assertEquals("比喻", searched());
        // The second cell of row 0 is the second hot term, "方程".
        Lists.row(hot, 0).findViewById(R.id.second_hot_textview).performClick();
        assertEquals("方程", searched());
        // Row 1 is the older of the two searches made in setup, "几何".
        Lists.row(history, 1).findViewById(R.id.history_textview).performClick();
        assertEquals("几何", searched());
    }

    /**
     * Takes the next started activity, checks that it is SearchKnowledge, and returns the keyword
     * it was given.
     */
    private static String searched() {
        Intent search = Wait.nextScreen();
        assertEquals(SearchKnowledge.class.getName(), search.getComponent().getClassName());
        return search.getStringExtra("key_word");
    }
}
