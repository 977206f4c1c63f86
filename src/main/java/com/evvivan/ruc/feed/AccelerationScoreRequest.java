/*
 * Requests a vehicle's acceleration score for one period mode and stores the reply locally.
 * getParams adds the mode as timeScale to the base parameters. parseResponse maps the reply onto
 * an AccelScore, tags it with the vehicle and the mode, and saves it. It then turns each key of
 * the eventTrend object into a TrendRow and saves them in one batch. The value of mode when
 * parsing runs is the one written onto every stored row.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.AccelScore;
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

import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;

public class AccelerationScoreRequest extends CommRequestTask
{

    /**
     * Period mode, sent as timeScale and copied to periodMode on the score and on every trend row;
     * it stays 0 when the two-argument constructor is used.
     */
    public int mode;

    public AccelerationScoreRequest(String vehicleId, ResponseHandler responseHandler)
    {
        super(null, vehicleId, responseHandler);
    }

    public AccelerationScoreRequest(String vehicleId, Integer mode, ResponseHandler responseHandler)
    {
        super(null, vehicleId, responseHandler);
        // The Integer argument is unboxed on assignment, so a null mode throws
        // NullPointerException here.
        this.mode = mode;
    }

    @Override
    public String getEndpoint()
    {
        return "v2/score/acceleration.json";
    }

    @Override
    public int getRequestType()
    {
        return 1;
    }

    @Override
    public void parseResponse(JsonObject feedResponse)
    {
        Gson gson = new Gson();
        AccelScore score = null;

        try
        {
            score = gson.fromJson(feedResponse, AccelScore.class);
        }
        catch (IllegalStateException ex)
        {
            ex.printStackTrace();
            feedResponse.get("resultFeed").getAsJsonObject();
        }

        score.vehicleId = vehicleId;
        score.periodMode = mode;
        score.applyDefaultScore();
        DatabaseManager.getInstance().save(score);

        // Each eventTrend entry becomes one row: the key is the row name and the value is read as
        // text. For example {"w1": 3} gives name "w1" and value "3", with trendType set to the
        // ordinal of ACCEL_EVENTS_COUNT.
        Set<Map.Entry<String, JsonElement>> entrySet = feedResponse.get("eventTrend").getAsJsonObject().entrySet();
        Iterator<Map.Entry<String, JsonElement>> itr = entrySet.iterator();
        TrendRow row = null;
        List<TrendRow> rowList = new ArrayList<>();

        while (itr.hasNext())
        {
            row = new TrendRow();
            Map.Entry<String, JsonElement> val = itr.next();
            row.vehicleId = vehicleId;
            row.trendType = TrendsEnum.ACCEL_EVENTS_COUNT.ordinal();
            row.name = val.getKey();
            row.periodMode = mode;
            row.value = val.getValue().getAsString();
            rowList.add(row);
        }
        // Rows are collected first so that saveAll runs once; an empty eventTrend object passes an
        // empty list.
        DatabaseManager.getInstance().saveAll(rowList);
    }

    @Override
    public String getResponseKey()
    {
        return "resultFeed";
    }

    @Override
    public String getParams()
    {
        String params = getBaseParams();

        if (!DriverInsightUtils.isBlank(String.valueOf(mode)))
        {
            try
            {
                // timeScale is appended with a leading '&' after whatever getBaseParams returned;
                // mode 3 appends "&timeScale=3".
                params += "&timeScale=" + URLEncoder.encode(String.valueOf(mode), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return params;
    }

}
