/*
 * Exercises the address bar of HomeActivity. The text in field fy sets the action button's label
 * and decides what a click on fl does: search with the engine set in AppSettings, open the text as
 * an address, or open an in-app page. The second test picks the engine through the list that the
 * search icon opens. Both tests set the engine and reset SearchEngineUtil at the start and set the
 * engine back to null at the end, since that state carries across tests.
 */
package com.zalratec.feel.nvbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.feel.downloader.DownloadFragment;
import com.app.feel.search.SearchEngineUtil;
import com.app.setting.AppSettings;
import com.app.setting.SettingListFragment;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabPanel;
import com.z28j.mango.settings.SettingItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NvBarTest {

    /** Typed text that is no address is searched with the chosen engine and kept in search history; an address is opened. */
    @Test
    public void textThatIsNoAddressGoesToTheChosenSearchEngine() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        // The engine is named by its config path. reset follows every engine change so the new
        // setting is picked up.
        AppSettings.setSearchEngine("root/half_year_update/search_bing");
        SearchEngineUtil.reset();
        SearchEngineUtil.clearHistory();
        NvBar bar = HomeStart.find(home.get().getWindow().getDecorView(), NvBar.class);
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        EditText field = (EditText) bar.findViewById(R.id.fy);
        TextView action = (TextView) bar.findViewById(R.id.fl);

        field.requestFocus();
        field.setText("feel browser");
        // Plain words switch the action button to the fh label.
        assertEquals(home.get().getString(R.string.fh), action.getText().toString());
        action.performClick();
        HomeStart.idle();
        // The Bing query encodes the space as +.
        assertEquals("https://www.bing.com/search?q=feel+browser",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());
        // The newest search comes first in the history.
        assertEquals("feel browser", SearchEngineUtil.getHistory().items.get(0));

        field.requestFocus();
        field.setText("a.example/page");
        action.performClick();
        HomeStart.idle();
        assertEquals("http://a.example/page",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());

        field.requestFocus();
        field.setText("feel://page/" + DownloadFragment.class.getName());
        assertEquals(home.get().getString(R.string.dt), action.getText().toString());
        action.performClick();
        // The click starts an activity that Robolectric does not deliver, so the intent is handed
        // back to HomeActivity as a new intent, which opens the page.
        home.newIntent(shadowOf(home.get()).getNextStartedActivity());
        HomeStart.idle();
        assertEquals(DownloadFragment.class, home.get().getPageStack().peek().getClass());
        AppSettings.setSearchEngine(null);
        SearchEngineUtil.reset();
    }

    /** The address bar's search icon opens the engine list of the config; the engine chosen there searches the address-bar text. */
    @Test
    public void theSearchIconPicksTheEngineThatAddressBarTextGoesTo() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        HomeActivity activity = home.get();
        SearchEngineUtil.reset();
        // A bare ACTION_DOWN on g1 is enough to open the engine list.
        activity.findViewById(R.id.g1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Runs main-looper tasks due within the next second, so delayed page transitions finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PageFragment page = activity.getPageStack().peek();
        assertEquals(SettingListFragment.class, page.getClass());
        ListView list = HomeStart.find(page.getView(), ListView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SettingItem2) list.getAdapter().getItem(i)).title);
        }
        // The rows follow the config's engine list plus the custom-engine entry.
        assertEquals(Arrays.asList("", "Baidu", "Bing", "", "Custom search engine", ""), names);
        // indexOf finds Bing's position in the titles read above, and that row's own view is
        // clicked.
        list.getAdapter().getView(names.indexOf("Bing"), null, list).performClick();
        // Going back returns to the home page with Bing now chosen.
        activity.goBack();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        EditText field = (EditText) activity.findViewById(R.id.fy);
        field.requestFocus();
        field.setText("red panda");
        activity.findViewById(R.id.fl).performClick();
        HomeStart.idle();
        WebTabPanel panel = HomeStart.find(activity.getWindow().getDecorView(), WebTabPanel.class);
        assertEquals("https://www.bing.com/search?q=red+panda",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());
        AppSettings.setSearchEngine(null);
        SearchEngineUtil.reset();
    }
}
