/*
 * Robolectric tests that start the home activity through HomeStart.start() and reach its
 * WebTabPanel and BrowserView. They stand in for the WebView by calling its client and chrome
 * client callbacks through the shadow, then check what the app did: URLs loaded, history rows, the
 * current tab, navigation calls, which tab holds the clients, renderer recovery, request headers
 * and the HTTP auth dialog. Each test starts its own activity and pumps work with HomeStart.idle
 * or HomeStart.waitFor between steps. StoppableWebView replaces the WebView shadow only in the
 * test that names it in @Config.
 */
package com.z28j.feel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.EditText;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.db.dao.History;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabManager;
import com.z28j.feel.webtab.WebTabPanel;
import com.zalratec.feel.nvbar.AnimationProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {

    /** Robolectric's WebView with a count of stopLoading calls, which it does not keep. */
    @Implements(WebView.class)
    public static class StoppableWebView extends ShadowWebView {
        /**
         * Counts per shadow instance from zero; the test that uses it reads a baseline first and
         * checks the increase, so stopLoading calls made while the page was set up do not matter.
         */
        int stops;

        /**
         * Overrides ShadowWebView's own stopLoading, so a call here only raises the counter.
         */
        @Implementation
        protected void stopLoading() {
            stops++;
        }
    }

    /** Page side: an address typed in the bar loads in the current tab, which keeps it, and the visit goes to history. */
    @Test
    public void anAddressLoadsInTheCurrentTabAndTheVisitIsRecorded() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        View decor = home.get().getWindow().getDecorView();
        final BrowserView browser = HomeStart.find(decor, WebTabPanel.class).getWebBrowser().getBrowserView();
        RefreshWebView tab = browser.getWebView();
        // Taken before typing so the check below can show that the address reused the current tab
        // instead of opening a new one.
        int tabCount = WebTabManager.getInstance().getAllTabs().size();

        EditText field = (EditText) decor.findViewById(R.id.fy);
        field.requestFocus();
        field.setText("news.example/today");
        decor.findViewById(R.id.fl).performClick();
        HomeStart.idle();
        final WebView page = tab.getWebView();
        assertEquals("http://news.example/today", shadowOf(page).getLastLoadedUrl());
        // The same RefreshWebView object must still be shown, not a replacement.
        assertSame(tab, browser.getWebView());
        assertEquals(tabCount, WebTabManager.getInstance().getAllTabs().size());

        // What the WebView reports once the page is there.
        shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, "http://news.example/today", false);
        // The row may not exist right after the callback, so the search is polled until it returns
        // exactly one match; two would mean the visit was stored twice.
        HomeStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<History> found = HistoryManager.getInstance().searchHistory("news.example/today");
                return found != null && found.size() == 1;
            }
        });
        // The title arrives after the visit and must update that same row, which is why the count
        // is still expected to be 1 while the title changes.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Today's news");
        HomeStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<History> found = HistoryManager.getInstance().searchHistory("news.example/today");
                return found != null && found.size() == 1 && "Today's news".equals(found.get(0).getTitle());
            }
        });
        List<History> found = HistoryManager.getInstance().searchHistory("news.example/today");
        assertEquals("Today's news", found.get(0).getTitle());
        HomeStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the current tab's URL is only updated after the load is reported.
                return "http://news.example/today".equals(WebTabManager.getInstance().getNowTab().getUrl());
            }
        });
        assertEquals("http://news.example/today", WebTabManager.getInstance().getNowTab().getUrl());
        // Ties the tab manager's current tab id to the id of the WebView the browser shows.
        assertEquals(browser.getWebView().getWebViewId(), WebTabManager.getInstance().getNowTabId());

        // Visits whose title comes in the same turn, as a WebView can deliver them: one row each.
        for (int i = 0; i < 40; i++) {
            // Load, visit and title go in without idling between them, so each title has to find
            // its own visit.
            page.loadUrl("http://news.example/" + i);
            shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, "http://news.example/" + i, false);
            shadowOf(page).getWebChromeClient().onReceivedTitle(page, "News " + i);
        }
        // 41 is the first visit plus the 40 from the loop, all matching "news.example/"; after
        // waiting for at least 41 and idling once more, exactly 41 shows that no title created an
        // extra row.
        HomeStart.waitFor(() -> HistoryManager.getInstance().searchHistory("news.example/").size() >= 41);
        HomeStart.idle();
        assertEquals(41, HistoryManager.getInstance().searchHistory("news.example/").size());
    }

    /** Back, forward, stop and reload of the shown page, then home, from the control bar and the address bar. */
    @Test
    @Config(shadows = StoppableWebView.class)
    public void backForwardStopReloadAndHome() throws Exception {
        // As on a phone: nothing takes the focus by itself, so the address bar is not being edited.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Touch mode is set before the activity starts so it applies from the first layout.
        ActivityController<HomeActivity> home = HomeStart.start();
        View decor = home.get().getWindow().getDecorView();
        WebTabPanel panel = HomeStart.find(decor, WebTabPanel.class);
        panel.loadUrlWithOptions("http://a.example/2", true, false);
        HomeStart.idle();
        WebView page = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        StoppableWebView shadow = Shadow.extract(page);
        // Two entries give the history a page before the current one for the back and forward
        // clicks to act on.
        shadow.pushEntryToHistory("http://a.example/1");
        shadow.pushEntryToHistory("http://a.example/2");

        // Each click must reach the WebView exactly once, as counted by the shadow's invocation
        // counters.
        decor.findViewById(R.id.e_).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        decor.findViewById(R.id.ea).performClick();
        assertEquals(1, shadow.getGoForwardInvocations());

        // While the page loads the address bar's button stops it; once loaded it reloads.
        shadow.getWebViewClient().onPageStarted(page, "http://a.example/2", null);
        // onPageStarted puts the browser into its loading state, which decides what the fz button
        // does next.
        HomeStart.idle();
        int stops = shadow.stops;
        // Clicked during the load, fz must call stopLoading once.
        decor.findViewById(R.id.fz).performClick();
        assertEquals(stops + 1, shadow.stops);
        // Progress 100 ends the load, so the same button must now reload instead of stopping.
        shadow.getWebChromeClient().onProgressChanged(page, 100);
        HomeStart.idle();
        decor.findViewById(R.id.fz).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        // Reloaded, the page finishes and the next one starts while the bar still fills: it shows the new start.
        shadow.getWebChromeClient().onProgressChanged(page, 10);
        shadow.getWebChromeClient().onProgressChanged(page, 100);
        shadow.getWebChromeClient().onProgressChanged(page, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(20, HomeStart.find(decor, AnimationProgressBar.class).getProgress());

        assertTrue(panel.isBrowserShown());
        // After the eb click the panel no longer shows the browser and the BrowserView is GONE.
        decor.findViewById(R.id.eb).performClick();
        HomeStart.idle();
        assertFalse(panel.isBrowserShown());
        assertEquals(View.GONE, panel.getWebBrowser().getBrowserView().getVisibility());
    }

    /** A tab switched away from stops reporting to the browser; only the tab shown does. */
    @Test
    public void onlyTheTabShownReportsToTheBrowser() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://a.example/", true, false);
        HomeStart.idle();
        WebView first = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        // The shown tab's WebView carries the app's WebViewChromeClient.
        assertTrue(shadowOf(first).getWebChromeClient() instanceof WebViewChromeClient);

        // Opening a second URL switches to a new WebView, which becomes the shown tab.
        panel.openUrl("http://b.example/");
        HomeStart.idle();
        WebView second = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        assertTrue(second != first);
        assertTrue(shadowOf(second).getWebChromeClient() instanceof WebViewChromeClient);
        // The first WebView now has neither of the app's client classes, so its callbacks no
        // longer reach the browser.
        assertFalse(shadowOf(first).getWebChromeClient() instanceof WebViewChromeClient);
        assertFalse(shadowOf(first).getWebViewClient() instanceof WebViewClientImpl);

        // Switching to the shown tab after it was closed leaves the browser standing.
        BrowserView browser = panel.getWebBrowser().getBrowserView();
        long shown = browser.getWebView().getWebViewId();
        // Closing and then switching to the same id has no assertion: the test passes as long as
        // neither call throws.
        browser.closeTab(shown);
        browser.switchToTab(shown);
    }

    /** A page whose rendering process crashed is rebuilt in a new web view, and the app goes on. */
    @Test
    public void aPageWhoseRendererCrashedIsRebuilt() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://a.example/", true, false);
        HomeStart.idle();
        RefreshWebView tab = panel.getWebBrowser().getBrowserView().getWebView();
        WebView page = tab.getWebView();
        // Returning true tells the WebView the app handled the gone renderer; the tab must then
        // hold a different WebView object.
        assertTrue(shadowOf(page).getWebViewClient().onRenderProcessGone(page, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        assertTrue(tab.getWebView() != page);
    }

    /** With "do not track" on, pages are asked for with the DNT header. */
    @Test
    public void doNotTrackSendsTheHeader() throws Exception {
        // Both settings are set before the activity starts, since the header is checked on the
        // first load.
        AppSettings.setNoFootprint(false);
        AppSettings.setDoNotTrack(true);
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://a.example/", true, false);
        HomeStart.idle();
        WebView page = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        // The header is looked up under the lowercase key "dnt" with the value "1".
        assertEquals("1", shadowOf(page).getLastAdditionalHttpHeaders().get("dnt"));
        AppSettings.setDoNotTrack(false);
    }

    /** A site asking for a login opens the auth dialog; the password typed there is masked and goes to the site on OK. */
    @Test
    public void theLoginDialogMasksThePassword() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        WebTabPanel panel = HomeStart.find(home.get().getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://intranet.example/", true, false);
        HomeStart.idle();
        WebView page = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        // A one-element array lets the anonymous handler hand its values back to the test.
        final String[] given = new String[1];
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                // Joined with ":" so a single string checks both the user name and the password.
                given[0] = username + ":" + password;
            }
        }, "intranet.example", "Staff");
        HomeStart.idle();

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText user = HomeStart.find(dialog, EditText.class);
        // The password field is taken as the second child of the user field's parent.
        EditText password = (EditText) ((ViewGroup) user.getParent()).getChildAt(1);
        user.setText("anna");
        password.setText("letmein");
        // The message names the transformation in use if the field is not masked.
        assertTrue("password field shows its text: " + password.getTransformationMethod(),
                password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The right dialog button must call proceed with exactly the text typed.
        dialog.findViewById(com.app.mango.R.id.dialog_alert_Button_right).performClick();
        assertEquals("anna:letmein", given[0]);
    }
}
