/*
 * Sends a vehicle's VIN as a POST and records the server's verdict in shared preferences.
 * getParams builds the form string from the VIN, and parseResponse stores the success flag
 * together with a message that either comes from the server or is a fixed confirmation text.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeqDataSendRequest extends CommRequestTask {
    private String vin ;

    public DeqDataSendRequest(String vin, ResponseHandler responseHandler)
    {
        super(null,responseHandler);
        this.vin = vin;
    }

    @Override
    public void parseResponse(JsonObject result) {
        // getAsString on a JSON boolean false yields "false", so both a boolean and a string value
        // work; the key must be present or get returns null and the call throws.
        String parsedResponse =result.get("success").getAsString();
        String errorMessage ="";
        // Only the exact lowercase text "false" counts as failure; "true", "FALSE" or any other
        // value falls to the success branch.
        if ("false".equals(parsedResponse))
        {
            // A failure reply must also carry "errorMessage", or this line throws before anything
            // is stored.
            errorMessage = result.get("errorMessage").getAsString();

            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setSendDataResult(parsedResponse);
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setSendDataErrorMessage(errorMessage);
        }
       else {
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setSendDataResult(parsedResponse);
            // On success the stored message is a fixed confirmation, so the preference holds
            // non-empty text after either branch.
            errorMessage = "Success! Your emissions data has been received by ExampleCo's Remote Emissions Service";
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setSendDataErrorMessage(errorMessage);
        }
    }

    @Override
    public String getParams() {
        String params = "";
        if (!DriverInsightUtils.isBlank(String.valueOf(vin))) {

            try {
                // URLEncoder turns spaces into "+" and other unsafe bytes into %XX, e.g. "AB 12"
                // becomes "vin=AB+12".
                params = "vin=" + URLEncoder.encode(String.valueOf(vin), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return params;
    }

    @Override
    public String getResponseKey() {
        return "deqSendResonseVO";
    }

    @Override
    public String getEndpoint() {
        return "/v1/deq/sendData.json";
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public boolean isPost()
    {
        return true;
    }
}
