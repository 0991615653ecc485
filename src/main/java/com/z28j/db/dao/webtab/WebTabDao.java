/*
 * Maps WebTab objects to rows of WEB_TAB for greenDAO. createTable writes the schema and
 * bindValues turns an entity into statement arguments. readKey and both readEntity methods turn a
 * cursor row back into an entity, and all of them use the column order 0 to 7 that Properties
 * declares. After an insert, updateKeyAfterInsert copies the row id into the entity, so later
 * updates and deletes find the row by key. A column change must be made in Properties,
 * createTable, bindValues and both readEntity methods together.
 */
package com.z28j.db.dao.webtab;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// DAO in the form greenDAO 2 generates.
/**
 * DAO for table "WEB_TAB".
 */
public class WebTabDao extends AbstractDao<WebTab, Long> {

    public static final String TABLENAME = "WEB_TAB";

    /**
     * Properties of entity WebTab.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's cursor offset in readEntity and is one less than its bind
         * position in bindValues. Id is the only primary key and maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Screenshoturl = new Property(3, String.class, "screenshoturl", false, "SCREENSHOTURL");
        public final static Property Isprivate = new Property(4, Boolean.class, "isprivate", false, "ISPRIVATE");
        public final static Property Time = new Property(5, Long.class, "time", false, "TIME");
        public final static Property Webtop = new Property(6, String.class, "webtop", false, "WEBTOP");
        public final static Property Lasterror = new Property(7, Integer.class, "lasterror", false, "LASTERROR");
    };

    public WebTabDao(DaoConfig config) {
        super(config);
    }

    public WebTabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "WEB_TAB" (...),
        // which does nothing when the table is present. With false it fails instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_TAB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TITLE\" TEXT," + // 2: title
                "\"SCREENSHOTURL\" TEXT," + // 3: screenshoturl
                "\"ISPRIVATE\" INTEGER," + // 4: isprivate
                "\"TIME\" INTEGER," + // 5: time
                "\"WEBTOP\" TEXT," + // 6: webtop
                "\"LASTERROR\" INTEGER);"); // 7: lasterror
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WebTab entity) {
        // The statement is reused, so it is cleared first. Any field skipped below as null then
        // binds SQL NULL rather than a value left over from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id binds nothing, so the column gets NULL and SQLite assigns the next key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String screenshoturl = entity.getScreenshoturl();
        if (screenshoturl != null) {
            stmt.bindString(4, screenshoturl);
        }
 
        Boolean isprivate = entity.getIsprivate();
        if (isprivate != null) {
            // readEntity turns any nonzero stored value back into true.
            stmt.bindLong(5, isprivate ? 1L: 0L);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(6, time);
        }
 
        String webtop = entity.getWebtop();
        if (webtop != null) {
            stmt.bindString(7, webtop);
        }
 
        Integer lasterror = entity.getLasterror();
        if (lasterror != null) {
            stmt.bindLong(8, lasterror);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and it need not be 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WebTab readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because the primitive getters cannot return
        // null. For example, ISPRIVATE 1 gives true, 0 gives false and NULL gives null.
        WebTab entity = new WebTab( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // screenshoturl
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isprivate
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // webtop
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // lasterror
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WebTab entity, int offset) {
        // Refills an existing entity in place, using the same conversions as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScreenshoturl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsprivate(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setWebtop(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLasterror(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WebTab entity, long rowId) {
        // rowId is the value SQLite assigned. The key column is INTEGER PRIMARY KEY, so this is
        // also the _id value.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(WebTab entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for this table, keyed by
        // getKey.
        return true;
    }

}
