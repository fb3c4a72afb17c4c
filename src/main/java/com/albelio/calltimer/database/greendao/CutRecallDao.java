/*
 * Maps CutRecall entities to and from rows of the CUT_RECALL table for greenDAO's AbstractDao,
 * which calls bindValues when writing and readKey and readEntity when reading. Column positions
 * follow the Properties ordinals: a statement parameter is that ordinal plus one, and a cursor
 * column is that ordinal plus the offset greenDAO passes. The static null-aware helpers are
 * package-private and SmsDao uses them too, so changing them changes both tables. Booleans are
 * stored as INTEGER 0 or 1, and a null field is kept as SQL NULL.
 */
package com.albelio.calltimer.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CUT_RECALL": one row a saved contact with its alert and cut times.
 */
public class CutRecallDao extends AbstractDao<CutRecall, Long> {

    public static final String TABLENAME = "CUT_RECALL";

    /**
     * Properties of entity CutRecall.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which must stay in step with createTable,
         * bindValues and readEntity; the true flag marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Duration = new Property(3, Long.class, "duration", false, "DURATION");
        public final static Property AlarmTime = new Property(4, Long.class, "alarmTime", false, "ALARM_TIME");
        public final static Property CallBack = new Property(5, Boolean.class, "callBack", false, "CALL_BACK");
        public final static Property FreeCall = new Property(6, Boolean.class, "freeCall", false, "FREE_CALL");
        public final static Property FreeSms = new Property(7, Boolean.class, "freeSms", false, "FREE_SMS");
        public final static Property IsNumber = new Property(8, Boolean.class, "isNumber", false, "IS_NUMBER");
    }

    public CutRecallDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUT_RECALL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NUMBER\" TEXT," + // 1: number
                "\"NAME\" TEXT," + // 2: name
                "\"DURATION\" INTEGER," + // 3: duration
                "\"ALARM_TIME\" INTEGER," + // 4: alarmTime
                "\"CALL_BACK\" INTEGER," + // 5: callBack
                "\"FREE_CALL\" INTEGER," + // 6: freeCall
                "\"FREE_SMS\" INTEGER," + // 7: freeSms
                "\"IS_NUMBER\" INTEGER);"); // 8: isNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUT_RECALL\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CutRecall entity) {
        // Clears every parameter first because the statement is reused; a null field then stays
        // unbound and is written as NULL, not as the previous entity's value.
        stmt.clearBindings();
        // A null id leaves _id NULL, so SQLite assigns the next row id on insert.
        bindLong(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getNumber());
        bindString(stmt, 3, entity.getName());
        bindLong(stmt, 4, entity.getDuration());
        bindLong(stmt, 5, entity.getAlarmTime());
        bindBoolean(stmt, 6, entity.getCallBack());
        bindBoolean(stmt, 7, entity.getFreeCall());
        bindBoolean(stmt, 8, entity.getFreeSms());
        bindBoolean(stmt, 9, entity.getIsNumber());
    }

    static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    static void bindBoolean(SQLiteStatement stmt, int index, Boolean value) {
        if (value != null) {
            // True is stored as 1 and false as 0, so callBack true gives CALL_BACK = 1.
            stmt.bindLong(index, value ? 1L : 0L);
        }
    }

    static Long readLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    static Boolean readBoolean(Cursor cursor, int index) {
        // Any nonzero value reads as true, so a stored 2 also gives true; NULL gives null rather
        // than false.
        return cursor.isNull(index) ? null : cursor.getShort(index) != 0;
    }

    /**
     * The key is the row's first column, at the offset greenDAO passes.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return readLong(cursor, offset);
    }

    @Override
    protected CutRecall readEntity(Cursor cursor, int offset) {
        CutRecall entity = new CutRecall();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CutRecall entity, int offset) {
        // Reads columns offset through offset + 8 in Properties order; with offset 0 the id is
        // column 0 and isNumber is column 8.
        entity.setId(readLong(cursor, offset));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDuration(readLong(cursor, offset + 3));
        entity.setAlarmTime(readLong(cursor, offset + 4));
        entity.setCallBack(readBoolean(cursor, offset + 5));
        entity.setFreeCall(readBoolean(cursor, offset + 6));
        entity.setFreeSms(readBoolean(cursor, offset + 7));
        entity.setIsNumber(readBoolean(cursor, offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(CutRecall entity, long rowId) {
        // Writes the row id SQLite generated back into the entity, so a later update or delete of
        // the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(CutRecall entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows from changed entities.
        return true;
    }
}
