/*
 * Tests Exercise, the practice home: the answer card with its right rate and recommended point,
 * the hot-point list, switching subjects, and the URLs handed to PracticeActivity.
 * StandInServer.start() returns the Store behind the server; one test locks it while picking
 * subjects, and another swaps its subject list for an empty one and puts it back in finally. The
 * loading dialog must close whether the server answers with data, with no subjects or not at all.
 * practiceUrl reads the next started screen and returns its url extra.
 */
package com.zalrelia.beikeyunma.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theAnswerCardAndHotPointsFollowTheSubjectAndOpenPractice() throws Exception {
        String token = Session.logIn(Session.DEMO_PHONE);
        Exercise exercise = Robolectric.buildActivity(Exercise.class).setup().get();
        ListView hot = exercise.findViewById(R.id.recommend_listview);
        // Both the hot list and the card's 80% rate must be in before anything is checked.
        Wait.until(() -> hot.getAdapter() != null && "80%".equals(((TextView) exercise.findViewById(R.id.right_rate_textview)).getText().toString()));
        assertEquals("病句修改", ((TextView) exercise.findViewById(R.id.recommend_name_textview)).getText().toString());
        assertEquals(6, hot.getCount());
        TextView first = Lists.row(hot, 0).findViewById(R.id.hot_search_item_textview);
        assertEquals("1.古诗鉴赏", first.getText().toString());
        // Hot points are numbered from 1, and the first is shown in hot_pink.
        assertEquals(exercise.getResources().getColor(R.color.hot_pink), first.getCurrentTextColor());

        exercise.findViewById(R.id.anser_conetent_layout).performClick();
        // The answer card opens practice 303, and hot row 1 opens 302.
        assertEquals("http://www.app-host.example/index.php/exam/practice/303?fm=ios&userToken=" + token, practiceUrl());
        Lists.tap(hot, 1);
        assertEquals("http://www.app-host.example/index.php/exam/practice/302?fm=ios&userToken=" + token, practiceUrl());

        exercise.findViewById(R.id.subject_layout).performClick();
        // Subject 1 has no answer record, so the empty text shows and the card is hidden.
        Lists.tap(exercise.findViewById(R.id.subject_listview), 1);
        Wait.until(() -> exercise.findViewById(R.id.anser_null_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, exercise.findViewById(R.id.anser_conetent_layout).getVisibility());
        assertEquals("https", StandInServer.SCHEMES.get("api/test/get_answer_record"));

        // Subjects picked while the last answers are on their way list the hot points once.
        Store store = StandInServer.start();
        // Both taps happen while the test holds the Store's monitor, so any server work that locks
        // the same Store waits until both subjects are picked.
        synchronized (store) {
            Lists.tap(exercise.findViewById(R.id.subject_listview), 0);
            Lists.tap(exercise.findViewById(R.id.subject_listview), 1);
        }
        // Once the loading dialog has closed and 500 ms have passed, the list must still hold 6
        // hot points, not a doubled set.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        Wait.settle(500);
        assertEquals(6, hot.getAdapter().getCount());
    }

    @Test
    public void noSubjectsOrNoServerStillEndTheWait() throws Exception {
        Session.logIn(Session.DEMO_PHONE);
        Store store = StandInServer.start();
        // The subject list is kept so finally can restore it for later tests.
        JSONArray subjects = store.list("subjects");
        store.data.put("subjects", new JSONArray());
        Exercise exercise;
        try {
            exercise = Robolectric.buildActivity(Exercise.class).setup().get();
            ListView hot = exercise.findViewById(R.id.recommend_listview);
            Wait.until(() -> hot.getAdapter() != null);
        } finally {
            store.data.put("subjects", subjects);
        }
        // With no subjects, the loading dialog must still be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        StandInServer.offline = true;
        try {
            // Offline, a second build has to show the connection_failed toast and close its
            // dialog; exercise is used here only to look up the string.
            Robolectric.buildActivity(Exercise.class).setup();
            Wait.until(() -> exercise.getString(R.string.connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandInServer.offline = false;
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Takes the next started intent, asserts it is PracticeActivity and returns its url extra.
     */
    static String practiceUrl() {
        Intent practice = Wait.nextScreen();
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        return practice.getStringExtra("url");
    }
}
