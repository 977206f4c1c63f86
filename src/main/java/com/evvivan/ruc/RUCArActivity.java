/*
 * Hosts an AR view that points toward a saved car location. show() parks an ArSetup and the car
 * location in static fields. onCreate consumes the setup, runs it, notes whether a rotation-vector
 * sensor exists, and lays a transparent OpenGL ES 2.0 surface driven by ArRenderer over the
 * content. Sensor callbacks from SensorHub feed the renderer's orientation quaternion. Location
 * updates set its angle to the car's bearing and drive distance toasts and a share dialog.
 * Lifecycle, menu and key events are passed to the setup before the default handling.
 */
package com.evvivan.ruc;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.widget.TextView;
import android.widget.Toast;

import gl.GlHelper;
import listeners.events.MagneticListener;
import listeners.events.RotationListener;
import system.ArSetup;
import system.SensorHub;
import com.evvivan.framework.utils.Logger;

public class RUCArActivity extends Activity implements RotationListener, MagneticListener
{
	private static final String TAG = "RUCArActivity";
	/**
	 * Handoff from show() to onCreate. It is cleared once read, so an instance created without a
	 * fresh show() finishes.
	 */
	private static ArSetup pendingSetup;
	/**
	 * Static, and set only to true, in onCreate when a rotation-vector sensor exists.
	 */
	private static boolean useRotationVector;
	private static Location carLocation;
	ArRenderer renderer;
	private GLSurfaceView glView;
	private ArSetup setup;
	private TextView distanceText;
	/**
	 * These sensor arrays are allocated in setupGlView, and only when OpenGL ES 2.0 is supported.
	 */
	private float[] gravity;
	private float[] geomagnetic;
	private float[] rotationMatrix;
	private float[] inclinationMatrix;
	private float[] orientation;
	/**
	 * Starts at 0, so the first update more than 10 m from the car always shows a distance toast.
	 */
	private float lastDistance;
	Toast distanceToast = null;
	private boolean alertShown = false;

	/**
	 * The static fields must be set before startActivity, because the new instance reads them in
	 * onCreate.
	 */
	public static void show(Activity activity, ArSetup setup, Location car)
	{
		pendingSetup = setup;
		carLocation = car;
		activity.startActivity(new Intent(activity, RUCArActivity.class));
	}

	public static boolean isRotationVectorActive()
	{
		return useRotationVector;
	}

