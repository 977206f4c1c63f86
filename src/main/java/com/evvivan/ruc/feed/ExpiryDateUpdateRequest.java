/*
 * Posts a new expiry date for a VIN, marked secure, building the form string from the two values
 * and ignoring the reply body.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExpiryDateUpdateRequest extends CommRequestTask {

    String vin;
    String expirydate;

    public ExpiryDateUpdateRequest(String vin, String expirydate, ResponseHandler responseHandler) {
        super(vin, responseHandler);
        this.vin = vin;
        this.expirydate = expirydate;
    }

    @Override
    public String getParams() {

        String params = "";
        if (!DriverInsightUtils.isBlank(String.valueOf(expirydate))) {

            try {
                // Uses += so the date comes first in the string whenever it is present.
                params += "expiryDate=" + URLEncoder.encode(String.valueOf(expirydate), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        if (!DriverInsightUtils.isBlank(String.valueOf(vin))) {

            try {
                // The "&" prefix assumes the date came first; with a blank date the string starts
                // with "&vin=". Example with both: date "a b" and VIN "ABC" give
                // "expiryDate=a+b&vin=ABC".
                params += "&vin=" + URLEncoder.encode(String.valueOf(vin), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return params;
    }

    @Override
    public String getResponseKey() {
        return "code";
    }

    @Override
    public void parseResponse(JsonObject result) {

    }

    @Override
    public String getEndpoint() {
        return "/v1/deq/updateDeqExpiryDate";
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public boolean isPost() {
        return true;
    }

    /**
     * Overridden to true, unlike the other requests in this document, which keep the inherited
     * value.
     */
    @Override
    public boolean isSecure() {
        return true;
    }
}
