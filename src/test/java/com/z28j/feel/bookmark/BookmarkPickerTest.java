/*
 * Checks BookmarkPicker's list. It is built from the folder paths with the current folder marked
 * selected, and a tap reports that row's path to the listener while moving the selected mark to
 * it.
 */
package com.z28j.feel.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.z28j.mango.view.category.CategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookmarkPickerTest {

    /** The folder picker starts on the current folder, and a tap hands the other folder on. */
    @Test
    public void tapPicksTheFolder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<>();
        BookmarkPicker picker = new BookmarkPicker(Arrays.asList("news", "tech"), "news",
                new BookmarkPicker.OnPathSelectedListener() {
                    @Override
                    public void onPathSelected(String selectedPath) {
                        picked.add(selectedPath);
                    }
                });
        ListView list = (ListView) picker.createView(activity);
        // Row 0 is news, the current folder passed to the picker.
        assertTrue(((CategoryItem) list.getAdapter().getItem(0)).selected);

        // Position 1 is tech, the second path in the list given to the picker.
        list.performItemClick(null, 1, 1);
        assertEquals("[tech]", picked.toString());
        assertFalse(((CategoryItem) list.getAdapter().getItem(0)).selected);
        assertTrue(((CategoryItem) list.getAdapter().getItem(1)).selected);
    }
}
