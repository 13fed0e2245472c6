/*
 * Takes a question's video from the download popup on its player page through DownloadService into
 * the download manager, reading each download's state from the app's video_table and comparing the
 * saved file with the bytes the server serves. Robolectric only records service starts, so the
 * tests catch the start intent that the popup or the manager asks for and run DownloadService
 * themselves. The downloadStatus values the tests wait on are 2 while a download runs, 3 once it
 * is paused and 4 once it is finished, and no row at all once it is deleted. Before each test the
 * demo member logs in.
 */
package com.zalrelia.beikeyunma.activity.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrelia.beikeyunma.Lists;
import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.beikeyunma.activity.video.WebVideoPageActivity;
import com.zalrelia.beikeyunma.service.DownloadService;
import com.zalrelia.yunma.database.DatabaseAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** A question's video chosen on its player page, downloaded, and managed in the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The server is started once for the whole class, while the login runs again before each test.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * The demo member's session token, which later appears in the player address that a finished
     * download reopens.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        token = Session.logIn(Session.DEMO_PHONE);
    }

    /** Opens the question's player page and picks a definition row (or none) in the popup. */
    private static PopupWindow choose(String video) {
        WebVideoPageActivity page = Robolectric.buildActivity(WebVideoPageActivity.class, new Intent()
                .putExtra("url", "http://www.app-host.example/index.php/player/" + video + "?fm=ios&play=no").putExtra("title", "答题")).setup().get();
        // The latest popup from before the tap is kept so that the wait below ends only on the
        // popup this tap opened; when one test calls this twice, it would otherwise return the
        // earlier popup at once.
        PopupWindow earlier = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        page.findViewById(R.id.web_view_download_textview).performClick();
        PopupWindow[] popup = new PopupWindow[1];
        Wait.until(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != earlier);
        return popup[0];
    }

    private static LinearLayout definitions(PopupWindow popup) {
        return popup.getContentView().findViewById(R.id.layout_dialog_download_definition_linearlayout);
    }

    /** Picks the definition and downloads; gives the service start the popup asked for. */
    private static Intent download(String video, int definition) {
        PopupWindow popup = choose(video);
        // definition is a row index in the popup. In these tests row 0 gives the sd file and row 1
        // the hd file, as the names 204-sd.mp4 and 203-hd.mp4 show.
        definitions(popup).getChildAt(definition).findViewById(R.id.layout_dialog_download_definition_relativelayout).performClick();
        popup.getContentView().findViewById(R.id.layout_dialog_download_textview).performClick();
        Intent[] service = new Intent[1];
        // The popup only asks for the service to start, so the intent is taken from the
        // application's shadow; nothing runs it until run is called.
        Wait.until(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return service[0];
    }

    private static void run(Intent service) {
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
    }

    private static String status(String url) {
        DatabaseAdapter database = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // Matches the row by the exact address text, and reads its status before the database is
        // closed.
        Cursor row = database.retTable("video_table", "downloadUrl = '" + url + "'", null);
        // Gives null when there is no cursor or no row, which is how a deleted download shows.
        String status = row != null && row.moveToFirst() ? row.getString(row.getColumnIndex("downloadStatus")) : null;
        database.close();
        return status;
    }

    private static File saved(String name) {
        // The place where a download is saved under its video name, inside external storage.
        return new File(Environment.getExternalStorageDirectory(), "yunma/videos/" + name);
    }

    private static byte[] served(String definition) throws Exception {
        // The file the server sends for a definition, read from the server's own directory so it
        // can be compared byte for byte.
        return Files.readAllBytes(new File(StandInServer.DIR, "files/videos/" + definition + ".mp4").toPath());
    }

    @Test
    public void theDefinitionsAreListedWithTheirSizesAndOneMustBePicked() {
        PopupWindow popup = choose("203");
        // Video 203 offers two definitions. Tapping download before one is picked only shows the
        // choose-definition toast.
        assertEquals(2, definitions(popup).getChildCount());
        assertEquals("标清(192.00KB)", ((TextView) definitions(popup).getChildAt(0).findViewById(R.id.layout_dialog_download_definition_textview)).getText().toString());
        popup.getContentView().findViewById(R.id.layout_dialog_download_textview).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_choose_definition), ShadowToast.getTextOfLatestToast());

        Intent service = download("203", 1);
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("203", service.getStringExtra("quesitionId"));
        assertEquals("203-hd.mp4", service.getStringExtra("videoName"));
        assertEquals("question", service.getStringExtra("downloadPotency"));
    }

    @Test
    public void theServiceStoresTheRowAndFetchesTheServersBytes() throws Exception {
        Intent service = download("204", 0);
        // The download address came from api/player/getdlurl, and the server recorded that request
        // as made over https.
        assertEquals("https", StandInServer.SCHEMES.get("api/player/getdlurl"));
        // A download with no address, queued first, fails at once; the good one still leaves the list when done.
        Intent noAddress = new Intent(service).putExtra("videoName", "none.mp4");
        noAddress.removeExtra("downurl");
        // Both intents go to one service instance, the one with no address as start id 1 and the
        // good one as start id 2, so the good download runs after the failing one in the same
        // service.
        DownloadService downloads = Robolectric.buildService(DownloadService.class, noAddress)
                .create().startCommand(0, 1).withIntent(service).startCommand(0, 2).get();
        String url = service.getStringExtra("downurl");
        // Status 4 marks the good download as finished. The half-second settle then gives the
        // service time to drop it from threadList before the list is read.
        Wait.until(() -> "4".equals(status(url)));
        Wait.settle(500);
        for (Object listed : (List<?>) ReflectionHelpers.getField(downloads, "threadList")) {
            // Each listed entry is read by reflection. Only the finished address has to be absent.
            assertNotEquals(url, ReflectionHelpers.callInstanceMethod(listed, "getDownloadUrl"));
        }
        assertArrayEquals(served("sd"), Files.readAllBytes(saved("204-sd.mp4").toPath()));
        boolean progress = false;
        // At least one action_downloading broadcast must have been sent while the bytes came in.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            progress |= "action_downloading".equals(broadcast.getAction());
        }
        assertTrue(progress);
    }

    @Test
    public void theManagerPausesResumesOpensAndDeletes() throws Exception {
        Intent service = download("205", 1);
        String url = service.getStringExtra("downurl");
        run(service);
        // The manager opens only after status 2 shows the download running, so it lists that
        // download as in progress.
        Wait.until(() -> "2".equals(status(url)));
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView downloading = manager.findViewById(R.id.download_manager_downloading_listview);
        ListView finished = manager.findViewById(R.id.download_manager_downloadfinish_listview);
        // The download must be listed and must have saved some bytes before it is paused, so the
        // pause interrupts a transfer that is already under way.
        Wait.until(() -> downloading.getAdapter() != null && downloading.getAdapter().getCount() == 1 && saved("205-hd.mp4").length() > 0);
        // Tapping a running row pauses it: the status becomes 3 and the row's speed text becomes
        // the click-to-download prompt.
        Lists.row(downloading, 0).findViewById(R.id.question_downloading_list_item_relativelayout).performClick();
        String clickToDownload = RuntimeEnvironment.getApplication().getString(R.string.click_to_download);
        Wait.until(() -> "3".equals(status(url)) && clickToDownload.equals(
                ((TextView) Lists.row(downloading, 0).findViewById(R.id.question_downloading_list_item_speed_textview)).getText().toString()));
        long pausedAt = saved("205-hd.mp4").length();
        // A saved size below the served size shows that the pause stopped the transfer partway.
        assertTrue(pausedAt < served("hd").length);

        // Tapping the paused row asks for the service again; that start is caught and run like the
        // first one.
        Lists.row(downloading, 0).findViewById(R.id.question_downloading_list_item_relativelayout).performClick();
        Intent[] resume = new Intent[1];
        Wait.until(() -> (resume[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        run(resume[0]);
        Wait.until(() -> "4".equals(status(url)) && finished.getAdapter() != null && finished.getAdapter().getCount() == 1);
        // The resumed file must equal the served hd file exactly, with nothing lost or repeated
        // across the pause, and the downloading list must be empty.
        assertArrayEquals(served("hd"), Files.readAllBytes(saved("205-hd.mp4").toPath()));
        assertEquals(0, downloading.getAdapter().getCount());

        Lists.row(finished, 0).findViewById(R.id.question_downloading_list_item_relativelayout).performClick();
        Intent page = Wait.nextScreen();
        assertEquals(WebVideoPageActivity.class.getName(), page.getComponent().getClassName());
        // A finished row reopens the player page on the video host over https, with the member's
        // token and play=no in the address.
        assertEquals("https://www.video-host.example/player/205?fm=ios&userToken=" + token + "&play=no", page.getStringExtra("url"));
        // Deleting a finished row empties the finished list and removes the saved file.
        Lists.row(finished, 0).findViewById(R.id.question_downloading_list_item_delete_imageview).performClick();
        Wait.until(() -> finished.getAdapter().getCount() == 0);
        assertFalse(saved("205-hd.mp4").exists());

        // A second video, 206, is deleted while it is still running: its list row and its table
        // row must both go, and then its file.
        Intent another = download("206", 1);
        run(another);
        Wait.until(() -> "2".equals(status(another.getStringExtra("downurl"))));
        // A new manager is built so that its list is read fresh and includes the running 206
        // download.
        manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.download_manager_downloading_listview);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Lists.row(list, 0).findViewById(R.id.question_downloading_list_item_delete_imageview).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 0 && status(another.getStringExtra("downurl")) == null);
        Wait.until(() -> !saved("206-hd.mp4").exists());
    }

    @Test
    public void theHeadersFoldAndUnfoldTheirLists() {
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        View downloading = manager.findViewById(R.id.download_manager_downloading_listview);
        View finished = manager.findViewById(R.id.download_manager_downloadfinish_listview);
        // Each header tap switches its list between gone and visible.
        manager.findViewById(R.id.download_manager_list_dowinlading_title_linearlayout).performClick();
        assertEquals(View.GONE, downloading.getVisibility());
        manager.findViewById(R.id.download_manager_list_dowinlading_title_linearlayout).performClick();
        assertEquals(View.VISIBLE, downloading.getVisibility());
        manager.findViewById(R.id.download_manager_list_dowinladfinish_title_linearlayout).performClick();
        assertEquals(View.GONE, finished.getVisibility());
    }
}
