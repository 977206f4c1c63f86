package com.evvivan.ruc.childadapter;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.LocationUtils;
import com.evvivan.ruc.R;
import com.evvivan.ruc.fif.utility.LocationListener2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, SensorEventListener
{

    private boolean locationUpdatesEnabled = false;

    LocationListener2 listener;

    public Context context;

    public boolean active = false;

    // Client used to interact with Google Play services
    GoogleApiClient apiClient;

    // Request and timings for Location updates
    private LocationRequest locationRequest;

    Location cachedLocation;

    /*
    * Sensor related variables
    */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private float[] accelValues;

    private float[] magValues;

    // Gravity rotational data
    private float[] rotationMatrix;
    private float[] inclinationMatrix;

    // Bearing from sensor
    private float orientation[];

    // Heading from the sensors, in degrees
    public int direction;

    // Bearing reported with the last location update
    public int bearing;

    private double computedBearing;

    // Boolean to indicate if device has magnetic sensor
    public boolean hasMagnetometer;

    private boolean sensorsRegistered;

    private Location lastKnownLocation = null;

    private long updateInterval = 5000L;

    // When set, the destination is replaced by a fixed demo point
    public boolean demoMode = false;

    public LocationTracker(Context c)
    {
        this.context = c;

        initClient();
    }

    /**
     * This method will start the GPS coordinate retrieval process
     */
    public void initClient()
    {
        locationUpdatesEnabled = true;
        
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);

        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();

        initSensors();
        apiClient.connect();
        if (cachedLocation == null) {

            if (LocationUtils.canFetchLocation(context)) {
                Toast.makeText(context,"Fetching location,  please try again", Toast.LENGTH_SHORT).show();
            } else {
                return;
            }
        }
    }

    public void setListener(LocationListener2 cl)
    {
        this.listener = cl;
    }

    /**
     * Initialize the sensors required for bearing. This method is called when the client is initialized
     */
    private void initSensors()
    {
        accelValues = new float[3];
        magValues = new float[3];
        rotationMatrix = new float[9];
        inclinationMatrix = new float[9];
        orientation = new float[3];

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (magnetometer == null) {
            hasMagnetometer = false;
        } else {
            hasMagnetometer = true;
        }
    }

    public void disconnectClient(){
        apiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult rs) {

        if(rs.hasResolution())
        {
            // Request a dialog to show the user the error
            try {
                rs.startResolutionForResult((Activity)context ,9000);
            } catch (IntentSender.SendIntentException ie) {
                ie.printStackTrace();
            }

        }
        else
        {
            Toast.makeText(context, rs.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Nothing crucial as connectivity is not really required.
    }

    @Override
    public void onLocationChanged(Location location)
    {
        bearing = (int) location.getBearing();

        String retrievedCoordinates = "Updated Location: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());

        location.setBearing(computeBearing());
        lastKnownLocation = location;


        if(listener == null)
        {
            apiClient.disconnect();
            return;
        }
        listener.onLocationUpdated(location);
    }

    /**
     * This method is a generic family call back supplied by the Interface SensorEventListener
     */
    @Override
    public void onSensorChanged(SensorEvent evt) {
        switch(evt.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelValues = LocationUtils.applyLowPassFilter(evt.values.clone(), accelValues);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magValues = LocationUtils.applyLowPassFilter(evt.values.clone(), magValues);
                break;
        }

        if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelValues, magValues)) {
            SensorManager.getOrientation(rotationMatrix, orientation);

            double degree = Math.toDegrees(orientation[0]);

            if(degree < 0)
            {
                degree += 360;
            }

            direction = (int) degree;

            if(listener!=null)
            {
                listener.setDirection(degree);
            }
        }
    }

    /**
     * This method is a generic family call back supplied by the Interface SensorEventListener
     */
    @Override
    public void onAccuracyChanged (Sensor sensor, int i) {}

    // Prefers the bearing of the last location update and falls back to the sensor heading
    private int computeBearing()
    {
        if (bearing!=0)
        {
            computedBearing = bearing;
        }
        else
        {
            computedBearing = direction;
        }
        return (int) computedBearing;
    }


    /*
     	*  Function added to stop sensors
     	*/
    public void stopSensors()
    {
        unregisterSensors();
    }

    /*
    *  Function added to start sensors
    */
    public void startSensors()
    {
        registerSensors();
    }

    /*
    * Function added to register sensor listeners
    */
    private void registerSensors() {
        if (sensorsRegistered)
        {
            return;
        }

        if (hasMagnetometer) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(LocationTracker.this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            sensorsRegistered = true;
        }
    }

    /*
    * Function added to unregister sensor listeners
    */
    private void unregisterSensors() {

        if (hasMagnetometer)
        {
            sensorManager.unregisterListener(LocationTracker.this, accelerometer);
            sensorManager.unregisterListener(LocationTracker.this, magnetometer);
            sensorsRegistered = false;
        }
    }

    @Override
    public void onConnected(Bundle dataBundle)
    {
        // Initialize the location request
        if(locationRequest == null)
        {
            // Create our standard default location request
            locationRequest = LocationRequest.create();

            // Set the update interval
            locationRequest.setInterval(updateInterval);

            // Set the priority (high accuracy)
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Set the update fastest interval
            locationRequest.setFastestInterval(1000L);
        }

        cachedLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if(locationUpdatesEnabled)
        {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }

        if(cachedLocation == null)
        {
            Toast.makeText(context, "No location found", Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(listener != null)
            {
                listener.onLocationUpdated(cachedLocation);
            }
        }

    }

    public Location getLastKnownLocation(){
        return lastKnownLocation;
    }

    public void handleNetworkCheck(boolean isReceiverRegistered, Runnable r) {
        // Check Network Receiver
        if ((isReceiverRegistered)) {
            retry(r);
            ActivityUiManager.getInstance().showMessage(R.string.no_network_msg);
        } else {
            ActivityUiManager.getInstance().hideMessage();
        }
    }

    // The AR screen reads the sensors itself while it is open
    public void onCameraRequested() {
        stopSensors();
    }

    public void retry(Runnable r){

    }
}
