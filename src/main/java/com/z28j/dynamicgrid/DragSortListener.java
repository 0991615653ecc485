package com.z28j.dynamicgrid;

/**
 * Positions are adapter indexes, and the column count drives grid layout.
 */
public interface DragSortListener {

    /**
     * called when the item on position1 is dropped at position2
     */
    public void moveItem(int position1, int position2);

    /**
     * @return The number of columns in this grid view.
     */
    public int getColumnCount();

    /**
     * Indicates whether a certain item in the grid can be dragged.
     */
    public boolean canDrag(int position);
}
