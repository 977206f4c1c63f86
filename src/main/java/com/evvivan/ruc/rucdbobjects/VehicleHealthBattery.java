/*
 * Holds battery details for one vehicle. The object is filled from JSON through Gson field names
 * and kept as one SQLite row per vehicle, because the vehicle id alone is the primary key.
 * toContentValues and fromCursor map the five fields to and from columns. Each column name equals
 * its field's JSON key, except the vehicle id column, which is "VehicleID".
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class VehicleHealthBattery implements DbRecord {

    public String vehicleId;
    @SerializedName("batteryVoltageVal")
    public String batteryVoltageVal;
    @SerializedName("eventType")
    public String eventType;
    @SerializedName("lastBatteryEventTime")
    public long lastBatteryEventTime;
    @SerializedName("noOfObdEventsCurMonth")
    public String noOfObdEventsCurMonth;

    @Override
    public String getCreateTableSql() {
        StringBuffer sb = new StringBuffer(CREATE_TBL);
        // Every column is TEXT, none is NOT NULL, and the key is the vehicle id alone.
        sb.append(getTableName()).append(SPACE).append("(").append(VEHICLE_HEALTH_DETAILS_VEHICLE_ID).append(
                " TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_BATTERY_VOLTAGE_VAL).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_EVENT_TYPE).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_LAST_EVENT_TIME).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_NO_OF_EVENTS).append(" TEXT, ");
        sb.append("PRIMARY KEY (").append(VEHICLE_HEALTH_DETAILS_VEHICLE_ID).append("));");
        return sb.toString();
    }

    @Override
    public String toString() {
        // Debug text; batteryVoltageVal is printed without quotes, unlike the other string fields.
        return "VehicleHealthBattery{" +
                "vehicleId='" + vehicleId + '\'' +
                ", batteryVoltageVal=" + batteryVoltageVal +
                ", eventType='" + eventType + '\'' +
                ", lastBatteryEventTime='" + lastBatteryEventTime + '\'' +
                ", noOfObdEventsCurMonth='" + noOfObdEventsCurMonth + '\'' +
                '}';
    }

    @Override
    public boolean isDirty() {
        // Always false; no field here tracks edits.
        return false;
    }

    /**
     * The key column; it has to stay in step with getKeyValues().
     */
    @Override
    public String[] getKeyColumns() {
        return new String[] { VEHICLE_HEALTH_DETAILS_VEHICLE_ID };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(VEHICLE_HEALTH_DETAILS_VEHICLE_ID, this.vehicleId);
        cv.put(VEHICLE_HEALTH_DETAILS_BATTERY_VOLTAGE_VAL, this.batteryVoltageVal);
        cv.put(VEHICLE_HEALTH_DETAILS_EVENT_TYPE, this.eventType);
        // The long time value is written as a number, and fromCursor reads it back with getLong.
        cv.put(VEHICLE_HEALTH_DETAILS_LAST_EVENT_TIME, this.lastBatteryEventTime);
        cv.put(VEHICLE_HEALTH_DETAILS_NO_OF_EVENTS, this.noOfObdEventsCurMonth);
        return cv;
    }

    @Override
    public DbRecord fromCursor(final Cursor cursor) {
        // Builds a new instance from the cursor's current row and leaves this object untouched; a
        // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
        VehicleHealthBattery healthDetails = new VehicleHealthBattery();
        healthDetails.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_VEHICLE_ID));
        healthDetails.batteryVoltageVal = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_BATTERY_VOLTAGE_VAL));
        healthDetails.eventType = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_EVENT_TYPE));
        healthDetails.lastBatteryEventTime = cursor.getLong(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_LAST_EVENT_TIME));
        healthDetails.noOfObdEventsCurMonth = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_NO_OF_EVENTS));
        return healthDetails;
    }

    @Override
    public String getTableName() {
        return "VehicleHealthBattery";
    }

    @Override
    public Object[] getKeyValues() {
        return new Object[] { this.vehicleId };
    }

    /**
     * Shared prefix; IF NOT EXISTS makes table creation a no-op when the table already exists.
     */
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS ";
    public static final String SPACE = " ";

    /**
     * Column names; the vehicle id column is also named "VehicleID" in the device and engine
     * tables.
     */
    public static final String VEHICLE_HEALTH_DETAILS_VEHICLE_ID = "VehicleID";
    public static final String VEHICLE_HEALTH_DETAILS_EVENT_TYPE = "eventType";
    public static final String VEHICLE_HEALTH_DETAILS_BATTERY_VOLTAGE_VAL = "batteryVoltageVal";
    public static final String VEHICLE_HEALTH_DETAILS_LAST_EVENT_TIME = "lastBatteryEventTime";
    public static final String VEHICLE_HEALTH_DETAILS_NO_OF_EVENTS = "noOfObdEventsCurMonth";

    /**
     * Empty: no migration steps exist for this table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
