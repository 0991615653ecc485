/*
 * Stores browser tabs in a database table through the tab DAO session and keeps the current tab id
 * in preferences. Inserts and deletes publish EVENT_WEB_TAG_COUNT_CHANGED so listeners can update
 * tab counts, while updates publish nothing. getNowTab combines the saved id with a lookup and
 * returns null when no id is saved or the row is gone.
 */
package com.z28j.feel.webtab;


import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.z28j.db.dao.webtab.WebTab;
import com.z28j.db.dao.webtab.WebTabDao;
import com.z28j.helper.DbManager;
import com.pelmebex.event.EventBus;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.StatsUtils;

import java.util.List;

public class WebTabManager {

    /**
     * Created lazily on the first getInstance call.
     */
    public static WebTabManager instance;

    public static WebTabManager getInstance() {
        if (instance == null)
            instance = new WebTabManager();
        return instance;
    }

    public long insertTab(String screenshotUrl, String url, String title, boolean isPrivate,
            int lastError, String webTop) {
        long current = System.currentTimeMillis();

        // A null id lets the database assign one, and the returned id identifies the new tab; the
        // row also stores the current time.
        long tabId = DbManager.getWebtabDaoSession().getWebTabDao()
                .insert(new WebTab(null, url, title, screenshotUrl, isPrivate, current, webTop, lastError));

        EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");

        return tabId;
    }

    public WebTab getTabById(long tabId) {
        WebTab webTab = DbManager.getWebtabDaoSession().getWebTabDao().queryBuilder()
                .where(WebTabDao.Properties.Id.eq(tabId)).unique();
        return webTab;
    }

    public void deleteTab(WebTab tab) {
        if (tab == null) {
            return;
        }

        DbManager.getWebtabDaoSession().getWebTabDao().deleteInTx(tab);
        EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");

    }

    /**
     * Deletes every tab whose private flag equals the argument, so passing false removes the
     * normal tabs, not the private ones.
     */
    public void deletePrivateTabs(boolean isPrivate) {
        List<WebTab> list = DbManager.getWebtabDaoSession().getWebTabDao().queryBuilder()
                .where(WebTabDao.Properties.Isprivate.eq(isPrivate)).list();
        DbManager.getWebtabDaoSession().getWebTabDao().deleteInTx(list);
        EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");

    }

    public List<WebTab> getAllTabs() {
        List<WebTab> datas = DbManager.getWebtabDaoSession().getWebTabDao().queryBuilder()
                .orderAsc(WebTabDao.Properties.Id).list();
        return datas;
    }

    public void setNowTabId(final long tabId) {
        Prefs.putLong("KEY_NowWebTabId", tabId);
    }

    public void updateTab(final WebTab webTab) {
        try {
            WebTabDao dao = DbManager.getWebtabDaoSession().getWebTabDao();
            dao.update(webTab);
        } catch (SQLiteFullException e) {
            StatsUtils.logError("SQLiteFullException");
            this.deletePrivateTabs(false);
            DbManager.getWebtabDaoSession().getWebTabDao().insertOrReplace(webTab);
        } catch (SQLiteReadOnlyDatabaseException e) {
            StatsUtils.logError("SQLiteReadOnlyDatabaseException");
        }
    }

    public long getNowTabId() {
        return Prefs.getLong("KEY_NowWebTabId", 0);
    }

    public WebTab getNowTab() {
        long nowTabId = getNowTabId();
        // 0 is the default when no tab id was saved, and it means there is no current tab.
        if (nowTabId == 0) {
            return null;
        }
        return getTabById(nowTabId);
    }

}
