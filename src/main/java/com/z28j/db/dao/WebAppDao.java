/*
 * Converts WebApp objects to and from rows of the WEB_APP table for the greenDAO AbstractDao. All
 * nine columns keep one order in Properties, createTable, bindValues and both readEntity forms, so
 * an ordinal means the same field everywhere. On read, a field sits at the cursor offset plus its
 * ordinal; on write, its bind index is the ordinal plus one. Apart from the INTEGER id and
 * iconpadding, every column is TEXT, so most conversions are plain string binds and reads.
 */
package com.z28j.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// DAO in the form greenDAO 2 generates.
/**
 * DAO for table "WEB_APP".
 */
public class WebAppDao extends AbstractDao<WebApp, Long> {

    public static final String TABLENAME = "WEB_APP";

    /**
     * Properties of entity WebApp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Wid is an ordinary column, not the key. Lookups by wid go through this Property in a
         * query, while load works by _id.
         */
        public final static Property Wid = new Property(1, String.class, "wid", false, "WID");
        public final static Property Category = new Property(2, String.class, "category", false, "CATEGORY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Iconurl = new Property(5, String.class, "iconurl", false, "ICONURL");
        public final static Property Bgcolor = new Property(6, String.class, "bgcolor", false, "BGCOLOR");
        public final static Property Iconcolor = new Property(7, String.class, "iconcolor", false, "ICONCOLOR");
        public final static Property Iconpadding = new Property(8, Integer.class, "iconpadding", false, "ICONPADDING");
    };

    public WebAppDao(DaoConfig config) {
        super(config);
    }

    public WebAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS "WEB_APP" (...), so the call can be
        // repeated once the table exists without throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_APP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WID\" TEXT," + // 1: wid
                "\"CATEGORY\" TEXT," + // 2: category
                "\"NAME\" TEXT," + // 3: name
                "\"URL\" TEXT," + // 4: url
                "\"ICONURL\" TEXT," + // 5: iconurl
                "\"BGCOLOR\" TEXT," + // 6: bgcolor
                "\"ICONCOLOR\" TEXT," + // 7: iconcolor
                "\"ICONPADDING\" INTEGER);"); // 8: iconpadding
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WebApp entity) {
        // Resets all nine parameters to NULL before binding, so each null field below is written
        // as NULL and not as a value left from the previous WebApp.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, which makes SQLite AUTOINCREMENT choose the key on
            // insert; a set id is written as given.
            stmt.bindLong(1, id);
        }
 
        String wid = entity.getWid();
        if (wid != null) {
            stmt.bindString(2, wid);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(3, category);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String iconurl = entity.getIconurl();
        if (iconurl != null) {
            // iconurl is ordinal 5 and so binds at index 6; every index here is the Property
            // ordinal plus one.
            stmt.bindString(6, iconurl);
        }
 
        String bgcolor = entity.getBgcolor();
        if (bgcolor != null) {
            stmt.bindString(7, bgcolor);
        }
 
        String iconcolor = entity.getIconcolor();
        if (iconcolor != null) {
            stmt.bindString(8, iconcolor);
        }
 
        Integer iconpadding = entity.getIconpadding();
        if (iconpadding != null) {
            // The only numeric bind besides id: iconpadding is an Integer widened to a long for
            // bindLong.
            stmt.bindLong(9, iconpadding);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; the key is the first of them,
        // and it is null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WebApp readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, so a NULL BGCOLOR gives a null
        // bgcolor. For iconpadding, the check also keeps NULL from becoming a number such as 0
        // from getInt.
        WebApp entity = new WebApp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // category
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconurl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bgcolor
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // iconcolor
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // iconpadding
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WebApp entity, int offset) {
        // Sets all nine fields of an existing WebApp from the row, for example to refresh an
        // object already in memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconurl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBgcolor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIconcolor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIconpadding(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WebApp entity, long rowId) {
        // Writes the SQLite row id of the insert into the object's id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(WebApp entity) {
        // Returns null both for a null WebApp and for one whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao change existing WebApp objects, for example to assign
        // the id after insert.
        return true;
    }

}
