/*
 * Runs the page-resources tool end to end in a started home tab. Requests made through the tab are
 * listed by category, and the answer to the page scan's callback adds an image. Choosing "Block
 * this domain" on that image's row appends its host to the ad-block hosts file, after which
 * requests to that host get a response and other hosts' requests still return null. rows renders
 * each adapter row and collects its texts; click finds a dialog view by text, clicks it and idles.
 */
package com.z28j.feel.netlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeFragment;
import com.garralia.feel.R;
import com.meltera.adblock.AdBlockManager;
import com.meltera.adblock.AdBlockManagerTest;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webview.resource.ResourceScanner;
import com.z28j.mango.util.FileUtils;
import com.zalratec.feel.nvbar.NavBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NetLogFragmentTest {

    private static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds every row fresh, so the texts come from the
            // adapter's current data.
            AdBlockManagerTest.texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    private static void click(Dialog dialog, String text) {
        List<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText((ArrayList<View>) views, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches. It throws if none does.
        views.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The tool panel's page resources page lists the tab's requests and the page scan's finds by category; a row's "block this domain" puts its host into the hosts file and blocks it. */
    @Test
    public void listsThePageResourcesAndBlocksADomain() throws Exception {
        // Both settings are on before the home tab starts.
        AppSettings.adBlockOpenModel.setValue(true);
        AppSettings.toolkitResourceModel.setValue(true);
        final HomeFragment home = AdBlockManagerTest.startHome("http://news-host.example/story.html");
        AdBlockManagerTest.request(home, "http://news-host.example/app.js");
        AdBlockManagerTest.request(home, "http://news-host.example/site.css");
        AdBlockManagerTest.request(home, "http://stats-host.example/pixel");

        // R.id.ft opens the nav bar, whose GridView holds the tools. The loop clicks every cell
        // whose texts include "Page resources".
        home.getActivity().findViewById(R.id.ft).performClick();
        GridView tools = HomeStart.find(HomeStart.find(home.getActivity().getWindow().getDecorView(), NavBarView.class), GridView.class);
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (AdBlockManagerTest.texts(tools.getAdapter().getView(i, null, tools), new ArrayList<String>()).contains("Page resources")) {
                tools.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        ViewGroup root = (ViewGroup) home.getPageActivity().getPageStack().peek().getRootView();
        // In the page's root, child 0 is the category list and child 2 is the resource list.
        final ListView categories = (ListView) root.getChildAt(0);
        ListView resources = (ListView) root.getChildAt(2);
        // The three requests sort as JS (app.js), CSS (site.css) and Other (pixel), so All shows
        // 3. Categories with nothing show no count.
        assertEquals("[All(3), Images, Video/Audio, JS(1), CSS(1), Other(1)]", rows(categories).toString());

        ShadowWebView page = shadowOf(home.getCurrentWebView().getWebView());
        // The scan starts with evaluated script that calls back with a numeric id. The regex takes
        // that id so the test can answer exactly as the page would.
        Matcher scan = Pattern.compile("SQInterface.onResourceReturn\\((\\d+),").matcher(page.getLastEvaluatedJavascript());
        assertTrue(scan.find());
        ((ResourceScanner) page.getJavascriptInterface("SQInterface")).onResourceReturn(Long.parseLong(scan.group(1)),
                "[{\"type\":\"img\",\"src\":\"http://img-host.example/photo.jpg\",\"width\":\"300\",\"height\":\"200\",\"alt\":\"A photo\"}]");
        // The scan result is handled asynchronously, so this waits until the Images row shows a
        // count of 1.
        AdBlockManagerTest.await(() -> rows(categories).get(1).equals("Images(1)"));
        categories.performItemClick(null, 1, 1);
        // The image row shows src, alt, and width x height, taken from the JSON fields.
        assertEquals("[http://img-host.example/photo.jpg, A photo, 300 x 200]", rows(resources).toString());

        resources.performItemClick(null, 0, 0);
        // A row click opens a dialog with the block option. Picking it opens a second dialog,
        // which the R.string.mw text confirms.
        click(ShadowDialog.getLatestDialog(), "Block this domain");
        click(ShadowDialog.getLatestDialog(), ShadowDialog.getLatestDialog().getContext().getString(R.string.mw));
        // The host lands at the end of the hosts file, after a CRLF.
        AdBlockManagerTest.await(() -> String.valueOf(FileUtils.readString(AdBlockManager.getInstance().getHostsFile()))
                .endsWith("\r\nimg-host.example"));
        // A null response means the request goes through untouched. The first img-host request is
        // awaited because the new hosts entry takes effect asynchronously, and the one after it
        // must get a response as well.
        assertNull(AdBlockManagerTest.request(home, "http://news-host.example/a.png"));
        AdBlockManagerTest.await(() -> AdBlockManagerTest.request(home, "http://img-host.example/b.png") != null);
        assertNotNull(AdBlockManagerTest.request(home, "http://img-host.example/c.png"));
    }
}
