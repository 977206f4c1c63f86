package com.evvivan.mopho.trip;

/**
 * Receiver of trip callbacks: trip start and end, speeding, idling, hard braking and hard
 * acceleration, and speed updates.
 */
public interface TripRecordSink {
    void onSpeedUpdated(float speedMps);
    void onIdlingStarted(long startTime);
    void onSpeedingStarted(long startTime, float thresholdMps);
    void onIdlingEnded(long crumbTime, int durationSecs);
    void onSpeedingEnded(long crumbTime, int durationSecs, float distanceKm, float maxSpeedKmph);
    void onTripEnded(long endTime, int tripNumber, float distanceKm, int durationSecs);
    void onHardBraking(long crumbTime, int initialSpeed, int finalSpeed);
    void onTripStarted(long tripStartTime, int tripNumber);
    void onHardAcceleration(long crumbTime, int initialSpeed, int finalSpeed);
}
