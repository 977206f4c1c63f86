package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.google.gson.d_2;
import com.google.gson.f_2;
import com.google.gson.k;
import com.google.gson.s.a_2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Looks up the vehicles linked to an email address and saves each one.
 */
public class DeqVehicleListRequest extends CommRequestTask
{

    private String emailId;

    public DeqVehicleListRequest(String emailId, ResponseHandler responseHandler)
    {
        super(emailId, responseHandler);
        this.emailId = emailId;
    }

    @Override
    public String getUrl()
    {
        return "/v1/deq/getDEQVehicleList.json";
    }

    @Override
    public int getRequestMethod()
    {
        return 1;
    }

    @Override
    public void parseResponse(k feedResponse)
    {
        d_2 gson = new d_2();

        Type type = new a_2<ArrayList<DeqVehicle>>()
        {
        }.getType();
        ArrayList<DeqVehicle> vehicleList = null;
        // Only a "result" value of type f_2 is parsed. Any other value leaves vehicleList null.
        if (feedResponse.a("result") != null)
        {
            if (feedResponse.a("result") instanceof f_2)
            {

                vehicleList = gson.a(feedResponse.a("result").d(), type);
            }
        }

        for (Iterator<DeqVehicle> iterator = vehicleList.iterator(); iterator.hasNext(); )
        {
            DeqVehicle vehicle = iterator.next();

            // Each vehicle is saved separately, in response order.
            DatabaseManager.getInstance().save(vehicle);
        }
    }

    @Override
    public String getResponseKey()
    {
        // This request reads "deqServerResponse", unlike the "resultFeed" key used by the trip and
        // score requests.
        return "deqServerResponse";
    }

    @Override
    public String getParams()
    {
        String deqListUrl = "";
        // Without an emailId the request carries no parameters at all.
        if (!DriverInsightUtils.isEmpty(emailId))
        {
            try
            {
                deqListUrl += "emailId=" + URLEncoder.encode(emailId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return deqListUrl;
    }

}
