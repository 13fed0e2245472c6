/*
 * Tests the synchronized-textbook screen against StandInServer. After login it loads the member's
 * subjects and then the first subject's books, two books per grid row, with a footer while more
 * pages remain. open() builds the activity and waits for the grid adapter, and cell(row, item)
 * reads the left (1) or right title of a row. Some tests change the server's shared Store or its
 * offline flag and restore them in finally blocks, so later tests see the normal data.
 */
package com.zalrelia.beikeyunma.activity.synchronousproject;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.login.LoginActivity;
import com.zalrelia.beikeyunma.activity.web.WebViewActivity;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SynchronousProjectActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void logIn() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
    }

    /**
     * Set by open(), or directly in tests that must act before the books arrive.
     */
    private SynchronousProjectActivity books;
    private ListView grid;

    /** Opens the screen and waits for the first subject's first page of books. */
    private void open() {
        books = Robolectric.buildActivity(SynchronousProjectActivity.class).setup().get();
        grid = books.findViewById(R.id.synchronous_project_listview);
        Wait.until(() -> grid.getAdapter() != null);
    }

    private String cell(int row, int item) {
        // Any item value other than 1 reads the right-hand cell.
        return ((TextView) Lists.row(grid, row).findViewById(item == 1 ? R.id.synchronous_project_item1_textview : R.id.synchronous_project_item2_textview)).getText().toString();
    }

    @Test
    public void theFirstSubjectsBooksFillTheGridTwoARow() {
        open();
        assertEquals("语文", ((TextView) books.findViewById(R.id.synchronous_project_subject_textview)).getText().toString());
        assertEquals(5 + 1, grid.getCount()); // ten books, and the footer for more
        assertEquals("语文七年级上册", cell(0, 1));
        assertEquals("语文七年级下册", cell(0, 2));
        // Both the subject list and the book list were requested over HTTPS.
        assertEquals("https", StandInServer.SCHEMES.get("api/subject/my_list"));
        assertEquals("https", StandInServer.SCHEMES.get("api/books/booklist"));
    }

    @Test
    public void aMemberWithoutSubjectsGetsAnEmptyGrid() throws Exception {
        // start() returns the server's Store. Subjects are emptied only while the screen loads and
        // are put back in finally, even if open() throws.
        Store store = StandInServer.start();
        JSONArray subjects = store.list("subjects");
        store.data.put("subjects", new JSONArray());
        try {
            open();
        } finally {
            store.data.put("subjects", subjects);
        }
        // With no subjects there are no book rows and no footer.
        assertEquals(0, grid.getCount());
    }

    @Test
    public void aSubjectPickedAfterTheFirstBooksFailedLoadsItsBooks() throws Exception {
        books = Robolectric.buildActivity(SynchronousProjectActivity.class).setup().get();
        grid = books.findViewById(R.id.synchronous_project_listview);
        // The subjects have come; the books are then asked for while the server is out of reach.
        Wait.queued(() -> books.subjectHandler.hasMessages(1));
        StandInServer.offline = true;
        try {
            // Cancels the dialog raised by the failed books request. offline is reset in finally,
            // so one failure cannot leave the server unreachable for other tests.
            Wait.dialogWith(R.id.call_alertdialog_cancel_textview).findViewById(R.id.call_alertdialog_cancel_textview).performClick();
        } finally {
            StandInServer.offline = false;
        }
        Lists.tap(books.findViewById(R.id.synchronous_project_subject_listview), 1);
        // One row: the second subject has a single book.
        Wait.until(() -> grid.getAdapter() != null && grid.getCount() == 1);
        assertEquals("数学七年级上册", cell(0, 1));
    }

    @Test
    public void anotherSubjectReloadsTheGrid() {
        open();
        books.findViewById(R.id.synchronous_project_subject_linearlayout).performClick();
        assertEquals(View.VISIBLE, books.findViewById(R.id.synchronous_project_subject_list_linearlayout).getVisibility());
        // Index 1 in the subject list is the second subject.
        Lists.tap(books.findViewById(R.id.synchronous_project_subject_listview), 1);
        Wait.until(() -> grid.getCount() == 1);
        assertEquals("数学七年级上册", cell(0, 1));
        assertEquals("数学", ((TextView) books.findViewById(R.id.synchronous_project_subject_textview)).getText().toString());
    }

    @Test
    public void theEndOfTheGridLoadsTheNextPageUntilAllAreShown() {
        open();
        Lists.scrollToEnd(grid);
        Lists.layOut(grid);
        // Six rows with no footer means the next page added one or two books and was the last.
        Wait.until(() -> grid.getCount() == 6 && grid.getFooterViewsCount() == 0);
        assertEquals("语文新版教材", cell(5, 2));
    }

    @Test
    public void aBookOpensItsFirstPageAndOneNotYetAvailableSaysSo() {
        open();
        Lists.row(grid, 0).findViewById(R.id.synchronous_project_item1_linearlayout).performClick();
        Intent page = Wait.nextScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL asks for page 1 of book 101 with fm=ios.
        assertEquals("http://www.books-service.example/book/101?pn=1&fm=ios", page.getStringExtra("url"));
        assertEquals("语文七年级上册", page.getStringExtra("title"));

        Lists.row(grid, 0).findViewById(R.id.synchronous_project_item2_linearlayout).performClick();
        // This book has no page to open yet, so only a toast shows and no screen starts.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLostSessionOffersToLogInAgain() {
        // The server does not know this token, so the first request shows the login_unused dialog,
        // and confirming it opens LoginActivity.
        PhoneBaseUtil.setShareData(RuntimeEnvironment.getApplication(), "user_token", "no-such-token");
        books = Robolectric.buildActivity(SynchronousProjectActivity.class).setup().get();
        Dialog dialog = Wait.dialogWith(R.id.call_alertdialog_message_textview);
        assertEquals(books.getString(R.string.login_unused), ((TextView) dialog.findViewById(R.id.call_alertdialog_message_textview)).getText().toString());
        dialog.findViewById(R.id.call_alertdialog_confirm_textview).performClick();
        assertEquals(LoginActivity.class.getName(), Wait.nextScreen().getComponent().getClassName());
    }
}
