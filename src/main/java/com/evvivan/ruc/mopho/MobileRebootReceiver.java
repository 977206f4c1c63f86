/*
 * Acts on broadcasts only when the stored state id is 999 and the device type is 2. A shutdown
 * action deinitializes MophoClient if it is initialized. Any other action initializes and closes
 * the database, then sets up and starts the communication service. It then reads the vehicle table
 * and, if the table has a row and MophoService is not running, starts MophoService with the first
 * vehicle's beacon MAC, serial number and vehicle id.
 */
package com.evvivan.ruc.mopho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.DefaultCommunicationConfig;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.utils.Logger;
import com.evvivan.mopho.MophoClient;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.rucdbobjects.DatabaseSchema;

import java.util.ArrayList;

public class MobileRebootReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Without an intent there is no action to branch on, so nothing runs.
        if (intent == null)
        {
            return;
        }
        // Both settings are read through the application context rather than the context passed to
        // the receiver.
        final int deviceType = PreferencesStore.getInstance(RUCApplication.getAppContext())
            .getDeviceType();
        int stateId = PreferencesStore.getInstance(RUCApplication.getAppContext()).getStateId();

        Logger.log("MobileRebootReceiver","state id :"+stateId+" , device type :"+deviceType);
        // Any other state id or device type only produces the log line above.
        if (stateId == 999 && deviceType == 2)
        {
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()))
            {
                Logger.log("MobileRebootReceiver","mobile shutdown");
                if (MophoClient.isInitialized())
                {
                    MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize(true);
                }
            }
            else
            {
                // The code treats every action other than ACTION_SHUTDOWN as a restart.
                Logger.log("MobileRebootReceiver","mobile restarted");
                DatabaseManager.init(new DatabaseSchema());
                DatabaseManager.close();
                CommunicationService.setup(new DefaultCommunicationConfig());
                CommunicationService.getInstance().startService();
                ArrayList<VehicleRecord> vehicleRecord = RucUtils
                    .queryTable(VehicleRecord.class, DatabaseTablesEnum.VEHICLE, null);
                Logger.log("MobileRebootReceiver", String.valueOf(vehicleRecord));
                // Only the first vehicle row is used; a null or empty result starts nothing.
                if (vehicleRecord != null && vehicleRecord.size() > 0)
                {
                    // An already running MophoService is left as it is and gets none of these
                    // extras.
                    if (MophoService.isRunning())
                    {
                        return;
                    }
                    Intent i = new Intent(RUCApplication.getAppContext(), MophoService.class);
                    i.putExtra("beacon_mac", vehicleRecord.get(0).beaconMacAddress);
                    i.putExtra("serial_num", vehicleRecord.get(0).serialNumber);
                    i.putExtra("vehicle_id", vehicleRecord.get(0).vehicleId);
                    Logger.log("MOBILE_REBOOT", vehicleRecord.get(0).toString());
                    // From API 26 a background start must go through startForegroundService, after
                    // which the started service has to call startForeground promptly.
                    if (Build.VERSION.SDK_INT >= 26)
                    {
                        context.startForegroundService(i);
                    }
                    else
                    {
                        context.startService(i);
                    }
                }
            }
        }
    }
}
