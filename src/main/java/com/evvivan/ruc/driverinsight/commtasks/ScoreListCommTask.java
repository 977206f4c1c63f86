/*
 * Fetches the overall score for one vehicle and time scale and stores it. getParams sends mode as
 * timeScale. parseResponse maps the response onto OverallScore, applies the defaults, tags it with
 * the vehicle and mode, and saves it.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.OverallScore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScoreListCommTask extends CommRequestTask {

    /**
     * Sent as timeScale and saved as periodMode; it is 0 when the two-argument constructor is
     * used.
     */
    public int mode;

    public ScoreListCommTask(String vehicleId, ResponseHandler handler) {
        super(null, vehicleId, handler);
    }

    public ScoreListCommTask(String vehicleId,
                             int mode, ResponseHandler handler) {
        super(null, vehicleId, handler);
        this.mode = mode;
    }

    public int getRequestType() {
        return 1;
    }

    public void parseResponse(JsonObject rucResponse) {
        Gson gson = new Gson();
        OverallScore score = gson.fromJson(rucResponse, OverallScore.class);
        // Defaults are applied before the save, so the stored row already has them.
        score.setDefaultScores();
        score.vehicleId = vehicleId;
        score.periodMode = mode;
        DatabaseManager.getInstance().save(score);
    }

    @Override
    public String getResponseKey() {
        return "resultFeed";
    }

    @Override
    public String getEndpoint() {
        return "/v2/score/list.json";
    }

    @Override
    public String getParams() {
        String params = getVehicleParams();
        int stateId =
                PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext())
                        .getStateId();

        // The time scale always comes from mode, so the two-argument constructor sends "0".
        if (!DriverInsightUtils.isBlank(String.valueOf(mode))) {
            try {
                params += "&" + "timeScale="
                        + URLEncoder.encode(String.valueOf(mode), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return params;
    }

}
