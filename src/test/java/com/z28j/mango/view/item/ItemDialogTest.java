/*
 * Builds an ItemDialog with a title, a text row and a button row, and shows it. The test then
 * reads back the visible TextViews of its window in view-tree order to check what is listed and in
 * which order. A click on the button row must reach its listener without closing the dialog.
 */
package com.z28j.mango.view.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemDialogTest {

    /**
     * Walks depth-first with each view before its children, so the list follows view-tree order.
     * Only VISIBLE TextViews are kept, while ViewGroups are descended into whatever their
     * visibility.
     */
    private static void collectTexts(View view, List<TextView> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void listsRowsInOrderAndRowClickReachesListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        ItemDialog dialog = new ItemDialog(activity);
        dialog.setTitleChained("Folder")
                .addItem(new TextItem("Rename the folder"))
                .addItem(new ButtonItem("Save", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks.add("save");
                    }
                }));
        dialog.show();
        // Runs the posted show work so the rows exist before the tree is walked.
        ShadowLooper.idleMainLooper();

        List<TextView> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        List<String> shown = new ArrayList<>();
        for (TextView t : texts) {
            shown.add(t.getText().toString());
        }
        assertEquals("[Folder, Rename the folder, Save]", shown.toString());

        // Index 2 is the Save row, by the order asserted above.
        texts.get(2).performClick();
        assertEquals(1, clicks.size());
        assertTrue(dialog.isShowing());
    }
}
