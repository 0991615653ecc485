/*
 * Tests the menu that a long press opens on a linked image in the page. Robolectric's WebView has
 * no real content, so TouchedPage answers requestFocusNodeHref with a Bundle set by the test, and
 * the hit test result is set on the shadow. choose() performs the long press, finds the menu item
 * by its resource text and clicks it. The test then checks what each item left behind: the
 * clipboard text, the started service, a pushed page, a result dialog, or new tabs. qrPng makes a
 * real QR image, served by a local server, so that the scan item has something it can decode.
 */
package com.z28j.feel.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webtab.WebTabManager;
import com.z28j.feel.webtab.WebTabPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import standin.FileServer;
import standin.StandInServer;

/**
 * Native graphics mode makes setPixel and compress in qrPng produce real pixel data and a real
 * PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebContextMenuTest.TouchedPage.class)
public class WebContextMenuTest {

    /** Robolectric's WebView that answers the hit test with the node under the finger, as a page does. */
    @Implements(WebView.class)
    public static class TouchedPage extends ShadowWebView {
        /**
         * Static so the test can set it without reaching the shadow instance. Every WebView's
         * reply uses it, and each test must replace it before pressing.
         */
        static Bundle node = new Bundle();

        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            // Copies the node's keys (url, title, src) into the message data, then delivers the
            // message to its handler, as the platform does for this call.
            hrefMsg.getData().putAll(node);
            hrefMsg.sendToTarget();
        }
    }

    /**
     * Encodes the text as a 200×200 QR matrix and paints each module black if set, white
     * otherwise, with x as the column and y as the row. Returns the bitmap as PNG bytes.
     */
    public static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Depth-first search that checks the view itself before its children. Returns the first
     * TextView whose text equals the given text exactly, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Holds the finger on the page until the menu opens, then picks the item. */
    private static void choose(WebView page, int item) throws Exception {
        // Pressing at (50, 60) and idling for the long-press timeout plus 100 ms lets the long
        // press fire before UP. UP reuses the same down time so both events belong to one gesture.
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 60, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 60, 0));
        Dialog menu = ShadowDialog.getLatestDialog();
        // If no view shows the item's text, find returns null and the click throws, which fails
        // the test.
        find(menu.getWindow().getDecorView(), page.getContext().getString(item)).performClick();
        HomeStart.idle();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip, as text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A long press on a linked image opens the menu; its items copy, save, open, scan and open in tabs. */
    @Test
    public void longPressOnALinkedImageOffersItsActions() throws Exception {
        StandInServer images = new StandInServer();
        FileServer files = new FileServer();
        // The image is served under /qr.png on the localhost host. Its URL is built from the port
        // the server actually bound.
        files.addFile("/qr.png", qrPng("http://qr.example/landing"), "image/png");
        files.register(images, "localhost");
        String image = "http://localhost:" + images.getPort() + "/qr.png";
        ActivityController<HomeActivity> home = HomeStart.start();
        HomeActivity activity = home.get();
        Application app = RuntimeEnvironment.getApplication();
        WebTabPanel panel = HomeStart.find(activity.getWindow().getDecorView(), WebTabPanel.class);
        panel.loadUrlWithOptions("http://pets.example/", true, false);
        HomeStart.idle();
        WebView page = panel.getWebBrowser().getBrowserView().getWebView().getWebView();
        TouchedPage shadow = Shadow.extract(page);
        // The hit test reports an image inside a link, with the image URL as its extra. The node
        // supplies the link's url and title and the image src.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image));
        TouchedPage.node = new Bundle();
        TouchedPage.node.putString("url", "http://pets.example/cats");
        TouchedPage.node.putString("title", "Cats");
        TouchedPage.node.putString("src", image);
        WebTabManager tabs = WebTabManager.getInstance();
        // The tab count and shown tab id before any choice, used as the baseline for the two
        // new-tab checks at the end.
        int tabCount = tabs.getAllTabs().size();
        long shown = tabs.getNowTabId();

        choose(page, R.string.is);
        // The first choice must put the link URL on the clipboard, and the next one the link
        // title.
        assertEquals("http://pets.example/cats", clipboard());
        choose(page, R.string.it);
        assertEquals("Cats", clipboard());

        choose(page, R.string.fd);
        // A save must start a service with this action and an array holding just the image URL.
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals("START_DOWNLOAD_ALBUM", save.getAction());
        assertArrayEquals(new String[] {image}, save.getStringArrayExtra("ALBUM_DATA"));

        choose(page, R.string.py);
        // Robolectric only records started activities, so the recorded intent is delivered back to
        // the running activity through newIntent.
        home.newIntent(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SingleWebFragment.class, activity.getPageStack().peek().getClass());
        WebView imagePage = HomeStart.find(activity.getPageStack().peek().getView(), WebView.class);
        assertEquals(image, shadowOf(imagePage).getLastLoadedUrl());
        // Pops the image page so that the next long press lands on the main page again.
        activity.popPage(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        choose(page, R.string.oh);
        // Idles until the latest dialog is an AlertDialog, for at most 10 s. The URL encoded in
        // the QR image must appear in it.
        HomeStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "http://qr.example/landing") != null);
        ShadowDialog.getLatestDialog().dismiss();

        choose(page, R.string.my);
        // One more tab, while the shown tab stays the same.
        assertEquals(tabCount + 1, tabs.getAllTabs().size());
        assertEquals(shown, tabs.getNowTabId());

        choose(page, R.string.mz);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second new tab becomes the current one, and the panel's WebView loads the link.
        assertEquals(tabCount + 2, tabs.getAllTabs().size());
        assertEquals("http://pets.example/cats", tabs.getNowTab().getUrl());
        assertEquals("http://pets.example/cats",
                shadowOf(panel.getWebBrowser().getBrowserView().getWebView().getWebView()).getLastLoadedUrl());
        images.stop();
    }
}
