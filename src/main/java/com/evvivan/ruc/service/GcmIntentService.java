/*
 * Processes push message intents on the IntentService worker thread, one at a time, and only logs
 * what they carry. It logs the extras under several keys and accessors, then, for a GCM message
 * type of MESSAGE_TYPE_MESSAGE, logs a start line and a timestamp; other message types produce
 * only the debug lines.
 */
package com.evvivan.ruc.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.evvivan.framework.utils.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles incoming GCM messages and logs their payload.
 */
public class GcmIntentService extends IntentService
{
    private static final String TAG = "GcmIntentService";

    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        // getMessageType reads the type from the received intent, and the result is compared only
        // inside the non-empty branch below.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty())
        { // has effect of unparcelling Bundle

            Logger.debug(TAG, "mes " + extras.getString("message"));
            Logger.debug(TAG, "SYNC_SCORE " + extras.get("SYNC_SCORE"));
            Logger.debug(TAG, "SYNC_SCORE se" + intent.getStringExtra("SYNC_SCORE"));
            Logger.debug(TAG, "SYNC_SCORE se " + intent.getStringExtra("message"));
            Logger.debug(TAG, "SYNC_SCORE str" + extras.getString("SYNC_SCORE"));
            // getInt returns 0 when SYNC_SCORE is absent or not an int, and getString returns null
            // when it is not a String, so these lines together show how the value was typed.
            Logger.debug(TAG, "SYNC_SCORE int" + extras.getInt("SYNC_SCORE"));
            Logger.debug(TAG, "SYNC_SCORE size" + extras.size());
            Logger.debug(TAG, "SYNC_SCORE tos" + extras.toString());

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                Logger.info(TAG, "onHandleIntent updating db");

                // elapsedRealtime counts milliseconds since boot, sleep included, so the value
                // orders events but is not a wall-clock time.
                Logger.info(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
            }
        }
    }
}
