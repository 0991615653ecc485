/*
 * Opens the app's two GreenDAO databases, the main one and the web-tab one, and keeps one static
 * DaoSession for each. initDatabases must be called before either getter, which otherwise return
 * null. Calling it again does nothing once both sessions exist. The main database's upgrade hook
 * adds the columns introduced at schema versions 14 and 15 with ALTER TABLE, typing each column
 * from its DAO property class.
 */
package com.z28j.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.z28j.db.dao.DaoMaster;
import com.z28j.db.dao.DaoSession;
import com.z28j.db.dao.HistoryDao;
import com.z28j.db.dao.MarkDao;

public class DbManager {

    private static DaoSession daoSession;
    private static com.z28j.db.dao.webtab.DaoSession webtabDaoSession;

    /**
     * Any SQL error is printed and swallowed, so the upgrade goes on even if a column already
     * exists.
     */
    private static void addColumn(SQLiteDatabase db, String tableName, de.greenrobot.dao.Property property) {
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE %s ADD COLUMN %s %s");
        String type = sqlTypeOf(property);
        String sql = String.format(sb.toString(), tableName, property.columnName, type);
        try {
            db.execSQL(sql);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Boxed classes map to SQLite storage classes. Any other class returns "", which leaves the
     * ALTER statement with no column type.
     */
    private static String sqlTypeOf(de.greenrobot.dao.Property property) {
        if (property.type == String.class) {
            return "TEXT";
        } else if (property.type == Boolean.class || property.type == Byte.class || property.type == Short.class
                || property.type == Integer.class || property.type == Long.class) {
            return "INTEGER";
        } else if (property.type == Float.class || property.type == Double.class) {
            return "REAL";
        }
        return "";
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void initDatabases(Context context) {
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "jilua_browser_db", null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    // The checks are cumulative rather than else-if, so an upgrade from 13 to 15
                    // runs both blocks. The MARK columns are added first, then HISTORY.Type.
                    if (oldVersion < 14 && newVersion >= 14) {// 新增收藏路径
                        addColumn(db, "MARK", MarkDao.Properties.Path);
                        // 新增收藏时间
                        addColumn(db, "MARK", MarkDao.Properties.UpdateTime);
                    }
                    if (oldVersion < 15 && newVersion >= 15) {// 新增历史记录的类型
                        addColumn(db, "HISTORY", HistoryDao.Properties.Type);
                    }
                }
            };
            // Opening the writable database is what triggers onCreate or onUpgrade on the helper
            // above.
            SQLiteDatabase db = helper.getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        }
        if (webtabDaoSession == null) {
            // webtab数据库
            com.z28j.db.dao.webtab.DaoMaster.OpenHelper wHelper = new com.z28j.db.dao.webtab.DaoMaster.OpenHelper(
                    context, "jilua_browser_db_webtab", null) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            SQLiteDatabase wdb = wHelper.getWritableDatabase();
            webtabDaoSession = new com.z28j.db.dao.webtab.DaoMaster(wdb).newSession();
        }
    }

    public static com.z28j.db.dao.webtab.DaoSession getWebtabDaoSession() {
        return webtabDaoSession;
    }

}
