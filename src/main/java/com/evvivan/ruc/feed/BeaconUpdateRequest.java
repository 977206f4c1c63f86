/*
 * Reports whether a beacon was detected on a trip, then records the same three values locally once
 * the call returns. getParams sends the trip number, vehicle id and detection flag in the request
 * body. parseResponse does not read the reply's content. It saves a BeaconTripUpdate built from
 * the values that were sent.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.BeaconTripUpdate;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BeaconUpdateRequest extends CommRequestTask
{
    /**
     * The three constructor values are shared by getParams, which sends them, and parseResponse,
     * which stores them.
     */
    String tripNumber;
    String vehicleId;
    String isBeaconDetected;

    public BeaconUpdateRequest(String tripNumber, String vehicleId, String isBeaconDetected, ResponseHandler responseHandler)
    {
        // null goes to the superclass as the id; the vehicle id is kept in this class's own field.
        super(null, responseHandler);
        this.tripNumber = tripNumber;
        this.vehicleId = vehicleId;
        this.isBeaconDetected = isBeaconDetected;
    }

    @Override
    public String getEndpoint()
    {
        return "/v1/trip/update/beacon";
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public void parseResponse(JsonObject feedResponse)
    {
        // The reply's fields are not read; the stored update repeats exactly what was sent.
        BeaconTripUpdate update = new BeaconTripUpdate();
        update.beaconDetected = isBeaconDetected;
        update.vehicleId = vehicleId;
        update.tripNumber = tripNumber;

        DatabaseManager.getInstance().save(update);
    }

    @Override
    public String getResponseKey()
    {
        return "resultFeed";
    }

    @Override
    public boolean sendParamsInBody()
    {
        return true;
    }

    @Override
    public String getParams()
    {
        String params = "";

        // Each parameter is skipped when blank, and only tripNumber has no leading '&'. The values
        // "T1", "V9" and "true" give "tripNumber=T1&vehicleId=V9&isBeaconDetected=true". With a
        // blank tripNumber, the string starts with "&vehicleId=".
        if (!DriverInsightUtils.isBlank(tripNumber))
        {
            try
            {
                params += "tripNumber=" + URLEncoder.encode(tripNumber, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        if (!DriverInsightUtils.isBlank(vehicleId))
        {
            try
            {
                params += "&vehicleId=" + URLEncoder.encode(vehicleId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        if (!DriverInsightUtils.isBlank(isBeaconDetected))
        {
            try
            {
                params += "&isBeaconDetected=" + URLEncoder.encode(isBeaconDetected, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return params;
    }

}
