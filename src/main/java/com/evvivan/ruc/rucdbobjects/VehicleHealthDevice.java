/*
 * Describes the device fitted to one vehicle: its serial number, type, firmware and configuration
 * versions, last contact time, active and inactive day counts, a current-activity value and a
 * battery alert value. The object is filled from JSON through Gson and stored as a SQLite row.
 * getCreateTableSql, toContentValues and fromCursor all use the same column constants, whose
 * values equal the JSON keys except for the vehicle id column, "VehicleID". The vehicle id alone
 * is the primary key, so the table holds at most one row per vehicle.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class VehicleHealthDevice implements DbRecord {

    public String vehicleId;
    @SerializedName("serialNum")
    public String serialNum;
    @SerializedName("deviceType")
    public String deviceType;
    @SerializedName("firmwareVersion")
    public String firmwareVersion;
    @SerializedName("configVersion")
    public String configVersion;
    /**
     * The only numeric field; it is stored through ContentValues as a long and read back with
     * getLong.
     */
    @SerializedName("lastContactDate")
    public long lastContactDate;
    /**
     * Kept as a string, like the day counts below; nothing here parses it into a boolean or a
     * number.
     */
    @SerializedName("deviceCurrentlyActive")
    public String deviceCurrentlyActive;
    @SerializedName("noOfActiveDays")
    public String noOfActiveDays;
    @SerializedName("noOfInActiveDays")
    public String noOfInActiveDays;
    @SerializedName("dtcBatteryAlert")
    public String dtcBatteryAlert;

    @Override
    public String getCreateTableSql() {
        StringBuffer sb = new StringBuffer(CREATE_TBL);
        // All ten columns are TEXT with no NOT NULL. Their order here differs from the put order
        // in toContentValues, which has no effect because ContentValues is keyed by name.
        sb.append(getTableName()).append(SPACE).append("(").append(VEHICLE_HEALTH_DETAILS_VEHICLE_ID).append(
                " TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DEVICE_SERIAL_NUMBER).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_FIMRWARE_VERSION).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_CONFIG_VERSION).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_LAST_DEVICE_CONTACT).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DEVICE_TYPE).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_NO_OF_ACTIVE_DAYS).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_NO_OF_INACTIVE_DAYS).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DEVCE_CURR_ACTIVE).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DEVCIE_BATTERY_ALERT).append(" TEXT, ");
        sb.append("PRIMARY KEY (").append(VEHICLE_HEALTH_DETAILS_VEHICLE_ID).append("));");
        return sb.toString();
    }

    @Override
    public String toString() {
        // Debug text; string fields are wrapped in single quotes, while the long lastContactDate
        // is not.
        return "VehicleHealthDevice{" +
                "vehicleId='" + vehicleId + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", configVersion='" + configVersion + '\'' +
                ", lastContactDate=" + lastContactDate +
                ", deviceCurrentlyActive='" + deviceCurrentlyActive + '\'' +
                ", noOfActiveDays='" + noOfActiveDays + '\'' +
                ", noOfInActiveDays='" + noOfInActiveDays + '\'' +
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
        // Maps each field to its column; a null string field is stored as SQL NULL.
        ContentValues cv = new ContentValues();

        cv.put(VEHICLE_HEALTH_DETAILS_VEHICLE_ID, this.vehicleId);
        cv.put(VEHICLE_HEALTH_DETAILS_DEVICE_SERIAL_NUMBER, this.serialNum);
        cv.put(VEHICLE_HEALTH_DETAILS_DEVICE_TYPE, this.deviceType);
        cv.put(VEHICLE_HEALTH_DETAILS_FIMRWARE_VERSION, this.firmwareVersion);
        cv.put(VEHICLE_HEALTH_DETAILS_CONFIG_VERSION, this.configVersion);
        cv.put(VEHICLE_HEALTH_DETAILS_LAST_DEVICE_CONTACT, this.lastContactDate);
        cv.put(VEHICLE_HEALTH_DETAILS_DEVCE_CURR_ACTIVE, this.deviceCurrentlyActive);
        cv.put(VEHICLE_HEALTH_DETAILS_NO_OF_ACTIVE_DAYS, this.noOfActiveDays);
        cv.put(VEHICLE_HEALTH_DETAILS_NO_OF_INACTIVE_DAYS, this.noOfInActiveDays);
        cv.put(VEHICLE_HEALTH_DETAILS_DEVCIE_BATTERY_ALERT, this.dtcBatteryAlert);
        return cv;
    }

    @Override
    public DbRecord fromCursor(final Cursor cursor) {
        // Builds a new instance from the cursor's current row and leaves this one untouched;
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select a
        // column.
        VehicleHealthDevice healthDetails = new VehicleHealthDevice();
        healthDetails.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_VEHICLE_ID));
        healthDetails.serialNum = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DEVICE_SERIAL_NUMBER));
        healthDetails.deviceType = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DEVICE_TYPE));
        healthDetails.firmwareVersion = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_FIMRWARE_VERSION));
        healthDetails.configVersion = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_CONFIG_VERSION));
        // Read with getLong to match the long that toContentValues writes.
        healthDetails.lastContactDate = cursor.getLong(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_LAST_DEVICE_CONTACT));
        healthDetails.deviceCurrentlyActive = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DEVCE_CURR_ACTIVE));
        healthDetails.noOfActiveDays = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_NO_OF_ACTIVE_DAYS));
        healthDetails.noOfInActiveDays = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_NO_OF_INACTIVE_DAYS));
        healthDetails.dtcBatteryAlert = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DEVCIE_BATTERY_ALERT));
        return healthDetails;
    }

    @Override
    public String getTableName() {
        return "VehicleHealthDevice";
    }

    @Override
    public Object[] getKeyValues() {
        return new Object[] { this.vehicleId };
    }

    /**
     * Shared prefix; IF NOT EXISTS lets getCreateTableSql be called again on an existing database
     * without error.
     */
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS ";
    public static final String SPACE = " ";

    /**
     * Column names. They are public, so they can be used outside this class, and each equals the
     * JSON key of its field except "VehicleID".
     */
    public static final String VEHICLE_HEALTH_DETAILS_VEHICLE_ID = "VehicleID";
    public static final String VEHICLE_HEALTH_DETAILS_FIMRWARE_VERSION = "firmwareVersion";
    public static final String VEHICLE_HEALTH_DETAILS_CONFIG_VERSION = "configVersion";
    public static final String VEHICLE_HEALTH_DETAILS_LAST_DEVICE_CONTACT = "lastContactDate";
    public static final String VEHICLE_HEALTH_DETAILS_DEVICE_SERIAL_NUMBER = "serialNum";
    public static final String VEHICLE_HEALTH_DETAILS_DEVICE_TYPE = "deviceType";
    public static final String VEHICLE_HEALTH_DETAILS_NO_OF_ACTIVE_DAYS = "noOfActiveDays";
    public static final String VEHICLE_HEALTH_DETAILS_NO_OF_INACTIVE_DAYS = "noOfInActiveDays";

    /**
     * These two constants supply the last two columns of getCreateTableSql.
     */
    public static final String VEHICLE_HEALTH_DETAILS_DEVCE_CURR_ACTIVE = "deviceCurrentlyActive";
    public static final String VEHICLE_HEALTH_DETAILS_DEVCIE_BATTERY_ALERT = "dtcBatteryAlert";


    /**
     * Empty: no migration steps exist for this table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
