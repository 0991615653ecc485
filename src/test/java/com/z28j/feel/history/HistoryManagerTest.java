/*
 * Checks HistoryManager on its own against a fresh database in each test. Saves with the same URL
 * merge into one row, rows older than a cutoff are deleted, and deletion by private flag removes
 * only rows with that flag. setUp restarts the databases and tearDown closes them, so no rows
 * carry between tests.
 */
package com.z28j.feel.history;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.z28j.db.dao.History;
import com.z28j.helper.DbManager;
import com.z28j.helper.DbManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryManagerTest {

    /**
     * A new instance rather than getInstance. Rows inserted through DbManager's DAO session show
     * up in its loadItems, so it reads the same store.
     */
    private final HistoryManager manager = new HistoryManager();

    @Before
    public void setUp() throws Exception {
        DbManagerTest.restart();
    }

    @After
    public void tearDown() {
        DbManagerTest.closeDatabases();
    }

    @Test
    public void saveOrUpdateRecordsAVisitOnceAndUpdatesItOnTheSecond() {
        manager.saveOrUpdate("http://a.example/", "A", false, 1, 0);
        // Same URL again: the single row keeps the later title, and getType reads back 3, the last
        // argument of this call.
        manager.saveOrUpdate("http://a.example/", "A2", false, 2, 3);
        List<HistoryItem> items = manager.loadItems();
        assertEquals(1, items.size());
        assertEquals("A2", items.get(0).getTitle());
        assertEquals(3, items.get(0).getType());
    }

    @Test
    public void entriesOlderThan30DaysGo() {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        DbManager.getDaoSession().getHistoryDao().insert(
                new History(null, "http://old.example/", "old", now - 31 * day, false, null, false, 0, 0));
        manager.saveOrUpdate("http://new.example/", "new", false, 0, 0);
        // The cutoff is now minus 30 days. The row at 31 days falls before it, while the row saved
        // after now does not.
        manager.deleteOlderThan(now - 30 * day);
        List<HistoryItem> items = manager.loadItems();
        assertEquals(1, items.size());
        assertEquals("http://new.example/", items.get(0).getUrl());
    }

    @Test
    public void clearingRegularHistoryKeepsPrivateEntries() {
        manager.saveOrUpdate("http://a.example/", "A", false, 0, 0);
        manager.saveOrUpdate("http://p.example/", "P", true, 0, 0);
        // With false, the row saved as non-private (A) goes and the one saved with true (P) stays.
        manager.deletePrivate(false);
        List<HistoryItem> items = manager.loadItems();
        assertEquals(1, items.size());
        assertEquals("http://p.example/", items.get(0).getUrl());
    }
}
