/*
 * Reacts to location-provider change broadcasts: when location is reported as off, it posts a
 * notification asking the user to turn location back on. Two builders cover the platform split, a
 * channel-based Notification.Builder from Android O on and NotificationCompat.Builder below it.
 * Both post under the same id with a tap action that opens ParentActivity.
 */
package com.evvivan.framework.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

public class GpsLocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent) {
            // Any other broadcast delivered to this receiver falls through without effect.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                // Nothing is posted while location is still enabled, so switching location on
                // produces no notification here.
                if (!DriverInsightUtils.isLocationEnabled(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O every notification needs a channel, and the channel id
                        // given here must equal the one passed to the NotificationChannel below or
                        // the notification is not shown.
                        Notification.Builder builder = new Notification.Builder(context, "20")
                                .setSmallIcon(R.drawable.ic_generic_logo_u)
                                .setAutoCancel(true)
                                .setColor(Color.parseColor("#4A4242"))
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText("Switch on the Location,as it is required");
                        // On O and later, importance, vibration and description belong to the
                        // channel rather than the builder; re-creating a channel whose id already
                        // exists does not reset an importance the user has changed.
                        NotificationChannel channel = new NotificationChannel("20", "Evvivan Insight", NotificationManager.IMPORTANCE_HIGH);
                        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        // The pattern alternates off and on durations in milliseconds: wait 0 ms,
                        // then vibrate for 100 ms.
                        channel.setVibrationPattern(new long[]{0, 100});
                        channel.enableVibration(true);
                        channel.setDescription("Switch on the Location,as it is required");
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(channel);
                        Intent launchIntent = new Intent(context, ParentActivity.class);
                        launchIntent.setAction(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Request code 0 and flags 0 mean every post reuses the same PendingIntent
                        // slot for the main/launcher intent to ParentActivity.
                        builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, 0));
                        Notification notification = builder.build();
                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                        // The fixed id 11 makes each repeat replace the earlier notification
                        // instead of stacking a new one, and auto-cancel removes it once tapped.
                        notificationManagerCompat.notify(11, notification);
                    } else {
                        // Below O there are no channels, so priority, vibration and the default
                        // sound are set on the builder itself.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_generic_logo_u)
                                .setAutoCancel(true)
                                .setColor(Color.parseColor("#4A4242"))
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText("Switch on the Location,as it is required")
                                .setAutoCancel(true)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setVibrate(new long[]{0, 100})
                                .setDefaults(NotificationCompat.DEFAULT_SOUND);
                        Intent launchIntent = new Intent(context.getApplicationContext(), ParentActivity.class);
                        launchIntent.setAction(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, 0));
                        Notification notification = builder.build();
                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                        notificationManagerCompat.notify(11, notification);
                    }
                }
            }

        }

    }
