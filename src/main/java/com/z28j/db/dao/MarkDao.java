/*
 * Converts Mark objects to and from rows of the MARK table for the greenDAO AbstractDao. Ten
 * columns share one order across Properties, createTable, bindValues and both readEntity forms. A
 * column's ordinal is its cursor offset, and its ordinal plus one is its bind index. bindValues
 * writes a Mark into the statement AbstractDao prepares, and readEntity builds or refills a Mark
 * from a cursor row. updateKeyAfterInsert stores the new row id on the object.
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
 * DAO for table "MARK".
 */
public class MarkDao extends AbstractDao<Mark, Long> {

    public static final String TABLENAME = "MARK";

    /**
     * Properties of entity Mark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(3, Long.class, "time", false, "TIME");
        public final static Property Isprivate = new Property(4, Boolean.class, "isprivate", false, "ISPRIVATE");
        public final static Property Iconpath = new Property(5, String.class, "iconpath", false, "ICONPATH");
        public final static Property Color = new Property(6, Integer.class, "color", false, "COLOR");
        /**
         * HISTORY_ID is a plain INTEGER column read back as Long; this Property carries no link to
         * HistoryDao.
         */
        public final static Property History_id = new Property(7, Long.class, "history_id", false, "HISTORY_ID");
        public final static Property Path = new Property(8, String.class, "path", false, "PATH");
        /**
         * The only property whose Java name and column name differ by more than case: updateTime
         * maps to UPDATE_TIME.
         */
        public final static Property UpdateTime = new Property(9, Long.class, "updateTime", false, "UPDATE_TIME");
    };

    public MarkDao(DaoConfig config) {
        super(config);
    }

    public MarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Either "IF NOT EXISTS " with its trailing space, or empty. The space keeps the clause
        // apart from the quoted table name that follows.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TITLE\" TEXT," + // 2: title
                "\"TIME\" INTEGER," + // 3: time
                "\"ISPRIVATE\" INTEGER," + // 4: isprivate
                "\"ICONPATH\" TEXT," + // 5: iconpath
                "\"COLOR\" INTEGER," + // 6: color
                "\"HISTORY_ID\" INTEGER," + // 7: history_id
                "\"PATH\" TEXT," + // 8: path
                "\"UPDATE_TIME\" INTEGER);"); // 9: updateTime
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Mark entity) {
        // Without this reset, a parameter not bound below would keep its value from the last Mark
        // written with this statement. A null path would then inherit another mark's path.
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
            // true is bound as 1 and false as 0; a null isprivate binds nothing, and the column
            // stays NULL.
            stmt.bindLong(5, isprivate ? 1L: 0L);
        }
 
        String iconpath = entity.getIconpath();
        if (iconpath != null) {
            stmt.bindString(6, iconpath);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(7, color);
        }
 
        Long history_id = entity.getHistory_id();
        if (history_id != null) {
            // history_id binds at index 8 because its ordinal is 7.
            stmt.bindLong(8, history_id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // Index 10 is the last of the ten columns; a new column would follow it at 11.
            stmt.bindLong(10, updateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the entity's starting offset; with offset 0 that is cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Mark readEntity(Cursor cursor, int offset) {
        // A worked row: at offset 0, ISPRIVATE 0 and COLOR NULL give isprivate false and color
        // null. The isNull check runs before getInt and keeps NULL from turning into a number.
        Mark entity = new Mark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isprivate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconpath
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // color
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // history_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // path
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // updateTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Mark entity, int offset) {
        // Refills an existing Mark in place, setting all ten fields, so any changes made to the
        // object since it was loaded are replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIsprivate(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIconpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setColor(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHistory_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Mark entity, long rowId) {
        // rowId comes from the SQLite insert and equals the new _id, because _id is the INTEGER
        // PRIMARY KEY. For example, if the largest _id ever used is 40, AUTOINCREMENT gives 41 and
        // id becomes 41.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Mark entity) {
        // A null Mark and a Mark not yet inserted both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
