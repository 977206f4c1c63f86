/*
 * Posts an empty JSON object to the acknowledgement endpoint for the device id from the intent and
 * ignores the response body. It records in PreferenceStore whether the acknowledgement is still
 * pending.
 */
package com.evvivan.mopho.commTasks;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.evvivan.mopho.storage.PreferenceStore;
import com.evvivan.mopho.utilities.SseLogger;

import java.io.IOException;

/**
 * Tells the server that the device applied its tracking configuration. On failure the
 * acknowledgement stays pending.
 */
public class PostConfigAckTask extends IntentService {

    private static final String TAG = "PostConfigAckTask";

    public PostConfigAckTask() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deviceId = intent.getStringExtra("KEY_ARG_DEVICE_ID");
        try {
            // The non-null "{}" body makes send write a JSON POST body; any non-2xx status arrives
            // here as IOException.
            EventUploadTask.send("POST",
                    "v1/mopho/config/ack?deviceId=" + Uri.encode(String.valueOf(deviceId)), "{}");
        } catch (IOException e) {
            SseLogger.logErrorWithCause(TAG, "config acknowledgement failed", e);
            PreferenceStore.getInstance().put("KEY_CONFIG_ACK_PENDING", true);
            return;
        }
        PreferenceStore.getInstance().put("KEY_CONFIG_ACK_PENDING", false);
    }
}
