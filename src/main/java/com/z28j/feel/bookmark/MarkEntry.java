/*
 * Pairs a database Mark with a checked flag fixed at construction; getUrl and getTitle read
 * through to the wrapped Mark.
 */
package com.z28j.feel.bookmark;

import com.z28j.db.dao.Mark;

public class MarkEntry {
    /**
     * 一个书签条目
     */
    private Mark mark;

    /**
     * Set only by the constructor; MarkListView picks the row icon from it.
     */
    private boolean checked = false;

    /**
     * 构造
     *
     * @param checked  选中
     */
    public MarkEntry(Mark entry, boolean checked) {
        this.mark = entry;
        this.checked = checked;
    }

    public String getUrl() {
        return mark.getUrl();
    }

    public String getTitle() {
        return mark.getTitle();
    }

    public Mark getMark() {
        return mark;
    }

    public boolean isChecked() {
        return checked;
    }
}
