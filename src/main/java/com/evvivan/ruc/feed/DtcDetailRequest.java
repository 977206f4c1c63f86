package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.google.gson.d_2;
import com.google.gson.f_2;
import com.google.gson.i_2;
import com.google.gson.k;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.evvivan.framework.utils.Logger;

/**
 * Fetches a vehicle's DTC results. One VehicleHealthEngine is saved per entry, and a preference
 * records whether its code was empty.
 */
public class DtcDetailRequest extends CommRequestTask
{
    String vehicleId;

    public DtcDetailRequest(String vehicleId, ResponseHandler responseHandler)
    {
        super(vehicleId, responseHandler);
        this.vehicleId = vehicleId;
    }

    @Override
    public String getUrl()
    {
        return "//dtcDetail.json";
    }

    @Override
    public int getRequestMethod()
    {
        return 1;
    }

    @Override
    public void parseResponse(k feedResponse)
    {
        f_2 result = feedResponse.b("result");
        Logger.log("test", "Dtc list is :" + result.size());
        d_2 gson = new d_2();

        if (result != null && result.size() > 0)
        {
            for (int i = 0; i < result.size(); i++)
            {
                VehicleHealthEngine healthEngine = null;
                k json = result.get(i).e();
                i_2 dtcResult = json.a("dtcResult");
                Logger.log("test", "DTC result is :" + dtcResult + "- dtc obehcy" + json);
                Logger.log("test", "dt list is :" + json.a("dtcCode").j());

                // There are two shapes per entry. When dtcResult's j() is false the engine is
                // parsed from it; otherwise it is built from dtcCode alone.
                if (!dtcResult.j())
                {
                    try
                    {
                        // Each entry rewrites the dtc-code-empty flag, so the last entry decides
                        // its final value.
                        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setDtcCodeEmpty(false);
                        healthEngine = gson.a(dtcResult.e(), VehicleHealthEngine.class);
                    }
                    catch (IllegalStateException ex)
                    {
                        ex.printStackTrace();
                    }

                }
                else
                {
                    healthEngine = new VehicleHealthEngine();
                    if (json.a("dtcCode").j())
                    {
                        // A dtcCode for which j() is true is stored as the text "null", and the
                        // empty flag is set.
                        healthEngine.dtcCode = "null";
                        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setDtcCodeEmpty(true);
                    }
                    else
                    {
                        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setDtcCodeEmpty(false);
                        healthEngine.dtcCode = json.a("dtcCode").h();
                    }
                }
                healthEngine.vehicleId = vehicleId;
                healthEngine.time = json.a("time").g();
                // index is the entry's position as text, "0", "1", and so on. It follows response
                // order.
                healthEngine.index = String.valueOf(i);
                DatabaseManager.getInstance().save(healthEngine);

            }
        }

    }

    @Override
    public String getResponseKey()
    {
        // Unlike most of these requests, this one reads its payload from "serverResponse".
        return "serverResponse";
    }

    @Override
    public String getParams()
    {
        String params = "";
        if (!DriverInsightUtils.isEmpty("vehicleId"))
        {
            try
            {
                // String.valueOf sends a null vehicleId as the text "null".
                params += "vehicleId=" + URLEncoder.encode(String.valueOf(vehicleId), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        PreferencesStore store = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext());
        store.getDistanceUnit();
        return params;
    }

}
