/*
 * Stores one segment of a trip's route as a row of a SQLite table: its start and end coordinates,
 * a polyline string and its position in the trip. toContentValues and fromCursor copy the same
 * seven fields in opposite directions. The primary key is the pair of trip id and polyline text,
 * and getKeyColumns and getKeyValues list that same pair.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;

public class TripRoutePolyline implements DbRecord {
    // Start latitude for this patch of polyline
    public double startLat;
    // start longitude for path of polyline
    public double startLon;
    // end latitude for the path
    public double endLat;
    // end longitude for this path
    public double endLon;
    // polyline for this path
    public String polyline;
    // trip id
    public String tripId;
    // sequence id in which this path shows up in the whole trip
    public int sequenceId;

    @Override
    public String getCreateTableSql() {
        StringBuffer sb = new StringBuffer(CREATE_TBL);
        sb.append(getTableName()).append(SPACE).append("(").append(TRIP_ID).append(" TEXT NOT NULL, ");
        sb.append(START_LAT).append(" TEXT NOT NULL, ");
        sb.append(START_LON).append(" TEXT, ");
        sb.append(END_LAT).append(" TEXT NOT NULL, ");
        sb.append(END_LON).append(" TEXT, ");
        sb.append(POLYLINE).append(" TEXT, ");
        // sequenceId is not part of the key, so two segments of one trip that carry the same
        // polyline string cannot both be stored, whatever their sequence ids.
        sb.append(SEQUENCE_ID).append(" INT, ");
        sb.append("PRIMARY KEY (").append(TRIP_ID).append(", ").append(POLYLINE);
        sb.append("));");
        return sb.toString();
    }

    @Override
    public boolean isDirty() {
        // Always false; no field here tracks edits.
        return false;
    }

    /**
     * These are the key columns, and their order has to match getKeyValues().
     */
    @Override
    public String[] getKeyColumns() {
        return new String[] { TRIP_ID, POLYLINE };
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(TRIP_ID, this.tripId);
        // Coordinates go in as doubles, and fromCursor reads them back with getDouble.
        cv.put(START_LAT, this.startLat);
        cv.put(START_LON, this.startLon);
        cv.put(END_LAT, this.endLat);
        cv.put(END_LON, this.endLon);
        cv.put(POLYLINE, this.polyline);
        cv.put(SEQUENCE_ID, this.sequenceId);
        return cv;
    }

    @Override
    public DbRecord fromCursor(final Cursor cursor) {
        // Builds a fresh instance from the cursor's current row and leaves this one untouched;
        // getColumnIndexOrThrow raises IllegalArgumentException if a column is missing from the
        // query.
        TripRoutePolyline polyline = new TripRoutePolyline();
        polyline.tripId = cursor.getString(cursor.getColumnIndexOrThrow(TRIP_ID));
        polyline.startLat = cursor.getDouble(cursor.getColumnIndexOrThrow(START_LAT));
        polyline.startLon = cursor.getDouble(cursor.getColumnIndexOrThrow(START_LON));
        polyline.endLat = cursor.getDouble(cursor.getColumnIndexOrThrow(END_LAT));
        polyline.endLon = cursor.getDouble(cursor.getColumnIndexOrThrow(END_LON));
        polyline.polyline = cursor.getString(cursor.getColumnIndexOrThrow(POLYLINE));
        polyline.sequenceId = cursor.getInt(cursor.getColumnIndexOrThrow(SEQUENCE_ID));
        return polyline;
    }

    @Override
    public String getTableName() {
        return "TripRoutePolyline";
    }

    @Override
    public Object[] getKeyValues() {
        return new Object[] { this.tripId, this.polyline };
    }

    /**
     * Empty: no migration steps exist for this table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Shared prefix; IF NOT EXISTS lets getCreateTableSql run against a database that already has
     * the table.
     */
    public static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS ";
    public static final String SPACE = " ";

    /**
     * Column names used by the CREATE statement and by both the read and write mappings.
     */
    private static final String TRIP_ID = "TRIP_ID";
    private static final String POLYLINE = "POLYLINE";
    private static final String START_LAT = "START_LAT";
    private static final String START_LON = "START_LON";
    private static final String END_LAT = "END_LAT";
    private static final String END_LON = "END_LON";
    private static final String SEQUENCE_ID = "SEQUENCE_ID";
}
