/*
 * Makes sure Bluetooth is on, asking the user when it is off, and then starts classic device
 * discovery with a receiver for found devices. Each found device starts a low-latency BLE scan
 * with an empty filter list, and its results go to scanCallback. The callback logs each result and
 * checks whether the scan record, decoded as UTF-8, contains each of two decoded byte markers.
 * onPause stops the scan and onDestroy unregisters the receiver.
 */
package com.evvivan.ruc;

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
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BluetoothBeacon extends AppCompatActivity {
    /**
     * Matches the enable-Bluetooth request in onCreate to its answer in onActivityResult.
     */
    private int enableRequestCode=1;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private ScanSettings scanSettings;
    private List<ScanFilter> scanFilters;
    private BroadcastReceiver broadcastreceiver;
    byte[] firstFilterBytes={};
    byte[] secondFilterBytes={};

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED counts as a refusal; any other result code starts the scan.
        if(requestCode==enableRequestCode) {
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, "The user decided to deny bluetooth access", Toast.LENGTH_LONG).show();
            else
                startBeaconScan();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            finish();
        }else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, enableRequestCode);
        }else
            startBeaconScan();

    }

    @Override
    protected void onPause() {
        // the scanner only exists once a device has been found
        if (scanner != null)
            scanner.stopScan(scanCallback);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // the receiver exists once a scan has been started
        if (broadcastreceiver != null)
            unregisterReceiver(broadcastreceiver);
        super.onDestroy();
    }
    private void startBeaconScan(){
        // startDiscovery returns whether discovery began, and that value is only logged.
        Log.d("test","discovery :"+bluetoothAdapter.startDiscovery());
        broadcastreceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(BluetoothDevice.ACTION_FOUND.equals(action)){
                    // Each found device builds new settings and calls startScan again with the
                    // same callback. An empty filter list means every advertisement is reported.
                    scanner=bluetoothAdapter.getBluetoothLeScanner();
                    scanSettings=new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    scanFilters=new ArrayList<>();
                    scanner.startScan(scanFilters,scanSettings,scanCallback);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d("test","device is :"+device.getAddress());
                }
            }};
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is kept in a field, so onDestroy can unregister it.
        registerReceiver(broadcastreceiver, intentFilter);

    }
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                Log.i("ScanResult - Results", result.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e("Scan Failed", "Error Code: " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.i("callbackType", String.valueOf(callbackType));
            Log.i("result", result.toString());
            // The markers and the raw record bytes are compared as UTF-8 text with a plain
            // substring test. The two results are only logged.
            String s1=new String(firstFilterBytes,StandardCharsets.UTF_8);
            String s2=new String(secondFilterBytes,StandardCharsets.UTF_8);
            byte[] scanBytes=result.getScanRecord().getBytes();
            String scanData=new String(scanBytes, StandardCharsets.UTF_8);
            boolean containsFirst=scanData.contains(s1);
            boolean containsSecond=scanData.contains(s2);
            Log.d("data","Contains1 :"+containsFirst);
            Log.d("data","Contains2 :"+containsSecond);
        }
    };
}
