/*
 * Checks FileChooserFragment by pushing it onto a FrameActivity whose root page is a
 * DownloadFragment. It lists a folder holding two files and a subfolder, and a tapped row is
 * either returned to the listener or opened, depending on the mode. It also checks that
 * FileInfoDialog shows the file's details and that mode 2's right button uses an icon resource.
 * collectTexts flattens a dialog's view tree into strings for those assertions. AppState and the
 * download databases are set up before the folder is asked for and the host activity is built.
 */
package com.z28j.fileinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.feel.downloader.DownloadFragment;
import com.app.feel.downloader.DownloadManagerHolderTest;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.pelmebex.frame.FileChooserListener;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileChooserFragmentTest {

    /** A page host whose root page is the download list. */
    public static class Host extends FrameActivity {
        /**
         * Holds the page built by createRootPage, so it stays null until the activity's setup has
         * asked for the root page.
         */
        public DownloadFragment downloads;

        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            downloads = new DownloadFragment();
            return downloads;
        }
    }

    /**
     * Depth-first walk that adds each TextView's text in tree order. Views that are neither
     * TextViews nor ViewGroups add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The chooser lists a folder as FileSorter orders it and returns the tapped file; the info dialog shows its details; the folder mode's button is the check glyph. */
    @Test
    public void listsTheFolderSortedAndReturnsTheChosenFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        DownloadManagerHolderTest.openDatabases();
        File dir = StorageManager.getImagesDir();
        dir.mkdirs();
        // The two files have different sizes, 2 bytes for b.txt and 1 byte for A.txt, next to one
        // empty subfolder zdir.
        Files.write(new File(dir, "b.txt").toPath(), "bb".getBytes());
        Files.write(new File(dir, "A.txt").toPath(), "a".getBytes());
        new File(dir, "zdir").mkdir();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FileChooserFragment chooser = new FileChooserFragment();
        chooser.setRootDir(dir);
        chooser.setMode(1);
        // A two-slot array lets the anonymous listener hand back values. Slot 0 receives the
        // result code and slot 1 the data object.
        final Object[] result = new Object[2];
        chooser.setResultListener(new FileChooserListener() {
            @Override
            public void onLeave(int resultCode, Object data) {
            }

            @Override
            public void onResult(int resultCode, Object data) {
                result[0] = resultCode;
                result[1] = data;
            }
        });
        host.pushPage(chooser);
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) chooser.getView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FileItem) list.getItemAtPosition(i)).getName());
        }
        // Expected order: the folder zdir comes first even though 'z' sorts last, then A.txt
        // before b.txt.
        assertEquals(java.util.Arrays.asList("zdir", "A.txt", "b.txt"), names);
        // Position 2 is b.txt. In mode 1 the tap reports result code 1 with that File through
        // onResult.
        list.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, result[0]);
        assertEquals(new File(dir, "b.txt"), result[1]);
        // In mode 0 the same tap returns nothing to the listener. Instead it starts an activity
        // whose data URI uses the content scheme.
        chooser.setMode(0);
        list.performItemClick(null, 2, 2);
        assertEquals("content", shadowOf(host).getNextStartedActivity().getData().getScheme());

        FileInfoDialog info = new FileInfoDialog(host, new File(dir, "b.txt"));
        info.show();
        List<String> texts = new ArrayList<>();
        collectTexts(info.getWindow().getDecorView(), texts);
        // The dialog's texts must include the bare file name and the full absolute path, and
        // separately the label "Size".
        assertTrue(texts.toString(), texts.contains("b.txt") && texts.contains(new File(dir, "b.txt").getAbsolutePath()));
        assertTrue(texts.toString(), texts.contains("Size"));

        FileChooserFragment folders = new FileChooserFragment();
        folders.setRootDir(dir);
        folders.setMode(2);
        host.pushPage(folders);
        ShadowLooper.idleMainLooper();
        assertEquals(R.string.k1, folders.getRightButton().iconRes); // the folder chooser's button is the check glyph, not a word
    }
}
