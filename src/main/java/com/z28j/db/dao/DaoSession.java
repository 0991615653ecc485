/*
 * Builds one session over an open SQLiteDatabase that owns a DAO for each of Mark, History, WebApp
 * and DownloadFile. The constructor takes each DAO's config from a shared map and gives it its own
 * identity scope. It then builds the DAOs against this session and registers each one under its
 * entity class. After that the DAOs are fixed and are reached through the getters.
 */
package com.z28j.db.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

// Session of the schema in the form greenDAO 2 generates.
/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig markDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig webAppDaoConfig;
    private final DaoConfig downloadFileDaoConfig;

    private final MarkDao markDao;
    private final HistoryDao historyDao;
    private final WebAppDao webAppDao;
    private final DownloadFileDao downloadFileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for MarkDao.class, or get returns null and clone throws
        // NullPointerException. Cloning comes before initIdentityScope, so the scope type is set
        // on the clone and not on the map's own entry.
        markDaoConfig = daoConfigMap.get(MarkDao.class).clone();
        markDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        webAppDaoConfig = daoConfigMap.get(WebAppDao.class).clone();
        webAppDaoConfig.initIdentityScope(type);

        downloadFileDaoConfig = daoConfigMap.get(DownloadFileDao.class).clone();
        downloadFileDaoConfig.initIdentityScope(type);

        markDao = new MarkDao(markDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        webAppDao = new WebAppDao(webAppDaoConfig, this);
        downloadFileDao = new DownloadFileDao(downloadFileDaoConfig, this);

        // Each DAO is keyed by its entity class, so generic session calls such as insert(entity)
        // pick the DAO from the entity's runtime class.
        registerDao(Mark.class, markDao);
        registerDao(History.class, historyDao);
        registerDao(WebApp.class, webAppDao);
        registerDao(DownloadFile.class, downloadFileDao);
    }

    public MarkDao getMarkDao() {
        return markDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public WebAppDao getWebAppDao() {
        return webAppDao;
    }

    public DownloadFileDao getDownloadFileDao() {
        return downloadFileDao;
    }

}
