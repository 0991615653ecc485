/*
 * Exercises AdBlockManager through a real HomeActivity: rule-set blocking of sub-requests, the
 * per-page block log dialog, the total count, skynet third-party blocking, and loading and saving
 * of the marks file. The static helpers are shared with the other adblock tests. startHome opens a
 * tab on a URL, request feeds a built sub-request to the tab's WebViewClient, await polls a
 * condition while pumping the main looper, and texts collects the visible TextView strings.
 * AdBlockManager is a singleton, so settings and counts carry across the steps of a test.
 */
package com.meltera.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.HomeFragment;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.feel.netlog.WebResource;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.mango.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdBlockManagerTest {

    /** Starts HomeActivity as HomeStart does (config stand-in, fresh databases) and opens url in a tab. */
    public static HomeFragment startHome(String url) throws Exception {
        HomeActivity activity = HomeStart.start().get();
        // The bottom of the page stack is cast to HomeFragment; the cast fails if another page
        // sits there.
        HomeFragment home = (HomeFragment) activity.getPageStack().get(0);
        home.openUrl(url);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Checks the condition up to 200 times, with a main-looper idle and a 50 ms sleep after each
     * miss, so background work gets about 10 s. The assignment in the loop condition keeps the
     * last result for the assertion. The final idle runs whatever work the met condition left
     * queued.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.call()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(met);
        ShadowLooper.idleMainLooper();
    }

    /** A sub-request of the current page, as the WebView hands it to its client. */
    public static WebResourceResponse request(HomeFragment home, final String url) {
        WebView view = home.getCurrentWebView().getWebView();
        // Per the WebView contract, a null response lets the request go to the network and a
        // non-null one replaces it. The built request is never the main frame, so it stands for a
        // sub-request of the current page.
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    public static List<String> texts(View view, List<String> out) {
        // Unlike Start.printTexts, only the view's own visibility is checked, and empty texts are
        // kept.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Requests to a host of the rules or one of its subdomains get an empty answer, others pass into the page's log; hits are counted and listed in the block log dialog. */
    @Test
    public void blocksRequestsToRuleHostsAndCountsThem() throws Exception {
        final HomeFragment home = startHome("http://news-host.example/");
        AppSettings.adBlockOpenModel.setValue(true);
        // Rules are loaded after blocking is switched on. Counts are flushed before the total is
        // read, so before holds what earlier work already persisted.
        AdBlockManager.getInstance().loadRuleSet();
        AdBlockManager.getInstance().flushBlockCount();
        long before = AdBlockManager.getInstance().getTotalBlockCount();
        // Rules load in the background, so the test polls until the first rule host gets a
        // response; that hit becomes entry 1 of the log.
        await(() -> request(home, "http://ads-host.example/banner.js") != null);

        // A subdomain of a rule host is blocked too: the response is non-null but has no data, an
        // empty answer.
        WebResourceResponse blocked = request(home, "http://cdn.tracker-host.example/t.gif");
        assertNotNull(blocked);
        assertNull(blocked.getData());
        // A request that passes returns null and is recorded in the tab's net log; the blocked one
        // is not recorded.
        assertNull(request(home, "http://news-host.example/app.js"));
        List<String> logged = new ArrayList<>();
        for (WebResource resource : home.getCurrentBrowserView().getNetLoger().getResources()) {
            logged.add(resource.url);
        }
        assertTrue(logged.contains("http://news-host.example/app.js"));
        assertTrue(!logged.contains("http://cdn.tracker-host.example/t.gif"));

        View badge = home.getActivity().findViewById(R.id.g5);
        // Only a raw ACTION_DOWN at 0,0 is sent to the badge, so the dialog has to open on the
        // down touch itself.
        badge.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).toString();
        assertTrue(shown, shown.contains("Blocked on this page(news-host.example)"));
        // Both hits appear in order, numbered and separated by a CRLF blank line, each tagged with
        // its source.
        assertTrue(shown, shown.contains("1) [Block list] http://ads-host.example/banner.js\r\n\r\n"
                + "2) [Block list] http://cdn.tracker-host.example/t.gif"));

        // Finishing the activity is followed by exactly two more hits in the total: the banner and
        // the tracker pixel.
        home.getActivity().finish();
        assertEquals(before + 2, AdBlockManager.getInstance().getTotalBlockCount());
    }

    /** "skynet" mode: requests to hosts other than the visited site's get an empty answer. */
    @Test
    public void skynetModeBlocksThirdPartyHosts() throws Exception {
        // Skynet is switched on before the page opens, so the tab starts with it.
        AppSettings.skynetModel.setValue(true);
        HomeFragment home = startHome("http://www.news-host.example/story.html");

        // A subdomain of the visited host passes (null), another host is blocked, and the tab
        // counts one skynet block.
        assertNull(request(home, "http://img.news-host.example/a.png"));
        assertNotNull(request(home, "http://cdn.other-host.example/t.js"));
        assertEquals(1, home.getCurrentWebView().getSkynetBlockCount());
    }

    /** Marks after a blank selector still load, and saves asked for while one runs are folded into one more run, so later saves still write. */
    @Test
    public void loadsPastBlankSelectorsAndKeepsSaving() throws Exception {
        final File marks = new File(StorageManager.admarksFile);
        // The file's first selector is blank; loading must skip it and still keep div.a.
        FileUtils.writeString(marks, "[{\"host\":\"save-host.example\",\"selectors\":[\" \",\"div.a\"]}]");
        final AdBlockManager manager = AdBlockManager.getInstance();
        manager.loadMarks();
        await(() -> String.valueOf(manager.getHideSelectors("http://save-host.example/")).contains("div.a"));

        // The second save is asked for while the first may still run and must be folded into one
        // more run; the written file must no longer contain the blank selector.
        manager.saveMarksAsync();
        manager.saveMarksAsync();
        await(() -> !String.valueOf(FileUtils.readString(marks)).contains("\" \""));
        // saveRequests is private, so it is read by reflection; it must reach 0 so the later save
        // is not absorbed by a run already in progress.
        final java.lang.reflect.Field requests = AdBlockManager.class.getDeclaredField("saveRequests");
        requests.setAccessible(true);
        await(() -> requests.getInt(manager) == 0);
        // addPendingMark returns true for the new selector, and the next save must write div.b,
        // which shows saving still works after the folded runs.
        assertTrue(manager.addPendingMark("save-host.example", "div.b"));
        manager.saveMarksAsync();
        await(() -> String.valueOf(FileUtils.readString(marks)).contains("div.b"));
    }
}
