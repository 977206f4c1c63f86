/*
 * Fetches the transmission log list for one VIN. getParams sends the VIN, parseResponse turns the
 * "result" JSON array into DeqDataLog objects with Gson, and callers read them afterwards through
 * getDeqtransmissionLogs.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.ruc.deq.DeqDataLog;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DeqLogsRequest extends CommRequestTask {

    /**
     * Stays null until parseResponse finds an array, so callers must check for null before
     * iterating.
     */
    ArrayList<DeqDataLog> deqtransmissionLogs = null;

    public String vin;

    public DeqLogsRequest(String vin,  ResponseHandler responseHandler) {
        super(vin, responseHandler);
        this.vin = vin;

    }

    @Override
    public void parseResponse(JsonObject result) {

        Gson gson  = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build DeqDataLog items rather than generic maps.
        Type collectionType = new TypeToken<ArrayList<DeqDataLog>>() {
        }.getType();

        // A missing key, a JSON null or an object under "result" skips the assignment and leaves
        // the field as it was.
        if(result.get("result") != null &&
                result.get("result") instanceof JsonArray)
        {
            deqtransmissionLogs = gson.fromJson(result.get("result").getAsJsonArray(), collectionType);

        }
    }

    @Override
    public String getParams() {
        String params="";

        if (!DriverInsightUtils.isBlank(vin)) {
            try {
                params = "vin=" + URLEncoder.encode(vin, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return params;
    }

    /**
     * Returns the list parseResponse built, or null if no array has been parsed yet.
     */
    public ArrayList<DeqDataLog> getDeqtransmissionLogs()
    {
        return deqtransmissionLogs;
    }

    @Override
    public String getResponseKey() {
        return "deqServerResponse";
    }

    @Override
    public String getEndpoint() {
        return "/v1/deq/getDEQlogs.json";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

}
