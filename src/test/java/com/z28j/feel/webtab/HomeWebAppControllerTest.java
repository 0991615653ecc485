/*
 * Checks the home grid of web apps from start to finish: tiles come from the online config, a
 * tapped tile loads its page, and edit mode can reorder, remove and rename tiles and store the
 * result. The test first empties the app table, sets the first-run flags and waits for the
 * recommendation refresh, so the grid is rebuilt from the config alone. names turns rows or
 * adapter items into "name/category" strings, so the whole order can be compared as one string.
 * touch sends events at a tile's centre through the root view, as a finger would.
 */
package com.z28j.feel.webtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.db.dao.WebApp;
import com.z28j.dynamicgrid.DynamicGridView;
import com.z28j.feel.webapp.WebAppFragment;
import com.z28j.feel.webapp.WebAppManager;
import com.z28j.helper.DbManager;
import com.z28j.mango.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeWebAppControllerTest {

    /**
     * Casts every element to WebApp, so both adapter items and query rows must be WebApp
     * instances.
     */
    private static List<String> names(List<?> apps) {
        List<String> names = new ArrayList<>();
        for (Object app : apps) {
            names.add(((WebApp) app).getName() + "/" + ((WebApp) app).getCategory());
        }
        return names;
    }

    /**
     * Adapter items in position order, including any not drawn on screen.
     */
    private static List<Object> tiles(ListAdapter adapter) {
        List<Object> tiles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            tiles.add(adapter.getItem(i));
        }
        return tiles;
    }

    /**
     * Centre of the cell in window coordinates, dispatched from the root view so every parent on
     * the way sees the event. The down time is 0.
     */
    private static void touch(int action, View cell) {
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        cell.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f, 0));
    }

    /** The grid shows the default and recommended apps of the config; a tile opens its page; edit mode drags, deletes and edits tiles and saves; columns change. */
    @Test
    public void gridShowsTheConfigAppsOpensThemAndIsEdited() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        final DynamicGridView grid = HomeStart.find(panel, DynamicGridView.class);
        // Waits for the first recommendation refresh to finish, so that it cannot overwrite the
        // reset below.
        HomeStart.waitFor(() -> Prefs.getLong("LAST_RECOMEND_REFRESH_TIME", 0) != 0);
        HomeStart.idle();
        // As on a first run, with no apps yet, when the online config arrives.
        DbManager.getDaoSession().getWebAppDao().deleteAll();
        Prefs.putBoolean("IsFirstInitWebApps", true);
        Prefs.putLong("LAST_RECOMEND_REFRESH_TIME", 0L);
        panel.pauseBrowser();
        HomeStart.waitFor(() -> Prefs.getLong("LAST_RECOMEND_REFRESH_TIME", 0) != 0);
        HomeStart.idle();
        assertEquals("[Search/tools, Mail/tools, Video/news, Maps/recomend_tools]", names(tiles(grid.getAdapter())).toString());

        // Opening Maps must load its URL and move it in the store from recomend_tools to tools.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        HomeStart.idle();
        assertEquals("http://maps-host.example/",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());
        assertEquals("[Search/tools, Mail/tools, Video/news, Maps/tools]", names(WebAppManager.getInstance().queryIds()).toString());
        panel.goBack();
        HomeStart.idle();

        // A tile held down and moved onto its neighbour in the row swaps with it (the pager leaves the move to the grid).
        View target = grid.getChildAt(1);
        // After a 1 s hold, the browser must report its tab switcher shown. The move and release
        // on the next tile must then swap the first two tiles.
        touch(MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(panel.getWebBrowser().isTabSwitcherShown());
        touch(MotionEvent.ACTION_MOVE, target);
        touch(MotionEvent.ACTION_UP, target);
        HomeStart.idle();
        assertEquals("[Mail/tools, Search/tools, Video/news, Maps/tools]", names(tiles(grid.getAdapter())).toString());
        grid.getChildAt(2).findViewById(R.id.hd).performClick();
        // A tile tapped in edit mode is edited; the order made in edit mode stays until Done stores it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        HomeStart.idle();
        WebAppFragment editor = (WebAppFragment) home.get().getPageStack().peek();
        HomeStart.find(editor.getView(), EditText.class).setText("Post");
        editor.getRightButton().clickListener.onClick(null);
        HomeStart.idle();
        // After Done, Video/news is gone, the first tile is renamed Post, and the order from edit
        // mode is kept.
        assertEquals("[Post/tools, Search/tools, Maps/tools]", names(tiles(grid.getAdapter())).toString());
        assertEquals("Post", ((TextView) grid.getChildAt(0).findViewById(R.id.hg)).getText().toString());
        // After clearCache, the test waits until the store holds three rows, then checks they
        // match the grid's order and names.
        panel.clearCache();
        HomeStart.waitFor(() -> WebAppManager.getInstance().queryIds().size() == 3);
        assertEquals("[Post/tools, Search/tools, Maps/tools]", names(WebAppManager.getInstance().queryIds()).toString());

        int columns = grid.getNumColumns();
        // Passing 1 must raise the grid by exactly one column.
        panel.getWebBrowser().changeColumns(1);
        HomeStart.idle();
        assertEquals(columns + 1, grid.getNumColumns());
    }
}
