/*
 * onCreate registers receivers for Bluetooth state and location provider changes and marks the
 * service running. onStartCommand stores the beacon MAC and serial number from the intent, goes
 * foreground and starts classic discovery. onDestroy stops the LE scans while Bluetooth is on,
 * unregisters every receiver and leaves the foreground. beaconMac, serialNumber, scanCallback,
 * leScanCallback and the handler are shared between the service and its anonymous callbacks. A
 * scan result matches when its record, read as UTF-8 text, contains either of two fixed byte
 * markers.
 */
package com.evvivan.ruc.mopho;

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
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evvivan.framework.gps.GpsLocationReceiver;
import com.evvivan.framework.utils.Logger;
import com.evvivan.mopho.MophoClient;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Foreground service that watches for the beacon named in its start intent. Classic discovery runs
 * first; an ACTION_FOUND sets up an LE scan filtered to the beacon address. A matching
 * advertisement initializes MophoClient through DriverInsightUtils.setupMophoClient, and a non-matching
 * one schedules MophoClient deinitialization two minutes later.
 */
public class MophoBeaconService extends Service
{
    /**
     * Set to the live service in onCreate and cleared in onDestroy, so it is null whenever no
     * instance exists.
     */
    public static MophoBeaconService instance = null;

    /**
     * Read through isRunning; true from onCreate, and again on every start command, until
     * onDestroy sets it false.
     */
    public static boolean running = false;

    /**
     * Created on the first onStartCommand, on the main thread; the scan callbacks post
     * deinitializeMophoRunnable to it and remove it again on a match.
     */
    private Handler handler = null;

    /**
     * onBind hands out this binder; LocalBinder adds no members, so a bound client gets nothing
     * beyond the Binder itself.
     */
    private final LocalBinder binder = new LocalBinder();

    /**
     * Twenty fixed bytes whose UTF-8 text is searched for in each scan record; finding this or
     * beaconMarker counts as a match.
     */
    byte[] deviceIdMarker = {(byte) 0x44, (byte) 0x41, (byte) 0x4e, (byte) 0x4c, (byte) 0x41,
        (byte) 0x57, (byte) 0x44, (byte) 0x72, (byte) 0x69, (byte) 0x76, (byte) 0x65,
        (byte) 0x72, (byte) 0x49, (byte) 0x44, (byte) 0x44, (byte) 0x65, (byte) 0x76,
        (byte) 0x69, (byte) 0x63, (byte) 0x65};

    /**
     * Second 20-byte marker, used the same way as deviceIdMarker.
     */
    byte[] beaconMarker = {(byte) 0x44, (byte) 0x41, (byte) 0x4e, (byte) 0x4c, (byte) 0x41,
        (byte) 0x57, (byte) 0x5f, (byte) 0x42, (byte) 0x65, (byte) 0x61, (byte) 0x63,
        (byte) 0x6f, (byte) 0x6e, (byte) 0x47, (byte) 0x65, (byte) 0x6e, (byte) 0x30,
        (byte) 0x32, (byte) 0x30, (byte) 0x33};

    /**
     * Assigned in startBluetoothDiscovery and null until then, which BluetoothStateReceiver checks
     * before restarting discovery.
     */
    private BluetoothAdapter bluetoothAdapter;

    BluetoothStateReceiver bluetoothStateReceiver;

    GpsLocationReceiver gpsLocationReceiver;

    /**
     * Tracks whether discoveryReceiver is registered, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    /**
     * Callback of the pre-API-21 scan; the previous one is stopped before a new one replaces it.
     */
    BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Only ever assigned from bluetoothAdapter, so a non-null scanner means the adapter is
     * non-null too.
     */
    private BluetoothLeScanner leScanner;

    /**
     * Rebuilt on every ACTION_FOUND and holds at most one filter, on the formatted beacon address.
     */
    private List<ScanFilter> scanFilters;

    private ScanSettings scanSettings;

