/*
 * Runs as a foreground service that turns Bluetooth on, starts classic discovery and, from the
 * ACTION_FOUND broadcasts that follow, builds an LE scan callback aimed at one beacon address: a
 * filtered ScanCallback on API 21 and up, otherwise a LeScanCallback. The beacon MAC, serial and
 * vehicle id arrive as start-intent extras, and the serial also sets up the Mopho client. Trip
 * callbacks drive the scan: onTripStarted starts it with the prebuilt callback and onTripEnded
 * stops it. A scan record containing either match pattern sends an immediate detected report and
 * sets beaconFound, which onTripEnded reads for its own report before clearing it. Each report is
 * saved to the database and also queued on CommunicationService.
 */
package com.evvivan.ruc.mopho;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.gps.GpsLocationReceiver;
import com.evvivan.framework.utils.Logger;
import com.evvivan.mopho.MophoClient;
import com.evvivan.mopho.trip.TripRecordSink;
import com.evvivan.mopho.utilities.MophoAppConstants;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.BeaconUpdateRequest;
import com.evvivan.ruc.rucdbobjects.BeaconTripUpdate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that looks for one configured beacon during a trip and reports to the server
 * whether it was seen. Of the TripRecordSink callbacks, only onTripStarted starts scanning and only
 * onTripEnded stops it and reports; the others just log.
 */
public class MophoService extends Service implements TripRecordSink {

    /**
     * Returned from every onBind; MophoBinder declares nothing, so a bound client gets a handle
     * but no methods to call.
     */
    private final MophoBinder binder = new MophoBinder();
    /**
     * Static handle to the live service, set in onCreate and set back to null at the end of
     * onDestroy, so it is null whenever no instance exists.
     */
    public static MophoService instance;
    /**
     * Set true in onCreate and onStartCommand and false in onDestroy; read from outside through
     * isRunning.
     */
    public static boolean running = false;
    /**
     * Taken from the "beacon_mac" extra on each start command and passed through
     * RucUtils.formatMacAddress before use; nulled in onDestroy, which also stops any later
     * callback setup.
     */
    String beaconMac;
    String vehicleId;
    /**
     * Taken from the "serial_num" extra; passed to the Mopho client setup and, like beaconMac,
     * required non-null before any scan callback is built.
     */
    String serialNum;
    /**
     * Replaced on each discovery start, with the previous receiver unregistered first, so at most
     * one ACTION_FOUND receiver from this service is registered at a time.
     */
    BroadcastReceiver bluetoothReceiver;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Pre-21 callback, rebuilt on each ACTION_FOUND; it is started only by onTripStarted and
     * stopped on a match, at trip end and in onDestroy.
     */
    BluetoothAdapter.LeScanCallback leScanCallback;
    GpsLocationReceiver gpsReceiver;
    MophoNotificationReceiver mophoNotificationReceiver;
    /**
     * Built by setupScanFilters; onTripStarted takes a null value here as a sign that setup has
     * not run and runs it before starting the scan.
     */
    private ScanSettings scanSettings;
    /**
     * Recreated on every setupScanFilters call, so it holds at most the one address filter for the
     * current beacon.
     */
    private List<ScanFilter> scanFilters;
    private NotificationManager notificationManager;
    /**
     * Created only while null and then reused, so the object handed to startScan is the same one
     * later passed to stopScan, which identifies the scan by its callback.
     */
    ScanCallback scanCallback;
    /**
     * Fetched from the adapter in setupScanFilters; stays null until that runs, and onTripStarted
     * retries setup when it is null.
     */
    private BluetoothLeScanner leScanner;

    // Byte sequences one of which must appear in the beacon's scan record
    byte[] matchPatternA = new byte[] {0x44, 0x41, 0x4E, 0x4C, 0x41, 0x57, 0x44, 0x72, 0x69, 0x76, 0x65, 0x72, 0x49, 0x44, 0x44, 0x65, 0x76, 0x69, 0x63, 0x65};
    byte[] matchPatternB = new byte[] {0x44, 0x41, 0x4E, 0x4C, 0x41, 0x57, 0x5F, 0x42, 0x65, 0x61, 0x63, 0x6F, 0x6E, 0x47, 0x65, 0x6E, 0x30, 0x32, 0x30, 0x33};

