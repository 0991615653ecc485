/*
 * Drives the home screen in Robolectric through the web-app category page. It turns the browser
 * pager to its second page and opens the first category before any config is present. It then
 * loads the config, subscribes the first listed app and checks that the app appears in the home
 * grid after going back. listPage and names read state out of the fragment manager and the grid
 * adapter. HomeStart supplies the activity start, view search, idling and polling.
 */
package com.z28j.feel.webtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.db.dao.WebApp;
import com.z28j.dynamicgrid.DynamicGridView;
import com.z28j.feel.appgrid.AppCategoryView;
import com.z28j.feel.webapp.WebAppListFragment;
import com.z28j.feel.webapp.WebAppManager;
import com.pelmebex.config.ConfigManager;
import com.z28j.views.WebAppCategoryBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

    /**
     * Scans the activity's fragments and returns the first WebAppListFragment, or null while none
     * has been added. Polling callers must therefore check for null before reading its view.
     */
    private static WebAppListFragment listPage(HomeActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof WebAppListFragment) {
                return (WebAppListFragment) fragment;
            }
        }
        return null;
    }

    /** The home's second page lists the categories; a category's page, opened before the online config has arrived, lists its apps when it comes, and a subscribed one joins the home grid. */
    @Test
    public void categoryPageListsAppsAndASubscribedAppJoinsTheGrid() throws Exception {
        final ActivityController<HomeActivity> home = HomeStart.start();
        // AppSettings is process-wide, so this flag outlives the activity; the test's last
        // statement switches it back off.
        AppSettings.setDoubleTabScroll(true);
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        panel.pauseBrowser();
        HomeStart.idle();
        WebBrowser browser = panel.getWebBrowser();
        // The pager holds exactly two pages, so index 1 passed to setCurrentItem is the last one.
        assertEquals(2, browser.viewPager.getAdapter().getCount());
        browser.viewPager.setCurrentItem(1);
        HomeStart.idle();

        final WebAppCategoryBar categories = HomeStart.find(HomeStart.find(browser, AppCategoryView.class), WebAppCategoryBar.class);
        // Polls until the category bar has built its three category views; clicking before that
        // would find no child at index 0.
        HomeStart.waitFor(() -> categories.getChildCount() == 3);
        ConfigManager.getInstance().init(Files.createTempDirectory("config").toString(), false); // the online config has not arrived yet
        // Clicks the first category, passing position 0 and id 0, while the config manager has no
        // config loaded.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        HomeStart.idle();
        ConfigManager.getInstance().loadConfigAsync(true, false); // it arrives: HomeActivity hears it and tells the pages
        // The three conditions run in order and stop at the first false one. The fragment must
        // exist and its view must be created before its list is cast and counted, so no poll
        // throws while the page is still opening. Two rows are expected once the config has been
        // delivered.
        HomeStart.waitFor(() -> listPage(home.get()) != null && listPage(home.get()).getView() != null
                && ((ListView) listPage(home.get()).getView()).getChildCount() == 2);
        ListView apps = (ListView) listPage(home.get()).getView();
        // Clicks view h_ inside the first row. The wait then polls WebAppManager until its set of
        // web app ids contains "tools_translate".
        apps.getChildAt(0).findViewById(R.id.h_).performClick();
        HomeStart.waitFor(() -> WebAppManager.getInstance().getWebAppIds().contains("tools_translate"));

        // A back key press, followed by one second of main-looper time, lets posted and delayed
        // work up to that point run before the grid is searched.
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final DynamicGridView grid = HomeStart.find(browser, DynamicGridView.class);
        // The grid is matched by WebApp name. The assertion repeats the wait's condition so that a
        // failure prints the names actually present.
        HomeStart.waitFor(() -> names(grid).contains("Translate"));
        assertTrue(names(grid).toString(), names(grid).contains("Translate"));
        AppSettings.setDoubleTabScroll(false);
    }

    /**
     * Casts every adapter item to WebApp, so an item of any other type would throw
     * ClassCastException.
     */
    private static List<String> names(DynamicGridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((WebApp) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