	/**
	 * This method sets up the glView (which is the AR-overlay)
	 */
	private void setupGlView()
	{
		glView = new GLSurfaceView(this);

		glView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if(renderer != null)
				{
					// Each tap advances the renderer's display mode; the null check covers devices
					// where no renderer was created.
					renderer.cycleMode(GlHelper.getInstance());
				}
			}
		});

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();

		// Emulators may report no ES 2.0 support even though it works
		final boolean supportsEs2 = info.reqGlEsVersion >= 0x00020000
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL
				.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")));

		if(supportsEs2)
		{
			glView.setEGLContextClientVersion(2);
			// The surface gets 8 bits each of red, green, blue and alpha, a 16-bit depth buffer
			// and no stencil. The alpha channel and the transparent format below let the surface
			// blend over what lies beneath.
			glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			glView.getHolder().setFormat(PixelFormat.TRANSPARENT);
			// Places the GL surface above other media surfaces in the window.
			glView.setZOrderMediaOverlay(true);

			renderer = new ArRenderer(this, carLocation);
			glView.setRenderer(renderer);

			final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addContentView(glView, layoutParams);

			rotationMatrix = new float[9];
			inclinationMatrix = new float[9];
			orientation = new float[3];
			gravity = new float[3];
			geomagnetic = new float[3];

			// Registered only after the arrays above exist, because the callbacks filter into
			// gravity and geomagnetic and fill rotationMatrix.
			SensorHub.getInstance().addRotationListener(this);
			SensorHub.getInstance().addMagneticListener(this);

		}
		else
		{

			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();

		}
	}

	private void applyArSetup()
	{
		setup.run(this);
	}

	@Override
	public synchronized boolean onGravityChanged(float[] gravity)
	{
		// clone keeps the filter from altering the sender's array. The method is synchronized with
		// onGeomagneticChanged because both replace state that updateOrientation reads together.
		this.gravity = LocationUtils.applyLowPassFilter(gravity.clone(), this.gravity);
		this.updateOrientation();
		return true;
	}

	@Override
	public synchronized boolean onGeomagneticChanged(float[] geomagnetic)
	{
		this.geomagnetic = LocationUtils.applyLowPassFilter(geomagnetic.clone(), this.geomagnetic);
		this.updateOrientation();

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Logger.debug(TAG, "main onConfigChanged");

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Logger.debug(TAG, "orientation changed to landscape");
		}
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			Logger.debug(TAG, "orientation changed to portrait");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "main onCreate");
		if(pendingSetup != null)
		{
			setup = pendingSetup;
			pendingSetup = null;
			applyArSetup();
		}
		else
		{
			Logger.error(TAG, "There was no Setup specified to use. Please use RUCArActivity.show(..) when you want to use this way of "
					+ "starting the AR-view!");
			finish();
		}

		// Tell the user which sensor drives the orientation
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The static flag is set only on this branch; the toast names the sensor mode in use.
		if(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
		{
			// rotation
			Toast.makeText(this, "Using Rotation-Vector sensor", Toast.LENGTH_SHORT).show();
			useRotationVector = true;
		}
		else
		{
			// accelerometer
			Toast.makeText(this, "Using Accelerometer sensor", Toast.LENGTH_LONG).show();
		}
		setupGlView();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		if(setup != null)
		{
			if(setup.onCreateOptionsMenu(menu))
			{
				return true;
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		if(setup != null)
		{
			setup.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if(setup != null)
		{
			if(setup.onKeyDown(this, keyCode, event))
			{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLocationChanged(final Location newLocation)
	{
		int bearing;
		// bearingTo gives degrees east of true north, from -180 to 180. The branches below turn it
		// into a counter-clockwise angle from 0 to 360: 90 (east) becomes 270, -90 (west) becomes
		// 90, and 0 stays 0.
		bearing = (int) newLocation.bearingTo(carLocation);
		renderer.angle =  bearing;
		if(bearing > 0) {
			renderer.angle = 360 - bearing;
		}else {
			renderer.angle = Math.abs(bearing);
		}
		updateDistanceToCar(newLocation);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
		if(setup != null)
		{
			// When a setup exists, its answer is returned as is, with no fallback to the default
			// handling, unlike onKeyDown and onCreateOptionsMenu.
			return setup.onMenuItemSelected(featureId, item);
		}
		else
		{
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	protected void onPause()
	{
		if(setup != null)
		{
			// Lifecycle calls reach the setup before the framework's own handling.
			setup.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		if(setup != null)
		{
			setup.onRestart(this);
		}
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		if(setup != null)
		{
			setup.onResume(this);
		}
		super.onResume();

	}

	@Override
	protected void onStart()
	{
		if(setup != null)
		{
			setup.onStart(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		if(setup != null)
		{
			setup.onStop(this);
		}
		super.onStop();
	}

	@Override
	public boolean onRotationVectorChanged(final float[] rotationVector)
	{
		float[] quat = new float[4];
		// The quaternion comes out in w, x, y, z order.
		SensorManager.getQuaternionFromVector(quat, rotationVector);

		// Negating the vector part gives the inverse rotation for a unit quaternion: {0.707, 0, 0,
		// 0.707}, 90 degrees about Z, becomes -90 degrees about Z. A new array each time means the
		// renderer never reads a half-filled one.
		float[] quatConjugate = {
				quat[0], -quat[1], -quat[2], -quat[3]
		};
		renderer.orientation = quatConjugate;
		return true;
	}

	public void updateOrientation()
	{
		// getRotationMatrix returns false when the two readings cannot give a rotation, such as in
		// free fall; orientation then keeps its last value.
		if(SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic))
		{
			SensorManager.getOrientation(rotationMatrix, orientation);
		}
	}

	public void showShareDialog()
	{
		Toast.makeText(this, "Car is in line of sight!", Toast.LENGTH_LONG).show();
		String shareText = getString(R.string.wherezat_share_text);
		ShareDialog2 dialog = new ShareDialog2(this, "Car should be around you within 10 meters", "type", shareText, null);
		dialog.show();
	}

	public boolean updateDistanceToCar(Location location)
	{
		//calculate distance
		float distance = carLocation.distanceTo(location);

		// Inside 10 m the dialog shows once and the method returns true without resetting
		// alertShown, so the dialog stays quiet while the user remains near the car.
		if(distance < 10.0f)
		{
			if(!alertShown)
			{
				showShareDialog();
				alertShown = true;
			}
			return true;
		}
		else if(Math.abs(lastDistance - distance) > 10.0f)
		{
			// A toast appears only when the distance has moved more than 10 m since the last
			// toast. From 25, a reading of 30 stays silent, while 36 shows a toast and becomes the
			// new reference.
			lastDistance = distance;
			distanceToast = Toast.makeText(this, lastDistance + " meters away from car park!", Toast.LENGTH_SHORT);
			distanceToast.show();
		}
		// Reached only at 10 m or more, so the dialog can show again on the next approach.
		alertShown = false;

		if(distanceText != null)
		{
			// The cast truncates, so 12.8 m shows as 12.
			distanceText.setText((int) distance + " mts");
		}
		return false;
	}
}
