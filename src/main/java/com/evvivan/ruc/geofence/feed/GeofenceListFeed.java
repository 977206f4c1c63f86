/*
 * Fetches the user's geofence list and stores it locally. The request sends only the base
 * parameters to the list endpoint. parseResponse reads the "listGeoFences" array into
 * GeofenceDetail objects with Gson, stamps each with the task's userName, and saves them all
 * through DatabaseManager. Unlike GeofenceDetailFeed, it does not set obj, so the parsed list is
 * only kept in the database.
 */
package com.evvivan.ruc.geofence.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.geofence.model.GeofenceDetail;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GeofenceListFeed extends CommRequestTask
{

    public GeofenceListFeed(String userName, ResponseHandler responseHandler)
    {
        super(userName, null, responseHandler);
    }

    @Override
    public void parseResponse(final JsonObject responseObject)
    {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GeofenceDetail items rather than plain maps.
        final Type listOfTestObject = new TypeToken<ArrayList<GeofenceDetail>>()
        {
        }.getType();

        List<GeofenceDetail> geofenceDetailList = gson
                .fromJson(responseObject.get("listGeoFences")
                        .getAsJsonArray(), listOfTestObject);

        // The feed carries no user, so tag every fence with the current one
        for (GeofenceDetail detail : geofenceDetailList)
        {
            // Needed before saveAll because the USER_NAME column is declared NOT NULL.
            detail.userName = userName;
        }

        DatabaseManager.getInstance().saveAll(geofenceDetailList);
    }

    @Override
    public String getParams()
    {
        return getBaseParams();
    }

    @Override
    public String getResponseKey()
    {
        return "geoFenceFeed";
    }

    @Override
    public int getRequestType()
    {
        return 1;
    }

    @Override
    public String getEndpoint()
    {
        return "/geofence/list/get.json";
    }

}
