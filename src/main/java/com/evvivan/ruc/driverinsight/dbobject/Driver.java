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
     * Only these JSON fields carry data. Every DbRecord method returns null, so this type has no
     * table or cursor mapping.
     */
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("driverId")
    public String driverId;

    @Override
    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public DbRecord fromCursor(Cursor cursor) {
        return null;
    }

    @Override
    public Object[] getBindArgs() {
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String[] getColumnNames() {
        return null;
    }

    @Override
    public boolean isDirty() {
        // Unlike the other records, this one always reports itself as dirty.
        return true;
    }

    @Override
    public String getPrimaryKeyColumn() {
        return "Driver";
    }

    @Override
    public String toString() {
        // The text form is firstName alone, which is null if the JSON lacks it.
        return firstName;
    }
}
