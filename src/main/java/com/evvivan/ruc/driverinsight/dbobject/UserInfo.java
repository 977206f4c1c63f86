/*
 * Maps a user's profile and one vehicle's score to a row of the User table and back. Gson fills
 * the fields from JSON, toContentValues writes them to columns, and fromCursor rebuilds a fresh
 * object from a row. The key is USER_NAME_PRIMARY with VEHICLE_ID, so one user can hold one row
 * per vehicle. DbRecord is used without a type argument, so fromCursor is declared to return a
 * plain DbRecord, and callers need a cast to reach the UserInfo fields.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class UserInfo implements DbRecord
{
    public String userNamePrimary;
    public String emailId;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("vehicleName")
    public String vehicleName;
    /**
     * deviceSerialNumber is stored in the SERIAL_NUMBER column, a name that differs from the
     * field.
     */
    @SerializedName("deviceSerialNumber")
    public String deviceSerialNumber;
    /**
     * score is a primitive double, so SCORE is always written as a number, and a JSON payload
     * without score leaves it at 0.0.
     */
    @SerializedName("score")
    public double score;
    @SerializedName("vehicleId")
    public String vehicleId;

    /**
     * Column names must match toContentValues and getCreateTableSql, or getColumnIndexOrThrow throws.
     */
    @Override
    public DbRecord fromCursor(Cursor cursor)
    {
        UserInfo info = new UserInfo();

        info.userNamePrimary = cursor.getString(cursor.getColumnIndexOrThrow("USER_NAME_PRIMARY"));
        info.firstName = cursor.getString(cursor.getColumnIndexOrThrow("FIRST_NAME"));
        info.lastName = cursor.getString(cursor.getColumnIndexOrThrow("LAST_NAME"));
        info.emailId = cursor.getString(cursor.getColumnIndexOrThrow("EMAIL_ID"));
        info.vehicleName = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_NAME"));
        info.deviceSerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("SERIAL_NUMBER"));
        info.score = cursor.getDouble(cursor.getColumnIndexOrThrow("SCORE"));
        info.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        return info;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        values.put("USER_NAME_PRIMARY",userNamePrimary);
        values.put("FIRST_NAME",firstName);
        values.put("LAST_NAME",lastName);
        values.put("EMAIL_ID",emailId);
        values.put("VEHICLE_NAME",vehicleName);
        values.put("SERIAL_NUMBER",deviceSerialNumber);
        values.put("SCORE",score);
        values.put("VEHICLE_ID",vehicleId);

        return values;
    }

    @Override
    public String getCreateTableSql()
    {
        StringBuffer buffer = new StringBuffer();
        // The table name is written out here rather than taken from getTableName, so both must
        // change together.
        buffer.append("CREATE TABLE IF NOT EXISTS ").append("User").append(" (")
                .append("USER_NAME_PRIMARY").append(" TEXT NOT NULL, ")
                .append("FIRST_NAME").append(" TEXT, ")
                .append("LAST_NAME").append(" TEXT, ")
                .append("EMAIL_ID").append(" TEXT, ")
                .append("VEHICLE_NAME").append(" TEXT, ")
                .append("SERIAL_NUMBER").append(" TEXT, ")
                .append("SCORE").append(" REAL, ")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("PRIMARY KEY (")
                .append("USER_NAME_PRIMARY").append(", ")
                .append("VEHICLE_ID")
                .append("));");

        return buffer.toString();
    }

    @Override
    public String getTableName()
    {
        return "User";
    }

    /**
     * Same order as getKeyColumns: user name first, then vehicle id.
     */
    @Override
    public Object[] getKeyValues()
    {
        return new Object[] {userNamePrimary,vehicleId};
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public String[] getKeyColumns()
    {
        // Same two columns and order as the PRIMARY KEY clause in getCreateTableSql.
        return new String[]{"USER_NAME_PRIMARY","VEHICLE_ID"};
    }
}
