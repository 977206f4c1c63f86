/*
 * Runs as an IntentService, so start intents are handled one after another on a worker thread. It
 * reads the device id and an upper timestamp from the intent and loads every stored TripEvent up
 * to that time. It posts them as one JSON batch through send and deletes them only after a 2xx
 * reply. The pending-upload preference is set on the no-network and failed-send exits, and cleared
 * together with the last-upload time otherwise. GetServerConfigTask and PostConfigAckTask reuse
 * send and getServerUrl.
 */
package com.evvivan.mopho.commTasks;

import android.app.IntentService;
import android.content.Intent;

import com.evvivan.framework.communication.ServerSettings;
import com.evvivan.mopho.MophoClient;
import com.evvivan.mopho.TripEvent;
import com.evvivan.mopho.TripEventBatch;
import com.evvivan.mopho.storage.DatabaseConfig;
import com.evvivan.mopho.storage.PreferenceStore;
import com.evvivan.mopho.utilities.MophoUtils;
import com.evvivan.mopho.utilities.SseLogger;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the stored trip events with a crumb time up to the given upper timestamp to the server as
 * one TripEventBatch and deletes them once the server accepted them. Without network, or when the
 * post fails, the upload is marked pending so MophoConnectivityReceiver and MophoClient retry it.
 */
public class EventUploadTask extends IntentService {

    private static final String TAG = "EventUploadTask";

    public EventUploadTask() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deviceId = intent.getStringExtra("KEY_ARG_DEVICE_ID");
        // Without the extra, every event stored up to now is included.
        long upperTimestamp = intent.getLongExtra("KEY_ARG_EVENT_UPLOAD_UPPER_TIMESTAMP", System.currentTimeMillis());
        PreferenceStore preferences = PreferenceStore.getInstance();

        if (!MophoUtils.isNetworkAvailable(MophoClient.getAppContext())) {
            SseLogger.debug(TAG, "no network, upload pending");
            preferences.put("KEY_TRIP_UPLOAD_ROUTINE_IS_PENDING", true);
            return;
        }

        TripEventBatch batch = new TripEventBatch();
        batch.serialNum = deviceId;
        batch.tripEvents = DatabaseConfig.getInstance().find(TripEvent.class,
                "crumbCreatedAt <= ?", String.valueOf(upperTimestamp));
        SseLogger.debug(TAG, "uploading " + batch.tripEvents.size() + " events");

        // With no events no request is made, yet the run still counts as a successful upload
        // below.
        if (!batch.tripEvents.isEmpty()) {
            try {
                send("POST", "v1/mopho/events", new Gson().toJson(batch));
            } catch (IOException e) {
                SseLogger.logErrorWithCause(TAG, "upload failed, upload pending", e);
                preferences.put("KEY_TRIP_UPLOAD_ROUTINE_IS_PENDING", true);
                return;
            }
            // Rows are removed only after send returned, so a failed post leaves every event for
            // the next attempt. Each delete matches on the event's type and crumb time.
            for (TripEvent event : batch.tripEvents) {
                DatabaseConfig.getInstance().delete(TripEvent.class, "eventTypeId=? AND crumbCreatedAt=?",
                        String.valueOf(event.eventTypeId), String.valueOf(event.crumbCreatedAt));
            }
        }
        preferences.put("KEY_LAST_EVENT_UPLOAD_TIMESTAMP", System.currentTimeMillis());
        preferences.put("KEY_TRIP_UPLOAD_ROUTINE_IS_PENDING", false);
    }

    /**
     * Sends a request with an optional JSON body to the mopho server and returns the response
     * body. A status outside 2xx is thrown as an IOException.
     */
    static String send(String method, String path, String jsonBody) throws IOException {
        // getServerUrl always ends with "/" and the paths used here have no leading slash, so they
        // join with exactly one separator.
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept", "application/json");
            // A null body means no output stream and no Content-Type, which is how GET requests
            // are sent.
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Example: a 404 reply becomes IOException("HTTP 404 for v1/mopho/events"), which the
            // callers treat as a failed request and mark pending.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // The bytes are gathered whole before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The connection is released whether the request succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * Base address of the mopho server, ending with "/": the MOPHO_URL server setting, else the
     * app's BASE_URL.
     */
    static String getServerUrl() {
        String url = ServerSettings.get("MOPHO_URL", ServerSettings.get("BASE_URL", "https://api.example/ws/"));
        // Example: a setting ending in "/ws" gains a trailing slash, while one already ending in
        // "/" is kept as it is.
        return url.endsWith("/") ? url : url + "/";
    }
}
