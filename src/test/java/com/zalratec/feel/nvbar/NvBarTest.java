package com.zalratec.feel.nvbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.app.feel.search.SearchEngineUtil;
import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NvBarTest {

    /** J6: typed text that is no address is searched with the chosen engine and kept in search history; an address is opened. */
    @Test
    public void textThatIsNoAddressGoesToTheChosenSearchEngine() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        AppSettings.setSearchEngine("root/half_year_update/search_bing");
        SearchEngineUtil.reset();
        SearchEngineUtil.clearHistory();
        NvBar bar = HomeStart.find(home.get().getWindow().getDecorView(), NvBar.class);
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        EditText field = (EditText) bar.findViewById(R.id.fy);
        TextView action = (TextView) bar.findViewById(R.id.fl);

        field.requestFocus();
        field.setText("feel browser");
        assertEquals(home.get().getString(R.string.fh), action.getText().toString());
        action.performClick();
        HomeStart.idle();
        assertEquals("https://www.bing.com/search?q=feel+browser",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());
        assertEquals("feel browser", SearchEngineUtil.getHistory().items.get(0));

        field.requestFocus();
        field.setText("a.example/page");
        action.performClick();
        HomeStart.idle();
        assertEquals("http://a.example/page",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());
        AppSettings.setSearchEngine(null);
        SearchEngineUtil.reset();
    }
}