    /**
     * Non-null while an API 21 scan is running; it is cleared on scan failure, when Bluetooth
     * turns on and in onDestroy, so the next found device can start a fresh scan.
     */
    ScanCallback scanCallback;

    /**
     * Filled lazily by getNotificationManager.
     */
    private NotificationManager notificationManager;

    /**
     * Replaced on every startBluetoothDiscovery call; receiverRegistered says whether the current
     * object is registered.
     */
    BroadcastReceiver discoveryReceiver;

    /**
     * Taken from the "beacon_mac" extra on each start command and cleared in onDestroy; it and
     * serialNumber must both be non-null before a filter is built or the client is set up.
     */
    String beaconMac;

    /**
     * Taken from the "serial_num" extra and passed to DriverInsightUtils.setupMophoClient on a
     * match.
     */
    String serialNumber;

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        Logger.log("MOPHO_BEACON_SERVICE", "MOPHO BEACON SERVICE ON CREATE CALLED");
        bluetoothStateReceiver = new BluetoothStateReceiver();
        IntentFilter bluetoothStateFilter = new IntentFilter(
            BluetoothAdapter.ACTION_STATE_CHANGED);
        // Both receivers registered here are unregistered without a check in onDestroy; onCreate
        // runs once per service instance, so each is registered exactly once.
        registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);
        Logger.log("TAG,", "BLUETOOTH STATE RECEIVER REGISTERED");
        gpsLocationReceiver = new GpsLocationReceiver();
        IntentFilter locationReceiverFilter = new IntentFilter(
            LocationManager.PROVIDERS_CHANGED_ACTION);
        locationReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(gpsLocationReceiver, locationReceiverFilter);
        Logger.log("TAG,", "GPS LOCATION RECEIVER RECEIVER REGISTERED");
        running = true;
    }

    @Override
    public void onDestroy()
    {
        running = false;
        Logger.log("MOPHO_BEACON_SERVICE", "service destroyed");
        beaconMac = null;
        serialNumber = null;
        // The adapter is non-null whenever leScanner is; the scan is stopped only while Bluetooth
        // is on.
        if (leScanner != null)
        {
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
            {
                leScanner.stopScan(scanCallback);
            }
        }
        scanCallback = null;
        // The null check comes first, so the adapter is not read when no pre-API-21 scan was
        // started.
        if (leScanCallback != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
        {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
        // The discovery receiver is not registered when no adapter was found, hence the flag
        // check.
        if (receiverRegistered) unregisterReceiver(discoveryReceiver);
        receiverRegistered = false;
        unregisterReceiver(bluetoothStateReceiver);
        unregisterReceiver(gpsLocationReceiver);
        // Also removes the notification, since stopForegroundNotification passes true.
        stopForegroundNotification();
        this.instance = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.log("MOPHO_BEACON_SERVICE", "MOPHO SERVICE ON START COMMAND CALLED");
        // A null intent arrives when the system recreates this sticky service after killing it; no
        // ids are read and no scanning starts.
        if (intent == null)
        {
            Logger.log("MOPHO_BEACON_SERVICE", "INTENT FOR SERVICE IS NULL");
            return START_REDELIVER_INTENT;
        }
        // Each start command overwrites both ids and restarts discovery, so the latest intent
        // decides which beacon is watched.
        beaconMac = intent.getStringExtra("beacon_mac");
        serialNumber = intent.getStringExtra("serial_num");

        Logger.log("MOPHO_BEACON_SERVICE", "MAC:" + beaconMac + ", SERIAL :" + serialNumber);
        showForegroundNotification();
        startScanning();
        // Created after startScanning, but discoveryReceiver, which uses it, is called on the main
        // thread only after this method has returned.
        if (handler == null) handler = new Handler();
        running = true;
        // START_STICKY asks the system to recreate the service after it is killed, delivering the
        // null intent handled above.
        return START_STICKY;
    }

    private void startBluetoothDiscovery()
    {
        final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext()
            .getSystemService(
                Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Devices without Bluetooth return a null adapter; discovery is then skipped and no
        // receiver is registered.
        if (bluetoothAdapter == null)
        {
            Logger.log("MOPHO_BEACON_SERVICE", "BLUETOOTH ADAPTER IS NULL");
            return;
        }
        // An ongoing discovery is cancelled so that startDiscovery begins a fresh one.
        if (bluetoothAdapter.isDiscovering())
        {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
        // The old receiver is unregistered before a new object is assigned to discoveryReceiver;
        // otherwise it could never be unregistered later.
        if (receiverRegistered)
        {
            unregisterReceiver(discoveryReceiver);
            receiverRegistered = false;
        }
        discoveryReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // ACTION_FOUND fires for every discovered device, not only the beacon; on API 21
                // and later the first one builds and starts the LE scan.
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
                {
                    Logger.log("MOPHO_BEACON_SERVICE", "BEACON FOUND");
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        Logger.log("MOPHO_BEACON_SERVICE", "BLUETOOTH API 21 CALLED");
                        // The scanner, settings and filter list are rebuilt on every ACTION_FOUND,
                        // even when a running scan is kept below.
                        leScanner = bluetoothAdapter.getBluetoothLeScanner();

                        // Low-latency mode, with every matching advertisement reported as it
                        // arrives.
                        scanSettings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .build();

                        scanFilters = new ArrayList<>();
                        Logger.log("MOPHO_BEACON_SERVICE",
                            " BEACON MAC :" + beaconMac + ", DEVICE ID :" + serialNumber);

                        if (beaconMac != null && serialNumber != null)
                        {
                            // checkBluetoothAddress accepts only upper-case, colon-separated
                            // addresses such as 00:11:22:AA:BB:CC, so the stored MAC is formatted
                            // first; an invalid result starts no scan.
                            String mac = RucUtils.formatMacAddress(beaconMac);
                            Logger.log("MOPHO_BEACON_SERVICE", "formatted mac is :" + mac);
                            if (BluetoothAdapter.checkBluetoothAddress(mac))
                            {
                                ScanFilter scanFilter = new ScanFilter.Builder()
                                    .setDeviceAddress(mac)
                                    .build();
                                scanFilters.add(scanFilter);
                            }
                            else
                            {
                                return;
                            }
                        }
                        else
                        {
                            // Missing ids also start no scan, and no deinitialization is posted.
                            return;
                        }

                        // A running scan is kept: restarting it for every found device would
                        // exceed the limit of five scan starts in 30 seconds.
                        if (scanCallback != null)
                        {
                            return;
                        }
                        scanCallback = new ScanCallback()
                        {
                            @Override
                            public void onBatchScanResults(List<ScanResult> results)
                            {
                                // Batch results are only logged; with no report delay set, matches
                                // arrive through onScanResult instead.
                                Iterator<ScanResult> iterator = results.iterator();
                                while (iterator.hasNext())
                                {
                                    ScanResult next = iterator.next();
                                    Logger.log("MOPHO_BEACON_SERVICE",
                                        "ON BATCH SCAN RESULTS" + next.toString());
                                }
                            }

                            @Override
                            public void onScanFailed(int errorCode)
                            {
                                Logger.log("MOPHO_BEACON_SERVICE", "ON SCAN FAILED ERROR: " + errorCode);
                                // The next found device starts a new scan.
                                scanCallback = null;
                                // Posts a deinitialization 120000 ms out, which a later match
                                // removes again.
                                handler.postDelayed(deinitializeMophoRunnable,2 * 60 * 1000);
                            }

                            @Override
                            public void onScanResult(int callbackType, ScanResult result)
                            {
                                Logger.log("MOPHO_BEACON_SERVICE", "SCAN RESULT FOUND");
                                Logger.log("MOPHO_BEACON_SERVICE", String.valueOf(callbackType));
                                Logger.log("MOPHO_BEACON_SERVICE", result.toString());
                                String idDevice = new String(deviceIdMarker,StandardCharsets.UTF_8);
                                String idBeacon = new String(beaconMarker,StandardCharsets.UTF_8);
                                // The raw advertisement bytes are read as UTF-8 text so that
                                // String.contains can find either marker anywhere in them.
                                String record = new String(result.getScanRecord().getBytes(), StandardCharsets.UTF_8);
                                Logger.log("MOPHO_BEACON_SERVICE","Contains1 :"+record.contains(idDevice));
                                Logger.log("MOPHO_BEACON_SERVICE","Contains2 :"+record.contains(idBeacon));
                                // Either marker counts as a match and cancels pending
                                // deinitializations. The client is set up only once both ids are
                                // known and MophoClient is not yet initialized.
                                if (record.contains(idDevice) || record.contains(idBeacon))
                                {
                                    handler.removeCallbacks(deinitializeMophoRunnable);
                                    if (!MophoClient.isInitialized())
                                    {
                                        if (serialNumber != null && beaconMac != null)
                                        {
                                            Logger.log("MOPHO_BEACON_SERVICE", "MANAGE MOPHO CALLED");
                                            DriverInsightUtils
                                                .setupMophoClient(serialNumber, true, beaconMac);
                                        }
                                    }
                                }else
                                {
                                    // Each non-matching result posts another copy; three such
                                    // results followed by a match leave three pending postings,
                                    // and removeCallbacks removes all of them.
                                    handler.postDelayed(deinitializeMophoRunnable,2 * 60 * 1000);
                                }
                            }
                        };
                        // The filter limits results to the beacon address, so non-matches are that
                        // device's advertisements lacking both markers.
                        leScanner.startScan(scanFilters, scanSettings, scanCallback);
                    }
                    else
                    {
                        Logger.log("MOPHO_BEACON_SERVICE", "BLUETOOTH API LESS THAN 21 CALLED");
                        // Only one pre-API-21 scan runs at a time: the previous callback is
                        // stopped before it is replaced.
                        if (leScanCallback != null)
                        {
                            bluetoothAdapter.stopLeScan(leScanCallback);
                        }
                        leScanCallback = new BluetoothAdapter.LeScanCallback()
                        {
                            @Override
                            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
                            {
                                Logger.log("MOPHO_BEACON_SERVICE","ON LeSCAN CALLED");
                                String idDevice = new String(deviceIdMarker,StandardCharsets.UTF_8);
                                String idBeacon = new String(beaconMarker,StandardCharsets.UTF_8);
                                String record = new String(scanRecord, StandardCharsets.UTF_8);
                                Logger.log("MOPHO_BEACON_SERVICE","Contains1 :"+record.contains(idDevice));
                                Logger.log("MOPHO_BEACON_SERVICE","Contains2 :"+record.contains(idBeacon));
                                // Unlike the API 21 path, a match removes pending
                                // deinitializations only when the client is already initialized.
                                if (record.contains(idDevice) || record.contains(idBeacon))
                                {
                                    Logger.log("MOPHO_BEACON_SERVICE","device id :"+device.getAddress().toString());
                                    if(!MophoClient.isInitialized()) {
                                        if (serialNumber != null && beaconMac != null) {
                                            Logger.log("MOPHO_BEACON_SERVICE", "MANAGE MOPHO CALLED");
                                            DriverInsightUtils.setupMophoClient(serialNumber, true, beaconMac);
                                        }
                                    }else{
                                        // A match while the client is up cancels every pending
                                        // deinitialization of deinitializeMophoRunnable.
                                        handler.removeCallbacks(deinitializeMophoRunnable);
                                    }
                                }else{
                                    // This scan has no address filter, so an advertisement from
                                    // any nearby LE device without a marker posts another
                                    // deinitialization.
                                    handler.postDelayed(deinitializeMophoRunnable,2 * 60 * 1000);
                                }

                            }
                        };
                        bluetoothAdapter.startLeScan(leScanCallback);
                    }

                }
                else
                {
                    handler.postDelayed(deinitializeMophoRunnable,2 * 60 * 1000);
                    Logger.log("MOPHO_BEACON_SERVICE", "Invalid mac address");
                }
            }
        };
        // A new receiver object is built on each call and replaces the previously registered one.
        IntentFilter deviceFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, deviceFoundFilter);
        Logger.log("MOPHO_BEACON_SERVICE", "BLUETOOTH RECEIVER REGISTERED");
        // Set only after registration, so onDestroy and the next discovery call unregister exactly
        // the receiver that was registered.
        receiverRegistered = true;

    }

    /**
     * Looks the system service up once and reuses it.
     */
    private NotificationManager getNotificationManager()
    {
        if (notificationManager == null)
        {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Static, so callers can check it without a service reference; it reports the flag kept by
     * onCreate, onStartCommand and onDestroy.
     */
    public static boolean isRunning()
    {
        return running;
    }

    private void startScanning()
    {
        Logger.log("MOPHO_BEACON_SERVICE", "START BLUETOOTH SCANNING");
        startBluetoothDiscovery();
    }

    public class LocalBinder extends Binder
    {
    }

    /**
     * Posted and removed through handler; because every posting uses this same object, one
     * removeCallbacks call cancels all of them, and a run deinitializes MophoClient without
     * checking isInitialized.
     */
    private Runnable deinitializeMophoRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            Logger.log("MOPHO_BEACON_SERVICE", "DEINTIALIZE CALLED");
            MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize(true);
        }
    };

    /**
     * Passing true also removes the notification shown by showForegroundNotification.
     */
    public void stopForegroundNotification() {
        stopForeground(true);
    }

    /** Shows the foreground notification for this beacon scanning service. */

    public void showForegroundNotification()
    {
        // From Android O a notification needs a channel, so channel "20" is created before the
        // notification is posted; creating the same channel id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Notification.Builder builder = new Notification.Builder(this,
                "20")
                .setSmallIcon(R.drawable.ic_generic_logo_u)
                .setAutoCancel(true)
                .setColor(Color.parseColor("#4A4242"))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.evvivan_service));

            String appName = getString(R.string.app_name);
            String desc = getString(R.string.evvivan_service);
            NotificationChannel channel = new NotificationChannel(
                "20", appName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(desc);

            getNotificationManager().createNotificationChannel(channel);

            Intent notificationIntent = new Intent(this, ParentActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 and no flags, so an equivalent existing PendingIntent is reused.
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            builder.setContentIntent(intent);
            Notification notification = builder.build();
            NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
            // notify and startForeground use the same id 10, so one notification is shown, not
            // two.
            nmc.notify(10, notification);
            startForeground(10, notification);
        }
        else
        {
            // Below Android O the channel id given to the compat builder is ignored.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                "20")
                .setSmallIcon(R.drawable.ic_generic_logo_u)
                .setAutoCancel(true)
                .setColor(Color.parseColor("#4A4242"))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.evvivan_service));
            Intent notificationIntent = new Intent(this, ParentActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            builder.setContentIntent(intent);
            NotificationManagerCompat nmc = NotificationManagerCompat.from(this);
            nmc.notify(10, builder.build());
            startForeground(10, builder.build());
        }
    }

    /**
     * Restarts the discovery, whose results reach discoveryReceiver, when Bluetooth is switched on.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Logger.log("MOPHO_BEACON_SERVICE", "BLUETOOTH STATE " + state);
            // bluetoothAdapter stays null until startBluetoothDiscovery has run, so state changes
            // before the first start command are ignored.
            if (state == BluetoothAdapter.STATE_ON && bluetoothAdapter != null)
            {
                // Scans do not survive Bluetooth being switched off, so the next found device
                // starts a new one.
                if (leScanner != null && scanCallback != null) leScanner.stopScan(scanCallback);
                scanCallback = null;
                // The current discoveryReceiver stays registered, so new ACTION_FOUND broadcasts
                // reach it and start a new LE scan.
                bluetoothAdapter.startDiscovery();
            }
        }
    }
}
