/*
 * Holds one vehicle assigned to a device, filled by Gson from the deviceId, vehicleName,
 * vehicleMake, vehicleModel, vehicleYear and vehicleId keys. It implements DbRecord under the
 * ASSIGNED_VEHICLE table name; its conversion, key and schema methods return null.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class AssignedVehicle implements DbRecord<AssignedVehicle>{

    /** The device id */
    @SerializedName("deviceId")
    public String deviceId;

    /** vehicle name */
    @SerializedName("vehicleName")
    public String vehicleName;

    /** vehicle make */
    @SerializedName("vehicleMake")
    public String vehicleMake;

    /** vehicle model */
    @SerializedName("vehicleModel")
    public String vehicleModel;

    /** vehicle year */
    @SerializedName("vehicleYear")
    public String vehicleYear;


    /** The vehicle Id */
    @SerializedName("vehicleId")
    public String vehicleId;

    /**
     * Prints every field, with make, model and year under those shorter labels, for example
     * "AssignedVehicle [deviceId=d1, vehicleName=Van, make=..."; null fields print as "null".
     */
    @Override
    public String toString() {
        return "AssignedVehicle [deviceId=" + deviceId + ", vehicleName=" + vehicleName + ", make=" + vehicleMake + ", model=" + vehicleModel + ", year=" + vehicleYear
                + ", vehicleId=" + vehicleId + "]";
    }

    @Override
    public AssignedVehicle fromCursor(Cursor cur) {
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public Object[] getKeyValues() {
        return null;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public String getCreateTableSql() {
        return null;
    }


    @Override
    public String[] getKeyColumns() {
        return null;
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    @Override
    public String getTableName() {
        return "ASSIGNED_VEHICLE";
    }
}
