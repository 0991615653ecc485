/*
 * Tests the rows SettingAdapter builds, using a plain Activity. A SwitchItem's switch reports each
 * toggle to its CheckListener and updates the item's checked flag. A ChoiceGroup's items report a
 * selection and then a refresh, and the check image follows the selected flag when a row is
 * rebound. setUp gives every test a fresh adapter and parent.
 */
package com.z28j.mango.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.app.mango.Resources2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingAdapterTest {
    private Activity activity;
    private SettingAdapter adapter;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new SettingAdapter(LayoutInflater.from(activity));
        parent = new FrameLayout(activity);
    }

    @Test
    public void switchToggleReachesListener() {
        final List<Boolean> changes = new ArrayList<>();
        // The item starts unchecked, so the first toggle must turn it on.
        SwitchItem item = new SwitchItem(0, 0, "Block ads", false, new SwitchItem.CheckListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                changes.add(isChecked);
            }
        });
        List<SettingItem2> items = new ArrayList<>();
        items.add(item);
        adapter.setItems(items);

        View row = adapter.getView(0, null, parent);
        CompoundButton button = (CompoundButton) row.findViewById(Resources2.Id.view_setting_icontext_SwitchButton_rightSwitchButton);
        assertFalse(button.isChecked());
        // Toggling from false produces exactly one callback with true, and the item's own checked
        // flag now agrees.
        button.toggle();

        assertEquals("[true]", changes.toString());
        assertTrue(item.checked);
    }

    @Test
    public void choiceRefreshesItsGroup() {
        final List<String> calls = new ArrayList<>();
        ChoiceGroup group = new ChoiceGroup(new ChoiceGroup.GroupListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onItemSelected(ChoiceItem selectedItem, int index) {
                calls.add("selected " + selectedItem.value + " at " + index);
            }
        });
        // addItem returns the group, so calls chain. The two items carry values 10 and 20, and
        // neither starts selected, which leaves row 1's check image INVISIBLE.
        group.addItem(10, 0, "Small").addItem(20, 0, "Large");
        // getItems is copied into a List<SettingItem2> because setItems takes that element type.
        List<SettingItem2> items = new ArrayList<SettingItem2>(group.getItems());
        adapter.setItems(items);

        View second = adapter.getView(1, null, parent);
        assertEquals(View.INVISIBLE, second.findViewById(Resources2.Id.view_setting_icontext_ImageView_check).getVisibility());
        second.performClick();

        // The listener hears onItemSelected for value 20 at index 1 before onRefresh. The flags
        // then show only the second item selected.
        assertEquals("[selected 20 at 1, refresh]", calls.toString());
        assertFalse(group.getItems().get(0).selected);
        assertTrue(group.getItems().get(1).selected);
        // Passing the old row as convertView rebinds it for position 1, and the check image
        // switches to VISIBLE.
        View rebound = adapter.getView(1, second, parent);
        assertEquals(View.VISIBLE, rebound.findViewById(Resources2.Id.view_setting_icontext_ImageView_check).getVisibility());
    }
}
