package com.z28j.feel.webtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.db.dao.WebApp;
import com.z28j.dynamicgrid.DynamicGridView;
import com.z28j.feel.webapp.WebAppManager;
import com.z28j.helper.DbManager;
import com.z28j.mango.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeWebAppControllerTest {

    private static List<String> names(List<?> apps) {
        List<String> names = new ArrayList<>();
        for (Object app : apps) {
            names.add(((WebApp) app).getName() + "/" + ((WebApp) app).getCategory());
        }
        return names;
    }

    private static List<Object> tiles(ListAdapter adapter) {
        List<Object> tiles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            tiles.add(adapter.getItem(i));
        }
        return tiles;
    }

    /** J32: the grid shows the default and recommended apps of the config; a tile opens its page; edit mode deletes a tile and saves; columns change. */
    @Test
    public void gridShowsTheConfigAppsOpensThemAndIsEdited() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        final DynamicGridView grid = HomeStart.find(panel, DynamicGridView.class);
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

        grid.performItemClick(grid.getChildAt(3), 3, 3);
        HomeStart.idle();
        assertEquals("http://maps-host.example/",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());
        assertEquals("[Search/tools, Mail/tools, Video/news, Maps/tools]", names(WebAppManager.getInstance().queryIds()).toString());
        panel.goBack();
        HomeStart.idle();

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        HomeStart.idle();
        assertTrue(panel.getWebBrowser().isTabSwitcherShown());
        grid.getChildAt(0).findViewById(R.id.hd).performClick();
        panel.clearCache();
        HomeStart.waitFor(() -> WebAppManager.getInstance().queryIds().size() == 3);
        assertEquals("[Mail/tools, Video/news, Maps/tools]", names(WebAppManager.getInstance().queryIds()).toString());

        int columns = grid.getNumColumns();
        panel.getWebBrowser().changeColumns(1);
        HomeStart.idle();
        assertEquals(columns + 1, grid.getNumColumns());
    }
}
