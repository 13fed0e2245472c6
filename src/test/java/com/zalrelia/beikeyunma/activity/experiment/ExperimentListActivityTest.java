/*
 * Opens the experiment list for a subject code and checks its grid as the school-level and subject
 * filters change and as pages load on scroll. It also covers a filter tapped while a reply is
 * still coming and one tapped before any list has loaded. open sets both fields and must run first
 * in each test. The grid is filled from worker replies handled on the main looper, so every check
 * waits rather than reading the grid at once.
 */
package com.zalrelia.beikeyunma.activity.experiment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.special.SpecialSubjectListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExperimentListActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void logIn() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
    }

    /**
     * Set by open, and set again after the offline reopen below; cell reads from grid.
     */
    private ExperimentListActivity experiments;
    private ListView grid;

    private void open(String subject) {
        experiments = Robolectric.buildActivity(ExperimentListActivity.class, new Intent().putExtra("subject", subject)).setup().get();
        grid = experiments.findViewById(R.id.experiment_listview);
        // The adapter is set only once the first list reply has been handled, so the later reads
        // need it to be in place.
        Wait.until(() -> grid.getAdapter() != null);
    }

    private String cell(int row) {
        return ((TextView) Lists.row(grid, row).findViewById(R.id.books_list_image_format_item_textview1)).getText().toString();
    }

    @Test
    public void theChosenSubjectsExperimentsFilterAndPage() {
        open("wl");
        assertEquals("物理", ((TextView) experiments.findViewById(R.id.experiment_subject_textview)).getText().toString());
        ListView subjects = experiments.findViewById(R.id.experiment_subject_listview);
        assertEquals("全部", ((TextView) Lists.row(subjects, 0).findViewById(R.id.history_textview)).getText().toString());
        // Five rows plus one footer view while more pages remain. Scrolling to the end loads the
        // rest, after which the footer count falls to 0.
        assertEquals(5 + 1, grid.getCount());
        Lists.scrollToEnd(grid);
        Lists.layOut(grid);
        Wait.until(() -> grid.getAdapter().getCount() == 6 && grid.getFooterViewsCount() == 0);

        experiments.findViewById(R.id.experiment_highschool_textview).performClick();
        Wait.until(() -> grid.getFooterViewsCount() == 0 && grid.getAdapter().getCount() == 1 && "牛顿第二定律".equals(cell(0)));

        experiments.findViewById(R.id.experiment_juniorschool_textview).performClick();
        Wait.until(() -> grid.getAdapter().getCount() == 6);
        experiments.findViewById(R.id.experiment_subject_linearlayout).performClick();
        // The subject list is opened from its header first. Row 2 narrows the grid to a single
        // experiment.
        Lists.tap(subjects, 2);
        Wait.until(() -> grid.getFooterViewsCount() == 0 && grid.getAdapter().getCount() == 1 && "氧气的制取".equals(cell(0)));
        Lists.tap(subjects, 0);
        // All subjects: fourteen junior-school experiments, ten on the first page.
        Wait.until(() -> grid.getAdapter().getCount() == 5 + 1 && "自由落体".equals(cell(0)));
        // The server recorded both list requests as made over https.
        assertEquals("https", StandInServer.SCHEMES.get("api/subjects/experiment"));
        assertEquals("https", StandInServer.SCHEMES.get("api/subjects/get_experiment_list"));
    }

    @Test
    public void aSchoolTappedWhileItsListLoadsIsListedAloneAndOneTappedBeforeAnyListLoads() throws Exception {
        open("wl");
        Store store = StandInServer.start();
        // Both taps are made while this thread holds the store's lock, so any server work that
        // locks the same store waits until both taps are in.
        synchronized (store) {
            experiments.findViewById(R.id.experiment_highschool_textview).performClick();
            experiments.findViewById(R.id.experiment_juniorschool_textview).performClick();
        }
        // Only the high-school result shows, in one row, and half a second later no late reply has
        // added any rows.
        Wait.until(() -> grid.getFooterViewsCount() == 0 && grid.getAdapter().getCount() == 1 && "牛顿第二定律".equals(cell(0)));
        Wait.settle(500);
        assertEquals(1, grid.getAdapter().getCount());

        // With the server offline, opening the screen ends in the alert dialog. offline is reset
        // in finally so that later tests can reach the server.
        StandInServer.offline = true;
        try {
            experiments = Robolectric.buildActivity(ExperimentListActivity.class, new Intent().putExtra("subject", "wl")).setup().get();
            Wait.dialogWith(R.id.call_alertdialog_confirm_textview);
        } finally {
            StandInServer.offline = false;
        }
        // The high-school tab is tapped before any list has loaded, and the grid must still get
        // its adapter.
        experiments.findViewById(R.id.experiment_highschool_textview).performClick();
        grid = experiments.findViewById(R.id.experiment_listview);
        Wait.until(() -> grid.getAdapter() != null);
    }

    @Test
    public void anExperimentOpensItsVideos() {
        open("sw");
        // The first cell of the sw list opens the video list for that experiment, passing its id
        // and its name.
        Lists.row(grid, 0).findViewById(R.id.books_list_image_format_item_linearlayout1).performClick();
        Intent list = Wait.nextScreen();
        assertEquals(SpecialSubjectListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("e15", list.getStringExtra("info_id"));
        assertEquals("观察洋葱表皮细胞", list.getStringExtra("title"));
    }
}
