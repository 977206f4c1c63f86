/*
 * Holds a vehicle's averaged overall score and its per-category averages for one period mode,
 * filled from JSON and stored in OVER_ALL_SCORE. The key is VHICLE_ID plus PERIOD_MODE, listed in
 * the same order by getKeyColumns and getKeyValues. The score fields are boxed Doubles that stay
 * null when absent from the JSON. setDefaultScores replaces those nulls with -99.0 before use.
 * toContentValues, the schema and fromCursor share eight score and key column names, which must be
 * changed together.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for overall score data
 *
 */
public class OverallScore implements DbRecord<OverallScore> {

    // Primary key : vehicleId and periodMode
    @Expose (serialize = false, deserialize = false)
    public String vehicleId;

    /**
     * Each score keeps null when its JSON key is absent; setDefaultScores is what gives these
     * fields values.
     */
    @SerializedName("avgScoreValue")
    public Double overallScore = null;
    @SerializedName("avgTodScore")
    public Double timeOfDayScore = null;
    @SerializedName("avgBrakeScore")
    public Double brakingScore = null;
    @SerializedName("avgHighSpeedScore")
    public Double highSpeedScore = null;
    @SerializedName("avgMileageScore")
    public Double mileageScore = null;
    @SerializedName("avgIdlingScore")
    public Double idleScore = null;
    @SerializedName("avgAccelerationScore")
    public Double accelerationScore = null;
    public Integer periodMode = null;

    /**
     * empty constructor
     */
    public OverallScore() {

    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The column is spelled VHICLE_ID. The schema, fromCursor() and getKeyColumns() use the
        // same spelling and must change together.
        values.put("VHICLE_ID", vehicleId);
        // The JSON avgScoreValue ends up in OVER_ALL_SCORE; null scores are stored as SQL NULL,
        // which the nullable REAL columns allow.
        values.put("OVER_ALL_SCORE", overallScore);

        values.put("BRAKING_SCORE", brakingScore);
        values.put("HIGH_SPEED_SCORE", highSpeedScore);
        values.put("TIME_OF_DAY_SCORE", timeOfDayScore);
        values.put("MILEAGE_SCORE", mileageScore);
        values.put("ACCEL_SCORE", accelerationScore);
        values.put("IDLE_SCORE", idleScore);
        values.put("PERIOD_MODE", periodMode);

        return values;
    }

    @Override
    public String getCreateTableSql() {
        // The table name, OVER_ALL_SCORE, is the same as the overall-score column's name. Score
        // columns are nullable REAL.
        StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName())
            .append(" (");
        stringBuffer.append("VHICLE_ID").append(" TEXT NOT NULL, ");
        stringBuffer.append("OVER_ALL_SCORE").append(" REAL, ");

        stringBuffer.append("BRAKING_SCORE").append(" REAL, ");
        stringBuffer.append("HIGH_SPEED_SCORE").append(" REAL, ");
        stringBuffer.append("MILEAGE_SCORE").append(" REAL, ");
        stringBuffer.append("TIME_OF_DAY_SCORE").append(" REAL, ");
        stringBuffer.append("IDLE_SCORE").append(" REAL, ");
        stringBuffer.append("ACCEL_SCORE").append(" REAL, ");
        // Declared REAL while the field is an Integer; fromCursor reads it back with getInt, so a
        // stored 2 loads as 2.
        stringBuffer.append("PERIOD_MODE").append(" REAL NOT NULL, ");
        stringBuffer.append("PRIMARY KEY (").append("VHICLE_ID").append(", ").append("PERIOD_MODE").append("));");
        return stringBuffer.toString();
    }

    /**
     * set default values of scores
     */
    public void setDefaultScores() {
        // Each check runs on its own, so only null scores change. For example, with overallScore
        // null and brakingScore 72.5, the result is overallScore -99.0 and brakingScore still
        // 72.5.
        if (overallScore == null) {
            overallScore = -99.0;
        }

        if (brakingScore == null) {
            brakingScore = -99.0;
        }

        if (mileageScore == null) {
            mileageScore = -99.0;
        }

        if (highSpeedScore == null) {
            highSpeedScore = -99.0;
        }

        if (timeOfDayScore == null) {
            timeOfDayScore = -99.0;
        }

        if (accelerationScore == null) {
            accelerationScore = -99.0;
        }

        if (idleScore == null) {
            idleScore = -99.0;
        }

    }

    @Override
    public OverallScore fromCursor(Cursor cursor) {

        // Builds a new object and leaves the receiver unchanged. The cursor must already be on a
        // row, and each getDouble result is autoboxed into the Double fields.
        OverallScore score = new OverallScore();

        score.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VHICLE_ID"));
        score.overallScore = cursor.getDouble(cursor.getColumnIndexOrThrow("OVER_ALL_SCORE"));
        score.brakingScore = cursor.getDouble(cursor.getColumnIndexOrThrow("BRAKING_SCORE"));
        score.mileageScore = cursor.getDouble(cursor.getColumnIndexOrThrow("MILEAGE_SCORE"));
        score.highSpeedScore = cursor.getDouble(cursor.getColumnIndexOrThrow("HIGH_SPEED_SCORE"));
        score.timeOfDayScore = cursor.getDouble(cursor.getColumnIndexOrThrow("TIME_OF_DAY_SCORE"));
        score.accelerationScore = cursor.getDouble(cursor.getColumnIndexOrThrow("ACCEL_SCORE"));
        score.idleScore = cursor.getDouble(cursor.getColumnIndexOrThrow("IDLE_SCORE"));
        score.periodMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIOD_MODE"));

        return score;
    }

    @Override
    public Object[] getKeyValues() {
        // Same order as getKeyColumns(): VHICLE_ID, then PERIOD_MODE.
        return new Object[]{vehicleId, periodMode};
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String[] getKeyColumns() {
        return new String[]{"VHICLE_ID", "PERIOD_MODE"};
    }

    @Override
    public boolean isDirty() {
        // Returns false for every instance, like the other score records.
        return false;
    }

    @Override
    public String getTableName() {
        return "OVER_ALL_SCORE";
    }

}
