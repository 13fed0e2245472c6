package com.zalrelia.yunma.database;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    @Test
    public void aQueryThatFailsGivesNoCursorNotTheOneBefore() {
        DatabaseAdapter database = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        assertNotNull(database.retTabel("video_table"));
        assertNull(database.retTabel("no_such_table"));
        assertNotNull(database.goSQLReTabel("select * from book_table"));
        assertNull(database.goSQLReTabel("select * from no_such_table"));
        database.close();
    }
}
