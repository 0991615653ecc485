/*
 * Tests that DownloaderManager hands a download to the downloader selected in settings.
 * startWithConfig registers a ConfigServer reading stubs/config on a StandInServer set as proxy,
 * initialises AppState with no activity, opens the download databases and loads the config. It
 * returns the server for the caller to stop. The test then selects a configured app and expects an
 * intent to that app's component, and selects SYSTEM and expects a DownloadManager request with no
 * activity started.
 */
package com.z28j.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.app.feel.downloader.DownloadManagerHolderTest;
import com.pelmebex.config.ConfigManager;
import com.pelmebex.config.ConfigManagerTest;
import com.z28j.mango.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.ConfigServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloaderManagerTest {

    /** Starts the app state with the config of the stand-in config server loaded. */
    public static StandInServer startWithConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        new ConfigServer(new File("stubs/config")).register(server);
        server.useAsProxy();
        AppState.init(app, app, "SQBrowser", "test");
        AppState.setActivity(null);
        DownloadManagerHolderTest.openDatabases();
        ConfigManagerTest.loadConfig();
        return server;
    }

    /** The downloader chosen in settings takes the next download: an app from the config gets an intent for its own component, SYSTEM hands a request to DownloadManager. */
    @Test
    public void chosenDownloaderTakesTheNextDownload() throws Exception {
        StandInServer server = startWithConfig();
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://files.example/movie.mp4";
        // The PackageInfo carries only the package name; the asserted name "Fetcher" and component
        // AddLinkActivity are not set on it here.
        PackageInfo fetcher = new PackageInfo();
        fetcher.packageName = "org.example.fetcher";
        shadowOf(app.getPackageManager()).installPackage(fetcher);

        DownloaderManager.selectDownloader("org.example.fetcher");
        assertEquals("Fetcher", DownloaderManager.getSelectedDownloaderName());
        DownloaderManager.startDownload(url);
        // getNextStartedActivity removes the intent it returns, so the later assertNull shows the
        // SYSTEM path started no further activity.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.fetcher", "org.example.fetcher.AddLinkActivity"), sent.getComponent());
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));

        DownloaderManager.selectDownloader("SYSTEM");
        DownloaderManager.startDownload(url);
        DownloadManager manager = (DownloadManager) app.getSystemService(DownloadManager.class);
        // Exactly one request is queued, so the earlier app hand-off added none to
        // DownloadManager.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        server.stop();
    }
}
