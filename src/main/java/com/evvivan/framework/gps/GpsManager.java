package com.evvivan.framework.gps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.childadapter.GpsListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Shares one set of platform location updates (and, when a listener asks for it, the device
 * heading from the rotation sensor) among GpsListeners.
 */
public class GpsManager implements LocationListener, SensorEventListener {

    private static GpsManager instance;

    private final CopyOnWriteArraySet<GpsListener> listeners = new CopyOnWriteArraySet<GpsListener>();
    private boolean locationUpdates;
    private boolean sensorUpdates;

    public static synchronized GpsManager getInstance() {
        if (instance == null) {
            instance = new GpsManager();
        }
        return instance;
    }

    public synchronized void startListening(GpsListener listener) {
        listeners.add(listener);
        Context context = RUCApplication.getAppContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationUpdates) {
            try {
                boolean any = false;
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (lm.getAllProviders().contains(provider)) {
                        lm.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
                        any = true;
                    }
                }
                if (!any) {
                    listener.onError("No location provider available");
                    return;
                }
                locationUpdates = true;
            } catch (SecurityException e) {
                listener.onError("Location permission is not granted");
                return;
            }
        }
        Location last = null;
        try {
            last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException ignored) {
            // no last fix to hand on
        }
        if (last != null) {
            listener.onGpsPointReceived(last);
        }
        if (listener.isMotionSensorRequired() && !sensorUpdates) {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor rotation = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (rotation != null) {
                sensorUpdates = sm.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public synchronized void stopListening(GpsListener listener) {
        listeners.remove(listener);
        Context context = RUCApplication.getAppContext();
        boolean motionNeeded = false;
        for (GpsListener l : listeners) {
            motionNeeded |= l.isMotionSensorRequired();
        }
        if (sensorUpdates && !motionNeeded) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            sensorUpdates = false;
        }
        if (locationUpdates && listeners.isEmpty()) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            locationUpdates = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        for (GpsListener l : listeners) {
            l.onGpsPointReceived(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // No error while the other provider still gives fixes.
        LocationManager lm = (LocationManager) RUCApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        for (GpsListener l : listeners) {
            l.onError(provider + " location is switched off");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] matrix = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        SensorManager.getOrientation(matrix, orientation);
        double azimuth = (Math.toDegrees(orientation[0]) + 360) % 360;
        for (GpsListener l : listeners) {
            if (l.isMotionSensorRequired()) {
                l.onDeviceDirectionChanged(azimuth);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
