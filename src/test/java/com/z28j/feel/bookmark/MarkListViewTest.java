package com.z28j.feel.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.z28j.account.LoginFragmentTest;
import com.z28j.mango.list.ListItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarkListViewTest {

    private static String rows(MarkListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItemData item = list.getAdapter().getItemData(i);
            sb.append(item.payload instanceof String ? "[" + item.payload + "]" : ((MarkEntry) item.payload).getTitle())
                    .append(' ');
        }
        return sb.toString().trim();
    }

    /** J16: the top level lists each folder once and the bookmarks with no folder; a folder page lists its own, newest first. */
    @Test
    public void listsFoldersAndBookmarks() throws Exception {
        LoginFragmentTest.openDatabases();
        BookmarkManager.getInstance().addBookmark("http://top.example/", "Top", false, 0, null);
        BookmarkManager.getInstance().addBookmark("http://n1.example/", "N1", false, 0, "news");
        Thread.sleep(2);
        BookmarkManager.getInstance().addBookmark("http://n2.example/", "N2", false, 0, "news");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final MarkListView top = new MarkListView(activity);
        top.refreshMarks();
        LoginFragmentTest.waitFor(() -> top.getAdapter().getCount() > 0);
        assertEquals("[news] Top", rows(top));
        assertFalse(top.getAdapter().getItemData(0).selectable);

        final MarkListView folder = new MarkListView(activity);
        folder.filterText = "news";
        folder.refreshMarks();
        LoginFragmentTest.waitFor(() -> folder.getAdapter().getCount() > 0);
        assertEquals("N2 N1", rows(folder));
    }
}
