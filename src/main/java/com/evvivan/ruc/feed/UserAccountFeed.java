/*
 * Requests account data for one user, optionally limited by a start and end date. The balance and
 * net RUC are saved to PreferencesStore, each only when present and not null. Each VehicleInfo in
 * "listVehicleInfo" is then upserted into the database. The query always begins with the
 * URL-encoded userId, followed by any non-blank dates.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed for account information of the user as well as the vehicles and
 * available credit that the user has access to.
 *
 */
public class UserAccountFeed extends CommRequestTask {

    private String userId;
    private String startDate;
    private String endDate;

    public UserAccountFeed(String userId, String startDate, String endDate, ResponseHandler responseHandler) {

        // No email or vehicle id is passed to the base task; the user is identified only through
        // userId in the query.
        super(null, null, responseHandler);
        this.userId = userId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void parseResponse(JsonObject response) {
        Gson gson = new Gson();

        // A TypeToken keeps the generic element type so Gson builds VehicleInfo objects rather
        // than maps.
        Type vehicleInfoRecordType = new TypeToken<ArrayList<VehicleInfo>>() {
        }.getType();//This type must match VehicleInfo
        // "accountData" must be present as an object; every value below is read from it.
        JsonObject jnode = response.get("accountData").getAsJsonObject();

        Float balance = null;
        JsonElement jbalance = jnode.get("balance");
        // When balance is absent or null the stored preference keeps its previous value.
        if (jbalance != null && !(jbalance instanceof JsonNull)) {
            balance = jbalance.getAsFloat();
            PreferencesStore
                    .getInstance(ActivityUiManager.getInstance().getContext()).setBalanceRuc(balance);
        }

        Float netRuc = null;
        JsonElement netRucJson = jnode.get("netRuc");
        // Same rule as for balance: a missing or null netRuc leaves the stored value unchanged.
        if (netRucJson != null && !(netRucJson instanceof JsonNull)) {
            netRuc = netRucJson.getAsFloat();
            PreferencesStore
                    .getInstance(ActivityUiManager.getInstance().getContext()).setNetRuc(netRuc);
        }

        List<VehicleInfo> vehicleInfoRecord = null;

        // Anything other than an array under "listVehicleInfo" is ignored, and no vehicles are
        // updated.
        if (jnode.get("listVehicleInfo") != null && jnode.get("listVehicleInfo") instanceof JsonArray) {
            vehicleInfoRecord = gson.fromJson(jnode.get("listVehicleInfo").getAsJsonArray(), vehicleInfoRecordType);
        }

        if (vehicleInfoRecord != null && !vehicleInfoRecord.isEmpty()) {
            // Each vehicle is updated one at a time.
            for (VehicleInfo vehicle : vehicleInfoRecord) {
                DatabaseManager.getInstance().update(vehicle);
            }
        }

    }

    @Override
    public String getParams() {
        // For example userId "u 1" with a blank startDate and endDate "e" gives
        // "userId=u+1&endDate=e".
        String body = (userIdQuery());

        if (!DriverInsightUtils.isBlank(startDate)) {
            try {
                body += "&startDate=" + URLEncoder.encode(startDate, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!DriverInsightUtils.isBlank(endDate)) {
            try {
                body += "&endDate=" + URLEncoder.encode(endDate, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return body;
    }

    /**
     * Protected so subclasses can build their own parameters on the same userId prefix.
     */
    protected String userIdQuery() {
        String userIdQuery = null;
        try {
            userIdQuery = "userId=" + URLEncoder.encode(userId, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            userIdQuery = "";
        }
        return userIdQuery;
    }

    @Override
    public String getResponseKey() {
        return "userAccountFeed";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getEndpoint() {
        return "/ruc/account/info.json";
    }
}
