package com.evvivan.mopho.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.evvivan.mopho.MophoClient;
import com.evvivan.mopho.utilities.MophoAppConstants;
import com.evvivan.mopho.utilities.SseLogger;
import com.evvivan.mopho.utilities.TrackingConfig;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 *
 * Location provider for getting satellite location in a trip
 *
 */
public class GpsSatelliteService implements LocationListener
{
	/**
	 * Holds at most the last 3 accepted points; the newest one is the reference for the next speed
	 * check.
	 */
	private ArrayList<Location> validLocations = new ArrayList<Location>(3); // Array to store last 3 valid points
	/**
	 * Consecutive points rejected as drift; cleared whenever a point is accepted normally.
	 */
	private ArrayList<Location> driftPoints = new ArrayList<Location>(5);
	private CopyOnWriteArraySet<GpsListener> gpsListeners = new CopyOnWriteArraySet<GpsListener>(); // Set of listeners
	private LocationManager locationManager; // Android's location manager
	private boolean requestingUpdates;
	private static GpsSatelliteService instance;

	private GpsSatelliteService()
	{
	}

	/**
	 * Speed filter. The first point after an empty cache is always accepted. After that, a point
	 * is rejected if it arrives too soon or implies a jump much faster than the reported speed.
	 */
	private boolean isValidLocation(Location currentLocation)
	{
		SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : Gps Point received. " + currentLocation);

		if (validLocations.size() == 0)
		{
			SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : Cache is empty point is trated as valid.");
			validLocations.add(currentLocation);
			return true;
		}

		Location prevLocation = validLocations.get(validLocations.size() - 1);

		// Gaps under 200 ms are rejected. This also keeps timeDiff above zero, so the division
		// below stays finite.
		if (currentLocation.getTime() - prevLocation.getTime() < 200)
		{
			return false;
		}

		// Metres times 0.000621371 gives miles, and ms divided by 3,600,000 gives hours, so
		// calculatedSpeed is in mph. Example: 500 m in 10 s is 0.3107 mi / 0.002778 h, about 111.8
		// mph.
		double distance = currentLocation.distanceTo(prevLocation) * 0.000621371D;
		double timeDiff = ((double) (currentLocation.getTime() - prevLocation.getTime())) / (3600 * 1000d);

		SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : distance : " + distance);
		SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : timeDiff : " + timeDiff);

		double calculatedSpeed = distance / timeDiff;
		SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : calculatedSpeed : " + calculatedSpeed);

		if (calculatedSpeed > 40)
		{
			// getSpeed() is in m/s, and 2.23694 converts it to mph. Example: 20 and 22 m/s average
			// to about 47 mph.
			double avgSpeed = (prevLocation.getSpeed() + currentLocation.getSpeed()) * 2.23694D / 2.0D;
			SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : avgSpeed : " + avgSpeed);

			// A point counts as drift when the implied speed exceeds the reported average by more
			// than 20 mph.
			if (avgSpeed < calculatedSpeed - 20)
			{
				// Five drift points in a row are rejected. The sixth is accepted and becomes the
				// only reference, so a lasting position jump cannot be rejected forever.
				if (driftPoints.size() < 5)
				{
					SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : Found the drift point.");
					// reset drif points later
					driftPoints.add(currentLocation);
					return false;
				}
				else
				{
					// resetting valid points
					SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : 5 drift points in a row. Resetting the ref point.");
					driftPoints.clear();
					validLocations.clear();
					validLocations.add(currentLocation);
					return true;
				}
			}
		}

		SseLogger.debug("MophoGpsSatelliteService", "isValidLocation : Found valid point.");
		validLocations.add(currentLocation);
		// Drops the oldest point to keep the window at 3.
		if (validLocations.size() > 3)
		{
			validLocations.remove(0);
		}

		driftPoints.clear();

		return true;
	}


	private void sendGpsPoint(Location location)
	{
		SseLogger.debug("MophoGpsSatelliteService", "sendGpsPoint : Gps Point received. " + location);

		if (gpsListeners != null)
		{
			SseLogger.debug("MophoGpsSatelliteService", "sendGpsPoint : sending to " + gpsListeners.size() + " listeners.");
			for (GpsListener listener : gpsListeners)
			{
				listener.onGpsPointReceived(location);
			}
		}
	}


	/**
	 * Creation is serialised so only one instance is built while the field is null.
	 */
	public static GpsSatelliteService getInstance()
	{
		synchronized ("MophoGpsSatelliteService")
		{
			if (instance == null)
			{
				SseLogger.debug("MophoGpsSatelliteService", "initialized");
				instance = new GpsSatelliteService();
			}
		}
		return instance;
	}


