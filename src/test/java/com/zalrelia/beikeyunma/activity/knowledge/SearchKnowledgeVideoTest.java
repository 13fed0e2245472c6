package com.zalrelia.beikeyunma.activity.knowledge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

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
            Session.post("api/video/search_by_knowledge", "keyword", keyword, "length", "6", "page", "1", "userToken", token);
        }
        entry = Robolectric.buildActivity(SearchKnowledgeVideo.class).setup().get();
        hot = entry.findViewById(R.id.hot_search_listview);
        history = entry.findViewById(R.id.history_search_listview);
        Wait.until(() -> history.getAdapter() != null);
    }

    @Test
    public void hotTermsChangePageByPageAndTheHistoryIsListedOnce() {
        assertEquals(2, hot.getCount());
        assertEquals("古诗鉴赏", Lists.text(hot, 0, R.id.first_hot_textview));
        assertEquals(2, history.getCount());
        assertEquals("方程", Lists.text(history, 0, R.id.history_textview));

        entry.findViewById(R.id.have_a_change_layout).performClick();
        Wait.until(() -> hot.getCount() == 1 && "说明方法".equals(Lists.text(hot, 0, R.id.first_hot_textview)));
        entry.findViewById(R.id.have_a_change_layout).performClick();
        Wait.until(() -> hot.getCount() == 2 && "古诗鉴赏".equals(Lists.text(hot, 0, R.id.first_hot_textview)));
        Wait.until(() -> history.getAdapter().getCount() == 2);
        // Each hot page asks for the history again; let the last answer land within this test.
        Wait.settle(500);
        assertEquals(2, history.getAdapter().getCount());
    }

    @Test
    public void deletingEmptiesTheHistory() throws Exception {
        entry.findViewById(R.id.delete_imageview).performClick();
        Wait.confirm();
        Wait.until(() -> "成功删除历史记录！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, Session.post("api/member/video_search_record", "length", "6", "page", "1", "userToken", token).getJSONArray("content").length());
        // The next hot page asks for the history again and lists the search made since.
        Session.post("api/video/search_by_knowledge", "keyword", "古诗", "length", "6", "page", "1", "userToken", token);
        entry.findViewById(R.id.have_a_change_layout).performClick();
        Wait.until(() -> history.getAdapter().getCount() == 1);
        assertEquals("古诗", Lists.text(history, 0, R.id.history_textview));
    }

    @Test
    public void aTypedKeywordAHotTermOrAHistoryRowOpensTheSearch() {
        ((EditText) entry.findViewById(R.id.search_edittext)).setText("比喻");
        entry.findViewById(R.id.search_textview).performClick();
        assertEquals("比喻", searched());
        Lists.row(hot, 0).findViewById(R.id.second_hot_textview).performClick();
        assertEquals("方程", searched());
        Lists.row(history, 1).findViewById(R.id.history_textview).performClick();
        assertEquals("几何", searched());
    }

    private static String searched() {
        Intent search = Wait.nextScreen();
        assertEquals(SearchKnowledge.class.getName(), search.getComponent().getClassName());
        return search.getStringExtra("key_word");
    }
}
