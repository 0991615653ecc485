/*
 * Checks that the album tool saves every image of the page shown. A StandInServer with a
 * FileServer serves two PNGs, and the tool panel opens AlbumDownloadPage. The test answers the
 * page's resource scan itself, calling the scanner's onResourceReturn with the id found in the
 * last evaluated script. Once the album page lists both pictures, confirming Save starts
 * SQDownloadService. The test runs the service by hand with TaskExecutor's static executor swapped
 * for a pool that delays earlier tasks longer, so both files must reach the album folder whatever
 * order they finish in. The helper shows reads the HTML last given to the album web view through
 * loadDataWithBaseURL.
 */
package com.garralia.feel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.app.feel.downloader.DownloadTask;
import com.app.feel.downloader.SQDownloadService;
import com.app.setting.AppSettings;
import com.pelmebex.lifecycle.TaskExecutor;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.feel.js.DevelopJsInterface;
import com.z28j.feel.reader.AlbumDownloadPage;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.feel.webview.resource.ResourceScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.FileServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumDownloadTest {

    /** The images of the page shown are saved by SQDownloadService into the images folder, with notifications. */
    @Test
    public void savesThePagesImagesIntoTheImagesFolder() throws Exception {
        StandInServer images = new StandInServer();
        FileServer files = new FileServer();
        // Only the number of files saved is checked later, not their bytes.
        files.addFile("/cat.png", new byte[] {1, 2, 3}, "image/png");
        files.addFile("/dog.png", new byte[] {4, 5}, "image/png");
        files.register(images, "localhost");
        String host = "http://localhost:" + images.getPort();
        // Switched on before the activity starts, so it is in effect from the first page.
        AppSettings.toolkitPictureModeModel.setValue(true);
        HomeActivity activity = HomeStart.start().get();
        activity.content.loadUrl("http://pets.example/");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ToolPanelTest.tap(activity, 4);
        assertEquals(AlbumDownloadPage.class, ToolPanelTest.topPage(activity));

        // The page answers the resource scan, as its script would.
        String scan = shadowOf(activity.content.getNativeWebView()).getLastEvaluatedJavascript();
        // The scan script embeds its request id as onResourceReturn(<id>, and group 1 captures the
        // digits so the reply below answers that request.
        Matcher id = Pattern.compile("onResourceReturn\\((\\d+),").matcher(scan);
        assertTrue(id.find());
        ResourceScanner scanner = (ResourceScanner) shadowOf(activity.content.getNativeWebView()).getJavascriptInterface("SQInterface");
        // The JSON has the shape the page's script would send: two img entries with absolute URLs
        // on the local server, and width and height given as strings.
        scanner.onResourceReturn(Long.parseLong(id.group(1)),
                "[{\"type\":\"img\",\"src\":\"" + host + "/cat.png\",\"width\":\"200\",\"height\":\"150\"},"
                        + "{\"type\":\"img\",\"src\":\"" + host + "/dog.png\",\"width\":\"300\",\"height\":\"200\"}]");
        HomeStart.waitFor(() -> shows(activity, "cat.png"));
        assertTrue(shows(activity, "dog.png"));

        Application app = RuntimeEnvironment.getApplication();
        // Granted before Save is confirmed, since the service writes into the images folder below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album page finishing its rendering again saves nothing until Save is confirmed.
        WebView albumView = HomeActivityTest.find(activity.getPageStack().peek().getView(), WebView.class);
        ((DevelopJsInterface) shadowOf(albumView).getJavascriptInterface("DevelopJsInterface")).onDOMContentLoaded();
        HomeStart.idle();
        // peekNextStartedService is null while no service has been started, so a second DOM-ready
        // event alone must not start the download.
        assertNull("started before Save was confirmed", shadowOf(app).peekNextStartedService());
        activity.getPageStack().peek().getRightButton().clickListener.onClick(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(com.app.mango.R.id.dialog_alert_Button_right).performClick();
        HomeStart.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SQDownloadService.class.getName(), started.getComponent().getClassName());

        // A pool may run its tasks in any order: this one holds the earlier ones back longer.
        AtomicInteger submitted = new AtomicInteger();
        // A core size of 0 with a SynchronousQueue hands every task its own thread, up to 99, so
        // all the tasks run at the same time.
        ThreadPoolExecutor reordering = new ThreadPoolExecutor(0, 99, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                // The n-th task to start, counting from 0, waits max(0, 400 - 100n) ms. The first
                // waits 400 ms, the second 300 and the fifth or later none, so earlier tasks
                // finish after later ones.
                LockSupport.parkNanos(Math.max(0, 400 - 100 * submitted.getAndIncrement()) * 1000000L);
            }
        };
        // TaskExecutor keeps its pool in a private static field, read and set with a null target.
        // The original is restored once the downloads settle, so later code gets it back.
        Field pool = TaskExecutor.class.getDeclaredField("executor");
        pool.setAccessible(true);
        Object cached = pool.get(null);
        pool.set(null, reordering);
        // The service runs with the intent the page started; that intent's ALBUM_NAME extra names
        // the folder under the images directory checked next.
        Robolectric.buildService(SQDownloadService.class, started).create().startCommand(0, 1);
        File album = new File(StorageManager.getImagesDir(), started.getStringExtra("ALBUM_NAME"));
        // list() returns null while the folder does not exist yet, hence the null check before
        // counting.
        HomeStart.waitFor(() -> album.list() != null && album.list().length == 2);
        assertEquals(2, album.list().length);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until no DownloadTask is active and the pool is idle, so no delayed task is still
        // writing when the pool is swapped back.
        HomeStart.waitFor(() -> DownloadTask.activeCount <= 0 && reordering.getActiveCount() == 0);
        HomeStart.idle();
        pool.set(null, cached);
        // The first notification's title is expected to be R.string.b6, a space, then the album
        // name inside 《》.
        assertEquals(app.getString(R.string.b6) + " 《" + started.getStringExtra("ALBUM_NAME") + "》",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        images.stop();
    }

    /** The album page shows the picture (its web view got it in the page's HTML). */
    private static boolean shows(HomeActivity activity, String picture) {
        // Looks only at the page on top of the stack; find returns the first shown WebView in it.
        WebView view = HomeActivityTest.find(activity.getPageStack().peek().getView(), WebView.class);
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(view).getLastLoadDataWithBaseURL();
        return html != null && html.data.contains(picture);
    }
}
