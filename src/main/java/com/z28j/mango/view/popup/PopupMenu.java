/*
 * A small drop-down menu. show wraps each PopupMenuItem so that a click runs its listener and then
 * dismisses the menu, and it places the ItemDialog next to a touch point. computeLeft and
 * computeTop run before the super constructor to keep the menu on screen, using an estimated width
 * of 130dp and an estimated height of 30dp plus 40dp per item.
 */
package com.z28j.mango.view.popup;

import android.content.Context;
import android.view.View;

import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.view.item.ItemDialog;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu extends ItemDialog {
    private static final int offset = DensityUtils.dpToPx(20);
    private static final int menuWidth = DensityUtils.dpToPx(130);

    public PopupMenu(Context context, int left, int top, int itemSize) {
        super(context, true, computeLeft(left), computeTop(top, itemSize));
    }

    private static int computeLeft(int left) {
        // The menu opens 20dp to the right of the point unless it would come within 10dp of the
        // right edge; in that case it opens to the left. For example, on a 360dp-wide screen with
        // left at 250dp, 250+20+130=400 is greater than 350, so left becomes 250-150=100dp.
        if (left + offset + menuWidth > DensityUtils.getScreenWidth() - DensityUtils.dpToPx(10)) {
            return left - offset - menuWidth;
        } else {
            return left + offset;
        }
    }

    private static int computeTop(int top, int itemSize) {
        // For example, three items give an estimated height of 30+120=150dp.
        int heightOffset = DensityUtils.dpToPx(30 + 40 * itemSize);
        // If that height below the point would come within 10dp of the bottom, the menu moves
        // above the point. On a 640dp screen with top at 600dp and three items, 750 is greater
        // than 630, so top becomes 600-150-10=440dp, clamped to at least 10dp. Otherwise the menu
        // starts 10dp above the point.
        if (top + heightOffset > DensityUtils.getScreenHeight() - DensityUtils.dpToPx(10)) {
            top -= heightOffset;
            top -= DensityUtils.dpToPx(10);
            if (top < DensityUtils.dpToPx(10)) {
                top = DensityUtils.dpToPx(10);
            }
        } else {
            top -= DensityUtils.dpToPx(10);
        }
        return top;
    }

    public static void show(Context context, int left, int top, List<PopupMenuItem> items) {
        // A null context, a null list or an empty list shows nothing.
        if (items == null || context == null) {
            return;
        }

        if (items.size() == 0) {
            return;
        }

        PopupMenu menu = new PopupMenu(context, left, top, items.size());
        for (final PopupMenuItem item : items) {
            // A new item is built for each entry, so the original listener, if any, runs first and
            // the menu is dismissed afterwards.
            PopupMenuItem newItem = new PopupMenuItem(item.text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                    menu.dismiss();
                }
            });
            menu.addItem(newItem);
        }

        menu.show();
    }

    public static void show(Context context, int left, int top, PopupMenuItem... itemList) {
        // Copies the varargs into a list and reuses the list form of show.
        List<PopupMenuItem> items = new ArrayList<>();
        for (PopupMenuItem item : itemList) {
            items.add(item);
        }

        show(context, left, top, items);
    }
}
