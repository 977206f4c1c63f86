/*
 * Turns each broadcast that carries extras into a high-priority notification with sound and a
 * short vibration. The title and text extras become the notification content. Together with the
 * request id and the optional data extra, they are copied onto an intent for ParentActivity, which
 * the notification opens when tapped.
 */
package com.evvivan.ruc.mopho;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.evvivan.mopho.utilities.MophoAppConstants;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;


/** Broadcast receiver for the Mopho library notifications. */

public class MophoNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle b = intent.getExtras();

        // A broadcast without extras posts nothing.
        if (b == null)
        {
            return;
        }

        Intent launchIntent = new Intent(context, ParentActivity.class);
        launchIntent.putExtra("23", 5000);

        String title = b.getString(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TITLE);
        String message = b.getString(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TEXT);

        launchIntent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TITLE, title);
        launchIntent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TEXT, message);
        // Bundle.getInt returns 0 when the request id is missing, so the launch intent always
        // carries one.
        launchIntent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_REQUEST_ID, b.getInt(MophoAppConstants.MOPHO_BROADCAST_EXTRA_REQUEST_ID));

        // The data extra is copied only when its key is present; otherwise the launch intent has
        // no such extra.
        if (b.containsKey(MophoAppConstants.MOPHO_BROADCAST_EXTRA_DATA))
        {
            launchIntent.putExtra(
                MophoAppConstants.MOPHO_BROADCAST_EXTRA_DATA,
                b.getSerializable(MophoAppConstants.MOPHO_BROADCAST_EXTRA_DATA));
        }

        NotificationCompat.Builder nBuilder =
            new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_evvivan_logo_reg)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[] { 0, 100 })
                .setDefaults(NotificationCompat.DEFAULT_SOUND);

        // FLAG_CANCEL_CURRENT with the fixed request code 0 cancels the previous PendingIntent, so
        // the new extras replace the old ones rather than being dropped.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        nBuilder.setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 5000, so each new broadcast replaces the notification posted before it.
        notificationManager.notify(5000, nBuilder.build());
    }
}
