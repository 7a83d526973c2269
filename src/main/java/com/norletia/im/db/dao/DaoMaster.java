/*
 * Ties the three message DAOs into one greenDAO schema at version 17: it registers each DAO class,
 * creates or drops their tables together, and hands out DaoSession objects bound to one database.
 * openSession opens a writable database through DropAllOpenHelper, wraps it in a DaoMaster and
 * returns a session with a Session identity scope. The open helpers decide what happens when the
 * stored schema version differs, and DropAllOpenHelper answers by discarding all three tables with
 * their rows.
 */
package com.norletia.im.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Compared with the version recorded in the database file; raising it sends an existing
     * database through onUpgrade, which with DropAllOpenHelper deletes every row in all three
     * tables.
     */
    public static final int SCHEMA_VERSION = 17;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ABCMessageDao.createTable(db, ifNotExists);
        ABCCustomerMessageDao.createTable(db, ifNotExists);
        ABCConversationDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ABCMessageDao.dropTable(db, ifExists);
        ABCCustomerMessageDao.dropTable(db, ifExists);
        ABCConversationDao.dropTable(db, ifExists);
    }
    
    /**
     * Opens the database with a {@link DropAllOpenHelper}, which drops all tables on upgrade,
     * and starts a new session on it.
     */
    public static DaoSession openSession(Context context, String name) {
        // getWritableDb creates the database or runs onUpgrade when the file's version is older,
        // before the master is built.
        Database db = new DaoMaster.DropAllOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.createSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which DaoSession reads by DAO class; a DAO missing here
        // would leave its lookup in DaoSession returning null.
        registerDaoClass(ABCMessageDao.class);
        registerDaoClass(ABCCustomerMessageDao.class);
        registerDaoClass(ABCConversationDao.class);
    }

    @Override
    public DaoSession newSession() {
        return createSession();
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    public DaoSession createSession() {
        // Session scope caches entities by key, so loading the same key twice in one session gives
        // back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession createSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class CreateOpenHelper extends DatabaseOpenHelper {
        public CreateOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public CreateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a new database, so an existing table
            // here would be an error.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and creates them again. */
    public static class DropAllOpenHelper extends CreateOpenHelper {
        public DropAllOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DropAllOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS so a missing table is skipped, then rebuilds the empty tables
            // through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
