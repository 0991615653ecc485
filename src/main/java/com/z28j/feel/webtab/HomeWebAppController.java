/*
 * Drives the home screen grid of web app tiles. setupGrid builds a WebAppGridAdapter over the
 * stored rows, wires the grid's click, long-press, drag, drop and edit-mode callbacks, then calls
 * loadWebApps. loadWebApps runs on TaskRunner: on the first run it seeds the store from a default
 * config list and calls itself again; otherwise it refreshes the recommended tiles and swaps the
 * adapter's items only when the stored list differs. A long press enters the controller's edit
 * mode, and exitEditMode leaves it and calls saveGridOrder, which writes the reordered list back
 * when a drag or delete set dataChanged. setupGrid must run before the methods that use adapter,
 * and setListener before edit mode is entered or exited, since callback is called directly.
 */
package com.z28j.feel.webtab;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.z28j.db.dao.WebApp;
import com.z28j.dynamicgrid.DynamicGridView;
import com.garralia.feel.R;
import com.z28j.feel.appgrid.WebAppGridAdapter;
import com.z28j.feel.webapp.WebAppManager;
import com.z28j.gson.model.RecomendConfig;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.helper.BlackListChecker;
import com.z28j.helper.ChannelChecker;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewTreeUtils;
import com.app.setting.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeWebAppController {
    private WebBrowser browser;
    private WebAppGridAdapter adapter;
    /**
     * Set by a tile delete or a drag move, and saveGridOrder writes the grid back only when it is
     * true; it stays true after a save.
     */
    private boolean dataChanged = false;
    private int extraCount = 0;

    /**
     * The controller's own edit flag, separate from the grid's isEditMode. It turns true on the
     * first long press and false only in exitEditMode, while the grid's drag edit starts on each
     * long press and stops on each drop.
     */
    private boolean editMode = false;

    /**
     * Registered in setupGrid for the icon title config event; it redraws the tiles so existing
     * views pick up the new setting, and unregisterConfigListener removes it.
     */
    private EventListener configListener = new EventListener() {
        @Override
        public void onEvent(String type, Object obj) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public HomeWebAppController(WebBrowser browser) {
        this.browser = browser;
    }

    /**
     * Replaces the recommended tiles with up to maxCount entries from the weekly config, at most
     * once per configured interval; it is called from loadWebApps' background task. Items get a
     * "recomend_" category prefix so they can be removed as a group and recognised on click, and
     * items already stored are marked subscribed and skipped. Example: with max_num 3 and a list
     * of five where the second is already stored, the first, third and fourth are added.
     */
    private void refreshRecommend() {
        if (ChannelChecker.isFuliChannel()) {
            return;
        }
        if (BlackListChecker.isBlockedDevice(browser.getContext(), true)) {
            return;
        }
        // This default cap is used when the refresh config is missing or does not parse to an
        // object, and delay then stays 0, so every call may refresh.
        int maxCount = 3;
        try {
            String configJson = ConfigUtil.getString("root/month_update/recomend_refresh_config");
            long delay = 0; // delayTime default 0
            if (!TextUtils.isEmpty(configJson)) {
                RecomendConfig config = JsonUtil.fromJson(configJson, RecomendConfig.class);
                if (config != null) {
                    delay = config.refresh_time;
                    maxCount = config.max_num;
                }
            }
            long last = Prefs.getLong("LAST_RECOMEND_REFRESH_TIME", 0);
            // Example: with the last refresh at 1,000 ms and refresh_time 600,000, calls return
            // here until the clock reaches 601,000.
            if (System.currentTimeMillis() < last + delay) {
                return;
            }
            String recomendJson = ConfigUtil.getString("root/week_update/home_recomend");
            if (TextUtils.isEmpty(recomendJson)) {
                return;
            }
            List<WebAppInfo> list = (List<WebAppInfo>) JsonUtil.fromJson(recomendJson,
                    new TypeToken<List<WebAppInfo>>() {
                    }.getType());
            // Ids of the apps already stored; a recommendation whose id is in this set is marked
            // subscribed and not added again.
            Set<String> set = WebAppManager.getInstance().getWebAppIds();
            for (WebAppInfo item : list) {
                item.category = "recomend_" + item.category;
                if (set.contains(item.id)) {
                    item.isSub = true;
                } else {
                    item.isSub = false;
                }
            }
            // Old recommendations are cleared before new ones are added, so the set does not grow
            // across refreshes. A failure after this point leaves them removed and the timestamp
            // unchanged, so the next call retries.
            WebAppManager.getInstance().removeRecommendedWebApps();
            int count = 0;
            for (WebAppInfo item : list) {
                if (!item.isSub) {
                    WebAppManager.getInstance().addWebApp(item.category, item);
                    count++;
                }
                // The cap is checked after each item, so a maxCount of 0 or less adds at most one
                // entry, and only when the first item is not already stored.
                if (count >= maxCount) {
                    break;
                }
            }
            Prefs.putLong("LAST_RECOMEND_REFRESH_TIME", System.currentTimeMillis());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setupGrid() {
        List<WebApp> items = WebAppManager.getInstance().queryIds();
        // queryIds may return null; an empty list keeps the adapter usable until loadWebApps fills
        // it.
        if (items == null) {
            items = new ArrayList<WebApp>();
        }
        adapter = new WebAppGridAdapter(browser.getContext(), items, browser.getmColumnNum(), browser.getCellWidth());
        adapter.setListener(new WebAppGridAdapter.OnWebAppClickListener() {
            @Override
            public void onAppClick(View v, int pos, WebApp app) {
                // The tile's close handler removes it from the adapter only; the store changes
                // when saveGridOrder runs, which this flag enables.
                dataChanged = true;
                adapter.deleteItem(app);
                StatsUtils.newEvent("DeleteWebApp").put("m_id", app.getWid()).put("category", app.getCategory())
                        .put("name", app.getName()).send();
                ToastUtils.logDebug("onCloseApp %s", app.getName());
            }
        });

        browser.gridView.setAdapter(adapter);
        browser.gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragMoved(int originalPosition, int newPosition) {
                // A reorder likewise stays in the adapter until saveGridOrder writes it.
                dataChanged = true;
            }

        });
        browser.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatsUtils.newEvent("active_report").put("type", "home_click").send();
                WebApp app = (WebApp) adapter.getItem(position);
                if (app == null) {
                    return;
                }
                // In edit mode a tap hands the app to the browser, but not while a drag edit is
                // active; outside edit mode the tile's URL is loaded instead.
                if (editMode) {
                    if (browser.gridView.isEditMode()) {
                        return;
                    }
                    if (browser != null) {
                        browser.onAppOpened(app);
                    }
                } else if (adapter != null) {
                    if (browser == null)
                        return;
                    browser.browserView.reload();
                    browser.loadUrl(app.getUrl());
                    String category = app.getCategory();
                    // Opening a recommended tile strips the prefix, so "recomend_news" becomes
                    // "news". The tile is stored under that category, so refreshRecommend no
                    // longer removes it, and loadWebApps redraws the grid.
                    if (category != null && category.startsWith("recomend_")) {
                        category = category.substring("recomend_".length());
                        app.setCategory(category);
                        WebAppManager.getInstance().updateWebApp(app);
                        loadWebApps();
                    }
                    // Click stats go out for every category except null and "CUSTOM"; a former
                    // recommendation is counted under its plain category.
                    if (category != null && !category.equals("CUSTOM")) {
                        StatsUtils.newEvent(browser.getContext().getString(R.string.om)).put("m_id", app.getWid())
                                .put("category", app.getCategory()).put("name", app.getName()).send();
                        StatsUtils.newEvent("TGClick").put("tg_id", app.getWid()).send();
                    }
                }
            }
        });
        browser.gridView.setOnDropListener(new DynamicGridView.DropListener() {
            @Override
            public void onDrop() {
                // A drop ends the grid's drag edit, and in controller edit mode it shows the hd
                // view again, which the long press hid.
                if (browser.gridView.isEditMode()) {
                    if (editMode) {
                        ViewTreeUtils.setVisibilityById(browser.gridView, R.id.hd, View.VISIBLE);
                    }
                    browser.gridView.stopEditMode();
                }
            }
        });
        browser.gridView.setOnEditModeChangeListener(new DynamicGridView.EditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean inEdit) {
                // Tells the adapter whether the grid's drag edit is on; this changes each time a
                // drag starts or ends.
                adapter.onUserVisible(inEdit);
            }
        });
        browser.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The first long press switches the controller into edit mode, hides the notice
                // bar and notifies callback. Later presses only hide hd before starting another
                // drag.
                if (!editMode) {
                    editMode = true;
                    if (adapter != null) {
                        adapter.setEditable(editMode);
                    }
                    browser.setNoticeBarHideTmp(true);
                    callback.onEditModeEntered();
                    ViewTreeUtils.setVisibilityById(browser.gridView, R.id.hd, View.GONE);
                    ViewTreeUtils.setVisibilityById(browser.gridView, R.id.hg, View.INVISIBLE);
                } else {
                    ViewTreeUtils.setVisibilityById(browser.gridView, R.id.hd, View.GONE);
                }
                browser.gridView.startEditMode(position);
                return false;
            }
        });
        EventBus.getInstance().register("EVENT_ICON_TITLE_CONFIG_CHANGE", configListener);

        loadWebApps();
    }

    /**
     * Passes the move to the adapter's resize. It does not set dataChanged, so a move made here is
     * saved only if a drag or delete also happened.
     */
    public void moveItem(int fromPosition, int toPosition) {
        adapter.resize(fromPosition, toPosition);
    }

    public interface EditModeListener {
        public void onEditModeEntered();

        public void onEditModeExited();
    }

    /**
     * Must be set through setListener before a long press or exitEditMode, since both call it
     * directly.
     */
    public EditModeListener callback;

    public void setListener(EditModeListener listener) {
        this.callback = listener;
    }

    /**
     * Picks one of two background tasks by the IsFirstInitWebApps flag. The first-run task seeds
     * the store from the monthly default list and clears the flag; on a non-null result it calls
     * loadWebApps again, which then takes the normal path and fills the grid. If the default list
     * is empty or fails to parse, the flag stays set and this call leaves the grid as it is.
     */
    public void loadWebApps() {
        boolean isFirstTime = Prefs.getBoolean("IsFirstInitWebApps", true);
        TaskRunner.execute(isFirstTime ? new Task() {
            @Override
            public Object doInBackground() {
                String HOME_DEFAULT_WEBAPP_JSON = ConfigUtil.getString("root/month_update/default_home_webapps");
                if (!TextUtils.isEmpty(HOME_DEFAULT_WEBAPP_JSON)) {
                    try {
                        List<WebAppInfo> list = (List<WebAppInfo>) JsonUtil.fromJson(HOME_DEFAULT_WEBAPP_JSON,
                                new TypeToken<List<WebAppInfo>>() {
                                }.getType());
                        Set<String> webApps = WebAppManager.getInstance().getWebAppIds();
                        for (WebAppInfo item : list) {
                            if (webApps.contains(item.id)) {
                                item.isSub = true;
                            } else {
                                item.isSub = false;
                            }
                        }
                        for (WebAppInfo item : list) {
                            // Entries flagged tg are skipped on a blocked device. All others are
                            // added, including those already marked subscribed.
                            if (!item.tg || !BlackListChecker.isBlockedDevice(AppState.getContext(), false)) {
                                WebAppManager.getInstance().addWebApp(item.category, item);
                            }
                        }
                        Prefs.putBoolean("IsFirstInitWebApps", false);
                        return list;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    loadWebApps();
                }
            }
        } : new Task() {

            @Override
            public Object doInBackground() {
                refreshRecommend();
                return WebAppManager.getInstance().queryIds();
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    boolean equal = false;
                    try {
                        final List newItems = (List) result;
                        final List oldItems = adapter.getItems();
                        // equal is set only when both lists have the same non-empty size and the
                        // loop reaches the last index without a break. A size difference, an empty
                        // pair or a cast failure leaves it false, and the adapter then receives
                        // the new list.
                        if (oldItems != null && oldItems.size() == newItems.size()) {
                            if (oldItems.size() > 0) {
                                for (int i = 0; i < oldItems.size(); i++) {
                                    WebApp webApp1 = (WebApp) oldItems.get(i);
                                    WebApp webApp2 = (WebApp) newItems.get(i);
                                    if (webApp1.getId() != webApp2.getId()) {
                                        break;
                                    }
                                    if (i == oldItems.size() - 1) {
                                        equal = true;
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                    }
                    if (!equal) {
                        adapter.setItems((List) result);
                    }
                }
                // Cleared after every normal load, even with a null result, so reloadIfNeeded does
                // not load again until the flag is set again.
                WebAppManager.getInstance().setNeedsReload(false);
            }
        });
    }

    /**
     * In edit mode the grid keeps its unsaved order (saveGridOrder stores it at Done) and only shows
     * a tile edited meanwhile; the stored rows are reloaded after.
     */
    protected void reloadIfNeeded() {
        if (editMode) {
            adapter.notifyDataSetChanged();
        } else if (WebAppManager.getInstance().needsReload()) {
            loadWebApps();
        }
    }

    /**
     * Writes the adapter's current order to the store, replacing all rows; nothing happens unless
     * a delete or drag set dataChanged. Ids are cleared before replaceAllWebApps, and loadWebApps
     * afterwards reloads the rows so the adapter holds what the store returns.
     */
    public void saveGridOrder() {
        if (dataChanged) {
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    LogUtil.logInfo("HOME_GRID", "----------------------");
                    List apps = adapter.getItems();
                    for (WebApp item : (List<WebApp>) apps) {
                        item.setId(null);
                        LogUtil.logInfo("HOME_GRID", item.getName());
                    }
                    WebAppManager.getInstance().replaceAllWebApps(apps);
                    return null;
                }

                @Override
                public void onResult(Object result) {
                    loadWebApps();
                }
            });
        }
    }

    public void unregisterConfigListener() {
        configListener.unregister();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Does nothing unless the controller is in edit mode. It stops any active drag edit,
        // restores the notice bar and saves the order. It hides hd, shows hg again only when icon
        // titles are enabled, and then notifies callback.
        if (editMode) {
            editMode = false;
            if (adapter != null) {
                adapter.setEditable(editMode);
            }
            if (browser.gridView.isEditMode()) {
                browser.gridView.setSelected(false);
                browser.gridView.stopEditMode();
            }
            browser.setNoticeBarHideTmp(false);
            saveGridOrder();
            ViewTreeUtils.setVisibilityById(browser.gridView, R.id.hd, View.GONE);
            if (AppSettings.isShowIconTitle()) {
                ViewTreeUtils.setVisibilityById(browser.gridView, R.id.hg, View.VISIBLE);
            }
            callback.onEditModeExited();
        }
    }

    /**
     * 是否处于编辑模式
     * 
     * @return boolean
     */
    public boolean isEditMode() {
        return editMode;
    }

}
