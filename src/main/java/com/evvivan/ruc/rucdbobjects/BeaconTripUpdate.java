/*
 * Maps one beacon-trip record between an SQLite row in the BeaconTripUpdate table and four public
 * string fields, in the form the framework's DbRecord contract asks for. fromCursor reads a row
 * into a new object, toContentValues writes the fields back under the same column names, and
 * getCreateTableSql declares those columns. getKeyColumns and getKeyValues together pick out a row
 * by its trip number alone.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;

public class BeaconTripUpdate implements DbRecord
{
    public String vehicleId;
    public String tripNumber;
    public String beaconDetected;
    public String token;

    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        // Builds and returns a fresh instance instead of filling this one, so any instance can act
        // as a reader. getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks
        // one of the four columns.
        BeaconTripUpdate obj = new BeaconTripUpdate();
        obj.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        obj.tripNumber = cursor.getString(cursor.getColumnIndexOrThrow("TRIP_NUMBER"));
        obj.beaconDetected = cursor.getString(cursor.getColumnIndexOrThrow("BEACON_DETECTED"));
        obj.token = cursor.getString(cursor.getColumnIndexOrThrow("TOKEN"));

        return obj;
    }

    @Override
    public ContentValues toContentValues()
    {
        // These column names must stay identical to those in fromCursor and getCreateTableSql, or
        // a saved row will not read back.
        ContentValues cv = new ContentValues();
        cv.put("VEHICLE_ID", vehicleId);
        cv.put("TRIP_NUMBER", tripNumber);
        cv.put("BEACON_DETECTED", beaconDetected);
        cv.put("TOKEN", token);

        return cv;
    }

    @Override
    public String getCreateTableSql()
    {
        // TRIP_NUMBER alone is the key, so two vehicles with the same trip number share a row.
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("BeaconTripUpdate")
                .append(" (").append("VEHICLE_ID").append(" TEXT, ")
                .append("TRIP_NUMBER").append(" TEXT, ")
                .append("BEACON_DETECTED").append(" TEXT, ")
                .append("TOKEN").append(" TEXT, ")
                .append("PRIMARY KEY (").append("TRIP_NUMBER").append("));").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public String[] getKeyColumns()
    {
        // Key columns, matched by position with the values from getKeyValues.
        String[] columns = { "TRIP_NUMBER" };
        return columns;
    }

    @Override
    public Object[] getKeyValues()
    {
        return new Object[] {tripNumber};
    }

    @Override
    public String getTableName()
    {
        return "BeaconTripUpdate";
    }

    @Override
    public boolean isDirty()
    {
        // Always reports false, whatever the fields hold.
        return false;
    }

    @Override
    public String toString()
    {
        return "BeaconTripUpdate{"
                + "vehicleId='" + vehicleId + '\''
                + ", trip_number='" + tripNumber + '\''
                + ", beacon_detected='" + beaconDetected + '\''
                + ", token='" + token + '\''
                + '}';
    }
}
