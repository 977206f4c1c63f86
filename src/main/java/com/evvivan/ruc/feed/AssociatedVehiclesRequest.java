/*
 * Fetches the vehicles linked to a vehicle id and stores one device record per vehicle.
 * parseResponse walks the vehicleVOList array and maps each entry's nested device object onto a
 * VehicleHealthDevice. It then copies vehicleId and dtcBatteryAlert from the outer entry before
 * saving. No query parameters are sent.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.rucdbobjects.VehicleHealthDevice;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AssociatedVehiclesRequest extends CommRequestTask
{

    public AssociatedVehiclesRequest(String vehicleId, ResponseHandler responseHandler)
    {
        super(vehicleId, responseHandler);
        // The id goes to the superclass and is also written to the inherited vehicleId field.
        this.vehicleId = vehicleId;

    }

    @Override
    public String getEndpoint()
    {
        return "/v2/vehicle/associated/get.json";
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

        // getAsJsonArray returns null when the key is absent, so a missing list saves nothing.
        JsonArray vechileList = feedResponse.getAsJsonArray("vehicleVOList");

        if (vechileList != null && vechileList.size() > 0)
        {
            for (int i = 0; i < vechileList.size(); i++)
            {
                VehicleHealthDevice device = null;
                JsonObject deviceJson = vechileList.get(i).getAsJsonObject();
                JsonObject json = deviceJson.get("device").getAsJsonObject();

                try
                {
                    device = gson.fromJson(json, VehicleHealthDevice.class);
                }
                catch (IllegalStateException ex)
                {
                    ex.printStackTrace();
                    feedResponse.get("resultFeed").getAsJsonObject();
                }

                // These two values come from the outer list entry, not from the nested device
                // object, and replace whatever the mapping set. Both are read with getAsString, so
                // every entry needs both keys.
                device.vehicleId = deviceJson.get("vehicleId").getAsString();
                device.dtcBatteryAlert = deviceJson.get("dtcBatteryAlert").getAsString();
                System.out.println("device is :" + device.toString());
                DatabaseManager.getInstance().save(device);
            }
        }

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

        return params;
    }

}
