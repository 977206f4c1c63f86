package com.evvivan.framework.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvivan.ruc.RUCApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for the DbRecords named by the DatabaseSchema given to init. Records whose
 * getCreateTableSql() is null have no table: saving them does nothing and reading them gives an
 * empty list.
 */
public class DatabaseManager {

    private static DatabaseSchema schema;
    private static DatabaseManager instance;

    private final OpenHelper helper;

    private DatabaseManager(Context context) {
        helper = new OpenHelper(context);
    }

    public static synchronized void init(DatabaseSchema s) {
        schema = s;
        if (instance == null) {
            instance = new DatabaseManager(RUCApplication.getAppContext());
        }
    }

    /** Closes the database; the next getInstance() opens it again. */
    public static synchronized void close() {
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            if (schema == null) {
                throw new IllegalStateException("DatabaseManager.init was not called");
            }
            instance = new DatabaseManager(RUCApplication.getAppContext());
        }
        return instance;
    }

    public String getDatabaseName() {
        return schema.getDatabaseName();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static DbRecord newRecord(Class<?> c) {
        try {
            return (DbRecord) c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a DbRecord with a public no-argument constructor: " + c, e);
        }
    }

    public ArrayList query(Class<?> c, String where) {
        return query(c, where, null);
    }

    public ArrayList query(Class<?> c, String where, String orderBy) {
        ArrayList list = new ArrayList();
        DbRecord record = newRecord(c);
        if (record.getCreateTableSql() == null) {
            return list;
        }
        Cursor cursor = db().query(record.getTableName(), null, where, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(record.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Reads on a worker thread and hands the rows (or the failure) to the listener there. */
    public void queryAsync(final Class<?> c, final String where, final String orderBy, final TableChangeListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList data;
                try {
                    data = query(c, where, orderBy);
                } catch (Exception e) {
                    if (l != null) {
                        l.onReadError(e);
                    }
                    return;
                }
                if (l != null) {
                    l.onReadComplete(data);
                }
            }
        }, "DatabaseManager.queryAsync").start();
    }

    public int getRecordCount(Class<?> c, String where) {
        DbRecord record = newRecord(c);
        if (record.getCreateTableSql() == null) {
            return 0;
        }
        return (int) DatabaseUtils.queryNumEntries(db(), record.getTableName(), where);
    }

    /** Inserts the row, replacing any row with the same primary key. */
    public void save(DbRecord r) {
        if (r.getCreateTableSql() == null) {
            return;
        }
        db().insertWithOnConflict(r.getTableName(), null, r.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveAll(List<? extends DbRecord> l) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (DbRecord r : l) {
                save(r);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the row with the record's key, or inserts it when there is none. */
    public void update(DbRecord r) {
        if (r.getCreateTableSql() == null) {
            return;
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = keyWhere(r, args);
        int count = db().update(r.getTableName(), r.toContentValues(), where, args.toArray(new String[0]));
        if (count == 0) {
            save(r);
        }
    }

    public void delete(Class<?> c, String where) {
        DbRecord record = newRecord(c);
        if (record.getCreateTableSql() == null) {
            return;
        }
        db().delete(record.getTableName(), where, null);
    }

    /** Deletes the row with the record's key. */
    public void delete(DbRecord r) {
        if (r.getCreateTableSql() == null) {
            return;
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = keyWhere(r, args);
        db().delete(r.getTableName(), where, args.toArray(new String[0]));
    }

    /** Wipes the rows of every table. */
    public void clear() {
        SQLiteDatabase db = db();
        for (Class<? extends DbRecord> c : schema.getTableNameMap().keySet()) {
            DbRecord record = newRecord(c);
            if (record.getCreateTableSql() != null) {
                db.delete(record.getTableName(), null, null);
            }
        }
    }

    private static String keyWhere(DbRecord r, ArrayList<String> args) {
        String[] columns = r.getKeyColumns();
        Object[] values = r.getKeyValues();
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                where.append(" AND ");
            }
            Object value = values[i];
            if (value == null) {
                where.append(columns[i]).append(" IS NULL");
            } else {
                where.append(columns[i]).append("=?");
                args.add(String.valueOf(value));
            }
        }
        return where.toString();
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, schema.getDatabaseName(), null, schema.getVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (Class<? extends DbRecord> c : schema.getTableNameMap().keySet()) {
                DbRecord record = newRecord(c);
                if (record.getCreateTableSql() != null && tableExists(db, record.getTableName())) {
                    record.onUpgrade(db, oldVersion, newVersion);
                }
            }
            createTables(db);
        }

        private static void createTables(SQLiteDatabase db) {
            for (Class<? extends DbRecord> c : schema.getTableNameMap().keySet()) {
                DbRecord record = newRecord(c);
                String sql = record.getCreateTableSql();
                if (sql != null && !tableExists(db, record.getTableName())) {
                    db.execSQL(sql);
                }
            }
        }

        private static boolean tableExists(SQLiteDatabase db, String table) {
            return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[] {table}) > 0;
        }
    }
}
