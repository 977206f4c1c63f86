/*
 * Carries the previous and current odometer readings and their timestamps for one vehicle. It is
 * filled from JSON through Gson and saved in the OdometerInfo table, where the VIN is the primary
 * key. toContentValues and fromCursor use the same six column names that getCreateTableSql
 * declares. Every column is declared TEXT, so SQLite keeps the long readings as text, for example
 * 12345 as '12345', and getLong in fromCursor converts them back to numbers.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class OdometerInfo implements DbRecord
{
    /**
     * Stored in the ID column but not part of the key, so two records with different ids and the
     * same VIN share one key.
     */
    @SerializedName("id")
    public String odometerId;

    @SerializedName("vin")
    public String vin;

    @SerializedName("previousOdometer")
    public long previousOdometer;

    @SerializedName("currentOdometer")
    public long currentOdometer;

    @SerializedName("previousOdometerTS")
    public String previousOdometerTimestamp;

    @SerializedName("currentOdometerTS")
    public String currentOdometerTimestamp;

    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        // Returns a new object; the instance it is called on is left unchanged.
        OdometerInfo obj = new OdometerInfo();
        obj.odometerId = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
        obj.vin = cursor.getString(cursor.getColumnIndexOrThrow("VIN"));
        // Each column is located by name, so the order of these reads does not depend on the
        // table's column order.
        obj.previousOdometer = cursor.getLong(cursor.getColumnIndexOrThrow("PREVIOUS_ODOMETER_READING"));
        obj.previousOdometerTimestamp = cursor
                .getString(cursor.getColumnIndexOrThrow("PREVIOUS_ODOMETER_TIMESTAMP"));
        obj.currentOdometer = cursor.getLong(cursor.getColumnIndexOrThrow("CURRENT_ODOMETER_READING"));
        obj.currentOdometerTimestamp = cursor
                .getString(cursor.getColumnIndexOrThrow("CURRENT_ODOMETER_TIMESTAMP"));

        return obj;
    }

    @Override
    public boolean isDirty()
    {
        // Fixed at false regardless of the field contents.
        return false;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        // These keys must match fromCursor and getCreateTableSql exactly.
        cv.put("ID", odometerId);
        cv.put("VIN", vin);
        cv.put("PREVIOUS_ODOMETER_READING", previousOdometer);
        cv.put("PREVIOUS_ODOMETER_TIMESTAMP", previousOdometerTimestamp);
        cv.put("CURRENT_ODOMETER_READING", currentOdometer);
        cv.put("CURRENT_ODOMETER_TIMESTAMP", currentOdometerTimestamp);

        return cv;
    }

    @Override
    public String getCreateTableSql()
    {
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("OdometerInfo")
                .append(" (").append("ID").append(" TEXT, ")
                .append("VIN").append(" TEXT, ")
                .append("PREVIOUS_ODOMETER_READING").append(" TEXT, ")
                .append("PREVIOUS_ODOMETER_TIMESTAMP").append(" TEXT, ")
                .append("CURRENT_ODOMETER_READING").append(" TEXT, ")
                .append("CURRENT_ODOMETER_TIMESTAMP").append(" TEXT, ")
                .append("PRIMARY KEY (").append("VIN").append("));").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public String[] getKeyColumns()
    {
        // Matches getKeyValues by position: the VIN alone identifies the row.
        String[] columns = { "VIN" };
        return columns;
    }

    @Override
    public Object[] getKeyValues()
    {
        return new Object[] {vin};
    }

    @Override
    public String getTableName()
    {
        return "OdometerInfo";
    }

    @Override
    public String toString()
    {
        return "OdometerInfo{" + "vin='"
                + vin + '\'' + ", previousOdometer="
                + previousOdometer + ", currentOdometer="
                + currentOdometer + ", previous_odometer_timestamp='"
                + previousOdometerTimestamp + '\''
                + ", current_odometer_timestamp='"
                + currentOdometerTimestamp + '\'' + ", id='"
                + odometerId + '\'' + '}';
    }
}
