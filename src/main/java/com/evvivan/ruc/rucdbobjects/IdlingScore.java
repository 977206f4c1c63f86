/*
 * Represents one vehicle's idling score, plus its total and event idle times, for one period. Gson
 * fills it from JSON by the SerializedName names, and the framework stores it in IDLING_SCORE
 * keyed by vehicle id and period mode. Only the five scalar fields round-trip through
 * toContentValues and fromCursor. The idle-hour and idle-driving trend fields are filled
 * afterwards by loadTrends, which queries TrendRow rows matching this object's vehicleId and
 * periodMode, so both must be set before calling it.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class IdlingScore extends VehicleScore
{
    /**
     * Null when no score is present. It is saved as NULL, and only applyDefaultScore turns it into
     * -99.0.
     */
    @SerializedName("avgScoreValue")
    public Double idlingScore = null;

    /**
     * The total idle time in the time period
     */
    @SerializedName("totalIdleTime")
    public double totalIdleTime;

    /**
     * The total idle event time in the time period
     */
    @SerializedName("totalEventTime")
    public double eventIdleTime;

    /**
     * Required before saving, since the key column PERIOD_MODE rejects NULL.
     */
    public Integer periodMode = null;

    /**
     * Aligned by index with idleDates, because both are filled from the same sorted idle-hour
     * rows.
     */
    public ArrayList<Float> idleHourValues;

    /**
     * Comes from the idle-driving query, which may return a different number of rows than
     * idleDates holds.
     */
    public ArrayList<Float> idleDrivingValues;

    // trends
    public TrendList idleHourSeries;

    public TrendList idleDrivingSeries;

    public ArrayList<String> idleDates;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("VEHICLE_ID", vehicleId);
        cv.put("IDLING_SCORE", idlingScore);
        cv.put("TOTAL_IDLE_TIME", totalIdleTime);
        cv.put("EVENT_IDLE_TIME", eventIdleTime);
        cv.put("PERIOD_MODE", periodMode);

        return cv;
    }

    @Override
    public String getCreateTableSql()
    {
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("IDLING_SCORE")
                .append(" (").append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("IDLING_SCORE").append(" REAL, ")
                .append("PERIOD_MODE").append(" REAL NOT NULL, ")
                .append("TOTAL_IDLE_TIME").append(" REAL, ")
                .append("EVENT_IDLE_TIME").append(" REAL, ")
                .append("PRIMARY KEY (").append("VEHICLE_ID")
                .append(", ").append("PERIOD_MODE").append("));").toString();
    }

    public void applyDefaultScore()
    {
        if (this.idlingScore == null) {
            this.idlingScore = -99.0;
        }
    }

    @Override
    public VehicleScore fromCursor(Cursor cursor)
    {
        IdlingScore score = new IdlingScore();
        score.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        score.idlingScore = cursor.getDouble(cursor.getColumnIndexOrThrow("IDLING_SCORE"));
        score.totalIdleTime = cursor.getDouble(cursor.getColumnIndexOrThrow("TOTAL_IDLE_TIME"));
        score.eventIdleTime = cursor.getDouble(cursor.getColumnIndexOrThrow("EVENT_IDLE_TIME"));

        // The REAL column returns a stored 3 as 3.0, and getInt converts it back to 3.
        score.periodMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIOD_MODE"));

        return score;
    }

    /*
     * Loads the idle hours and idle and driving trends
     */
    @Override
    public void loadTrends(Context context)
    {
        StringBuilder sqlWhere = new StringBuilder();
        // For periodMode 1 and vehicleId A1 this yields PERIOD_MODE='1' AND VEHICLE_ID='A1' AND
        // TREND_TYPE=, and each query then appends its trend type value.
        sqlWhere.append("PERIOD_MODE").append("='").append(this.periodMode).append("' AND ")
                .append("VEHICLE_ID").append("=");
        // Wraps the id in single quotes with any inner quotes doubled; a null id becomes the
        // quoted text null.
        DatabaseUtils.appendEscapedSQLString(sqlWhere, String.valueOf(vehicleId));
        sqlWhere.append(" AND ")
                .append("TREND_TYPE").append("=");

        idleHourSeries = new TrendList();
        idleHourSeries.items = DatabaseManager.getInstance().query(TrendRow.class,
                sqlWhere.toString() + TrendsEnum.IDLING_HOUR_TRENDS.value);
        idleDrivingSeries = new TrendList();
        idleDrivingSeries.items = DatabaseManager.getInstance().query(TrendRow.class,
                sqlWhere.toString() + TrendsEnum.IDLING_DRIVING_HOUR_TRENDS.value);

        idleDates = new ArrayList<String>();
        idleHourValues = new ArrayList<Float>();
        idleDrivingValues = new ArrayList<Float>();

        try {
            // Sorts the returned list itself, in TrendRow's natural order, before any value is
            // read.
            Collections.sort(idleHourSeries.items);
            for (TrendRow row : idleHourSeries.items) {
                idleHourValues.add((float) Double.parseDouble(row.value));
                idleDates.add(row.name);
            }

            Collections.sort(idleDrivingSeries.items);
            for (TrendRow row : idleDrivingSeries.items) {
                idleDrivingValues.add((float) Double.parseDouble(row.value));
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object[] getKeyValues()
    {
        // Pairs by position with getKeyColumns.
        return new Object[] { vehicleId, periodMode };
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public String[] getKeyColumns()
    {
        return new String[] { "VEHICLE_ID", "PERIOD_MODE" };
    }

    @Override
    public String getTableName()
    {
        return "IDLING_SCORE";
    }

}
