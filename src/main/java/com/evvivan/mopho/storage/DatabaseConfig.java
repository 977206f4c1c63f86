/*
 * Wraps one SQLiteOpenHelper whose file name, version and schema come from a DatabaseConfigSetup,
 * which register must supply before the first getInstance. Row classes implementing DatabaseTable
 * describe their own table name, columns and key. The generic methods create a throwaway instance
 * of the class to learn the table name and to turn cursor rows into objects. Every database method
 * is synchronized on the single instance, so reads and writes from several threads run one at a
 * time.
 */
package com.evvivan.mopho.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvivan.mopho.MophoClient;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the mopho tables named by the registered DatabaseConfigSetup. Writes replace a
 * row with the same primary key. After close the database is opened again on the next use.
 */
public class DatabaseConfig {

    private static DatabaseConfigSetup setup;

    private static DatabaseConfig instance;

    private final SQLiteOpenHelper helper;

    /**
     * Reads setup here, so getInstance called before register fails with a NullPointerException.
     */
    private DatabaseConfig() {
        helper = new SQLiteOpenHelper(MophoClient.getAppContext(), setup.getDatabaseName(), null,
                setup.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (DatabaseTable table : setup.getTables()) {
                    db.execSQL(table.getCreateTableSql());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (DatabaseTable table : setup.getTables()) {
                    table.onUpgrade(db, oldVersion, newVersion);
                }
                // After each table's own upgrade step, all create statements run again, so a table
                // kept by onUpgrade needs a create statement that tolerates an existing table.
                onCreate(db);
            }
        };
    }

    public static synchronized void register(DatabaseConfigSetup databaseConfigSetup) {
        setup = databaseConfigSetup;
    }

    public static synchronized DatabaseConfig getInstance() {
        if (instance == null) {
            instance = new DatabaseConfig();
        }
        return instance;
    }

    public String getDatabaseName() {
        return setup.getDatabaseName();
    }

    public synchronized void insert(DatabaseTable row) {
        // CONFLICT_REPLACE deletes any row clashing on a key or unique column and then inserts the
        // new one, so insert also works as an upsert.
        helper.getWritableDatabase().insertWithOnConflict(row.getTableName(), null,
                row.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void save(DatabaseTable row) {
        insert(row);
    }

    public synchronized void update(DatabaseTable row) {
        // Matches the row by its own primary key values. For example, key columns id and type give
        // "id=? AND type=?" with both values passed as strings.
        helper.getWritableDatabase().update(row.getTableName(), row.toContentValues(),
                keyClause(row), keyArgs(row));
    }

    public <T extends DatabaseTable> ArrayList<T> find(Class<T> tableClass, String where, String... args) {
        return query(tableClass, where, null, args);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends DatabaseTable> ArrayList<T> query(Class<T> tableClass, String where,
                                                                    String orderBy, String... args) {
        DatabaseTable prototype = newRow(tableClass);
        ArrayList<T> rows = new ArrayList<>();
        // Empty args become null so that a where clause without placeholders is accepted. A null
        // where returns every row, and find's null orderBy leaves the order to SQLite.
        Cursor cursor = helper.getReadableDatabase().query(prototype.getTableName(), null, where,
                args.length == 0 ? null : args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // The cast assumes createFromCursor returns an instance of the requested class.
                rows.add((T) prototype.createFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public synchronized void delete(Class<? extends DatabaseTable> tableClass, String where, String... args) {
        helper.getWritableDatabase().delete(newRow(tableClass).getTableName(), where,
                args.length == 0 ? null : args);
    }

    public synchronized void close() {
        helper.close();
    }

    private static DatabaseTable newRow(Class<? extends DatabaseTable> tableClass) {
        try {
            // Needs a public no-argument constructor; otherwise the failure is rethrown as an
            // IllegalArgumentException named after the class.
            return tableClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(tableClass.getName(), e);
        }
    }

    private static String keyClause(DatabaseTable row) {
        StringBuilder clause = new StringBuilder();
        for (String column : row.getPrimaryKeyColumns()) {
            if (clause.length() > 0) {
                clause.append(" AND ");
            }
            clause.append(column).append("=?");
        }
        return clause.toString();
    }

    private static String[] keyArgs(DatabaseTable row) {
        Object[] values = row.getPrimaryKeyValues();
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each key value is passed as its String.valueOf text, e.g. 42 as "42" and null as
            // "null".
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
