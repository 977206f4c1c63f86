/*
 * Fetches the vehicle list linked to an email address and saves each vehicle locally. getParams
 * sends the address as emailId when it is not blank. parseResponse reads the result value as a
 * list of DeqVehicle and saves the vehicles one at a time.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class DeqVehicleListRequest extends CommRequestTask
{

    /**
     * Also passed to the superclass as its id argument.
     */
    private String emailId;

    public DeqVehicleListRequest(String emailId, ResponseHandler responseHandler)
    {
        super(emailId, responseHandler);
        this.emailId = emailId;
    }

    @Override
    public String getEndpoint()
    {
        return "/v1/deq/getDEQVehicleList.json";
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

        // The TypeToken keeps the generic element type, so Gson builds DeqVehicle objects rather
        // than generic maps.
        Type type = new TypeToken<ArrayList<DeqVehicle>>()
        {
        }.getType();
        // Starts empty, so the loop below runs zero times when result is missing or is not an
        // array.
        ArrayList<DeqVehicle> vehicleList = new ArrayList<DeqVehicle>();
        // Only a "result" value of type JsonArray is parsed. Any other value leaves vehicleList empty.
        if (feedResponse.get("result") != null)
        {
            if (feedResponse.get("result") instanceof JsonArray)
            {

                vehicleList = gson.fromJson(feedResponse.get("result").getAsJsonArray(), type);
            }
        }

        for (Iterator<DeqVehicle> iterator = vehicleList.iterator(); iterator.hasNext(); )
        {
            DeqVehicle vehicle = iterator.next();

            // Vehicles are saved one call each, in the order the reply lists them.
            DatabaseManager.getInstance().save(vehicle);
        }
    }

    @Override
    public String getResponseKey()
    {
        return "deqServerResponse";
    }

    @Override
    public String getParams()
    {
        String params = "";
        if (!DriverInsightUtils.isBlank(emailId))
        {
            try
            {
                params += "emailId=" + URLEncoder.encode(emailId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return params;
    }

}
