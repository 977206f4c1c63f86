/*
 * Represents one diagnostic trouble code reported for a vehicle, parsed by Gson and stored in a
 * SQLite table. It carries the code, its short and detailed descriptions, the affected system, the
 * protocol, the severity and repair guidance. Unlike the battery and device tables, which hold one
 * row per vehicle, this table's primary key pairs the entry id with the vehicle id, so one vehicle
 * can hold many code rows. getCreateTableSql, toContentValues and fromCursor share the same
 * fourteen column constants. fromCursor always returns a new object built from the current cursor
 * row.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class VehicleHealthEngine implements DbRecord {

    // repair importance
    @SerializedName("repairImp")
    public String repairImp;
    // causes of the dtc
    @SerializedName("causes")
    public String causes;
    // common occurrence
    @SerializedName("occurrence")
    public String occurrence;
    // symptoms
    @SerializedName("symptoms")
    public String symptoms;
    // technical notes
    @SerializedName("techNotes")
    public String techNotes;
    // unique id of this dtc entry
    public String id;
    // vehicle id of the vehicle to which this dtc belongs to
    public String vehicleId;
    // time of detection of this dtc
    @SerializedName("time")
    public long time;
    // dtc code
    @SerializedName("dtcCode")
    public String dtcCode;
    // dtc short description
    @SerializedName("dtcDesc")
    public String dtcDesc;
    // system of the vehicle to which this dtc is related to
    @SerializedName("dtcVehicleSystem")
    public String dtcVehicleSystem;
    // protocol in which this dtc was transmitted
    @SerializedName("protocol")
    public String protocol;
    // dtc detailed description
    @SerializedName("detailedDesc")
    public String detailedDesc;
    // severity level for this dtc
    @SerializedName("severityLevel")
    public String severityLevel;

    @Override
    public String getCreateTableSql() {
        // StringBuffer assembles the statement piece by piece; SPACE separates the table name from
        // the opening parenthesis.
        StringBuffer sb = new StringBuffer(CREATE_TBL);
        // All fourteen columns are TEXT and none is declared NOT NULL, so any descriptive field
        // may be stored as NULL.
        sb.append(getTableName()).append(SPACE).append("(").append(VEHICLE_HEALTH_DETAILS_ID).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_VEHICLE_ID).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_EVENT_TIME).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_CODE).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_DESC).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_VEHICLE_SYSTEM).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_PROTOCOL).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DETAILED_DESC).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_SEVERITY_LEVEL).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_REPAIR_IMP).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_CAUSES).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_OCCURRANCE).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_SYMPTOMS).append(" TEXT, ");
        sb.append(VEHICLE_HEALTH_DETAILS_DTC_TECH_NOTES).append(" TEXT, ");
        // A composite key of entry id and vehicle id. getKeyColumns() and getKeyValues() list the
        // same two columns in the same order.
        sb.append("PRIMARY KEY (").append(VEHICLE_HEALTH_DETAILS_ID).append(", ");
        // The closing "));" ends both the key list and the column list.
        sb.append(VEHICLE_HEALTH_DETAILS_VEHICLE_ID).append("));");
        return sb.toString();
    }

    @Override
    public String toString() {
        // Debug text listing all fourteen fields; only time, a long, is printed without quotes.
        return "VehicleHealthEngine{" +
                "repairImp='" + repairImp + '\'' +
                ", causes='" + causes + '\'' +
                ", occurrence='" + occurrence + '\'' +
                ", symptoms='" + symptoms + '\'' +
                ", techNotes='" + techNotes + '\'' +
                ", id='" + id + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", time=" + time +
                ", dtcCode='" + dtcCode + '\'' +
                ", dtcDesc='" + dtcDesc + '\'' +
                ", dtcVehicleSystem='" + dtcVehicleSystem + '\'' +
                ", protocol='" + protocol + '\'' +
                ", detailedDesc='" + detailedDesc + '\'' +
                ", severityLevel='" + severityLevel + '\'' +
                '}';
    }

    @Override
    public boolean isDirty() {
        // Always false; no field here tracks edits.
        return false;
    }

    /**
     * The order has to match getKeyValues(), with id first and vehicle id second.
     */
    @Override
    public String[] getKeyColumns() {
        return new String[] { VEHICLE_HEALTH_DETAILS_ID, VEHICLE_HEALTH_DETAILS_VEHICLE_ID };
    }

    @Override
    public ContentValues toContentValues() {
        // Writes all fourteen fields under their column names; a null string field is stored as
        // SQL NULL.
        ContentValues cv = new ContentValues();

        // The entry id and the vehicle id are the two key parts, and both are written first.
        cv.put(VEHICLE_HEALTH_DETAILS_ID, this.id);
        cv.put(VEHICLE_HEALTH_DETAILS_VEHICLE_ID, this.vehicleId);
        // The detection time goes in as a long, and fromCursor reads it back with getLong.
        cv.put(VEHICLE_HEALTH_DETAILS_EVENT_TIME, this.time);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_CODE, this.dtcCode);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_DESC, this.dtcDesc);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_VEHICLE_SYSTEM, this.dtcVehicleSystem);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_PROTOCOL, this.protocol);
        cv.put(VEHICLE_HEALTH_DETAILS_DETAILED_DESC, this.detailedDesc);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_SEVERITY_LEVEL, this.severityLevel);
        // The puts follow the column order of getCreateTableSql, but ContentValues is keyed by
        // name, so their order has no effect.
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_REPAIR_IMP, this.repairImp);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_CAUSES, this.causes);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_OCCURRANCE, this.occurrence);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_SYMPTOMS, this.symptoms);
        cv.put(VEHICLE_HEALTH_DETAILS_DTC_TECH_NOTES, this.techNotes);
        return cv;
    }

    @Override
    public DbRecord fromCursor(final Cursor cursor) {
        // Builds a new instance from the cursor's current row and leaves this one untouched;
        // getColumnIndexOrThrow throws IllegalArgumentException if the query left out any of the
        // fourteen columns.
        VehicleHealthEngine healthDetails = new VehicleHealthEngine();
        healthDetails.id = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_ID));
        healthDetails.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_VEHICLE_ID));
        healthDetails.time = cursor.getLong(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_EVENT_TIME));
        healthDetails.dtcCode = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_CODE));
        healthDetails.dtcDesc = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_DESC));
        healthDetails.dtcVehicleSystem = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_VEHICLE_SYSTEM));
        healthDetails.protocol = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_PROTOCOL));
        healthDetails.detailedDesc = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DETAILED_DESC));
        healthDetails.severityLevel = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_SEVERITY_LEVEL));
        healthDetails.repairImp = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_REPAIR_IMP));
        healthDetails.causes = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_CAUSES));
        healthDetails.occurrence = cursor.getString(
                cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_OCCURRANCE));
        healthDetails.symptoms = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_SYMPTOMS));
        healthDetails.techNotes = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_HEALTH_DETAILS_DTC_TECH_NOTES));
        return healthDetails;
    }

    @Override
    public String getTableName() {
        // getCreateTableSql also uses this name to build its statement.
        return "VehicleHealthEngine";
    }

    @Override
    public Object[] getKeyValues() {
        return new Object[] { this.id, this.vehicleId };
    }

    /**
     * Shared prefix; IF NOT EXISTS leaves an existing table as it is.
     */
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS ";
    public static final String SPACE = " ";

    /**
     * Column names. They are public, so they can be used outside this class, and "id" and
     * "VehicleID" together form the composite key.
     */
    public static final String VEHICLE_HEALTH_DETAILS_ID = "id";
    /**
     * Same column name as in the battery and device tables.
     */
    public static final String VEHICLE_HEALTH_DETAILS_VEHICLE_ID = "VehicleID";
    public static final String VEHICLE_HEALTH_DETAILS_EVENT_TIME = "time";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_CODE = "dtcCode";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_DESC = "dtcDesc";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_VEHICLE_SYSTEM = "dtcVehicleSystem";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_PROTOCOL = "protocol";
    public static final String VEHICLE_HEALTH_DETAILS_DETAILED_DESC = "detailedDesc";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_SEVERITY_LEVEL = "severityLevel";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_REPAIR_IMP = "repairImp";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_CAUSES = "causes";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_OCCURRANCE = "occurrence";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_SYMPTOMS = "symptoms";
    public static final String VEHICLE_HEALTH_DETAILS_DTC_TECH_NOTES = "techNotes";

    /**
     * Empty: no migration steps exist for this table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
