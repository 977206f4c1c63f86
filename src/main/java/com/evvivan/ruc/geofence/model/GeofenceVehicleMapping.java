/*
 * Links one vehicle to one geofence and stores that link as a row of GEOFECENCE_VEHICLE.
 * GeofenceDetailFeed parses the vehicles from JSON, then sets fenceId, which the JSON lacks.
 * toContentValues and fromCursor map the three columns both ways. The pair of fenceId and
 * vehicleId is the key, so one fence can list many vehicles and one vehicle can sit in many
 * fences.
 */
package com.evvivan.ruc.geofence.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeofenceVehicleMapping implements DbRecord
{

    @SerializedName("vehicleName")
    public String vehicleName;

    @SerializedName("vehicleId")
    public String vehicleId;

    /**
     * Must be set before saving because FENCE_ID is NOT NULL and part of the primary key.
     */
    @Expose(serialize = false, deserialize = false)
    public String fenceId;

    @Override
    public ContentValues toContentValues()
    {

        ContentValues contentValues = new ContentValues();
        contentValues.put("FENCE_ID", fenceId);
        contentValues.put("VEHICLE_NAME", vehicleName);
        contentValues.put("VEHICLE_ID", vehicleId);

        return contentValues;
    }

    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        // Returns the raw DbRecord type, so callers cast the result back to
        // GeofenceVehicleMapping.
        GeofenceVehicleMapping mapping = new GeofenceVehicleMapping();
        mapping.fenceId = cursor.getString(cursor.getColumnIndexOrThrow("FENCE_ID"));
        mapping.vehicleName = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_NAME"));
        mapping.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));

        return mapping;
    }

    @Override
    public String getCreateTableSql()
    {

        StringBuffer tableNameBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS " + getTableName() + " (");
        tableNameBuffer.append("FENCE_ID").append(" TEXT NOT NULL, ");
        // NOT NULL here means a mapping whose JSON lacks vehicleName cannot be inserted.
        tableNameBuffer.append("VEHICLE_NAME").append(" TEXT NOT NULL, ");
        tableNameBuffer.append("VEHICLE_ID").append(" TEXT, ");

        // Each fence and vehicle pair can appear once. A second insert of the same pair conflicts
        // with the existing row.
        tableNameBuffer.append("PRIMARY KEY (").append("FENCE_ID").append(",").append("VEHICLE_ID").append("));");

        return tableNameBuffer.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        return;
    }

    @Override
    public String[] getKeyColumns()
    {
        // Order must match getKeyValues(): FENCE_ID pairs with fenceId and VEHICLE_ID with
        // vehicleId.
        return new String[]{"FENCE_ID", "VEHICLE_ID"};
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public String getTableName()
    {
        return "GEOFECENCE_VEHICLE";
    }

    @Override
    public String toString()
    {
        return "GeofenceVehicleMapping [fenceId=" + fenceId + ", vehicleName=" + vehicleName + ", vehicleId=" +
               vehicleId + "]";
    }

    @Override
    public Object[] getKeyValues()
    {
        return new String[]{fenceId, vehicleId};
    }

}
