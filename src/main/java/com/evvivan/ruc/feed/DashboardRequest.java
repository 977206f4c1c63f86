/*
 * Loads the dashboard's vehicle list for the signed-in user and saves it locally. getParams builds
 * userId from preferences. When a timestamp was given, it also adds the timestamp as gmtTimeStamp
 * and the device's current UTC offset in minutes. parseResponse calls delete on VehicleRecord only
 * when a vehicles array is present. It then maps each element twice: once as a VehicleRecord
 * carrying the stored user name, and once as a VehicleScore with period type "one_eighty_days".
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.VehicleScore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class DashboardRequest extends CommRequestTask
{

    /**
     * Sent as gmtTimeStamp; when blank, neither the timestamp nor the offset parameter is added.
     */
    private String currentTimeStamp;

    public DashboardRequest(String currentTimeStamp, ResponseHandler responseHandler)
    {
        super(null, null, responseHandler);
        this.currentTimeStamp = currentTimeStamp;
    }

    @Override
    public String getEndpoint()
    {
        return "/v3/dashboard/view.json";
    }

    @Override
    public int getRequestType()
    {
        return 1;
    }

    @Override
    public void parseResponse(JsonObject feedResponse)
    {
        JsonElement vehiclesElement = feedResponse.get("vehicles");
        // A missing or non-array vehicles value skips the delete and all saves. An empty array
        // still runs the delete but saves nothing.
        JsonArray vehicles = vehiclesElement != null && vehiclesElement.isJsonArray() ? vehiclesElement.getAsJsonArray() : null;
        Gson gson = new Gson();

        if (vehicles != null)
        {
            // The delete runs before any save, so records from this reply are written after it.
            DatabaseManager.getInstance().delete(VehicleRecord.class, null);
            for (int i = 0; i < vehicles.size(); i++)
            {
                // The user name is read from preferences on every pass and stamped on each
                // VehicleRecord.
                String userName = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getUserName();
                JsonElement obj = vehicles.get(i);
                VehicleRecord vRecord = gson.fromJson(obj, VehicleRecord.class);
                vRecord.userName = userName;
                DatabaseManager.getInstance().save(vRecord);
                // The same JSON element is mapped a second time, so the score takes its fields
                // from the vehicle object itself. Only periodType is set by hand.
                VehicleScore score = gson.fromJson(obj, VehicleScore.class);
                score.periodType = "one_eighty_days";

                DatabaseManager.getInstance().save(score);

            }
        }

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
        params += userIdQuery();
        if (!DriverInsightUtils.isBlank(currentTimeStamp))
        {
            try
            {
                params += "&gmtTimeStamp=" + URLEncoder.encode(currentTimeStamp, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            // local time zone offset (including daylight saving) in minutes
            Calendar cal = Calendar.getInstance();
            long milliDiff = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            // At UTC+5:30 without daylight saving, 19,800,000 ms gives 330. At UTC-8 with daylight
            // saving active, -28,800,000 + 3,600,000 = -25,200,000 ms gives -420.
            int minutesdiff = (int) (milliDiff / (1000 * 60));

            try
            {
                params += "&offset=" + URLEncoder.encode(minutesdiff + "", "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return params;
    }

    /**
     * Returns "userId=" plus the encoded id, with no leading '&', so it must come first in
     * getParams. A null stored id makes URLEncoder.encode throw NullPointerException.
     */
    protected String userIdQuery()
    {
        String params = "";
        String userIdPref = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getUserId();

        try
        {
            params += "userId=" + URLEncoder.encode(userIdPref, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return params;
    }

}
