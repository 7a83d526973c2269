/* Stand-in for GreenDaoUpgradeHelper's MigrationHelper (com.github.yuweiguocn:GreenDaoUpgradeHelper,
 * not served). Keeps the rows of the given greenDAO tables across a schema change: each table is
 * copied to a temp table, all tables are dropped and recreated through the listener, and the
 * columns that still exist are copied back. Uses the served greenDAO 3.2.2. */
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MigrationHelper {

    private static final String TAG = "MigrationHelper";
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    public static boolean DEBUG = false;

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // 1. Copy every existing table to a temp table.
        List<String> tables = new ArrayList<String>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            String temp = table + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
            if (tableExists(db, table)) {
                db.execSQL("CREATE TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
                tables.add(table);
                log("copied " + table + " to " + temp);
            } else {
                log("no table " + table + ", nothing to keep");
            }
        }

        // 2. Drop and recreate all tables with the new schema.
        if (listener != null) {
            listener.onDropAllTables(db, true);
            listener.onCreateAllTables(db, false);
        } else {
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                callStatic(daoClass, "dropTable", db, true);
                callStatic(daoClass, "createTable", db, false);
            }
        }

        // 3. Copy back the columns that exist in both the old and the new table, then drop the temps.
        for (String table : tables) {
            String temp = table + TEMP_SUFFIX;
            Map<String, Column> newColumns = columns(db, table);
            Map<String, Column> oldColumns = columns(db, temp);
            List<String> into = new ArrayList<String>();
            List<String> select = new ArrayList<String>();
            for (Column column : newColumns.values()) {
                if (oldColumns.containsKey(column.name)) {
                    into.add(quote(column.name));
                    select.add(quote(column.name));
                } else if (column.notNull && column.defaultValue == null && !column.primaryKey) {
                    // A new NOT NULL column without default: fill in a neutral value.
                    into.add(quote(column.name));
                    select.add(neutralValue(column.type));
                }
            }
            if (!into.isEmpty() && tableExists(db, table)) {
                db.execSQL("INSERT INTO " + quote(table) + " (" + TextUtils.join(", ", into)
                        + ") SELECT " + TextUtils.join(", ", select) + " FROM " + quote(temp));
                log("restored " + table + " columns " + into);
            }
            db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
        }
    }

    private static final class Column {
        String name;
        String type;
        boolean notNull;
        String defaultValue;
        boolean primaryKey;
    }

    private static Map<String, Column> columns(Database db, String table) {
        Map<String, Column> result = new LinkedHashMap<String, Column>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                int typeIndex = cursor.getColumnIndex("type");
                int notNullIndex = cursor.getColumnIndex("notnull");
                int defaultIndex = cursor.getColumnIndex("dflt_value");
                int pkIndex = cursor.getColumnIndex("pk");
                while (cursor.moveToNext()) {
                    Column column = new Column();
                    column.name = cursor.getString(nameIndex);
                    column.type = cursor.getString(typeIndex);
                    column.notNull = cursor.getInt(notNullIndex) != 0;
                    column.defaultValue = cursor.isNull(defaultIndex) ? null : cursor.getString(defaultIndex);
                    column.primaryKey = cursor.getInt(pkIndex) != 0;
                    result.put(column.name, column);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String neutralValue(String type) {
        String t = type == null ? "" : type.toUpperCase();
        if (t.contains("INT") || t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")
                || t.contains("NUM") || t.contains("BOOL")) {
            return "0";
        }
        if (t.contains("BLOB")) {
            return "X''";
        }
        return "''";
    }

    /** Calls the static dropTable / createTable(Database, boolean) that greenDAO generates in each DAO. */
    private static void callStatic(Class<?> daoClass, String name, Database db, boolean flag) {
        try {
            Method method = daoClass.getMethod(name, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot call " + daoClass.getName() + "." + name, e);
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }
}
