/*
 * Fetches the overall achievement summary for one vehicle, sending the state id kept in
 * PreferencesStore. parseResponse maps the response onto OverallAchievement, tags it with the
 * vehicle and saves it. It then records a timestamp keyed by that vehicle.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.OverallAchievement;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OverallAchievementCommTask extends CommRequestTask {

    /**
     * Filled from PreferencesStore each time getParams runs.
     */
    int stateId;

    public OverallAchievementCommTask(String vehicleId, ResponseHandler handler) {
        super(null, vehicleId, handler);
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getResponseKey() {
        return "overallAchievementFeed";
    }

    @Override
    public String getEndpoint() {
        return "/v1/achievement/overall.json";
    }

    @Override
    public void parseResponse(JsonObject rucResponse) {
        Gson gson = new Gson();
        OverallAchievement achievement = gson.fromJson(rucResponse,
                OverallAchievement.class);
        // The vehicle id comes from the task, not from the response.
        achievement.vehicleId = vehicleId;
        DatabaseManager.getInstance().save(achievement);
        // The timestamp is marked only after the save returns, under a key such as
        // "overallAchievements:V1" for vehicle "V1".
        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).markTimestamp("overallAchievements:" + vehicleId);
    }

    @Override
    public String getParams() {
        String params = getVehicleParams();

        stateId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getStateId();

        // The state id is URL-encoded and appended as stateId.
        if (!DriverInsightUtils.isBlank(String.valueOf(stateId))) {
            try {
                params += "&" + "stateId=" + URLEncoder.encode(String.valueOf(stateId), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return params;

    }

}
