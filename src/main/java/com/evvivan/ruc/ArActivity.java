/*
 * Shows an augmented-reality view that guides the user toward a vehicle's location. The static
 * show() must run first: it stores the setup, vehicle name and target location in static fields,
 * which onCreate then reads, clearing the pending setup. initGlView builds a translucent
 * GLSurfaceView drawn by CarArrowRenderer, subscribes to SensorHub and adds the overlay with two
 * compass images and a distance label on top. Filtered accelerometer and magnetic readings give a
 * heading that turns both compasses. Rotation-vector updates hand an inverted quaternion to the
 * renderer, and location updates set the arrow angle and the distance. Lifecycle, menu and key
 * events go to the setup whenever one is attached.
 */
package com.evvivan.ruc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import system.SensorHub;
import com.evvivan.framework.utils.Logger;

public class ArActivity extends Activity implements engine.sensors.RotationListener ,engine.sensors.MagneticListener {
    /**
     * These statics are written by show() before any instance exists, and read later by onCreate,
     * initViews and initGlView.
     */
    private static String vehicleName;
    /**
     * Set to true in onCreate once a rotation-vector sensor is present; nothing in this class sets
     * it back to false.
     */
    private static boolean sensorAvailable;
    private static system.ArSetup pendingSetup;
    private static Location targetLocation;
    private Location currentLocation;
    private system.ArSetup setup;
    private GLSurfaceView glView;
    CarArrowRenderer renderer;
    private ImageView compassImage, compassNewsImage;
    private TextView distanceText;
    /**
     * Updated only when a new distance differs from it by more than 10 meters.
     */
    private float lastDistance;
    /**
     * These hold the end angle of each compass's last animation, so the next animation starts
     * where the previous one stopped.
     */
    private float compassBearing = 0.0f,newsBearing = 0.0f;
    /**
     * Keeps the arrival dialog to one showing while the user stays within 10 meters;
     * updateDistance clears it at 10 meters or more.
     */
    private boolean arrivedShown = false;
    /**
     * The five sensor buffers are allocated only in the OpenGL ES 2.0 branch of initGlView, and
     * they stay null otherwise.
     */
    private float[] accelerometerValues;
    private float[] magneticValues;
    private float[] rotationMatrix;
    private float[] inclinationMatrix;
    private float[] orientationAngles;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("ArActivity", "main onConfigChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug("ArActivity", "orientation changed to landscape");
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug("ArActivity", "orientation changed to portrait");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The caller must be a ParentActivity, because the cast supplies the target location; the cast
     * runs after startActivity has already been called.
     */
    public static void show(Activity activity, system.ArSetup setup,String vehicle) {
        vehicleName = vehicle;
        pendingSetup = setup;
        Intent intent = new Intent(activity, ArActivity.class);
        activity.startActivity(intent);
        targetLocation = ((ParentActivity)activity).getVehicleLocation();
    }

    /**
     * Inflates the overlay and fills in the vehicle name and views. Both compasses are hidden when
     * either the accelerometer or the magnetometer is missing. The overlay is added after the GL
     * view, so it is drawn on top of it.
     */
    private void initViews(){
        View arView = View.inflate(this, R.layout.ar_layout,null );
        TextView name=(TextView)arView.findViewById(R.id.vehicle_name);
        name.setText(vehicleName);
        distanceText=(TextView)arView.findViewById(R.id.distance_meter);
        compassImage=(ImageView)arView.findViewById(R.id.ar_compass_image);
        compassNewsImage=(ImageView)arView.findViewById(R.id.ar_compass_image_news);

        ImageView leftNav=(ImageView)arView.findViewById(R.id.ar_home_left_nav_button);
        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null){
            compassImage.setVisibility(View.GONE);
            compassNewsImage.setVisibility(View.GONE);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null){
            compassImage.setVisibility(View.GONE);
            compassNewsImage.setVisibility(View.GONE);
        }

        addContentView(arView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }
    public static boolean isSensorAvailable(){
        return sensorAvailable;
    }
    /**
     * Tapping the GL view cycles the renderer's mode using the current GlHelper state. Without ES
     * 2.0 support only a toast is shown, so no renderer, sensor subscriptions or overlay are
     * created.
     */
    private void initGlView(){
        glView=new GLSurfaceView(this);
        glView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(renderer != null)
                    renderer.cycleMode(gl.GlHelper.getState());
            }
        });

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // emulators are accepted even when they report no ES 2.0 support
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000 ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                        (Build.FINGERPRINT.startsWith("generic")
                                || Build.FINGERPRINT.startsWith("unknown")
                                || Build.MODEL.contains("google_sdk")
                                || Build.MODEL.contains("Emulator")
                                || Build.MODEL.contains("Android SDK built for x86")));
        if (supportsEs2)
        {
            // Request an OpenGL ES 2.0 compatible context.
            glView.setEGLContextClientVersion(2);
            // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil. The alpha
            // channel together with the TRANSLUCENT format lets transparent pixels show what lies
            // beneath the surface.
            glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            glView.setZOrderMediaOverlay(true);
            renderer = new CarArrowRenderer(this,targetLocation);
            glView.setRenderer(renderer);
            ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addContentView(glView, layoutparams);

            // Nine floats hold a 3x3 matrix for SensorManager.getRotationMatrix, and three hold
            // azimuth, pitch and roll.
            rotationMatrix = new float[9];
            inclinationMatrix = new float[9];
            orientationAngles = new float[3];
            accelerometerValues = new float[3];
            magneticValues = new float[3];

            // Registration comes after the buffers exist, so sensor callbacks never meet null
            // arrays.
            SensorHub.getInstance().addRotationListener(this);
            SensorHub.getInstance().addMagneticListener(this);
            initViews();
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
        }

    }


    private void attachSetup() {
        setup.attach(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("ArActivity", "main onCreate");
        // The pending setup is consumed and cleared, so a later recreation that did not go through
        // show() takes the error path. finish() only schedules closing, and the rest of onCreate
        // still runs.
        if (pendingSetup != null) {
            setup = pendingSetup;
            pendingSetup = null;
            attachSetup();
        } else {
            Logger.error("ArActivity", "There was no Setup specified to use. Please use ArActivity.show(..) when you want to use this way of starting the AR-view!");
            finish();
        }
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Success! There's a rotation vector.
        if(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
            sensorAvailable = true;
        initGlView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Here and in the lifecycle methods below, the setup acts first; the superclass runs when
        // the setup is null or does not handle the event.
        if (setup != null && setup.onCreateOptionsMenu(menu)) {
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (setup != null) {
            setup.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (setup != null && setup.onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onLocationChanged(Location newLocation) {
        // bearingTo gives -180 to 180 degrees east of true north, which is converted into a
        // counter-clockwise angle from 0 to 360. A bearing of 90 gives 270, and a bearing of -90
        // gives 90.
        currentLocation = newLocation;
        int angle = (int)newLocation.bearingTo(targetLocation);

        renderer.rotationAngle = angle;
        if(renderer.rotationAngle > 0)
            renderer.rotationAngle =360-renderer.rotationAngle ;
        else
            renderer.rotationAngle = Math.abs(renderer.rotationAngle);

        updateDistance(newLocation);
        return true;
    }

    @Override
    public synchronized boolean onMagneticChanged(float[] lastValue) {
        // Passes a copy of the reading and the previous filtered values to
        // LocationUtils.applyLowPassFilter and keeps its result. The method is synchronized, like
        // onGravityChanged, so one array cannot be replaced while the heading is being computed.
        magneticValues = LocationUtils.applyLowPassFilter(lastValue.clone(), magneticValues);
        updateOrientation();
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (setup != null) {
            return setup.onMenuItemSelected(featureId, item);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onPause() {
        if (setup != null) {
            setup.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        if (setup != null) {
            setup.onRestart(this);
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        if (setup != null) {
            setup.onResume(this);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (setup != null) {
            setup.onStart(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (setup != null) {
            setup.onStop(this);
        }
        super.onStop();
    }

    /**
     * Fills q1 in w, x, y, z order from a rotation vector in x, y, z[, w] order. With three
     * components, w is rebuilt as sqrt(1 - x² - y² - z²) and set to 0 when rounding makes that
     * negative. For example, x=0.6, y=0, z=0 gives w=0.8.
     */
    private void copyQuaternion(float[] q1, float[] q2) {
        if (q2.length == 4) {
            q1[0] = q2[3];
        } else {
            // calculate 4th element
            q1[0] = 1.0f - q2[0] * q2[0] - q2[1] * q2[1] - q2[2] * q2[2];
            q1[0] = q1[0] > 0 ? (float) Math.sqrt(q1[0]) : 0;
        }
        // store the rest
        q1[1] = q2[0];
        q1[2] = q2[1];
        q1[3] = q2[2];
    }

    /**
     * compassImage points toward the target relative to the heading. The second image turns by 360
     * minus the heading, so a heading of 90 gives 270.
     */
    private void updateCompasses(float bearing){
        rotateCompass(relativeBearing(bearing),compassImage);
        rotateCompass(360 - bearing,compassNewsImage);
    }
    /**
     * Called by updateDistance when the user first comes within 10 meters of the target.
     */
    public void showShareDialog(){
        Toast.makeText(this,"Car is in line of sight!",Toast.LENGTH_LONG).show();
        String message = getString(R.string.wherezat_share_text);
        ShareDialog2 dialog = new ShareDialog2(this, "Car should be around you within 10 meters", "type", message, null);
        dialog.show();
    }
    @Override
    public synchronized boolean onGravityChanged(float[] values) {
        accelerometerValues = LocationUtils.applyLowPassFilter(values.clone(), accelerometerValues);
        updateOrientation();
        return true;
    }

    /**
     * getRotationMatrix returns false when the gravity and magnetic readings give no usable
     * matrix, for example in free fall, and the compasses then keep their last angle. The azimuth
     * comes in radians from -π to π and is moved into 0 to 360 degrees, so -30 becomes 330.
     */
    public void updateOrientation(){
        if(SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues)){
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            double azimuth = Math.toDegrees(orientationAngles[0]);
            azimuth = azimuth < 0 ? azimuth + 360 : azimuth;
            updateCompasses((float) azimuth);
        }
    }

    @Override
    public boolean onRotationVectorChanged(float[] rotationVector) {
        // When getQuaternionFromVector throws, copyQuaternion builds the same w, x, y, z layout by
        // hand.
        float[] qF = new float[4];
        try {
            SensorManager.getQuaternionFromVector(qF, rotationVector);
        } catch (Exception e) {
            e.printStackTrace();
            copyQuaternion(qF, rotationVector);
        }
        // invert, corresponds with opengl
        float[] q = new float[]{qF[0], -qF[1], -qF[2], -qF[3]};

        // A new array is assigned on each call; the renderer's previous array is never written
        // into.
        renderer.quaternion = q;
        return true;
    }

    /**
     * Returns 0 until the first location fix arrives. Otherwise it takes the bearing to the target
     * minus the heading and adds 360 until the result is not negative. A bearing of 30 with a
     * heading of 300 gives -270, which becomes 90.
     */
    private int relativeBearing(float rootBearing){
        if(currentLocation == null)
            return 0;
        float bearing = currentLocation.bearingTo(targetLocation) - rootBearing;

        float rotationInDegrees = bearing;
        while (rotationInDegrees < 0) rotationInDegrees += 360;
        return (int)rotationInDegrees;
    }
    /**
     * The image is matched by reference: compassImage uses compassBearing, and any other image
     * uses newsBearing. The rotation pivots on the image's center, lasts 250 ms, and fillAfter
     * keeps the final angle after the animation ends.
     */
    public void rotateCompass(float angle,ImageView compass){
        RotateAnimation rotateAnimation ;
        if(compass == compassImage) {
            rotateAnimation = new RotateAnimation(compassBearing, angle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            compassBearing = angle;
        }else {
            rotateAnimation = new RotateAnimation(newsBearing, angle,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            newsBearing = angle;
        }
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);
        compass.startAnimation(rotateAnimation);


    }

    /**
     * The distance is in meters. Below 10 meters the method returns true and leaves the label
     * unchanged. Otherwise it clears arrivedShown, shows the distance in whole feet (100 m gives
     * 328) and returns false.
     */
    public boolean updateDistance(Location currentLocation){
        float distance = targetLocation.distanceTo(currentLocation);
        if(distance<10) {
            if(!arrivedShown) {
                showShareDialog();
                arrivedShown = true;
            }
            return  true;

        }else if(Math.abs(lastDistance-distance) > 10)
            lastDistance=distance;
        arrivedShown = false;
        // meters to feet
        distanceText.setText((int)((distance)*3.2808)+"");
        return false;
    }


}