	/**
	 * Returns true only when GPS updates were actually requested. Each failure path broadcasts a
	 * message with its own id (4 or 5).
	 */
	public boolean start()
	{
		SseLogger.info("MophoGpsSatelliteService", "Starting the service");

		if (locationManager == null)
		{
			locationManager = (LocationManager) MophoClient.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		}

		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		SseLogger.info("MophoGpsSatelliteService", "getLocation isGPSEnabled " + isGPSEnabled);

		if (!isGPSEnabled)
		{
			requestingUpdates = false;
			Intent intent = new Intent(MophoAppConstants.MOPHO_BROADCAST_ACTION);
			intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TITLE, "Check Location Settings");
			intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TEXT, "Please turn on GPS in Location Settings to use this feature");
			intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_REQUEST_ID, 4);
			LocalBroadcastManager.getInstance(MophoClient.getAppContext()).sendBroadcast(intent);
			return false;
		}
		else
		{
			// The GPS provider needs fine permission, which comes together with coarse.
			if ((ContextCompat.checkSelfPermission(MophoClient.getAppContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(MophoClient.getAppContext(),
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
			{
				SseLogger.info("MophoGpsSatelliteService", "getLocation requestLocationUpdates ");

				// Requests updates every 1000 ms with no minimum distance.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						1000L, // 1 second
						0.0F, this);

				requestingUpdates = true;
				SseLogger.debug("GPS Enabled", "GPS Enabled");
				return true;
			}
			else
			{
				SseLogger.info("MophoGpsSatelliteService", "getLocation requestAllPermissions ");
				Intent intent = new Intent(MophoAppConstants.MOPHO_BROADCAST_ACTION);
				intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TITLE, "Error");
				intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TEXT, "Location permission denied.");
				intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_REQUEST_ID, 5);
				LocalBroadcastManager.getInstance(MophoClient.getAppContext()).sendBroadcast(intent);
				requestingUpdates = false;
				return false;
			}
		}
	}


	/**
	 * Add a {@link GpsListener} callback listener to receive GPS location updates. The service is started and GPS updates are requested when the
	 * 1st {@link GpsListener} is added. If the same listener is added again while updates are requested, it's a no-op.
	 *
	 * @param listener The {@link GpsListener} instance to add.
	 * @return true if the service was started.
	 */
	public boolean addGpsListener(GpsListener listener)
	{
		if (listener == null)
		{
			return false;
		}

		SseLogger.debug("MophoGpsSatelliteService", "addGpsListener gpsListeners.size() " + gpsListeners.size());
		SseLogger.debug("MophoGpsSatelliteService", "addGpsListener isRequestingUpdates " + requestingUpdates);

		// add() returns false for a listener already present. start() is still retried below if
		// updates are not running.
		boolean added = gpsListeners.add(listener);

		// start the service if a new listener was added or the service instance exists but is not requesting updates
		if (added || (gpsListeners.size() > 0 && !requestingUpdates))
		{
			return start();
		}

		return false;
	}

	public void stop()
	{
		SseLogger.info("MophoGpsSatelliteService", "Stop the service");
		if (this.locationManager != null)
		{
			this.locationManager.removeUpdates(this);
		}
		this.locationManager = null;

		// clear cached points and instance
		validLocations.clear();
		driftPoints.clear();
		// The next getInstance() constructs a new service.
		instance = null;
	}

	/**
	 * Remove a previously added {@link GpsListener} callback; also stops the service if it's the last listener to be removed. If the listener
	 * was not added earlier or other listeners remain, returns false.
	 *
	 * @param listener The {@link GpsListener} instance to remove.
	 * @return true if the listener was removed and the service was stopped.
	 */
	public boolean removeGpsListener(GpsListener listener)
	{
		SseLogger.debug("MophoGpsSatelliteService", "removeGpsListener listener " + listener);

		if (listener == null)
		{
			return false;
		}

		SseLogger.debug("MophoGpsSatelliteService", "removeGpsListener gpsListeners.size() " + gpsListeners.size());

		boolean removed = gpsListeners.remove(listener);
		if (removed && gpsListeners.size() == 0)
		{
			stop();
			// Set after stop(), which does not reset this flag itself.
			requestingUpdates = false;
			return true;
		}

		return false;
	}


	@Override
	public void onLocationChanged(Location location)
	{
		SseLogger.info("MophoGpsSatelliteService", "onLocationChanged location " + location);

		SseLogger.debug("MophoGpsSatelliteService", "onLocationChanged location accuracy " + location.getAccuracy());

		// The fix time is replaced with the device clock, so the filter measures gaps between
		// arrival times.
		location.setTime(System.currentTimeMillis());

		// Points whose accuracy value exceeds TrackingConfig.maxGpsAccuracyMeters are dropped before
		// validation.
		if (location.getAccuracy() > TrackingConfig.maxGpsAccuracyMeters)
		{
			return;
		}

		// Points without speed are dropped because isValidLocation reads getSpeed().
		if (!location.hasSpeed())
		{
			return;
		}

		if (gpsListeners != null && gpsListeners.size() > 0)
		{
			if (isValidLocation(location))
			{
				sendGpsPoint(location);
			}
		}
		else
		{
			// No listeners remain, so updates are removed and the cache is cleared.
			stop();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

}
