/*
 * Exercises the search screen: the hot-points grid and its change button, keyword search with
 * empty, matching and unmatched input, the search history, and the icon that clears it. Before
 * each test a fresh member is logged in, so the history starts empty. open() builds a new activity
 * and waits for the hot grid's adapter, and searchFor types a keyword and taps the search icon.
 * StandInServer is started once for the class; one test empties its knowledge_points list and
 * restores it in a finally block.
 */
package com.zalrelia.beikeyunma.activity.practice;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private String token;
    private UserSearchActivity search;
    /**
     * Set by open(); the lambdas passed to the waits read these fields rather than locals.
     */
    private GridView hot;

    @Before
    public void logIn() throws Exception {
        token = Session.logIn(Session.newMember());
    }

    private void open() {
        search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        hot = search.findViewById(R.id.usersearch_gradeview);
        Wait.until(() -> hot.getAdapter() != null);
    }

    private void searchFor(String keyword) {
        ((EditText) search.findViewById(R.id.usersearch_edittext)).setText(keyword);
        search.findViewById(R.id.usersearch_imageview).performClick();
    }

    @Test
    public void hotPointsTurnPageByPageAndOpenPractice() throws Exception {
        open();
        assertEquals("古诗鉴赏", Lists.text(hot, 0, R.id.hot_search_item_textview));
        assertEquals("https", StandInServer.SCHEMES.get("api/test/get_hot_knowledge_recommend"));
        // Each press of the change button moves to the next set of hot points; after three presses
        // the expected first point is back to the first set's.
        for (String first : new String[] {"记叙文", "仿写句子", "古诗鉴赏"}) {
            search.findViewById(R.id.usersharech_change).performClick();
            // While the next points are on their way the grid shows none it no longer has.
            assertEquals(hot.getAdapter().getCount(), hot.getCount());
            // Half a second later the grid's count must still match its adapter's, so at no moment
            // does it show items the adapter has dropped.
            Thread.sleep(500);
            assertEquals(hot.getAdapter().getCount(), hot.getCount());
            Wait.until(() -> hot.getAdapter().getCount() > 0 && first.equals(Lists.text(hot, 0, R.id.hot_search_item_textview)));
        }
        // Tapping position 1 opens point 302's practice page with the member's token.
        hot.performItemClick(null, 1, 1);
        assertEquals("http://www.app-host.example/index.php/exam/practice/302?fm=ios&userToken=" + token, ExerciseTest.practiceUrl());
    }

    @Test
    public void aSearchListsItsMatchesOrNoneAndIsKeptInTheHistory() throws Exception {
        open();
        // A fresh member has no history, so the empty-history view shows; a search with no text
        // only raises the prompt toast.
        Wait.until(() -> search.findViewById(R.id.history_list_null).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.usersearch_imageview).performClick();
        assertEquals("请输入你想搜索的内容", ShadowToast.getTextOfLatestToast());

        searchFor("方程");
        ListView results = search.findViewById(R.id.usersearch_listview);
        Wait.until(() -> results.getAdapter() != null);
        // Two points match the keyword; tapping the second one opens point 332.
        assertEquals(2, results.getCount());
        results.performItemClick(null, 1, 1);
        assertEquals("http://www.app-host.example/index.php/exam/practice/332?fm=ios&userToken=" + token, ExerciseTest.practiceUrl());
        searchFor("古诗");
        // The pause and the layOut let the list take the new results before the wait for a single
        // match.
        Thread.sleep(500);
        Lists.layOut(results);
        Wait.until(() -> results.getCount() == 1);
        search.findViewById(R.id.usersearch_delete).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.usersearch_edittext)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.usersearch_listview_linearLayout).getVisibility());

        searchFor("没有这个知识点");
        Wait.until(() -> search.findViewById(R.id.usersearch_null).getVisibility() == View.VISIBLE);

        // Reopening loads the three keywords searched above, the unmatched one included. Item 2 is
        // the first search, so the list is newest first, and tapping it opens the search-result
        // page for that keyword rather than a practice page.
        open();
        ListView history = search.findViewById(R.id.usershearch_history_listview);
        Wait.until(() -> history.getAdapter() != null);
        assertEquals(3, history.getCount());
        history.performItemClick(null, 2, 2);
        assertEquals("http://www.learning-site.example/index.php/search/result?keywords=方程&userToken=" + token, ExerciseTest.practiceUrl());
    }

    @Test
    public void withNoHotPointsAtAllThePageAsksOnce() throws Exception {
        // StandInServer.start() returns the running Store; its knowledge_points are emptied here
        // and restored in finally so the other tests see them again.
        Store store = StandInServer.start();
        JSONArray points = store.list("knowledge_points");
        store.data.put("knowledge_points", new JSONArray());
        try {
            search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
            Wait.settle(1000);
            // The call count read after one settle must equal the count after another second, so
            // with no hot points the screen stops asking.
            int asked = StandInServer.CALLS.get("api/test/get_hot_knowledge_recommend");
            Wait.settle(1000);
            assertEquals(asked, (int) StandInServer.CALLS.get("api/test/get_hot_knowledge_recommend"));
        } finally {
            store.data.put("knowledge_points", points);
        }
    }

    @Test
    public void theDeleteIconEmptiesTheHistory() throws Exception {
        // The search is posted straight to the server before opening, so the history holds exactly
        // one keyword.
        Session.post("api/knowledge/search", "keyword", "三角形", "userToken", token);
        open();
        ListView history = search.findViewById(R.id.usershearch_history_listview);
        Wait.until(() -> history.getAdapter() != null && history.getCount() == 1);
        search.findViewById(R.id.usersharech_delete).performClick();
        Wait.until(() -> search.findViewById(R.id.history_list_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.his_listview_linearlayout).getVisibility());
        // After the clear, a direct history request for this member answers with status 0.
        assertEquals(0, Session.post("api/test/get_history_search", "length", "6", "userToken", token).getInt("status"));
    }
}
