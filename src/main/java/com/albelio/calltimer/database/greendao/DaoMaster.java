/*
 * Ties the schema version, table creation and the DAO classes together. The open helpers create or
 * rebuild the tables, and a DaoMaster on an open database registers both DAOs and passes their
 * configs to each new DaoSession.
 */
package com.albelio.calltimer.database.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the schema: creates its tables and hands out sessions on one database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; a database that stores a lower version triggers onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of every entity in the schema. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CutRecallDao.createTable(db, ifNotExists);
        SmsDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of every entity in the schema. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CutRecallDao.dropTable(db, ifExists);
        SmsDao.dropTable(db, ifExists);
    }

    /**
     * Left abstract because it defines no onUpgrade, so a subclass must supply one.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /** For development: an upgrade drops every table and creates them anew. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every saved row in both tables is lost on an upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each DAO must be registered here, before newSession builds sessions from daoConfigMap.
        registerDaoClass(CutRecallDao.class);
        registerDaoClass(SmsDao.class);
    }

    public DaoSession newSession() {
        // With Session scope, a session returns the same object for the same key for as long as it
        // lasts.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
