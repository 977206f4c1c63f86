/*
 * Holds a vehicle's low, moderate and high risk hours and average score for one period mode,
 * stored as one row of TOD_SCORE_TABLE keyed by vehicle id and period mode. toContentValues and
 * fromCursor map the six stored fields to and from columns, and getKeyColumns and getKeyValues
 * give that key in matching order. loadTrends is a separate step: it queries the three risk trends
 * for the same vehicle and period through DatabaseManager, sorts each by month, and turns them
 * into chart labels and float value lists. None of those trend fields is stored in the table.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class TodScore extends VehicleScore {

    @SerializedName("moderateRiskHours")
    public double moderateRiskHours;

    @SerializedName("highRiskHours")
    public double highRiskHours;

    @SerializedName("lowRiskHours")
    public double lowRiskHours;

    public TrendList lowRiskTrend;
    public TrendList moderateRiskTrend;
    public TrendList highRiskTrend;
    /**
     * Null until set. PERIOD_MODE is NOT NULL in the table, so a row written while this is null
     * breaks that constraint, and loadTrends would then match PERIOD_MODE='null'.
     */
    public Integer periodMode = null;
    public ArrayList<Float> lowRiskValues;
    public ArrayList<Float> moderateRiskValues;
    public ArrayList<Float> highRiskValues;
    public String[] timeLabels;

    @SerializedName("avgScoreValue")
    public Double avgScore = null;

    @Override
    public String getCreateTableSql() {
        // There is one row per vehicle and period mode, so writing a second TodScore with the same
        // pair collides on the primary key.
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("TOD_SCORE_TABLE").append(" (")
            .append("VEHICLE_ID").append(" TEXT NOT NULL, ")
            .append("TOD_SCORE").append(" REAL, ")
            .append("PERIOD_MODE").append(" REAL NOT NULL, ")
            .append("LOW_RISK_HOURS").append(" REAL, ")
            .append("HIGH_RISK_HOURS").append(" REAL, ")
            .append("MODERATE_RISK_HOURS").append(" REAL, ")
            .append("PRIMARY KEY (").append("VEHICLE_ID").append(", ")
            .append("PERIOD_MODE").append("));").toString();
    }

    @Override
    public String getTableName() {
        return "TOD_SCORE_TABLE";
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("VEHICLE_ID", vehicleId);
        contentValues.put("TOD_SCORE", avgScore);
        contentValues.put("LOW_RISK_HOURS", lowRiskHours);
        contentValues.put("MODERATE_RISK_HOURS", moderateRiskHours);
        contentValues.put("HIGH_RISK_HOURS", highRiskHours);
        contentValues.put("PERIOD_MODE", periodMode);

        return contentValues;
    }

    @Override
    public VehicleScore fromCursor(Cursor cursor) {

        // Builds a new object rather than filling this one, so the receiver only serves as a
        // factory; the returned score has no trends until loadTrends runs on it.
        TodScore todScore = new TodScore();

        todScore.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        todScore.avgScore = cursor.getDouble(cursor.getColumnIndexOrThrow("TOD_SCORE"));
        todScore.lowRiskHours = cursor.getDouble(cursor.getColumnIndexOrThrow("LOW_RISK_HOURS"));
        todScore.moderateRiskHours = cursor.getDouble(cursor.getColumnIndexOrThrow("MODERATE_RISK_HOURS"));
        todScore.highRiskHours = cursor.getDouble(cursor.getColumnIndexOrThrow("HIGH_RISK_HOURS"));
        todScore.periodMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIOD_MODE"));

        return todScore;
    }

    @Override
    public Object[] getKeyValues() {

        // Same order as getKeyColumns.
        Object[] bindArgs = new Object[2];
        bindArgs[0] = vehicleId;
        bindArgs[1] = periodMode;

        return bindArgs;
    }

    @Override
    public String[] getKeyColumns() {

        String[] columnNames = new String[2];
        columnNames[0] = "VEHICLE_ID";
        columnNames[1] = "PERIOD_MODE";

        return columnNames;
    }

    // Loads the low, moderate and high risk trends and fills the chart labels and values.
    @Override
    public void loadTrends(Context context) {
        // The trend type is appended per query. For periodMode 1 and vehicleId abc the prefix is
        // PERIOD_MODE='1' AND VEHICLE_ID='abc' AND TREND_TYPE=, followed by the enum ordinal. A
        // null vehicleId becomes the quoted text null.
        String where = "PERIOD_MODE='" + this.periodMode + "' AND VEHICLE_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.vehicleId)) + " AND TREND_TYPE=";
        this.lowRiskTrend = new TrendList();
        this.lowRiskTrend.items = DatabaseManager.getInstance().query(TrendRow.class, where + TrendsEnum.TOD_LOW_RISK_HRS_TREND.ordinal());
        this.moderateRiskTrend = new TrendList();
        this.moderateRiskTrend.items = DatabaseManager.getInstance().query(TrendRow.class, where + TrendsEnum.TOD_MEDIUM_RISK_HRS_TREND.ordinal());
        this.highRiskTrend = new TrendList();
        this.highRiskTrend.items = DatabaseManager.getInstance().query(TrendRow.class, where + TrendsEnum.TOD_HIGH_RISK_HRS_TREND.ordinal());
        // Labels come only from the low-risk rows, so index i of each value list matches
        // timeLabels[i] only when all three trends hold the same months.
        this.timeLabels = new String[this.lowRiskTrend.items.size()];
        this.lowRiskValues = new ArrayList<>();
        this.moderateRiskValues = new ArrayList<>();
        this.highRiskValues = new ArrayList<>();
        try {
            int idx = 0;
            // Sorting uses TrendRow.compareTo, which orders months oldest first. An
            // IllegalArgumentException from an unknown month name is not caught below and leaves
            // this method.
            Collections.sort(this.lowRiskTrend.items);
            for (TrendRow row : this.lowRiskTrend.items) {
                this.timeLabels[idx] = row.name;
                // A value of "12.5" adds 12.5f. A null value throws NullPointerException, which
                // the catch below does not handle.
                this.lowRiskValues.add((float) Double.parseDouble(row.value));
                idx++;
            }
            Collections.sort(this.moderateRiskTrend.items);
            for (TrendRow row : this.moderateRiskTrend.items) {

                this.moderateRiskValues.add((float) Double.parseDouble(row.value));

            }
            Collections.sort(this.highRiskTrend.items);
            for (TrendRow row : this.highRiskTrend.items) {
                this.highRiskValues.add((float) Double.parseDouble(row.value));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
