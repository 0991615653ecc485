/*
 * Checks the page that lists saved marks. The marks file is written by hand and loaded, and a hit
 * count is put in Prefs. AdMarkManagerFragment is then pushed and its ExpandableListView adapter
 * is read row by row. Deleting a child row and pressing the action bar's right icon must rewrite
 * both the file and the manager's selectors.
 */
package com.meltera.adblock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.mango.Resources2;
import com.garralia.feel.HomeFragment;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdMarkManagerFragmentTest {

    /** The marked-selector page lists the saved marks by host with their hit counts; a deleted selector is left out of the file once saved. */
    @Test
    public void listsMarksWithCountsAndSavesADeletion() throws Exception {
        HomeFragment home = AdBlockManagerTest.startHome("http://shop-host.example/");
        final File marks = new File(StorageManager.admarksFile);
        // One host with two selectors; div.top is child 0 and div.side is child 1, which the child
        // lookup below relies on.
        FileUtils.writeString(marks, "[{\"host\":\"shop-host.example\",\"selectors\":[\"div.top\",\"div.side\"]}]");
        AdBlockManager.getInstance().loadMarks();
        AdBlockManagerTest.await(() -> String.valueOf(AdBlockManager.getInstance()
                .getHideSelectors("http://shop-host.example/")).contains("div.side"));
        // Only div.top gets a count under the MARKBLOCK__host__selector key, so div.side shows 0.
        Prefs.putInt("MARKBLOCK__shop-host.example__div.top", 3);

        home.pushPage(new AdMarkManagerFragment());
        // The list is the root view of the page on top of the stack; it fills in the background,
        // hence the wait for one group.
        final ExpandableListView list = (ExpandableListView) home.getPageActivity().getPageStack().peek().getRootView();
        AdBlockManagerTest.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View group = adapter.getGroupView(0, true, null, list);
        assertEquals("shop-host.example", ((TextView) group.findViewById(R.id.et)).getText().toString());
        // The group row shows 3, the count stored for div.top, since div.side has none.
        assertEquals("3", ((TextView) group.findViewById(R.id.es)).getText().toString());
        View side = adapter.getChildView(0, 1, false, null, list);
        assertEquals("div.side", ((TextView) side.findViewById(R.id.eq)).getText().toString());
        assertEquals("0", ((TextView) side.findViewById(R.id.ep)).getText().toString());

        // Deleting removes the row from the adapter at once, leaving one child; the file changes
        // only when the right icon saves.
        side.findViewById(R.id.eo).performClick();
        assertEquals(1, adapter.getChildrenCount(0));
        home.getActivity().findViewById(Resources2.Id.view_actionbar_ImageView_RightIcon).performClick();
        // Saving runs in the background, so both the file and the manager's selectors are polled.
        AdBlockManagerTest.await(() -> String.valueOf(FileUtils.readString(marks)).contains("div.top")
                && !String.valueOf(FileUtils.readString(marks)).contains("div.side"));
        AdBlockManagerTest.await(() -> !String.valueOf(AdBlockManager.getInstance()
                .getHideSelectors("http://shop-host.example/")).contains("div.side"));
    }
}
