/*
 * Receives push message broadcasts and, when a user name is stored in PreferencesStore, turns the
 * notificationType extra into local effects: preference flags, in-app LocalBroadcastManager
 * broadcasts for score, RUC and odometer changes, and a system notification when the odometer
 * entry window opens. Messages without notificationType are checked for SYNC_ACHIEVEMENT and
 * VERSION_UPDATE extras instead. onReceive stores its context in appContext before dispatching,
 * and the notify helpers read that field, so they must run only from within dispatchNotification.
 */
package com.evvivan.ruc.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.R;
import com.evvivan.ruc.SplashActivity;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;

public class GcmBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = "GcmBroadcastReceiver";
    /**
     * Set at the start of each onReceive and read by notifyRucInfoUpdated,
     * notifyVehicleListUpdated and notifyOdometerUpdated, which take no context parameter of their
     * own.
     */
    private Context appContext;
    String vehicleId = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent is only logged, and no result code is set for it.
        if (intent == null)
        {
            Logger.log(TAG, "Null intent");
            return;
        }

        appContext = context;

        // Without a stored user name nothing is dispatched, but the broadcast still gets RESULT_OK
        // below.
        if (PreferencesStore.getInstance(context).getUserName() != null)
        {
            dispatchNotification("", context, intent);
        }

        // Reports success back to the sender when the broadcast is ordered.
        setResultCode(Activity.RESULT_OK);
    }

    private void dispatchNotification(String type, Context context, Intent intent)
    {
        // Creates an explicit intent for an Activity in your application
        String notificationType = intent.getStringExtra("notificationType");
        Intent opensuccesspage = new Intent(context, SplashActivity.class);
        // Codes are compared with equals, so they must match exactly, case included; an unknown
        // code falls through every branch and has no effect.
        if (notificationType != null)
        {
            if (notificationType.equals("SC-200"))
            {// new score available
                String vehicleName = intent.getStringExtra("vehicleName");
                if (vehicleName != null)
                {
                    String notificationText = "Your " + vehicleName + " just finished a trip! See how it did.";
                }
                vehicleId = intent.getStringExtra("vehicleId");
                notifyVehicleListUpdated(vehicleId);
                System.currentTimeMillis();
            }
            else if (notificationType.equals("TC-200"))
            {// RUC info updated
                notifyRucInfoUpdated();

            }
            else if (notificationType.equals("WO-200"))// odometer entry window is open
            {
                // The open and close flags are set as an opposite pair here and in the WC-200
                // branch, so the two stored values never both read true after either message.
                PreferencesStore.getInstance(context).setOdometerEntryWindowOpen(true);
                PreferencesStore.getInstance(context).setOdometerEntryWindowClose(false);
                showOdometerReminder(context);

            }
            else if (notificationType.equals("OD-200"))// odometer reading updated
            {
                PreferencesStore.getInstance(context).setOdometerValueUpdated(true);
                String vehicleName = intent.getStringExtra("vehicleName");
                if (vehicleName != null)
                {
                    String notificationText = "Your " + vehicleName + " odometer reading is updated.";
                }

                vehicleId = intent.getStringExtra("vehicleId");
                notifyOdometerUpdated(vehicleId);

            }
            else if (notificationType.equals("WC-200"))// odometer entry window is closed
            {
                PreferencesStore.getInstance(context).setOdometerEntryWindowOpen(false);
                PreferencesStore.getInstance(context).setOdometerEntryWindowClose(true);

            }
        }
        else
        {
            // Checked only when notificationType is absent; SYNC_ACHIEVEMENT takes precedence over
            // VERSION_UPDATE when both extras are present.
            String achievementNotTxt = intent.getStringExtra("SYNC_ACHIEVEMENT");
            if (achievementNotTxt != null)
            {
                getNotificationText("SYNC_ACHIEVEMENT", achievementNotTxt, context);
                opensuccesspage.putExtra("ACTION", "ACHIEVEMENT_PAGE");
            }
            else
            {
                String versionNotText = intent.getStringExtra("VERSION_UPDATE");
                if (versionNotText != null)
                {
                    opensuccesspage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getNotificationText("VERSION_UPDATE", versionNotText, context);
                    PreferencesStore.getInstance(context).setRecentVersion(versionNotText);
                }
                else
                {
                    Logger.info(TAG, "not able to identify notification type ");
                }
            }
        }
    }

    // Flags RUC data as changed by push and broadcasts RUC_INFO_UPDATED
    private void notifyRucInfoUpdated()
    {
        // The flag is set before the broadcast is sent, so a listener reacting to RUC_INFO_UPDATED
        // can already read it.
        PreferencesStore.getInstance(appContext).setDataChangedViaPushRuc(true);
        Intent intent = new Intent("RUC_INFO_UPDATED");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    // Records the changed vehicle and broadcasts VEHICLE_LIST_UPDATED
    private void notifyVehicleListUpdated(String vehicleId)
    {
        // A null vehicleId sets no flag and sends nothing, so listeners only hear about identified
        // vehicles.
        if (vehicleId == null)
        {
            return;
        }
        else
        {
            PreferencesStore.getInstance(appContext).setDataChangedViaPush(true);
            // Records which vehicle changed in addition to the general flag; the broadcast below
            // carries the same id in VEHICLE_UPDATED.
            PreferencesStore.getInstance(appContext).addDataChangedVehicleId(vehicleId);
            Intent intent = new Intent("VEHICLE_LIST_UPDATED");
            intent.putExtra("VEHICLE_UPDATED", vehicleId);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        }

    }

    private void notifyOdometerUpdated(String vehicleId)
    {
        if (vehicleId == null)
        {
            return;
        }
        else
        {
            PreferencesStore.getInstance(appContext).setDataChangedViaPushOdometer(true);

            // Listeners must register for this exact action string and read the vehicle id from
            // the extra of the same name.
            Intent intent = new Intent("ODOMENTER_READING_UPDATED");
            intent.putExtra("ODOMENTER_READING_UPDATED", vehicleId);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        }

    }

    private void showOdometerReminder(Context context)
    {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a receiver context, which is not an
        // Activity; request code 0 with flags 0 means repeated reminders get back the same
        // PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

        Resources res = context.getResources();
        Notification n = new NotificationCompat.Builder(context, "odometer")
                .setTicker(res.getString(R.string.odometer_entry_info_text))
                .setSmallIcon(R.drawable.notification_evvivan_icon).setContentTitle("Fleet Companion")
                .setContentText("It's time to enter your odometer reading").setContentIntent(intent).setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH).build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, where the builder's channel id "odometer"
        // must name a created channel for the notification to show; creating an existing channel
        // again keeps its importance unchanged.
        if (android.os.Build.VERSION.SDK_INT >= 26)
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("odometer", "Odometer", NotificationManager.IMPORTANCE_HIGH));
        // The fixed id 5 makes a new reminder replace any earlier one still showing instead of
        // stacking.
        notificationManager.notify(5, n);

    }

    /**
     * Chooses text by a case-insensitive type match, and a null msgInfo falls through to the
     * default text; for SYNC_ACHIEVEMENT with msgInfo "Gold", each "%@" in the resource string
     * becomes "Gold", while VERSION_UPDATE returns its resource text without using msgInfo.
     */
    public String getNotificationText(String msgType, String msgInfo, Context context)
    {
        String notificationText = null;

        if ("SYNC_ACHIEVEMENT".equalsIgnoreCase(msgType) && msgInfo != null)
        {
            notificationText = context.getString(R.string.text_gcm_achievement_text).replace("%@", msgInfo);
        }
        else if ("VERSION_UPDATE".equalsIgnoreCase(msgType) && msgInfo != null)
        {
            notificationText = context.getString(R.string.text_gcm_new_version_text);
        }
        else
        {
            notificationText = "You have new score";
        }

        return notificationText;
    }

}
