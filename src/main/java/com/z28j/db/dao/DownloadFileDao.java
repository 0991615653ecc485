/*
 * Maps DownloadFile objects to rows of the DOWNLOAD_FILE table for the greenDAO AbstractDao.
 * Column position is the shared contract, counting the same six columns from id to mime. It covers
 * the Properties ordinals, the CREATE TABLE column order, the 1-based bind indexes in bindValues
 * and the cursor offsets in readEntity. AbstractDao calls bindValues to write, readEntity or
 * readKey to read, and updateKeyAfterInsert to hand the new row id back to the object.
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
 * DAO for table "DOWNLOAD_FILE".
 */
public class DownloadFileDao extends AbstractDao<DownloadFile, Long> {

    public static final String TABLENAME = "DOWNLOAD_FILE";

    /**
     * Properties of entity DownloadFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property File = new Property(1, String.class, "file", false, "FILE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Total_size = new Property(3, Long.class, "total_size", false, "TOTAL_SIZE");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property Mime = new Property(5, String.class, "mime", false, "MIME");
    };

    public DownloadFileDao(DaoConfig config) {
        super(config);
    }

    public DownloadFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "DOWNLOAD_FILE",
        // so it does nothing on an existing table. With false, execSQL throws if the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE\" TEXT," + // 1: file
                "\"URL\" TEXT," + // 2: url
                "\"TOTAL_SIZE\" INTEGER," + // 3: total_size
                "\"TIME\" INTEGER," + // 4: time
                "\"MIME\" TEXT);"); // 5: mime
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadFile entity) {
        // The statement may be used for several entities, so clearing first resets every parameter
        // to NULL. A null field below is then simply skipped and stored as NULL, not as the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the column ordinal plus one because SQLite parameters start at 1:
            // id at ordinal 0 binds to 1, mime at ordinal 5 binds to 6.
            stmt.bindLong(1, id);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(2, file);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long total_size = entity.getTotal_size();
        if (total_size != null) {
            stmt.bindLong(4, total_size);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(6, mime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; _id is the first of them, and
        // a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadFile readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a SQL NULL as a Java null. Without it, getLong would return a
        // number such as 0, and a download with no TOTAL_SIZE would read back as size 0.
        DownloadFile entity = new DownloadFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // file
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // total_size
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // mime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadFile entity, int offset) {
        // Fills an existing object from the row instead of creating one. Only the six columns are
        // set, so referer and userAgent keep whatever they held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFile(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotal_size(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadFile entity, long rowId) {
        // rowId is the value SQLite returned from the insert and equals the new _id, because _id
        // is the INTEGER PRIMARY KEY. For example, rowId 12 becomes id 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadFile entity) {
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
