/*
 * Callback contract for location fixes, device heading changes and error messages, plus a
 * motion-sensor query.
 */
package com.evvivan.ruc.childadapter;

import android.location.Location;

public interface GpsListener {

    void onGpsPointReceived(Location loc);

    void onDeviceDirectionChanged(double angle);

    void onError(String errMsg);

    boolean isMotionSensorRequired();
}
