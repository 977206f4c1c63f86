/*
 * Fetches the trips of a vehicle between two dates and saves them under a given trip date key.
 * getParams sends vehicleId, from and to when each is not blank. parseResponse reads the trips
 * array into TripDetail objects. It sets the vehicle id, tripDate from tripDatePK, and
 * fullyRetrieved from todaysCall on each trip, then saves the list in one saveAll call.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.TripDetail;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TripViewRequest extends CommRequestTask
{

    /**
     * Declared here, so it hides the inherited field; the superclass receives null for its id.
     */
    public String vehicleId;
    public String fromDate;
    public String toDate;
    /**
     * Not sent; it is written into tripDate on every stored trip.
     */
    public String tripDatePK;
    /**
     * Not sent; it only decides the fullyRetrieved value stored on each trip.
     */
    public boolean todaysCall;

    public TripViewRequest(String vehicleId, String fromDate, String toDate, String tripDatePK, boolean todaysCall, ResponseHandler responseHandler)
    {
        super(null, null, responseHandler);
        this.vehicleId = vehicleId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.tripDatePK = tripDatePK;
        this.todaysCall = todaysCall;
    }

    @Override
    public String getEndpoint()
    {
        return "v2/trip/view.json";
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
        Type type = new TypeToken<ArrayList<TripDetail>>()
        {
        }.getType();
        List<TripDetail> list = null;

        // get returns null when trips is absent, so the key must be present. Its value must also
        // be an array, or getAsJsonArray throws IllegalStateException.
        list = gson.fromJson(feedResponse.get("trips").getAsJsonArray(), type);
        for (TripDetail trip : list)
        {
            trip.vehicleId = vehicleId;
            trip.tripDate = tripDatePK;
            // fullyRetrieved is stored as 1 or 0 from todaysCall, never left at its parsed value.
            if (todaysCall)
            {
                trip.fullyRetrieved = 1;
            }
            else
            {
                trip.fullyRetrieved = 0;
            }
        }
        // An empty trips array gives an empty list, which is still passed to saveAll.
        DatabaseManager.getInstance().saveAll(list);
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

        if (!DriverInsightUtils.isBlank(vehicleId))
        {
            try
            {
                // Only vehicleId has no leading '&'; from and to are appended after it with
                // '&from=' and '&to='.
                params += "vehicleId=" + URLEncoder.encode(vehicleId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        if (!DriverInsightUtils.isBlank(fromDate))
        {
            try
            {
                params += "&from=" + URLEncoder.encode(fromDate, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        if (!DriverInsightUtils.isBlank(toDate))
        {
            try
            {
                params += "&to=" + URLEncoder.encode(toDate, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return params;
    }

}
