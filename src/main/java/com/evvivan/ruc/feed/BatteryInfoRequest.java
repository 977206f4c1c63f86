/*
 * Fetches battery information for one vehicle and saves it as a VehicleHealthBattery. The id given
 * to the constructor is sent as the vehicleId query parameter and is also written onto the stored
 * record.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.VehicleHealthBattery;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BatteryInfoRequest extends CommRequestTask
{

    /**
     * Declared here, so it hides the inherited vehicleId; both getParams and parseResponse read
     * this field.
     */
    String vehicleId;

    public BatteryInfoRequest(String vehicleId, ResponseHandler responseHandler)
    {
        super(vehicleId, responseHandler);
        this.vehicleId = vehicleId;
    }

    @Override
    public String getEndpoint()
    {
        return "/v1/vehicle/battery/info.json";
    }

    @Override
    public int getRequestType()
    {
        return 1;
    }

    @Override
    public void parseResponse(JsonObject feedResponse)
    {

        System.out.println("json baat :" + feedResponse.toString());
        Gson gson = new Gson();
        VehicleHealthBattery battery = null;

        try
        {
            // The whole reply object is mapped. Fields the reply lacks keep the values the mapped
            // class starts with.
            battery = gson.fromJson(feedResponse, VehicleHealthBattery.class);
        }
        catch (IllegalStateException ex)
        {
            ex.printStackTrace();
            feedResponse.get("resultFeed").getAsJsonObject();
        }

        battery.vehicleId = vehicleId;
        DatabaseManager.getInstance().save(battery);

    }

    @Override
    public String getResponseKey()
    {
        return "resultFeed";
    }



    @Override
    public String getParams()
    {
        String params = "";

        if (!DriverInsightUtils.isBlank("vehicleId"))
        {
            try
            {
                // URLEncoder turns a space into '+', so the id "A 1" gives "vehicleId=A+1".
                params += "vehicleId=" + URLEncoder.encode(String.valueOf(vehicleId), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return params;
    }

}
