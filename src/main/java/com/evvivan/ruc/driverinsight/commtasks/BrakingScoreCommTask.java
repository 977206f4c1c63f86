/*
 * Fetches braking scores for one vehicle and time scale and stores the overall score plus two sets
 * of trend rows. parseResponse maps the whole response onto BrakingScore and tags it with the
 * vehicle and mode. It then turns each member of the "hardBrakingTrend" and
 * "excessiveBrakingTrends" objects into a TrendRow and saves each set in one call. getParams sends
 * mode as timeScale.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.BrakingScore;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.TrendRow;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrakingScoreCommTask extends CommRequestTask {

    /**
     * Sent as timeScale and stored as periodMode on every saved row; it stays 0 when the
     * two-argument constructor is used.
     */
    public int mode;

    public BrakingScoreCommTask(String vehicleId, ResponseHandler handler) {
        super(null, vehicleId, handler);
    }

    public BrakingScoreCommTask(String vehicleId, Integer mode, ResponseHandler handler) {
        super(null, vehicleId, handler);
        // The Integer is unboxed here, so a null mode throws NullPointerException.
        this.mode = mode.intValue();
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void parseResponse(JsonObject rucResponse) {
        BrakingScore bScore;
        Gson gson = new Gson();

        try {
            bScore = gson.fromJson(rucResponse, BrakingScore.class);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            JsonObject resultFeed =
                    rucResponse.get("resultFeed").getAsJsonObject();
            bScore = null;
        }

        bScore.vehicleId = vehicleId;
        bScore.periodMode = mode;
        // Defaults are applied before the save, so the stored row already holds them.
        bScore.setDefaultBrakingScore();
        DatabaseManager.getInstance().save(bScore);

        // trends for hard braking
        Set<Map.Entry<String, JsonElement>> hardBrakingTrends =
                rucResponse.get("hardBrakingTrend").getAsJsonObject().entrySet();
        // Each key/value member becomes one row: {"w1": 3} gives a row with name "w1" and value
        // "3".
        List<TrendRow> hardBrakingTrendList = new ArrayList<TrendRow>();
        Iterator<Map.Entry<String, JsonElement>> hardBrakingTrendIterator =
                hardBrakingTrends.iterator();

        while (hardBrakingTrendIterator.hasNext()) {
            TrendRow trend = new TrendRow();
            Map.Entry<String, JsonElement> entry =
                    hardBrakingTrendIterator.next();
            trend.vehicleId = vehicleId;
            // Only the enum's ordinal is stored, so reordering TrendsEnum changes how existing
            // rows are read.
            trend.trendType = TrendsEnum.BRAKING_HARD.ordinal();
            trend.name = entry.getKey();
            trend.periodMode = mode;
            // getAsString works only for primitive values; a nested object or array here throws.
            trend.value = entry.getValue().getAsString();
            hardBrakingTrendList.add(trend);
        }

        DatabaseManager.getInstance().saveAll(hardBrakingTrendList);

        // trends for excessive braking
        Set<Map.Entry<String, JsonElement>> excessiveBrakingTrends =
                rucResponse.get("excessiveBrakingTrends").getAsJsonObject().entrySet();
        // This key ends in "Trends" while the hard-braking key does not; both must be present. If
        // this one is missing, the call fails after the score and hard-braking rows are already
        // saved.
        List<TrendRow> excessiveBrakingTrendList = new ArrayList<TrendRow>();
        Iterator<Map.Entry<String, JsonElement>> excessiveBrakingTrendIterator =
                excessiveBrakingTrends.iterator();

        while (excessiveBrakingTrendIterator.hasNext()) {
            TrendRow trend = new TrendRow();
            Map.Entry<String, JsonElement> entry =
                    excessiveBrakingTrendIterator.next();
            trend.vehicleId = vehicleId;
            trend.trendType = TrendsEnum.BRAKING_EXCESSIVE.ordinal();
            trend.name = entry.getKey();
            trend.periodMode = mode;
            trend.value = entry.getValue().getAsString();
            excessiveBrakingTrendList.add(trend);
        }

        DatabaseManager.getInstance().saveAll(excessiveBrakingTrendList);
    }

    @Override
    public String getResponseKey() {
        return "resultFeed";
    }

    @Override
    public String getEndpoint() {
        return "v2/score/brake.json";
    }

    @Override
    public String getParams() {
        String params = getVehicleParams();

        // The mode is turned into a string and URL-encoded before it is sent as timeScale.
        if (!DriverInsightUtils.isBlank(String.valueOf(mode))) {
            try {
                params += "&" + "timeScale=" + URLEncoder.encode(String.valueOf(mode), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return params;
    }

}