    public MophoService() {
    }
    /**
     * -1 until onTripStarted or onTripEnded stores the trip number; every report sends it as text
     * through String.valueOf.
     */
    int tripId = -1;
    /**
     * Set to true on a match and cleared once the trip-end report has been sent, so each trip
     * reports only its own matches.
     */
    boolean beaconFound = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Marks the service as running before any setup, so isRunning reports true while onCreate
        // is still registering receivers.
        running = true;
        this.instance = this;

        // Enters the foreground before the receivers are registered; startForegroundNotification
        // uses notification id 10 for this.
        startForegroundNotification();

        // Listens for location provider changes for the life of the service; onDestroy unregisters
        // it.
        gpsReceiver = new GpsLocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(gpsReceiver, intentFilter);
        Logger.debug("TAG,", "GPS LOCATION RECEIVER RECEIVER REGISTERED");
        // Mopho reports its errors as local broadcasts, which only a receiver registered here gets.
        mophoNotificationReceiver = new MophoNotificationReceiver();
        // Registered unconditionally here, which is why onDestroy unregisters it without a null
        // check.
        LocalBroadcastManager.getInstance(this).registerReceiver(mophoNotificationReceiver, new IntentFilter(MophoAppConstants.MOPHO_BROADCAST_ACTION));

