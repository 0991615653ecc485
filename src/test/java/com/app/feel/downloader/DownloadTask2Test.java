/*
 * Checks that DownloadTask2 saves images into the images folder, calling run directly so each save
 * finishes before the next line. A 3×2 red PNG is encoded with native graphics and sent once as a
 * data: URL and once through a StandInServer. A third request, for a path the server lacks, must
 * leave no file.
 */
package com.app.feel.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.garralia.feel.StorageManager;
import com.z28j.db.dao.DownloadFile;
import com.z28j.mango.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import standin.FileServer;
import standin.StandInServer;

/**
 * NATIVE graphics mode makes compress and decode handle real pixels, so the saved image's size and
 * color can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTask2Test {

    /**
     * Builds an item with only a url and a save folder; the task chooses the file name.
     */
    private static DownloadItem imageItem(String url, File dir) {
        DownloadFile file = new DownloadFile();
        file.setUrl(url);
        DownloadItem item = new DownloadItem(file);
        item.setSaveDir(dir);
        return item;
    }

    /** A data: image is written as PNG and an http image is saved, both into the images folder; a missing one is not. */
    @Test
    public void savesDataAndHttpImagesIntoTheImagesFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        File images = new File(StorageManager.imagesDir);
        // A small, single-color bitmap lets the round trip be checked by one width and one pixel.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        // NO_WRAP keeps the base64 on one line, so the data: URL holds no line breaks.
        DownloadItem dataItem = imageItem("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), images);
        new DownloadTask2(dataItem).run();
        // getFile gives the file the task actually wrote, whose folder must be the images folder.
        assertEquals(images, dataItem.getFile().getParentFile());
        byte[] savedBytes = Files.readAllBytes(dataItem.getFile().toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(savedBytes, 0, savedBytes.length);
        assertEquals(3, saved.getWidth());
        // Pixel (1, 1) lies inside the 3×2 image, so it must still be red after encoding and
        // decoding.
        assertEquals(Color.RED, saved.getPixel(1, 1));

        StandInServer server = new StandInServer();
        FileServer files = new FileServer();
        files.register(server, "localhost");
        files.addFile("/img/cat.png", png.toByteArray(), "image/png");
        DownloadItem httpItem = imageItem("http://localhost:" + server.getPort() + "/img/cat.png", images);
        new DownloadTask2(httpItem).run();
        // An image the server does not have (404) leaves no file behind.
        new DownloadTask2(imageItem("http://localhost:" + server.getPort() + "/img/dog.png", images)).run();
        // The server can stop before the checks because each run has already returned.
        server.stop();
        // The name cat.png matches the last segment of the url path.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(images, "cat.png").toPath()));
        assertFalse("the 404 answer was saved as dog.png", new File(images, "dog.png").exists());
    }
}
