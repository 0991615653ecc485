/*
 * Drives the page view's pull-to-refresh and volume-key scrolling through real touch and key
 * dispatch, then checks a network-dependent image setting. FlingWebView adds up the vertical fling
 * speeds the page receives, so the sign of the total shows which way the keys scrolled. The touch
 * and press helpers build events and send them through the panel and the activity, so those views'
 * own handling runs. Settings changed by a test are put back in finally blocks.
 */
package com.z28j.feel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.app.setting.AppSettings;
import com.garralia.feel.HomeActivity;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class RefreshWebViewTest {

    /** Robolectric's WebView with the sum of the fling speeds it was given, which it does not keep. */
    @Implements(WebView.class)
    public static class FlingWebView extends ShadowWebView {
        /**
         * Running total of velocityY. Volume down must make it positive and volume up must make it
         * negative.
         */
        int flungY;

        @Implementation
        protected void flingScroll(int velocityX, int velocityY) {
            flungY += velocityY;
        }
    }

    /**
     * Builds a single-pointer event with the same down time and event time and no meta state. It
     * goes to the panel rather than the WebView, so the panel's pull handling sees it first.
     */
    private static void touch(WebTabPanel panel, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Sends a full press, down then up, through the activity's key dispatch, then runs any work
     * posted to the main looper.
     */
    private static void press(HomeActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /** Pulling the page down at its edge reloads it; the volume keys scroll the page only when that setting is on. */
    @Test
    @Config(shadows = FlingWebView.class)
    public void pullReloadsAndVolumeKeysScroll() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        WebTabPanel panel = HomeStart.find(activity.getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://a.example/", true, false);
        HomeStart.idle();
        WebView page = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        FlingWebView shadow = Shadow.extract(page);

        // A 20-pixel move, then a jump to y=400, for a 300-pixel downward pull in all. It ends
        // with UP at the same point.
        touch(panel, MotionEvent.ACTION_DOWN, 5, 100);
        touch(panel, MotionEvent.ACTION_MOVE, 5, 120);
        touch(panel, MotionEvent.ACTION_MOVE, 5, 400);
        touch(panel, MotionEvent.ACTION_UP, 5, 400);
        RefreshWebView pull = panel.getWebBrowser().getBrowserView().getWebView();
        assertTrue(pull.isRefreshing());
        // The spinner reports the end of its animation when it is drawn, which Robolectric does not do.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Ends the animation only on children that have one, so that the refresh finishes and the
        // reload it triggers is recorded.
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i).getAnimation() != null) {
                end.invoke(pull.getChildAt(i));
            }
        }
        // The pull must reload the page exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // With page volume scrolling off, volume down must not fling the page at all.
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, shadow.flungY);
        // Turned off again in finally so that a failing assertion does not leave it on for later
        // tests.
        AppSettings.setPageVolumeScroll(true);
        try {
            press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
            assertTrue(shadow.flungY > 0);
            // Two up presses after one down press. If every press flings at the same speed, the
            // total goes from +v to -v, which is below zero.
            press(activity, KeyEvent.KEYCODE_VOLUME_UP);
            press(activity, KeyEvent.KEYCODE_VOLUME_UP);
            assertTrue(shadow.flungY < 0);
        } finally {
            AppSettings.setPageVolumeScroll(false);
        }
    }

    /** No-picture mode "Wi-Fi only": pages load pictures on Wi-Fi and none on mobile data, also with Do not track on. */
    @Test
    public void wifiOnlyPicturesLoadOnWifiAlone() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        WebTabPanel panel = HomeStart.find(activity.getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://a.example/", true, false);
        HomeStart.idle();
        RefreshWebView view = panel.getWebBrowser().getBrowserView().getWebView();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Do-not-track is turned on as well, to check that the image choice still follows the
        // network when it is set.
        AppSettings.noPictureModel.setValue(1);
        AppSettings.setDoNotTrack(true);
        try {
            // Each network change is followed by a fresh load before the settings are read. The
            // image choice is therefore checked as it stands after a load on that network.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            panel.loadUrlWithOptions("http://b.example/", true, false);
            assertFalse(view.getWebView().getSettings().getLoadsImagesAutomatically());
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            panel.loadUrlWithOptions("http://c.example/", true, false);
            assertTrue(view.getWebView().getSettings().getLoadsImagesAutomatically());
        } finally {
            // Puts both global settings back even when an assertion failed.
            AppSettings.noPictureModel.setValue(0);
            AppSettings.setDoNotTrack(false);
        }
    }
}
