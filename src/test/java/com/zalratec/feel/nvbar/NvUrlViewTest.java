/*
 * Checks the suggestion list under the address field; rows renders each entry as its type and
 * title. With the field empty and focused, the list shows a header row and the search history.
 * Typing shows matching bookmarks (type 1), history (type 2) and the engine's tips (type 0). The
 * tips come from a script run in the bar's JsWebView, and the test supplies its answer by hand.
 * The last test checks that a page title arriving does not overwrite text being typed.
 */
package com.zalratec.feel.nvbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.feel.search.SearchEngineUtil;
import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.web.JsWebView;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NvUrlViewTest {

    /**
     * Reads the adapter of list g8 inside the SuggestionList, one "type:title" string per entry.
     */
    private static List<String> rows(SuggestionList list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.g8)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Suggestion s = (Suggestion) adapter.getItem(i);
            rows.add(s.type + ":" + s.title);
        }
        return rows;
    }

    /** The empty field offers the search history; typed text, matching bookmarks, history and the engine's tips. */
    @Test
    public void suggestsSearchHistoryBookmarksHistoryAndEngineTips() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        AppSettings.setSearchEngine("root/half_year_update/search_baidu");
        SearchEngineUtil.reset();
        SearchEngineUtil.clearHistory();
        // Search history, a bookmark and a visit all contain "feel", so each kind can match the
        // typed text.
        SearchEngineUtil.addHistory("feel old query");
        BookmarkManager.getInstance().addBookmark("http://feel-mark.example/", "Feel mark", false, 0, null);
        HistoryManager.getInstance().saveOrUpdate("http://feel-visit.example/", "Feel visit", false, 0, 0);
        // Called before typing, with the text the test later expects in the engine's tips script.
        BaiduSuggest.getSuggestions("feel good");

        NvBar bar = HomeStart.find(home.get().getWindow().getDecorView(), NvBar.class);
        EditText field = (EditText) bar.findViewById(R.id.fy);
        field.requestFocus();
        // Focusing the empty field is enough to fill the list.
        HomeStart.idle();
        final SuggestionList list = HomeStart.find(home.get().getWindow().getDecorView(), SuggestionList.class);
        // With no text, the list starts with a type 5 row titled by string lh, followed by the
        // search history.
        assertEquals("[5:" + home.get().getString(R.string.lh) + ", 0:feel old query]", rows(list).toString());

        field.setText("feel");
        final JsWebView engine = HomeStart.find(bar, JsWebView.class);
        // The tips are fetched by a script run in the JsWebView inside the bar, and the test waits
        // until its callback is recorded.
        HomeStart.waitFor(() -> shadowOf(engine).getLastEvaluatedJavascriptCallback() != null);
        // The engine's tips script gets the suggestion server's answer and returns the tips in it.
        assertTrue(shadowOf(engine).getLastEvaluatedJavascript().contains("feel good"));
        // Robolectric runs no script, so the test feeds the callback the tips JSON itself.
        shadowOf(engine).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"tips\":[\"feel good\"]}");
        HomeStart.idle();
        // Local matches, bookmark first and then history, come before the engine's tip.
        assertEquals("[1:Feel mark, 2:Feel visit, 0:feel good]", rows(list).toString());
    }

    /** An engine without tips still lists the matching bookmarks and history. */
    @Test
    public void withoutEngineTipsTheLocalMatchesAreListed() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        AppSettings.setSearchEngine("root/half_year_update/search_bing");
        SearchEngineUtil.reset();
        BookmarkManager.getInstance().addBookmark("http://feel-site.example/", "Feel site", false, 0, null);
        HistoryManager.getInstance().saveOrUpdate("http://feel-page.example/", "Feel page", false, 0, 0);

        EditText field = (EditText) HomeStart.find(home.get().getWindow().getDecorView(), NvBar.class).findViewById(R.id.fy);
        field.requestFocus();
        field.setText("feel");
        final SuggestionList list = HomeStart.find(home.get().getWindow().getDecorView(), SuggestionList.class);
        // With Bing no tips arrive, so the wait ends once the two local matches are listed.
        HomeStart.waitFor(() -> rows(list).size() == 2);
        assertEquals("[1:Feel site, 2:Feel page]", rows(list).toString());
        AppSettings.setSearchEngine(null);
        SearchEngineUtil.reset();
    }

    /** A page's title arriving while the user types in the address field leaves the typed text in place. */
    @Test
    public void aTitleArrivingWhileTypingKeepsTheTypedText() throws Exception {
        ActivityController<HomeActivity> home = HomeStart.start();
        View decor = home.get().getWindow().getDecorView();
        EditText field = (EditText) decor.findViewById(R.id.fy);
        field.requestFocus();
        field.setText("news.example/today");
        // Loads a page first, so the tab has a WebView that can report a title.
        decor.findViewById(R.id.fl).performClick();
        HomeStart.idle();
        WebView page = HomeStart.find(decor, WebTabPanel.class).getWebBrowser().getBrowserView().getWebView().getWebView();

        field.requestFocus();
        field.setText("weather");
        // The title is delivered through the WebChromeClient while the field still has focus and
        // holds the new text.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Today's news");
        HomeStart.idle();
        assertEquals("weather", field.getText().toString());
    }
}
