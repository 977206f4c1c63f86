/*
 * Holds one trip of a vehicle, filled from JSON through the Gson field names and cached as a row
 * of the TripDetail table keyed by vehicle id, trip id and trip date. toContentValues and
 * fromCursor map the same 25 columns both ways, while gpsPoints, routePoints and hasRoute stay in
 * memory only. The drawable route comes either from setRoutePoints with a ready list or from
 * buildRoutePoints, which joins segment end points with polylines decoded by DirectionsClient;
 * getRoutePoints reads it back. onUpgrade drops and recreates the table, so every cached trip is
 * lost whenever it runs.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.evvivan.ruc.driverinsight.utility.DirectionsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TripDetail implements DbRecord<TripDetail> {

    /**
     * Set to true only by setRoutePoints; buildRoutePoints fills routePoints but leaves this flag
     * as it was.
     */
    public boolean hasRoute;
    public String vehicleId;
    /**
     * Part of the primary key and NOT NULL in the table, so it must be set before the record is
     * written.
     */
    public String tripDate;
    @SerializedName("date")
    public String date;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("startLatitude")
    public double startLatitude;
    @SerializedName("startLongitude")
    public double startLongitude;
    @SerializedName("startAddress")
    public String startAddress;
    @SerializedName("endLatitude")
    public double endLatitude;
    @SerializedName("endLongitude")
    public double endLongitude;
    @SerializedName("endAddress")
    public String endAddress;
    /**
     * Stored in FULLY_RETRIEVED. Within this class only fromCursor assigns it, and it is 0 until
     * then.
     */
    public int fullyRetrieved;

    @SerializedName("distance")
    public String distance;
    @SerializedName("hardCoreBrakingCount")
    public int hardCoreBrakingCount;
    @SerializedName("hardBrakingCount")
    public int hardBrakingCount;
    @SerializedName("overSpeedEvents")
    public int overSpeedCount;
    @SerializedName("suddenAccelerationCount")
    public int suddenAccelerationCount;
    @SerializedName("idlingEventCount")
    public int idlingEventCount;
    @SerializedName("tripId")
    public String tripId;
    @SerializedName("tsOffset")
    public String tsOffset;
    @SerializedName("tsTimeStamp")
    public String tsTimeStamp;
    @SerializedName("teTimeStamp")
    public String teTimeStamp;
    @SerializedName("tripTime")
    public String tripTime;
    /**
     * The JSON key is spelled differently from the field name. The annotation must match the
     * incoming key exactly, or Gson leaves this field at 0.
     */
    @SerializedName("tripSmilyCode")
    public int tripSmileyCode;
    /**
     * Parsed from the JSON list listGPSPoints, but never written to or read from the TripDetail
     * table.
     */
    @SerializedName("listGPSPoints")
    public List<TripEvent> gpsPoints;
    @SerializedName("beaconDetected")
    public String beaconDetected;
    /**
     * Null until setRoutePoints or buildRoutePoints runs, so getRoutePoints can return null for a
     * trip loaded from the database.
     */
    List<LatLng> routePoints;

    @Override
    public String getCreateTableSql() {
        // TRIP_DATE, VEHICLE_ID, TRIP_ID and DATE are NOT NULL, so a trip missing any of them
        // cannot be inserted. The coordinates go into TEXT columns, where SQLite keeps the doubles
        // as text that getDouble converts back.
        return new StringBuffer("CREATE TABLE IF NOT EXISTS ").append("TripDetail")
            .append(" (")
            .append("TRIP_DATE")
            .append(" TEXT NOT NULL, ")
            .append("VEHICLE_ID")
            .append(" TEXT NOT NULL, ")
            .append("TRIP_ID")
            .append(" TEXT NOT NULL, ")
            .append("TRIP_SMILEY_CODE")
            .append(" INTEGER, ")
            .append("DATE")
            .append(" TEXT NOT NULL, ")
            .append("START_ADDRESS")
            .append(" TEXT, ")
            .append("END_ADDRESS")
            .append(" TEXT, ")
            .append("START_TIME")
            .append(" TEXT, ")
            .append("END_TIME")
            .append(" TEXT, ")
            .append("DISTANCE")
            .append(" TEXT, ")
            .append("TRIP_TIME")
            .append(" TEXT, ")
            .append("TS_TIME_STAMP")
            .append(" TEXT, ")
            .append("TE_TIME_STAMP")
            .append(" TEXT, ")
            .append("T_OFFSET")
            .append(" TEXT, ")
            .append("HARD_CORE_BRAKING_COUNT")
            .append(" INTEGER, ")
            .append("HARD_BRAKING_COUNT")
            .append(" INTEGER, ")
            .append("OVER_SPEED_COUNT")
            .append(" INTEGER, ")
            .append("SUDDEN_ACCEL_COUNT")
            .append(" INTEGER, ")
            .append("IDLING_EVENT_COUNT")
            .append(" INTEGER, ")
            .append("START_LATITUDE")
            .append(" TEXT, ")
            .append("START_LONGITUDE")
            .append(" TEXT, ")
            .append("END_LATITUDE")
            .append(" TEXT, ")
            .append("END_LONGITUDE")
            .append(" TEXT, ")
            .append("BEACON_DETECTED")
            .append(" TEXT, ")
            .append("FULLY_RETRIEVED")
            .append(" INTEGER, ")
            .append("PRIMARY KEY (")
            .append("VEHICLE_ID")
            .append(", ")
            .append("TRIP_ID")
            .append(", ")
            .append("TRIP_DATE")
            .append("));").toString();
    }

    @Override
    public String getTableName() {
        return "TripDetail";
    }

    public List<LatLng> getRoutePoints() {
        return routePoints;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop must come first: the create statement uses IF NOT EXISTS and would otherwise
        // keep the old schema.
        database.execSQL("DROP TABLE IF EXISTS TripDetail");
        database.execSQL(getCreateTableSql());
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();

        // Writes all 25 columns of the create statement. A new column has to be added here, in
        // getCreateTableSql and in fromCursor together.
        contentValues.put("VEHICLE_ID", vehicleId);
        contentValues.put("TRIP_ID", tripId);
        contentValues.put("DATE", date);
        contentValues.put("TRIP_SMILEY_CODE", tripSmileyCode);
        contentValues.put("START_ADDRESS", startAddress);
        contentValues.put("END_ADDRESS", endAddress);
        contentValues.put("START_TIME", startTime);
        contentValues.put("END_TIME", endTime);
        contentValues.put("TS_TIME_STAMP", tsTimeStamp);
        contentValues.put("TE_TIME_STAMP", teTimeStamp);
        // The column is named T_OFFSET, while the field and the JSON key are tsOffset.
        contentValues.put("T_OFFSET", tsOffset);
        contentValues.put("DISTANCE", distance);
        contentValues.put("TRIP_TIME", tripTime);
        contentValues.put("START_LATITUDE", startLatitude);
        contentValues.put("START_LONGITUDE", startLongitude);
        contentValues.put("END_LATITUDE", endLatitude);
        contentValues.put("END_LONGITUDE", endLongitude);
        contentValues.put("HARD_CORE_BRAKING_COUNT", hardCoreBrakingCount);
        contentValues.put("HARD_BRAKING_COUNT", hardBrakingCount);
        contentValues.put("SUDDEN_ACCEL_COUNT", suddenAccelerationCount);
        contentValues.put("IDLING_EVENT_COUNT", idlingEventCount);
        contentValues.put("OVER_SPEED_COUNT", overSpeedCount);
        contentValues.put("TRIP_DATE", tripDate);
        contentValues.put("FULLY_RETRIEVED", fullyRetrieved);
        contentValues.put("BEACON_DETECTED", beaconDetected);

        return contentValues;
    }

    @Override
    public TripDetail fromCursor(Cursor cursor) {

        // The copy read from the row has hasRoute false and null gpsPoints and routePoints, since
        // none of them is stored.
        TripDetail tripDetail = new TripDetail();

        tripDetail.tripDate = cursor.getString(cursor.getColumnIndexOrThrow("TRIP_DATE"));
        tripDetail.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        tripDetail.tripId = cursor.getString(cursor.getColumnIndexOrThrow("TRIP_ID"));
        tripDetail.date = cursor.getString(cursor.getColumnIndexOrThrow("DATE"));
        tripDetail.tripSmileyCode = cursor.getInt(cursor.getColumnIndexOrThrow("TRIP_SMILEY_CODE"));
        tripDetail.startAddress = cursor.getString(cursor.getColumnIndexOrThrow("START_ADDRESS"));
        tripDetail.endAddress = cursor.getString(cursor.getColumnIndexOrThrow("END_ADDRESS"));
        tripDetail.startTime = cursor.getString(cursor.getColumnIndexOrThrow("START_TIME"));
        tripDetail.endTime = cursor.getString(cursor.getColumnIndexOrThrow("END_TIME"));
        tripDetail.tsTimeStamp = cursor.getString(cursor.getColumnIndexOrThrow("TS_TIME_STAMP"));
        tripDetail.teTimeStamp = cursor.getString(cursor.getColumnIndexOrThrow("TE_TIME_STAMP"));
        tripDetail.tsOffset = cursor.getString(cursor.getColumnIndexOrThrow("T_OFFSET"));
        tripDetail.distance = cursor.getString(cursor.getColumnIndexOrThrow("DISTANCE"));
        tripDetail.tripTime = cursor.getString(cursor.getColumnIndexOrThrow("TRIP_TIME"));
        tripDetail.startLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("START_LATITUDE"));
        tripDetail.startLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("START_LONGITUDE"));
        tripDetail.endLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("END_LATITUDE"));
        tripDetail.endLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("END_LONGITUDE"));
        tripDetail.hardCoreBrakingCount = cursor.getInt(cursor.getColumnIndexOrThrow("HARD_CORE_BRAKING_COUNT"));
        tripDetail.hardBrakingCount = cursor.getInt(cursor.getColumnIndexOrThrow("HARD_BRAKING_COUNT"));
        tripDetail.overSpeedCount = cursor.getInt(cursor.getColumnIndexOrThrow("OVER_SPEED_COUNT"));
        tripDetail.suddenAccelerationCount = cursor.getInt(cursor.getColumnIndexOrThrow("SUDDEN_ACCEL_COUNT"));
        tripDetail.idlingEventCount = cursor.getInt(cursor.getColumnIndexOrThrow("IDLING_EVENT_COUNT"));
        tripDetail.fullyRetrieved = cursor.getInt(cursor.getColumnIndexOrThrow("FULLY_RETRIEVED"));
        tripDetail.beaconDetected = cursor.getString(cursor.getColumnIndexOrThrow("BEACON_DETECTED"));

        return tripDetail;
    }

    @Override
    public Object[] getKeyValues() {

        // Same order as getKeyColumns; these three columns form the primary key.
        Object[] bindArgs = new Object[3];
        bindArgs[0] = vehicleId;
        bindArgs[1] = tripId;
        bindArgs[2] = tripDate;

        return bindArgs;
    }

    @Override
    public String[] getKeyColumns() {

        String[] columnNames = new String[3];
        columnNames[0] = "VEHICLE_ID";
        columnNames[1] = "TRIP_ID";
        columnNames[2] = "TRIP_DATE";

        return columnNames;
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    public void setRoutePoints(List<LatLng> routePoints) {
        // The list is kept by reference, so later changes the caller makes to it show through
        // getRoutePoints.
        this.routePoints = routePoints;
        this.hasRoute = true;
    }


    // Builds the route as start point, decoded polyline points and end point of each segment.
    public void buildRoutePoints(ArrayList<TripRoutePolyline> tripRoutePolylines) {
        // Each call replaces any earlier route with a fresh list. An empty argument leaves an
        // empty route, and a null one throws NullPointerException in the loop.
        this.routePoints = new ArrayList<>();

        for (TripRoutePolyline tripRoutePolyline : tripRoutePolylines) {
            // Each segment adds its start, its decoded points and its end. Segments A to B
            // decoding to p1, p2 and B to C decoding to q1 give A, p1, p2, B, B, q1, C, so a point
            // shared by two segments appears twice.
            this.routePoints.add(new LatLng(tripRoutePolyline.startLat, tripRoutePolyline.startLon));
            for (LatLng latlng : DirectionsClient.decodePolyline(tripRoutePolyline.polyline)) {
                this.routePoints.add(latlng);
            }
            this.routePoints.add(new LatLng(tripRoutePolyline.endLat, tripRoutePolyline.endLon));
        }
    }

}
