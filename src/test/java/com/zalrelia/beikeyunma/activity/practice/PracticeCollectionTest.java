/*
 * Checks the favourite-knowledge screen against StandInServer data for the demo member. It covers
 * the first page of rows for the default subject, the practice url each cell's click yields, a
 * second page fetched on scroll, and switching subject from the subject list. It also covers
 * reusing a row view across subjects and a subject change made while another load is still
 * pending. Each row carries two cells, the first_ and second_knowledge views, and after each click
 * the url from ExerciseTest.practiceUrl() is compared. The token returned by Session.logIn ends
 * every expected url.
 */
package com.zalrelia.beikeyunma.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PracticeCollectionTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theFavouritesPageBySubjectAndEachCellOpensPractice() throws Exception {
        String token = Session.logIn(Session.DEMO_PHONE);
        PracticeCollection collection = Robolectric.buildActivity(PracticeCollection.class).setup().get();
        ListView grid = collection.findViewById(R.id.content_listview);
        Wait.until(() -> grid.getAdapter() != null);
        // Six data rows plus the footer. After the next page the count is still 7 with no footer,
        // so that page adds one row, the one read at index 6.
        assertEquals(6 + 1, grid.getCount());
        View row = Lists.row(grid, 0);
        assertEquals("古诗鉴赏", ((TextView) row.findViewById(R.id.first_knowledge_textview)).getText().toString());
        assertEquals("共8题", ((TextView) row.findViewById(R.id.first_knowledge_num_textview)).getText().toString());

        row.findViewById(R.id.first_knowledge_layout).performClick();
        // The first cell of row 0 gives point 301 and the second cell gives point 302, each with
        // fm=ios and the logged-in token.
        assertEquals("http://www.app-host.example/index.php/exam/practice/301?fm=ios&userToken=" + token, ExerciseTest.practiceUrl());
        row.findViewById(R.id.second_knowledge_layout).performClick();
        assertEquals("http://www.app-host.example/index.php/exam/practice/302?fm=ios&userToken=" + token, ExerciseTest.practiceUrl());

        // Keeps the row-0 view of the first subject so it can be passed back as the convertView
        // for a subject that has a single point.
        View chinese = Lists.row(grid, 0);
        Lists.scrollToEnd(grid);
        Lists.layOut(grid);
        Wait.until(() -> grid.getCount() == 7 && grid.getFooterViewsCount() == 0);
        assertEquals("作文审题", ((TextView) Lists.row(grid, 6).findViewById(R.id.second_knowledge_textview)).getText().toString());

        collection.findViewById(R.id.subject_layout).performClick();
        Lists.tap(collection.findViewById(R.id.subject_listview), 1);
        Wait.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals("一元一次方程", ((TextView) Lists.row(grid, 0).findViewById(R.id.first_knowledge_textview)).getText().toString());
        // The favourites request for this subject went over https.
        assertEquals("https", StandInServer.SCHEMES.get("api/test/get_fav_knowledge"));
        // A row of another subject, reused for the only point, keeps nothing in its empty second cell.
        grid.getAdapter().getView(0, chinese, grid);
        assertEquals("", ((TextView) chinese.findViewById(R.id.second_knowledge_textview)).getText().toString());
        chinese.findViewById(R.id.second_knowledge_layout).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Back to the first subject: its second page comes again; a subject picked while it loads waits.
        Store store = StandInServer.start();
        // Both taps happen while this thread holds the Store's monitor. The wait below expects
        // subject 0's six rows, not subject 1's single point, so the second tap must not replace a
        // load that is already under way.
        synchronized (store) {
            Lists.tap(collection.findViewById(R.id.subject_listview), 0);
            Lists.tap(collection.findViewById(R.id.subject_listview), 1);
        }
        Wait.until(() -> grid.getCount() == 6 && "古诗鉴赏".equals(((TextView) Lists.row(grid, 0).findViewById(R.id.first_knowledge_textview)).getText().toString()));
        // Scrolling after the switch back fetches the second page again, giving 7 rows and no
        // footer as before.
        Lists.scrollToEnd(grid);
        Wait.until(() -> grid.getCount() == 7 && grid.getFooterViewsCount() == 0);
    }
}
