/*
 * Maps a vehicle's achievement level to one row of the OverallAchievement table and back. Gson
 * fills the level names and point counts from JSON, toContentValues turns them into column values,
 * getCreateTableSql defines the table with VEHICLE_ID as its sole primary key, and fromCursor
 * rebuilds an object from a stored row. Since the key has one column, each vehicle holds at most
 * one row.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OverallAchievement implements DbRecord<OverallAchievement>
{
    @SerializedName("currentLevelName")
    public String currentLevelName;

    @SerializedName("nextLevelName")
    public String nextLevelName;

    @SerializedName("currentTotalPoints")
    public int currentTotalPoints;

    @SerializedName("nextLevelRequiredPoints")
    public int nextLevelRequiredPoints;

    @Expose(serialize = false, deserialize = false)
    public String vehicleId;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        values.put("VEHICLE_ID", vehicleId);
        values.put("CURRENT_LEVEL", currentLevelName);
        values.put("NEXT_LEVEL", nextLevelName);
        values.put("CURRENT_TOTAL_POINTS", currentTotalPoints);
        values.put("NEXT_LEVEL_POINTS_REQUIRED", nextLevelRequiredPoints);

        return values;
    }

    @Override
    public OverallAchievement fromCursor(Cursor cursor)
    {
        // Builds a new instance instead of filling this one, so any instance can act as the
        // reader. getColumnIndexOrThrow throws IllegalArgumentException if a named column is
        // absent from the cursor.
        OverallAchievement obj = new OverallAchievement();
        obj.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        obj.currentLevelName = cursor.getString(cursor.getColumnIndexOrThrow("CURRENT_LEVEL"));
        obj.nextLevelName = cursor.getString(cursor.getColumnIndexOrThrow("NEXT_LEVEL"));
        obj.currentTotalPoints = cursor.getInt(cursor.getColumnIndexOrThrow("CURRENT_TOTAL_POINTS"));
        obj.nextLevelRequiredPoints = cursor.getInt(cursor.getColumnIndexOrThrow("NEXT_LEVEL_POINTS_REQUIRED"));
        return obj;
    }

    /**
     * CURRENT_LEVEL and VEHICLE_ID are NOT NULL, so both must be set before insert; NEXT_LEVEL
     * may be null.
     */
    @Override
    public String getCreateTableSql()
    {
        StringBuffer buffer = new StringBuffer();
        // IF NOT EXISTS makes a repeat run leave an existing table unchanged. The NUMBER type
        // gives the two points columns numeric affinity in SQLite.
        buffer.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("CURRENT_LEVEL").append(" TEXT NOT NULL, ")
                .append("NEXT_LEVEL").append(" TEXT, ")
                .append("CURRENT_TOTAL_POINTS").append(" NUMBER NOT NULL, ")
                .append("NEXT_LEVEL_POINTS_REQUIRED").append(" NUMBER NOT NULL, ")
                .append("PRIMARY KEY (")
                .append("VEHICLE_ID")
                .append("));");

        return buffer.toString();
    }

    /**
     * Holds the key value in the same order as getKeyColumns.
     */
    @Override
    public Object[] getKeyValues()
    {
        return new Object[] {
            vehicleId
        };
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public String[] getKeyColumns()
    {
        // Must list the same single column as the PRIMARY KEY clause in getCreateTableSql.
        return new String[] {
            "VEHICLE_ID"
        };
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public String getTableName()
    {
        return "OverallAchievement";
    }
}
