package com.zalrelia.yunma.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    @Test
    public void storesAVideoRowAndReadsItBack() {
        DatabaseAdapter adapter = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("bookId", "");
        values.put("quesitionId", "q7");
        values.put("videoFileName", "q7.mp4");
        values.put("videoSize", "2048");
        values.put("downloadUrl", "http://www.video-host.example/videos/q7.mp4");
        values.put("name", "一元一次方程");
        values.put("definition", "高清");
        values.put("downloadPotency", "question");
        values.put("questionContents", "第一章");
        values.put("downloadStatus", 1);
        assertTrue(adapter.insert(values, "video_table") > 0);

        Cursor cursor = adapter.retTabel("video_table", "quesitionId = 'q7'", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("q7.mp4", cursor.getString(cursor.getColumnIndex("videoFileName")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("downloadStatus")));
    }
}
