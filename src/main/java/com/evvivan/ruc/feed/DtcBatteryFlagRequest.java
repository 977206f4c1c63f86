/*
 * Sends a vehicle id with an active flag and, after the reply arrives, writes the same flag into
 * local device records. getParams builds both values for the request body. parseResponse scans
 * every VehicleHealthDevice returned by the query and updates each one whose vehicleId matches.
 * The reply itself is never read.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.VehicleHealthDevice;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a vehicle's battery flag as "active". On success the stored device record takes it.
 */
public class DtcBatteryFlagRequest extends CommRequestTask
{
    /**
     * Holds the flag from the constructor; String.valueOf turns a null flag into the text "null"
     * in the parameters.
     */
    String isChecked = "";

    public DtcBatteryFlagRequest(String vehicleId, String isChecked, ResponseHandler responseHandler)
    {
        super(vehicleId, responseHandler);
        // Written to the inherited vehicleId field, which both getParams and parseResponse read.
        this.vehicleId = vehicleId;
        this.isChecked = isChecked;

    }

    @Override
    public String getEndpoint()
    {
        return "/v1/vehicle/dtcbatteryflag/update.json";
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public boolean sendParamsInBody()
    {
        return true;
    }

    /**
     * The reply carries nothing to store: the vehicle's device record takes the flag that was sent.
     */
    @Override
    public void parseResponse(JsonObject feedResponse)
    {
        for (Object record : DatabaseManager.getInstance().query(VehicleHealthDevice.class, null))
        {
            VehicleHealthDevice device = (VehicleHealthDevice) record;
            // equals is called on the sent id, so a record with a null vehicleId never matches.
            // Several records with the same id are all updated.
            if (vehicleId.equals(device.vehicleId))
            {
                device.dtcBatteryAlert = isChecked;
                DatabaseManager.getInstance().update(device);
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
        if (!DriverInsightUtils.isBlank("vehicleId"))
        {
            try
            {
                // The id "V9" with flag "true" gives "vehicleId=V9&active=true".
                params += "vehicleId=" + URLEncoder.encode(String.valueOf(vehicleId), "UTF-8");

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        if (!DriverInsightUtils.isBlank("active"))
        {
            try
            {
                params += "&active=" + URLEncoder.encode(String.valueOf(isChecked), "UTF-8");

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return params;
    }

}
