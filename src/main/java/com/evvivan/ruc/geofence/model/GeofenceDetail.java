/*
 * Represents one geofence both as a Gson-parsed JSON record and as a row of the GEOFECENCE table.
 * toContentValues and fromCursor map the same eight columns in both directions, and FENCE_ID alone
 * forms the primary key. createdAt, radiusUnit, address and boundingBoxAvailable are never written
 * by toContentValues. A record read back through fromCursor therefore has them at null or false.
 */
package com.evvivan.ruc.geofence.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeofenceDetail implements DbRecord<GeofenceDetail>
{

    @SerializedName("fenceId")
    public String fenceId;

    @SerializedName("fenceName")
    public String fenceName;

    @SerializedName("lat")
    public Double lat;

    @SerializedName("lon")
    public Double lon;

    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("active")
    public String active;

    @SerializedName("circular")
    public String circular;

    @SerializedName("radius")
    public double radius;

    @SerializedName("radiusUnit")
    public String radiusUnit;

    @SerializedName("address")
    public String address;

    @SerializedName("boundingBoxAvailable")
    public boolean boundingBoxAvailable;

    /**
     * Not in the feed JSON. GeofenceListFeed fills it after parsing, and it must be non-null
     * before saving because USER_NAME is NOT NULL.
     */
    @Expose(serialize = false, deserialize = false)
    public String userName;

    @Override
    public ContentValues toContentValues()
    {

        ContentValues contentValues = new ContentValues();
        // lat and lon are Double objects, so a value missing from the JSON is stored as SQL NULL.
        // radius is a primitive and is stored as 0.0 instead.
        contentValues.put("FENCE_ID", fenceId);
        contentValues.put("USER_NAME", userName);
        contentValues.put("FENCE_NAME", fenceName);
        contentValues.put("LAT", lat);
        contentValues.put("LON", lon);
        contentValues.put("ACTIVE", active);
        contentValues.put("RADIUS", radius);
        contentValues.put("CIRCULAR", circular);

        return contentValues;
    }

    @Override
    public String getCreateTableSql()
    {

        // IF NOT EXISTS lets this run again without error. Because onUpgrade does nothing, a table
        // that already exists keeps its old columns when this statement changes.
        StringBuffer tableNameBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS " + getTableName() + " (");
        tableNameBuffer.append("FENCE_ID").append(" TEXT NOT NULL, ");
        tableNameBuffer.append("USER_NAME").append(" TEXT NOT NULL, ");
        tableNameBuffer.append("FENCE_NAME").append(" TEXT, ");
        tableNameBuffer.append("LAT").append(" TEXT, ");
        tableNameBuffer.append("LON").append(" NUMBER, ");
        tableNameBuffer.append("CREATED_AT").append(" NUMBER, ");
        tableNameBuffer.append("ACTIVE").append(" BOOLEAN, ");
        tableNameBuffer.append("CIRCULAR").append(" TEXT, ");
        tableNameBuffer.append("RADIUS").append(" TEXT, ");

        tableNameBuffer.append("PRIMARY KEY (").append("FENCE_ID").append("));");

        return tableNameBuffer.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        return;
    }

    @Override
    public Object[] getKeyValues()
    {
        // Must line up with getKeyColumns(): the one value binds to FENCE_ID.
        return new String[]{fenceId};
    }

    @Override
    public String[] getKeyColumns()
    {
        return new String[]{"FENCE_ID"};
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public String getTableName()
    {
        return "GEOFECENCE";
    }

    @Override
    public GeofenceDetail fromCursor(Cursor cursor)
    {
        GeofenceDetail detail = new GeofenceDetail();

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must select all eight columns read here.
        detail.fenceId = cursor.getString(cursor.getColumnIndexOrThrow("FENCE_ID"));
        detail.userName = cursor.getString(cursor.getColumnIndexOrThrow("USER_NAME"));
        detail.fenceName = cursor.getString(cursor.getColumnIndexOrThrow("FENCE_NAME"));
        detail.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("LAT"));
        detail.lon = cursor.getDouble(cursor.getColumnIndexOrThrow("LON"));
        detail.active = cursor.getString(cursor.getColumnIndexOrThrow("ACTIVE"));
        detail.circular = cursor.getString(cursor.getColumnIndexOrThrow("CIRCULAR"));
        detail.radius = cursor.getDouble(cursor.getColumnIndexOrThrow("RADIUS"));

        return detail;
    }

    @Override
    public String toString()
    {
        return "GeofenceDetail [fenceId=" + fenceId + ", userName=" + userName + ", fenceName=" + fenceName + ", lat=" + lat +
               ", lon=" + lon + ", createdAt=" + createdAt + ", active=" + active + ", circular=" + circular +
               ", radius=" + radius + ", radiusUnit=" + radiusUnit + ", address=" + address + ", boundingBoxAvailable=" +
               boundingBoxAvailable + "]";
    }


}
