/*
 * Holds one vehicle's high-speed score and trip times for one period. Gson fills it from JSON by
 * the SerializedName names, and it is stored in HIGH_SPEED_SCORE_TABLE under the pair of vehicle
 * id and period mode. toContentValues and fromCursor move only the five scalar fields; the trend
 * fields are never stored and stay null until loadTrends runs. loadTrends needs vehicleId and
 * periodMode set first, because both go into the WHERE clause it sends through the DatabaseManager
 * singleton to fetch TrendRow rows.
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

public class HighSpeedScore extends VehicleScore
{

    /**
     * Boxed so that a missing score stays null; toContentValues then stores NULL, which the
     * nullable HIGH_SPEED_SCORE column accepts.
     */
    @SerializedName("avgScoreValue")
    public Double highSpeedScore = null;

    /**
     * The total high-speed trip time in the time period
     */
    @SerializedName("totalHighSpeedTripTime")
    public double highSpeedTripTime;
    /**
     * The total trip time in the time period
     */
    @SerializedName("totalTripTime")
    public double totalTripTime;

    /**
     * Must be non-null before saving, because PERIOD_MODE is NOT NULL and part of the primary key,
     * so putting null makes the insert fail.
     */
    public Integer periodMode = null;

    /**
     * Built from the same sorted rows as trendDates, so index i of each list refers to the same
     * trend point.
     */
    public ArrayList<Float> milesTrendValues;

    // trends
    public TrendList milesTrendSeries;

    /**
     * Filled from a separate query, so its length can differ from trendDates.
     */
    public ArrayList<Float> speedTrendValues;

    public TrendList speedTrendSeries;

    public ArrayList<String> trendDates;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("VEHICLE_ID", vehicleId);
        cv.put("HIGH_SPEED_SCORE", highSpeedScore);
        cv.put("HIGH_SPEED_TOTAL_TRIP_TIME", highSpeedTripTime);
        cv.put("TOTAL_TRIP_TIME", totalTripTime);
        cv.put("PERIOD_MODE", periodMode);

        return cv;
    }

    @Override
    public String getCreateTableSql()
    {
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("HIGH_SPEED_SCORE_TABLE")
                .append(" (").append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("HIGH_SPEED_SCORE").append(" REAL, ")
                .append("PERIOD_MODE").append(" REAL NOT NULL, ")
                .append("TOTAL_TRIP_TIME").append(" REAL, ")
                .append("HIGH_SPEED_TOTAL_TRIP_TIME").append(" REAL, ")
                .append("PRIMARY KEY (").append("VEHICLE_ID")
                .append(", ").append("PERIOD_MODE").append("));").toString();
    }

    public void applyDefaultScore()
    {
        if (this.highSpeedScore == null) {
            this.highSpeedScore = -99.0;
        }
    }

    @Override
    public VehicleScore fromCursor(Cursor cursor)
    {
        HighSpeedScore score = new HighSpeedScore();
        score.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        score.highSpeedScore = cursor.getDouble(cursor.getColumnIndexOrThrow("HIGH_SPEED_SCORE"));

        score.highSpeedTripTime = cursor
                .getDouble(cursor.getColumnIndexOrThrow("HIGH_SPEED_TOTAL_TRIP_TIME"));
        score.totalTripTime = cursor.getDouble(cursor.getColumnIndexOrThrow("TOTAL_TRIP_TIME"));

        // PERIOD_MODE has REAL affinity, so a saved 2 is kept as 2.0; getInt turns it back into 2.
        score.periodMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIOD_MODE"));

        return score;
    }

    /*
     * Load the miles and speed trends
     */
    @Override
    public void loadTrends(Context context)
    {
        StringBuilder sqlWhere = new StringBuilder();
        // With periodMode 2 and vehicleId V7 the clause becomes PERIOD_MODE='2' AND
        // VEHICLE_ID='V7' AND TREND_TYPE=. It is left open so each query below can append its own
        // trend type. A null periodMode gives PERIOD_MODE='null'.
        sqlWhere.append("PERIOD_MODE").append("='").append(periodMode).append("' AND ")
                .append("VEHICLE_ID").append("=");
        // Quotes the id and doubles any quote inside it, so a'b becomes 'a''b'. String.valueOf
        // turns a null id into the text null.
        DatabaseUtils.appendEscapedSQLString(sqlWhere, String.valueOf(vehicleId));
        sqlWhere.append(" AND ")
                .append("TREND_TYPE").append("=");

        milesTrendSeries = new TrendList();
        milesTrendSeries.items = DatabaseManager.getInstance().query(TrendRow.class,
                sqlWhere.toString() + TrendsEnum.HIGHSPEED_MILES_TRENDS.value);
        speedTrendSeries = new TrendList();
        speedTrendSeries.items = DatabaseManager.getInstance().query(TrendRow.class,
                sqlWhere.toString() + TrendsEnum.HIGHSPEED_TRENDS.value);

        trendDates = new ArrayList<String>();
        milesTrendValues = new ArrayList<Float>();
        speedTrendValues = new ArrayList<Float>();

        try {
            // Sorts the list in place by TrendRow's own ordering before reading it, so values and
            // dates come out in that order.
            Collections.sort(milesTrendSeries.items);
            for (TrendRow row : milesTrendSeries.items) {
                milesTrendValues.add((float) Double.parseDouble(row.value));
                trendDates.add(row.name);
            }

            Collections.sort(speedTrendSeries.items);
            for (TrendRow row : speedTrendSeries.items) {
                speedTrendValues.add((float) Double.parseDouble(row.value));
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object[] getKeyValues()
    {
        // Same order as getKeyColumns: vehicle id, then period mode.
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
        return "HIGH_SPEED_SCORE_TABLE";
    }

}
