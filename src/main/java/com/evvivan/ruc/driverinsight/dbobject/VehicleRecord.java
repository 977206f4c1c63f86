/*
 * Maps one vehicle between JSON (through the Gson field names), the SQLite Vehicle table and a
 * Java object. getCreateTableSql and onUpgrade define the table, toContentValues turns the fields
 * into a row for writing, and fromCursor builds a fresh record from a row. refreshState is a bit
 * set of refresh flags with its own marker for the empty set, changed through toggleFlag and
 * resetRefreshState. refreshStateChanged records those changes so that toContentValues writes
 * REFRESH_STATE only when it was touched. Updates locate a row through getKeyColumns and
 * getKeyValues, which must stay in the same order.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

/**
 * DB Record for Vehicle Table
 *
 */
public class VehicleRecord implements DbRecord {
    @SerializedName("name")
    public String vehicleName;

    @SerializedName("make")
    public String make;

    @SerializedName("model")
    public String model;

    @SerializedName("year")
    public String year;

    @SerializedName("vin")
    public String vin;

    @SerializedName("serialNum")
    public String serialNumber;

    @SerializedName("vehicleId")
    public String vehicleId;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lon")
    public double lng;

    @SerializedName("isVehicleFaulty")
    public String isVehicleFaulty;

    @SerializedName("batteryVoltageVal")
    public String batteryVoltage;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName(value = "eventType")
    public String eventType;

    @SerializedName(value = "deviceType")
    public int deviceType;

    @SerializedName(value = "beaconMacAddress")
    public String beaconMacAddress;
    /**
     * Starts at 0xF with the four low flags set. Zero is never kept: toggleFlag replaces an
     * all-clear result with 0x63, and fromCursor reads a stored 0 back as 0xF.
     */
    public int refreshState = 0xF; // refresh flags; 0x63 means no flag is set

    /**
     * Fills USER_NAME_PRIMARY, which is part of the primary key and NOT NULL, so it must be set
     * before the record is written.
     */
    public String userName;

    /**
     * Set by toggleFlag and resetRefreshState, and cleared by toContentValues once REFRESH_STATE
     * has been put into the values.
     */
    private boolean refreshStateChanged;

    /**
     * True only if every bit of flag is set. Example: refreshState 0xE with flag 0x1 gives 0xE &
     * 0x1 = 0, so false; with flag 0x6 it gives 0x6, so true. The marker 0x63 answers false for
     * any flag rather than having its bits tested.
     */
    public boolean hasFlag(int flag) {
        if(refreshState == 0x63) {
            return false;
        } else {
            return (flag == (refreshState & flag));
        }
    }


