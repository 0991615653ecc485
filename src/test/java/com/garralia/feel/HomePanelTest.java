/*
 * Tests the home panel, a MoreView reached from the control bar. openPanel and click are public
 * helpers used by other tests: the first clicks R.id.ec and returns the shown panel, the second
 * taps a cell of the panel's R.id.fc grid by position and idles a second. The tests map grid
 * positions to what they do. Six positions open pages, 0 to 3 are toggles, 7 bookmarks the page
 * shown and 11 exits. The R.id.fd logo and the R.id.fe close icon are checked too.
 */
package com.garralia.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.GridView;

import com.app.feel.downloader.DownloadFragment;
import com.app.setting.AppSettings;
import com.app.setting.MoreView;
import com.app.setting.SettingListFragment;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.bookmark.MarkFragment;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.feel.webapp.WebAppHomeFragment;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.theme.ThemeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomePanelTest {

    /** Opens the home panel with the control bar's menu button, as the user does. */
    public static MoreView openPanel(HomeActivity activity) {
        // Fails at once if the panel did not come up, so callers can rely on getting a shown
        // panel.
        activity.findViewById(R.id.ec).performClick();
        ShadowLooper.idleMainLooper();
        MoreView panel = HomeStart.find(activity.getWindow().getDecorView(), MoreView.class);
        assertTrue(panel.isShown());
        return panel;
    }

    public static void click(MoreView panel, int position) {
        GridView grid = (GridView) panel.findViewById(R.id.fc);
        // The position doubles as the id, and no item view is passed.
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static Class<?> topPage(HomeActivity activity) {
        return activity.getPageStack().peek().getClass();
    }

    /** Every page the home panel names opens; the logo opens the account page. */
    @Test
    public void eachEntryOpensThePageItNames() throws Exception {
        // Logged out first, so the logo click must lead to LoginFragment.
        AccountManager.getInstance().logout();
        HomeActivity activity = HomeStart.start().get();
        // Each pair is a grid position and the page class expected on top after tapping it.
        Object[][] entries = {
                {4, WebAppHomeFragment.class}, {5, HistoryFragment.class}, {6, MarkFragment.class},
                {8, ThemeFragment.class}, {9, DownloadFragment.class}, {10, SettingListFragment.class}};
        for (Object[] entry : entries) {
            click(openPanel(activity), (Integer) entry[0]);
            assertEquals(entry[1], topPage(activity));
            // The page is popped and the looper idled, so the next entry starts again from the
            // home page.
            activity.popPage(true);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        View logo = openPanel(activity).findViewById(R.id.fd);
        assertTrue(logo.isShown());
        logo.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(LoginFragment.class, topPage(activity));
    }

    /** The panel is opaque; the toggles change their settings; the header's close icon closes the panel; exit finishes. */
    @Test
    public void togglesChangeTheirSettingsAndExitFinishes() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        MoreView panel = openPanel(activity);
        assertEquals(PixelFormat.OPAQUE, panel.getBackground().getOpacity()); // the home tiles do not show through
        // The HomeFragment at the bottom of the stack owns the web view whose settings the picture
        // toggle must change.
        WebSettings page = ((HomeFragment) activity.getPageStack().get(0)).getNativeWebView().getSettings();
        page.setLoadsImagesAutomatically(true); // a WebView's default, not Robolectric's
        click(panel, 0);
        assertEquals(1, (int) AppSettings.noPictureModel.getValue());
        // Robolectric's network is mobile data: the open page stops loading pictures.
        assertFalse(page.getLoadsImagesAutomatically());
        click(panel, 1);
        assertTrue(AppSettings.isNoFootprint());
        // The full screen mode is an index, so only a change is checked, not which value comes
        // next.
        int fullScreen = AppSettings.getFullScreenModeIndex();
        click(panel, 2);
        assertNotEquals(fullScreen, AppSettings.getFullScreenModeIndex());
        click(panel, 3);
        assertEquals(3, AppSettings.getWebViewUa());

        // A bare ACTION_DOWN at (0, 0) on R.id.fe must close the panel; no up event is sent.
        panel.findViewById(R.id.fe).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(panel.isShown());

        // Position 11 must finish the activity.
        click(openPanel(activity), 11);
        assertTrue(activity.isFinishing());
    }

    /** "add to bookmarks" bookmarks the page shown. */
    @Test
    public void addsThePageShownToTheBookmarks() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        activity.content.loadUrl("http://news.example/today");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The page is loaded and idled first, so position 7 has its URL to bookmark.
        click(openPanel(activity), 7);
        HomeStart.waitFor(() -> BookmarkManager.getInstance().findByUrl("http://news.example/today") != null);
        assertNotNull(BookmarkManager.getInstance().findByUrl("http://news.example/today"));
    }
}
