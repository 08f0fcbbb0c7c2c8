/*
 * Maps NoteData to the NOTE_DATA table for greenDAO. The Properties ordinals are the column
 * positions. bindValues writes an entity into statement slots 1 to 5 in that order, and readEntity
 * reads cursor columns offset+0 to offset+4 in the same order, so all three must change together.
 * The key is the nullable Long id stored in _id. A null id leaves slot 1 unbound so SQLite assigns
 * the row id, and updateKeyAfterInsert then copies it back into the entity.
 */
package com.pelrorix.module_utils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

// Laid out as greenDAO 3 generates it (written by hand: this build runs no greenDAO generator).
/** 
 * DAO for table "NOTE_DATA".
*/
public class NoteDataDao extends AbstractDao<NoteData, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTE_DATA";

    /**
     * Properties of entity NoteData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag tie id to the _id column. Each ordinal is one below
         * the slot bindValues uses for that field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property ByteData = new Property(2, byte[].class, "byteData", false, "BYTE_DATA");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
    }


    public NoteDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // OpenHelper.onCreate passes false, so on a database that already has the table this
        // create would fail instead of being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME and TYPE are NOT NULL to match the primitive long and int fields. BYTE_DATA and
        // USER_NAME accept NULL, which fits the null checks in bindValues and readEntity.
        // AUTOINCREMENT keeps ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"BYTE_DATA\" BLOB," + // 2: byteData
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"USER_NAME\" TEXT);"); // 4: userName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // DevOpenHelper.onUpgrade passes true, so an upgrade on a database without the table still
        // goes on to recreate it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteData entity) {
        // Statements are reused between entities. Clearing first makes an unbound slot NULL;
        // without it, a null field would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Unbound, _id is NULL on insert, so SQLite picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
 
        byte[] byteData = entity.getByteData();
        if (byteData != null) {
            stmt.bindBlob(3, byteData);
        }
        stmt.bindLong(4, entity.getType());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload; both are kept identical so either statement
     * path writes the same columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
 
        byte[] byteData = entity.getByteData();
        if (byteData != null) {
            stmt.bindBlob(3, byteData);
        }
        stmt.bindLong(4, entity.getType());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; _id is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NoteData readEntity(Cursor cursor, int offset) {
        // The primitive time and type come straight from NOT NULL columns. The nullable columns
        // check isNull first, so a NULL stays null and is not read as a value.
        NoteData entity = new NoteData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // byteData
            cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // userName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoteData entity, int offset) {
        // Refills an existing entity in place, using the same column order as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setByteData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NoteData entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a NoteData inserted with a
        // null id carries its key afterward. On a fresh table the first insert gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NoteData entity) {
        // Accepts null and returns null; hasKey below expects a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows of this table. NoteData has setters for every column.
        return true;
    }
    
}
