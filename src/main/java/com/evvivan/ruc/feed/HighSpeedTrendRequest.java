/*
 * Fetches high-speed scoring for one vehicle and period and writes it to the local database.
 * getParams adds the period as timeScale to the base parameters. parseResponse saves one
 * HighSpeedScore, then two batches of TrendRow records, one row per entry in the "tripTimeTrend"
 * and "highSpeedTripTimeTrend" objects. The period must come from the three-argument constructor;
 * the two-argument one leaves it at 0.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.HighSpeedScore;
import com.evvivan.ruc.rucdbobjects.TrendRow;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HighSpeedTrendRequest extends CommRequestTask {

    /**
     * Period sent as timeScale and stamped on every saved row; 0 unless passed to the constructor.
     */
    public int mode;

    public HighSpeedTrendRequest(String vehicleId, ResponseHandler responseHandler) {
        super(null, vehicleId, responseHandler);
    }

    @Override
    public void parseResponse(JsonObject result) {
        HighSpeedScore score = null;
        Gson gson = new Gson();

        try {
            // Gson maps the top-level fields of the whole reply onto HighSpeedScore; keys it does
            // not match are ignored.
            score = gson.fromJson(result, HighSpeedScore.class);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result.get("resultFeed").getAsJsonObject();
        }

        // vehicleId and mode come from this request, not from the reply, so the stored score is
        // tied to what was asked for.
        score.vehicleId = vehicleId;
        score.periodMode = mode;
        // Runs after the fields are set and before save, so whatever defaults it fills in are part
        // of the persisted row.
        score.applyDefaultScore();
        DatabaseManager.getInstance().save(score);

        // The reply must contain this key as a JSON object; each key/value pair becomes one row,
        // e.g. {"W1": 4.5} gives name "W1" and value "4.5".
        Set<Map.Entry<String, JsonElement>> entrySet =
                result.get("tripTimeTrend").getAsJsonObject().entrySet();
        List<TrendRow> timeTrends = new ArrayList<TrendRow>();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            TrendRow trend = new TrendRow();
            trend.vehicleId = vehicleId;
            // Stored as the enum ordinal, so reordering TrendsEnum constants changes how existing
            // rows are read.
            trend.trendType = TrendsEnum.HIGHSPEED_MILES_TRENDS.ordinal();
            trend.name = entry.getKey();
            trend.periodMode = mode;
            trend.value = entry.getValue().getAsString();
            timeTrends.add(trend);
        }

        // Saved as one batch after the loop; an empty object saves an empty list.
        DatabaseManager.getInstance().saveAll(timeTrends);

        Set<Map.Entry<String, JsonElement>> highSpeedEntries =
                result.get("highSpeedTripTimeTrend").getAsJsonObject().entrySet();
        List<TrendRow> speedTrends = new ArrayList<TrendRow>();
        for (Map.Entry<String, JsonElement> entry : highSpeedEntries) {
            TrendRow trend = new TrendRow();
            trend.vehicleId = vehicleId;
            // Same row shape as the batch above, told apart only by this trend type.
            trend.trendType = TrendsEnum.HIGHSPEED_TRENDS.ordinal();
            trend.name = entry.getKey();
            trend.periodMode = mode;
            trend.value = entry.getValue().getAsString();
            speedTrends.add(trend);
        }

        DatabaseManager.getInstance().saveAll(speedTrends);
    }

    @Override
    public String getParams() {
        String params = getBaseParams();

        // String.valueOf of an int always has at least one digit, e.g. 3 gives "3", so this test
        // always sees a non-empty string.
        if (!DriverInsightUtils.isBlank(String.valueOf(mode))) {

            try {
                // Appended with "&" after getBaseParams, e.g. base "a=b" with mode 3 becomes
                // "a=b&timeScale=3".
                params += "&timeScale=" + URLEncoder.encode(String.valueOf(mode), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return params;
    }

    /**
     * Unboxing means a null mode throws NullPointerException here.
     */
    public HighSpeedTrendRequest(String vehicleId, Integer mode, ResponseHandler responseHandler) {
        super(null, vehicleId, responseHandler);
        this.mode = mode;
    }

    @Override
    public String getResponseKey() {
        return "resultFeed";
    }

    @Override
    public String getEndpoint() {
        return "v2/score/highspeed.json";
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
