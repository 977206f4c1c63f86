/*
 * Samples accelerometer and magnetometer readings, smooths them, and notifies registered motion
 * listeners when recent acceleration changes enough. Sensor callbacks in onSensorChanged update
 * low-pass filtered vectors and a high-pass linearAcc vector, and pass the filtered vectors to the
 * axis listener. A Handler task copies linearAcc into a six-slot ring buffer about every 33 ms.
 * When more than minIntervalMs has passed since the last notification and hasMovement finds a
 * large enough change, that task calls every listener. The first addListener registers the sensors
 * and starts the task, and removing the last listener stops it; offsetLocation is a standalone
 * great-circle helper.
 */
package system;

import orientation.AxisListener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * MotionSensor:
 * Combined accelerometer and magnetic field motion sensor
 *
 * Filter settings:
 *
 *  - sample rate is about 30 Hz
 */
public class MotionSensor implements SensorEventListener {

    /**
     * Interface to receive notifications for motion sensors
     */
    public interface MotionListener {
        void onMotion(double force, double angle);
    }

    /**
     * Delay in milliseconds between sampling runs, giving roughly 30 runs per second.
     */
    private static final int FRAME_FREQ = 33;
    private SensorManager sensorManager;
    private List<MotionListener> listeners;
    private long lastNotifyTime;
    /**
     * Minimum gap in milliseconds between two notifications; samples taken in between are still
     * recorded.
     */
    private int minIntervalMs = 866;
    /**
     * Euclidean distance between two linearAcc vectors that counts as movement.
     */
    private double movementThreshold = 0.9;
    private double scale = 0.9;
    private Handler handler = new Handler();
    private long sampleDelayMs = FRAME_FREQ;
    /**
     * Checked at the end of each sampling run to decide whether to post the next run; stop clears
     * it.
     */
    boolean running = false;
    private float[] linearAcc = {0.0f, 0.0f, 0.0f};
    private float lastZ = 0;
    /**
     * Ring of six linearAcc snapshots in which slots stay null until first written, with
     * historyIndex pointing at the next slot to write.
     */
    private float[][] history = new float[6][];
    private int historyIndex = 0;
    private Runnable sampleTask =
            new Runnable() {
                @Override
                public void run() {
                    // Drops any other queued copy, so only one run is pending after this one
                    // reschedules.
                    handler.removeCallbacks(sampleTask);
                    recordSample();
                    long current = System.currentTimeMillis();
                    if ( current - lastNotifyTime > minIntervalMs ) {
                        if (hasMovement()) {
                            for (int i = 0; i<listeners.size(); i++) {
                                MotionListener listener = listeners.get(i);
                                // Listeners receive lastZ from the axis listener and the fixed
                                // scale, not the measured distance.
                                listener.onMotion(lastZ, scale);
                            }
                            lastNotifyTime = current;
                        }
                    }
                    // Reschedules only while running, so stop ends the loop.
                    if (running) handler.postDelayed(this, sampleDelayMs);
                }
            };

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    float[] smoothedAccel = {0, 0, 0};
    float[] smoothedMag = {0, 0, 0};
    AxisListener axisListener = new AxisListener() {

        @Override
        public void onAxesChanged(float x, float y, float z) {
            lastZ = z;
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                // Low-pass filter keeping 0.8 of the old value: starting at 0 with repeated
                // readings of 10 gives about 2.0, then 3.6.
                smoothedAccel[0] = smoothedAccel[0] * 0.8f + event.values[0] * 0.19999999f;
                smoothedAccel[1] = smoothedAccel[1] * 0.8f + event.values[1] * 0.19999999f;
                smoothedAccel[2] = smoothedAccel[2] * 0.8f + event.values[2] * 0.19999999f;
                // Subtracting the smoothed value leaves the fast-changing part, so with the
                // numbers above x is about 8, then 6.4; a fresh array each time keeps earlier
                // history entries unchanged.
                linearAcc = new float[]{event.values[0] - smoothedAccel[0], event.values[1] - smoothedAccel[1], event.values[2] - smoothedAccel[2]};
                axisListener.updateAccelerometer(smoothedAccel);

                break;

            case Sensor.TYPE_MAGNETIC_FIELD:

                smoothedMag[0] = smoothedMag[0] * 0.8f + event.values[0] * 0.19999999f;
                smoothedMag[1] = smoothedMag[1] * 0.8f + event.values[1] * 0.19999999f;
                smoothedMag[2] = smoothedMag[2] * 0.8f + event.values[2] * 0.19999999f;
                axisListener.updateMagneticField(smoothedMag);

                break;

            default:
                break;

        }
    }

