/*
 * Stores a vehicle's time-of-day risk figures, one row per vehicle in TOD_SCORE keyed by
 * VEHICLE_ID. toContentValues and fromCursor carry the inherited vehicle id, score, total and
 * percentile, plus a score and an hour count for each of the low, moderate and high risk bands.
 * The hourTrends holder is not part of the row: fromCursor leaves it null, and loadTrends fills it
 * afterwards with TrendData rows read from the TRENDS table for the same vehicle.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.evvivan.framework.database.DatabaseManager;
import com.google.gson.annotations.SerializedName;

public class TimeOfDayScore extends VehicleScore
{
    /**
     * Groups the three per-band trend series. Gson fills it from the hourTrends JSON object, and
     * loadTrends fills it from stored TrendData rows.
     */
    public class HourTrends
    {
        @SerializedName("lowRiskHourTrends")
        public TrendData lowRiskTrend;
        @SerializedName("mediumRiskHourTrends")
        public TrendData mediumRiskTrend;
        @SerializedName("highRiskHourTrends")
        public TrendData highRiskTrend;
    }

    @SerializedName("lowRiskScore")
    public double lowRiskScore;
    /**
     * The JSON key moderateScore feeds this field, which is stored in the MODERATE_RISK_SCORE
     * column.
     */
    @SerializedName("moderateScore")
    public double moderateRiskScore;
    @SerializedName("highRiskScore")
    public double highRiskScore;

    @SerializedName("lowRiskHours")
    public double lowRiskHours;
    @SerializedName("moderateRiskHours")
    public double moderateRiskHours;
    @SerializedName("highRiskHours")
    public double highRiskHours;

    @SerializedName("hourTrends")
    public HourTrends hourTrends;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("VEHICLE_ID", vehicleId);
        values.put("SCORE", score);
        values.put("TOTAL", total);
        values.put("PERCENTILE", percentile);
        values.put("LOW_RISK_SCORE", lowRiskScore);
        values.put("LOW_RISK_HOURS", lowRiskHours);
        values.put("MODERATE_RISK_SCORE", moderateRiskScore);
        // The column is named MEDIUM_RISK_HOURS while the field is moderateRiskHours. This name
        // must match in fromCursor and getCreateTableSql.
        values.put("MEDIUM_RISK_HOURS", moderateRiskHours);
        values.put("HIGH_RISK_SCORE", highRiskScore);
        values.put("HIGH_RISK_HOURS", highRiskHours);

        return values;
    }

    @Override
    public VehicleScore fromCursor(Cursor cursor)
    {
        // Only the row columns are read, so call loadTrends on the result to populate hourTrends.
        TimeOfDayScore obj = new TimeOfDayScore();
        obj.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        obj.score = cursor.getDouble(cursor.getColumnIndexOrThrow("SCORE"));
        obj.total = cursor.getDouble(cursor.getColumnIndexOrThrow("TOTAL"));
        obj.percentile = cursor.getDouble(cursor.getColumnIndexOrThrow("PERCENTILE"));
        obj.lowRiskScore = cursor.getDouble(cursor.getColumnIndexOrThrow("LOW_RISK_SCORE"));
        obj.lowRiskHours = cursor.getDouble(cursor.getColumnIndexOrThrow("LOW_RISK_HOURS"));
        obj.moderateRiskScore = cursor.getDouble(cursor.getColumnIndexOrThrow("MODERATE_RISK_SCORE"));
        obj.moderateRiskHours = cursor.getDouble(cursor.getColumnIndexOrThrow("MEDIUM_RISK_HOURS"));
        obj.highRiskScore = cursor.getDouble(cursor.getColumnIndexOrThrow("HIGH_RISK_SCORE"));
        obj.highRiskHours = cursor.getDouble(cursor.getColumnIndexOrThrow("HIGH_RISK_HOURS"));
        return obj;
    }

    @Override
    public String getCreateTableSql()
    {
        StringBuffer buffer = new StringBuffer();

        // Only VEHICLE_ID is NOT NULL; every other column is a nullable REAL.
        buffer.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("SCORE").append(" REAL, ")
                .append("TOTAL").append(" REAL, ")
                .append("PERCENTILE").append(" REAL, ")
                .append("LOW_RISK_SCORE").append(" REAL, ")
                .append("LOW_RISK_HOURS").append(" REAL, ")
                .append("MODERATE_RISK_SCORE").append(" REAL, ")
                .append("MEDIUM_RISK_HOURS").append(" REAL, ")
                .append("HIGH_RISK_SCORE").append(" REAL, ")
                .append("HIGH_RISK_HOURS").append(" REAL, ")
                .append("PRIMARY KEY (")
                .append("VEHICLE_ID")
                .append("));");

        return buffer.toString();
    }

    @Override
    public void loadTrends(Context context)
    {
        // Quotes in the vehicle id are doubled so it stays a single SQL string literal
        String baseWhere = "VEHICLE_ID='"+String.valueOf(vehicleId).replace("'", "''")+"' AND TREND_TYPE=";
        // Each query must return at least one row, since get(0) takes the first match. For vehicle
        // id AB'1 the clause starts VEHICLE_ID='AB''1' AND TREND_TYPE=, followed by the trend
        // type's value unquoted. A null vehicleId becomes the text null through String.valueOf.
        TrendData trend = (TrendData) DatabaseManager.getInstance().query(TrendData.class,baseWhere + TrendsEnum.TIME_OF_DAY_TREND.value).get(0);

        // An existing holder is reused, so any trend objects Gson put in it are replaced by the
        // stored rows.
        if(hourTrends == null)
        {
            hourTrends = new HourTrends();
        }

        // Each band reads its own trend type for the same vehicle. The medium band uses
        // TOD_MEDIUM_RISK_HRS_TREND and lands in mediumRiskTrend.
        hourTrends.lowRiskTrend = (TrendData) DatabaseManager.getInstance().query(TrendData.class,baseWhere + TrendsEnum.TOD_LOW_RISK_HRS_TREND.value).get(0);
        hourTrends.mediumRiskTrend = (TrendData) DatabaseManager.getInstance().query(TrendData.class,baseWhere + TrendsEnum.TOD_MEDIUM_RISK_HRS_TREND.value).get(0);
        hourTrends.highRiskTrend = (TrendData) DatabaseManager.getInstance().query(TrendData.class,baseWhere + TrendsEnum.TOD_HIGH_RISK_HRS_TREND.value).get(0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public String getTableName()
    {
        // getCreateTableSql uses this name, so the created table and the name reported to callers
        // stay the same.
        return "TOD_SCORE";
    }
}
