/*
 * Fetches the device's threshold configuration with a GET through EventUploadTask.send and parses
 * it with Gson. It stores the positive values in PreferenceStore and clears the fetch-pending
 * flag. It then sets the acknowledgement-pending flag and starts PostConfigAckTask with the same
 * device id, which clears that flag once the server has the acknowledgement.
 */
package com.evvivan.mopho.commTasks;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.evvivan.mopho.ThresholdConfig;
import com.evvivan.mopho.storage.PreferenceStore;
import com.evvivan.mopho.utilities.SseLogger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Fetches the tracking configuration of the device from the server, stores its thresholds and
 * then has the configuration acknowledged. On failure the fetch stays pending.
 */
public class GetServerConfigTask extends IntentService {

    private static final String TAG = "GetServerConfigTask";

    public GetServerConfigTask() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deviceId = intent.getStringExtra("KEY_ARG_DEVICE_ID");
        PreferenceStore preferences = PreferenceStore.getInstance();
        ThresholdConfig config;
        try {
            // The id is URL-encoded as a query value; a missing extra is sent as the text null.
            String response = EventUploadTask.send("GET",
                    "v1/mopho/config?deviceId=" + Uri.encode(String.valueOf(deviceId)), null);
            config = new Gson().fromJson(response, ThresholdConfig.class);
        } catch (IOException | JsonParseException e) {
            SseLogger.logErrorWithCause(TAG, "config fetch failed", e);
            preferences.put("KEY_CONFIG_FETCH_PENDING", true);
            return;
        }
        // Gson returns null for an empty body, which is handled like a failed fetch.
        if (config == null) {
            preferences.put("KEY_CONFIG_FETCH_PENDING", true);
            return;
        }
        // Same units and rules as MophoAppConstants.setDefaultMophoConfig: only positive values are
        // stored, trip-off hours become minutes and km/h becomes m/s.
        if (config.trackOnValue > 0)
            preferences.putInt("KEY_TRIP_ON_FREQUENCY_MINS", config.trackOnValue);
        // Example: a trip-off value of 2 hours is stored as 120 minutes.
        if (config.trackOffValue > 0)
            preferences.putInt("KEY_TRIP_OFF_FREQUENCY_MINS", config.trackOffValue * 60);
        // Example: 90 km/h is stored as 90 × 5 / 18 = 25 m/s.
        if (config.speedingThreshold > 0)
            preferences.putFloat("KEY_SPEEDING_THRESHOLD_MPS", config.speedingThreshold * 5.0f / 18f);
        if (config.idlingThreshold > 0)
            preferences.putInt("KEY_IDLING_EVENT_THRESHOLD_MINS", config.idlingThreshold);
        preferences.put("KEY_CONFIG_FETCH_PENDING", false);
        // The fetch counts as done even if the acknowledgement started below fails; in that case
        // only the ack flag stays set.
        preferences.put("KEY_CONFIG_ACK_PENDING", true);

        Intent ackIntent = new Intent(getApplicationContext(), PostConfigAckTask.class);
        ackIntent.putExtra("KEY_ARG_DEVICE_ID", deviceId);
        startService(ackIntent);
    }
}
