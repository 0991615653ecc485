/*
 * Robolectric tests of the Settings pages, plus static helpers that other tests reuse. setUp
 * starts HomeActivity and opens Settings from the menu. The helpers read the top of the page
 * stack, go back, find rows by SettingItem2 title, read a row's info text, search a view tree for
 * a text, and read a web view's last loaded URL. top and back idle the main looper first, so page
 * changes that were posted have taken effect.
 */
package com.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.feel.search.SearchEngineUtil;
import com.app.mango.Resources2;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.HomeFragment;
import com.garralia.feel.R;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.helper.WebDataUtils;
import com.z28j.mango.settings.SettingItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingListFragmentTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = HomeStart.start().get();
        openSettings(home);
    }

    /** AppSettings keeps what it read in static fields, which outlive the test's preferences. */
    @After
    public void forgetSettings() {
        AppSettings.setSearchEngine(null);
        AppSettings.setUseCustomSearch(false);
        AppSettings.setDoNotTrack(false);
        // SearchEngineUtil.reset drops the engine it derived from the settings just cleared.
        SearchEngineUtil.reset();
    }

    public static void openSettings(HomeActivity home) {
        openSettings(home, "Settings");
    }

    /** The menu button, then the menu's cell of that text. */
    static void openSettings(HomeActivity home, String settings) {
        home.findViewById(R.id.ec).performClick();
        // The menu is shown through posted work, so the looper runs before the grid is looked up.
        ShadowLooper.idleMainLooper();
        GridView menu = (GridView) home.findViewById(R.id.fc);
        // Every cell whose view tree holds the text is clicked, since the loop does not stop. If
        // no cell matches, nothing happens and no error is raised.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (text(menu.getAdapter().getView(i, null, menu), settings) != null) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    /**
     * The top of the page stack is the page opened last.
     */
    static PageFragment top(FrameActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getPageStack().peek();
    }

    /**
     * Idling before and after means pending transitions finish before going back, and the back
     * itself is done before returning.
     */
    static void back(FrameActivity activity) {
        ShadowLooper.idleMainLooper();
        activity.goBack();
        ShadowLooper.idleMainLooper();
    }

    /** The bound row of the top page whose title is the given text. */
    public static View row(FrameActivity activity, String title) {
        // Uses the first ListView found in the top page's view.
        ListView list = HomeStart.find(top(activity).getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((SettingItem2) list.getAdapter().getItem(i)).title)) {
                // Returns a newly bound view from getView(i, null), not the row on screen;
                // clicking it still runs that item's listeners.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // A missing row fails the test at once rather than returning null.
        throw new AssertionError("no row " + title);
    }

    static String info(View row) {
        return ((TextView) row.findViewById(Resources2.Id.view_setting_icontext_TextView_info)).getText().toString();
    }


    /**
     * Depth first: the view itself is checked before its children, and the first TextView whose
     * whole text equals the given text wins. Returns null if there is none.
     */
    public static View text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String loadedUrl(PageFragment page) {
        // Reads the shadow's last loaded URL of the first WebView inside the page.
        return shadowOf(HomeStart.find(page.getView(), WebView.class)).getLastLoadedUrl();
    }

    /** A page opens by its tag, a switch row saves its setting, a choice row saves, refreshes and the web view applies it. */
    @Test
    public void pagesOpenByTagSwitchesSaveAndChoicesSaveAndRefresh() {
        row(home, "Browse").performClick();
        assertEquals("Browse", top(home).getTitle2());
        CompoundButton dnt = (CompoundButton) row(home, "Do not track").findViewById(Resources2.Id.view_setting_icontext_SwitchButton_rightSwitchButton);
        dnt.toggle();
        assertTrue(AppSettings.isDoNotTrack());
        WebSettings page = ((HomeFragment) home.getPageStack().get(0)).getNativeWebView().getSettings();
        // Set before the choice so the later false can only come from the no-picture setting.
        page.setLoadsImagesAutomatically(true); // a WebView's default, not Robolectric's
        row(home, "No-picture mode").performClick();
        row(home, "No pictures").performClick();
        assertFalse(page.getLoadsImagesAutomatically());
        back(home);

        row(home, "Browser identity (UA)").performClick();
        assertEquals("User agent", top(home).getTitle2());
        row(home, "iPhone").performClick();
        // Choosing iPhone stores the value 1.
        assertEquals(1, AppSettings.getWebViewUa());
        assertEquals(View.VISIBLE, row(home, "iPhone").findViewById(Resources2.Id.view_setting_icontext_ImageView_check).getVisibility());
        // The open page's web view already carries the user agent AppSettings reports, so the
        // choice applies without reopening the page.
        assertEquals(AppSettings.getUserAgent(), ((HomeFragment) home.getPageStack().get(0)).getNativeWebView().getSettings().getUserAgentString());
        back(home);
        // After going back, the parent row's info shows the name of the choice.
        assertEquals("iPhone", info(row(home, "Browser identity (UA)")));
    }

    /** Language › 中文 › Restart: the restarted screens read Chinese; English brings English back. */
    @Test
    public void languageChoiceRestartsInThatLanguage() {
        HomeActivity zh = restartIn(home, "General", "Language", "中文");
        openSettings(zh, "设置");
        assertEquals("设置", top(zh).getTitle2());
        // From this point the row titles must be given in Chinese, because the restarted activity
        // shows Chinese.
        HomeActivity en = restartIn(zh, "通用", "语言", "English");
        openSettings(en, "Settings");
        assertEquals("Settings", top(en).getTitle2());
    }

    /** The rows of the path, then Restart in the dialog: the HomeActivity the restart starts. */
    static HomeActivity restartIn(HomeActivity home, String... rows) {
        for (String title : rows) {
            row(home, title).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(com.app.mango.R.id.dialog_alert_Button_right).performClick();
        // The new HomeActivity is built from the intent the old one started, so the test follows
        // the real restart path.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Clear all clears history, the web cache, cookies and form data. */
    @Test
    public void clearAllClearsHistoryCacheCookiesAndFormData() throws Exception {
        HistoryManager.getInstance().saveOrUpdate("http://a.example/", "A", false, 0, 0);
        CookieManager.getInstance().setCookie("http://a.example/", "k=v");
        File cached = new File(WebDataUtils.getWebCacheDir(), "page.html");
        // createNewFile returning true proves the file did not exist before, so its later absence
        // shows the clearing.
        assertTrue(cached.createNewFile());
        row(home, "Clear data").performClick();
        row(home, "Clear all").performClick();
        assertEquals(0, HistoryManager.getInstance().loadItems().size());
        assertFalse(cached.exists());
        assertNull(CookieManager.getInstance().getCookie("http://a.example/"));
        // The form-data clear is checked through the shadow's record that clearFormData was
        // called.
        assertTrue(shadowOf(WebViewDatabase.getInstance(home)).wasClearFormDataCalled());
    }

    /** A picked engine makes the search URL; a custom URL is taken only with %s in a valid URL. */
    @Test
    public void searchEnginePickAndCustomUrlMakeTheSearchUrl() {
        row(home, "Search engine").performClick();
        row(home, "Bing").performClick();
        assertEquals("https://www.bing.com/search?q=cats", SearchEngineUtil.buildSearchUrl("cats"));

        row(home, "Custom search engine").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = HomeStart.find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("https://find.example/search");
        text(dialog.getWindow().getDecorView(), "OK").performClick();
        // A URL without %s is refused, so custom search stays off.
        assertFalse(AppSettings.isUseCustomSearch());
        // Spaces around the URL are accepted; the search URL below shows they are trimmed.
        input.setText(" https://find.example/search?q=%s ");
        text(dialog.getWindow().getDecorView(), "OK").performClick();
        assertTrue(AppSettings.isUseCustomSearch());
        // %s is replaced by the query, giving ".../search?q=cats".
        assertEquals("https://find.example/search?q=cats", SearchEngineUtil.buildSearchUrl("cats"));
        back(home);
        assertEquals("Custom search engine", info(row(home, "Search engine")));
    }

    /** Update config reddot "1": the row shows the dot until it is clicked, also when the page is built again. */
    @Test
    public void updateDotStaysOffOnceTheRowWasClicked() {
        View update = row(home, "Check for updates");
        assertEquals("New version 2.0", info(update));
        assertEquals(View.VISIBLE, update.findViewById(Resources2.Id.view_setting_icontext_ImageView_reddot).getVisibility());
        // Clicking the row clears the dot. The page is then rebuilt by opening Browse and going
        // back, and the dot must stay gone.
        update.performClick();
        row(home, "Browse").performClick();
        back(home);
        assertEquals(View.GONE, row(home, "Check for updates").findViewById(Resources2.Id.view_setting_icontext_ImageView_reddot).getVisibility());
    }

    /**
     * Picking ADM asks about its page in a dialog. Declining keeps the previous downloader
     * checked, and accepting opens the config's ADM page without changing the choice.
     */
    @Test
    public void aDownloaderNotInstalledOffersItsPageAndStaysUnselected() {
        row(home, "Downloads").performClick();
        // Remembers the downloader selected before, so the test can check it survives both
        // answers.
        String selected = info(row(home, "Downloader"));
        row(home, "Downloader").performClick();
        row(home, "ADM").performClick();
        // The left button declines; no page is opened and the selection does not change.
        ShadowDialog.getLatestDialog().findViewById(com.app.mango.R.id.dialog_alert_Button_left).performClick();
        assertEquals(View.VISIBLE, row(home, selected).findViewById(Resources2.Id.view_setting_icontext_ImageView_check).getVisibility());
        row(home, "ADM").performClick();
        ShadowDialog.getLatestDialog().findViewById(com.app.mango.R.id.dialog_alert_Button_right).performClick();
        // The right button opens the ADM page at the URL from the config.
        assertEquals("https://config-host.example/downloaders/adm.html", loadedUrl(top(home)));
        back(home);
        // The two backs close the web page and the Downloader choice list, returning to the
        // Downloads page.
        back(home);
        assertEquals(selected, info(row(home, "Downloader")));
    }
}
