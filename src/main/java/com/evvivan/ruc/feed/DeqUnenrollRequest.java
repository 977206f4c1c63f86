/*
 * Posts a VIN to the unenroll endpoint and stores nothing from the reply, since parseResponse is
 * empty.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeqUnenrollRequest extends CommRequestTask {
    String vin;

    public DeqUnenrollRequest(String vin, ResponseHandler responseHandler) {
        super(vin, responseHandler);
        this.vin = vin;
    }

    @Override
    public String getParams() {

        String params="";
        // A blank VIN leaves the parameter string empty, so the POST carries no fields.
        if (!DriverInsightUtils.isBlank(vin)) {
            try {
                  // Example: "AB 12" becomes "vin=AB+12".
                  params="vin=" + URLEncoder.encode(vin, "UTF-8");
                 } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return params;
    }

    @Override
    public String getResponseKey() {
        return "deqResponse";
    }

    /**
     * Left empty: the reply is neither parsed nor persisted.
     */
    @Override
    public void parseResponse(JsonObject result) {

    }

    @Override
    public String getEndpoint() {
        return "/v1/deq/unEnrollFromDeq.json";
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public boolean isPost() {
        return true;
    }

}
