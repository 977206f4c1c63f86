/*
 * Holds one event recorded during a trip, serialized to JSON under its Gson names and stored as a
 * row of the MOPHO_TRIP_EVENT SQLite table. As with GpsRecord, one instance is both the table
 * description and the row value. Column names are separate string literals in getCreateTableSql,
 * parseCursor and toContentValues and must be kept in step, and several JSON names differ from the
 * column names. Rows are keyed by event type id plus creation time, and onUpgrade drops the table
 * and clears all preferences when upgrading from a version below 3.
 */
package com.evvivan.mopho;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.mopho.storage.DatabaseTable;
import com.evvivan.mopho.storage.PreferenceStore;
import com.evvivan.mopho.utilities.SseLogger;
import com.google.gson.annotations.SerializedName;

/**
 * Model that represents an event that was recorded during a trip.
 */
public class TripEvent implements DatabaseTable {
    /**
     * deviceId, tripNumber, eventType, eventTypeId, Lat, Lng, crumbCreatedAt, tripState and offset
     * are NOT NULL columns, so deviceId and eventType must be set before saving.
     */
    @SerializedName("deviceId")
    public String deviceId;

    /**
     * JSON name beaconMacAddress, column beaconId; the column accepts null.
     */
    @SerializedName("beaconMacAddress")
    public String beaconId;

    @SerializedName("tripNo")
    public int tripNumber;

    @SerializedName("eventType")
    public String eventType;

    /**
     * Compared with TrackingConfig.MessageType codes in SensorTripDetector.confirmEvent, and forms
     * the key together with crumbCreatedAt.
     */
    @SerializedName("eventTypeId")
    public int eventTypeId;

    /**
     * Lat and Lng are declared NOT NULL. An event made without a location keeps 0, which is read
     * as having no position.
     */
    @SerializedName("lat")
    public Double lat = 0d;

    @SerializedName("lng")
    public Double lng = 0d;

    /**
     * Second key column, so two events of the same type with the same value share a key; it is
     * also passed as the event time to the driving sink.
     */
    @SerializedName("crumbat")
    public long crumbCreatedAt;

    @SerializedName("tripState")
    public int tripState;

    @SerializedName("offset")
    public int timeOffset;

    @SerializedName("fq")
    public int fixQuality;

    /**
     * Written as an int into a REAL column and read back with getInt.
     */
    @SerializedName("cog")
    public int courseOverGround;

    @SerializedName("speed")
    public int speed;

    @SerializedName("maxSpeed")
    public int maxSpeed;

    @SerializedName("avgSpeed")
    public int avgSpeed;

    @SerializedName("eventDuration")
    public int eventDuration;

    /**
     * A boxed Double that may be null, in which case toContentValues stores NULL.
     */
    @SerializedName("startLat")
    public Double eventStartLat;

    @SerializedName("startLng")
    public Double eventStartLng;

    @SerializedName("startTime")
    public long eventStartTime;

    /**
     * confirmEvent accepts the event when initialSpeed minus finalSpeed exceeds 11.5, even without
     * an acceleration peak.
     */
    @SerializedName("initialSpeed")
    public int initialSpeed;

    @SerializedName("finalSpeed")
    public int finalSpeed;

    /**
     * JSON name maxBraking, column speedChangeRate.
     */
    @SerializedName("maxBraking")
    public int speedChangeRate;

    @SerializedName("tripDistance")
    public float tripDistance;

    @SerializedName("hbCount")
    public int hardBrakeCount;

    @SerializedName("haCount")
    public int hardAccelCount;

    @SerializedName("osCount")
    public int overspeedCount;

    /**
     * JSON name tripIdleTime, column idleTimeCumulative.
     */
    @SerializedName("tripIdleTime")
    public int idleTimeCumulative;

    /**
     * JSON name osTimeCumulative, column tripOverspeedDuration.
     */
    @SerializedName("osTimeCumulative")
    public int overspeedDuration;
    @SerializedName("tripPolyline")
    public String tripPolyline;