    /**
     * Flips the given bits. Example: from 0x63 the value first becomes 0, and toggling 0x2 then
     * gives 0x2. From 0xF, toggling 0xF gives 0, which is stored as 0x63 so that hasFlag reports
     * nothing set.
     */
    public void toggleFlag(int flag) {
        refreshStateChanged = true;
        if(refreshState == 0x63) {
            refreshState = 0x0;
        }
        refreshState ^= flag;

        if(refreshState == 0x0) {
            refreshState = 0x63;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCreateTableSql() {
        // The key is VEHICLE_ID, USER_NAME_PRIMARY and VEHICLE_NAME, all NOT NULL, so a row with
        // any of them null is rejected.
        StringBuffer table = new StringBuffer("CREATE TABLE IF NOT EXISTS ")
                .append("Vehicle").append(" (")
                .append("USER_NAME_PRIMARY").append(" TEXT NOT NULL, ")
                .append("VEHICLE_NAME").append(" TEXT NOT NULL, ")
                .append("MAKE").append(" TEXT, ")
                .append("MODEL").append(" TEXT, ")
                .append("YEAR").append(" TEXT, ")
                .append("VIN").append(" TEXT, ")
                .append("SERIAL_NUMBER").append(" TEXT, ")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("LAT").append(" TEXT, ")
                .append("REFRESH_STATE").append(" TEXT, ")
                .append("LNG").append(" TEXT, ")
                .append("IS_VEHICLE_FAULTY").append(" TEXT, ")
                .append("BATTERY_VOLTAGE").append(" TEXT, ")
                .append("DEVICE_ID").append(" TEXT, ")
                .append("DEVICE_TYPE").append(" TEXT, ")
                .append("EVENT_TYPE").append(" TEXT, ")
                .append("BEACON_MAC_ADDRESS").append(" TEXT, ")
                .append("PRIMARY KEY (").append("VEHICLE_ID")
                .append(", ").append("USER_NAME_PRIMARY")
                .append(", ").append("VEHICLE_NAME")
                .append(")")
                .append(");");

        return table.toString();
    }

    /**
     * Sets all four flags again and marks the state changed, so the next toContentValues writes
     * it.
     */
    public void resetRefreshState() {
        refreshStateChanged = true;
        refreshState = 0xF;
    }

    @Override
    public String toString() {
        return this.year + " " + this.make + " " + this.model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the table and recreate if the db version is bumped up
        db.execSQL("DROP TABLE IF EXISTS Vehicle");
        // Every version change discards all stored vehicles, because the table is dropped before
        // it is created again.
        db.execSQL(getCreateTableSql());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DbRecord fromCursor(Cursor cursor) {
        // Builds a new record and leaves the receiver untouched. getColumnIndexOrThrow throws if a
        // column is absent from the cursor's projection.
        VehicleRecord vehicleRecord = new VehicleRecord();
        vehicleRecord.userName = cursor.getString(cursor.getColumnIndexOrThrow("USER_NAME_PRIMARY"));
        vehicleRecord.vehicleName = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_NAME"));
        vehicleRecord.make = cursor.getString(cursor.getColumnIndexOrThrow("MAKE"));
        vehicleRecord.model = cursor.getString(cursor.getColumnIndexOrThrow("MODEL"));
        vehicleRecord.year = cursor.getString(cursor.getColumnIndexOrThrow("YEAR"));
        vehicleRecord.vin = cursor.getString(cursor.getColumnIndexOrThrow("VIN"));
        vehicleRecord.serialNumber = cursor
                .getString(cursor.getColumnIndexOrThrow("SERIAL_NUMBER"));
        vehicleRecord.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        // LAT and LNG are declared TEXT, but they are read here as doubles and written as double
        // values in toContentValues.
        vehicleRecord.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("LAT"));
        vehicleRecord.lng = cursor.getDouble(cursor.getColumnIndexOrThrow("LNG"));
        vehicleRecord.isVehicleFaulty = cursor
                .getString(cursor.getColumnIndexOrThrow("IS_VEHICLE_FAULTY"));
        vehicleRecord.batteryVoltage = cursor
                .getString(cursor.getColumnIndexOrThrow("BATTERY_VOLTAGE"));
        vehicleRecord.deviceId = cursor
                .getString(cursor.getColumnIndexOrThrow("DEVICE_ID"));
        vehicleRecord.deviceType = cursor
                .getInt(cursor.getColumnIndexOrThrow("DEVICE_TYPE"));

        vehicleRecord.eventType = cursor
                .getString(cursor.getColumnIndexOrThrow("EVENT_TYPE"));
        vehicleRecord.beaconMacAddress = cursor
                .getString(cursor.getColumnIndexOrThrow("BEACON_MAC_ADDRESS"));

        // Neither toggleFlag nor resetRefreshState leaves 0 in refreshState, so a stored 0 is read
        // as the default 0xF with all flags set.
        if(cursor.getInt(cursor.getColumnIndexOrThrow("REFRESH_STATE")) == 0x00) {
            vehicleRecord.refreshState = 0xF;
        } else {
            vehicleRecord.refreshState = cursor.getInt(cursor.getColumnIndexOrThrow("REFRESH_STATE"));
        }

        return vehicleRecord;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("USER_NAME_PRIMARY", userName);
        values.put("VEHICLE_NAME", vehicleName);
        values.put("MAKE", make);
        values.put("MODEL", model);
        values.put("YEAR", year);
        values.put("VIN", vin);
        values.put("SERIAL_NUMBER", serialNumber);
        values.put("VEHICLE_ID", vehicleId);
        values.put("LAT", lat);
        values.put("LNG", lng);
        values.put("IS_VEHICLE_FAULTY", isVehicleFaulty);
        values.put("BATTERY_VOLTAGE", batteryVoltage);
        values.put("DEVICE_ID", deviceId);
        values.put("DEVICE_TYPE", deviceType);
        values.put("EVENT_TYPE", eventType);
        values.put("BEACON_MAC_ADDRESS", beaconMacAddress);

        // Writing the flag state only when it changed keeps an update from overwriting a stored
        // REFRESH_STATE with this object's value. Clearing refreshStateChanged here means a second
        // call without a new change leaves the column out.
        if(refreshStateChanged) {
            values.put("REFRESH_STATE", refreshState);
            refreshStateChanged = false;
        }

        return values;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getKeyValues() {
        // pk for an update is the userName and vehicleId
        return new Object[]{userName, vehicleId};
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getKeyColumns() {
        // The order must match getKeyValues: userName binds USER_NAME_PRIMARY and vehicleId binds
        // VEHICLE_ID.
        return new String[]{
                "USER_NAME_PRIMARY",
                "VEHICLE_ID"
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDirty() {
        // Returns false for every record; refresh-state changes are tracked by refreshStateChanged
        // instead.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableName() {
        return "Vehicle";
    }
}
