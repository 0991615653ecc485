/*
 * Every method fetches the WebAppDao from DbManager's session at call time, and no rows are
 * cached. getWebAppIds collects the wid of the stored rows, and WebAppListFragment compares them
 * with item ids to mark subscriptions. The singleton is created lazily on the first getInstance
 * call, without locking.
 */
package com.z28j.feel.webapp;

import com.z28j.db.dao.WebApp;
import com.z28j.db.dao.WebAppDao;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.helper.DbManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local store of subscribed web apps in the WebApp table. The needs-reload flag is kept in memory only.
 */
public class WebAppManager {

    public static WebAppManager instance;

    public static WebAppManager getInstance() {
        if (instance == null) {
            instance = new WebAppManager();
        }
        return instance;
    }

    public void updateWebApp(WebApp wapp) {
        DbManager.getDaoSession().getWebAppDao().update(wapp);
    }

    /**
     * A null key lets the DAO assign the row id; any insert failure is swallowed, and the caller
     * is not told.
     */
    public void addWebApp(String categoryId, WebAppInfo rec) {
        try {
            DbManager.getDaoSession().getWebAppDao()
                    .insert(new WebApp(null, rec.id, categoryId, rec.name,
                            rec.url, rec.iconurl, rec.bgcolor, rec.iconcolor,rec.iconpadding));
        } catch (Throwable e) {

        }
    }

    /**
     * Empties the table, then inserts the given rows in one transaction, so the table ends up
     * holding only webApps.
     */
    public void replaceAllWebApps(List<WebApp> webApps){
        DbManager.getDaoSession().getWebAppDao().deleteAll();
        DbManager.getDaoSession().getWebAppDao().insertInTx(webApps);
    }

    private boolean needsReload = false;

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    /**
     * Rows with a null wid are skipped, and duplicate wids collapse into one entry.
     */
    public Set<String> getWebAppIds() {
        List<WebApp> all = DbManager.getDaoSession().getWebAppDao()
                .queryBuilder().list();
        Set<String> ids = new HashSet<String>();
        for (WebApp a : all) {
            if (a.getWid() != null) {
                ids.add(a.getWid());
            }
        }
        return ids;
    }

    /**
     * Returns full rows, not just ids, ordered by Id ascending.
     */
    public List<WebApp> queryIds() {
        return DbManager
                .getDaoSession()
                .getWebAppDao()
                .queryBuilder()
                .orderAsc(WebAppDao.Properties.Id)
                .list();
    }

    /**
     * In SQL LIKE, "_" matches any single character and "%" matches any run, so the pattern also
     * catches categories where that position holds a letter other than an underscore.
     */
    public void removeRecommendedWebApps() {
        List<WebApp> datas = DbManager.getDaoSession().getWebAppDao()
                .queryBuilder()
                .where(WebAppDao.Properties.Category.like("recomend_%")).list();
        DbManager.getDaoSession().getWebAppDao().deleteInTx(datas);
    }

    public boolean needsReload() {
        return needsReload;
    }
}
