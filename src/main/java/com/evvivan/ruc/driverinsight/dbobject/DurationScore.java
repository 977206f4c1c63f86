/*
 * Duration score for one vehicle, stored in DURATION_SCORE, with the score, total and percentile
 * fields inherited from VehicleScore. loadTrends runs two TrendData queries that share one
 * criteria prefix and keeps only the first row of each. One row feeds the main duration trends and
 * the other the sub-trends. Either trend field is left null when its query matches nothing, so
 * readers must check for null.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import com.evvivan.framework.database.DatabaseManager;

/**
 * Model class for duration score data for a vehicle
 *
 */
public class DurationScore extends VehicleScore {

    /** The stored duration trend rows, set by loadTrends; null when no row is stored. */
    public TrendData durationTrends;
    /**
     * Sub-trend counterpart of durationTrends, loaded in the same loadTrends call with the
     * DURATION_SUB_TRENDS type; null when no row matches.
     */
    public TrendData durationSubTrends;

    /**
     * empty constructor
     */
    public DurationScore() {

    }

    /**
     * Keyed by VEHICLE_ID alone. getKeyValues() and getKeyColumns() come from VehicleScore.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("VEHICLE_ID", vehicleId);
        values.put("SCORE", score);
        values.put("TOTAL", total);
        values.put("PERCENTILE", percentile);

        return values;
    }

    @Override
    public String getCreateTableSql() {

        StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ")
            .append(getTableName()).append(" (");
        // VEHICLE_ID alone is the primary key, matching VehicleScore.getKeyColumns, so each
        // vehicle has one duration row with no period-mode part.
        stringBuffer.append("VEHICLE_ID").append(" TEXT NOT NULL PRIMARY KEY, ");
        stringBuffer.append("SCORE").append(" REAL, ");
        stringBuffer.append("TOTAL").append(" REAL, ");
        stringBuffer.append("PERCENTILE").append(" REAL);");
        return stringBuffer.toString();
    }

    /**
     * Declared as VehicleScore to fit DbRecord<VehicleScore>, but the object is a DurationScore
     * and can be cast back.
     */
    @Override
    public VehicleScore fromCursor(Cursor cursor) {
        DurationScore score = new DurationScore();

        score.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        score.score = cursor.getDouble(cursor.getColumnIndexOrThrow("SCORE"));
        score.total = cursor.getDouble(cursor.getColumnIndexOrThrow("TOTAL"));
        score.percentile = cursor.getDouble(cursor.getColumnIndexOrThrow("PERCENTILE"));
        return score;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return "DURATION_SCORE";
    }

    @Override
    public void loadTrends(Context context) {

        // The filter uses only the vehicle and the trend type; no PERIOD_MODE condition is added.
        // sqlEscapeString supplies the quotes around the id.
        String trendCriteria = "VEHICLE_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(vehicleId))
            + " AND TREND_TYPE=";
        // get(0) keeps only the first matching row; the result is null when no
        // row matches.
        List<?> trendRows = DatabaseManager.getInstance()
            .query(TrendData.class,
                trendCriteria + TrendsEnum.DURATION_TRENDS.value);
        durationTrends = trendRows.isEmpty() ? null : (TrendData) trendRows.get(0);
        List<?> subTrendRows = DatabaseManager.getInstance()
            .query(
                TrendData.class,
                trendCriteria + TrendsEnum.DURATION_SUB_TRENDS.value);
        durationSubTrends = subTrendRows.isEmpty() ? null : (TrendData) subTrendRows.get(0);

    }

}
