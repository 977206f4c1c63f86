// Stand-in for the AR framework's sensor hub: passes the device's accelerometer, magnetic, rotation-vector and location events to the registered listeners.
package system;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorHub extends e_2 implements SensorEventListener, LocationListener {
    private static SensorHub instance;
    private final List<engine.sensors.RotationListener> rotationListeners = new CopyOnWriteArrayList<engine.sensors.RotationListener>();
    private final List<engine.sensors.MagneticListener> locationListeners = new CopyOnWriteArrayList<engine.sensors.MagneticListener>();
    private final List<listeners.events.RotationListener> eventRotationListeners = new CopyOnWriteArrayList<listeners.events.RotationListener>();
    private final List<listeners.events.MagneticListener> eventLocationListeners = new CopyOnWriteArrayList<listeners.events.MagneticListener>();
    private SensorManager sensorManager;
    private LocationManager locationManager;

    public static synchronized SensorHub getInstance() {
        if (instance == null) {
            instance = new SensorHub();
        }
        return instance;
    }

    public void addRotationListener(engine.sensors.RotationListener listener) {
        rotationListeners.add(listener);
    }

    public void addMagneticListener(engine.sensors.MagneticListener listener) {
        locationListeners.add(listener);
    }

    public void addRotationListener(listeners.events.RotationListener listener) {
        eventRotationListeners.add(listener);
    }

    public void addMagneticListener(listeners.events.MagneticListener listener) {
        eventLocationListeners.add(listener);
    }

    /** Starts a new session: forgets earlier listeners and listens to the device's sensors and location providers. */
    public void start(Context context) {
        stop();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR};
        for (int type : types) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            try {
                locationManager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no location events
            }
        }
    }

    /** Stops listening and forgets every registered listener. */
    public void stop() {
        stopDevices();
        rotationListeners.clear();
        locationListeners.clear();
        eventRotationListeners.clear();
        eventLocationListeners.clear();
        locationActions.clear();
        orientationActions.clear();
    }

    private void stopDevices() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        if (locationManager != null) locationManager.removeUpdates(this);
        sensorManager = null;
        locationManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values.clone();
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                for (engine.sensors.RotationListener l : rotationListeners) l.onGravityChanged(values.clone());
                for (listeners.events.RotationListener l : eventRotationListeners) l.onGravityChanged(values.clone());
                for (g.e.c_2 a : orientationActions) a.a(values.clone());
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                for (engine.sensors.RotationListener l : rotationListeners) l.onMagneticChanged(values.clone());
                for (listeners.events.RotationListener l : eventRotationListeners) l.onGeomagneticChanged(values.clone());
                for (g.e.c_2 a : orientationActions) a.b(values.clone());
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                for (engine.sensors.RotationListener l : rotationListeners) l.onRotationVectorChanged(values.clone());
                for (listeners.events.RotationListener l : eventRotationListeners) l.onRotationVectorChanged(values.clone());
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        for (engine.sensors.MagneticListener l : locationListeners) l.onLocationChanged(location);
        for (listeners.events.MagneticListener l : eventLocationListeners) l.onLocationChanged(location);
        for (g.e.b_2 a : locationActions) a.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
