/*
 * Enrolls one or more vehicles, each with an expiry date, by sending a hand-built JSON body.
 * getParams pairs deqList and dateList by index, so dateList needs at least as many entries as
 * deqList. The reply is not processed.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DeqEnrollRequest extends CommRequestTask
{

    /**
     * Vehicles to enroll; entry i is paired with dateList entry i.
     */
    ArrayList<DeqVehicle> deqList;
    ArrayList<String> dateList;

    boolean singleVehicle;

    public DeqEnrollRequest(ArrayList<DeqVehicle> deqList, ArrayList<String> dateList, ResponseHandler responseHandler)
    {
        super(null, responseHandler);
        this.deqList = deqList;
        this.dateList = dateList;
        // singleVehicle is true only for exactly one vehicle. A null or empty list gives false.
        if (this.deqList != null && this.deqList.size() == 1)
        {
            singleVehicle = true;
        }
        else
        {
            singleVehicle = false;
        }
    }

    @Override
    public String getEndpoint()
    {
        return "v1/deq/enroll.json";
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public void parseResponse(JsonObject feedResponse)
    {
    }

    @Override
    public String getResponseKey()
    {
        return "enrollVehiclesResponse";
    }

    @Override
    public String getParams()
    {
        String data = "";

        // one JSON entry per vehicle with its expiry date
        if (singleVehicle)
        {
            data = "{\"vin\":\"" + deqList.get(0).vin + "\",\"expiryDate\":\"" + dateList.get(0) + "\"}";
        }
        else
        {
            int size = deqList.size();
            for (int i = 0; i < size; i++)
            {
                // Entries are joined by commas with none after the last; two vehicles give
                // {...},{...}.
                data += "{\"vin\":\"" + deqList.get(i).vin + "\",\"expiryDate\":\"" + dateList.get(i) + "\"}";
                if (size > 1 && i < size - 1)
                {
                    data += ",";
                }
            }
        }

        // One vehicle "V1" with date "D" gives the body "
        // {"clientId":2,"enrollVehiclesInfo":[{"vin":"V1","expiryDate":"D"}]}", including the
        // leading space.
        data = " {\"clientId\":2,\"enrollVehiclesInfo\":[" + data + "]}";
        System.out.println("data is :" + data);
        return data;
    }

    @Override
    public boolean isJsonBody()
    {
        return true;
    }

    @Override
    public boolean sendParamsInBody()
    {
        return true;
    }

}
