/*
 * Base for per-vehicle scores. It holds vehicleId and the score, total and percentile values that
 * Gson fills from JSON, and supplies a key on VEHICLE_ID alone. Subclasses give the table, schema,
 * row mapping and loadTrends, and BrakingScore overrides the key to add PERIOD_MODE.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.Context;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

/**
 * Class representing score data for a vehicle
 *
 */
public abstract class VehicleScore implements DbRecord<VehicleScore> {

    public String vehicleId;

    @SerializedName("scoreValue")
    public double score;

    @SerializedName("total")
    public double total;

    @SerializedName("percentile")
    public double percentile;

    public VehicleScore() {

    }

    @Override
    public Object[] getKeyValues() {
        // Matches getKeyColumns() position for position: VEHICLE_ID only.
        return new Object[]{vehicleId};
    }

    @Override
    public String[] getKeyColumns() {
        return new String[]{"VEHICLE_ID"};
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    /**
     * Each subclass queries its stored trend rows here, so vehicleId must be set before the call.
     */
    public abstract void loadTrends(Context context);

}