    private static final String TABLE_NAME = "MOPHO_TRIP_EVENT";

    @Override
    public DatabaseTable createFromCursor(final Cursor cursor) {
        return parseCursor(cursor);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only for oldVersion below 3: all stored preferences are cleared first, including the
        // KEY_IS_DRIVING flag and event counters that SensorTripDetector reads, and then the table
        // is dropped. An exception is logged and not rethrown, so if the drop fails the
        // preferences are already gone. Nothing happens for version 3 and later, and the table is
        // not recreated in this method.
        if (oldVersion < 3) {
            try {
                // Clear the preferences and drop the table.
                PreferenceStore.getInstance().clear();
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            } catch (Exception e) {
                SseLogger.logErrorWithCause(TABLE_NAME, "Error while dropping the table.", e);
            }
        }
    }

    /**
     * Column names follow the create statement, not the JSON names; a missing column throws
     * IllegalArgumentException from getColumnIndexOrThrow, and a new event is returned while this
     * one is unchanged.
     */
    public TripEvent parseCursor(final Cursor cursor) {
        TripEvent tripEvent = new TripEvent();

        tripEvent.deviceId = cursor.getString(cursor.getColumnIndexOrThrow("deviceId"));
        tripEvent.beaconId = cursor.getString(cursor.getColumnIndexOrThrow("beaconId"));
        tripEvent.tripNumber = cursor.getInt(cursor.getColumnIndexOrThrow("tripNumber"));
        tripEvent.eventType = cursor.getString(cursor.getColumnIndexOrThrow("eventType"));
        tripEvent.eventTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("eventTypeId"));

