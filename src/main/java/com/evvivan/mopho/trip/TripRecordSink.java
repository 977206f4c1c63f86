package com.evvivan.mopho.trip;

/**
 * Receiver of trip measurements and events. Every entry is keyed by a timestamp and an integer
 * event type code.
 */
public interface TripRecordSink {
    void setSpeedThreshold(float kmph);
    void setIdleDuration(long millis);
    void recordDistance(long timeStamp, float distance);
    void recordEvent(long timeStamp, int eventType);
    void recordLocation(long timeStamp, int eventType, float lat, float lon);
    void recordSpeedEvent(long timeStamp, int eventType, float speed, int limit);
    void recordCount(long timeStamp, int eventType, int count);
    void removeEvent(long timeStamp, int eventType);
    void removeEventRange(long timeStartStmp, int eventType, int range);
}
