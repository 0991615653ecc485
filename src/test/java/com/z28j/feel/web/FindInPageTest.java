/*
 * Checks the find-in-page bar from start to finish on a Robolectric HomeActivity. A page is
 * loaded, the tool panel is opened, and the entry whose label matches a string resource is
 * clicked. The test then drives the bar's text field, counter and buttons. SearchablePage replaces
 * the WebView's find calls: it records the query, counts the forward and backward steps and keeps
 * the find listener. This lets the test read what the bar asked the page for and feed a result
 * back through that same listener.
 */
package com.z28j.feel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabPanel;
import com.z28j.views.FindInPageView;
import com.zalratec.feel.nvbar.NavBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindInPageTest.SearchablePage.class)
public class FindInPageTest {

    /** Robolectric's WebView, keeping what is asked of its find functions. */
    @Implements(WebView.class)
    public static class SearchablePage extends ShadowWebView {
        /**
         * Last text passed to findAllAsync; stays null until the bar starts a search.
         */
        String query;
        /**
         * Number of findNext(true) calls; paired with backward, which counts findNext(false).
         */
        int forward;
        int backward;
        /**
         * Whatever the bar last passed to setFindListener. The test calls it directly to fake a
         * page result. It must be null after closing, which means the bar passed null when it
         * closed.
         */
        WebView.FindListener listener;

        @Implementation
        protected void findAllAsync(String find) {
            query = find;
        }

        @Implementation
        protected void findNext(boolean next) {
            if (next) {
                forward++;
            } else {
                backward++;
            }
        }

        @Implementation
        protected void setFindListener(WebView.FindListener findListener) {
            listener = findListener;
        }
    }

    /** "find in page" of the tool panel searches the page shown, shows the count, steps both ways and closes. */
    @Test
    public void findsInThePageShownAndStepsThroughTheMatches() throws Exception {
        // Set before start() so that the activity is built with this setting already on.
        AppSettings.toolkitFindInPageModel.setValue(true);
        HomeActivity activity = HomeStart.start().get();
        View decor = activity.getWindow().getDecorView();
        WebTabPanel panel = HomeStart.find(decor, WebTabPanel.class);
        panel.loadUrlWithOptions("http://news.example/today", true, false);
        HomeStart.idle();
        // Shadow.extract returns a SearchablePage because the class-level @Config installs that
        // shadow for every WebView.
        SearchablePage page = Shadow.extract(panel.getWebBrowser().getBrowserView().getWebView().getWebView());

        activity.findViewById(R.id.ft).performClick();
        ShadowLooper.idleMainLooper();
        GridView tools = (GridView) HomeStart.find(decor, NavBarView.class).getChildAt(0);
        ListAdapter entries = tools.getAdapter();
        // Builds each adapter entry with getView and clicks the one whose R.id.gu text equals the
        // R.string.jg string. If no entry matches, nothing is clicked and the isShown assertion
        // below fails.
        for (int i = 0; i < entries.getCount(); i++) {
            View entry = entries.getView(i, null, tools);
            if (activity.getString(R.string.jg).equals(((TextView) entry.findViewById(R.id.gu)).getText().toString())) {
                // Passes i as both the position and the id of the clicked item.
                tools.performItemClick(entry, i, i);
            }
        }
        HomeStart.idle();
        FindInPageView bar = HomeStart.find(decor, FindInPageView.class);
        assertTrue(bar.isShown());

        // setText alone must start the search, with no key press, for the query assertion to hold.
        HomeStart.find(bar, EditText.class).setText("feel");
        assertEquals("feel", page.query);
        // Reports match index 0 of 3, search done. The counter shows it one-based, so 0 of 3
        // becomes "1/3".
        page.listener.onFindResultReceived(0, 3, true);
        assertEquals("1/3", ((TextView) bar.getChildAt(1)).getText().toString());
        // Children are picked by index in the bar's layout. The assertions show that child 3 steps
        // forward (clicked twice, so forward is 2) and child 2 steps backward (clicked once).
        // Child 4 closes the bar.
        bar.getChildAt(3).performClick();
        bar.getChildAt(3).performClick();
        bar.getChildAt(2).performClick();
        assertEquals(2, page.forward);
        assertEquals(1, page.backward);

        bar.getChildAt(4).performClick();
        assertFalse(bar.isShown());
        assertNull(page.listener);
    }
}
