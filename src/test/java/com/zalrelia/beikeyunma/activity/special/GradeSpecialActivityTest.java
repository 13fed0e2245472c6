/*
 * Drives GradeSpecialActivity, opened with a topic id and a video_type, which shows a grade
 * spinner, a strip of subject tabs and a list of covers that pages on scroll. The tests cover
 * filtering by grade and by subject, retrying a failed page, the strip's scroll arrows, and a
 * subject tapped while a page is still loading. They also cover which screen a cover opens for
 * each video type. open() builds the activity and waits for the list's adapter, and cover(row)
 * reads the first title of a row.
 */
package com.zalrelia.beikeyunma.activity.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GradeSpecialActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void logIn() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
    }

    private GradeSpecialActivity grade;
    private ListView covers;

    private void open(String topic, int videoType) {
        grade = Robolectric.buildActivity(GradeSpecialActivity.class, new Intent().putExtra("topic", topic).putExtra("video_type", videoType)).setup().get();
        covers = grade.findViewById(R.id.book_listview);
        Wait.until(() -> covers.getAdapter() != null);
    }

    private String cover(int row) {
        return ((TextView) Lists.row(covers, row).findViewById(R.id.books_list_image_format_item_textview1)).getText().toString();
    }

    @Test
    public void gradesSubjectsAndCoversFilterPageAndScroll() {
        open("t1", 1);
        Spinner grades = grade.findViewById(R.id.grade_spaner);
        // Topic t1 gives four grades, six subject tabs, and five covers plus the loading footer.
        assertEquals(4, grades.getAdapter().getCount());
        LinearLayout tabs = grade.findViewById(R.id.subject_layout);
        assertEquals(6, tabs.getChildCount());
        assertEquals(5 + 1, covers.getCount());
        // A second page that fails comes on the next scroll.
        Lists.scrollToEndOffline(covers);
        Lists.scrollToEnd(covers);
        Lists.layOut(covers);
        // Six with no footer means the retried page added one cover and the footer was taken away.
        Wait.until(() -> covers.getCount() == 6 && covers.getFooterViewsCount() == 0);

        // Grade 1 narrows the covers to two, and tab 1 below narrows them to one.
        grades.setSelection(1, false);
        Wait.until(() -> covers.getAdapter() != null && covers.getAdapter().getCount() == 2);
        assertEquals("语文专题 1", cover(0));
        ((LinearLayout) grade.findViewById(R.id.subject_layout)).getChildAt(1).performClick();
        Wait.until(() -> covers.getAdapter() != null && covers.getAdapter().getCount() == 1);
        assertEquals("方程专题", cover(0));

        HorizontalScrollView strip = grade.findViewById(R.id.subject_scrollview);
        // The right arrow scrolls the strip forward, and the left one brings it back to exactly 0.
        grade.findViewById(R.id.arrow_right).performClick();
        assertTrue(strip.getScrollX() > 0);
        grade.findViewById(R.id.arrow_left).performClick();
        assertEquals(0, strip.getScrollX());
    }

    @Test
    public void aSubjectTappedWhileAPageLoadsListsItsCoversAlone() throws Exception {
        open("t1", 1);
        // StandInServer.start() returns the running Store, whose monitor is held across the scroll
        // and the tab tap. The checks after it expect only the tab's single cover, so the page
        // requested by the scroll must not add rows to that list.
        synchronized (StandInServer.start()) {
            Lists.scrollToEnd(covers);
            ((LinearLayout) grade.findViewById(R.id.subject_layout)).getChildAt(1).performClick();
        }
        Wait.until(() -> covers.getAdapter().getCount() > 0 && covers.getFooterViewsCount() == 0 && "方程专题".equals(cover(0)));
        // After settling for half a second the count is still 1, so nothing arriving late was
        // appended.
        Wait.settle(500);
        assertEquals(1, covers.getAdapter().getCount());
    }

    @Test
    public void aVideoCoverOpensItsListAndABookCoverItsFirstPage() {
        open("t1", 1);
        Lists.row(covers, 0).findViewById(R.id.books_list_image_format_item_linearlayout1).performClick();
        Intent list = Wait.nextScreen();
        assertEquals(SpecialSubjectListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("g1", list.getStringExtra("info_id"));

        // With topic t6 and video_type 0, the cover opens WebViewActivity on the book's first page
        // (pn=1, fm=ios) instead of SpecialSubjectListActivity with info_id g1 as for t1.
        open("t6", 0);
        Lists.row(covers, 0).findViewById(R.id.books_list_image_format_item_linearlayout1).performClick();
        Intent page = Wait.nextScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.books-service.example/book/101?pn=1&fm=ios", page.getStringExtra("url"));
    }
}
