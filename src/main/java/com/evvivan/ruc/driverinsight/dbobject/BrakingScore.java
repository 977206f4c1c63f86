/*
 * Maps one braking score per vehicle and period to a row of the BRAKING_SCORE table. Values arrive
 * from JSON through the Gson field names and from the database through fromCursor.
 * toContentValues, getCreateTableSql and fromCursor use the same five column names, and
 * getKeyColumns and getKeyValues list the same two key parts in the same order, so renaming a
 * column means changing all of them. loadTrends is a separate step that needs vehicleId and
 * periodMode set first. It queries the stored excessive and hard braking trend rows and turns them
 * into value and label lists.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.rucdbobjects.TrendRow;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Model class for data associated with braking score
 *
 */
public class BrakingScore extends VehicleScore {

    /**
     * empty Constructor
     */
    public BrakingScore() {

    }

    @SerializedName("avgScoreValue")
    public Double brakingScore = null;
    /**
     * Second part of the primary key after vehicleId. The PERIOD_MODE column is declared NOT NULL,
     * so this must be set before the record is saved.
     */
    public Integer periodMode = null;

    @SerializedName("excessiveBrakingCount")
    public double excessiveBrakingCount;

    @SerializedName("hardBrakingCount")
    public double hardBrakingCount;

    /**
     * This field and the four list fields below are filled only by loadTrends and are null until
     * it runs. excessiveLabels and excessiveValues are parallel: index i of each comes from the
     * same sorted excessive trend row.
     */
    public RecordList excessiveTrends;
    public RecordList hardTrends;
    public ArrayList<String> excessiveLabels;
    public ArrayList<Float> hardValues;
    public ArrayList<Float> excessiveValues;

    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();

        values.put("VEHICLE_ID", vehicleId);
        values.put("BRAKING_SCORE", brakingScore);
        values.put("EXCESSIVE_BRAKE_COUNT", excessiveBrakingCount);
        values.put("HARD_BRAKE_COUNT", hardBrakingCount);
        values.put("PERIOD_MODE", periodMode);

        return values;
    }

    /**
     * Composite primary key on VEHICLE_ID and PERIOD_MODE, so one vehicle may have one row per
     * period mode.
     */
    @Override
    public String getCreateTableSql() {
        // The table name from getTableName() is also the name of one of its columns.
        StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ")
            .append(getTableName()).append(" (");
        stringBuffer.append("VEHICLE_ID").append(" TEXT NOT NULL, ");
        stringBuffer.append("BRAKING_SCORE").append(" REAL, ");
        stringBuffer.append("PERIOD_MODE").append(" REAL NOT NULL, ");
        stringBuffer.append("HARD_BRAKE_COUNT").append(" REAL, ");
        stringBuffer.append("EXCESSIVE_BRAKE_COUNT").append(" REAL, ");
        stringBuffer.append("PRIMARY KEY (").append("VEHICLE_ID").append(", ").append("PERIOD_MODE").append("));");
        return stringBuffer.toString();
    }

    /**
     * Sets braking score default value if it is null
     */
    public void setDefaultBrakingScore() {
        // After this call brakingScore is never null. A null score becomes -99.0, and an existing
        // value such as 71.5 is kept unchanged.
        if (brakingScore == null) {
            brakingScore = -99.0;
        }
    }

    @Override
    public BrakingScore fromCursor(Cursor cursor) {
        // Builds and returns a new object instead of filling this one, so the receiver only acts
        // as a factory. The cursor must already be positioned on a row, and getColumnIndexOrThrow
        // throws IllegalArgumentException for a missing column.
        BrakingScore score = new BrakingScore();

        score.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        score.brakingScore = cursor.getDouble(cursor.getColumnIndexOrThrow("BRAKING_SCORE"));
        score.excessiveBrakingCount = cursor.getDouble(cursor.getColumnIndexOrThrow("EXCESSIVE_BRAKE_COUNT"));
        score.hardBrakingCount = cursor.getDouble(cursor.getColumnIndexOrThrow("HARD_BRAKE_COUNT"));
        score.periodMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIOD_MODE"));
        return score;
    }

    @Override
    public Object[] getKeyValues() {
        // Same order as getKeyColumns(): VEHICLE_ID, then PERIOD_MODE.
        return new Object[]{vehicleId, periodMode};
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String[] getKeyColumns() {
        return new String[]{"VEHICLE_ID", "PERIOD_MODE"};
    }

    @Override
    public String getTableName() {
        return "BRAKING_SCORE";
    }

    @Override
    public void loadTrends(Context context) {

        // The prefix ends with "TREND_TYPE=" so that each query below only appends its trend type
        // value. sqlEscapeString quotes vehicleId, and periodMode is wrapped in single quotes
        // directly. For vehicleId v1 and periodMode 2, the prefix reads PERIOD_MODE='2' AND
        // VEHICLE_ID='v1' AND TREND_TYPE=.
        String trendCriteria = "PERIOD_MODE='" + periodMode + "' AND " + "VEHICLE_ID="
            + DatabaseUtils.sqlEscapeString(String.valueOf(vehicleId))
            + " AND TREND_TYPE=";

        // Every call builds fresh RecordList objects and lists, replacing anything left from an
        // earlier call.
        excessiveTrends = new RecordList();
        excessiveTrends.records = DatabaseManager.getInstance()
            .query(TrendRow.class,
                trendCriteria + TrendsEnum.BRAKING_EXCESSIVE.value);

        hardTrends = new RecordList();
        hardTrends.records = DatabaseManager.getInstance().query(TrendRow.class,
            trendCriteria + TrendsEnum.BRAKING_HARD.value);

        excessiveLabels = new ArrayList<String>();
        excessiveValues = new ArrayList<Float>();
        hardValues = new ArrayList<Float>();

        // Both loops share one try. A value that fails Double.parseDouble stops all remaining
        // work, and the lists keep only what was added before it. If the failure is in an
        // excessive row, hardValues stays empty.
        try {

            // Sorting uses TrendRow's natural order, so values and labels follow that order, not
            // the order the query returned.
            Collections.sort(excessiveTrends.records);
            for (TrendRow row : excessiveTrends.records) {
                excessiveValues.add((float) Double.parseDouble(row.value));
                excessiveLabels.add(row.name);
            }

            Collections.sort(hardTrends.records);
            // Only values are taken from hard rows; no label list is built for them.
            for (TrendRow row : hardTrends.records) {
                hardValues.add((float) Double.parseDouble(row.value));
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

    }
}
