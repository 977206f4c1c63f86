/*
 * Maps one vehicle's statistics for one month between a Gson-filled object and a row of a SQLite
 * table keyed on vehicle and month. toContentValues writes the scalar fields directly and flattens
 * the two day lists into comma-separated text with joinDayList. fromCursor reads a row back into a
 * new instance and splits that text with parseDayList. getCreateTableSql, toContentValues and
 * fromCursor all use the same column constants, so renaming a constant changes the schema and both
 * mapping paths together.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores statistics for each month and all trips taken in that month
 */

public class TripMonthlyStat implements DbRecord {
    // vehicle id
    @SerializedName("vehicleId")
    public String vehicleId;
    // month
    @SerializedName("month")
    public int month;
    // total distance
    @SerializedName("totalDistance")
    public String totalDistance;
    // total drive time
    @SerializedName("totalDriveTime")
    public String totalDriveTime;
    // total events in that month
    @SerializedName("totalEvents")
    public int totalEvents;
    /**
     * Kept as an opaque string: it is stored and read back unchanged, and nothing here parses it.
     */
    @SerializedName("tripWeekDetails")
    public String tripWeekDetails;

    /**
     * Persisted under the DAYS_WITH_TRIPS column, not under a column of its own name; its integers
     * round-trip through joinDayList and parseDayList.
     */
    @SerializedName("tripWithoutEvents")
    public ArrayList<Integer> tripWithoutEvents;
    @SerializedName("tripWithEvents")
    public ArrayList<Integer> tripWithEvents;

    /**
     * The table is keyed on vehicle and month, so each vehicle has at most one row per month.
     */
    @Override
    public String getCreateTableSql() {
        // Only the vehicle, month and both day-list columns are NOT NULL. joinDayList returns an
        // empty string rather than null, so an absent or empty day list does not break that
        // constraint.
        StringBuffer sb = new StringBuffer(CREATE_TBL);
        sb.append(getTableName()).append(SPACE).append("(").append(VEHICLE_ID).append(" TEXT NOT NULL, ");
        sb.append(MONTH).append(" TEXT NOT NULL, ");
        sb.append(DAYS_WITH_TRIPS).append(" TEXT NOT NULL, ");
        sb.append(DAYS_WITH_EVENTS).append(" TEXT NOT NULL, ");
        sb.append(TOTAl_DISTANCE).append(" TEXT, ");
        sb.append(TOTAL_DRIVE_TIME).append(" TEXT, ");
        sb.append(TOTAl_EVENTS).append(" TEXT, ");
        sb.append(TRIP_WEEK_DETAILS).append(" TEXT, ");
        sb.append("PRIMARY KEY (").append(VEHICLE_ID).append(", ").append(MONTH);
        sb.append("));");
        return sb.toString();
    }

    /**
     * Always false; no field here tracks edits.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    /**
     * These are the key columns, and their order has to match the values from getKeyValues().
     */
    @Override
    public String[] getKeyColumns() {
        return new String[] { VEHICLE_ID, MONTH };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(VEHICLE_ID, this.vehicleId);
        cv.put(MONTH, this.month);
        // Each list is stored as text such as "3,7,12"; a null or empty list becomes "".
        cv.put(DAYS_WITH_EVENTS, joinDayList(this.tripWithEvents));
        cv.put(DAYS_WITH_TRIPS, joinDayList(this.tripWithoutEvents));
        cv.put(TOTAl_EVENTS, this.totalEvents);
        cv.put(TOTAL_DRIVE_TIME, this.totalDriveTime);
        cv.put(TOTAl_DISTANCE, this.totalDistance);
        cv.put(TRIP_WEEK_DETAILS, this.tripWeekDetails);
        return cv;
    }

    @Override
    public DbRecord fromCursor(final Cursor cursor) {
        TripMonthlyStat monthlyStat = new TripMonthlyStat();
        monthlyStat.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow(VEHICLE_ID));
        monthlyStat.month = cursor.getInt(cursor.getColumnIndexOrThrow(MONTH));
        // Each day-list column goes back through parseDayList, which rebuilds the integer list
        // from the stored comma text.
        monthlyStat.tripWithEvents = parseDayList(cursor.getString(cursor.getColumnIndexOrThrow(DAYS_WITH_EVENTS)));
        monthlyStat.tripWithoutEvents = parseDayList(cursor.getString(cursor.getColumnIndexOrThrow(DAYS_WITH_TRIPS)));
        monthlyStat.totalDistance = cursor.getString(cursor.getColumnIndexOrThrow(TOTAl_DISTANCE));
        monthlyStat.totalDriveTime = cursor.getString(cursor.getColumnIndexOrThrow(TOTAL_DRIVE_TIME));
        monthlyStat.totalEvents = cursor.getInt(cursor.getColumnIndexOrThrow(TOTAl_EVENTS));
        monthlyStat.tripWeekDetails = cursor.getString(cursor.getColumnIndexOrThrow(TRIP_WEEK_DETAILS));
        return monthlyStat;
    }

    /**
     * Splits comma-separated text into integers, trimming each piece and skipping blank ones. A
     * piece that is not a valid int has its stack trace printed and is dropped without stopping
     * the loop, so " 3, 7,,x" yields [3, 7]. An empty string splits into one blank piece and so
     * returns an empty list.
     */
    private ArrayList<Integer> parseDayList(String eventType) {
        String[] days = eventType.split(",");
        if (days != null && days.length > 0) {
            ArrayList<Integer> daysList = new ArrayList<Integer>();
            for (String date : days) {
                date = date.trim();
                try {
                    if (!DriverInsightUtils.isBlank(date)) {
                        daysList.add(Integer.parseInt(date));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return daysList;
        }

        return null;
    }

    /**
     * Inverse of parseDayList. For [3, 7, 12] the text grows "3", then "3,7", then "3,7,12",
     * because a comma is added before every element except the first.
     */
    private String joinDayList(List<Integer> dayList) {
        String events = "";
        if (dayList != null && dayList.size() != 0) {
            for (Integer ev : dayList) {
                if (events.length() == 0) {
                    events = events + ev;
                } else {
                    events = events + "," + ev;
                }
            }
        }
        return events;
    }

    @Override
    public String getTableName() {
        return "TripMonthlyStat";
    }

    @Override
    public Object[] getKeyValues() {
        return new Object[] { this.vehicleId, this.month };
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Shared prefix; IF NOT EXISTS means running getCreateTableSql on a database that already has
     * the table leaves it in place.
     */
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS ";
    public static final String SPACE = " ";

    private static final String VEHICLE_ID = "VEHICLE_ID";
    private static final String MONTH = "MONTH";
    private static final String DAYS_WITH_TRIPS = "DAYS_WITH_TRIPS";
    private static final String DAYS_WITH_EVENTS = "DAYS_WITH_EVENTS";
    private static final String TOTAl_DISTANCE = "TOTAl_DISTANCE";
    private static final String TOTAL_DRIVE_TIME = "TOTAL_DRIVE_TIME";
    private static final String TOTAl_EVENTS = "TOTAl_EVENTS";
    private static final String TRIP_WEEK_DETAILS = "TRIP_WEEK_DETAILS";
}
