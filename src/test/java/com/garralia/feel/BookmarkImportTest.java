package com.garralia.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.z28j.feel.bookmark.BookmarkImportFragment;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.js.DevelopJsInterface;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.mango.adapterview.cell.CellView;
import com.z28j.mango.menu.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookmarkImportTest {

    /** J17: the links a page reports are listed, and the ones left chosen are added as bookmarks. */
    @Test
    public void listsThePagesLinksAndAddsTheChosenOnes() throws Exception {
        final HomeActivity activity = HomeStart.start().get();
        activity.content.loadUrl("http://links.example/");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DevelopJsInterface page = (DevelopJsInterface) shadowOf(activity.content.getNativeWebView())
                .getJavascriptInterface("DevelopJsInterface");
        page.onReturnBookmarks("[{\"url\":\"http://a.example/\",\"title\":\" A \"},"
                + "{\"url\":\"http://b.example/\",\"title\":\"B\"}]");
        HomeStart.waitFor(() -> activity.getPageStack().peek() instanceof BookmarkImportFragment
                && HomeActivityTest.find(activity.getWindow().getDecorView(), CellView.class).getAdapter().getCount() == 2);
        CellView list = HomeActivityTest.find(activity.getWindow().getDecorView(), CellView.class);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        MenuView menu = HomeActivityTest.find(activity.getWindow().getDecorView(), MenuView.class);
        menu.getChildAt(0).performClick();
        HomeStart.waitFor(() -> BookmarkManager.getInstance().findByUrl("http://a.example/") != null);
        assertEquals("A", BookmarkManager.getInstance().findByUrl("http://a.example/").getTitle());
        assertNull(BookmarkManager.getInstance().findByUrl("http://b.example/"));
    }
}
