package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evvivan.mopho.commTasks.EventUploadTask;
import com.evvivan.ruc.mopho.MophoService;
import com.evvivan.ruc.ui.HomeFragment;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Phone trip detection (issue 16). The trip library's own clock is the run's clock (its package is
 * instrumented), so minutes of driving pass by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evvivan.mopho")
public class MophoTest extends AppRun {
    Application app;
    LocationManager locationManager;
    SensorManager sensorManager;
    Sensor accelerometer;
    double lat = 39.96;

    @Before
    public void phone() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    /** Signs in as the state-999 driver and runs the trip service Home starts. */
    MophoService signInAndStartService() {
        ParentActivity activity = launch();
        signIn(activity, "marcus@example.org", "blue999");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        Intent[] start = new Intent[1];
        waitFor("trip service start", () -> (start[0] = startedService(MophoService.class)) != null);
        return Robolectric.buildService(MophoService.class, start[0]).create().startCommand(0, 1).get();
    }

    final List<Intent> started = new ArrayList<>();

    /** The last start request for the given service, taken off the list. */
    Intent startedService(Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i);
        for (int k = started.size() - 1; k >= 0; k--) {
            if (started.get(k).getComponent().getClassName().equals(service.getName())) return started.remove(k);
        }
        return null;
    }

    /** Runs the upload service the trip library started (the system would). */
    boolean runUpload() {
        Intent i = startedService(EventUploadTask.class);
        if (i == null) return false;
        Robolectric.buildIntentService(EventUploadTask.class, i).create().handleIntent();
        return true;
    }

    void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An activity-recognition update, delivered to the PendingIntent the library asked for. */
    void activity(int type, int confidence) throws Exception {
        Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(type, confidence)), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        ActivityRecognition.getPendingIntent().send(app, 0, result);
        settle();
    }

    /** A satellite fix moving north at the given speed. */
    void fix(float speed, long sinceLast) throws Exception {
        lat += speed * sinceLast / 1000.0 / 111195.0;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-75.17);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(l);
        Thread.sleep(50);
        settle();
    }

    /** The accelerometer for the given time: a 10 Hz reading of gravity with road vibration, or a jolt. */
    void ride(long millis, float jolt) {
        for (long t = 0; t < millis; t += 100) {
            float z = SensorManager.GRAVITY_EARTH + (t % 200 == 0 ? 0.3f : -0.3f) + (t == 0 ? jolt : 0);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0f, 0f, z}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            pass(100);
        }
    }

    static List<JsonObject> ofType(JsonArray events, int typeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : events) if (e.getAsJsonObject().get("eventTypeId").getAsInt() == typeId) out.add(e.getAsJsonObject());
        return out;
    }

    @Test
    public void homeStartsTheTripService() {
        MophoService service = signInAndStartService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(10);
        assertNotNull(n);
        System.out.println("notification " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
    }

    @Test
    public void driveWithHardBrakeIsDetectedAndUploaded() throws Exception {
        MophoService service = signInAndStartService();
        activity(DetectedActivity.IN_VEHICLE, 90);
        fix(15, 1000);
        ride(1000, 0);
        fix(15, 1000);
        activity(DetectedActivity.IN_VEHICLE, 90);
        for (int s = 0; s < 20; s++) {
            ride(1000, 0);
            fix(15, 1000);
            if (s % 5 == 4) activity(DetectedActivity.IN_VEHICLE, 90);
        }
        ride(1000, 3f);
        fix(7, 1000);
        ride(1000, 0);
        fix(7, 1000);
        ride(4000, 0);
        for (int s = 0; s < 24; s++) {
            pass(5000);
            fix(12, 5000);
            activity(DetectedActivity.IN_VEHICLE, 90);
        }
        System.out.println("scans " + shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
        while (runUpload()) { }
        for (JsonElement e : backend.uploadedTripEvents()) System.out.println("uploaded " + e.getAsJsonObject().get("eventType") + " " + e.getAsJsonObject().get("crumbat")+ " " + e);
        fix(0, 5000);
        for (int s = 0; s < 30; s++) {
            pass(30000);
            activity(DetectedActivity.STILL, 90);
        }
        while (runUpload()) { }
        for (JsonElement e : backend.uploadedTripEvents()) System.out.println("uploaded " + e.getAsJsonObject().get("eventType") + " " + e.getAsJsonObject().get("crumbat")+ " " + e);
        System.out.println("requests " + backend.requests());
        System.out.println("v992 " + backend.vehicle("v992"));
    }
}
