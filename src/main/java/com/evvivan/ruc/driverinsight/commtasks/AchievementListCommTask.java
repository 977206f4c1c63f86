/*
 * Fetches the achievement list for one vehicle and stores every returned achievement locally.
 * getParams builds the query from the vehicle parameters, the state id kept in PreferencesStore
 * and the device account type. parseResponse reads two arrays from the response, tags each item
 * with the task's vehicleId and saves it.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.Achievement;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AchievementListCommTask extends CommRequestTask {

    /**
     * Filled from PreferencesStore each time getParams runs, so it holds the value sent with the
     * last request.
     */
    int stateId;

    public AchievementListCommTask(String vehicleId, ResponseHandler handler) {
        super(null, vehicleId, handler);
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void parseResponse(JsonObject rucResponse) {

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Achievement>>() {
        }.getType();
        // Both keys must be present: a missing member makes get return null and the call throws
        // before anything is saved.
        List<Achievement> drivingAchievements = gson.fromJson(rucResponse.get("drivingAchievements").getAsJsonArray(), type);
        List<Achievement> participatingAchievements = gson.fromJson(rucResponse.get("participatingAchievements").getAsJsonArray(), type);

        // arg1 becomes 1 only if at least one list has items; with two empty lists it keeps the
        // value the base class gave it.
        if (!drivingAchievements.isEmpty()) {
            for (Achievement item : drivingAchievements) {
                // Each item is stamped with the vehicle this task was created for, so stored
                // achievements can be looked up by vehicle.
                item.vehicleId = vehicleId;
                DatabaseManager.getInstance().save(item);
            }
            arg1 = 1;
        }
        if (!participatingAchievements.isEmpty()) {
            for (Achievement item : participatingAchievements) {
                item.vehicleId = vehicleId;
                DatabaseManager.getInstance().save(item);
            }
            arg1 = 1;
        }

    }

    @Override
    public String getResponseKey() {
        return "achievementResultFeed";
    }

    @Override
    public String getEndpoint() {
        return "/v2/achievement/list.json";
    }

    @Override
    public String getParams() {
        String params = getVehicleParams();
        int deviceAccountType = getDeviceAccountTypeId();
        stateId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getStateId();

        if (!DriverInsightUtils.isBlank(String.valueOf(stateId))) {
            try {
                params += "&" + "stateId=" + URLEncoder.encode(String.valueOf(stateId), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // String.valueOf on an int never returns null, so deviceAccountTypeId is appended on every
        // call.
        if (String.valueOf(deviceAccountType) != null) {
            try {
                params += "&" + "deviceAccountTypeId=" + URLEncoder.encode(String.valueOf(deviceAccountType), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return params;

    }
}
