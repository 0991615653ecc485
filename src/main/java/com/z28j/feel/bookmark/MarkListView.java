/*
 * A CellView that lists bookmarks from BookmarkManager as header rows for distinct paths plus
 * selectable bookmark rows, filtered by filterText. refreshMarks builds the rows in a TaskRunner
 * task through getMarkInfos, but only when BookmarkManager's change count has moved past
 * lastVersion. A night-mode event listener is registered in the constructor and then paired with
 * attach and detach. It rebinds the current rows without rebuilding them.
 */
package com.z28j.feel.bookmark;

import android.content.Context;
import android.view.View;

import com.garralia.feel.R;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.list.ListItemData;
import com.z28j.mango.adapterview.cell.CellView;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.view.IconModel;
import com.z28j.mango.view.StyledText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MarkListView extends CellView {

    //存放所有的path
    public List<String> pathList;
    /**
     * Change count the rows were last built for; starting at -1 means the first refresh loads
     * whenever the count is 0 or more.
     */
    private long lastVersion= -1;
    /**
     * Empty means show everything. Changing it alone does not pass the version check in
     * refreshMarks, so it takes effect on the next getMarkInfos call.
     */
    public String filterText = "";

    public MarkListView(Context context) {
        super(context);
        setup(context);

    }

    public MarkListView(Context context, View container, Object swipeListener, boolean preloading) {
        super(context, container, swipeListener, preloading);
        setup(context);
    }

    private EventListener nightModeListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object eventExtra) {
            if(null != getAdapter()) {
                getAdapter().notifyDataSetChanged();
            }
        }
    };
    /**
     * Keeps repeated attaches from registering twice and lets a detach unregister only when
     * registered.
     */
    private boolean nightModeRegistered = false;

    private void setup(Context context) {
        // Registered at construction so that events reach the view even before it is first
        // attached.
        EventBus.getInstance().register("EVENT_NIGHT_MODE_SWITCH", nightModeListener);
        nightModeRegistered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!nightModeRegistered) {
            EventBus.getInstance().register("EVENT_NIGHT_MODE_SWITCH", nightModeListener);
            nightModeRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (nightModeRegistered) {
            nightModeListener.unregister();
            nightModeRegistered = false;
        }
    }

    public void refreshMarks() {
        // Skips the rebuild when nothing has changed since the last one, for example lastVersion 7
        // and change count 7.
        if (lastVersion >= BookmarkManager.getInstance().getChangeCount()) {
            return;
        }
        // Recorded before the task runs, so a second call in the meantime does not start another
        // build.
        lastVersion = BookmarkManager.getInstance().getChangeCount();

        TaskRunner.execute(null, new Task() {
            @Override
            public Object doInBackground() {
                return getMarkInfos();
            }

            @Override
            public void onResult(Object result) {
                if (null != result) {
                    // A null result from getMarkInfos leaves the existing rows in place.
                    getAdapter().setData((List) result);
                }
            }
        });
    }

    /**
     * Can also be called directly. It resets lastVersion, syncs if BookmarkManager reports a
     * change and re-reads the list, and returns null when listAll gives null.
     */
    public List getMarkInfos() {
        lastVersion = BookmarkManager.getInstance().getChangeCount();
        ArrayList<MarkEntry> all = BookmarkManager.getInstance().listAll();
        // When syncIfChanged reports true the earlier listing may be stale, so the list is read
        // again.
        if (true == BookmarkManager.getInstance().syncIfChanged()) {
            all = BookmarkManager.getInstance().listAll();
        }
        if (null != all) {
            List<ListItemData> resultList = new ArrayList<ListItemData>();
            // Read once per build; icons keep this tint until the next build.
            int accentColor = ThemeManager.getColors().accentColor;

            // 生成path
            Set<String> tmpPathSet = new HashSet<String>();
            List<String> tmpPathList = new ArrayList<String>();
            for (MarkEntry entry : all) {
                String path = entry.getMark().getPath();
                // Collects distinct non-empty paths in first-seen order; for example, paths a,
                // empty, a, b give pathList [a, b] and, with no filter, two headers.
                if (!StringUtil.isEmpty(path) && !tmpPathSet.contains(path)) {
                    tmpPathSet.add(path);
                    tmpPathList.add(path);
                    //path条目仅在全部显示时
                    if (StringUtil.isEmpty(filterText)) {
                        ListItemData itemData = new ListItemData();
                        itemData.icon = new IconModel(R.string.l_, DensityUtils.dpToPx(2.5F));
                        itemData.icon.tint = accentColor;
                        itemData.title = new StyledText(path);
                        // Headers cannot be selected. Their payload is the path string, not a
                        // MarkEntry.
                        itemData.selectable = false;
                        itemData.type = IconModel.TYPE_HEADER;
                        itemData.payload = path;
                        resultList.add(itemData);
                    }
                }
            }

            pathList = tmpPathList;
            // 生成所有书签条目
            for (MarkEntry item : all) {
                //全部显示时只显示没有path的书签，搜索时显示path与过滤匹配的书签
                if ((StringUtil.isEmpty(filterText) && StringUtil.isEmpty(item.getMark().getPath()))
                    || ((StringUtil.isEmpty(filterText) || !StringUtil.isEmpty(item.getMark().getPath()))
                        && (!StringUtil.isEmpty(filterText) || StringUtil.isEmpty(item.getMark().getPath()))
                        && StringUtil.matchesFilter(item.getMark().getPath(), filterText))) {
                    ListItemData itemData = new ListItemData();
                    // The icon follows MarkEntry.isChecked, and the payload is the MarkEntry
                    // itself, unlike header rows.
                    itemData.icon = item.isChecked() ? new IconModel(R.string.k8, DensityUtils.dpToPx(2.5F))
                            : new IconModel(R.string.k0, DensityUtils.dpToPx(2.5F));
                    itemData.icon.tint = accentColor;
                    itemData.title = new StyledText(item.getTitle());
                    itemData.selectable = true;
                    itemData.payload = item;
                    resultList.add(itemData);
                }
            }

            // Any headers come first, then bookmark rows in listAll order.
            return resultList;
        }

        return null;
    }
}
