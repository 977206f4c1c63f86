package com.evvivan.ruc.geofence.feed;

import android.text.TextUtils;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.geofence.model.GeofenceVehicleMapping;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the vehicles linked to one fence and stores them as fence-vehicle mappings.
 */
public class GeofenceDetailFeed extends CommRequestTask
{

    private String fenceId;

    public GeofenceDetailFeed(String userName, String fenceId, ResponseHandler responseHandler)
    {
        super(userName, null, responseHandler);
        this.fenceId = fenceId;
    }

    @Override
    public void parseResponse(final JsonObject responseObject)
    {
        Gson gson = new Gson();

        final Type listOfTestObject = new TypeToken<ArrayList<GeofenceVehicleMapping>>()
        {
        }.getType();

        List<GeofenceVehicleMapping> vehicleMappings = gson
                .fromJson(responseObject.get("fenceVehicleData").getAsJsonArray(),
                        listOfTestObject);

        // The feed carries no fence id, so tag every mapping with the requested one
        for (GeofenceVehicleMapping mapping : vehicleMappings)
        {
            mapping.fenceId = fenceId;
        }

        // The parsed list is kept on obj as well as saved.
        obj = vehicleMappings;
        DatabaseManager.getInstance().saveAll(vehicleMappings);
    }

    @Override
    public String getParams()
    {
        // Starts from the base userName and vehicleId parameters; fenceId is appended to them.
        String params = getBaseParams();

        // A null or empty fenceId leaves the base parameters unchanged.
        if (!TextUtils.isEmpty(fenceId))
        {
            try
            {
                // The "&" requires the base parameters to be non-empty. Encoding keeps
                // ids with '&', '=' or spaces from splitting the query string.
                params += "&fenceId=" + URLEncoder.encode(fenceId, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return params;
    }

    @Override
    public String getResponseKey()
    {
        return "geoFenceDetailFeed";
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public String getEndpoint()
    {
        return "/geofence/details/get.json";
    }

}
