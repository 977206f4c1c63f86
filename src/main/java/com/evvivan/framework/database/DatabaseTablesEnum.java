/*
 * Links each persisted record class to the SQLite table name it is stored under, and leads from a
 * table name back to its constant. Each constant pairs a name string with a DbRecord
 * implementation class, and getTableName and getTableClass return the two. getTableEnum turns a
 * stored name back into a constant by walking a fixed chain of exact, case-sensitive string
 * comparisons. The name strings do not follow the constant names, so Enum.valueOf cannot stand in
 * for getTableEnum. No constant holds mutable state.
 */
package com.evvivan.framework.database;

import com.evvivan.framework.communication.StoredRequest;
import com.evvivan.ruc.driverinsight.dbobject.Achievement;
import com.evvivan.ruc.driverinsight.dbobject.AssignedVehicle;
import com.evvivan.ruc.driverinsight.dbobject.BrakingScore;
import com.evvivan.ruc.driverinsight.dbobject.CompareScore;
import com.evvivan.ruc.driverinsight.dbobject.Driver;
import com.evvivan.ruc.driverinsight.dbobject.DurationScore;
import com.evvivan.ruc.driverinsight.dbobject.Incident;
import com.evvivan.ruc.driverinsight.dbobject.IncidentPicture;
import com.evvivan.ruc.driverinsight.dbobject.OverallAchievement;
import com.evvivan.ruc.driverinsight.dbobject.OverallScore;
import com.evvivan.ruc.driverinsight.dbobject.TrendData;
import com.evvivan.ruc.driverinsight.dbobject.TripDetail;
import com.evvivan.ruc.driverinsight.dbobject.TripEvents;
import com.evvivan.ruc.driverinsight.dbobject.TripGpsPoint;
import com.evvivan.ruc.driverinsight.dbobject.TripStats;
import com.evvivan.ruc.driverinsight.dbobject.UserInfo;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.directions.model.CurrentVehicleLocationDbObject;
import com.evvivan.ruc.geofence.model.GeofenceDetail;
import com.evvivan.ruc.geofence.model.GeofenceVehicleMapping;
import com.evvivan.ruc.rucdbobjects.AccelScore;
import com.evvivan.ruc.rucdbobjects.BeaconTripUpdate;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.rucdbobjects.HighSpeedScore;
import com.evvivan.ruc.rucdbobjects.IdlingScore;
import com.evvivan.ruc.rucdbobjects.MileageScore;
import com.evvivan.ruc.rucdbobjects.ProfileInfo;
import com.evvivan.ruc.rucdbobjects.TodScore;
import com.evvivan.ruc.rucdbobjects.TripEvent;
import com.evvivan.ruc.rucdbobjects.TripMonthlyStat;
import com.evvivan.ruc.rucdbobjects.TripRoutePolyline;
import com.evvivan.ruc.rucdbobjects.TrendRow;
import com.evvivan.ruc.rucdbobjects.VehicleHealthBattery;
import com.evvivan.ruc.rucdbobjects.VehicleHealthDevice;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;
import com.evvivan.ruc.rucdbobjects.VehicleScore;
import com.evvivan.ruc.rucdbobjects.VehicleSummary;
import com.evvivan.ruc.rucdbobjects.OdometerInfo;
import com.evvivan.ruc.vehicle.unassigned.UnassignedVehicle;

/**
 * Enumeration which holds all the table names and the corresponding table class which will be used in the database
 * operations.
 */
public enum DatabaseTablesEnum {

