/*
 * Holds one event or GPS point of a trip, filled from JSON through the Gson names and cached in
 * the TripEvent table. Rows are keyed by trip id, event type id, latitude and longitude, so two
 * events of one type at the exact same position in a trip share a key. toContentValues and
 * fromCursor map all seven columns both ways.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class TripEvent implements DbRecord {

    /**
     * TRIP_ID is NOT NULL and part of the key, so this must be set in code before the event is
     * written.
     */
    public String tripId;

    @SerializedName("lat")
    public double latitude;

    @SerializedName("lon")
    public double longitude;

    @SerializedName("eventTypeId")
    public int eventTypeId;

    @SerializedName("eventType")
    public String eventType;

    @SerializedName("eventTimestamp")
    public long eventTimestamp;

    /**
     * Stored in DEVICE_OFFSET. As an int, an unset offset is written as 0 rather than NULL.
     */
    public int deviceOffset;

    @Override
    public String getCreateTableSql() {
        // LAT, LON and EVENT_TIMESTAMP are TEXT columns. SQLite keeps the numbers as text, and
        // fromCursor turns them back with getDouble and getLong.
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("TripEvent").append(" (")
            .append("TRIP_ID").append(" TEXT NOT NULL, ")
            .append("LAT").append(" TEXT NOT NULL, ")
            .append("LON").append(" TEXT, ")
            .append("EVENT_TYPE_ID").append(" INTEGER, ")
            .append("EVENT_TYPE").append(" TEXT, ")
            .append("EVENT_TIMESTAMP").append(" TEXT, ")
            .append("DEVICE_OFFSET").append(" INTEGER, ")
            .append("PRIMARY KEY (").append("TRIP_ID").append(", ")
            .append("EVENT_TYPE_ID").append(", ")
            .append("LAT").append(", ")
            .append("LON").append("));").toString();
    }

    @Override
    public String getTableName() {
        return "TripEvent";
    }

    // Schema version 27 added the DEVICE_OFFSET column.
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs when upgrading from 26 or older to 27 or later. SQLite rejects adding DEVICE_OFFSET
        // when the column already exists, so this must not run twice.
        if (oldVersion <= 26 && newVersion >= 27) {
            database.execSQL("ALTER TABLE TripEvent ADD COLUMN DEVICE_OFFSET INTEGER");
        }
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("TRIP_ID", tripId);
        contentValues.put("LAT", latitude);
        contentValues.put("LON", longitude);
        contentValues.put("EVENT_TYPE_ID", eventTypeId);
        contentValues.put("EVENT_TYPE", eventType);
        contentValues.put("EVENT_TIMESTAMP", eventTimestamp);
        contentValues.put("DEVICE_OFFSET", deviceOffset);

        return contentValues;
    }

    @Override
    public DbRecord fromCursor(Cursor cursor) {

        TripEvent tripEvent = new TripEvent();

        tripEvent.tripId = cursor.getString(cursor.getColumnIndexOrThrow("TRIP_ID"));
        tripEvent.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("LAT"));
        tripEvent.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("LON"));
        tripEvent.eventTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("EVENT_TYPE_ID"));
        tripEvent.eventType = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_TYPE"));
        tripEvent.eventTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("EVENT_TIMESTAMP"));
        // getColumnIndexOrThrow throws IllegalArgumentException here if the table predates
        // DEVICE_OFFSET and onUpgrade has not added it.
        tripEvent.deviceOffset = cursor.getInt(cursor.getColumnIndexOrThrow("DEVICE_OFFSET"));
        return tripEvent;
    }

    @Override
    public Object[] getKeyValues() {

        // Holds the four key columns in the same order as getKeyColumns.
        Object[] bindArgs = new Object[4];

        bindArgs[0] = tripId;
        bindArgs[1] = eventTypeId;
        // latitude and longitude are boxed to Double, so the key binds the same numbers that
        // toContentValues writes.
        bindArgs[2] = latitude;
        bindArgs[3] = longitude;

        return bindArgs;
    }

    @Override
    public String[] getKeyColumns() {

        String[] columnNames = new String[4];
        columnNames[0] = "TRIP_ID";
        columnNames[1] = "EVENT_TYPE_ID";
        columnNames[2] = "LAT";
        columnNames[3] = "LON";

        return columnNames;
    }

    @Override
    public boolean isDirty() {
        return false;
    }
}
