package com.z28j.feel.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.z28j.account.LoginFragmentTest;
import com.z28j.db.dao.History;
import com.z28j.db.dao.Mark;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.helper.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryItemTest {

    /** J18: visits come newest first under their day; one turned into a bookmark keeps its page and row. */
    @Test
    public void visitsListByDayAndOneBecomesABookmark() throws Exception {
        LoginFragmentTest.openDatabases();
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        DbManager.getDaoSession().getHistoryDao().insert(
                new History(null, "http://old.example/", "Old", threeDaysAgo, false, null, false, 0, 0));
        HistoryManager.getInstance().saveOrUpdate("http://news.example/", "News", false, 0, 0);

        List<HistoryItem> items = HistoryManager.getInstance().loadItems();
        assertEquals(2, items.size());
        assertEquals("News", items.get(0).getTitle());
        assertEquals("Today", items.get(0).getFormattedTime());
        assertNotEquals("Today", items.get(1).getFormattedTime());

        History history = items.get(1).getHistory();
        history.setIsmark(true);
        BookmarkManager.getInstance().addHistory(history);
        HistoryManager.getInstance().updateHistory(history);
        Mark mark = BookmarkManager.getInstance().findByUrl("http://old.example/");
        assertEquals("Old", mark.getTitle());
        assertEquals(history.getId(), mark.getHistory_id());
        assertTrue(HistoryManager.getInstance().loadItems().get(1).getHistory().getIsmark());
    }
}
