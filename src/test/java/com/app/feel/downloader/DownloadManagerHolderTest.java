/*
 * Robolectric tests that run real downloads against an in-process StandInServer serving a 300 KB
 * random file. setUp initializes AppState, reopens the databases and registers the file. await
 * pumps the main looper until a condition holds or 10 s pass. The first test drives the download
 * dialog through to the downloads list and a view intent. The second seeds a partial file and
 * checks the Range of the resumed request.
 */
package com.app.feel.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.db.dao.DownloadFile;
import com.z28j.fileinfo.FileChooserFragmentTest;
import com.z28j.helper.DbManager;
import com.z28j.helper.DownloaderManager;
import com.z28j.mango.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.FileServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerHolderTest {
    private StandInServer server;
    private final FileServer files = new FileServer();
    /**
     * 300 * 1024 = 307200 bytes, which the dialog and the list row show as "300.0KB".
     */
    private final byte[] data = new byte[300 * 1024];
    private String url;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        openDatabases();
        server = new StandInServer();
        files.register(server, "localhost");
        // The fixed seed 7 gives the same bytes on every run; the saved file is compared with them
        // byte for byte.
        new Random(7).nextBytes(data);
        files.addFile("/files/report.pdf", data, "application/pdf");
        // The port is read from the server after it starts, so the url is only known here.
        url = "http://localhost:" + server.getPort() + "/files/report.pdf";
    }

    @After
    public void tearDown() {
        // Stops the server after each test, since setUp starts a new one.
        server.stop();
    }

    /** Opens the databases afresh: Robolectric closes those of earlier tests, which the statics still hold. */
    public static void openDatabases() throws Exception {
        for (String name : new String[]{"daoSession", "webtabDaoSession"}) {
            Field field = DbManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Nulling the static sessions makes initDatabases build new ones instead of keeping
            // the old ones.
            field.set(null, null);
        }
        Field items = DownloadManagerHolder.class.getDeclaredField("items");
        items.setAccessible(true);
        // The singleton's cached item list is also dropped, so it is read again from the new
        // database.
        items.set(DownloadManagerHolder.getInstance(), null);
        DbManager.initDatabases(RuntimeEnvironment.getApplication());
    }

    static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round. A round idles the main looper so posted
        // callbacks run, fails after 10000 ms, then sleeps 20 ms to give background threads time.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The dialog, titled Download, shows the name and size the server gives; "download" saves it whole in the download folder; the list page shows it. */
    @Test
    public void dialogDownloadsTheFileIntoTheDownloadFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is registered with AppState; the view intent is later read from this same
        // activity.
        AppState.setActivity(activity);
        DownloaderManager.selectDownloader("DEFAULT");
        final DownloadDialog dialog = new DownloadDialog(activity, url, null, 0, null, null, null, null);
        dialog.show();
        assertEquals("Download", ((TextView) dialog.findViewById(R.id.ai)).getText().toString());
        final EditText name = (EditText) dialog.findViewById(R.id.ag);
        await(() -> name.isEnabled());
        assertEquals("report.pdf", name.getText().toString());
        assertEquals("300.0KB", ((TextView) dialog.findViewById(R.id.ah)).getText().toString());

        dialog.findViewById(R.id.ad).performClick();
        final File file = new File(StorageManager.getBaseDir(), "report.pdf");
        // Waits until the holder reports it has stopped and the file has the full length, not just
        // one of the two.
        await(() -> !DownloadManagerHolder.getInstance().isDownloading() && file.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // A fresh host activity with its downloads fragment; its list should show the record this
        // download left behind.
        ListView list = (ListView) Robolectric.buildActivity(FileChooserFragmentTest.Host.class).setup().get().downloads.getView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals("300.0KB", ((TextView) row.findViewById(R.id.file_info)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The action and the scheme are compared as one string, so a failure shows both. The file
        // is handed over as a content: Uri.
        assertEquals(Intent.ACTION_VIEW + " content", view.getAction() + " " + view.getData().getScheme());
    }

    /** A resumed download asks for the missing byte range and the file ends whole. */
    @Test
    public void resumeAsksForTheMissingRange() throws Exception {
        final File file = new File(StorageManager.getBaseDir(), "resume.pdf");
        file.getParentFile().mkdirs();
        // The first 1000 bytes go into the ".download" file next to the target, standing for the
        // part already fetched.
        Files.write(new File(file.getPath() + ".download").toPath(), Arrays.copyOf(data, 1000));
        files.addFile("/files/resume.pdf", data, "application/pdf");
        // url.replace turns ".../files/report.pdf" into ".../files/resume.pdf", the path
        // registered just above.
        DownloadItem item = new DownloadItem(new DownloadFile(null, file.getPath(), url.replace("report", "resume"), (long) data.length,
                System.currentTimeMillis(), "application/pdf"));
        // The record is stored before start, as a download the app already knew about would be.
        DbManager.getDaoSession().getDownloadFileDao().insert(item.getDownloadFile());

        DownloadManagerHolder.getInstance().start(item);
        await(() -> !DownloadManagerHolder.getInstance().isDownloading() && file.exists());
        // "bytes=1000-" asks for everything from offset 1000, the first byte not yet on disk. Only
        // the last recorded range is checked.
        assertEquals("bytes=1000-", files.ranges.get(files.ranges.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }
}
