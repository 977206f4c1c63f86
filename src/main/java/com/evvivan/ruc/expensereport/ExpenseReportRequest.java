/*
 * Describes one request for a trip summary over a date range. getParams builds the query from
 * whichever driver, vehicle and date filters are non-blank, and getEndpoint and getResponseKey
 * name where it goes and which key the reply is read under. parseResponse turns the JSON reply
 * into a TripExpenseSummary and stores it in the inherited obj field. The detail fragment later
 * casts msg.obj to that type on success.
 */
package com.evvivan.ruc.expensereport;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExpenseReportRequest extends CommRequestTask
{
    String driverId;
    String vehicleIds;
    String fromDateTime;
    String toDateTime;

    public ExpenseReportRequest(String driverId,String vehicleIds,String fromDateTime,String toDateTime, ResponseHandler handler)
    {
        super(null, vehicleIds, handler);
        this.driverId = driverId;
        this.vehicleIds = vehicleIds;
        this.fromDateTime = fromDateTime;
        this.toDateTime = toDateTime;
    }

    @Override
    public void parseResponse(JsonObject response)
    {
        Gson gson = new Gson();

        // Gson fills fields by their SerializedName keys; absent keys leave the float totals at 0
        // and trips null.
        TripExpenseSummary summary = gson.fromJson(response, TripExpenseSummary.class);

        this.obj = summary;
    }

    @Override
    public String getParams()
    {
        // Each present filter adds an "&name=value" pair in the fixed order from, to, driverId,
        // vehicleIds. For example, driverId "7" and vehicleIds "3,5" with blank dates give
        // "&driverId=7&vehicleIds=3%2C5". All blank gives "".
        String params="";

        try
        {
            if (!DriverInsightUtils.isBlank(this.fromDateTime))
                params+="&from="+ URLEncoder.encode(this.fromDateTime,"UTF-8");
            if (!DriverInsightUtils.isBlank(this.toDateTime))
                params+="&to="+ URLEncoder.encode(this.toDateTime,"UTF-8");
            if (!DriverInsightUtils.isBlank(this.driverId))
                params+="&driverId="+ URLEncoder.encode(this.driverId,"UTF-8");
            if (!DriverInsightUtils.isBlank(this.vehicleIds))
                params+="&vehicleIds="+ URLEncoder.encode(this.vehicleIds,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this path is not expected;
            // if reached, the pairs built so far are returned.
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public String getResponseKey()
    {
        return "driverTripFeed";
    }

    @Override
    public int getRequestType()
    {
        return 1;
    }

    @Override
    public String getEndpoint()
    {
        return "/v1/trip/business/view.json";
    }
}
