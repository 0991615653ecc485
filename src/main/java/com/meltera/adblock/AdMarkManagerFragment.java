/*
 * Lists the element marks saved by the user, grouped by host, and lets the user delete single
 * selectors. resolveTitle parses the marks JSON file in a background task and pairs each selector
 * with its hit count from Prefs. It then hands the finished list to the UI thread, where it
 * becomes hostGroups and drives the expandable list adapter. Tapping a selector's icon removes it
 * from hostGroups and from AdBlockManager, then shows a right-hand button that saves the marks;
 * until that button is pressed, hasPendingChange makes the back key ask first.
 */
package com.meltera.adblock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.gson.model.AdMarkItem;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.pelmebex.view.dialog.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdMarkManagerFragment extends PageFragment {

    private ExpandableListView expandableListView;
    /**
     * Null until the background load finishes, or when the file can't be read; the adapter's count
     * and lookup methods treat null as empty.
     */
    private List<HostGroup> hostGroups;
    /**
     * Set by each deletion and cleared only by the right-hand save button; interceptBack reads it.
     */
    private boolean hasPendingChange;

    /**
     * Groups are hosts and children are their selectors; positions index straight into hostGroups
     * and into each group's selectors list.
     */
    private BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            if (hostGroups == null) {
                return null;
            }
            HostGroup group = hostGroups.get(groupPosition);
            if (group != null) {
                if (group.selectors == null) {
                    return null;
                }
                return group.selectors.get(childPosition);
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            MarkItemViewHolder holder = null;

            // View-holder reuse: a new row is inflated once with its sub-views cached in the tag,
            // and a recycled row gets them back from the tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(AdMarkManagerFragment.this.getSafeActivity()).inflate(R.layout.ag, null);

                holder = new MarkItemViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.eq);
                holder.iconView = (IconFontTextView) convertView.findViewById(R.id.eo);
                holder.countView = (TextView) convertView.findViewById(R.id.ep);

                convertView.setTag(holder);
            } else {
                holder = (MarkItemViewHolder) convertView.getTag();
            }

            Object item = getChild(groupPosition, childPosition);
            if (item != null) {
                MarkSelector selector = (MarkSelector) item;
                holder.titleView.setText(selector.selector);
                holder.countView.setText(String.valueOf(selector.count));
                // A count above zero picks one badge background and zero picks the other, so
                // selectors that never blocked anything look different.
                if (selector.count > 0) {
                    holder.countView.setBackgroundResource(R.drawable.a);
                } else {
                    holder.countView.setBackgroundResource(R.drawable.b);
                }
            }

            convertView.setBackgroundResource(ThemeManager.getColors().commonSelector);
            holder.titleView.setTextColor(ThemeManager.getColors().dividerColor);

            // The icon carries the MarkSelector it stands for, so the one shared itemClickListener
            // can tell which entry to delete.
            holder.iconView.setTag(item);
            holder.iconView.setOnClickListener(itemClickListener);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            if (hostGroups == null) {
                return 0;
            }
            HostGroup group = hostGroups.get(groupPosition);
            if (group != null) {
                if (group.selectors == null) {
                    return 0;
                }
                return group.selectors.size();
            }

            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {

            if (hostGroups == null) {
                return null;
            }

            return hostGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            if (hostGroups == null) {
                return 0;
            }

            return hostGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            HostGroupViewHolder holder = null;

            if (convertView == null) {

                convertView = LayoutInflater.from(AdMarkManagerFragment.this.getSafeActivity()).inflate(R.layout.ah, null);

                holder = new HostGroupViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.et);
                holder.iconView = (IconFontTextView) convertView.findViewById(R.id.er);
                holder.countView = (TextView) convertView.findViewById(R.id.es);

                convertView.setTag(holder);
            } else {
                holder = (HostGroupViewHolder) convertView.getTag();
            }

            // The group badge shows total, the sum of its selectors' counts as read at load time.
            Object item = getGroup(groupPosition);
            if (item != null) {
                HostGroup group = (HostGroup) item;
                holder.titleView.setText(group.host);
                holder.countView.setText(String.valueOf(group.total));
                if (group.total > 0) {
                    holder.countView.setBackgroundResource(R.drawable.a);
                } else {
                    holder.countView.setBackgroundResource(R.drawable.b);
                }
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which shift after a deletion, so they are not declared
            // stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children can't be selected; deletion goes only through the icon's click listener.
            return false;
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Object tag = v.getTag();
            // Ignores clicks from views whose tag is not a MarkSelector, a null tag included.
            if (tag == null || !(tag instanceof MarkSelector)) {
                return;
            }

            MarkSelector ms = (MarkSelector) tag;

            if (hostGroups != null) {
                boolean removed = false;
                for (HostGroup group : hostGroups) {
                    // The group is matched by host, then the first selector with the same text is
                    // removed from it.
                    if (!StringUtils.isEqual(group.host, ms.host)) {
                        continue;
                    }

                    for (MarkSelector selector : group.selectors) {
                        if (StringUtils.isEqual(selector.selector, ms.selector)) {
                            group.selectors.remove(selector);
                            removed = true;
                            // Breaking right after the removal stops the for-each before its
                            // iterator steps over the changed list, which would throw
                            // ConcurrentModificationException; the same holds for the group
                            // removal below.
                            break;
                        }
                    }

                    if (removed) {
                        // A host left with no selectors is dropped, so no empty group stays on
                        // screen.
                        if (group.selectors.size() == 0) {
                            hostGroups.remove(group);
                        }
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();

            // The in-memory list changes first so the row disappears at once; the manager's copy
            // is then changed to match.
            AdBlockManager.getInstance().removeMark(ms.host, ms.selector);

            // The right-hand button saves the pending deletions; pressing it also removes the
            // button and clears hasPendingChange.
            setRightButton(new ActionItem(R.string.k1, DensityUtils.dpToPx(11.0F),  new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetAdMarks();
                    setRightButton((ActionItem) null);
                    hasPendingChange = false;
                }
            }));

            hasPendingChange = true;
        }
    };

    private void resolveTitle() {

        AdBlockManager.getInstance();
        setActionBarAnimated(true, 100L);

        // 在后台读取标记规则并统计各规则的屏蔽次数
        TaskRunner.execute(this.requestManager, new Task() {

            @Override
            public Object doInBackground() {

                // A null result, from a missing or unreadable file, is passed on as it is and
                // leaves the list empty.
                AdMarkItem[] items = readAdMarkItems();
                if (items == null) {
                    return null;
                }

                List<HostGroup> list = new ArrayList<HostGroup>();

                for (AdMarkItem item : items) {
                    if (item == null) {
                        continue;
                    }
                    // Items without a host or without any selector are skipped; an item whose
                    // selectors are all empty strings still yields a group, just one with no
                    // children.
                    if (TextUtils.isEmpty(item.host)) {
                        continue;
                    }
                    if (item.selectors == null || item.selectors.length == 0) {
                        continue;
                    }

                    HostGroup group = new HostGroup();
                    group.host = item.host;
                    group.selectors = new ArrayList<MarkSelector>();

                    for (String select : item.selectors) {
                        MarkSelector markSelector = new MarkSelector();
                        markSelector.host = group.host;
                        markSelector.selector = select;
                        if (!TextUtils.isEmpty(select)) {
                            // Each hit count is stored in Prefs under MARKBLOCK__host__selector
                            // and defaults to 0. For example, host a.com with selectors div.ad
                            // stored at 3 and span.ad stored at 2 gives a group total of 5.
                            markSelector.count = Prefs.getInt(String.format("MARKBLOCK__%s__%s", item.host, select), 0);
                            group.total += markSelector.count;
                            group.selectors.add(markSelector);
                        }
                    }

                    list.add(group);
                }

                // The list is fully built before it is handed to onResult, which assigns it on the
                // UI thread, so the adapter never sees a half-filled list.
                return list;
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                // Assigned in the result callback, then the adapter is told to redraw; the cast
                // assumes doInBackground returned a List of HostGroup or null.
                hostGroups = (List<HostGroup>) result;
                adapter.notifyDataSetChanged();

                AdMarkManagerFragment.this.setGoBackVisible(true);
            }
        });
    }

    private AdMarkItem[] readAdMarkItems() {

        // Returns null when the file is absent, is a directory, or fails to parse. Any Throwable
        // from reading or parsing is swallowed, and the reader is closed in finally.
        File file = new File(StorageManager.admarksFile);
        if (!file.exists()) {
            return null;
        }

        if (file.isDirectory()) {
            return null;
        }

        BufferedReader reader = null;
        AdMarkItem[] items = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            items = JsonUtil.fromJson(reader, AdMarkItem[].class);
        } catch (Throwable e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return items;
    }

    private void resetAdMarks() {
        // Asks the manager to save its current marks in the background and shows a toast; both the
        // save button and the back dialog call it.
        AdBlockManager.getInstance().saveMarksAsync();
        ToastUtils.showToastRes(R.string.cy);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        expandableListView = new ExpandableListView(getSafeActivity());
        expandableListView.setGroupIndicator(null);
        expandableListView.setDividerHeight(0);
        expandableListView.setDivider(null);
        expandableListView.setBackgroundResource(R.color.v);
        expandableListView.setSelector(R.color.b0);
        expandableListView.setAdapter(adapter);

        setTitleId(R.string.p);

        // Loading starts as soon as the list view exists, so the adapter is already attached when
        // hostGroups arrives.
        resolveTitle();

        return expandableListView;
    }

    @Override
    protected String getPageName() {
        return "AdMarkManagerFragment";
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        expandableListView.setBackgroundColor(colors.surfaceColor);
    }

    @Override
    protected boolean interceptBack() {
        // With unsaved deletions, the back key is consumed and a dialog decides: one choice only
        // leaves the page, the other saves through resetAdMarks and then leaves.
        if (hasPendingChange) {
            AlertDialog.showConfirm(getSafeActivity(), ResourceUtil.getString2(R.string.m1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popPage();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetAdMarks();
                    popPage();
                }
            });
            return true;
        }

        return super.interceptBack();
    }

    /**
     * One host's marks; total is the sum of its selectors' counts at load time.
     */
    private static class HostGroup {
        String host;
        List<MarkSelector> selectors;
        int total;
    }

    /**
     * host is repeated on each selector, so the click listener can find the owning group from the
     * icon tag alone.
     */
    private static class MarkSelector {
        String host;
        String selector;
        int count;
    }

    /**
     * Cached sub-views of a group row, kept in the row's tag.
     */
    private class HostGroupViewHolder {

        public TextView titleView;
        public IconFontTextView iconView;
        public TextView countView;

    }

    private class MarkItemViewHolder {

        public TextView titleView;
        public IconFontTextView iconView;
        public TextView countView;

    }
}
