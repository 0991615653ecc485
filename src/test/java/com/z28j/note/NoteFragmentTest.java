/*
 * Opens NoteFragment on a temp text file inside a FrameActivity and checks the round trip.
 * loadFile reads the file into the page's EditText, and the page's right button writes the edited
 * text back and reports through the Callback. Loading and saving finish asynchronously, so waitFor
 * drives the main looper until each result shows up.
 */
package com.z28j.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoteFragmentTest {

    /**
     * The host activity's root page is a NoteFragment, and the tested fragment is pushed on top of
     * it.
     */
    public static class Host extends FrameActivity {
        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new NoteFragment();
        }
    }

    /**
     * Returns the first EditText found depth-first, or null when the tree holds none.
     */
    static EditText findEditor(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText editor = findEditor(((ViewGroup) view).getChildAt(i));
            if (editor != null) {
                return editor;
            }
        }
        return null;
    }

    /**
     * Polls for up to ten seconds, running main-looper tasks and sleeping 10 ms each round, and
     * fails with "timed out" at the deadline.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The page loads a text file and its save button writes the edit back. */
    @Test
    public void loadsTheFileAndSavesTheEdit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        final File hosts = File.createTempFile("hosts", ".txt");
        Files.write(hosts.toPath(), "# blocked hosts\nads.example\n".getBytes(StandardCharsets.UTF_8));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        final NoteFragment note = new NoteFragment();
        // Null means no answer has arrived yet; the one-slot array lets the anonymous callback set
        // the value.
        final Boolean[] saved = {null};
        note.setListener(new NoteFragment.Callback() {
            @Override
            public void onResult(boolean success) {
                saved[0] = success;
            }
        });
        note.loadFile(hosts.getAbsolutePath());
        host.pushPage(note);
        final EditText editor = findEditor(note.getView());
        // The right button and the loaded text both appear only after the asynchronous load, so
        // the test waits for both before reading.
        waitFor(() -> note.getRightButton() != null && editor.getText().length() > 0);
        assertEquals("# blocked hosts\nads.example\n", editor.getText().toString());

        editor.setText("tracker.example\n");
        // Calls the save listener directly and passes a null view, which the listener has to
        // tolerate.
        note.getRightButton().clickListener.onClick(null);
        waitFor(() -> saved[0] != null);
        assertTrue(saved[0]);
        // The file holds exactly the new text, so saving replaces the content rather than
        // appending to it.
        assertEquals("tracker.example\n", new String(Files.readAllBytes(hosts.toPath()), StandardCharsets.UTF_8));
    }
}
