/*
 * Fetches diagnostic trouble code entries for one vehicle and saves one VehicleHealthEngine per
 * entry. Each entry of the result array is either parsed from its dtcResult object or built from
 * its dtcCode alone. In both cases the vehicle id, the entry's time and its position are then
 * written onto the record. Every entry also sets the dtcCodeEmpty preference, so after the loop it
 * holds the value set for the last entry.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.evvivan.framework.utils.Logger;

public class DtcDetailRequest extends CommRequestTask
{
    /**
     * Declared here, so it hides the inherited vehicleId; the stored records and the parameters
     * use this field.
     */
    String vehicleId;

    public DtcDetailRequest(String vehicleId, ResponseHandler responseHandler)
    {
        super(vehicleId, responseHandler);
        this.vehicleId = vehicleId;
    }

    @Override
    public String getEndpoint()
    {
        return "//dtcDetail.json";
    }

    @Override
    public int getRequestType()
    {
        return 1;
    }

    @Override
    public void parseResponse(JsonObject feedResponse)
    {
        // null when the key is absent, which saves nothing and logs a count of 0.
        JsonArray result = feedResponse.getAsJsonArray("result");
        Logger.log("test", "Dtc list is :" + (result != null ? result.size() : 0));
        Gson gson = new Gson();

        if (result != null && result.size() > 0)
        {
            for (int i = 0; i < result.size(); i++)
            {
                VehicleHealthEngine healthEngine = null;
                JsonObject json = result.get(i).getAsJsonObject();
                // Every entry must have a dtcResult key, possibly JSON null, because isJsonNull is
                // called on it below.
                JsonElement dtcResult = json.get("dtcResult");
                Logger.log("test", "DTC result is :" + dtcResult + "- dtc obehcy" + json);
                // dtcCode is read here for every entry, so the key must be present even when
                // dtcResult is used.
                Logger.log("test", "dt list is :" + json.get("dtcCode").isJsonNull());

                // There are two shapes per entry. When dtcResult is not JSON null the engine is
                // parsed from it; otherwise it is built from dtcCode alone.
                if (!dtcResult.isJsonNull())
                {
                    try
                    {
                        // The flag is set to false before mapping, so it stays false even if the
                        // mapping throws.
                        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setDtcCodeEmpty(false);
                        healthEngine = gson.fromJson(dtcResult.getAsJsonObject(), VehicleHealthEngine.class);
                    }
                    catch (IllegalStateException ex)
                    {
                        ex.printStackTrace();
                    }

                }
                else
                {
                    healthEngine = new VehicleHealthEngine();
                    if (json.get("dtcCode").isJsonNull())
                    {
                        // A JSON null dtcCode is stored as the text "null", and the
                        // empty flag is set.
                        healthEngine.dtcCode = "null";
                        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setDtcCodeEmpty(true);
                    }
                    else
                    {
                        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setDtcCodeEmpty(false);
                        healthEngine.dtcCode = json.get("dtcCode").getAsString();
                    }
                }
                healthEngine.vehicleId = vehicleId;
                // time must be a number, or text that parses as one, for getAsLong.
                healthEngine.time = json.get("time").getAsLong();
                // id is the entry's position as text, "0", "1", and so on. It follows response
                // order.
                healthEngine.id = String.valueOf(i);
                DatabaseManager.getInstance().save(healthEngine);

            }
        }

    }

    @Override
    public String getResponseKey()
    {
        return "serverResponse";
    }

    @Override
    public String getParams()
    {
        String params = "";
        if (!DriverInsightUtils.isBlank("vehicleId"))
        {
            try
            {
                // The id "V9" gives "vehicleId=V9"; String.valueOf turns a null id into the text
                // "null".
                params += "vehicleId=" + URLEncoder.encode(String.valueOf(vehicleId), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        return params;
    }

}
