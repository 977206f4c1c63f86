/*
 * Turns accelerometer readings into a rolling motion classification and uses it to start, end or
 * refresh sensor-detected trips, and also checks candidate driving events against recent
 * acceleration peaks. onSensorChanged smooths each accepted reading, takes its magnitude and
 * passes it to classifyActivity, and while the KEY_IS_DRIVING preference is true also to
 * addAccelSample, which fills peakHistory. classifyActivity collects magnitudes for about five
 * seconds, labels the window by the spread of its middle values, keeps the last five labels in
 * motionHistory and calls MophoClient to start, end or run periodic work. confirmEvent reads
 * peakHistory now and again four seconds later to decide whether to save an event. getInstance
 * hands out one shared detector, start registers the listener, and stop unregisters it and clears
 * the shared instance.
 */
package com.evvivan.mopho;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.evvivan.mopho.trip.TripRecordSink;
import com.evvivan.mopho.storage.DatabaseConfig;
import com.evvivan.mopho.storage.PreferenceStore;
import com.evvivan.mopho.utilities.SseLogger;
import com.evvivan.mopho.utilities.StatsUtils;
import com.evvivan.mopho.utilities.TrackingConfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Classifies the user's motion from the accelerometer and confirms driving events.
 */
public class SensorTripDetector implements SensorEventListener {

    private static final String TAG = "SensorUtility";

    /**
     * A decile standard deviation above this marks the window ON_FOOT; it is compared with the
     * spread of raw magnitudes in m/s², not of values divided by gravity.
     */
    private static final double MAX_HUMAN_MOVEMENT_GRAVITY = 1.24;

    /**
     * A decile standard deviation below this marks the window STILL.
     */
    private static final double MIN_STILL_MOVEMENT_GRAVITY = 0.1;

    /**
     * Applies only when the decile spread lies between the two bounds above: a quartile spread
     * above this gives UNKNOWN, otherwise IN_VEHICLE.
     */
    private static final double MIN_DRIVING_MOVEMENT_GRAVITY = 0.8266;

    // Activity codes stored in the motion history.
    static final int ACTIVITY_IN_VEHICLE = 0;

    /**
     * Activity codes are appended to motionHistory as single characters and matched with
     * Character.forDigit(code, 10), so each must stay a single decimal digit.
     */
    static final int ACTIVITY_ON_FOOT = 2;

    private static final int ACTIVITY_STILL = 3;

    private static final int ACTIVITY_UNKNOWN = 4;

    /**
     * accelWindow keeps the latest 15 samples; with at least 50 ms between samples that spans 750
     * ms or more.
     */
    private static final int QUEUE_SIZE = 15;

    /**
     * peakHistory keeps at most the 60 latest top-quartile averages.
     */
    private static final int QUEUE_TRIM_LENGTH = 60;

    private static final long UPDATE_MOVEMENT_TYPE_WINDOW_TIME_MS = 1000 * 5;// 1000ms X 5=5 seconds

    private static SensorTripDetector instance;

    private Context context;

    private SensorManager sensorManager;

    private long lastSampleTime;

    private long lastClassifyTime;

    /**
     * Samples in units of g minus one, so a device at rest gives about 0; it fills only while
     * driving.
     */
    private ArrayList<Double> accelWindow = new ArrayList<>(QUEUE_SIZE);

    private ArrayList<Double> peakHistory = new ArrayList<>(QUEUE_TRIM_LENGTH);

    /**
     * Raw magnitudes in m/s² gathered since the last classification.
     */
    private ArrayList<Double> classifySamples = new ArrayList<>();

    /**
     * Up to five activity digits, oldest first, one per classified window.
     */
    private StringBuffer motionHistory = new StringBuffer();

    /**
     * Filtered x, y and z readings carried from one onSensorChanged call to the next.
     */
    private float[] filteredGravity = new float[3];

    private SensorTripDetector(Context context) {
        this.context = context;
    }

