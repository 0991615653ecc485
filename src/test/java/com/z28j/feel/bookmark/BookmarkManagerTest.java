/*
 * Exercises BookmarkManager's folder operations and search on a database that is restarted before
 * each test and closed after it. listPaths follows the marks: news drops out once its only mark
 * has moved away.
 */
package com.z28j.feel.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.z28j.db.dao.Mark;
import com.z28j.helper.DbManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkManagerTest {

    private final BookmarkManager manager = new BookmarkManager();

    @Before
    public void setUp() throws Exception {
        DbManagerTest.restart();
    }

    @After
    public void tearDown() {
        DbManagerTest.closeDatabases();
    }

    @Test
    public void folderJobs() {
        manager.addBookmark("http://a.example/", "A", false, 0, "news");
        manager.addBookmark("http://b.example/", "B", false, 0, "tech");
        Mark a = manager.findByUrl("http://a.example/");
        assertEquals("news", a.getPath());

        // A moves to tech, then tech is renamed to reading, taking both A and B along, so reading
        // is the only path left.
        manager.moveMarks("tech", Collections.singletonList(a));
        manager.movePath("tech", "reading");
        assertEquals("reading", manager.findByUrl("http://a.example/").getPath());
        assertEquals("[reading]", manager.listPaths().toString());

        // Deleting the folder removes its marks too, which here is all of them.
        manager.deleteByPath("reading");
        assertNull(manager.findByUrl("http://b.example/"));
        assertEquals(0, manager.listAll().size());
    }

    @Test
    public void searchMatchesUrlOrTitle() {
        manager.addBookmark("http://news.example/", "Front page", false, 0, null);
        manager.addBookmark("http://c.example/", "Daily news", false, 0, null);
        manager.addBookmark("http://d.example/", "Other", false, 0, null);
        // news matches the first bookmark by its URL and the second by its title; Other matches
        // neither, giving 2.
        assertEquals(2, manager.search("news").size());
    }
}
