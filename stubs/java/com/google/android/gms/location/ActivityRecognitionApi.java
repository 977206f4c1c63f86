// Stand-in for Google Play services location: ActivityRecognitionApi (request/remove activity updates for a PendingIntent).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface ActivityRecognitionApi {
    void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent);

    void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent);
}
