/*
 * Stores one vehicle's mileage score and total miles driven for one period. It is mapped from JSON
 * with Gson and kept in MILEAGE_SCORE under vehicle id and period mode. fromCursor and
 * toContentValues carry only the four stored fields. loadTrends then reads the mileage trend rows
 * for this object's vehicleId and periodMode and fills mileageDates and mileageValues side by
 * side, skipping rows whose value does not parse.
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
import java.util.Arrays;
import java.util.Collections;

public class MileageScore extends VehicleScore
{

    @SerializedName("avgScoreValue")
    public Double mileageScore = null;

    /**
     * The total number of miles driven in the time period
     */
    @SerializedName("totalMilesDriven")
    public double totalMilesDriven;
    /**
     * Null until loadTrends runs; after that it is exactly as long as mileageValues.
     */
    public String[] mileageDates;

    /**
     * Must be set before saving or loading trends, because it is a NOT NULL key column and is part
     * of the trend query.
     */
    public Integer periodMode = null;

    public ArrayList<Float> mileageValues;

    // trends
    public TrendList mileageSeries;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("VEHICLE_ID", vehicleId);
        cv.put("MILEAGE_SCORE", mileageScore);
        cv.put("TOTAL_MILES_DRIVEN", totalMilesDriven);
        cv.put("PERIOD_MODE", periodMode);

        return cv;
    }

    @Override
    public String getCreateTableSql()
    {
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("MILEAGE_SCORE")
                .append(" (").append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("MILEAGE_SCORE").append(" REAL, ")
                .append("PERIOD_MODE").append(" REAL NOT NULL, ")
                .append("TOTAL_MILES_DRIVEN").append(" REAL, ")
                .append("PRIMARY KEY (").append("VEHICLE_ID")
                .append(", ").append("PERIOD_MODE").append("));").toString();
    }

    @Override
    public VehicleScore fromCursor(Cursor cursor)
    {
        MileageScore score = new MileageScore();
        score.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        score.mileageScore = cursor.getDouble(cursor.getColumnIndexOrThrow("MILEAGE_SCORE"));
        score.totalMilesDriven = cursor.getDouble(cursor.getColumnIndexOrThrow("TOTAL_MILES_DRIVEN"));

        score.periodMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIOD_MODE"));

        return score;
    }

    /*
     * Loads the mileage trends
     */
    @Override
    public void loadTrends(Context context)
    {
        StringBuilder sqlWhere = new StringBuilder();
        // Example: periodMode 4 and vehicleId B2 give PERIOD_MODE='4' AND VEHICLE_ID='B2' AND
        // TREND_TYPE=, which the mileage trend type below completes.
        sqlWhere.append("PERIOD_MODE").append("='").append(this.periodMode).append("' AND ")
                .append("VEHICLE_ID").append("=");
        DatabaseUtils.appendEscapedSQLString(sqlWhere, String.valueOf(vehicleId));
        sqlWhere.append(" AND ")
                .append("TREND_TYPE").append("=");

        mileageSeries = new TrendList();
        mileageSeries.items = DatabaseManager.getInstance().query(TrendRow.class,
                sqlWhere.toString() + TrendsEnum.MILEAGE_MILES_TRENDS.value);
        // Sized before parsing, then trimmed to the rows whose value parsed.
        mileageDates = new String[mileageSeries.items.size()];
        mileageValues = new ArrayList<Float>();

        int count = 0;

        Collections.sort(mileageSeries.items);
        // Each row gets its own try, so one bad value drops only that row. count advances only
        // after both the date and the value are stored.
        for (TrendRow row : mileageSeries.items) {
            try {
                float value = (float) Double.parseDouble(row.value);
                mileageDates[count] = row.name;
                mileageValues.add(value);
                count++;
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // With five rows where the third fails to parse, count ends at 4, and the five-slot array
        // shrinks to four dates that match the four values.
        mileageDates = Arrays.copyOf(mileageDates, count);
    }

    @Override
    public Object[] getKeyValues()
    {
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
        return "MILEAGE_SCORE";
    }

}
