/*
 * Runs the SearchKnowledge results screen under Robolectric against StandInServer, which is
 * started once for the whole class. Before each test a member from Session.newMember() logs in.
 * search() then builds the screen with the keyword in the "key_word" extra and waits for the
 * other-video list to get an adapter. The tests cover one page of matches, more matches spread
 * over pages with a second page that fails once, repeated searches from the results screen, and a
 * keyword with no match. The member token lets a test read that member's search record back from
 * the server.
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
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchKnowledgeTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private String token;
    private SearchKnowledge search;
    private ListView others;

    @Before
    public void logIn() throws Exception {
        // The token is needed later to read this member's search record from the server.
        token = Session.logIn(Session.newMember());
    }

    private void search(String keyword) {
        // setup() takes the activity through create, start and resume before returning.
        search = Robolectric.buildActivity(SearchKnowledge.class, new Intent().putExtra("key_word", keyword)).setup().get();
        others = search.findViewById(R.id.other_video_listview);
        // Callers read list counts right after this, so the adapter must be in place first.
        Wait.until(() -> others.getAdapter() != null);
    }

    @Test
    public void upToSixMatchesShowOnOnePageWithOtherVideosAndAreRecorded() throws Exception {
        search("方程");
        assertEquals("已为您搜索到有关\"方程\"的内容", Lists.text(search, R.id.search_result_textview));
        ListView results = search.findViewById(R.id.search_result_one_page_listview);
        // Three matches is within six, so the one-page list and layout are used rather than the
        // paged ones.
        assertEquals(3, results.getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.one_page_search_layout).getVisibility());
        assertEquals(1, others.getCount());
        assertEquals("三角形的内角和", ((TextView) Lists.row(others, 0).findViewById(R.id.first_knowledge_name_textview)).getText().toString());
        // The search itself is recorded: the first entry of this member's record (page 1, length
        // 6) is the keyword just searched.
        assertEquals("方程", Session.post("api/member/video_search_record", "length", "6", "page", "1", "userToken", token)
                .getJSONArray("content").getJSONObject(0).getString("knowledge"));

        // Clicking a row's knowledge_layout opens WebVideoPageActivity, passing that match's title
        // and player url as extras.
        Lists.row(results, 0).findViewById(R.id.knowledge_layout).performClick();
        Intent video = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("一元一次方程的解法", video.getStringExtra("title"));
        assertEquals("http://www.app-host.example/index.php/player/213", video.getStringExtra("url"));
    }

    @Test
    public void moreMatchesArePagedAndTheOtherVideosStayOnce() {
        search("古诗");
        ListView results = search.findViewById(R.id.search_more_one_page_listview);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_more_one_page_layout).getVisibility());
        // ListView.getCount includes footer views, so this is six rows from page one plus one
        // footer; after page two it becomes 8 rows and no footer.
        assertEquals(6 + 1, results.getCount());
        assertEquals(2, others.getCount());
        // A second page that fails comes on the next scroll.
        Lists.scrollToEndOffline(results);
        // The offline scroll's request fails; this second scroll asks again and gets the page.
        Lists.scrollToEnd(results);
        Wait.until(() -> results.getCount() == 8 && results.getFooterViewsCount() == 0);
        // The other videos are asked for again with the second page.
        Wait.settle(1000);
        // Still 2 after the second request, so the other videos are replaced, not appended.
        assertEquals(2, others.getCount());
    }

    @Test
    public void eachSearchFromTheResultsScreenShowsItsOwnResultsAndOtherVideosOnce() {
        search("古诗");
        // Only the one-page list is checked, since each keyword searched below has at most six
        // matches.
        ListView results = search.findViewById(R.id.search_result_one_page_listview);
        String[] keywords = { "春晓", "方程" };
        int[] found = { 1, 3 };
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            ((EditText) search.findViewById(R.id.search_edittext)).setText(keyword);
            search.findViewById(R.id.search_textview).performClick();
            // The result text naming the keyword and a non-empty other-video list together mark
            // that this search has answered.
            Wait.until(() -> Lists.text(search, R.id.search_result_textview).contains(keyword) && others.getCount() > 0);
            // Gives late answers from the earlier search time to land before counting.
            Wait.settle(500);
            assertEquals(found[i], results.getCount());
        }
        // "方程" alone also gives one other video, so the lists from earlier searches were not added
        // on.
        assertEquals(1, others.getCount());
    }

    @Test
    public void noMatchSaysNothingWasFound() {
        search("没有这个词");
        // An unmatched keyword shows this message in the same text view that otherwise names the
        // keyword.
        assertEquals("没有搜索到相关内容", Lists.text(search, R.id.search_result_textview));
    }
}
