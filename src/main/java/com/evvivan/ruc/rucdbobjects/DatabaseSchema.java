/*
 * Tells the framework's database layer which table name belongs to each DbRecord class, along with
 * the schema version and the database file name. getTableNameMap builds a new HashMap on every
 * call, so a caller can change the result without affecting later calls. Keys are Class objects,
 * so classes with equal simple names from different packages stay separate entries. For each class
 * in this package whose code is shown, the mapped name equals what that class returns from
 * getTableName.
 */
package com.evvivan.ruc.rucdbobjects;

import com.evvivan.framework.database.DbRecord;

import java.util.HashMap;

public class DatabaseSchema implements com.evvivan.framework.database.DatabaseSchema
{
    @Override
    public HashMap<Class<? extends DbRecord>, String> getTableNameMap()
    {
        // The order of the puts has no effect, since HashMap keeps no order. A second put for the
        // same class would replace the first name.
        HashMap<Class<? extends DbRecord>, String> map = new HashMap<Class<? extends DbRecord>, String>();
        map.put(com.evvivan.ruc.driverinsight.dbobject.Incident.class, "INCIDENT");
        map.put(com.evvivan.ruc.driverinsight.dbobject.IncidentPicture.class, "INCIDENT_PIC");
        map.put(com.evvivan.ruc.driverinsight.dbobject.Achievement.class, "ACHIEVEMENTS");
        map.put(com.evvivan.ruc.driverinsight.dbobject.OverallAchievement.class, "OverallAchievement");
        map.put(com.evvivan.framework.communication.StoredRequest.class, "SendDataStore");

        map.put(com.evvivan.ruc.driverinsight.dbobject.CompareScore.class, "COMPARE");
        map.put(com.evvivan.ruc.driverinsight.dbobject.TripStats.class, "TripStats");
        map.put(com.evvivan.ruc.driverinsight.dbobject.TripDetail.class, "TripDetail");
        map.put(com.evvivan.ruc.driverinsight.dbobject.TripEvents.class, "TripEvents");

        map.put(com.evvivan.ruc.driverinsight.dbobject.OverallScore.class, "OVER_ALL_SCORE");
        map.put(com.evvivan.ruc.driverinsight.dbobject.TrendData.class, "TRENDS");
        map.put(com.evvivan.ruc.driverinsight.dbobject.BrakingScore.class, "BRAKING_SCORE");
        map.put(com.evvivan.ruc.driverinsight.dbobject.DurationScore.class, "DURATION_SCORE");
        // Only DbRecord is imported, so unqualified classes such as this one resolve to
        // com.evvivan.ruc.rucdbobjects.
        map.put(MileageScore.class, "MILEAGE_SCORE");

        map.put(HighSpeedScore.class, "HIGH_SPEED_SCORE_TABLE");
        map.put(IdlingScore.class, "IDLING_SCORE");
        map.put(TodScore.class, "TOD_SCORE_TABLE");
        map.put(AccelScore.class, "ACCEL_SCORE");

        map.put(com.evvivan.ruc.driverinsight.dbobject.UserInfo.class, "User");
        map.put(com.evvivan.ruc.driverinsight.dbobject.VehicleRecord.class, "Vehicle");
        map.put(com.evvivan.ruc.directions.model.CurrentVehicleLocationDbObject.class, "currentVehicleLocation");
        map.put(com.evvivan.ruc.driverinsight.dbobject.Driver.class, "Driver");

        map.put(com.evvivan.ruc.vehicle.unassigned.UnassignedVehicle.class, "UN_ASSIGNED_VEHICLE");
        map.put(com.evvivan.ruc.driverinsight.dbobject.AssignedVehicle.class, "ASSIGNED_VEHICLE");

        map.put(com.evvivan.ruc.driverinsight.dbobject.TripGpsPoint.class, "TripGPSPoint");
        map.put(com.evvivan.ruc.geofence.model.GeofenceDetail.class, "GEOFECENCE");
        map.put(com.evvivan.ruc.geofence.model.GeofenceVehicleMapping.class, "GEOFECENCE_VEHICLE");

        // Resolves to this package's VehicleScore, not the driverinsight VehicleScore that the
        // score classes here extend.
        map.put(VehicleScore.class, "VehicleScore");
        // This is a different key from the driverinsight TripDetail mapped above, even though both
        // carry the name TripDetail.
        map.put(TripDetail.class, "TripDetail");
        map.put(TripEvent.class, "TripEvent");
        map.put(TrendRow.class, "RUC_TRENDS");
        map.put(TripMonthlyStat.class, "TripMonthlyStat");
        map.put(VehicleInfo.class, "VEHICLE_INFO");
        map.put(ProfileInfo.class, "PROFILE_INFO");
        map.put(TripRoutePolyline.class, "TripRoutePolyline");
        map.put(VehicleSummary.class, "SCORE_NEW_TABLE");

        map.put(OdometerInfo.class, "OdometerInfo");
        map.put(VehicleHealthBattery.class, "VehicleHealthBattery");
        map.put(VehicleHealthDevice.class, "VehicleHealthDevice");
        map.put(VehicleHealthEngine.class, "VehicleHealthEngine");

        map.put(DeqVehicle.class, "DeqVehicle");

        // Has to match BeaconTripUpdate.getTableName, which returns the same string.
        map.put(BeaconTripUpdate.class, "BeaconTripUpdate");

        return map;
    }

    @Override
    public int getVersion()
    {
        return 33;
    }

    @Override
    public String getDatabaseName()
    {
        return "evvivan.db";
    }
}
