package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.evvivan.ruc.driverinsight.datastore.MonthEnum;

import java.util.Calendar;

/**
 * One stored value of a trend, for a vehicle, trend type, period mode and month name.
 */
public class TrendRow implements DbRecord, Comparable<TrendRow> {

    public String vehicleId;
    public int trendType;
    public String name = null;
    public int periodMode;
    public String value = null;

    @Override
    public String getCreateTableSql() {
        // NAME is part of the key, so each month gets its own row.
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ")
                .append("RUC_TRENDS")
                .append(" (")
                .append("VEHICLE_ID")
                .append(" TEXT NOT NULL, ")
                .append("TREND_TYPE")
                .append(" INTEGER NOT NULL, ")
                .append("NAME")
                .append(" TEXT, ")
                .append("PERIOD_MODE")
                .append(" INTEGER, ")
                .append("VALUE")
                .append(" TEXT, ")
                .append("PRIMARY KEY (")
                .append("VEHICLE_ID")
                .append(", ")
                .append("TREND_TYPE")
                .append(", ")
                .append("PERIOD_MODE")
                .append(", ")
                .append("NAME")
                .append("));").toString();
    }

    @Override
    public String getTableName() {
        return "RUC_TRENDS";
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put("VEHICLE_ID", vehicleId);
        // TodScore queries this column by TrendsEnum ordinal.
        contentValues.put("TREND_TYPE", trendType);
        contentValues.put("NAME", name);
        contentValues.put("PERIOD_MODE", periodMode);
        contentValues.put("VALUE", value);

        return contentValues;
    }

    @Override
    public DbRecord fromCursor(Cursor cursor) {

        TrendRow trendRow = new TrendRow();

        trendRow.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        trendRow.trendType = cursor.getInt(cursor.getColumnIndexOrThrow("TREND_TYPE"));
        trendRow.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        trendRow.periodMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIOD_MODE"));
        trendRow.value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));

        return trendRow;
    }

    @Override
    public Object[] getKeyValues() {

        // Holds the four key columns in the same order as getKeyColumns. VALUE is left out.
        Object[] bindArgs = new Object[4];

        bindArgs[0] = vehicleId;
        bindArgs[1] = trendType;
        bindArgs[2] = name;
        bindArgs[3] = periodMode;

        return bindArgs;
    }

    @Override
    public String[] getKeyColumns() {

        String[] columnNames = new String[4];

        columnNames[0] = "VEHICLE_ID";
        columnNames[1] = "TREND_TYPE";
        columnNames[2] = "NAME";
        columnNames[3] = "PERIOD_MODE";

        return columnNames;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    // Months sort oldest first over the twelve months that end with the current one, so stored
    // rows from earlier fetches keep their place across the year boundary.
    @Override
    public int compareTo(TrendRow another) {

        // name must be an exact MonthEnum constant name. valueOf throws IllegalArgumentException
        // for any other name and NullPointerException for null.
        // Each month is counted from the one after the current month: in March, APR is 0 and MAR 11.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        int lhsMonth = (MonthEnum.valueOf(name).ordinal() + 11 - thisMonth) % 12;
        int rhsMonth = (MonthEnum.valueOf(another.name).ordinal() + 11 - thisMonth) % 12;
        if (lhsMonth < rhsMonth) {
            return -1;
        } else if (lhsMonth > rhsMonth) {
            return 1;
        }
        return 0;

    }
}
