/*
 * Converts History objects to and from rows of the HISTORY table for the greenDAO AbstractDao. The
 * nine columns keep one order across Properties, createTable, bindValues and both readEntity
 * forms, so adding or moving a column means changing all of them together. The two Boolean fields
 * are stored as INTEGER 0 or 1 and turned back into Boolean on read. Every other field maps
 * straight to TEXT or INTEGER. The inserted row id flows back into the object through
 * updateKeyAfterInsert.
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
 * DAO for table "HISTORY".
 */
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Property ordinals double as cursor offsets and, plus one, as bind indexes. For
         * example, Type at ordinal 8 is read from cursor column offset + 8 and bound to parameter
         * 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(3, Long.class, "time", false, "TIME");
        public final static Property Isprivate = new Property(4, Boolean.class, "isprivate", false, "ISPRIVATE");
        public final static Property Iconpath = new Property(5, String.class, "iconpath", false, "ICONPATH");
        public final static Property Ismark = new Property(6, Boolean.class, "ismark", false, "ISMARK");
        public final static Property Color = new Property(7, Integer.class, "color", false, "COLOR");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
    };

    public HistoryDao(DaoConfig config) {
        super(config);
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty string when ifNotExists is false, which makes the statement a plain CREATE
        // TABLE that throws if HISTORY already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TITLE\" TEXT," + // 2: title
                "\"TIME\" INTEGER," + // 3: time
                "\"ISPRIVATE\" INTEGER," + // 4: isprivate
                "\"ICONPATH\" TEXT," + // 5: iconpath
                "\"ISMARK\" INTEGER," + // 6: ismark
                "\"COLOR\" INTEGER," + // 7: color
                "\"TYPE\" INTEGER);"); // 8: type
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, History entity) {
        // Clears earlier values first, so every field that is null below is written as NULL rather
        // than left over from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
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
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, time);
        }
 
        Boolean isprivate = entity.getIsprivate();
        if (isprivate != null) {
            // SQLite has no boolean type, so true is bound as 1 and false as 0 in the ISPRIVATE
            // column.
            stmt.bindLong(5, isprivate ? 1L: 0L);
        }
 
        String iconpath = entity.getIconpath();
        if (iconpath != null) {
            stmt.bindString(6, iconpath);
        }
 
        Boolean ismark = entity.getIsmark();
        if (ismark != null) {
            // ismark uses the same 1/0 encoding at parameter 7.
            stmt.bindLong(7, ismark ? 1L: 0L);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            // color is an Integer but goes through bindLong, since the statement takes whole
            // numbers as long; negative ints keep their value.
            stmt.bindLong(8, color);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns in the cursor; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Boolean columns are read with getShort and compared to 0, so a stored 1 gives true and 0
        // gives false. Any other nonzero value, such as 5, also gives true, and a NULL stays null
        // rather than false.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isprivate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconpath
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // ismark
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // color
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Overwrites every field of an existing History in place, using the same column layout as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsprivate(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIconpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsmark(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setColor(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(History entity, long rowId) {
        // Copies the row id SQLite assigned back into the object, so after insert the caller's
        // History carries its id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(History entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write into existing History objects, for example to set
        // the id after insert.
        return true;
    }

}
