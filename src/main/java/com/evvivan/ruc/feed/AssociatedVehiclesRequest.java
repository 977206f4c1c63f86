package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.rucdbobjects.VehicleHealthDevice;
import com.google.gson.d_2;
import com.google.gson.f_2;
import com.google.gson.k;

/**
 * Fetches devices associated with a vehicle. One VehicleHealthDevice is saved per list entry.
 */
public class AssociatedVehiclesRequest extends CommRequestTask
{

    public AssociatedVehiclesRequest(String vehicleId, ResponseHandler responseHandler)
    {
        super(vehicleId, responseHandler);
        // vehicleId is not declared in this class; this assigns the inherited field.
        this.vehicleId = vehicleId;

    }

    @Override
    public String getUrl()
    {
        return "/v2/vehicle/associated/get.json";
    }

    @Override
    public int getRequestMethod()
    {
        return 1;
    }

    @Override
    public void parseResponse(k feedResponse)
    {

        System.out.println("json baat :" + feedResponse.toString());
        d_2 gson = new d_2();

        f_2 vechileList = feedResponse.b("vehicleVOList");

        // A missing or empty "vehicleVOList" saves nothing and leaves stored devices untouched.
        if (vechileList != null && vechileList.size() > 0)
        {
            for (int i = 0; i < vechileList.size(); i++)
            {
                VehicleHealthDevice device = null;
                k deviceJson = vechileList.get(i).e();
                // The device fields are parsed from the nested "device" object. vehicleId and
                // dtcBatteryAlert are read from the outer entry.
                k json = deviceJson.a("device").e();

                try
                {
                    device = gson.a(json, VehicleHealthDevice.class);
                }
                catch (IllegalStateException ex)
                {
                    ex.printStackTrace();
                    feedResponse.a("resultFeed").e();
                }

                // vehicleId comes from each response entry, not from the request, so saved devices
                // may belong to other vehicles.
                device.vehicleId = deviceJson.a("vehicleId").h();
                device.dtcBatteryAlert = deviceJson.a("dtcBatteryAlert").h();
                System.out.println("device is :" + device.toString());
                DatabaseManager.getInstance().save(device);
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
        // No parameters are sent; the constructor's vehicleId is not added here.
        String params = "";

        PreferencesStore store = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext());
        store.getDistanceUnit();
        return params;
    }

}
