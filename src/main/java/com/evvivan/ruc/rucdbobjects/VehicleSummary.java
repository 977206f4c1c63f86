/*
 * Holds trip and event counts plus total time and distance for one vehicle, filled from JSON and
 * cached as a single row per vehicle in SCORE_NEW_TABLE. toContentValues and fromCursor map the
 * five columns both ways, and the vehicle id alone is the key.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleSummary implements DbRecord {

    @Expose(deserialize = false, serialize = false)
    public String vehicleId;

    @SerializedName("tripsCount")
    public Integer tripsCount = null;

    @SerializedName("eventsCounts")
    public Integer eventsCount = null;

    @SerializedName("totalTime")
    public String totalTime = null;

    @SerializedName("totalDistance")
    public String totalDistance = null;

    @Override
    public String getCreateTableSql() {
        // VHICLE_ID is spelled this way in every use below, so all uses must change together or
        // getColumnIndexOrThrow throws.
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
            .append("VHICLE_ID").append(" TEXT NOT NULL, ")
            .append("TRIPS_COUNT").append(" REAL, ")
            .append("EVENTS_COUNT").append(" REAL, ")
            .append("TOTAL_TIME").append(" TEXT, ")
            .append("TOTAL_DISTANCE").append(" TEXT, ")
            .append("PRIMARY KEY (").append("VHICLE_ID").append("));").toString();
    }

    @Override
    public String getTableName() {
        // getCreateTableSql takes the table name from here, so changing it renames the created
        // table as well.
        return "SCORE_NEW_TABLE";
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("VHICLE_ID", vehicleId);
        contentValues.put("TRIPS_COUNT", tripsCount);
        // Null counts are written as SQL NULL. The counts go into REAL columns and come back
        // through getInt.
        contentValues.put("EVENTS_COUNT", eventsCount);
        contentValues.put("TOTAL_TIME", totalTime);
        contentValues.put("TOTAL_DISTANCE", totalDistance);

        return contentValues;
    }

    @Override
    public DbRecord fromCursor(Cursor cursor) {


        VehicleSummary vehicleSummary = new VehicleSummary();

        vehicleSummary.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VHICLE_ID"));

        vehicleSummary.tripsCount = cursor.getInt(cursor.getColumnIndexOrThrow("TRIPS_COUNT"));

        vehicleSummary.eventsCount = cursor.getInt(cursor.getColumnIndexOrThrow("EVENTS_COUNT"));

        vehicleSummary.totalTime = cursor.getString(cursor.getColumnIndexOrThrow("TOTAL_TIME"));

        vehicleSummary.totalDistance = cursor.getString(cursor.getColumnIndexOrThrow("TOTAL_DISTANCE"));


        return vehicleSummary;
    }

    @Override
    public Object[] getKeyValues() {

        // The key has a single column, so a second summary for the same vehicle id collides on the
        // primary key.
        Object[] bindArgs = new Object[1];
        bindArgs[0] = vehicleId;

        return bindArgs;
    }

    @Override
    public String[] getKeyColumns() {

        String[] columnNames = new String[1];
        columnNames[0] = "VHICLE_ID";

        return columnNames;
    }

    @Override
    public boolean isDirty() {
        return false;
    }


}
