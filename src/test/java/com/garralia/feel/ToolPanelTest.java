/*
 * Drives the toolkit grid in HomeActivity and checks that each entry opens its page or acts on the
 * page that is open. Every test first switches on all toolkit settings, so the position constants
 * match the grid, and then loads one page. Entries are tapped through tap(), which opens the
 * panel, clicks a position and idles a second. back() pops the pushed page, so the next tap starts
 * again from the tab. The Scripts shadow collects every evaluated script into one string that the
 * reader-mode checks search.
 */
package com.garralia.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.GridView;

import com.app.setting.AppSettings;
import com.app.setting.SettingListFragment;
import com.google.zxing.client.android.CaptureFragment;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.feel.js.DevelopJsInterface;
import com.z28j.feel.netlog.NetLogFragment;
import com.z28j.feel.reader.AlbumDownloadPage;
import com.z28j.feel.reader.ReaderSettingsView;
import com.z28j.feel.web.BrowserView;
import com.z28j.feel.web.ReaderFragment;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.feel.web.WebContextMenuTest;
import com.z28j.feel.webapp.WebAppEditFragment;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.mango.share.ShareDialog;
import com.zalratec.feel.nvbar.NavBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolPanelTest {
    // Grid positions with every toolkit entry switched on (NavBarView's order).
    static final int QR = 0, SHARE = 1, AD_MARK = 2, READER = 3, PICTURES = 4, FIND = 5, TRANSLATE = 7,
            SOURCE = 8, RESOURCES = 9, ADD_HOME = 10, SKYNET = 11;

    /** Starts with every toolkit entry switched on and a page open. */
    static HomeActivity startWithPage() throws Exception {
        // The array is raw, so each element is assigned to ConfigModel<Boolean> unchecked; every
        // listed model must hold a Boolean.
        for (com.z28j.setting.config.ConfigModel<Boolean> model : new com.z28j.setting.config.ConfigModel[] {
                AppSettings.toolkitResourceModel, AppSettings.toolkitSkynetModel, AppSettings.toolkitAddHomeModel,
                AppSettings.toolkitTranslateModel, AppSettings.toolkitPictureModeModel, AppSettings.toolkitFindInPageModel,
                AppSettings.toolkitSavePageModel, AppSettings.toolkitViewSourceModel}) {
            model.setValue(true);
        }
        HomeActivity activity = HomeStart.start().get();
        // Gives the entries a page to act on; the translate check relies on this exact address.
        activity.content.loadUrl("http://news.example/today");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Opens the tool panel with the address bar's more button and taps an entry. */
    static void tap(HomeActivity activity, int position) {
        activity.findViewById(R.id.ft).performClick();
        // Runs only the tasks already due, without advancing the clock, so the opened panel is in
        // the view tree before it is searched.
        ShadowLooper.idleMainLooper();
        // The first child of the NavBarView is cast to the grid; performItemClick with a null view
        // passes the position as both position and id.
        GridView grid = (GridView) HomeStart.find(activity.getWindow().getDecorView(), NavBarView.class).getChildAt(0);
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static Class<?> topPage(HomeActivity activity) {
        // Class of the page on top of the page stack; the tests compare it with the page an entry
        // should push.
        return activity.getPageStack().peek().getClass();
    }

    static void back(HomeActivity activity) {
        activity.popPage(false);
        // Idles a second after popping so the tab is back on top before the next tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The entries that name a page open it. */
    @Test
    public void entriesOpenThePagesTheyName() throws Exception {
        HomeActivity activity = startWithPage();
        // Each row pairs a grid position with the page class it must push; back() after each row
        // restores the same starting state.
        Object[][] entries = {{QR, CaptureFragment.class}, {PICTURES, AlbumDownloadPage.class},
                {RESOURCES, NetLogFragment.class}, {ADD_HOME, WebAppEditFragment.class}};
        for (Object[] entry : entries) {
            tap(activity, (Integer) entry[0]);
            assertEquals(entry[1], topPage(activity));
            back(activity);
        }
        activity.findViewById(R.id.ft).performClick();
        GridView grid = (GridView) HomeStart.find(activity.getWindow().getDecorView(), NavBarView.class).getChildAt(0);
        // Position 0 is long-pressed through the grid's own long-click listener, which must push
        // SettingListFragment.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SettingListFragment.class, topPage(activity));
    }

    /** View source asks the page for its source and shows what the page answers. */
    @Test
    public void viewSourceShowsThePagesSource() throws Exception {
        HomeActivity activity = startWithPage();
        tap(activity, SOURCE);
        // The script sent to the page must name showSource. The page's answer is then simulated by
        // calling the bridge registered as DevelopJsInterface directly.
        assertTrue(shadowOf(activity.content.getNativeWebView()).getLastEvaluatedJavascript().contains("showSource"));
        DevelopJsInterface bridge = (DevelopJsInterface) shadowOf(activity.content.getNativeWebView())
                .getJavascriptInterface("DevelopJsInterface");
        // The source contains a closing xmp tag, and the assertion below requires it to reach the
        // shown page escaped as &lt;/xmp&gt;.
        bridge.showSource("<html><body>News</xmp>Weather</body></html>");
        // The source page may be pushed after the bridge call returns, so the test waits for it
        // before asserting.
        HomeStart.waitFor(() -> topPage(activity) == SingleWebFragment.class);
        assertEquals(SingleWebFragment.class, topPage(activity));
        // The shown WebView is reached through the top page's BrowserView and its wrapper; the
        // source arrives through loadDataWithBaseURL, not a URL load.
        WebView shown = HomeStart.find(activity.getPageStack().peek().getView(), BrowserView.class).getWebView().getWebView();
        HomeStart.waitFor(() -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
        String data = shadowOf(shown).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains("News&lt;/xmp&gt;Weather"));
    }

    /** Find, translate, share, skynet and ad marking do what they say on the page shown. */
    @Test
    public void entriesActOnThePageShown() throws Exception {
        HomeActivity activity = startWithPage();
        tap(activity, FIND);
        assertTrue(activity.content.navBar.isFindMode());
        // Leaves find mode so the next tap starts from the normal bar state.
        activity.content.navBar.exitFindMode();

        tap(activity, TRANSLATE);
        assertTrue(HomeActivityTest.loadedUrl(activity).contains("u=http%3A%2F%2Fnews.example%2Ftoday"));

        tap(activity, SHARE);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.dismiss();

        // The skynet entry flips the setting, so the value is read before the tap and compared
        // with its negation, not with a fixed value.
        boolean skynet = AppSettings.skynetModel.getValue();
        tap(activity, SKYNET);
        assertEquals(!skynet, AppSettings.skynetModel.getValue());

        // Ad blocking is switched off first so the mark entry asks to turn it on; the dialog's
        // right button accepts and must set the setting to true, after which R.string.hg's text
        // must be visible.
        AppSettings.adBlockOpenModel.setValue(false);
        tap(activity, AD_MARK);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(com.app.mango.R.id.dialog_alert_Button_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppSettings.adBlockOpenModel.getValue());
        assertTrue(HomeActivityTest.shows(activity.getWindow().getDecorView(), activity.getString(R.string.hg)));
    }

    /** Reader mode shows what the page's reader script answers; the "Aa" panel's font sizes and themes change the article. */
    @Test
    @Config(shadows = Scripts.class)
    public void readerModeShowsThePagesArticle() throws Exception {
        // Scripts replaces WebView.evaluateJavascript for this test only, so every script the app
        // runs is appended to Scripts.all.
        HomeActivity activity = startWithPage();
        WebView page = activity.content.getNativeWebView();
        tap(activity, READER);
        // The reader script must refer to onReturnReaderInfo. The callback is then called directly
        // with a JSON article whose bodyHTML is percent-encoded.
        HomeStart.waitFor(() -> Scripts.all.contains("onReturnReaderInfo"));
        assertTrue(Scripts.all.contains("onReturnReaderInfo"));
        ((DevelopJsInterface) shadowOf(page).getJavascriptInterface("DevelopJsInterface"))
                .onReturnReaderInfo("{\"title\":\"Today\",\"bodyHTML\":\"%3Cp%3ERain%3C%2Fp%3E\"}");
        HomeStart.waitFor(() -> topPage(activity) == ReaderFragment.class);
        ReaderFragment reader = (ReaderFragment) activity.getPageStack().peek();
        // The reader page's title must equal the source WebView's title.
        assertEquals(page.getTitle(), reader.getTitle2());
        View preload = HomeStart.find(reader.getView(), BrowserView.class);
        // The article WebView is taken as the second child of the parent of the first BrowserView
        // found, so this depends on that child order.
        WebView article = ((BrowserView) ((ViewGroup) preload.getParent()).getChildAt(1)).getWebView().getWebView();
        HomeStart.waitFor(() -> shadowOf(article).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("id=\"article_page\""));
        // Reporting 100 percent progress makes the app evaluate the script that fills
        // article_page; the body still appears in its percent-encoded form.
        shadowOf(article).getWebChromeClient().onProgressChanged(article, 100);
        assertTrue(Scripts.all.contains("article_page") && Scripts.all.contains("%3Cp%3ERain%3C%2Fp%3E"));

        // The right button's listener is called with a null view and must open the
        // ReaderSettingsView, whose two button rows are then found by id.
        reader.getRightButton().clickListener.onClick(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup sizes = HomeStart.find(activity.getWindow().getDecorView(), ReaderSettingsView.class).findViewById(R.id.g6);
        ViewGroup themes = HomeStart.find(activity.getWindow().getDecorView(), ReaderSettingsView.class).findViewById(R.id.g7);
        sizes.getChildAt(2).performClick();
        // The third button of the first row sets the article WebView's minimum font size to 18.
        assertEquals(18, article.getSettings().getMinimumFontSize());
        themes.getChildAt(1).performClick();
        assertTrue(Scripts.all.contains("classList.add('sepia')"));
        themes.getChildAt(2).performClick();
        // The second theme adds the sepia class by script. The third opens an AlertDialog instead
        // of adding green, so the saved theme stays sepia.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && !Scripts.all.contains("add('green')"));
        assertEquals("sepia", AppSettings.readerThemeModel.getValue());
    }

    /** Scan QR decodes the camera's frame (camera.png in the files folder): a link opens, plain text offers Search and Copy. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanQrOpensALinkOrOffersTheText() throws Exception {
        HomeActivity activity = startWithPage();
        // The frame is read from camera.png in the files folder and is rewritten before each scan.
        // Text holding a URL opens only that URL, with ", table 7" dropped. Plain text shows a
        // dialog with the text and R.string.fh's text.
        File frame = new File(activity.getFilesDir(), "camera.png");
        Files.write(frame.toPath(), WebContextMenuTest.qrPng("menu at https://cafe.example/today, table 7"));
        tap(activity, QR);
        assertEquals("https://cafe.example/today", HomeActivityTest.loadedUrl(activity));
        Files.write(frame.toPath(), WebContextMenuTest.qrPng("Meet at noon"));
        tap(activity, QR);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(HomeActivityTest.shows(dialog, "Meet at noon") && HomeActivityTest.shows(dialog, activity.getString(R.string.fh)));
    }

    /**
     * A WebView shadow that records scripts instead of running them: each script is appended to
     * the static string all. The callback is never invoked, so code waiting for a script result
     * gets none.
     */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        static String all = "";

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            all += script;
        }
    }
}