        tripEvent.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
        tripEvent.lng = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
        tripEvent.crumbCreatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("crumbCreatedAt"));
        tripEvent.tripState = cursor.getInt(cursor.getColumnIndexOrThrow("tripState"));
        tripEvent.timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("offset"));
        tripEvent.fixQuality = cursor.getInt(cursor.getColumnIndexOrThrow("fixQuality"));
        tripEvent.courseOverGround = cursor.getInt(cursor.getColumnIndexOrThrow("cog"));
        tripEvent.speed = cursor.getInt(cursor.getColumnIndexOrThrow("speed"));
        tripEvent.maxSpeed = cursor.getInt(cursor.getColumnIndexOrThrow("maxSpeed"));
        tripEvent.avgSpeed = cursor.getInt(cursor.getColumnIndexOrThrow("avgSpeed"));
        tripEvent.eventDuration = cursor.getInt(cursor.getColumnIndexOrThrow("eventDuration"));
        tripEvent.initialSpeed = cursor.getInt(cursor.getColumnIndexOrThrow("initialSpeed"));
        tripEvent.finalSpeed = cursor.getInt(cursor.getColumnIndexOrThrow("finalSpeed"));
        tripEvent.speedChangeRate = cursor.getInt(cursor.getColumnIndexOrThrow("speedChangeRate"));
        tripEvent.eventStartLat = cursor.getDouble(cursor.getColumnIndexOrThrow("eventStartLat"));
        tripEvent.eventStartLng = cursor.getDouble(cursor.getColumnIndexOrThrow("eventStartLng"));
        tripEvent.eventStartTime = cursor.getLong(cursor.getColumnIndexOrThrow("eventStartTime"));
        tripEvent.tripDistance = cursor.getFloat(cursor.getColumnIndexOrThrow("tripDistance"));
        tripEvent.hardBrakeCount = cursor.getInt(cursor.getColumnIndexOrThrow("hbCount"));
        tripEvent.hardAccelCount = cursor.getInt(cursor.getColumnIndexOrThrow("haCount"));
        tripEvent.overspeedCount = cursor.getInt(cursor.getColumnIndexOrThrow("osCount"));
        tripEvent.idleTimeCumulative = cursor.getInt(cursor.getColumnIndexOrThrow("idleTimeCumulative"));
        tripEvent.overspeedDuration = cursor.getInt(cursor.getColumnIndexOrThrow("tripOverspeedDuration"));
        tripEvent.tripPolyline = cursor.getString(cursor.getColumnIndexOrThrow("tripPolyLine"));

        return tripEvent;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        // The key is (eventTypeId, crumbCreatedAt); these column names must match parseCursor and
        // toContentValues, and Lat, Lng and tripPolyLine differ in case from their field names.
        return "CREATE TABLE IF NOT EXISTS " + getTableName()
                + " (deviceId TEXT NOT NULL, "
                + "beaconId TEXT, "
                + "tripNumber INTEGER NOT NULL, "
                + "eventType TEXT NOT NULL, "
                + "eventTypeId INTEGER NOT NULL, "
                + "Lat REAL NOT NULL, "
                + "Lng REAL NOT NULL, "
                + "crumbCreatedAt INTEGER NOT NULL, "
                + "tripState INTEGER NOT NULL, "
                + "offset INTEGER NOT NULL, "
                + "fixQuality INTEGER, "
                + "cog REAL, "
                + "speed INTEGER, "
                + "maxSpeed INTEGER, "
                + "avgSpeed INTEGER, "
                + "eventDuration INTEGER, "
                + "eventStartLat REAL, "
                + "eventStartLng REAL, "
                + "eventStartTime INTEGER, "
                + "initialSpeed INTEGER, "
                + "finalSpeed INTEGER, "
                + "speedChangeRate INTEGER, "
                + "tripDistance REAL, "
                + "hbCount INTEGER, "
                + "haCount INTEGER, "
                + "osCount INTEGER, "
                + "idleTimeCumulative INTEGER, "
                + "tripOverspeedDuration INTEGER, "
                + "tripPolyLine TEXT, "
                + "PRIMARY KEY (" + "eventTypeId" + ", " + "crumbCreatedAt" + ")" + ");";
    }

    @Override
    public ContentValues toContentValues() {
        // Keys mirror the create statement. Primitive fields always give a value, 0 when unset,
        // while String and boxed fields may put NULL, which the NOT NULL columns reject for
        // deviceId and eventType.
        ContentValues cv = new ContentValues();

        cv.put("deviceId", deviceId);
        cv.put("beaconId", beaconId);
        cv.put("tripNumber", tripNumber);
        cv.put("eventType", eventType);
        cv.put("eventTypeId", eventTypeId);
        cv.put("Lat", lat);
        cv.put("Lng", lng);
        cv.put("crumbCreatedAt", crumbCreatedAt);
        cv.put("tripState", tripState);
        cv.put("offset", timeOffset);
        cv.put("fixQuality", fixQuality);
        cv.put("cog", courseOverGround);
        cv.put("speed", speed);
        cv.put("maxSpeed", maxSpeed);
        cv.put("avgSpeed", avgSpeed);
        cv.put("eventDuration", eventDuration);
        cv.put("initialSpeed", initialSpeed);
        cv.put("finalSpeed", finalSpeed);
        cv.put("speedChangeRate", speedChangeRate);
        cv.put("eventStartLat", eventStartLat);
        cv.put("eventStartLng", eventStartLng);
        cv.put("eventStartTime", eventStartTime);
        cv.put("tripDistance", tripDistance);
        cv.put("hbCount", hardBrakeCount);
        cv.put("haCount", hardAccelCount);
        cv.put("osCount", overspeedCount);
        cv.put("idleTimeCumulative", idleTimeCumulative);
        cv.put("tripOverspeedDuration", overspeedDuration);
        cv.put("tripPolyLine", tripPolyline);

        return cv;
    }

    @Override
    public Object[] getPrimaryKeyValues() {
        // Same order as getPrimaryKeyColumns.
        return new Object[] {eventTypeId, crumbCreatedAt};
    }

    @Override
    public boolean hasAutoIncrementKey() {
        // The key comes from the event's own fields rather than from SQLite.
        return false;
    }

    @Override
    public String[] getPrimaryKeyColumns() {
        return new String[] {"eventTypeId", "crumbCreatedAt"};
    }
}
