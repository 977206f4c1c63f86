/*
 * Fetches idling scores for one vehicle and period and stores them locally. getParams appends the
 * period as timeScale to the base parameters. parseResponse saves one IdlingScore stamped with
 * vehicle and period, then converts the "idlingTripTrends" and "idlingEventTrend" objects into two
 * batches of TrendRow records. The period comes from the three-argument constructor; the
 * two-argument one leaves it at 0.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.IdlingScore;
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

public class IdlingTrendRequest extends CommRequestTask {

    /**
     * Sent as timeScale and copied onto the score and every trend row; 0 when the two-argument
     * constructor is used.
     */
    public int mode;

    public IdlingTrendRequest(String vehicleId, ResponseHandler responseHandler) {
        super(null, vehicleId, responseHandler);
    }

    @Override
    public void parseResponse(JsonObject result) {
        IdlingScore score = null;
        Gson gson = new Gson();

        try {
            // The whole reply is mapped onto IdlingScore, so score fields are read from the top
            // level, not from a nested object.
            score = gson.fromJson(result, IdlingScore.class);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result.get("resultFeed").getAsJsonObject();
        }

        // Request values override anything Gson set for these two fields.
        score.vehicleId = vehicleId;
        score.periodMode = mode;
        // Called before save so the stored row reflects the filled-in defaults.
        score.applyDefaultScore();
        DatabaseManager.getInstance().save(score);

        // "idlingTripTrends" must be present as an object; each entry maps to one row, e.g.
        // {"Tue": 2} gives name "Tue", value "2".
        Set<Map.Entry<String, JsonElement>> entrySet =
                result.get("idlingTripTrends").getAsJsonObject().entrySet();
        List<TrendRow> idleHourTrends = new ArrayList<TrendRow>();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            TrendRow trend = new TrendRow();
            trend.vehicleId = vehicleId;
            // Ordinal of the enum constant, so the order of TrendsEnum must stay stable for stored
            // rows to keep their meaning.
            trend.trendType = TrendsEnum.IDLING_HOUR_TRENDS.ordinal();
            trend.name = entry.getKey();
            trend.periodMode = mode;
            trend.value = entry.getValue().getAsString();
            idleHourTrends.add(trend);
        }

        // Written as a single batch; the second set below is only built after this save returns.
        DatabaseManager.getInstance().saveAll(idleHourTrends);

        // Driving and Idling Hours.
        Set<Map.Entry<String, JsonElement>> drivingHourEntries =
                result.get("idlingEventTrend").getAsJsonObject().entrySet();
        List<TrendRow> drivingHourTrends = new ArrayList<TrendRow>();
        for (Map.Entry<String, JsonElement> entry : drivingHourEntries) {
            TrendRow trend = new TrendRow();
            trend.vehicleId = vehicleId;
            // Distinguishes these rows from the trip trends saved above, which share every other
            // field.
            trend.trendType = TrendsEnum.IDLING_DRIVING_HOUR_TRENDS.ordinal();
            trend.name = entry.getKey();
            trend.periodMode = mode;
            trend.value = entry.getValue().getAsString();
            drivingHourTrends.add(trend);
        }

        DatabaseManager.getInstance().saveAll(drivingHourTrends);

    }

    @Override
    public String getParams() {
        String params = getBaseParams();

        // An int always turns into non-empty text, e.g. 0 gives "0", so timeScale is added for
        // either constructor.
        if (!DriverInsightUtils.isBlank(String.valueOf(mode))) {

            try {
                // Example: base "x=1" and mode 2 give "x=1&timeScale=2".
                params += "&timeScale=" + URLEncoder.encode(String.valueOf(mode), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return params;
    }

    /**
     * Passing null for mode throws NullPointerException during unboxing.
     */
    public IdlingTrendRequest(String vehicleId, Integer mode, ResponseHandler responseHandler) {
        super(null, vehicleId, responseHandler);
        this.mode = mode;
    }

    @Override
    public String getResponseKey() {
        return "resultFeed";
    }

    @Override
    public String getEndpoint() {
        return "v2/score/idle.json";
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
