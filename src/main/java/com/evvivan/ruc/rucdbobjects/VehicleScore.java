/*
 * Holds one vehicle's score figures for one period type, filled by Gson from JSON and stored as a
 * row of the VehicleScore table. toContentValues and fromCursor map the fields to columns in both
 * directions, with overallScore stored as SCORE and every value, numeric figures included, kept as
 * TEXT. Rows are keyed by vehicle and period type together.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

/**
 * Class to define DB object for vehicle score and related properties.
 */
public class VehicleScore implements DbRecord
{

    @SerializedName("vehicleId")
    public String vehicleId;
    @SerializedName("fuelCostPerDay")
    public String fuelCost;
    @SerializedName("milagePerDay")
    public String mileage;
    @SerializedName("overAllScore")
    public String overallScore;
    @SerializedName("distanceTravelled")
    public String distanceTravelled;
    @SerializedName("driveTime")
    public String driveTime;
    /**
     * No SerializedName, so a default Gson maps it only from a periodType key; it is part of the
     * primary key and its column is NOT NULL, so it must be set before the record is written.
     */
    public String periodType;

    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        // Builds a new instance from the cursor's current row; getColumnIndexOrThrow throws
        // IllegalArgumentException if any of the seven columns is missing from the query.
        VehicleScore vScore = new VehicleScore();
        vScore.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        vScore.overallScore = cursor.getString(cursor.getColumnIndexOrThrow("SCORE"));
        vScore.mileage = cursor.getString(cursor.getColumnIndexOrThrow("MILEAGE"));
        vScore.fuelCost = cursor.getString(cursor.getColumnIndexOrThrow("FUEL_COST"));
        vScore.periodType = cursor.getString(cursor.getColumnIndexOrThrow("PERIOD_TYPE"));
        vScore.driveTime = cursor.getString(cursor.getColumnIndexOrThrow("DRIVE_TIME"));
        vScore.distanceTravelled = cursor.getString(cursor.getColumnIndexOrThrow("DISTANCE_TRAVELLED"));
        return vScore;
    }

    @Override
    public ContentValues toContentValues()
    {
        // Null fields are written as SQL NULL, which SQLite rejects for the NOT NULL key columns
        // VEHICLE_ID and PERIOD_TYPE.
        ContentValues values = new ContentValues();
        values.put("VEHICLE_ID", vehicleId);
        values.put("SCORE", overallScore);
        values.put("MILEAGE", mileage);
        values.put("FUEL_COST", fuelCost);
        values.put("PERIOD_TYPE", periodType);
        values.put("DRIVE_TIME", driveTime);
        values.put("DISTANCE_TRAVELLED", distanceTravelled);
        return values;
    }

    /**
     * Returns the CREATE TABLE statement for the table named by getTableName. The composite
     * key keeps one row per vehicle and period type, so one vehicle can hold several scores.
     */
    @Override
    public String getCreateTableSql()
    {
        StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ").append("SCORE").append(" TEXT, ")
                .append("FUEL_COST").append(" TEXT, ").append("MILEAGE").append(" TEXT, ")
                .append("DRIVE_TIME").append(" TEXT, ").append("DISTANCE_TRAVELLED")
                .append(" TEXT, ").append("PERIOD_TYPE").append(" TEXT NOT NULL, ").append("PRIMARY KEY (")
                .append("VEHICLE_ID").append(", ").append("PERIOD_TYPE").append("));");
        return sb.toString();
    }

    /**
     * Same order as getKeyValues: vehicleId pairs with VEHICLE_ID and periodType with PERIOD_TYPE.
     */
    @Override
    public String[] getKeyColumns()
    {
        return new String[] { "VEHICLE_ID", "PERIOD_TYPE" };
    }

    @Override
    public Object[] getKeyValues()
    {
        return new Object[] { vehicleId, periodType };
    }

    @Override
    public boolean isDirty()
    {
        // Always false regardless of field values.
        return false;
    }

    @Override
    public String getTableName()
    {
        return "VehicleScore";
    }

    /**
     * Leaves any existing table and its rows as they are; since getCreateTableSql uses IF NOT
     * EXISTS, a changed column list would not reach a table that already exists.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // table is kept unchanged on upgrade
    }
}
