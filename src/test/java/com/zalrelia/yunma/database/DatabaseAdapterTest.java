/*
 * Checks that both DatabaseAdapter queries, retTable by table name and goSQLReTable by SQL, give
 * null for a missing table. Neither may return a cursor, including the one from the query just
 * before.
 */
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
        assertNotNull(database.retTable("video_table"));
        assertNull(database.retTable("no_such_table"));
        assertNotNull(database.goSQLReTable("select * from book_table"));
        assertNull(database.goSQLReTable("select * from no_such_table"));
        database.close();
    }
}
