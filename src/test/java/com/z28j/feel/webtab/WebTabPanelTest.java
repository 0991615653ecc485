/*
 * Exercises the browser tab panel in Robolectric: opening, background-opening, switching and
 * closing tabs through the card strip, and tabs surviving a simulated process restart. It also
 * covers going back with a left-edge swipe, and hiding the bars on scroll or while the keyboard
 * shows. The helpers read results out of views. shownUrl takes the last URL the shadow WebView was
 * asked to load, cards collects the tab cards in strip order, and showSwitcher clicks view ed and
 * advances the looper. WebTabManager is a singleton, so its tab list and current id carry over
 * from step to step, including across the restart.
 */
package com.z28j.feel.webtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.pelmebex.frame.ActionBarView;
import com.z28j.db.dao.webtab.WebTab;
import com.z28j.feel.controlbar.ControlBar;
import com.z28j.feel.web.BrowserView;
import com.z28j.helper.DbManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebTabPanelTest {

    /**
     * The shadow records the last URL handed to the WebView for loading, not a page that finished
     * loading.
     */
    private static String shownUrl(WebTabPanel panel) {
        BrowserView browser = panel.getWebBrowser().getBrowserView();
        return shadowOf(browser.getWebView().getWebView()).getLastLoadedUrl();
    }

    private static List<WebTabCardView> cards(WebTabPanel panel) {
        List<WebTabCardView> cards = new ArrayList<>();
        // The strip is the first child of view h5. Only WebTabCardView children are kept, so an
        // index into the returned list is a card position even if the strip holds other views.
        ViewGroup strip = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.h5)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i) instanceof WebTabCardView) {
                cards.add((WebTabCardView) strip.getChildAt(i));
            }
        }
        return cards;
    }

    private static WebTabPanel showSwitcher(ActivityController<HomeActivity> home) throws Exception {
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        home.get().findViewById(R.id.ed).performClick();
        // Half a second of looper time lets the click's posted work run before the caller reads
        // the cards.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return panel;
    }

    /** New tab, background tab, switch and close in the tab switcher; the tabs come back after a restart; clear all. */
    @Test
    public void tabsOpenSwitchCloseAndClearAndComeBackAfterARestart() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        WebTabManager tabs = WebTabManager.getInstance();
        // A fresh start holds exactly one tab, so new tabs land at index 1 and after.
        assertEquals(1, tabs.getAllTabs().size());

        panel.openUrl("http://a.example/");
        HomeStart.idle();
        // openUrl appends a second tab at index 1 and makes it the current tab, which the next
        // assertion checks.
        long a = tabs.getAllTabs().get(1).getId();
        assertEquals(a, tabs.getNowTabId());
        assertEquals("http://a.example/", shownUrl(panel));

        // "Open in background" of the long-press menu.
        panel.getWebBrowser().getBrowserView().stateController.onUrlChanged("http://b.example/");
        HomeStart.idle();
        List<WebTab> all = tabs.getAllTabs();
        assertEquals(3, all.size());
        long b = all.get(2).getId();
        assertEquals(a, tabs.getNowTabId());

        showSwitcher(home);
        assertEquals(3, cards(panel).size());
        // Card index 2 belongs to tab b. Clicking it makes b current and loads its URL into the
        // shared WebView.
        cards(panel).get(2).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(b, tabs.getNowTabId());
        assertEquals("http://b.example/", shownUrl(panel));

        // Closing the card of the tab shown, then ✓: the card the switcher now selects is the live tab.
        showSwitcher(home);
        // Clicks h1 on card 2, the card of the current tab b, then clicks hj. Afterwards two tabs
        // remain, b is gone, and the current id falls back to a.
        cards(panel).get(2).findViewById(R.id.h1).performClick();
        HomeStart.idle();
        home.get().findViewById(R.id.hj).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, tabs.getAllTabs().size());
        assertEquals(null, tabs.getTabById(b));
        assertEquals(a, tabs.getNowTabId());
        EditText field = (EditText) home.get().findViewById(R.id.fy);
        field.requestFocus();
        field.setText("c.example/");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        HomeStart.idle();
        assertEquals("http://c.example/", shownUrl(panel));
        WebView page = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, "http://c.example/", false);
        HomeStart.waitFor(() -> "http://c.example/".equals(tabs.getTabById(a).getUrl()));

        home.pause().stop().destroy();
        DbManagerTest.restart();
        home = HomeStart.restart();
        panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        assertEquals(2, tabs.getAllTabs().size());
        assertEquals(a, tabs.getNowTabId());
        assertEquals("http://c.example/", shownUrl(panel));

        showSwitcher(home);
        home.get().findViewById(R.id.hk).performClick();
        HomeStart.idle();
        all = tabs.getAllTabs();
        assertEquals(1, all.size());
        assertEquals("page://home", all.get(0).getUrl());
    }

    private static void touch(WebTabPanel panel, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and meta state is 0, so each call
        // delivers one standalone event to the panel.
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A swipe from the left edge across a page shows the back button and goes back. */
    @Test
    public void swipeFromTheLeftEdgeGoesBack() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://a.example/", true, false);
        HomeStart.idle();
        WebView page = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        // The shadow's back history is forced to non-empty so a goBack call can be counted.
        shadowOf(page).setCanGoBack(true);

        // Traced gesture: the finger goes down at x=5 on the left edge, then moves 40 px and later
        // 295 px to the right while y changes by only 1 px per step. It lifts at x=300. The
        // expected result is exactly one goBack and no goForward.
        touch(panel, MotionEvent.ACTION_DOWN, 5, 200);
        touch(panel, MotionEvent.ACTION_MOVE, 45, 201);
        touch(panel, MotionEvent.ACTION_MOVE, 300, 202);
        touch(panel, MotionEvent.ACTION_UP, 300, 202);

        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(0, shadowOf(page).getGoForwardInvocations());
    }

    /** The soft keyboard covers the lower part of the screen: the window's visible frame ends above it. */
    private static void showKeyboard(View decor, int height) {
        // Shrinks the default display to the decor height minus the keyboard height. A keyboard of
        // half the decor height leaves a display of half the decor. Dispatching a global layout
        // makes listeners re-measure, and idling the looper runs what they post.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
    }

    /** In swipe full screen, a swipe up the page hides the bars and a swipe down shows them; the keyboard hides them too. */
    @Test
    public void barsHideOnScrollAndWhileTheKeyboardShows() throws Exception {
        // Mode index 1 selects the full-screen mode under test. The finally block restores index
        // 2, so later tests in the process see it.
        AppSettings.setFullScreenModeIndex(1);
        try {
            ActivityController<HomeActivity> home = HomeStart.start();
            View decor = home.get().getWindow().getDecorView();
            WebTabPanel panel = HomeStart.find(decor, WebTabPanel.class);
            ControlBar bar = HomeStart.find(decor, ControlBar.class);
            panel.loadUrlWithOptions("http://a.example/", true, false);
            HomeStart.idle();
            assertEquals(View.VISIBLE, bar.getVisibility());

            // A swipe down before the bars have slid away brings them back, and the next swipe up still hides them.
            touch(panel, MotionEvent.ACTION_DOWN, 160, 300);
            touch(panel, MotionEvent.ACTION_MOVE, 160, 200);
            touch(panel, MotionEvent.ACTION_UP, 160, 200);
            touch(panel, MotionEvent.ACTION_DOWN, 160, 200);
            touch(panel, MotionEvent.ACTION_MOVE, 160, 300);
            touch(panel, MotionEvent.ACTION_UP, 160, 300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(ActionBarView.barHeight, home.get().getActionBarView().getLayoutParams().height);

            // A lone upward swipe of 100 px, followed by a second of looper time, leaves the
            // control bar GONE and the action bar's layout height at 0.
            touch(panel, MotionEvent.ACTION_DOWN, 160, 300);
            touch(panel, MotionEvent.ACTION_MOVE, 160, 200);
            touch(panel, MotionEvent.ACTION_UP, 160, 200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(0, home.get().getActionBarView().getLayoutParams().height);

            // The reverse 100 px swipe down brings the control bar back to VISIBLE with a positive
            // action bar height.
            touch(panel, MotionEvent.ACTION_DOWN, 160, 200);
            touch(panel, MotionEvent.ACTION_MOVE, 160, 300);
            touch(panel, MotionEvent.ACTION_UP, 160, 300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertTrue(home.get().getActionBarView().getLayoutParams().height > 0);

            // A keyboard of half the decor height hides the control bar. Setting the keyboard
            // height to 0 restores the full display height and shows the bar again.
            showKeyboard(decor, decor.getHeight() / 2);
            assertEquals(View.GONE, bar.getVisibility());
            showKeyboard(decor, 0);
            assertEquals(View.VISIBLE, bar.getVisibility());
        } finally {
            AppSettings.setFullScreenModeIndex(2);
        }
    }
}
