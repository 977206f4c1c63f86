/*
 * Holds mileage, fuel and cost figures for a vehicle, together with netRuc, make, model, year and
 * VIN. The object is parsed by Gson and stored in the VEHICLE_INFO table, keyed on vehicle id and
 * vehicle name. toContentValues and fromCursor copy thirteen persisted fields between the object
 * and a row; showName is never written or read. onUpgrade adds the NET_RUC column to tables from
 * databases older than version 24, so any new column needs both a place in getCreateTableSql and
 * an upgrade step.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleInfo implements DbRecord {
    @SerializedName(value = "vehicleId")
    @Expose(deserialize = false, serialize = false)
    public String vehicleId;
    @SerializedName(value = "vehicleName")
    public String vehicleName;
    /**
     * These boxed Float fields can be null; ContentValues stores a null Float as SQL NULL.
     */
    @SerializedName(value = "taxableMiles")
    public Float taxableMiles;
    @SerializedName(value = "nonTaxableMiles")
    public Float nonTaxableMiles;
    @SerializedName(value = "fuelConsumed")
    public Float fuelConsumed;
    @SerializedName(value = "mileageCost")
    public Float mileageCost;
    @SerializedName(value = "fuelRebate")
    public Float fuelRebate;
    @SerializedName(value = "fuelCost")
    public Float fuelCost;
    @SerializedName(value = "make")
    public String make;
    @SerializedName(value = "model")
    public String model;
    @SerializedName(value = "year")
    public String year;
    @SerializedName(value = "vin")
    public String vin;
    @SerializedName(value = "netRuc")
    public Float netRuc;
    // not stored in the database
    public String showName;

    /**
     * Returns the whole CREATE TABLE statement. NET_RUC is part of it for new databases, while
     * onUpgrade adds it when upgrading from version 23 or older.
     */
    public String getCreateTableSql() {
        // The key is the pair of id and name, so one vehicle id may appear under several names.
        return new StringBuffer(CREATE_TBL).append(getTableName()).append(" (").append(VEHICLE_INFO_ID).append(
                " TEXT NOT NULL, ").append(VEHICLE_INFO_NAME).
                append(" TEXT NOT NULL, ").append(TAXABLE_MILES).append(" REAL, ").append(NON_TAXABLE_MILES).
                append(" REAL, ").append(FUEL_CONSUMED).append(" REAL, ").append(FUEL_REBATE).append(" REAL, ").
                append(MILEAGE_COST).append(" REAL, ")
                .append(FUEL_COST).append(" REAL, ")
                .append(VEHICLE_MODEL_YEAR).append(" TEXT, ")
                .append(VEHICLE_MAKE).append(" TEXT, ")
                .append(VEHICLE_MODEL).append(" TEXT, ")
                .append(VEHICLE_VIN).append(" TEXT, ")
                .append(VEHICLE_NET_RUC).append(" REAL, ")
                .append("PRIMARY KEY (").append(VEHICLE_INFO_ID).append(",").append(VEHICLE_INFO_NAME).append("));").
                 toString();
    }

    public String toString() {
        // Debug text with only the identifying fields; none of the mileage or cost values is
        // printed.
        return "VehicleInfo{" +
                "vin='" + vin + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", vehicleName='" + vehicleName + '\'' +
                ", make='" + make + '\'' +
                ", showName='" + showName + '\'' +
                '}';
    }

    public boolean isDirty() {
        // Always false; no field here tracks edits.
        return false;
    }

    public String[] getKeyColumns() {
        // Order must match getKeyValues: id first, then name.
        return new String[]{ VEHICLE_INFO_ID, VEHICLE_INFO_NAME };
    }

    public ContentValues toContentValues() {
        // Writes all thirteen persisted fields; showName is left out.
        ContentValues cv = new ContentValues();
        cv.put(VEHICLE_INFO_ID, vehicleId);
        cv.put(VEHICLE_INFO_NAME, vehicleName);
        cv.put(TAXABLE_MILES, taxableMiles);
        cv.put(NON_TAXABLE_MILES, nonTaxableMiles);
        cv.put(FUEL_CONSUMED, fuelConsumed);
        cv.put(MILEAGE_COST, mileageCost);
        cv.put(FUEL_REBATE, fuelRebate);
        cv.put(FUEL_COST, fuelCost);
        cv.put(VEHICLE_MODEL_YEAR, year);
        cv.put(VEHICLE_MAKE, make);
        cv.put(VEHICLE_MODEL, model);
        cv.put(VEHICLE_VIN, vin);
        cv.put(VEHICLE_NET_RUC, netRuc);
        return cv;
    }

    public DbRecord fromCursor(final Cursor cursor) {
        // Builds a new instance from the cursor's current row and leaves this one untouched;
        // showName stays null on the result.
        VehicleInfo c = new VehicleInfo();
        c.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_INFO_ID));
        c.vehicleName = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_INFO_NAME));
        // getFloat returns a primitive float, which is autoboxed into the Float field.
        c.taxableMiles = cursor.getFloat(cursor.getColumnIndexOrThrow(TAXABLE_MILES));
        c.nonTaxableMiles = cursor.getFloat(cursor.getColumnIndexOrThrow(NON_TAXABLE_MILES));
        c.fuelConsumed = cursor.getFloat(cursor.getColumnIndexOrThrow(FUEL_CONSUMED));
        c.mileageCost = cursor.getFloat(cursor.getColumnIndexOrThrow(MILEAGE_COST));
        c.fuelRebate = cursor.getFloat(cursor.getColumnIndexOrThrow(FUEL_REBATE));
        c.fuelCost = cursor.getFloat(cursor.getColumnIndexOrThrow(FUEL_COST));
        c.year = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_MODEL_YEAR));
        c.make = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_MAKE));
        c.model = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_MODEL));
        c.vin = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_VIN));
        c.netRuc = cursor.getFloat(cursor.getColumnIndexOrThrow(VEHICLE_NET_RUC));
        return c;
    }

    /**
     * onUpgrade hard-codes the same "VEHICLE_INFO" string.
     */
    public String getTableName() {
        return "VEHICLE_INFO";
    }

    public Object[] getKeyValues() {
        return new Object[]{ this.vehicleId, this.vehicleName };
    }

    /**
     * IF NOT EXISTS leaves an existing table alone, so a new column on an existing table has to be
     * added in onUpgrade instead.
     */
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS ";

    /**
     * Private, unlike the other column names, so code outside this class cannot refer to the id
     * column through this constant.
     */
    private static final String VEHICLE_INFO_ID = "VEHICLE_ID";
    public static final String VEHICLE_INFO_NAME = "VEHICLE_NAME";
    public static final String TAXABLE_MILES = "TAXABLE_MILES";
    /**
     * The column text is NOT_TAXABLE_MILES while the constant is named NON_TAXABLE_MILES; raw SQL
     * has to use the column text.
     */
    public static final String NON_TAXABLE_MILES = "NOT_TAXABLE_MILES";
    public static final String FUEL_CONSUMED = "FUEL_CONSUMED";
    public static final String FUEL_REBATE = "FUEL_REBATE";
    public static final String MILEAGE_COST = "MILEAGE_COST";
    /**
     * onUpgrade adds this column to databases older than version 24.
     */
    public static final String VEHICLE_NET_RUC = "NET_RUC";
    public static final String FUEL_COST = "FUEL_COST";

    // vehicle details
    public static final String VEHICLE_MODEL_YEAR = "YEAR";
    public static final String VEHICLE_MAKE = "MAKE";
    public static final String VEHICLE_MODEL = "MODEL";
    public static final String VEHICLE_VIN = "VIN";

    /**
     * Example: upgrading from 22 to 24 or from 23 to 25 runs the ALTER, while upgrading from 24 to
     * 25 skips it, because tables from version 24 on are created with NET_RUC already.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when upgrading from 23 or older to 24 or later.
        if (oldVersion <= 23 && newVersion >= 24) {
            // the NET_RUC column exists from database version 24 on
           db.execSQL("ALTER TABLE VEHICLE_INFO ADD COLUMN " + VehicleInfo.VEHICLE_NET_RUC + " REAL");
        }
    }
}
