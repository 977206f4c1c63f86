/*
 * Maps one GPS sample, made of a device serial number, a millisecond timestamp, latitude,
 * longitude and course over ground, to and from a row of the GPS_DATA SQLite table. Each instance
 * serves both as the table description, giving its name, create statement and key columns, and as
 * a row value. createFromCursor builds a new record from the current cursor row, and
 * toContentValues turns the fields back into a row. The serial number and time together form the
 * key, so two samples from one serial at the same millisecond share a key.
 */
package com.evvivan.mopho;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.mopho.storage.DatabaseTable;

/**
 * SQLite table definition for the table that stores GPS samples.
 */

public class GpsRecord implements DatabaseTable {

    private static final String TABLE_NAME = "GPS_DATA";

    // Column names.
    private static final String COLUMN_SERIAL_NUM = "SERIAL_NUM";

    private static final String COLUMN_TIME = "TIME";

    private static final String COLUMN_LATITUDE = "LATITUDE";

    private static final String COLUMN_LONGITUDE = "LONGITUDE";

    private static final String COLUMN_COG = "COG";



    public String serialNum;

    public long timestamp;

    /**
     * Latitude, longitude and course start at -1 and keep that value unless set, and
     * toContentValues writes whatever value is held.
     */
    public double latitude = -1;

    public double longitude = -1;

    public double courseOverGround = -1;

    @Override
    public DatabaseTable createFromCursor(final Cursor cursor) {
        return parseCursor(cursor);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db,
                          final int oldVersion,
                          final int newVersion) {
    }

    /**
     * Reads the row the cursor is positioned on into a new record and leaves this instance
     * unchanged; getColumnIndexOrThrow throws IllegalArgumentException when a column is absent
     * from the result.
     */
    public GpsRecord parseCursor(final Cursor cursor) {
        GpsRecord record = new GpsRecord();

        record.serialNum = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SERIAL_NUM));
        record.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME));
        record.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LATITUDE));
        record.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_LONGITUDE));
        record.courseOverGround = cursor.getDouble(cursor.getColumnIndexOrThrow(COLUMN_COG));

        return record;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        StringBuffer sqlBuffer = new StringBuffer();
        // Builds CREATE TABLE IF NOT EXISTS GPS_DATA (SERIAL_NUM TEXT NOT NULL, TIME NUMBER NOT
        // NULL, LATITUDE REAL, LONGITUDE REAL, COG REAL, PRIMARY KEY (SERIAL_NUM, TIME)); which
        // does nothing if the table already exists.
        sqlBuffer.append("CREATE TABLE IF NOT EXISTS ")
                .append(getTableName())
                .append(" (");
        sqlBuffer.append(COLUMN_SERIAL_NUM)
                .append(" TEXT NOT NULL, ");
        sqlBuffer.append(COLUMN_TIME)
                .append(" NUMBER NOT NULL, ");
        sqlBuffer.append(COLUMN_LATITUDE)
                .append(" REAL, ");
        sqlBuffer.append(COLUMN_LONGITUDE)
                .append(" REAL, ");
        sqlBuffer.append(COLUMN_COG)
                .append(" REAL, ");
        sqlBuffer.append("PRIMARY KEY (")
                .append(COLUMN_SERIAL_NUM)
                .append(", ")
                .append(COLUMN_TIME)
                .append("));");


        return sqlBuffer.toString();
    }

    @Override
    public String[] getPrimaryKeyColumns() {
        // Listed in the same order in which getPrimaryKeyValues returns its values.
        return new String[] {COLUMN_SERIAL_NUM, COLUMN_TIME};
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_SERIAL_NUM, serialNum);
        cv.put(COLUMN_TIME, timestamp);
        cv.put(COLUMN_LATITUDE, latitude);
        cv.put(COLUMN_LONGITUDE, longitude);
        cv.put(COLUMN_COG, courseOverGround);

        return cv;
    }

    @Override
    public boolean hasAutoIncrementKey() {
        return false;
    }

    @Override
    public Object[] getPrimaryKeyValues() {
        return new Object[] {serialNum, timestamp};
    }
}
