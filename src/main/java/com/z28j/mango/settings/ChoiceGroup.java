/*
 * Keeps a list of mutually exclusive ChoiceItems and the selected index. Clicked items call back
 * into the group, and the group's listener is told of the choice and asked to refresh.
 */
package com.z28j.mango.settings;

import java.util.ArrayList;
import java.util.List;

public class ChoiceGroup {
    List<ChoiceItem> items = new ArrayList<>();
    GroupListener listener;
    private int selectedIndex = 0;

    public ChoiceGroup(GroupListener listener) {
        this.listener = listener;
    }

    public ChoiceGroup addItem(int key, int icon, String title) {
        ChoiceItem item = new ChoiceItem(key, this, icon, title, false);
        item.index = this.items.size();
        items.add(item);
        // Mark the new item as selected when it sits at the selected index
        if (this.selectedIndex == this.items.size() - 1) {
            select(this.selectedIndex);
        }
        return this;
    }

    public List<ChoiceItem> getItems() {
        return items;
    }

    /**
     * Stores the index even when no item has it yet, so an item added later at that index becomes
     * selected, and it clears every other item's flag. Example: with the default index 0, the
     * first addItem selects item 0 and later items stay unselected.
     */
    public void select(int index) {
        this.selectedIndex = index;
        for (int i = 0; i < items.size(); i++) {
            if (this.selectedIndex == i) {
                items.get(i).selected = true;
            } else {
                items.get(i).selected = false;
            }
        }
    }

    public interface GroupListener {
        void onRefresh();

        void onItemSelected(ChoiceItem selectedItem, int index);
    }

}