    /**
     *
     * hasMovement - checks for movement of a certain threshold in the past linear acceleration samples
     * @return true if any stored sample is far enough from the latest one
     */
    private boolean hasMovement() {
        for (int i = 1; i<=5; i++) {
            // p2 is the newest sample and p1 steps back i slots, so with historyIndex 2 and i 1,
            // p1 is (2-1-1+12)%6 = 0 and p2 is 1.
            int p1 = ((historyIndex - 1 - i + 6) + 6) % 6;
            int p2 = ((historyIndex - 1) + 6) % 6;


            // Slots not yet filled during the first six runs are skipped.
            if (history[p1] == null) {
                continue;
            }

            double dist = Math.sqrt(((history[p1][0] - history[p2][0]) * (history[p1][0] - history[p2][0])) +
                    ((history[p1][1] - history[p2][1]) * (history[p1][1] - history[p2][1])) +
                    ((history[p1][2] - history[p2][2]) * (history[p1][2] - history[p2][2])));

            // Returns on the first older sample whose distance from the newest reaches the
            // threshold.
            if (dist >= movementThreshold) {
                return true;
            }
        }

        return false;
    }

    private void start() {
        running = true;
        // Clearing before posting keeps a repeated start from queuing two loops.
        handler.removeCallbacks(sampleTask);
        handler.postDelayed(sampleTask, sampleDelayMs);
    }
    private void stop() {
        handler.removeCallbacks(sampleTask);
        running = false;
    }
    private void unregisterSensors() {
        sensorManager.unregisterListener(this);
    }
    private void registerSensors(Context context) {
        // establish reference for sensor manager
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        // register for sensors

        Sensor magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, magneticField , SensorManager.SENSOR_DELAY_GAME);

        Sensor accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void addListener(Context context, MotionListener listener) {
        // A null list means inactive, so the context is used only when the first listener arrives.
        if ( listeners == null ) {
            listeners = new ArrayList<MotionListener>();
            registerSensors(context);
            start();
        }
        // A listener added twice is notified once per entry.
        listeners.add(listener);
    }

    public void removeListener(MotionListener listener) {
        // Removes one entry, and once the list is empty the list is reset to null so the next
        // addListener restarts everything.
        listeners.remove(listener);
        if ( listeners.isEmpty()) {
            stop();
            unregisterSensors();
            listeners = null;
        }
    }

    private void recordSample() {
        // Stores the current linearAcc reference, then wraps historyIndex into 0..5.
        history[(historyIndex++) % history.length] = linearAcc;
        historyIndex = historyIndex % history.length;
    }

    /**
     * Moves origin by distance metres along heading in degrees (0 north, 90 east) on a sphere of
     * radius 6378100 m.
     */
    public static Location offsetLocation(Location origin, double distance, double heading)
    {
        double brng = Math.toRadians( heading );
        double dist = distance;

        double R = 6.3781E06;
        double lat1 = Math.toRadians(origin.getLatitude());
        double lon1 = Math.toRadians(origin.getLongitude());
        // Angular distance is dist/R, so 6378.1 m north from the equator is 0.001 rad, about
        // 0.0573 degrees of latitude.
        double lat2 = Math.asin( Math.sin(lat1)*Math.cos(dist/R) +
                Math.cos(lat1)*Math.sin(dist/R)*Math.cos(brng) );
        double lon2 = lon1 + Math.atan2(Math.sin(brng)*Math.sin(dist/R)*Math.cos(lat1),
                Math.cos(dist/R)-Math.sin(lat1)*Math.sin(lat2));
        Location newLoc = new Location("LOCMOV");
        newLoc.setLatitude(Math.toDegrees(lat2));
        newLoc.setLongitude(Math.toDegrees(lon2));
        // Accuracy is twice the distance moved, and the result gets altitude 0 and the current
        // time.
        newLoc.setAccuracy((float)(distance*2));
        newLoc.setAltitude(0);
        newLoc.setTime(System.currentTimeMillis());
        return newLoc;
    }
}
