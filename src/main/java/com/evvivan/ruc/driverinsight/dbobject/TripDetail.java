/*
 * Holds a trip's vehicle name, start and end times and distance, each read as a string from the
 * matching JSON key. Its DbRecord methods build no row, schema or key: they return null, onUpgrade
 * does nothing, isDirty gives true and the table name is TripDetail.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class TripDetail implements DbRecord<TripDetail>
{
    @SerializedName("vehicleName")
    public String vehicleName;

    /**
     * startTime and endTime are kept as text, so any parsing or ordering of them happens outside
     * this class.
     */
    @SerializedName("startTime")
    public String startTime;

    @SerializedName("endTime")
    public String endTime;

    @SerializedName("distance")
    public String distance;

    @Override
    public TripDetail fromCursor(Cursor cursor)
    {
        return null;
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

    @Override
    public boolean isDirty()
    {
        return true;
    }

    @Override
    public String getTableName()
    {
        return "TripDetail";
    }
}
