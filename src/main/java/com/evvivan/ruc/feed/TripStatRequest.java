/*
 * Fetches trip statistics for a vehicle over a date range and stores them under a month number.
 * getParams sends vehicleId, from and to when each is not blank, and always adds the device's UTC
 * offset in minutes as timeZoneOffset. parseResponse maps the whole reply onto a TripMonthlyStat,
 * labels it with the vehicle id and month, and saves it.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.TripMonthlyStat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class TripStatRequest extends CommRequestTask
{

    /**
     * Declared here, so it hides the inherited field; the superclass receives null for its id.
     */
    public String vehicleId;
    public String fromDate;
    public String toDate;
    /**
     * Used only to label the stored record; it is not sent to the server.
     */
    public int month;

    public TripStatRequest(int month, String vehicleId, String fromDate, String toDate, ResponseHandler responseHandler)
    {
        super(null, null, responseHandler);
        this.vehicleId = vehicleId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.month = month;
    }

    @Override
    public String getEndpoint()
    {
        return "/v2/trip/stat.json";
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
        TripMonthlyStat tripStat = null;

        // No exception is caught here, so a mapping failure leaves parseResponse before anything
        // is saved.
        tripStat = gson.fromJson(feedResponse, TripMonthlyStat.class);
        tripStat.vehicleId = vehicleId;
        tripStat.month = month;
        DatabaseManager.getInstance().save(tripStat);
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
                // Only vehicleId has no leading '&'; from and to are appended after it.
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

        // local time zone offset (including daylight saving) in minutes
        Calendar cal = Calendar.getInstance();
        long milliDiff = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // At UTC+1 with daylight saving active, 3,600,000 + 3,600,000 = 7,200,000 ms gives 120.
        // The offset is sent even when every other parameter is blank.
        int minutesdiff = (int) (milliDiff / (1000 * 60));

        try
        {
            params += "&timeZoneOffset=" + URLEncoder.encode(minutesdiff + "", "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return params;
    }

}