    /**
     * Declaration order sets values() and ordinal(). The first argument is the table name, which
     * may differ from the constant's own name in spelling and case.
     */
    INCIDENT("INCIDENT", Incident.class),
    INCIDENT_PIC("INCIDENT_PIC", IncidentPicture.class),
    ACHIEVEMENTS("ACHIEVEMENTS", Achievement.class),
    OVERALL_ACHIEVEMENT("OverallAchievement", OverallAchievement.class),
    SEND_DATA_STORE("SendDataStore", StoredRequest.class),
    COMPARE("COMPARE", CompareScore.class),
    TRIP_STAT("TripStats", TripStats.class),
    /**
     * TRIP_DETAIL and TRIP both use the name "TripDetail" with TripDetail classes from two
     * packages. getTableEnum has no TRIP_DETAIL branch, so looking up "TripDetail" yields TRIP.
     */
    TRIP_DETAIL("TripDetail", TripDetail.class),
    TRIP_EVENTS("TripEvents", TripEvents.class),
    /**
     * The table name differs from the constant name here, so getTableEnum("OVER_ALL_SCORE")
     * returns OVERALL_SCORE, while getTableEnum("OVERALL_SCORE") falls through to null.
     */
    OVERALL_SCORE("OVER_ALL_SCORE", OverallScore.class),
    TRENDS("TRENDS", TrendData.class),
    BRAKING_SCORE("BRAKING_SCORE", BrakingScore.class),
    DURATION_SCORE("DURATION_SCORE", DurationScore.class),
    MILEAGE_SCORE("MILEAGE_SCORE", MileageScore.class),
    HIGHSPEED_SCORE("HIGH_SPEED_SCORE_TABLE", HighSpeedScore.class),
    IDLING_SCORE("IDLING_SCORE", IdlingScore.class),
    TOD_SCORE("TOD_SCORE_TABLE", TodScore.class),
    ACCEL_SCORE("ACCEL_SCORE", AccelScore.class),
    /**
     * Matching is case-sensitive, so getTableEnum("User") returns USER but getTableEnum("USER")
     * returns null.
     */
    USER("User", UserInfo.class),
    VEHICLE("Vehicle", VehicleRecord.class),
    VEHICLE_LOCATION("currentVehicleLocation", CurrentVehicleLocationDbObject.class),
    DRIVER("Driver", Driver.class),
    UNASSIGNED_VEHICLE("UN_ASSIGNED_VEHICLE", UnassignedVehicle.class),
    ASSIGNED_VEHICLE("ASSIGNED_VEHICLE", AssignedVehicle.class),
    TRIP_GPS_POINTS("TripGPSPoint", TripGpsPoint.class),
    GEO_FENCE("GEOFECENCE", GeofenceDetail.class),
    GEO_FENCE_VEHICLE_MAPPING("GEOFECENCE_VEHICLE", GeofenceVehicleMapping.class),
    VEHICLE_DATA_DASHBOARD("VehicleScore", VehicleScore.class),
    /**
     * The class is fully qualified because the simple name TripDetail is already imported from the
     * driverinsight package for TRIP_DETAIL.
     */
    TRIP("TripDetail", com.evvivan.ruc.rucdbobjects.TripDetail.class),
    TRIP_EVENT("TripEvent", TripEvent.class),
    RUC_TRENDS("RUC_TRENDS", TrendRow.class),
    TRIP_MONTHLY_STATS("TripMonthlyStat", TripMonthlyStat.class),
    VEHICLE_INFO("VEHICLE_INFO", VehicleInfo.class),
    VEHICLE_PROFILE_INFO("PROFILE_INFO", ProfileInfo.class),
    TRIP_ROUTE_POLYLINE("TripRoutePolyline", TripRoutePolyline.class),
    SCORE_OVER_VIEW_NEW_API("SCORE_NEW_TABLE", VehicleSummary.class),
    ODOMETER_STAT("OdometerInfo", OdometerInfo.class),
    VEHICHLE_HEALTH_ENGINE("VehicleHealthEngine", VehicleHealthEngine.class),
    VEHICHLE_HEALTH_BATTERY("VehicleHealthBattery", VehicleHealthBattery.class),
    VEHICHLE_HEALTH_DEVICE("VehicleHealthDevice",VehicleHealthDevice.class),
    DEQ_VEHICLE_LIST("DeqVehicle",DeqVehicle.class),
    /**
     * A constant added to this list also needs its own branch in getTableEnum, or a lookup of its
     * name returns null.
     */
    BEACON_TRIP_UPDATE("BeaconTripUpdate", BeaconTripUpdate.class);

    /**
     * Set once by the constructor. getTableEnum compares against this string, and getTableName
     * returns it.
     */
    private final String tableName;
    /**
     * The record class that holds rows of this table. It is bounded by the raw DbRecord type, so
     * no type argument is carried.
     */
    private final Class<? extends DbRecord> tableClass;

    /**
     * Private constructor.
     *
     * @param tableName  the table name
     * @param tableClass the table class for this table
     */
    private DatabaseTablesEnum(String tableName, Class<? extends DbRecord> tableClass) {
        // Neither argument is checked, so every constant relies on its declaration above to pass a
        // non-null name and class.
        this.tableName = tableName;
        this.tableClass = tableClass;
    }

