/*
 * Drives the whole upgrade flow against local servers. setUp prepares app state, an APK served at
 * APK_URL and an emptied cached config. Each test then serves an upgrade config through
 * serveUpgradeConfig and calls UpgradeManager.checkUpgrade. acceptAndDownload clicks through the
 * dialogs and runs the UpgradeService that the click starts, because Robolectric only records
 * started services. Background work is awaited with waitFor, which keeps running the main looper
 * so posted results are delivered. serveUpgradeConfig must run before checkUpgrade, since the
 * served config supplies the version, the dialog text, the URL and the expected MD5.
 */
package com.z28j.mango.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.app.mango.R;
import com.pelmebex.config.ConfigManager;
import com.pelmebex.config.ConfigManagerTest;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.ConfigServer;
import standin.FileServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeManagerTest {
    /**
     * Host and path must agree with the FileServer registration in setUp, and the file name must
     * match the config's matchUrl pattern ".*feel-2.apk".
     */
    private static final String APK_URL = "http://download-host.example/feel/feel-2.apk";
    private StandInServer server;
    private final FileServer files = new FileServer();
    private Activity activity;
    /**
     * Chosen in setUp, then served for download and compared by MD5 in the tests.
     */
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.setActivity(activity);
        // Makes the package manager answer that this app may request package installs, so the
        // install step can start the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // an APK whose MD5 starts with a zero
        for (int i = 0; apk == null || !Md5Util.fileMd5(write(apk)).startsWith("0"); i++) {
            apk = ("apk " + i).getBytes(StandardCharsets.UTF_8);
        }
        server = new StandInServer();
        files.addFile("/feel/feel-2.apk", apk, "application/vnd.android.package-archive");
        files.register(server, "download-host.example");
        // Routes the app's HTTP traffic through this server, so the APK download and the config
        // requests reach the registered handlers instead of the network.
        server.useAsProxy();
        // UpgradeManager keeps its config in a static field that can outlive a single test.
        // Clearing it by reflection makes each test read the config it serves.
        java.lang.reflect.Field cached = UpgradeManager.class.getDeclaredField("config");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Md5Util.fileMd5 takes a file, so bytes are hashed through this helper; the temp files are
     * left behind.
     */
    private static File write(byte[] bytes) throws Exception {
        File file = File.createTempFile("apk", ".apk");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Serves the stand-in config with this upgrade config and loads it. */
    private void serveUpgradeConfig(long newVersion, String md5) throws Exception {
        // Builds a config folder holding only day_update.json. Its upgrade_config sets the version
        // to compare, the dialog title and content, the APK URL and one MD5 entry whose matchUrl
        // regex matches APK_URL.
        File folder = Files.createTempDirectory("config").toFile();
        Files.write(new File(folder, "day_update.json").toPath(), ("{\"upgrade_config\": {\"open\": true, \"checkid\": \"7\","
                + " \"new_version\": " + newVersion + ", \"new_version_name\": \"2.0\", \"popup\": \"1\", \"reddot\": \"1\","
                + " \"title\": \"Feel 2.0\", \"content\": \"Faster pages.\", \"apkurl\": \"" + APK_URL + "\", \"apksize\": 4096,"
                + " \"md5\": [{\"md5\": \"" + md5 + "\", \"matchUrl\": \".*feel-2.apk\"}]}}").getBytes(StandardCharsets.UTF_8));
        // The config server is registered before loadConfig runs, so the load fetches this folder.
        // ConfigManager is re-initialised on a fresh directory each time.
        new ConfigServer(folder).register(server);
        ConfigManager.getInstance().init(Files.createTempDirectory("NBIUHNH").toString(), false);
        ConfigManagerTest.loadConfig();
    }

    /**
     * Polls for up to ten seconds. Each round runs pending main-looper tasks, so results posted
     * from background threads are delivered, then sleeps 10 ms to let those threads work. Once the
     * deadline passes it fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Accepts the upgrade dialog and runs the download service it starts. */
    private void acceptAndDownload() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The right button accepts the upgrade. Idling the looper lets any follow-up dialog appear
        // before the check below.
        dialog.findViewById(R.id.dialog_alert_Button_right).performClick();
        ShadowLooper.idleMainLooper();
        if (ShadowDialog.getLatestDialog() != dialog) {
            // the mobile-network confirmation
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_Button_right).performClick();
        }
        // The accepted dialog must have started UpgradeService. Robolectric only queues the
        // intent, so the service is built from it and its start command is run by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
    }

    /** A newer version gives the red dot and the dialog; the APK is downloaded, its MD5 checked and the installer called. */
    @Test
    public void newerVersionOffersTheUpgradeAndInstallsTheCheckedApk() throws Exception {
        // The config gets the upper-case form of the file's MD5, and getApkFile is later asked
        // with that same upper-case string.
        final String md5 = Md5Util.fileMd5(write(apk));
        serveUpgradeConfig(2, md5.toUpperCase());

        assertEquals("1", UpgradeManager.getAvailableConfig().reddot);
        // An automatic check with a newer version shows the dialog, titled with the config's
        // "title".
        UpgradeManager.checkUpgrade(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Feel 2.0", ((TextView) dialog.findViewById(R.id.dialog_alert_TextView_title)).getText().toString());

        acceptAndDownload();
        final Application app = RuntimeEnvironment.getApplication();
        // The installer is started from the download's background work, so the test waits until an
        // activity start is recorded. That start must be a VIEW intent with the APK MIME type.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(UpgradeManager.getApkFile(md5.toUpperCase()).exists());
    }

    /** A downloaded file whose MD5 is not the config's is deleted and the notification says the upgrade failed. */
    @Test
    public void wrongMd5DeletesTheFileAndSaysSo() throws Exception {
        serveUpgradeConfig(2, "00000000000000000000000000000000");
        // The manual check still offers the newer version, so the same accept-and-download path
        // runs.
        UpgradeManager.checkUpgrade(true);
        acceptAndDownload();
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final String failed = RuntimeEnvironment.getApplication().getString(R.string.UpgradeFailed);
        // The wait ends only when notification 18765 exists and its text is the UpgradeFailed
        // string. An earlier notification under that id with other text keeps the loop waiting.
        waitFor(() -> {
            Notification n = shadowOf(notifications).getNotification(18765);
            return n != null && failed.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        assertFalse(UpgradeManager.getApkFile("00000000000000000000000000000000").exists());
        // The failure notification still carries a contentIntent.
        assertNotNull(shadowOf(notifications).getNotification(18765).contentIntent);
    }

    /** A manual check with no newer version says that this one is the newest. */
    @Test
    public void manualCheckWithoutNewerVersionSaysSo() throws Exception {
        // A new_version of 1 gives no upgrade here, and because the check is manual the outcome is
        // reported with a toast.
        serveUpgradeConfig(1, "");
        UpgradeManager.checkUpgrade(true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CheckUpgradeTipsNewest), ShadowToast.getTextOfLatestToast());
    }
}
