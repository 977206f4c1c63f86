/*
 * Stores a driver's id and first name, taken from JSON, as one row of the Driver table keyed by
 * DRIVER_ID. The column names in toContentValues, the schema and fromCursor must stay identical.
 * Unlike the other records in this package it reports isDirty as true, and toString returns
 * firstName, which is null when unset.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

/**
 * model class for a driver data
 *
 */
public class Driver implements DbRecord {
    /**
     * The JSON fields, stored in the Driver table keyed by DRIVER_ID.
     */
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("driverId")
    public String driverId;

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("DRIVER_ID", driverId);
        values.put("FIRST_NAME", firstName);
        return values;
    }

    @Override
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (DRIVER_ID TEXT, FIRST_NAME TEXT, PRIMARY KEY (DRIVER_ID));";
    }

    /**
     * Driver implements the raw DbRecord type, so this returns plain DbRecord and callers must
     * cast the result to Driver.
     */
    @Override
    public DbRecord fromCursor(Cursor cursor) {
        Driver driver = new Driver();
        driver.driverId = cursor.getString(cursor.getColumnIndexOrThrow("DRIVER_ID"));
        driver.firstName = cursor.getString(cursor.getColumnIndexOrThrow("FIRST_NAME"));
        return driver;
    }

    @Override
    public Object[] getKeyValues() {
        return new Object[]{driverId};
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String[] getKeyColumns() {
        return new String[]{"DRIVER_ID"};
    }

    @Override
    public boolean isDirty() {
        // Returns true for every instance, while the other records here return false.
        return true;
    }

    @Override
    public String getTableName() {
        return "Driver";
    }

    @Override
    public String toString() {
        return firstName;
    }
}