    /**
     * Finds the table whose name matches the given name.
     *
     * @param tableName the table name to look up
     * @return the matching DatabaseTablesEnum, or null if none matches
     */
    public static DatabaseTablesEnum getTableEnum(String tableName) {
        // equals is called on the constant's name, not on the argument, so a null argument makes
        // each comparison false and ends in the final null return instead of throwing. The first
        // matching branch wins.
        if (INCIDENT.getTableName().equals(tableName)) {
            return INCIDENT;
        } else if (INCIDENT_PIC.getTableName().equals(tableName)) {
            return INCIDENT_PIC;
        } else if (ACHIEVEMENTS.getTableName().equals(tableName)) {
            return ACHIEVEMENTS;
        } else if (OVERALL_ACHIEVEMENT.getTableName().equals(tableName)) {
            return OVERALL_ACHIEVEMENT;
        } else if (SEND_DATA_STORE.getTableName().equals(tableName)) {
            return SEND_DATA_STORE;
        } else if (COMPARE.getTableName().equals(tableName)) {
            return COMPARE;
        } else if (TRIP_STAT.getTableName().equals(tableName)) {
            return TRIP_STAT;
        } else if (TRIP_EVENTS.getTableName().equals(tableName)) {
            return TRIP_EVENTS;
        } else if (OVERALL_SCORE.getTableName().equals(tableName)) {
            return OVERALL_SCORE;
        } else if (TRENDS.getTableName().equals(tableName)) {
            return TRENDS;
        } else if (BRAKING_SCORE.getTableName().equals(tableName)) {
            return BRAKING_SCORE;
        } else if (DURATION_SCORE.getTableName().equals(tableName)) {
            return DURATION_SCORE;
        } else if (MILEAGE_SCORE.getTableName().equals(tableName)) {
            return MILEAGE_SCORE;
        } else if (HIGHSPEED_SCORE.getTableName().equals(tableName)) {
            return HIGHSPEED_SCORE;
        } else if (IDLING_SCORE.getTableName().equals(tableName)) {
            return IDLING_SCORE;
        } else if (TOD_SCORE.getTableName().equals(tableName)) {
            return TOD_SCORE;
        } else if (USER.getTableName().equals(tableName)) {
            return USER;
        } else if (VEHICLE.getTableName().equals(tableName)) {
            return VEHICLE;
        } else if (VEHICLE_LOCATION.getTableName().equals(tableName)) {
            return VEHICLE_LOCATION;
        } else if (DRIVER.getTableName().equals(tableName)) {
            return DRIVER;
        } else if (UNASSIGNED_VEHICLE.getTableName().equals(tableName)) {
            return UNASSIGNED_VEHICLE;
        } else if (ASSIGNED_VEHICLE.getTableName().equals(tableName)) {
            return ASSIGNED_VEHICLE;
        } else if (TRIP_GPS_POINTS.getTableName().equals(tableName)) {
            return TRIP_GPS_POINTS;
        } else if (GEO_FENCE.getTableName().equals(tableName)) {
            return GEO_FENCE;
        } else if (GEO_FENCE_VEHICLE_MAPPING.getTableName().equals(tableName)) {
            return GEO_FENCE_VEHICLE_MAPPING;
        } else if (VEHICLE_DATA_DASHBOARD.getTableName().equals(tableName)) {
            return VEHICLE_DATA_DASHBOARD;
        } else if (TRIP.getTableName().equals(tableName)) {
            return TRIP;
        } else if (TRIP_EVENT.getTableName().equals(tableName)) {
            return TRIP_EVENT;
        } else if (TRIP_MONTHLY_STATS.getTableName().equals(tableName)) {
            return TRIP_MONTHLY_STATS;
        } else if (RUC_TRENDS.getTableName().equals(tableName)) {
            return RUC_TRENDS;
        } else if (SCORE_OVER_VIEW_NEW_API.getTableName().equals(tableName)) {
            return SCORE_OVER_VIEW_NEW_API;
        } else if (VEHICLE_INFO.getTableName().equals(tableName)) {
            return VEHICLE_INFO;
        } else if (VEHICLE_PROFILE_INFO.getTableName().equals(tableName)) {
            return VEHICLE_PROFILE_INFO;
        } else if (ACCEL_SCORE.getTableName().equals(tableName)) {
            return ACCEL_SCORE;
        } else if (TRIP.getTableName().equals(tableName)) {
            return TRIP;
        } else if (TRIP_ROUTE_POLYLINE.getTableName().equals(tableName)) {
            return TRIP_ROUTE_POLYLINE;
        } else if (ODOMETER_STAT.getTableName().equals(tableName)) {
            return ODOMETER_STAT;
        } else if (VEHICHLE_HEALTH_ENGINE.getTableName().equals(tableName)) {
            return VEHICHLE_HEALTH_ENGINE;
        } else if (VEHICHLE_HEALTH_BATTERY.getTableName().equals(tableName)) {
            return VEHICHLE_HEALTH_BATTERY;
        } else if(VEHICHLE_HEALTH_DEVICE.getTableName().equals(tableName)){
            return VEHICHLE_HEALTH_DEVICE;
        } else if(DEQ_VEHICLE_LIST.getTableName().equals(tableName)){
            return DEQ_VEHICLE_LIST;
        } else if (BEACON_TRIP_UPDATE.getTableName().equals(tableName)) {
            return BEACON_TRIP_UPDATE;
        } else {
            // Reached for null, an empty string, different letter case or any name not in the
            // chain, so callers must check the result for null.
            return null;
        }
    }

    /**
     * Returns the class given at declaration. TRIP and TRIP_DETAIL return different classes
     * despite sharing a table name.
     */
    public Class<? extends DbRecord> getTableClass() {
        return tableClass;
    }

    /**
     * Returns the string that getTableEnum matches, so getTableEnum(c.getTableName()) gives back c
     * for every constant except TRIP_DETAIL, which yields TRIP.
     */
    public String getTableName() {
        return tableName;
    }
}