        running = true;

    }

    @Override
    public void onDestroy() {

        running = false;
        Logger.debug("MOPHO_SERVICE", "service destroyed");
        beaconMac = null;
        serialNum = null;

        // Stops whichever kind of scan may be running, but only while Bluetooth is reported
        // enabled, and only for the scanner and callbacks that were actually built.
        if (DriverInsightUtils.isBluetoothEnabled()) {
            if (leScanner != null) {
                if (scanCallback != null) {
                    leScanner.stopScan(scanCallback);
                }
            }
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }

        // Checked for null because the receiver exists only after a start command reached
        // discovery; unregisterReceiver throws for a receiver that was never registered.
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
        if (gpsReceiver != null) {
            unregisterReceiver(gpsReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mophoNotificationReceiver);
        stopForegroundNotification();
        // Cleared last, after scans, receivers and the notification are gone.
        instance = null;
    }


    public class MophoBinder extends Binder {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system restarts a sticky service with a null intent when no start command is
        // pending, so this path keeps whatever the fields hold and skips client and Bluetooth
        // setup.
        if (intent == null) {
            Logger.debug("MOPHO_SERVICE", "Received null intent");
            return START_STICKY;
        }

        // Missing extras come back as null, and a null MAC or serial later prevents any scan
        // callback from being built.
        beaconMac = intent.getStringExtra("beacon_mac");
        serialNum = intent.getStringExtra("serial_num");
        vehicleId = intent.getStringExtra("vehicle_id");

        Logger.debug("MOPHO_SERVICE", "mac:" + beaconMac + ", serial :" + serialNum + " , vehicle id :" + vehicleId);

        // The Mopho client is set up before Bluetooth, and both steps rerun on every start command
        // that carries an intent.
        manageMopho();
        enableBluetooth();
        running = true;
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }


    /***
     * Starting mopho functionality
     */
    private void manageMopho() {

        Logger.debug("MOPHO_SERVICE", "manage mopho called");
        // Called with the serial from the latest start command; the same client is deinitialized
        // at the end of every trip in onTripEnded.
        DriverInsightUtils.setupMophoClient(serialNum, true, "NA");

    }

    /**
     * Enabling bluetooth
     */
    private void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only begins turning the adapter on, so it may still be off when discovery is
        // requested below; a false result skips scanning for this start command.
        boolean success = mBluetoothAdapter.enable();

        if (success) {

            Logger.debug("MOPHO_SERVICE", "BLUETOOTH ENABLED");
            startBluetoothScanning();

        } else {

            Logger.debug("MOPHO_SERVICE", "ERROR TURNING ON BLUETOOTH");

        }
    }


    /****
     * Method to start bluetooth scanning
     */
    private void startBluetoothScanning() {

        Logger.debug("MOPHO_SERVICE", "START BLUETOOTH SCANNING");
        // Only delegates, so scanning here means classic discovery followed by callback setup in
        // the receiver.
        startBluetoothDiscovery();

    }

    /***
     * Methods to start bluetooth discovery
     */
    private void startBluetoothDiscovery() {

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // Stored in the field that setupScanFilters, the pre-21 callback, onTripStarted,
        // onTripEnded and onDestroy all read.
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Logger.debug("MOPHO_SERVICE", "BLUETOOTH ADAPTER IS NULL");
            return;
        }
        // Cancels a discovery already in progress so that startDiscovery begins a new inquiry.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // The ACTION_FOUND broadcasts from this discovery are what trigger callback setup in the
        // receiver below.
        bluetoothAdapter.startDiscovery();

        // Does not check which device was found: any ACTION_FOUND only builds the scan callback,
        // the filter on API 21+ or leScanCallback below it. Neither starts scanning; onTripStarted
        // does that.
        if (bluetoothReceiver != null) {
            // Dropping the old receiver first keeps repeated start commands from stacking
            // receivers that would each rebuild the callbacks.
            unregisterReceiver(bluetoothReceiver);
        }
        bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                    Logger.debug("MOPHO_SERVICE", "BEACON FOUND");

                    // On API 21 and up, setup goes through setupScanFilters; older versions build
                    // a LeScanCallback inline instead.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Logger.debug("MOPHO_SERVICE", "BLUETOOTH API 21 CALLED");
                        setupScanFilters();
                    } else {

                        Logger.debug("MOPHO_SERVICE", " BEACON MAC :" + beaconMac + ", DEVICE ID :" + serialNum);

                        // Without both values no callback is built, so a later onTripStarted has
                        // nothing to start.
                        if (beaconMac == null || serialNum == null) {
                            Logger.debug("MOPHO_SERVICE", "MAC ID " + beaconMac + ", DEVICE ID :" + serialNum);
                            return;
                        }
                        // checkBluetoothAddress accepts only upper-case, colon-separated form such
                        // as 00:11:22:AA:BB:CC, so the MAC is normalized first and anything still
                        // not in that form is rejected.
                        String newBeaconMac = RucUtils.formatMacAddress(beaconMac);
                        Logger.debug("MOPHO_SERVICE", "formatted mac is :" + newBeaconMac);
                        if (BluetoothAdapter.checkBluetoothAddress(newBeaconMac)) {
                            Logger.debug("MOPHO_SERVICE", "BLUETOOTH API LESS THAN 21 CALLED");
                            // Replaces any earlier callback; this only builds it, and
                            // onTripStarted is what passes it to startLeScan.
                            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                                @Override
                                public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {

                                    Logger.debug("MOPHO_SERVICE", "ON LeSCAN CALLED");

                                    // The patterns and the raw record are both decoded as UTF-8
                                    // and matched by substring search, so either pattern can sit
                                    // anywhere in the record.
                                    String stringA = new String(matchPatternA, StandardCharsets.UTF_8);
                                    String stringB = new String(matchPatternB, StandardCharsets.UTF_8);
                                    String bytesString = new String(bytes, StandardCharsets.UTF_8);

                                    Logger.debug("MOPHO_SERVICE", "Contains1 :" + bytesString.contains(stringA));
                                    Logger.debug("MOPHO_SERVICE", "Contains2 :" + bytesString.contains(stringB));

                                    if (bytesString.contains(stringA) || bytesString.contains(stringB)) {
                                        // Reports detection at once for the trip stored in tripId;
                                        // onTripEnded later sends another report for the same
                                        // trip.
                                        sendTripBeacon(String.valueOf(tripId), vehicleId, true);
                                        beaconFound = true;
                                        if (DriverInsightUtils.isBluetoothEnabled()) {
                                            // Stopping after the first match keeps a single scan
                                            // run from reporting the same beacon repeatedly.
                                            bluetoothAdapter.stopLeScan(leScanCallback);
                                        }
                                    }
                                }
                            };

                        } else {
                            Logger.debug("MOPHO_SERVICE", "INVALID MAC");
                        }

                    }
                } else {
                    Logger.debug("MOPHO_SERVICE", "BLUETOOTH NOT FOUND");
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Filtered to ACTION_FOUND only, so the else branch in onReceive does not run for
        // broadcasts delivered through this registration.
        registerReceiver(bluetoothReceiver, intentFilter);
        Logger.debug("MOPHO_SERVICE", "BLUETOOTH RECEIVER REGISTERED");
    }


    /** below block handles API 21 bluetooth scan */

    @TargetApi(21)
    private void setupScanFilters() {

        // Without an adapter there is nothing to scan with, so the scanner, settings and filters
        // all stay as they were.
        if (bluetoothAdapter == null) {
            Logger.debug("MOPHO_SERVICE", "BLUETOOTH ADAPTER IS NULL");
            return;
        }

        // getBluetoothLeScanner returns null while Bluetooth is off, and onTripStarted then
        // rebuilds through this method before starting.
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Low-latency mode with every match reported, so each advertisement from the beacon
        // reaches onScanResult.
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();
        // A new list on every call stops filters from piling up across repeated ACTION_FOUND
        // broadcasts.
        scanFilters = new ArrayList<>();

        Logger.debug("MOPHO_SERVICE", " BEACON MAC :" + beaconMac + ", DEVICE ID :" + serialNum);

        // Without both values no callback is built. onTripStarted then retries this setup and still
        // finds no callback.
        if (beaconMac == null || serialNum == null) {
            Logger.debug("MOPHO_SERVICE", "MAC ID " + beaconMac + ", DEVICE ID :" + serialNum);
            return;
        }
        String newBeaconMac = RucUtils.formatMacAddress(beaconMac);
        Logger.debug("MOPHO_SERVICE", "formatted mac is :" + newBeaconMac);

        if (BluetoothAdapter.checkBluetoothAddress(newBeaconMac)) {

            // Filters by address only, so the callback sees just this device's results and then
            // checks their record bytes for the patterns.
            ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(newBeaconMac).build();
            scanFilters.add(scanFilter);

            if (scanCallback == null) scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    Logger.debug("MOPHO_SERVICE", "SCAN RESULT FOUND");
                    Logger.debug("MOPHO_SERVICE", String.valueOf(callbackType));
                    Logger.debug("MOPHO_SERVICE", result.toString());

                    String stringA = new String(matchPatternA, StandardCharsets.UTF_8);
                    String stringB = new String(matchPatternB, StandardCharsets.UTF_8);
                    // Same match rule as the pre-21 callback: substring search on the record
                    // decoded as UTF-8.
                    String bytesString = new String(result.getScanRecord().getBytes(), StandardCharsets.UTF_8);


                    Logger.debug("MOPHO_SERVICE", "Contains1 :" + bytesString.contains(stringA));
                    Logger.debug("MOPHO_SERVICE", "Contains2 :" + bytesString.contains(stringB));

                    if (bytesString.contains(stringA) || bytesString.contains(stringB)) {
                        Logger.debug("MOPHO_SERVICE", "SEND REQUEST");
                        sendTripBeacon(String.valueOf(tripId), vehicleId, true);

                        if (DriverInsightUtils.isBluetoothEnabled()) {
                            // Stops this callback's scan after the first match, so one trip start
                            // yields at most one immediate report from here.
                            leScanner.stopScan(scanCallback);
                        }

                        beaconFound = true;
                    }


                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {

                    // Only logged; the settings set no report delay, so results are delivered one
                    // by one to onScanResult.
                    for (ScanResult sc : results) {
                        Logger.debug("MOPHO_SERVICE", "ON BATCH SCAN RESULTS" + sc.toString());

                    }
                }

                @Override
                public void onScanFailed(int errorCode) {

                    // A failed start is only logged and not retried until the next onTripStarted.
                    Logger.debug("MOPHO_SERVICE", "ON SCAN FAILED ERROR: " + errorCode);
                }
            };
        } else {
            Logger.debug("MOPHO_SERVICE", "INVALID MAC");
        }

    }

    private NotificationManager getNotificationManager() {
        // Fetched once and cached for later notification channel calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public void onTripStarted(long tripStartTime, int tripNumber) {

        Logger.debug("MOPHO_SERVICE", "TRIP STARTED");
        // Stored before scanning starts, so reports sent from the scan callbacks carry this trip's
        // number.
        tripId = tripNumber;

        // On API 21 and up the scan starts only when Bluetooth is on and the scanner, settings and
        // callback all exist; otherwise setupScanFilters runs and the same checks are tried once
        // more. For example, if an ACTION_FOUND arrived while Bluetooth was off, leScanner is
        // null, so setup reruns and gets a scanner now that Bluetooth is on.
        if (Build.VERSION.SDK_INT >= 21) {

            if (DriverInsightUtils.isBluetoothEnabled()) {
                if (leScanner != null) {

                    if (scanSettings != null) {

                        if (scanCallback != null) {
                            leScanner.startScan(scanFilters, scanSettings, scanCallback);
                        } else {
                            Logger.debug("MOPHO_SERVICE", "mLESCANNER NULL");
                            setupScanFilters();

                            if (DriverInsightUtils.isBluetoothEnabled()) {
                                if (leScanner != null) {

                                    if (scanSettings != null) {

                                        if (scanCallback != null) {
                                            leScanner.startScan(scanFilters, scanSettings, scanCallback);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.debug("MOPHO_SERVICE", "mLESCANNER NULL");
                        setupScanFilters();

                        if (DriverInsightUtils.isBluetoothEnabled()) {
                            if (leScanner != null) {

                                if (scanSettings != null) {

                                    if (scanCallback != null) {
                                        leScanner.startScan(scanFilters, scanSettings, scanCallback);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Logger.debug("MOPHO_SERVICE", "mLESCANNER NULL");
                    setupScanFilters();

                    if (DriverInsightUtils.isBluetoothEnabled()) {
                        if (leScanner != null) {

                            if (scanSettings != null) {

                                if (scanCallback != null) {
                                    leScanner.startScan(scanFilters, scanSettings, scanCallback);
                                }
                            }
                        }
                    }
                }

            } else {
                Logger.debug("MOPHO_SERVICE", "mLESCANNER NULL");
                setupScanFilters();

                if (DriverInsightUtils.isBluetoothEnabled()) {
                    if (leScanner != null) {

                        if (scanSettings != null) {

                            if (scanCallback != null) {
                                leScanner.startScan(scanFilters, scanSettings, scanCallback);
                            }
                        }
                    }
                }
            }

        } else {

            // Before API 21 nothing is rebuilt here, so scanning starts only if an ACTION_FOUND
            // broadcast has already built leScanCallback.
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }

    }

    @Override
    public void onSpeedingStarted(long startTime, float thresholdMps) {
        Logger.debug("MOPHO_SERVICE", "SPEEDING STARTED");
    }

    @Override
    public void onSpeedingEnded(long crumbTime, int durationSecs, float distanceKm, float maxSpeedKmph) {
        Logger.debug("MOPHO_SERVICE", "SPEEDING ENDED");
    }

    @Override
    public void onIdlingStarted(long startTime) {
        Logger.debug("MOPHO_SERVICE", "IDLING STARTED");
    }

    @Override
    public void onIdlingEnded(long crumbTime, int durationSecs) {
        Logger.debug("MOPHO_SERVICE", "IDLING ENDED");

    }

    @Override
    public void onHardBraking(long crumbTime, int initialSpeed, int finalSpeed) {
        Logger.debug("MOPHO_SERVICE", "onHardBraking");
    }

    @Override
    public void onTripEnded(long endTime, int tripNumber, float distanceKm, int durationSecs) {
        Logger.debug("MOPHO_SERVICE", "TRIP ENDED");
        // Taken from the end event, so the final report carries this trip's number.
        tripId = tripNumber;

        if (Build.VERSION.SDK_INT >= 21) {
            if (DriverInsightUtils.isBluetoothEnabled()) {
                // Stops the scan only while the adapter reports STATE_ON; otherwise it only logs.
                if (leScanner != null && bluetoothAdapter.getState() == (BluetoothAdapter.STATE_ON)) {
                    if (scanCallback != null) {
                        leScanner.stopScan(scanCallback);
                    } else {
                        Logger.debug("MOPHO_SERVICE", "TRIP END : MLESCANNER NULL");
                    }
                } else {
                    Logger.debug("MOPHO_SERVICE", "TRIP END : MLESCANNER NULL");
                }
            } else {
                Logger.debug("MOPHO_SERVICE", "TRIP END : MLESCANNER NULL");
            }

        } else {
            if (DriverInsightUtils.isBluetoothEnabled()) {
                if (bluetoothAdapter != null && leScanCallback != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }

        }

        // Reports true if any match was seen since the last end-of-trip report, else false. For
        // example, a match mid-trip gives a true report at the match and another true one here,
        // and a trip with no match gives a single false report.
        if (beaconFound) {
            sendTripBeacon(String.valueOf(tripId), vehicleId, true);
        } else {
            sendTripBeacon(String.valueOf(tripId), vehicleId, false);
        }
        beaconFound = false;

        // The Mopho client is torn down at every trip end; in this class only onStartCommand sets
        // it up again, through manageMopho.
        MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize(true);

    }


    @Override
    public void onHardAcceleration(long crumbTime, int initialSpeed, int finalSpeed) {
        Logger.debug("MOPHO_SERVICE", "onHardAcceleration");
    }

    @Override
    public void onSpeedUpdated(float speedMps) {
        Logger.debug("MOPHO_SERVICE", "onSpeedUpdated");
    }

    public static boolean isRunning() {
        // Reads the static flag, so it reflects the last onCreate, onStartCommand or onDestroy of
        // any instance.
        return running;
    }


    public void startForegroundNotification() {

        // From API 26, a notification must name an existing channel, so one is created here before
        // the notification is posted.
        if (Build.VERSION.SDK_INT >= 26) {

            // Channel "20" and notification id 10 are fixed, so repeated calls reuse one channel
            // and replace one notification.
            String channelId = "20";

            Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_generic_logo_u)
                    .setAutoCancel(true)
                    .setColor(Color.parseColor("#4A4242"))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.evvivan_service));

            String channelName = getString(R.string.app_name);
            String channelDescription = getString(R.string.evvivan_service);

            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(channelDescription);
            NotificationManager notificationManager = getNotificationManager();
            notificationManager.createNotificationChannel(notificationChannel);

            Intent notificationIntent = new Intent(this, ParentActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Tapping the notification opens ParentActivity as a launcher entry point; request
            // code and flags are both 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            NotificationManagerCompat.from(this).notify(10, notification);
            // Uses the same id 10 as the notify call above, so startForeground takes over that
            // notification rather than adding a second one.
            startForeground(10, notification);
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_generic_logo_u)
                    .setAutoCancel(true)
                    .setColor(Color.parseColor("#4A4242"))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.evvivan_service));

            Intent notificationIntent = new Intent(this, ParentActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            mBuilder.setContentIntent(pendingIntent);

            Notification notification = mBuilder.build();
            NotificationManagerCompat.from(this).notify(10, notification);
            // Builds a second Notification from the same builder; it has the same content and the
            // same id 10 as the one just posted.
            startForeground(10, mBuilder.build());
        }
    }

    public void stopForegroundNotification() {
        // Passing true removes the foreground notification as well.
        stopForeground(true);
    }

    private void sendTripBeacon(String tripNumber, String vehicleId, boolean isBeaconDetected) {

        // Each report is stored as a BeaconTripUpdate row and also queued as a
        // BeaconUpdateRequest, with the detection flag sent as the text "true" or "false".
        final BeaconTripUpdate beaconTripUpdate = new BeaconTripUpdate();

        beaconTripUpdate.tripNumber = tripNumber;
        beaconTripUpdate.vehicleId = vehicleId;
        beaconTripUpdate.beaconDetected = String.valueOf(isBeaconDetected);
        // The token comes from stored preferences; TripBeaconUpdateService.sendBeaconUpdate sends
        // nothing for a row without one.
        beaconTripUpdate.token = PreferencesStore.getInstance(RUCApplication.getAppContext()).getUserToken();

        DatabaseManager.getInstance().save(beaconTripUpdate);

        BeaconUpdateRequest request = new BeaconUpdateRequest(tripNumber, vehicleId, String.valueOf(isBeaconDetected), null);
        CommunicationService.getInstance().enqueue(request);

    }
}
