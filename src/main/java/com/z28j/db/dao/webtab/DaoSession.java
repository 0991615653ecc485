/*
 * Gives one session its own WebTabDao over the shared database. The master's WebTabDao config is
 * cloned before its identity scope is set, so each session keeps a separate entity cache while
 * sharing the column metadata.
 */
package com.z28j.db.dao.webtab;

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

    private final DaoConfig webTabDaoConfig;

    private final WebTabDao webTabDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // If the map has no WebTabDao entry, get returns null and clone throws, so the map must
        // come from a DaoMaster that registered that DAO.
        webTabDaoConfig = daoConfigMap.get(WebTabDao.class).clone();
        webTabDaoConfig.initIdentityScope(type);

        webTabDao = new WebTabDao(webTabDaoConfig, this);

        registerDao(WebTab.class, webTabDao);
    }

    public WebTabDao getWebTabDao() {
        return webTabDao;
    }

}
