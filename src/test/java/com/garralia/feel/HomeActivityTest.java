/*
 * Robolectric tests that build HomeActivity and check its start screen, VIEW and WEB_SEARCH
 * intents, back handling, online config, settings applied at start, the tab switcher and the
 * config notice. Before each test a server is started with the config files under stubs/config
 * registered and put in use as proxy, and it is stopped after each test. The helpers find and
 * shows walk the view tree depth first, and loadedUrl reads the last URL given to the current
 * native web view. Tests advance work with ShadowLooper idling, or with HomeStart.waitFor for
 * conditions that become true later.
 */
package com.garralia.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.setting.AppSettings;
import com.app.setting.SettingListFragment;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.theme.ThemeManager;
import com.z28j.feel.controlbar.ControlBar;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabManager;
import com.z28j.feel.webtab.WebTabPanel;
import com.z28j.mango.util.Prefs;
import com.z28j.theme.ThemePresets;
import com.zalratec.feel.nvbar.NvBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import standin.ConfigServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private StandInServer server;

    @Before
    public void startServers() throws Exception {
        server = new StandInServer();
        // The config files are registered before useAsProxy, and onlyTheLiveHomePageShowsTheNotice
        // repeats this pair with an edited copy of the same files.
        new ConfigServer(new File("stubs/config")).register(server);
        server.useAsProxy();
    }

    @After
    public void stopServers() {
        // Stopping after every test lets the next @Before start from a new server.
        server.stop();
    }

    /**
     * Returns the first match in depth-first pre-order, or null. A match must also be shown, so it
     * and all its ancestors are visible and attached. A hidden match is skipped, but its children
     * are still searched.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        // The instanceof check is in the loop condition, so a leaf view runs zero iterations and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        // contentEquals compares characters, so a TextView holding styled text still matches its
        // plain text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String loadedUrl(HomeActivity activity) {
        // Robolectric's shadow reports the last URL passed to loadUrl on that web view, or null if
        // none was loaded.
        return shadowOf(activity.content.getNativeWebView()).getLastLoadedUrl();
    }

    /** The program starts to the home grid with the address bar and the control bar. */
    @Test
    public void startsToTheHomeGrid() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling with no duration runs only the tasks already due on the main looper.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, NvBar.class));
        assertNotNull(find(root, ControlBar.class));
        WebTabPanel panel = find(root, WebTabPanel.class);
        assertNotNull(panel);
        // isBrowserShown being false means the home grid, not a web page, is in front.
        assertFalse(panel.isBrowserShown());
    }

    /** A VIEW intent opens its URL in a new tab. */
    @Test
    public void viewIntentOpensItsUrl() throws Exception {
        HomeActivity home = HomeStart.start().get();
        // The count is taken first so the new tab shows as exactly one more. The first activity is
        // finished before a second one is built from the intent.
        int tabs = WebTabManager.getInstance().getAllTabs().size();
        home.finish();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idling 200ms also runs tasks posted with delays of up to 200ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.content.getTabPanel().isBrowserShown());
        assertEquals("http://news.example/today", loadedUrl(activity));
        // The tab list grows later, so waitFor polls until the count reaches tabs + 1 before the
        // assertion.
        HomeStart.waitFor(() -> WebTabManager.getInstance().getAllTabs().size() == tabs + 1);
        assertEquals(tabs + 1, WebTabManager.getInstance().getAllTabs().size());
    }

    /** WEB_SEARCH searches its query with the search engine. */
    @Test
    public void webSearchIntentSearches() {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "cats");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Only the query's presence in the URL is checked, so the test holds for any search
        // engine.
        assertTrue(loadedUrl(activity).contains("cats"));
    }

    private static void back(HomeActivity activity) {
        // Only a key-down event is sent, and the looper is idled so work it posts has run before
        // the caller asserts.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** A pushed page pops on back; back on the root exits only when pressed again within two seconds. */
    @Test
    public void backPopsPagesThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.content.pushPage(SettingListFragment.newInstance("HomeSettingFragment"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two entries are the root page plus the pushed settings page.
        assertEquals(2, activity.getPageStack().size());

        back(activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, activity.getPageStack().size());
        assertFalse(activity.isFinishing());

        back(activity);
        HomeStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The first back on the root page only shows this toast, and the activity keeps running.
        assertEquals(activity.getString(R.string.ak), ShadowToast.getTextOfLatestToast());
        // Sleeping 2100ms, just over two seconds, lets the first press lapse, so the next press
        // counts as a first press again and only the one after it finishes.
        Thread.sleep(2100);
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** HomeActivity refreshes the online config at start and applies what it reads. */
    @Test
    public void refreshesTheOnlineConfigAtStart() throws Exception {
        // A one-element array lets the anonymous listener write the flag, since captured locals
        // must be effectively final.
        final boolean[] updated = {false};
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(String key, Object data) {
                updated[0] = true;
            }
        };
        EventBus.getInstance().register("EVENT_ONLINE_CONFIG_UPDATE", listener);
        // Starting from 100 makes the later check show that the value 800 was written while the
        // activity started.
        Palette.delayMillis = 100;
        Robolectric.buildActivity(HomeActivity.class).setup();
        HomeStart.waitFor(() -> updated[0]);
        assertTrue(updated[0]);
        assertEquals(800, Palette.delayMillis);
        // EventBus is a shared instance, so the listener is removed to keep it from outliving this
        // test.
        listener.unregister();
    }

    /** Theme, rendering style, full screen and language chosen in the settings apply at start. */
    @Test
    public void settingsApplyAtStart() {
        ThemeManager.disableCustomTheme();
        AppSettings.themeIndexModel.setValue(4);
        Prefs.putInt("KEY_RenderingMode", 1);
        AppSettings.fullScreenModel.setValue(true);
        AppSettings.customLocaleModel.setValue(1);
        // Running the application's onCreate again applies the values written above before the
        // activity is built.
        RuntimeEnvironment.getApplication().onCreate();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Theme index 4 with the custom theme off gives base color #E65051.
        assertEquals(Color.parseColor("#E65051"), ThemeManager.getColors().baseColor);
        assertEquals(1, ThemeManager.getStyle());
        // A set FLAG_FULLSCREEN bit in the window flags shows that full screen was applied.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Locale index 1 gives language zh.
        assertEquals("zh", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** Night mode chosen in the settings replaces the theme colours at start. */
    @Test
    public void nightModeAppliesAtStart() {
        AppSettings.nightModeModel.setValue(true);
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(ThemeManager.isNightMode());
        // In night mode the base color is the default theme's, whatever theme was chosen.
        assertEquals(ThemePresets.getDefaultTheme().baseColor, ThemeManager.getColors().baseColor);
    }

    /** The tab switcher puts its toolbar in the control bar's place and gives the place back when it closes. */
    @Test
    public void tabSwitcherTakesTheControlBarsPlace() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        // R.id.ed opens the tab switcher, and R.id.hj, the switcher's toolbar button, closes it
        // again below.
        activity.findViewById(R.id.ed).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.content.getTabPanel().isTabSwitcherShown());
        assertTrue(activity.findViewById(R.id.hj).isShown());
        assertFalse(activity.content.controlBar.isShown());

        activity.findViewById(R.id.hj).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.content.getTabPanel().isTabSwitcherShown());
        assertFalse(activity.findViewById(R.id.hj).isShown());
        assertTrue(activity.content.controlBar.isShown());

        // A bar that has no listener yet takes a menu tap like its other buttons.
        new ControlBar(activity).findViewById(R.id.ec).performClick();
    }

    /** After Back ends the app and it starts again in the same process, only the live home page shows the config's notice. */
    @Test
    public void onlyTheLiveHomePageShowsTheNotice() throws Exception {
        HomeActivity first = HomeStart.start().get();
        back(first);
        // Two backs in a row on the root page, well within two seconds, finish the first activity.
        back(first);
        assertTrue(first.isFinishing());
        // Copying the config into a temp directory keeps the edit out of stubs/config, which the
        // other tests read.
        File config = Files.createTempDirectory("config").toFile();
        for (File json : new File("stubs/config").listFiles()) {
            Files.copy(json.toPath(), new File(config, json.getName()).toPath());
        }
        Path week = new File(config, "week_update.json").toPath();
        // replaceFirst on the first brace puts the notice in as the first field of the file's
        // top-level object.
        Files.write(week, new String(Files.readAllBytes(week), "UTF-8").replaceFirst("\\{",
                "{\"notice\": {\"notice_id\": \"n1\", \"content\": \"News\", \"topbar\": true},").getBytes("UTF-8"));
        // The edited copy is registered on the same server that was started in @Before.
        new ConfigServer(config).register(server);
        server.useAsProxy();
        HomeActivity live = HomeStart.restart().get();
        HomeStart.waitFor(() -> live.findViewById(R.id.ct).isShown());
        assertTrue(live.findViewById(R.id.ct).isShown());
        // The finished first activity keeps R.id.ct GONE while the restarted one shows it.
        assertEquals(View.GONE, first.findViewById(R.id.ct).getVisibility());
    }
}
