/*
 * Drives phone trip detection with simulated inputs: activity-recognition results sent to the
 * library's PendingIntent, GPS fixes moving north, and 10 Hz accelerometer events, with time moved
 * forward by idling the main looper. Setup grants permissions, enables location and registers an
 * accelerometer. Each test then signs in and builds the trip service from the start request Home
 * made. Started services are not run by the test runner, so the tests drain the app's start
 * requests into a shared list and run the trip service and the upload service by hand. Results are
 * read from the backend's uploaded events and vehicle records, local tables, notifications and BLE
 * scan state.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.mopho.MophoClient;
import com.evvivan.mopho.TripEvent;
import com.evvivan.mopho.commTasks.EventUploadTask;
import com.evvivan.mopho.storage.DatabaseConfig;
import com.evvivan.ruc.mopho.MophoService;
import com.evvivan.ruc.rucdbobjects.BeaconTripUpdate;
import com.evvivan.ruc.ui.HomeFragment;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Phone trip detection. The trip library's own clock is the run's clock (its package is
 * instrumented), so minutes of driving pass by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evvivan.mopho")
public class MophoTest extends AppRun {
    /**
     * These fields are set again for each test by the setup method, as JUnit makes a new instance
     * per test.
     */
    Application app;
    ParentActivity parent;
    LocationManager locationManager;
    SensorManager sensorManager;
    Sensor accelerometer;
    /**
     * Current latitude; fix() moves it north, and the route asserts compare against it.
     */
    double lat = 39.96;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants location and storage permissions up front.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager gets an accelerometer so the library finds one to listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    /** Signs in as the state-999 driver and runs the trip service Home starts. */
    MophoService signInAndStartService() {
        // Kept in a field for the notification taps and the Settings navigation later.
        ParentActivity activity = parent = launch();
        signIn(activity, "marcus@example.org", "blue999");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        Intent[] start = new Intent[1];
        // The lambda stores the matching intent while polling until Home has asked for the
        // service.
        waitFor("trip service start", () -> (start[0] = startedService(MophoService.class)) != null);
        // Builds the service from that intent and runs onCreate, then onStartCommand with flags 0
        // and start id 1.
        return Robolectric.buildService(MophoService.class, start[0]).create().startCommand(0, 1).get();
    }

    /**
     * Start requests drained from the app but not yet claimed, so a request for another service is
     * kept for a later call.
     */
    final List<Intent> started = new ArrayList<>();

    /** The last start request for the given service, taken off the list. */
    Intent startedService(Class<?> service) {
        // Drains every pending start request into the list.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i);
        // Searches from the newest: for [trip, upload, trip], asking for the trip service removes
        // and returns index 2, leaving [trip, upload].
        for (int k = started.size() - 1; k >= 0; k--) {
            if (started.get(k).getComponent().getClassName().equals(service.getName())) return started.remove(k);
        }
        return null;
    }

    /** Runs the upload service the trip library started (the system would). */
    boolean runUpload() {
        // Returns false when the library has not asked for an upload since the last claim.
        Intent i = startedService(EventUploadTask.class);
        if (i == null) return false;
        // handleIntent runs the intent service's work on the calling thread.
        Robolectric.buildIntentService(EventUploadTask.class, i).create().handleIntent();
        return true;
    }

    void pass(long millis) {
        // Advances the run's clock by the given time and runs tasks that come due, which moves the
        // library's clock too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An activity-recognition update, delivered to the PendingIntent the library asked for. */
    void activity(int type, int confidence) throws Exception {
        // One detected activity, stamped with the current wall time and elapsed time.
        Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(type, confidence)), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // Sends the result to the PendingIntent ActivityRecognition holds; park() treats a null
        // one as updates released.
        ActivityRecognition.getPendingIntent().send(app, 0, result);
        settle();
    }

    /** A satellite fix moving north at the given speed. */
    void fix(float speed, long sinceLast) throws Exception {
        // Metres travelled divided by about 111195 metres per degree of latitude: 15 m/s for 1000
        // ms is 15 m, about 0.000135 degrees.
        lat += speed * sinceLast / 1000.0 / 111195.0;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-75.17);
        l.setSpeed(speed);
        l.setAccuracy(5);
        // Both timestamps come from the run's clock, so the library sees them in step with the
        // looper.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(l);
        Thread.sleep(50);
        settle();
    }

    /** The accelerometer for the given time: a 10 Hz reading of gravity with road vibration, or a jolt. */
    void ride(long millis, float jolt) {
        // One event per 100 ms: ride(1000, 3f) sends 10 events.
        for (long t = 0; t < millis; t += 100) {
            // z alternates +0.3 and -0.3 around gravity, and the jolt is added only to the first
            // event: with jolt 3 that is 9.80665 + 0.3 + 3 = 13.10665.
            float z = SensorManager.GRAVITY_EARTH + (t % 200 == 0 ? 0.3f : -0.3f) + (t == 0 ? jolt : 0);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0f, 0f, z}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            // Advances time between events so they are 100 ms apart.
            pass(100);
        }
    }

    /**
     * Keeps events whose eventTypeId equals typeId; the tests read 1 as trip start, 5 as hard
     * brake and 2 as trip end.
     */
    static List<JsonObject> ofType(JsonArray events, int typeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : events) if (e.getAsJsonObject().get("eventTypeId").getAsInt() == typeId) out.add(e.getAsJsonObject());
        return out;
    }

    /** Decodes an encoded polyline (precision 1e5) into {lat, lng} pairs. */
    static List<double[]> decode(String line) {
        List<double[]> points = new ArrayList<>();
        int i = 0;
        long[] v = new long[2];
        // Each point is two values, latitude then longitude, and each value is a delta added to
        // the previous point's value.
        while (i < line.length()) {
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0, b;
                do {
                    // Each character minus 63 is one chunk; the low 5 bits are data and bit 0x20
                    // means another chunk follows.
                    b = line.charAt(i++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit holds the sign: "A" is 65, giving 2 and then +1, while "@" gives 1
                // and then -1.
                v[k] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            // Scales back by 1e5: "AA" decodes to {0.00001, 0.00001}, and "AAAA" to that point
            // followed by {0.00002, 0.00002}.
            points.add(new double[] {v[0] / 1e5, v[1] / 1e5});
        }
        return points;
    }

    /** Starts a trip, cruises, brakes hard once (15 to 7 m/s) and drives on until the trip is verified (over 2 minutes). */
    void driveUntilVerified() throws Exception {
        // An in-vehicle result and fixes at 15 m/s start the trip.
        activity(DetectedActivity.IN_VEHICLE, 90);
        fix(15, 1000);
        ride(1000, 0);
        fix(15, 1000);
        activity(DetectedActivity.IN_VEHICLE, 90);
        // Twenty seconds of cruising at 15 m/s with an in-vehicle result every fifth second.
        for (int s = 0; s < 20; s++) {
            ride(1000, 0);
            fix(15, 1000);
            // Records the latitude after the first cruise fix; the upload test expects the route
            // to start there.
            if (s == 0) firstTripFix = lat;
            if (s % 5 == 4) activity(DetectedActivity.IN_VEHICLE, 90);
        }
        // The 3 m/s² jolt together with the drop to 7 m/s forms the hard brake.
        ride(1000, 3f);
        fix(7, 1000);
        ride(1000, 0);
        fix(7, 1000);
        ride(4000, 0);
        // Twenty-four 5-second steps at 12 m/s add 120 s of looper time, each with an in-vehicle
        // result.
        for (int s = 0; s < 24; s++) {
            pass(5000);
            fix(12, 5000);
            activity(DetectedActivity.IN_VEHICLE, 90);
        }
    }

    /**
     * Set by driveUntilVerified.
     */
    double firstTripFix;

    /** Parks: the phone lies still until the library ends the trip and lets go of activity updates. */
    void park() throws Exception {
        // At most 30 steps of 30 s, about 15 minutes, stopping once the PendingIntent is released.
        for (int s = 0; s < 30 && ActivityRecognition.getPendingIntent() != null; s++) {
            pass(30000);
            activity(DetectedActivity.STILL, 90);
        }
    }

    @Test
    public void homeStartsTheTripServiceInTheForeground() {
        MophoService service = signInAndStartService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The trip service's notification is posted with id 10 and is also its foreground
        // notification.
        Notification n = shadowOf(nm).getNotification(10);
        assertEquals(app.getString(R.string.evvivan_service), shadowOf(n).getContentText());
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(MophoClient.isInitialized());
        // The library asks for activity updates every 5000 ms.
        assertEquals(5000, ActivityRecognition.getIntervalMillis());
    }

    @Test
    public void driveWithHardBrakeIsRecordedAndUploaded() throws Exception {
        signInAndStartService();
        driveUntilVerified();
        // The first upload runs during the trip; the one after parking sends the trip end.
        assertTrue(runUpload());
        park();
        assertTrue(runUpload());
        JsonArray sent = backend.uploadedTripEvents();
        // get(0) throws if no event of that type was uploaded.
        JsonObject start = ofType(sent, 1).get(0), brake = ofType(sent, 5).get(0), end = ofType(sent, 2).get(0);
        int trip = start.get("tripNo").getAsInt();
        assertEquals(trip, brake.get("tripNo").getAsInt());
        assertEquals(trip, end.get("tripNo").getAsInt());
        assertEquals("SN992", end.get("deviceId").getAsString());
        assertEquals(54, brake.get("initialSpeed").getAsInt());
        assertEquals(33, brake.get("finalSpeed").getAsInt());
        assertEquals(1, end.get("hbCount").getAsInt());
        List<double[]> route = decode(end.get("tripPolyline").getAsString());
        // The route's first and last latitudes match the first cruise fix and the last fix within
        // 1e-5, the polyline's precision.
        assertEquals(firstTripFix, route.get(0)[0], 1e-5);
        assertEquals(lat, route.get(route.size() - 1)[0], 1e-5);
        assertTrue(end.get("tripDistance").getAsDouble() > 1.5);
        // Uploaded events are removed from the library's local table.
        assertTrue(DatabaseConfig.getInstance().find(TripEvent.class, null).isEmpty());
        // No beacon was seen, so the vehicle's report says false with this trip's number.
        waitFor("beacon report", () -> backend.vehicle("v992").has("lastBeaconDetected"));
        assertEquals("false", backend.vehicle("v992").get("lastBeaconDetected").getAsString());
        assertEquals(String.valueOf(trip), backend.vehicle("v992").get("lastBeaconTrip").getAsString());
        // The library shuts down once the trip has ended.
        assertFalse(MophoClient.isInitialized());

        // Settings, Contact us, "Send trip logs": the archive holds the trip database and the trip logs.
        parent.findViewById(R.id.home_right_user_button).performClick();
        settle();
        parent.findViewById(R.id.profile_misc_contact_us).performClick();
        settle();
        top(parent).getView().findViewById(R.id.send_trip_logs).performClick();
        // The chooser wraps the share intent, which carries the archive as its stream.
        Intent share = SettingsTest.started(parent, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.evvivan.ruc.file_provider/ext/debug/SseData", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        List<String> names = new ArrayList<>();
        // Lists the entry names stored in the zip archive.
        for (Object h : new ZipFile(new File(app.getExternalFilesDir(null), "debug/SseData")).getFileHeaders()) names.add(((FileHeader) h).getFileName());
        // The message shows the entry names on failure.
        assertTrue(names.toString(), names.contains("DebugData") && names.size() > 1);
    }

    @Test
    public void beaconSeenDuringTheTripIsReported() throws Exception {
        MophoService service = signInAndStartService();
        driveUntilVerified();
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // During the trip one BLE scan runs, filtered on the vehicle's beacon address.
        assertEquals(1, scanner.getActiveScans().size());
        assertEquals("AA:BB:CC:DD:EE:92", scanner.getActiveScans().get(0).scanFilters().get(0).getDeviceAddress());
        // Reads the private byte pattern the service matches in adverts.
        Field marker = MophoService.class.getDeclaredField("matchPatternA");
        marker.setAccessible(true);
        byte[] pattern = (byte[]) marker.get(service);
        // One advertising structure: a length byte, type 0xFF for manufacturer-specific data, two
        // zero bytes, then the pattern from offset 4; the length is pattern.length + 3, counting
        // the type byte, the two zero bytes and the pattern.
        byte[] advert = new byte[pattern.length + 4];
        advert[0] = (byte) (pattern.length + 3);
        advert[1] = (byte) 0xFF;
        System.arraycopy(pattern, 0, advert, 4, pattern.length);
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // Delivers the advert as a result from the beacon's address with an RSSI of -60.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice("AA:BB:CC:DD:EE:92"), ScanRecord.parseFromBytes(advert), -60, SystemClock.elapsedRealtimeNanos()));
        waitFor("beacon report", () -> backend.vehicle("v992").has("lastBeaconDetected"));
        assertEquals("true", backend.vehicle("v992").get("lastBeaconDetected").getAsString());
        // The scan stops once the beacon has been matched.
        assertTrue(scanner.getActiveScans().isEmpty());
        // The report is also stored as a local row for the vehicle.
        List<BeaconTripUpdate> rows = DatabaseManager.getInstance().query(BeaconTripUpdate.class, null);
        assertEquals("true", rows.get(0).beaconDetected);
        assertEquals("v992", rows.get(0).vehicleId);
    }

    @Test
    public void uploadWaitsForTheNetwork() throws Exception {
        signInAndStartService();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast tells the app's receivers that connectivity changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driveUntilVerified();
        // The upload task runs while offline but nothing reaches the backend, and the events stay
        // in the local table.
        assertTrue(runUpload());
        assertEquals(0, backend.uploadedTripEvents().size());
        assertFalse(DatabaseConfig.getInstance().find(TripEvent.class, null).isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertTrue(runUpload());
        // After reconnecting, exactly one start and one brake event are uploaded.
        assertEquals(1, ofType(backend.uploadedTripEvents(), 1).size());
        assertEquals(1, ofType(backend.uploadedTripEvents(), 5).size());
    }

    @Test
    public void locationSwitchedOffIsNotifiedAndTheTapOpensTheApp() {
        signInAndStartService();
        shadowOf(locationManager).setLocationEnabled(false);
        // The providers-changed broadcast makes the service notice that location is off.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        settle();
        Notification n = notification(11);
        assertEquals("Switch on the Location,as it is required", shadowOf(n).getContentText());
        // The notification's tap intent targets ParentActivity.
        assertEquals(ParentActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the notification: ParentActivity is single-top, so the running one gets the intent. */
    void tap(Notification n) throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) continue; // starts before the tap
        // Sending the tap's PendingIntent records an activity start, read back on the next line.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentActivity.class.getName(), tap.getComponent().getClassName());
        // The manifest declares single-top, which is why the tap is handed to the running activity
        // through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);
        parent.onNewIntent(tap);
        settle();
    }

    @Test
    public void tripErrorsAreNotifiedAndTheirTapsResolveThem() throws Exception {
        // GPS is off and network location on, which gives the location-settings notification once
        // driving is detected.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        signInAndStartService();
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertEquals("Check Location Settings", shadowOf(notification(5000)).getContentTitle());
        // The first tap changes the notification with id 5000 to an "Error" title; the second tap
        // opens location settings for a result.
        tap(notification(5000));
        assertEquals("Error", shadowOf(notification(5000)).getContentTitle());
        tap(notification(5000));
        ShadowActivity.IntentForResult resolution = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(1301, resolution.requestCode);
    }

    /** Sends a system broadcast to the receiver the manifest declares for it. */
    void systemBroadcast(String action) throws Exception {
        // Restricting the intent to the app's package limits the query to the app's own receivers.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must be declared for the action.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        settle();
    }

    @Test
    public void shutdownEndsTheTripAndBootRestartsTheService() throws Exception {
        signInAndStartService();
        driveUntilVerified();
        assertTrue(runUpload());
        // The shutdown broadcast ends the trip and shuts the library down; the next upload sends
        // exactly one trip end.
        systemBroadcast(Intent.ACTION_SHUTDOWN);
        assertFalse(MophoClient.isInitialized());
        assertTrue(runUpload());
        assertEquals(1, ofType(backend.uploadedTripEvents(), 2).size());
        newProcess();
        systemBroadcast(Intent.ACTION_BOOT_COMPLETED);
        // The boot receiver asks for the trip service again; its vehicle id, serial number and
        // beacon address extras must match the backend's vehicle record.
        Intent restart = startedService(MophoService.class);
        JsonObject vehicle = backend.vehicle(restart.getStringExtra("vehicle_id"));
        assertEquals(vehicle.get("serialNum").getAsString(), restart.getStringExtra("serial_num"));
        assertEquals(vehicle.get("beaconMacAddress").getAsString(), restart.getStringExtra("beacon_mac"));
    }
}
