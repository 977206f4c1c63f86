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
import com.google.android.gms.common.api.d_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.g_2;
import com.google.android.gms.location.h_2;

public class LocationTracker implements d_2.b_2, d_2.c_2, g_2, SensorEventListener
{

    private boolean locationUpdatesEnabled = false;

    LocationListener2 listener;

    public Context context;

    public boolean active = false;

    // Client used to interact with Google Play services
    d_2 apiClient;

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
        
        d_2.a_2 builder = new d_2.a_2(context);
        builder.a((com.google.android.gms.common.api.a_2) h_2.c);

        builder.a((d_2.b_2) this);
        builder.a((d_2.c_2) this);
        apiClient = builder.a();

        initSensors();
        apiClient.a();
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
        apiClient.b();
    }

    @Override
    public void a(ConnectionResult rs) {

        if(rs.e())
        {
            // Request a dialog to show the user the error
            try {
                rs.a((Activity)context ,9000);
            } catch (IntentSender.SendIntentException ie) {
                ie.printStackTrace();
            }

        }
        else
        {
            Toast.makeText(context, rs.b(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void a(int i) {
        // Nothing crucial as connectivity is not really required.
    }

    @Override
    public void onLocationChanged(Location location)
    {
        bearing = (int) location.getBearing();

        String retrievedCoordinates = "Updated Location: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());

        location.setBearing(computeBearing());


        if(listener == null)
        {
            apiClient.b();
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
    public void d(Bundle dataBundle)
    {
        // Initialize the location request
        if(locationRequest == null)
        {
            // Create our standard default location request
            locationRequest = LocationRequest.c();

            // Set the update interval
            locationRequest.b(updateInterval);

            // Set the priority (high accuracy)
            locationRequest.a(100);

            // Set the update fastest interval
            locationRequest.a(1000L);
        }

        h_2.d.a(apiClient);

        if(locationUpdatesEnabled)
        {
            h_2.d.a(apiClient, locationRequest, this);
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

    public void retry(Runnable r){

    }
}