    /**
     * Averages the highest quarter of a sorted copy, starting at index (size + 1) * 3 / 4. For 15
     * values the start is 12, so the mean of the three largest is returned; lists shorter than
     * four give 0 because the start index reaches the end.
     */
    private double averageTopQuartile(ArrayList<Double> list) {
        ArrayList<Double> doubleList = new ArrayList<>(list);

        Collections.sort(doubleList);
        Double[] doubleArray = new Double[doubleList.size()];
        doubleArray = doubleList.toArray(doubleArray);

        double quartileSum = 0;
        int counter = 0;
        int size = doubleArray.length;
        int top25Start = (size + 1) * 3 / 4;

        for (int i = doubleArray.length - 1; i >= top25Start; i--) {
            quartileSum += doubleArray[i];
            counter++;
        }
        return counter > 0 ? quartileSum / counter : 0;
    }

    /**
     * The string constant TAG serves as the lock. Only the context from the first call is kept,
     * and later contexts are ignored until stop clears the instance.
     */
    public static SensorTripDetector getInstance(final Context context) {
        synchronized (TAG) {
            if (instance == null) {
                SseLogger.debug(TAG, "New instance created");
                instance = new SensorTripDetector(context);
            }
        }
        return instance;
    }

    /**
     * Adds every magnitude to classifySamples, but only classifies once more than five seconds
     * have passed since lastClassifyTime.
     */
    private void classifyActivity(double gForce) {
        long currentTime = System.currentTimeMillis();
        classifySamples.add(gForce);
        if (currentTime - lastClassifyTime > UPDATE_MOVEMENT_TYPE_WINDOW_TIME_MS) {
            lastClassifyTime = currentTime;

            double quartileStdDev;
            double decileStdDev;

            // The sorted samples are cut to a middle half [(n+1)/4, (n+1)*3/4) and a middle 80%
            // [(n+1)/10, (n+1)*9/10), so extremes do not sway the spread. For n = 79 these are
            // indices 20 to 59 and 8 to 71.
            Collections.sort(classifySamples);
            int size = classifySamples.size();
            int quartileLower = (size + 1) / 4;
            int quartileUpper = (size + 1) * 3 / 4;
            int decileLower = (size + 1) / 10;
            int decileUpper = (size + 1) * 9 / 10;
            ArrayList<Double> quartileSamples = new ArrayList<>(classifySamples.subList(quartileLower, quartileUpper));
            ArrayList<Double> decileSamples = new ArrayList<>(classifySamples.subList(decileLower, decileUpper));

            // if there are no samples, do not classify the activity
            if (quartileSamples.size() == 0 || decileSamples.size() == 0) {
                return;
            }

            Double[] quartileSampleArray = quartileSamples.toArray(new Double[quartileSamples.size()]);
            Double[] decileSampleArray = decileSamples.toArray(new Double[decileSamples.size()]);
            quartileStdDev = StatsUtils.standardDeviation(quartileSampleArray);
            decileStdDev = StatsUtils.standardDeviation(decileSampleArray);

            // The decile spread is tested first, so the quartile spread only separates UNKNOWN
            // from IN_VEHICLE. Example: a decile spread of 0.05 gives STILL and 1.5 gives ON_FOOT;
            // 0.5 gives UNKNOWN with a quartile spread of 0.9, or IN_VEHICLE with 0.3.
            if (decileStdDev < MIN_STILL_MOVEMENT_GRAVITY) { // still
                motionHistory.append(ACTIVITY_STILL);
                SseLogger.debug(TAG, " STILL" + " decileSD " + decileStdDev);
            } else if (decileStdDev > MAX_HUMAN_MOVEMENT_GRAVITY) { // on foot
                motionHistory.append(ACTIVITY_ON_FOOT);
                SseLogger.debug(TAG, " ON_FOOT" + " decileSD " + decileStdDev);
            } else {
                if (quartileStdDev > MIN_DRIVING_MOVEMENT_GRAVITY) { // unknown
                    motionHistory.append(ACTIVITY_UNKNOWN);
                    SseLogger.debug(TAG, " UNKNOWN" + " decileSD " + decileStdDev);
                    SseLogger.debug(TAG, " UNKNOWN" + " quartileSD " + quartileStdDev);
                } else { // in vehicle
                    motionHistory.append(ACTIVITY_IN_VEHICLE);
                    SseLogger.debug(TAG, " IN_VEHICLE" + " decileSD " + decileStdDev);
                    SseLogger.debug(TAG, " IN_VEHICLE" + " quartileSD " + quartileStdDev);
                }
            }

            // Store only 5 values.
            if (motionHistory.length() > 5) {
                // One digit is appended per classification, so removing the oldest one keeps the
                // length at five.
                motionHistory.deleteCharAt(0);
            }

            // Clearing here starts the next five-second window empty.
            classifySamples.clear();

            // UNKNOWN digits count toward none of these, so they only dilute the history.
            int vehicleCount = 0;
            int stillCount = 0;
            int walkCount = 0;

            // Count each activity in the history
            for (int i = 0; i < motionHistory.length(); i++) {
                if (motionHistory.charAt(i) == Character.forDigit(ACTIVITY_IN_VEHICLE, 10)) {
                    vehicleCount++;
                } else if (motionHistory.charAt(i) == Character.forDigit(ACTIVITY_ON_FOOT, 10)) {
                    walkCount++;
                } else if (motionHistory.charAt(i) == Character.forDigit(ACTIVITY_STILL, 10)) {
                    stillCount++;
                }
            }

            // check if driving already
            final boolean isDriving =
                    PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false);

            // More than two means at least three of the last five windows. The start also needs
            // the average activity gap to exceed activityGapThresholdMs.
            if (!isDriving) {
                // When three or more vehicle windows appear but the average gap is not above the
                // threshold, nothing happens this window, and a start that is already scheduled
                // stays in place.
                if (vehicleCount > 2) {
                    SseLogger.debug(TAG, "Sensor Trip Start Trigger");
                    // Trigger trip start when more than two of the
                    // recent activities were in a vehicle

                    if (MophoClient.getInstance(context)
                            .getAvgActivityTimeGapInMillis()
                            > TrackingConfig.activityGapThresholdMs) {
                        // start trip
                        MophoClient.getInstance(context).triggerSensorTripStart();
                    }
                } else {
                    // With fewer than three vehicle windows, a pending sensor trip start is
                    // cancelled.
                    if (MophoClient.getInstance(context).isSensorTripStartScheduled()) {
                        MophoClient.getInstance(context).cancelSensorTripStart();
                    }
                }
            } else {
                // check avg activity time gap > periodic time interval
                if (MophoClient.getInstance(context)
                        .getAvgActivityTimeGapInMillis()
                        > TrackingConfig.activityGapThresholdMs) {
                    SseLogger.debug(TAG, "compute TripStart trigger"
                            + " avgTimeGap" + MophoClient.getInstance(context).getAvgActivityTimeGapInMillis());
                    SseLogger.debug(TAG, "compute TripStart trigger" + " onFootCount" + walkCount);
                    SseLogger.debug(TAG, "compute TripStart trigger" + " stillCount" + stillCount);

                    // check whether this is a trip end or just a periodic run
                    MophoClient mophoClient = MophoClient.getInstance(context);
                    // This branch is reached only while driving and with the average gap above the
                    // threshold. Four or more ON_FOOT windows end the trip with true, four or more
                    // STILL windows end it with false, and anything else runs the periodic
                    // routine. Example: history 22223 ends on foot, while 33300 runs the periodic
                    // routine.
                    if (walkCount > 3) {
                        // trip end while on foot
                        mophoClient.triggerSensorTripEnd(true);
                    } else if (stillCount > 3) {
                        // stationary trip end
                        mophoClient.triggerSensorTripEnd(false);
                    } else {
                        // trigger periodic routine
                        mophoClient.executePeriodicRoutine();
                    }
                }
            }
        }
    }

    /**
     * Converts m/s² into g above one, so 9.80665 becomes 0 and 19.6133 becomes 1, then drops
     * samples arriving under 50 ms after the last kept one. Once the window reaches 16 samples,
     * each kept sample trims it back to 15 and appends one top-quartile average to peakHistory.
     */
    private void addAccelSample(double accelMagnitude) {
        accelMagnitude = (accelMagnitude / SensorManager.GRAVITY_EARTH) - 1;
        long time = System.currentTimeMillis();

        if (time - lastSampleTime < 50) {
            return;
        } else {
            lastSampleTime = time;
        }

        accelWindow.add(accelMagnitude);

        if (accelWindow.size() > QUEUE_SIZE) {
            for (int i = accelWindow.size(); i > QUEUE_SIZE; i--) {
                accelWindow.remove(0);
            }

            peakHistory.add(averageTopQuartile(accelWindow));

            // Drops the oldest averages beyond 60.
            for (int i = peakHistory.size(); i > QUEUE_TRIM_LENGTH; i--) {
                peakHistory.remove(0);
            }
        }
    }

    /**
     * Returns the index of the first largest entry; with an empty history, or no entry above 0,
     * the result is 0.
     */
    private int findMaxPeakIndex() {
        double localMax = 0;
        int argMax = 0;

        for (int i = 0; i < peakHistory.size(); i++) {
            if (peakHistory.get(i) > localMax) {
                localMax = peakHistory.get(i);
                argMax = i;
            }
        }

        return argMax;
    }

    public void start() {
        SseLogger.debug(TAG, "init called");

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Setting both times to now makes the first classification happen five seconds after
        // start, and lets the first sample through only after 50 ms.
        lastSampleTime = lastClassifyTime = System.currentTimeMillis();

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * If the detector has not been started, this starts it and drops the event unconfirmed.
     * Otherwise it records the current largest peak, then four seconds later takes the larger of
     * that and the new largest peak. The event is saved when that peak exceeds 0.05 or the speed
     * fell by more than 11.5; a peak of 0.03 with speeds 60 then 45 passes on the drop of 15.
     */
    synchronized void confirmEvent(final TripEvent event, final TripRecordSink drivingSink) {
        if (sensorManager == null) {
            start();
            return;
        }

        int index = findMaxPeakIndex();
        SseLogger.debug(TAG, "stitchEvent before index" + index);
        // peakHistory is empty when no driving samples arrived, since findMaxPeakIndex then
        // returns 0; the event is dropped.
        if (peakHistory.size() <= index) {
            return;
        }

        final double peakValue = peakHistory.get(index);


        // new Handler() uses the calling thread's Looper, so the check runs on that thread four
        // seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int afterIndex = findMaxPeakIndex();
                double correctedPeakValue = peakValue;

                if (peakHistory.get(afterIndex) > peakValue) {
                    SseLogger.debug(TAG, "stitchEvent before afterIndex " + afterIndex);
                    correctedPeakValue = peakHistory.get(afterIndex);
                }

                SseLogger.debug(TAG, "stitchEvent topIQAccelValue" + correctedPeakValue);

                SseLogger.debug(TAG, "stitchEvent speed diff "
                        + (event.initialSpeed - event.finalSpeed));

                if (correctedPeakValue > 0.05
                        || ((event.initialSpeed - event.finalSpeed) > 11.5f)) {
                    SseLogger.debug(TAG, "Valid " + event.eventType + " event, triggered"
                            + " with topIQAccelValue = " + correctedPeakValue);
                    final DatabaseConfig databaseHandler = DatabaseConfig.getInstance();
                    databaseHandler.save(event);

                    // Only hard brake and hard acceleration events raise a stored counter and
                    // reach the sink; other types are saved and uploaded without either.
                    if (event.eventTypeId == TrackingConfig.MessageType.HARD_BRAKE.code) {
                        PreferenceStore.getInstance()
                                .putInt("KEY_HARD_BRAKING_COUNT",
                                        PreferenceStore.getInstance()
                                                .getInt("KEY_HARD_BRAKING_COUNT", 0) + 1);

                        if (drivingSink != null) {
                            drivingSink.onHardBraking(
                                    event.crumbCreatedAt, event
                                            .initialSpeed,
                                    event.finalSpeed);
                        }

                    } else if (event.eventTypeId
                            == TrackingConfig.MessageType.HARD_ACCELERATION.code) {
                        PreferenceStore.getInstance()
                                .putInt("KEY_HARD_ACCELERATION_COUNT",
                                        PreferenceStore.getInstance()
                                                .getInt("KEY_HARD_ACCELERATION_COUNT", 0) + 1);

                        if (drivingSink != null) {
                            drivingSink.onHardAcceleration(
                                    event.crumbCreatedAt, event
                                            .initialSpeed,
                                    event.finalSpeed);
                        }
                    }

                    // Every confirmed event triggers an upload stamped with the current time.
                    MophoClient.getInstance(SensorTripDetector.this.context).tripUploadRoutine(System.currentTimeMillis(), true);
                } else {
                    SseLogger.debug(TAG, "Ignored " + event.eventType + " event, because"
                            + " topIQAccelValue = " + correctedPeakValue);
                }
            }
        }, 4000);

    }

    /**
     * Unregisters the listener and resets the sampling state. Clearing instance makes the next
     * getInstance build a new detector; this object's peakHistory is not cleared, and a check
     * already posted by confirmEvent still reads it.
     */
    void stop() {
        SseLogger.debug(TAG, "deinitialize called");

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        classifySamples.clear();
        accelWindow.clear();
        motionHistory = new StringBuffer();

        lastClassifyTime = 0;
        lastSampleTime = 0;
        sensorManager = null;
        filteredGravity[2] = 0;
        filteredGravity[1] = 0;
        filteredGravity[0] = 0;

        instance = null;
    }

    /**
     * Needs a full five-digit history, otherwise UNKNOWN. ON_FOOT is tested first, IN_VEHICLE
     * requires all five digits to be 0, and STILL comes last; for example 00000 gives IN_VEHICLE,
     * while 00003 is not IN_VEHICLE.
     */
    public int getActivityState() {

        if (motionHistory.length() < 5) {
            return ACTIVITY_UNKNOWN;
        }

        int vehicleCount = 0;
        int walkCount = 0;
        int stillCount = 0;

        for (int i = 0; i < motionHistory.length(); i++) {
            if (motionHistory.charAt(i) == Character.forDigit(ACTIVITY_IN_VEHICLE, 10)) {
                vehicleCount++;
            } else if (motionHistory.charAt(i) == Character.forDigit(ACTIVITY_ON_FOOT, 10)) {
                walkCount++;
            } else if (motionHistory.charAt(i) == Character.forDigit(ACTIVITY_STILL, 10)) {
                stillCount++;
            }
        }
        // The threshold follows minActivityCount, not the fixed counts that classifyActivity uses.
        if (walkCount >= (TrackingConfig.minActivityCount + 1)) {
            return ACTIVITY_ON_FOOT;
        } else if (vehicleCount == motionHistory.length()) {
            return ACTIVITY_IN_VEHICLE;
        } else if (stillCount >= (TrackingConfig.minActivityCount + 1)) {
            return ACTIVITY_STILL;
        }
        return ACTIVITY_UNKNOWN;
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings flagged with low accuracy are ignored for both classification and peaks.
        if (event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each axis takes 80% of the new reading and 20% of the previous filtered value; a
            // previous 9.0 and a new 10.0 give 9.8.
            final float alpha = 0.8f;

            // Isolate the force of gravity with the low-pass filter.
            filteredGravity[0] = alpha * event.values[0] + (1 - alpha) * filteredGravity[0];
            filteredGravity[1] = alpha * event.values[1] + (1 - alpha) * filteredGravity[1];
            filteredGravity[2] = alpha * event.values[2] + (1 - alpha) * filteredGravity[2];

            // Magnitude in m/s², about 9.81 at rest; classifyActivity takes it unscaled, while
            // addAccelSample rescales it.
            double gForce = Math.sqrt(
                    filteredGravity[0] * filteredGravity[0]
                            + filteredGravity[1] * filteredGravity[1]
                            + filteredGravity[2] * filteredGravity[2]);

            // while driving, feed the peak detector
            if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
                addAccelSample(gForce);
            }

            // next track the Activity Events
            classifyActivity(gForce);
        }
    }
}
