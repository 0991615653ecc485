/*
 * Tests DbManager's upgrade of a version-13 database, and supplies restart and closeDatabases,
 * which other tests call to simulate a fresh process start. restart clears the two static sessions
 * by reflection so that initDatabases opens the databases anew. The migration test writes the old
 * MARK and HISTORY schema directly with SQLiteDatabase and restarts. It then checks that the
 * stored row survives and that the two new Mark fields persist through another restart.
 */
package com.z28j.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.z28j.db.dao.Mark;
import com.z28j.mango.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbManagerTest {

    /** Forgets the open sessions, as a new process start would. */
    public static void restart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "Test", "key");
        closeDatabases();
        for (String name : new String[] {"daoSession", "webtabDaoSession"}) {
            Field f = DbManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        DbManager.initDatabases(app);
    }

    @After
    public void tearDown() {
        closeDatabases();
    }

    public static void closeDatabases() {
        // Only the main session is checked, and when it exists both it and the webtab session have
        // their databases closed.
        if (DbManager.getDaoSession() != null) {
            DbManager.getDaoSession().getDatabase().close();
            DbManager.getWebtabDaoSession().getDatabase().close();
        }
    }

    @Test
    public void version13MarkTableGainsPathAndUpdateTimeAndKeepsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the app's database directory, the parent of any database path, so the raw open
        // below can create its file.
        app.getDatabasePath("x").getParentFile().mkdirs();
        // The test relies on DbManager opening this same file name, so the hand-written tables are
        // the ones it upgrades.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("jilua_browser_db"), null);
        // This MARK table has no PATH or UPDATE_TIME column; the upgrade must add them while
        // keeping the inserted row.
        old.execSQL("CREATE TABLE \"MARK\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"URL\" TEXT,\"TITLE\" TEXT,"
                + "\"TIME\" INTEGER,\"ISPRIVATE\" INTEGER,\"ICONPATH\" TEXT,\"COLOR\" INTEGER,\"HISTORY_ID\" INTEGER);");
        old.execSQL("CREATE TABLE \"HISTORY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"URL\" TEXT,\"TITLE\" TEXT,"
                + "\"TIME\" INTEGER,\"ISPRIVATE\" INTEGER,\"ICONPATH\" TEXT,\"ISMARK\" INTEGER,\"COLOR\" INTEGER);");
        old.execSQL("INSERT INTO MARK (URL, TITLE, TIME) VALUES (?, ?, ?)", new Object[] {"http://a.example/", "A", 5L});
        // Stamping version 13 means the next open runs the upgrade starting from schema 13.
        old.setVersion(13);
        old.close();

        restart();

        List<Mark> marks = DbManager.getDaoSession().getMarkDao().loadAll();
        assertEquals(1, marks.size());
        assertEquals("http://a.example/", marks.get(0).getUrl());
        // A migrated row has no path value, so the new column reads back null.
        assertNull(marks.get(0).getPath());
        marks.get(0).setPath("news");
        marks.get(0).setUpdateTime(7L);
        DbManager.getDaoSession().getMarkDao().update(marks.get(0));
        // The second restart reopens everything from disk, so the assertions show "news" and 7
        // were written to the new columns.
        restart();
        Mark read = DbManager.getDaoSession().getMarkDao().loadAll().get(0);
        assertEquals("news", read.getPath());
        assertEquals(Long.valueOf(7L), read.getUpdateTime());
    }
}
