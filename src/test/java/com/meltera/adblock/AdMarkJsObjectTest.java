package com.meltera.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeFragment;
import com.z28j.feel.web.BrowserView;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.mango.menu.MenuItemView;
import com.z28j.mango.menu.MenuView;
import com.z28j.mango.util.Prefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdMarkJsObjectTest {

    /** In mark mode the node the page reports through AdMarker is outlined, removed with the menu's button that says so, and saved as a mark of the page's host; the host's pages then hide it, and the page's hit reports are counted. */
    @Test
    public void marksAnElementThenHidesAndCountsIt() throws Exception {
        AppSettings.adBlockOpenModel.setValue(true);
        HomeFragment home = AdBlockManagerTest.startHome("http://news-host.example/story.html");
        final BrowserView browser = home.getCurrentBrowserView();
        ShadowWebView page = shadowOf(home.getCurrentWebView().getWebView());

        home.enterEditMode();
        assertTrue(page.getLastEvaluatedJavascript().contains("AdMarker.onAdMark("));
        AdMarkJsObject marker = (AdMarkJsObject) page.getJavascriptInterface("AdMarker");
        marker.onAdMark("div#top-ad", 0.1f, 0.2f, 0.9f, 0.4f);
        ShadowLooper.idleMainLooper();
        assertTrue(browser.isAdMarkShowing());
        // A later layout pass of the overlay keeps the mark on the chosen area, 0.1 to 0.9 of the width.
        AdMarkView overlay = HomeStart.find(browser, AdMarkView.class);
        overlay.requestLayout();
        ShadowLooper.idleMainLooper();
        View mark = overlay.getChildAt(0);
        assertEquals(0.8f * overlay.getWidth(), mark.getWidth(), 1);
        assertEquals(0.1f * overlay.getWidth(), mark.getLeft(), 1);

        MenuItemView remove = (MenuItemView) HomeStart.find(home.getActivity().getWindow().getDecorView(), MenuView.class).getChildAt(1);
        assertEquals("Remove marked element", remove.getModel().title);
        remove.performClick();
        assertEquals("(removeNode)(\"div#top-ad\");", page.getLastEvaluatedJavascript());
        home.getTabPanel().setBrowserEnabled(true);
        AdBlockManagerTest.await(() -> String.valueOf(AdBlockManager.getInstance()
                .getHideSelectors("http://news-host.example/")).contains("div#top-ad"));

        browser.onProgressChanged(100);
        String hide = page.getLastEvaluatedJavascript();
        assertTrue(hide, hide.startsWith("(function(s){var a=JSON.parse(s)") && hide.contains("\\\"div#top-ad\\\""));

        marker.onAdMarkRecord("div#top-ad", 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Prefs.getInt("MARKBLOCK__news-host.example__div#top-ad", 0));
        assertEquals(2, AdBlockManager.getInstance().getMarkBlockCount());

        // A mark with quotes, a backslash and a line break reaches the page's removeNode whole.
        String odd = "a[title=\"x\\\"\ny\"]";
        home.enterEditMode();
        marker.onAdMark(odd, 0.1f, 0.2f, 0.9f, 0.4f);
        browser.removeAdMarks();
        String remove2 = page.getLastEvaluatedJavascript();
        assertEquals(odd, new JSONArray("[" + remove2.substring("(removeNode)(".length(), remove2.length() - 2) + "]").getString(0));
    }
}
