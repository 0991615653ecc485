/*
 * Plain mutable data for one category row: its title, the path it stands for, whether it is
 * selected, and an optional count of any type.
 */
package com.z28j.mango.view.category;

/**
 * One entry of a category list. path is the value the entry stands for (the title unless set);
 * count is shown by adapters that want it.
 */
public class CategoryItem {
    public String title;
    public String path;
    public boolean selected;
    public Object count;

    public CategoryItem(String title, boolean selected) {
        this.title = title;
        this.path = title;
        this.selected = selected;
    }
}
