// Stand-in for Google Play services location: ActivityRecognitionResult (read from the Intent that delivers an activity update).
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A run delivers an update by sending the requested PendingIntent (or its Intent) with this
 * Parcelable under the extra key EXTRA_ACTIVITY_RESULT
 * ("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", the key Play services uses):
 * intent.putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT,
 *     new ActivityRecognitionResult(activities, System.currentTimeMillis(), SystemClock.elapsedRealtime())).
 */
public class ActivityRecognitionResult implements Parcelable {

    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final List<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    /**
     * Only the activity list is checked here. Play services also throws IllegalArgumentException
     * when the time or the elapsed-realtime value is not positive, so a result built with 0 for
     * either succeeds here but would be rejected by the library.
     */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        if (probableActivities == null || probableActivities.isEmpty()) {
            throw new IllegalArgumentException("Must have at least 1 detected activity");
        }
        this.probableActivities = Collections.unmodifiableList(new ArrayList<>(probableActivities));
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return extractResult(intent) != null;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ACTIVITY_RESULT)) {
            return null;
        }
        Object value = intent.getExtras().get(EXTRA_ACTIVITY_RESULT);
        if (value instanceof ActivityRecognitionResult) {
            return (ActivityRecognitionResult) value;
        }
        return null;
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    @Override
    public String toString() {
        return "ActivityRecognitionResult [probableActivities=" + probableActivities + ", timeMillis=" + time
                + ", elapsedRealtimeMillis=" + elapsedRealtimeMillis + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(probableActivities);
        dest.writeLong(time);
        dest.writeLong(elapsedRealtimeMillis);
    }

    public static final Creator<ActivityRecognitionResult> CREATOR = new Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel in) {
            List<DetectedActivity> list = in.createTypedArrayList(DetectedActivity.CREATOR);
            long t = in.readLong();
            long e = in.readLong();
            return new ActivityRecognitionResult(list, t, e);
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
            return new ActivityRecognitionResult[size];
        }
    };
}
