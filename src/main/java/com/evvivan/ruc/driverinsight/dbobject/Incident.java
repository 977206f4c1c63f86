/*
 * Represents one incident, with its id, driver name, time, vehicle, address and description,
 * stored in the INCIDENT table keyed by ID. toContentValues stores the time as epoch milliseconds
 * through Date.getTime, and fromCursor rebuilds the Date from that long, so the time round-trips
 * to the millisecond. Every column is NOT NULL, so all fields must be set before saving.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;

import java.util.Date;

/**
 * database model class for incident data
 *
 */
public class Incident implements DbRecord<Incident> {

    private long incidentId;
    private String driverName;
    private Date time;
    private String vehicle;
    private String address;
    private String description;

    /**
     * empty constructor
     */
    public Incident() {

    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("ID", incidentId);
        values.put("Driver", driverName);
        // time must be non-null here, because calling getTime on null throws NullPointerException.
        // For example, a Date 1000 ms after the epoch is stored as 1000.
        values.put("Time", time.getTime());
        values.put("Vehicle", vehicle);
        values.put("Address", address);
        values.put("DESC", description);

        return values;
    }

    @Override
    public String getCreateTableSql() {
        StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName())
            .append(" (");
        // A column declared INTEGER PRIMARY KEY is an alias for the SQLite rowid, so inserting an
        // ID that already exists conflicts with the stored row.
        stringBuffer.append("ID").append(" INTEGER NOT NULL PRIMARY KEY, ");
        stringBuffer.append("Driver").append(" TEXT NOT NULL, ");
        stringBuffer.append("Time").append(" INTEGER NOT NULL, ");
        stringBuffer.append("Vehicle").append(" TEXT NOT NULL, ");
        stringBuffer.append("Address").append(" TEXT NOT NULL, ");
        stringBuffer.append("DESC").append(" TEXT NOT NULL);");

        return stringBuffer.toString();
    }

    @Override
    public Incident fromCursor(Cursor cursor) {
        Incident incident = new Incident();

        incident.incidentId = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));

        incident.driverName = cursor.getString(cursor.getColumnIndexOrThrow("Driver"));

        // Read as a long and wrapped in a Date: the inverse of time.getTime() in toContentValues.
        long time = cursor.getLong(cursor.getColumnIndexOrThrow("Time"));

        incident.time = new Date(time);

        incident.vehicle = cursor.getString(cursor.getColumnIndexOrThrow("Vehicle"));

        incident.address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));

        incident.description = cursor.getString(cursor.getColumnIndexOrThrow("DESC"));

        return incident;
    }

    @Override
    public Object[] getKeyValues() {
        // Same single key as getKeyColumns(): ID.
        return new Object[]{incidentId};
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String[] getKeyColumns() {
        return new String[]{"ID"};
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public String getTableName() {
        return "INCIDENT";
    }
}
