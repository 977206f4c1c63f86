package com.evvivan.framework.communication;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;

/**
 * A single data store in the database.
 * <p>
 * This is for storing objects which must be retried till the response is received from the server.
 * We need to store this data locally so that if server goes down during the data sending then
 * we can send the data again when server is up...
 */
public class StoredRequest implements DbRecord<StoredRequest> {
    /**
     * Holds the request's storageId, which is its enqueue time in millis, and serves as the
     * table's primary key.
     */
    public long id;

    public String requestData;

    public String className;

    public StoredRequest() {
		/* NOP */
    }

    public StoredRequest(long id, String requestData, String className)
    {
        this.id = id;
        this.requestData = requestData;

        this.className = className;
    }

    @Override
    public StoredRequest fromCursor(Cursor c)
    {
        StoredRequest data = new StoredRequest();
        // These column names must match toContentValues and getCreateTableSql.
        data.id = c.getLong(c.getColumnIndexOrThrow("ID"));
        data.requestData = c.getString(c.getColumnIndexOrThrow("REQUEST_DATA"));
        data.className = c.getString(c.getColumnIndexOrThrow("CLASS_NAME"));

        return data;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues vals = new ContentValues();

        vals.put("ID", id);
        vals.put("REQUEST_DATA", requestData);
        vals.put("CLASS_NAME", className);

        return vals;
    }

    @Override
    public Object[] getKeyValues()
    {
        // Only ID is bound, matching getKeyColumns, so a row is identified by its id alone.
        return new Object[]{id};
    }

    /**
     * The table is created with IF NOT EXISTS and nothing runs on upgrade, so a schema change
     * never reaches an existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/*NOP*/
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public String[] getKeyColumns()
    {
        return new String[]{"ID"};
    }

    @Override
    public String getTableName()
    {
        return "SendDataStore";
    }

    @Override
    public String getCreateTableSql()
    {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName());
        // Declared NUMBER, so this is a plain unique primary key rather than a SQLite rowid alias.
        // Ids come from PersistentRequestQueue.nextStorageId, which never repeats one within a run,
        // so two requests added in the same millisecond do not collide on it.
        sql.append(" (").append("ID").append(" NUMBER NOT NULL PRIMARY KEY, ");
        sql.append("REQUEST_DATA").append(" TEXT NOT NULL, ");
        // NOT NULL columns make an insert fail if toJson or getClassName returns null.
        sql.append("CLASS_NAME").append(" TEXT NOT NULL);");


        return sql.toString();
    }
}
