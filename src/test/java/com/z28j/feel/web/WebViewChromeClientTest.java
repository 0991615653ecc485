/*
 * Robolectric tests of the chrome client the app installs on a page's WebView: full-screen video,
 * the file chooser and the location prompt. Each test starts the home activity, loads a page with
 * openPage and then calls the page's WebChromeClient directly, as the WebView would, checking the
 * views, activity state and callbacks that result. ChooserAnswer stands in for
 * FileChooserParams.parseResult, which the WebView would normally supply, and is active only in
 * the test that names it in @Config.
 */
package com.z28j.feel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.app.mango.R;
import com.garralia.feel.HomeActivity;
import com.z28j.feel.video.FullscreenVideoView;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewChromeClientTest {

    /** The picked file as the WebView reads it from the chooser's answer (Robolectric has no WebView to ask). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChooserAnswer {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with an Intent carrying a URI gives a one-element array holding that URI;
            // a cancelled result, a null Intent or an Intent with no data gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    /**
     * Loads a fixed URL in the current tab and idles so the WebView and its clients are in place
     * before the test uses them.
     */
    private static WebView openPage(HomeActivity activity) throws Exception {
        WebTabPanel panel = HomeStart.find(activity.getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://video.example/", true, false);
        HomeStart.idle();
        return panel.getWebBrowser().getBrowserView().getWebView().getWebView();
    }

    /** A page's video goes full screen over everything in landscape, and comes back when the page leaves full screen or on Back. */
    @Test
    public void aVideoGoesFullScreenAndBack() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        WebView page = openPage(activity);
        BrowserView browser = HomeStart.find(activity.getWindow().getDecorView(), BrowserView.class);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The VideoView is wrapped in a FrameLayout, the shape of view handed to onShowCustomView
        // here.
        FrameLayout video = new FrameLayout(activity);
        video.addView(new VideoView(activity));

        // Counts onCustomViewHidden calls so the test can see whether the page was told that full
        // screen ended.
        final int[] told = new int[1];
        WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                told[0]++;
            }
        };
        shadowOf(page).getWebChromeClient().onShowCustomView(video, callback);
        FullscreenVideoView overlay = HomeStart.find(decor, FullscreenVideoView.class);
        // The overlay must sit directly in the decor view, above everything, with the page's view
        // inside it.
        assertTrue(overlay.getParent() == decor && video.getParent() == overlay);
        assertEquals(View.GONE, browser.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // When the page leaves full screen, the overlay goes, the browser shows again and the
        // orientation request is cleared.
        shadowOf(page).getWebChromeClient().onHideCustomView();
        assertNull(HomeStart.find(decor, FullscreenVideoView.class));
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        shadowOf(page).getWebChromeClient().onShowCustomView(new FrameLayout(activity), callback);
        // Reset after the page-driven exit so that only the Back key's notification is counted,
        // and exactly one is expected.
        told[0] = 0;
        // Only a key-down event is sent; Back must close full screen without finishing the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(HomeStart.find(decor, FullscreenVideoView.class));
        // The page is told that its full screen ended.
        assertEquals(1, told[0]);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** A file input of the page opens the chooser; the file picked goes back to the page. */
    @Test
    @Config(shadows = ChooserAnswer.class)
    public void aFileInputGetsTheFilePicked() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        WebView page = openPage(activity);
        final Uri[][] given = new Uri[1][];
        // The Intent the params hand back from createIntent; the test checks that an Intent with
        // its action is what gets started.
        final Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");

        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                given[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[] {"*/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return chooser;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());

        Uri picked = Uri.parse("content://files.example/notes.txt");
        // The result goes back for the started Intent, is turned into a one-element array by
        // ChooserAnswer and must reach the page's callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        HomeStart.idle();
        assertEquals(1, given[0].length);
        assertEquals(picked, given[0][0]);
    }

    /** A page asking for the location gets nothing until the user answers; Cancel refuses it and keeps nothing. */
    @Test
    public void aPageAskingForTheLocationWaitsForTheUser() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        WebView page = openPage(activity);
        final List<String> answers = new ArrayList<>();

        // Each answer is recorded as one string so the list's text shows origin, allow and retain
        // together.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://video.example/", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " allow=" + allow + " retain=" + retain);
            }
        });
        HomeStart.idle();
        // An empty list after idling shows that the prompt waits for the user and does not answer
        // by itself.
        assertEquals("nothing is answered before the user decides", "[]", answers.toString());

        // The left button must refuse with allow=false and retain=false for the origin that asked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_Button_left).performClick();
        assertEquals("[http://video.example/ allow=false retain=false]", answers.toString());
    }
}
