/*
 * Maps Sms entities to the two-column SMS table for greenDAO. It uses CutRecallDao's
 * package-private helpers for the id, so nulls are handled the same way in both tables. The Date
 * converts to and from epoch milliseconds in an INTEGER column, and a null date stays NULL.
 */
package com.albelio.calltimer.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "SMS". The date is stored as milliseconds.
 */
public class SmsDao extends AbstractDao<Sms, Long> {

    public static final String TABLENAME = "SMS";

    /**
     * Properties of entity Sms.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The property type is Date although the column is INTEGER; only bindValues and readEntity
         * convert between the two.
         */
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
    }

    public SmsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SMS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER);"); // 1: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SMS\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Sms entity) {
        // Cleared first so that a null date is written as NULL, not as the value bound for the
        // previous entity.
        stmt.clearBindings();
        CutRecallDao.bindLong(stmt, 1, entity.getId());
        Date date = entity.getDate();
        if (date != null) {
            // For example, new Date(3000) is stored as 3000.
            stmt.bindLong(2, date.getTime());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return CutRecallDao.readLong(cursor, offset);
    }

    @Override
    protected Sms readEntity(Cursor cursor, int offset) {
        Sms entity = new Sms();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Sms entity, int offset) {
        entity.setId(CutRecallDao.readLong(cursor, offset));
        // Reads the column as milliseconds, so a stored 3000 gives new Date(3000); NULL gives a
        // null date.
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
    }

    @Override
    protected Long updateKeyAfterInsert(Sms entity, long rowId) {
        // Stores the generated row id in the entity, so update and delete can find the row later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Sms entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
