/*
 * Static helpers for grid dragging: reordering a list in place, and measuring half a view's width
 * or height, where a null view measures 0.
 */
package com.z28j.dynamicgrid;

import android.view.View;

import java.util.List;

public class DynamicGridUtils
{

    public static void moveListItem(List list, int from, int to)
    {
        list.add(to, list.remove(from));
    }

    public static float getHalfWidth(View view)
    {
        if(view == null)
        {
            return 0.0F;
        } else
        {
            // The halving is integer division, so a width of 7 gives 3.0.
            return Math.abs(view.getRight() - view.getLeft()) / 2;
        }
    }

    public static float getHalfHeight(View view)
    {
        if(view == null)
        {
            return 0.0F;
        } else
        {
            return Math.abs(view.getBottom() - view.getTop()) / 2;
        }
    }
}
