/*
 * Holds the summary Gson reads from the expense report reply: total distance in km, total drive
 * time in minutes and the list of trips. It implements DbRecord, but the cursor, key, row and
 * table-creation methods return null, and onUpgrade does nothing.
 */
package com.evvivan.ruc.expensereport;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.evvivan.ruc.driverinsight.dbobject.TripDetail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripExpenseSummary implements DbRecord
{

    /**
     * Kilometres; the detail fragment converts this to miles before display.
     */
    @SerializedName("totalDistanceTravelledInKm")
    public float totalDistanceKm;

    @SerializedName("totalDriveTimeInMin")
    public float totalDriveTimeMin;

    /**
     * Stays null when the reply has no "trips" key.
     */
    @SerializedName("trips")
    public List<TripDetail> trips;

    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        return null;
    }

    @Override
    public boolean isDirty()
    {
        // Reports the record as changed on every call.
        return true;
    }

    @Override
    public String getTableName()
    {
        return "TripExpenseDBObject";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    @Override
    public Object[] getKeyValues()
    {
        return null;
    }

    @Override
    public ContentValues toContentValues()
    {
        return null;
    }

    @Override
    public String getCreateTableSql()
    {
        return null;
    }

    @Override
    public String[] getKeyColumns()
    {
        return null;
    }

}
