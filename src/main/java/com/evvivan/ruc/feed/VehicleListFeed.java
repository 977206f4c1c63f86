/*
 * Fetches the list of vehicles the user can access and upserts each one as a ProfileInfo. Gson
 * fills the flat fields. The nested "device" and "account" objects are read by hand from the raw
 * JSON at the same index, which copies the device ids, the beacon MAC address and the account
 * manager name. The beacon MAC is kept only when PreferencesStore holds state id 999, so it
 * depends on state data saved earlier.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.rucdbobjects.ProfileInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed for list of vehicles that the user has access to.
 *
 */
public class VehicleListFeed extends CommRequestTask {

    public VehicleListFeed(String vehicleId, ResponseHandler responseHandler) {
        super(null, vehicleId, responseHandler);
    }

    @Override
    public void parseResponse(JsonObject response) {
        Gson gson = new Gson();
        // A TypeToken keeps the generic element type so Gson builds ProfileInfo objects.
        Type profileListType = new TypeToken<ArrayList<ProfileInfo>>() { }.getType();//This type must match ProfileInfo

        // The array is read twice: Gson maps the flat fields, and the raw elements are kept for
        // the nested objects. The same index i pairs them.
        JsonArray vehicleJsonInfo = response.get("listVehicles").getAsJsonArray();

        List<ProfileInfo> vehicleInfos = gson.fromJson(response.get("listVehicles").getAsJsonArray(),
            profileListType);

        for (int i = 0; i < vehicleJsonInfo.size(); i++) {
            ProfileInfo vehicleInfo = vehicleInfos.get(i);
            JsonElement device = vehicleJsonInfo.get(i).getAsJsonObject().get("device");

            String imeiMeid = null;
            String serialNum = null;
            String beaconmac = null;

            // With no device object, the three device fields keep whatever Gson mapped.
            if (device != null && !(device instanceof JsonNull)) {
                JsonObject deviceJson = device.getAsJsonObject();

                // Each device value may be missing or null and then stays null.
                JsonElement imeimeid = deviceJson.get("imei_meid");
                JsonElement serialnum = deviceJson.get("serialNum");
                JsonElement beaconMacAddress = deviceJson.get("beaconMacAddress");

                if (imeimeid != null && !(imeimeid instanceof JsonNull)) {
                    imeiMeid = imeimeid.getAsString();
                }

                if (serialnum != null && !(serialnum instanceof JsonNull)) {
                    serialNum = serialnum.getAsString();
                }

                int stateId =
                    PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext())
                        .getStateId();
                // The beacon MAC address is only read for state id 999.
                if (stateId == 999) {
                    if (beaconMacAddress != null && !(beaconMacAddress instanceof JsonNull)) {
                        beaconmac = beaconMacAddress.getAsString();
                    }
                }

                // All three fields are assigned whenever a device object exists, so any value not
                // found replaces Gson's with null.
                vehicleInfo.imeiNumber = imeiMeid;
                vehicleInfo.serialNumber = serialNum;
                vehicleInfo.macId = beaconmac;
            }

            // When "account" is present, its "accountManagerVo" must be an object; its
            // "managerName" may be missing or null.
            JsonElement account = vehicleJsonInfo.get(i).getAsJsonObject().get("account");

            // The manager name is only assigned when an "account" object exists; otherwise the
            // Gson value is kept.
            String accoutManager = null;
            if (account != null && !(account instanceof JsonNull)) {
                JsonObject managerInfoJSONObject = account.getAsJsonObject();
                JsonElement accountManagerVoObj = managerInfoJSONObject.get("accountManagerVo");
                JsonObject managerJsonObject = accountManagerVoObj.getAsJsonObject();
                JsonElement manager = managerJsonObject.get("managerName");

                if (manager != null && !(manager instanceof JsonNull)) {
                    accoutManager = manager.getAsString();
                }

                vehicleInfo.managerName = accoutManager;
            }
            // Each vehicle is written as soon as it is completed, so a failure on a later element
            // leaves the earlier ones saved.
            DatabaseManager.getInstance().update(vehicleInfo);
        }
    }

    @Override
    public String getParams() {
        // The request sends no parameters.
        return "";
    }

    @Override
    public String getResponseKey() {
        return "vehicleListFeed";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getEndpoint() {
        return "/v1/vehicle/list.json";
    }

}
