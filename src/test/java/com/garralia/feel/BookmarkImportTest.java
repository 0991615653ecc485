/*
 * Tests bookmark import from two sources. First, a loaded page's DevelopJsInterface reports two
 * links and the import list must show both. A tap on the second link leaves it out, and the menu's
 * first action adds the rest with the title trimmed. Then an HTML file on external storage is
 * opened through Settings, Toolkit and Import bookmarks. The import page's private browser must
 * load it as a file URL, and after its script reports one link, adding that link must return to
 * the Toolkit page.
 */
package com.garralia.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.app.setting.SettingListFragmentTest;
import com.z28j.feel.bookmark.BookmarkImportFragment;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.js.DevelopJsInterface;
import com.z28j.feel.web.BrowserView;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.fileinfo.FileItem;
import com.z28j.mango.adapterview.cell.CellView;
import com.z28j.mango.menu.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookmarkImportTest {

    /** The links a page reports are listed, and the ones left chosen are added as bookmarks. */
    @Test
    public void listsThePagesLinksAndAddsTheChosenOnes() throws Exception {
        final HomeActivity activity = HomeStart.start().get();
        activity.content.loadUrl("http://links.example/");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DevelopJsInterface page = (DevelopJsInterface) shadowOf(activity.content.getNativeWebView())
                .getJavascriptInterface("DevelopJsInterface");
        // The first title has spaces around it; the assert below expects "A", so the title must be
        // stored trimmed.
        page.onReturnBookmarks("[{\"url\":\"http://a.example/\",\"title\":\" A \"},"
                + "{\"url\":\"http://b.example/\",\"title\":\"B\"}]");
        HomeStart.waitFor(() -> activity.getPageStack().peek() instanceof BookmarkImportFragment
                && HomeActivityTest.find(activity.getWindow().getDecorView(), CellView.class).getAdapter().getCount() == 2);
        CellView list = HomeActivityTest.find(activity.getWindow().getDecorView(), CellView.class);
        assertEquals(2, list.getAdapter().getCount());

        // List positions count header views first, so the second link is at getHeaderViewsCount()
        // + 1; tapping it must keep b.example from being added.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        MenuView menu = HomeActivityTest.find(activity.getWindow().getDecorView(), MenuView.class);
        // The first menu action adds the links still chosen, so only a.example may end up stored.
        menu.getChildAt(0).performClick();
        HomeStart.waitFor(() -> BookmarkManager.getInstance().findByUrl("http://a.example/") != null);
        assertEquals("A", BookmarkManager.getInstance().findByUrl("http://a.example/").getTitle());
        assertNull(BookmarkManager.getInstance().findByUrl("http://b.example/"));

        File file = new File(Environment.getExternalStorageDirectory(), "marks.html");
        // Written at the root of external storage, where the import page's file list is expected
        // to show it.
        Files.write(file.toPath(), "<a href=\"http://c.example/\">C</a>".getBytes());
        SettingListFragmentTest.openSettings(activity);
        SettingListFragmentTest.row(activity, "Toolkit").performClick();
        SettingListFragmentTest.row(activity, "Import bookmarks").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView files = HomeStart.find(activity.getPageStack().peek().getView(), ListView.class);
        // The file is found by comparing each item's File, so its position in the list does not
        // matter.
        for (int i = 0; i < files.getCount(); i++) {
            if (file.equals(((FileItem) files.getItemAtPosition(i)).getFile())) {
                files.performItemClick(null, i, i);
            }
        }
        HomeStart.idle();
        BookmarkImportFragment importPage = (BookmarkImportFragment) activity.getPageStack().peek();
        // The browser field is private; reflection reaches the native WebView behind BrowserView
        // to check what it loaded and to call its script interface.
        Field browser = BookmarkImportFragment.class.getDeclaredField("browser");
        browser.setAccessible(true);
        WebView web = ((BrowserView) browser.get(importPage)).getWebView().getWebView();
        assertEquals("file://" + file.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        ((DevelopJsInterface) shadowOf(web).getJavascriptInterface("DevelopJsInterface")).onReturnBookmarks("[{\"url\":\"http://c.example/\",\"title\":\"C\"}]");
        // Waits until the import list shows the single link the file reported.
        HomeStart.waitFor(() -> HomeStart.find(importPage.getView(), CellView.class).getAdapter().getCount() == 1);
        HomeStart.find(importPage.getView(), MenuView.class).getChildAt(0).performClick();
        HomeStart.waitFor(() -> BookmarkManager.getInstance().findByUrl("http://c.example/") != null && activity.getPageStack().peek() != importPage);
        assertEquals("C", BookmarkManager.getInstance().findByUrl("http://c.example/").getTitle());
        // After adding, the import page must be gone and the Toolkit settings page it was opened
        // from must be on top again.
        assertEquals("Toolkit", activity.getPageStack().peek().getTitle2());
    }
}
