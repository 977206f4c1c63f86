/*
 * Holds one vehicle's name, make, model, year, VIN and id as read from JSON by Gson. Apart from
 * getTableName and isDirty, its DbRecord methods return null or do nothing. It therefore supplies
 * no create SQL, no column values, no key and no cursor mapping, and isDirty always reports true.
 */
package com.evvivan.ruc.vehicle.unassigned;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class UnassignedVehicle implements DbRecord
{


    @SerializedName("vehicleName")
    public String vehicleName;

    @SerializedName("make")
    public String make;
    @SerializedName("model")
    public String model;
    /**
     * Declared as a String, so the year is kept as text rather than as a number.
     */
    @SerializedName("year")
    public String year;
    @SerializedName("vin")
    public String vin;
    @SerializedName("vehicleId")
    public String vehicleId;

    @Override
    public String toString()
    {
        return "UnAssignedVehicle [vehicleName=" + vehicleName + ", make=" + make + ", model=" + model + ", year=" +
               year + ", vin=" + vin + ", vehicleId=" + vehicleId + "]";
    }

    @Override
    public ContentValues toContentValues()
    {
        // A null return gives callers no column values to insert for this record.
        return null;
    }

    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        return null;
    }

    @Override
    public String getCreateTableSql()
    {
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        return;
    }

    @Override
    public Object[] getKeyValues()
    {
        // getKeyValues and getKeyColumns both return null, so the record offers no key to look it
        // up or replace it by.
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
        return "UN_ASSIGNED_VEHICLE";
    }

}
