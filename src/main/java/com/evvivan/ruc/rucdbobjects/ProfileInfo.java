/*
 * Maps one vehicle profile between three forms: Gson fills the public fields from JSON using the
 * SerializedName keys, toContentValues turns them into a row of the PROFILE_INFO table, and
 * fromCursor builds a fresh instance back from such a row. Several fields are stored under column
 * names unlike their own: mileage goes to ODOMETER, fuelCost to MILES, mpg to EPA_MPG_AVG and
 * fuelRebate to MILES_ON_DEVICE. The table keeps one row per vehicle keyed by VEHICLE_ID, and
 * onUpgrade rebuilds it from getCreateTableSql.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Vehicle profile record, deserialized via Gson and stored in the PROFILE_INFO table.
 * 
 */
public class ProfileInfo implements DbRecord
{
    /**
     * Expose is honored only by a Gson built with excludeFieldsWithoutExposeAnnotation; a default
     * Gson ignores it and reads vehicleId from the vehicleId key like any other field, while in
     * that excluding mode every field here without Expose would be skipped as well.
     */
    @Expose(serialize = false, deserialize = false)
    @SerializedName("vehicleId")
    public String vehicleId;
    @SerializedName("make")
    public String make;
    @SerializedName("model")
    public String model;
    @SerializedName("year")
    public String MYRYear;
    @SerializedName("vin")
    public String VIN;
    @SerializedName("initialOdometerReading")
    public String mileage;
    @SerializedName("mileagePerGallon")
    public String mpg;
    @SerializedName("name")
    public String name;
    /**
     * Boxed Long, so a missing JSON value stays null and toContentValues then writes SQL NULL to
     * ENROLLED_DATE.
     */
    @SerializedName("createdAt")
    public Long enrolledDate;
    @SerializedName("trimLevel")
    public String trimLevel;
    @SerializedName("fuelCost")
    public String fuelCost; // MILES
    @SerializedName("fuelType")
    public String fuelType;
    @SerializedName("engineSize")
    public String engineSize;
    @SerializedName("cylinders")
    public String cylinders;
    @SerializedName("fuelRebate")
    public String fuelRebate;
    @SerializedName("serialNum")
    public String serialNumber;
    @SerializedName("imei_meid")
    public String imeiNumber;
    @SerializedName("gpsColl")
    public String gpsColl;
    /**
     * Primitive int, so it is 0 when the JSON omits vehicleWeight and never null when written by
     * toContentValues.
     */
    @SerializedName("vehicleWeight")
    public int vehicleWeight;
    @SerializedName("transmissionType")
    public String transmType;
    @SerializedName("vehicleApprovalDate")
    public Long vehicleApprovalDate;
    @SerializedName("managerName")
    public String managerName;
    @SerializedName("beaconMacAddress")
    public String macId;

    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        // Returns a new instance filled from the cursor's current row and leaves this one
        // untouched, so the caller must position the cursor first; getColumnIndexOrThrow throws
        // IllegalArgumentException if any listed column is absent, so the query must select every
        // column used here.
        ProfileInfo profile = new ProfileInfo();
        profile.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));

        profile.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        profile.make = cursor.getString(cursor.getColumnIndexOrThrow("MAKE"));
        profile.model = cursor.getString(cursor.getColumnIndexOrThrow("MODEL"));
        profile.MYRYear = cursor.getString(cursor.getColumnIndexOrThrow("YEAR"));
        profile.VIN = cursor.getString(cursor.getColumnIndexOrThrow("VIN"));
        profile.mileage = cursor.getString(cursor.getColumnIndexOrThrow("ODOMETER"));
        profile.fuelCost = cursor.getString(cursor.getColumnIndexOrThrow("MILES"));

        profile.trimLevel = cursor.getString(cursor.getColumnIndexOrThrow("TRIM_LEVEL"));
        // Both date columns are declared TEXT, so SQLite stores the written Long as text under
        // that affinity and getLong converts it back to a number on read.
        profile.enrolledDate = cursor.getLong(cursor.getColumnIndexOrThrow("ENROLLED_DATE"));
        profile.vehicleApprovalDate = cursor.getLong(cursor.getColumnIndexOrThrow("VEHICLE_APPROVAL_DATE"));
        profile.mpg = cursor.getString(cursor.getColumnIndexOrThrow("EPA_MPG_AVG"));
        // The column is REAL, so a weight of 3500 is stored as 3500.0 and getInt returns 3500
        // again.
        profile.vehicleWeight = cursor.getInt(cursor.getColumnIndexOrThrow("GROSS_VEHICLE_WEIGHT"));
        profile.fuelType = cursor.getString(cursor.getColumnIndexOrThrow("FUEL_TYPE"));
        profile.cylinders = cursor.getString(cursor.getColumnIndexOrThrow("CYLINDERS"));

        profile.fuelRebate = cursor.getString(cursor.getColumnIndexOrThrow("TRANSMISSION"));
        profile.engineSize = cursor.getString(cursor.getColumnIndexOrThrow("ENGINE_SIZE"));
        profile.transmType = cursor.getString(cursor.getColumnIndexOrThrow("TRANSMISSION"));
        profile.imeiNumber = cursor.getString(cursor.getColumnIndexOrThrow("IMEI"));
        profile.serialNumber = cursor.getString(cursor.getColumnIndexOrThrow("SERIAL_NUMBER"));
        profile.fuelRebate = cursor.getString(cursor.getColumnIndexOrThrow("MILES_ON_DEVICE"));
        profile.gpsColl = cursor.getString(cursor.getColumnIndexOrThrow("GPS_COLLECTION"));
        profile.managerName = cursor.getString(cursor.getColumnIndexOrThrow("MANAGER_NAME"));
        profile.macId = cursor.getString(cursor.getColumnIndexOrThrow("BEACON_MAC_ADDRESS"));

        return profile;
    }

    /**
     * Column names here must match those read in fromCursor and created in getCreateTableSql, or
     * writing these values fails.
     */
    @Override
    public ContentValues toContentValues()
    {
        // ContentValues.put accepts null, so any unset String or Long field is written as SQL
        // NULL; VEHICLE_ID is the only NOT NULL column, so vehicleId must be set before the row is
        // inserted.
        ContentValues values = new ContentValues();
        values.put("VEHICLE_ID", vehicleId);
        values.put("NAME", name);
        values.put("MAKE", make);
        values.put("MODEL", model);
        values.put("YEAR", MYRYear);
        values.put("VIN", VIN);
        values.put("ODOMETER", mileage);
        values.put("MILES", fuelCost);
        values.put("TRIM_LEVEL", trimLevel);
        values.put("ENROLLED_DATE", enrolledDate);
        values.put("EPA_MPG_AVG", mpg);
        values.put("GROSS_VEHICLE_WEIGHT", vehicleWeight);
        values.put("FUEL_TYPE", fuelType);
        values.put("CYLINDERS", cylinders);
        values.put("TRANSMISSION", transmType);
        values.put("ENGINE_SIZE", engineSize);
        values.put("IMEI", imeiNumber);
        values.put("SERIAL_NUMBER", serialNumber);

        values.put("MILES_ON_DEVICE", fuelRebate);
        values.put("GPS_COLLECTION", gpsColl);
        values.put("MANAGER_NAME", managerName);
        values.put("BEACON_MAC_ADDRESS", macId);
        values.put("VEHICLE_APPROVAL_DATE", vehicleApprovalDate);
        return values;
    }

    /**
     * VEHICLE_ID is the only key, so there is one row per vehicle.
     */
    @Override
    public String getCreateTableSql()
    {
        // Twenty-three columns, all TEXT except GROSS_VEHICLE_WEIGHT as REAL, with the PRIMARY KEY
        // clause after the column list; IF NOT EXISTS leaves an existing table as it is, so a
        // changed column list here does not alter a table already created.
        StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ").append("NAME").append(" TEXT , ")
                .append("MAKE").append(" TEXT, ").append("MODEL").append(" TEXT, ")
                .append("YEAR").append(" TEXT, ").append("VIN").append(" TEXT, ")
                .append("ODOMETER").append(" TEXT, ").append("MILES").append(" TEXT, ")
                .append("TRIM_LEVEL").append(" TEXT , ").append("ENROLLED_DATE").append(" TEXT , ")
                .append("EPA_MPG_AVG").append(" TEXT, ").append("GROSS_VEHICLE_WEIGHT")
                .append(" REAL, ").append("FUEL_TYPE").append(" TEXT, ").append("CYLINDERS")
                .append(" TEXT, ").append("TRANSMISSION").append(" TEXT, ").append("ENGINE_SIZE")
                .append(" TEXT, ").append("IMEI").append(" TEXT, ").append("SERIAL_NUMBER")
                .append(" TEXT, ").append("BEACON_MAC_ADDRESS").append(" TEXT, ").append("MILES_ON_DEVICE")
                .append(" TEXT, ").append("GPS_COLLECTION").append(" TEXT, ").append("MANAGER_NAME")
                .append(" TEXT, ").append("VEHICLE_APPROVAL_DATE").append(" TEXT , ").append("PRIMARY KEY (")
                .append("VEHICLE_ID").append("));");
        return sb.toString();
    }

    /**
     * Key columns. getKeyValues must return their values in the same order.
     */
    @Override
    public String[] getKeyColumns()
    {
        return new String[] { "VEHICLE_ID" };
    }

    @Override
    public Object[] getKeyValues()
    {
        return new Object[] { vehicleId };
    }

    @Override
    public boolean isDirty()
    {
        // Always false: this record never reports unsaved changes, whatever its fields hold.
        return false;
    }

    @Override
    public String getTableName()
    {
        return "PROFILE_INFO";
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops the table with every stored profile and recreates it empty;
        // oldVersion and newVersion are not consulted, so profile rows are gone until they are
        // written again.
        db.execSQL("DROP TABLE IF EXISTS PROFILE_INFO");
        db.execSQL(getCreateTableSql());
    }
}
