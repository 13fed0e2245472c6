/*
 * Drives PracticeActivity under Robolectric: started with a url extra, its WebView must load
 * exactly that url, a title reported through the WebView's chrome client must appear in the title
 * view, and a click on the back image must finish the screen.
 */
package com.zalrelia.beikeyunma.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    @Test
    public void loadsItsPageShowsItsTitleAndBackCloses() {
        String url = "http://www.app-host.example/index.php/exam/practice/301?fm=ios&userToken=t";
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView page = practice.findViewById(R.id.practice_webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The title is pushed by calling the registered WebChromeClient directly, so this line
        // passes only if the activity installed one during setup.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "古诗鉴赏 练习");
        assertEquals("古诗鉴赏 练习", ((TextView) practice.findViewById(R.id.practice_title)).getText().toString());
        practice.findViewById(R.id.practice_back_imageview).performClick();
        assertTrue(practice.isFinishing());
    }
}
