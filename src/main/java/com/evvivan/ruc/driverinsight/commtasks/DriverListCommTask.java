/*
 * Downloads the driver list for a user and replaces the locally stored Driver rows with it. The
 * response array is parsed first, then the delete runs, then every parsed driver is saved.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.Driver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DriverListCommTask extends CommRequestTask {

    public DriverListCommTask(String userName, ResponseHandler handler) {
        // Only a user name is passed; the vehicle id is null for this request.
        super(userName, null, handler);
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public void parseResponse(JsonObject rucResponse) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Driver>>() {
        }.getType();
        List<Driver> driverList =
                gson.fromJson(rucResponse.get("driverList").getAsJsonArray(), type);

        // The response is parsed before this delete, so a response without "driverList" throws
        // first and leaves the stored drivers untouched.
        DatabaseManager.getInstance().delete(Driver.class, null);
        DatabaseManager.getInstance().saveAll(driverList);

    }

    @Override
    public String getResponseKey() {
        return "driverListFeed";
    }

    @Override
    public String getParams() {
        return getBaseParams();
    }

    @Override
    public String getEndpoint() {
        return "/v1/driver/list.json";
    }
}
