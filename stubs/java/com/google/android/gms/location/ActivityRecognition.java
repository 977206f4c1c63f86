// Stand-in for Google Play services location: ActivityRecognition (keeps the PendingIntent that activity updates go to).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * There is no activity detector here: requestActivityUpdates keeps the PendingIntent (read it with
 * the stand-in-only getPendingIntent()); a run delivers an update by sending that PendingIntent with
 * an ActivityRecognitionResult extra (see ActivityRecognitionResult).
 */
public final class ActivityRecognition {

    public static final Api<Object> API = new Api<>("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi() {
        @Override
        public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
            synchronized (ActivityRecognition.class) {
                pendingIntent = callbackIntent;
                intervalMillis = detectionIntervalMillis;
            }
        }

        @Override
        public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            synchronized (ActivityRecognition.class) {
                if (pendingIntent != null && pendingIntent.equals(callbackIntent)) {
                    pendingIntent = null;
                    intervalMillis = -1;
                }
            }
        }
    };

    private static PendingIntent pendingIntent;
    private static long intervalMillis = -1;

    private ActivityRecognition() {
    }

    /** Stand-in only: the PendingIntent updates currently go to, or null. */
    public static synchronized PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /** Stand-in only: the requested detection interval, or -1 when none is requested. */
    public static synchronized long getIntervalMillis() {
        return intervalMillis;
    }
}
