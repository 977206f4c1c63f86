/*
 * Holds one vehicle's per-category and overall scores for comparison, read from JSON under keys
 * such as "Time of Day" and stored in the COMPARE table. toContentValues writes ten columns,
 * including PRIMARY_USERNAME. That column has no @SerializedName, and the schema marks it NOT
 * NULL, so it is set in code before saving. fromCursor reads every column except PRIMARY_USERNAME,
 * so a loaded record keeps primaryUsername null, and its getKeyValues returns null as the first
 * key part.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

/**
 * Class to keep track of compare data for a vehicle.
 *
 */
public class CompareScore implements DbRecord<CompareScore> {

    @SerializedName("vehicleId")
    public String vehicleId;
    @SerializedName("vehicleName")
    public String vehicleName;
    @SerializedName("Mileage")
    public double mileageScore;
    @SerializedName("Braking")
    public double brakingScore;
    /**
     * The JSON key contains spaces, so SerializedName is needed to map it to a Java field.
     */
    @SerializedName("Time of Day")
    public double timeOfDayScore;
    @SerializedName("High Speed")
    public double highSpeedScore;
    @SerializedName("Idling")
    public double idlingScore;
    @SerializedName("Duration")
    public double durationScore;
    @SerializedName("Overall")
    public double overallScore;
    /**
     * First key part together with vehicleId. It is written by toContentValues but is not read
     * back by fromCursor.
     */
    public String primaryUsername = null;

    /**
     * empty constructor
     */
    public CompareScore() {

    }

    /**
     * Several columns are named differently from their fields: mileageScore goes to
     * DISTANCE_SCORE, timeOfDayScore to TOD_SCORE, and highSpeedScore to HIGHSPEED_SCORE.
     * fromCursor uses the same mapping, so both must change together.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("PRIMARY_USERNAME", primaryUsername);
        values.put("DISTANCE_SCORE", mileageScore);
        values.put("BRAKING_SCORE", brakingScore);
        values.put("DURATION_SCORE", durationScore);
        values.put("HIGHSPEED_SCORE", highSpeedScore);
        values.put("IDLING_SCORE", idlingScore);
        values.put("TOD_SCORE", timeOfDayScore);
        values.put("OVERALL_SCORE", overallScore);
        values.put("VEHICLE_ID", vehicleId);
        values.put("VEHICLE_NAME", vehicleName);
        return values;
    }

    @Override
    public String getCreateTableSql() {
        // Every column is declared NOT NULL, so each string field written by toContentValues,
        // including vehicleName and primaryUsername, must be non-null for an insert to meet the
        // schema.
        StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName())
            .append(" (");
        stringBuffer.append("PRIMARY_USERNAME").append(" TEXT NOT NULL, ");
        stringBuffer.append("DISTANCE_SCORE").append(" TEXT NOT NULL, ");
        stringBuffer.append("BRAKING_SCORE").append(" TEXT NOT NULL, ");
        stringBuffer.append("IDLING_SCORE").append(" TEXT NOT NULL, ");
        stringBuffer.append("TOD_SCORE").append(" INTEGER NOT NULL, ");
        stringBuffer.append("HIGHSPEED_SCORE").append(" TEXT NOT NULL, ");
        stringBuffer.append("DURATION_SCORE").append(" TEXT NOT NULL, ");
        stringBuffer.append("OVERALL_SCORE").append(" TEXT NOT NULL, ");
        stringBuffer.append("VEHICLE_ID").append("  TEXT NOT NULL , ");
        stringBuffer.append("VEHICLE_NAME").append("  TEXT NOT NULL );");

        return stringBuffer.toString();
    }

    @Override
    public CompareScore fromCursor(Cursor cursor) {
        // The cursor must already be on a row. getColumnIndexOrThrow throws
        // IllegalArgumentException if any of the nine columns read here is missing.
        CompareScore score = new CompareScore();

        score.brakingScore = cursor.getDouble(cursor.getColumnIndexOrThrow("BRAKING_SCORE"));
        score.durationScore = cursor.getDouble(cursor.getColumnIndexOrThrow("DURATION_SCORE"));
        score.highSpeedScore = cursor.getDouble(cursor.getColumnIndexOrThrow("HIGHSPEED_SCORE"));
        score.idlingScore = cursor.getDouble(cursor.getColumnIndexOrThrow("IDLING_SCORE"));
        score.timeOfDayScore = cursor.getDouble(cursor.getColumnIndexOrThrow("TOD_SCORE"));
        score.overallScore = cursor.getDouble(cursor.getColumnIndexOrThrow("OVERALL_SCORE"));
        score.mileageScore = cursor.getDouble(cursor.getColumnIndexOrThrow("DISTANCE_SCORE"));
        score.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        score.vehicleName = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_NAME"));

        return score;
    }

    @Override
    public Object[] getKeyValues() {
        // Same order as getKeyColumns(): PRIMARY_USERNAME, then VEHICLE_ID.
        return new Object[]{primaryUsername, vehicleId};
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public String[] getKeyColumns() {
        return new String[]{"PRIMARY_USERNAME", "VEHICLE_ID"};
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public String getTableName() {
        return "COMPARE";
    }

}
