package com.zalrelia.beikeyunma.activity.knowledge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theVideoGridPagesBySubjectAndOpensAVideo() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        Knowledge knowledge = Robolectric.buildActivity(Knowledge.class).setup().get();
        ListView grid = knowledge.findViewById(R.id.knowledge_listview);
        Wait.until(() -> grid.getAdapter() != null);
        assertEquals("语文", ((TextView) knowledge.findViewById(R.id.subject_textview)).getText().toString());
        assertEquals(5 + 1, grid.getCount());
        assertEquals("古诗鉴赏：静夜思", Lists.text(grid, 0, R.id.first_knowledge_name_textview));

        Lists.scrollToEnd(grid);
        Wait.until(() -> grid.getCount() == 6 && grid.getFooterViewsCount() == 0);
        assertEquals("说明文的说明方法", Lists.text(grid, 5, R.id.second_knowledge_name_textview));

        knowledge.findViewById(R.id.subject_layout).performClick();
        Lists.tap(knowledge.findViewById(R.id.subject_listview), 1);
        Wait.until(() -> grid.getCount() == 2);
        assertEquals("一元一次方程的解法", Lists.text(grid, 0, R.id.first_knowledge_name_textview));

        Lists.row(grid, 0).findViewById(R.id.first_knowledge_layout).performClick();
        Intent video = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://www.app-host.example/index.php/player/213", video.getStringExtra("url"));
        assertEquals("一元一次方程的解法", video.getStringExtra("title"));
    }
}
