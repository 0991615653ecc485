/*
 * A plain mutable row model. CustomAdapterView reads the display fields on every bind and writes
 * only checked, so other changes show after the adapter's notifyDataSetChanged. The list never
 * reads payload or type.
 */
package com.z28j.mango.list;

import com.z28j.mango.adapterview.cell.CellData;
import com.z28j.mango.view.IconModel;
import com.z28j.mango.view.StyledText;

/**
 * One row of a CustomAdapterView. A null field hides the matching view; text, when set, fills the
 * row in place of title and subtitle.
 */
public class ListItemData {
    public StyledText title;
    public StyledText subtitle;
    public StyledText text;
    public IconModel icon;
    /**
     * Bound into the row's custom cell, when the list has a ViewAdapter.
     */
    public CellData cellData;
    /**
     * The caller's own object behind the row.
     */
    public Object payload;
    /**
     * 0 keeps the theme's row background.
     */
    public int backgroundColor = 0;
    /**
     * Only selectable rows get a check box in edit mode.
     */
    public boolean selectable = true;
    /**
     * Set by taps and setItemSelected in edit mode, and cleared for every row on leaving it.
     */
    public boolean checked = false;
    public int type = 0;
}
