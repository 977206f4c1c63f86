package com.evvivan.mopho.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.evvivan.mopho.MophoClient;
import com.evvivan.mopho.utilities.MophoAppConstants;
import com.evvivan.mopho.utilities.SseLogger;
import com.evvivan.mopho.utilities.TrackingConfig;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Mopho GPS Service which accesses and provided access to {@code GpsListener} for GPS location updates.
 *
 */
public class GpsService extends HandlerThread
{
	/**
	 * Guards starting, stopping and listener changes against each other.
	 */
	private final static Object lock = new Object();

	private static String logTag = "MophoGpsService";

	/**
	 * Set while a settings check is in flight, so repeated starts do not issue overlapping checks.
	 */
	private boolean checkingSettings = false;

	// GPS related
	private static GpsService instance; // singleton instance

	private FusedLocationProviderClient locationClient; // google API's fused location client for requesting updates
	private SettingsClient settingsClient; // check the device settings for location
	private LocationRequest locationRequest; // request object to specify the updates interval, priority object
	private LocationSettingsRequest settingsRequest; // request object used to check the device settings
	private LocationCallback locationCallback; // callback object to receive location updates
	private boolean requestingUpdates;
	/**
	 * Location callbacks are delivered on this thread's looper.
	 */
	private Looper looper;

	private ArrayList<Location> validLocations = new ArrayList<Location>(3); // Array to store last 3 valid points
	private ArrayList<Location> driftPoints = new ArrayList<Location>(5);

	private CopyOnWriteArraySet<GpsListener> gpsListeners = new CopyOnWriteArraySet<GpsListener>(); // Set of listeners

	/**
	 * Private constructor used to initialize components.
	 */
	private GpsService()
	{
		super(logTag);
		// The thread must be started before getLooper(), or no looper is available.
		start();
		looper = getLooper();
	}

	/**
	 * Notifies the gpsListeners with the new gps location received.
	 *
	 * @param location the {@link Location} object received from Location services.
	 */
	private void dispatchLocation(Location location)
	{
		SseLogger.debug(logTag, "Gps Point received. " + location);
		if (gpsListeners != null)
		{
			for (GpsListener listener : gpsListeners)
			{
				listener.onGpsPointReceived(location);
			}
		}
	}

	private void notifyError(String errorMessage)
	{
		SseLogger.debug(logTag, "Error occured. " + errorMessage);

		if (gpsListeners != null)
		{
			for (GpsListener listener : gpsListeners)
			{
				listener.onError(errorMessage);
			}
		}
	}

	/**
	 * Method which creates the new instance of {@link GpsService} in case of first time access. If already been accessed then it just return the
	 * same instance.
	 *
	 * @return Singleton instance of {@link GpsService}.
	 */
	public static GpsService getInstance()
	{
		// Creation is serialised so only one instance is built while the field is null.
		synchronized (logTag)
		{
			if (instance == null)
			{
				SseLogger.debug(logTag, "New instance created");
				instance = new GpsService();
			}
		}

		return instance;
	}

	/**
	 * Speed filter. The first point after an empty cache is always accepted. Points under 200 ms
	 * apart are rejected, which also keeps the division below finite.
	 */
	private boolean isValidLocation(Location currentLocation)
	{
		SseLogger.debug(logTag, "isValidLocation : Gps Point received. " + currentLocation);

		if (validLocations.size() == 0)
		{
			SseLogger.debug(logTag, "isValidLocation : Cache is empty point is trated as valid.");
			validLocations.add(currentLocation);
			return true;
		}

		Location prevLocation = validLocations.get(validLocations.size() - 1);

		if (currentLocation.getTime() - prevLocation.getTime() < 200)
		{
			return false;
		}

		// Metres to miles and ms to hours give mph. Example: 500 m in 10 s is about 111.8 mph.
		double distance = currentLocation.distanceTo(prevLocation) * 0.000621371D;
		double timeDiff = ((double) (currentLocation.getTime() - prevLocation.getTime())) / (3600 * 1000D);

		SseLogger.debug(logTag, "isValidLocation : distance : " + distance);
		SseLogger.debug(logTag, "isValidLocation : timeDiff : " + timeDiff);

		double calculatedSpeed = distance / timeDiff;
		SseLogger.debug(logTag, "isValidLocation : calculatedSpeed : " + calculatedSpeed);

		// The drift test needs at least 2 stored points, because the average is taken from the
		// oldest one.
		if (calculatedSpeed > 40 && validLocations.size() > 1)
		{
			// Average speed from the oldest stored point to now. Example: 1000 m over 60 s is
			// 0.6214 mi / 0.01667 h, about 37.3 mph.
			double avgSpeed = currentLocation.distanceTo(validLocations.get(0)) * 0.000621371D /
					((double) (currentLocation.getTime() - validLocations.get(0).getTime())  / (3600 * 1000D));
			SseLogger.debug(logTag, "isValidLocation : avgSpeed : " + avgSpeed);

			// A point is drift when the latest jump beats that average by more than 20 mph.
			if (avgSpeed < calculatedSpeed - 20)
			{
				// Five drift points in a row are rejected. The sixth is accepted and becomes the
				// only reference.
				if (driftPoints.size() < 5)
				{
					SseLogger.debug(logTag, "isValidLocation : Found the drift point.");
					// reset drif points later
					driftPoints.add(currentLocation);
					return false;
				}
				else
				{
					// resetting valid points
					SseLogger.debug(logTag, "isValidLocation : 5 drift points in a row. Resetting the ref point.");
					driftPoints.clear();
					validLocations.clear();
					validLocations.add(currentLocation);
					return true;
				}
			}
		}

		SseLogger.debug(logTag, "isValidLocation : Found valid point.");
		validLocations.add(currentLocation);
		// Keeps the window at 3 points.
		if (validLocations.size() > 3)
		{
			validLocations.remove(0);
		}

		driftPoints.clear();

		return true;
	}

	/**
	 * Starts the update service and request for location updates. The location settings are checked only if updates are not already
	 * requested.
	 */
	private void startService()
	{
		// Clients and requests are built once and reused on later starts.
		synchronized (lock)
		{
			SseLogger.debug(logTag, "Starting the service");

			if (locationClient == null)
			{
				locationClient = LocationServices.getFusedLocationProviderClient(MophoClient.getAppContext());
			}

			if (settingsClient == null)
			{
				settingsClient = LocationServices.getSettingsClient(MophoClient.getAppContext());
			}

			// defines the update interval and other update parameters
			if (locationRequest == null)
			{
				locationRequest = LocationRequest.create();

				locationRequest.setInterval(5000L);
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				locationRequest.setFastestInterval(1000L);
			}

			// build the settings request from location request and feed it to the settings client
			if (settingsRequest == null)
			{
				LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
				builder.addLocationRequest(locationRequest);
				builder.setAlwaysShow(true);

				settingsRequest = builder.build();
			}

			// setup location callback once
			if (locationCallback == null)
			{
				createLocationCallback();
			}

			// The settings check runs only when updates are not already active. Updates are
			// requested only if the check succeeds.
			if (!requestingUpdates) // start updates
			{
				SseLogger.debug(logTag, "LocationUpdate is not running. Checking for Location Settings.");
				checkLocationSettings();
			}
		}
	}

	/**
	 * Check if all the required settings for location service is correct. If there are some settings which are not available then it give the
	 * client app a resolution which it needs to execute by itself.It does not handle the setting and processing of resolution by itself.
	 */
	private void checkLocationSettings()
	{
		if (checkingSettings)
		{
			return;
		}

		checkingSettings = true;
		SseLogger.debug(logTag, "Check Location settings start.");

		Task<LocationSettingsResponse> task =
				settingsClient.checkLocationSettings(settingsRequest);

		task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>()
		{
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse)
			{
				SseLogger.debug(logTag, "All settings sees correct. Start getting location updates.");
				requestLocationUpdates();
				// Cleared only after the update request has been issued.
				checkingSettings = false;
			}
		});

		task.addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(@NonNull Exception e)
			{
				// The failure is assumed to be an ApiException carrying a status code.
				int status = ((ApiException) e).getStatusCode();

				SseLogger.debug(logTag, "Location Service Status." + status);

				switch (status)
				{
					case CommonStatusCodes.RESOLUTION_REQUIRED:
						SseLogger.debug(logTag, "Location Service Error, Resolution Required.");
						Intent intent = new Intent(MophoAppConstants.MOPHO_BROADCAST_ACTION);
						// The exception travels with the broadcast so the client app can run the
						// resolution itself.
						intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_DATA, e);
						intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TITLE, "Error");
						intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TEXT, String.valueOf(status));
						intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_REQUEST_ID, 2);
						LocalBroadcastManager.getInstance(MophoClient.getAppContext()).sendBroadcast(intent);
						notifyError(e.getMessage());
						break;

					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						SseLogger.debug(logTag, "Location Service Error, Resolution not found.");
						notifyError("Error in Location Settings, Change Unavailable. Code : " + status);
						break;
				}

				// Statuses other than the two above only clear the flag, and listeners are not
				// notified.
				checkingSettings = false;
			}
		});
	}

	/**
	 * Start the update process with Google's Location Service API.
	 */
	@SuppressLint("MissingPermission")
	private void requestLocationUpdates()
	{
		SseLogger.debug(logTag, "beginUpdates Start.");

		if (!requestingUpdates)
		{
			SseLogger.debug(logTag, "beginUpdates condition matched going to request.");
			try
			{
				SseLogger.debug(logTag, "permission status ACCESS_FINE_LOCATION " + ContextCompat.checkSelfPermission(MophoClient.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION));
				SseLogger.debug(logTag, "permission status ACCESS_COARSE_LOCATION " + ContextCompat.checkSelfPermission(MophoClient.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION));

				// Both fine and coarse permission are required here.
				if ((ContextCompat.checkSelfPermission(MophoClient.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
						&& (ContextCompat.checkSelfPermission(MophoClient.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
				{
					Task<Void> task = locationClient.requestLocationUpdates(
							locationRequest, locationCallback, looper);

					task.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							SseLogger.debug(logTag, "beginUpdates update request was succesfull.");
							// requestingUpdates becomes true only when the request succeeds.
							requestingUpdates = true;
						}
					});

					task.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(@NonNull Exception e)
						{
							SseLogger.debug(logTag, "beginUpdates update request failed.");
							requestingUpdates = false;
						}
					});
				}
				else
				{
					SseLogger.error(logTag, "GPS service doesn't has the permission.");

					notifyError("Location permission denied.");

					Intent intent = new Intent(MophoAppConstants.MOPHO_BROADCAST_ACTION);
					intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TITLE, "Error");
					intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_TEXT, "Location permission denied.");
					intent.putExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_REQUEST_ID, 3);
					LocalBroadcastManager.getInstance(MophoClient.getAppContext()).sendBroadcast(intent);
					// Listeners are notified and a broadcast with id 3 is sent, and no updates are
					// requested.
					requestingUpdates = false;
				}
			}
			catch (Exception e)
			{
				SseLogger.logErrorWithCause(logTag, "Error while starting location updates.", e);
				requestingUpdates = false;
			}
		}
	}

	private void stopLocationUpdates()
	{
		synchronized (lock)
		{
			SseLogger.debug(logTag, "Stop the service.");

			if (locationClient == null)
			{
				SseLogger.debug(logTag, "Client is null return");
				return;
			}

			if (requestingUpdates)
			{
				SseLogger.debug(logTag, "endUpdates condition matched going to end updates.");
				try
				{
					Task<Void> task = locationClient.removeLocationUpdates(locationCallback);
					task.addOnSuccessListener(new OnSuccessListener<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							SseLogger.debug(logTag, "endUpdates done.");
							requestingUpdates = false;
						}
					});

					// Cleared immediately rather than waiting for the removal task, so a following
					// addGpsListener can restart updates.
					requestingUpdates = false;
				}
				catch (Exception e)
				{
					SseLogger.logErrorWithCause(logTag, "Error while ending location updates.", e);
				}
			}
		}
	}

	private void createLocationCallback()
	{
		locationCallback = new LocationCallback()
		{
			@Override
			public void onLocationResult(LocationResult locationResult)
			{
				SseLogger.debug(logTag, "Location Result received. " + locationResult);
				Location mLocation = null;
				if (locationResult != null)
				{
					// Only the latest location in a batch is used.
					mLocation = locationResult.getLastLocation();

					SseLogger.info(logTag, "onLocationChanged location " + mLocation);

					SseLogger.info(logTag, "onLocationChanged location accuracy " + mLocation.getAccuracy());
					SseLogger.info(logTag, "onLocationChanged location hasSpeed " + mLocation.hasSpeed());

					// The fix time is replaced with the device clock before filtering.
					mLocation.setTime(System.currentTimeMillis());

					// Points whose accuracy value exceeds TrackingConfig.maxGpsAccuracyMeters are
					// dropped.
					if (mLocation.getAccuracy() > TrackingConfig.maxGpsAccuracyMeters)
					{
						return;
					}
				}

				if (gpsListeners != null && !gpsListeners.isEmpty())
				{
					if (isValidLocation(mLocation))
					{
						dispatchLocation(mLocation);
					}
				}
				else
				{
					// With no listeners left, updates are stopped from within the callback.
					stopLocationUpdates();
				}
			}

			@Override
			public void onLocationAvailability(LocationAvailability availability)
			{
				// Listeners are told only when availability is reported as false.
				if (availability != null && !availability.isLocationAvailable())
				{
					notifyError("Location Unavailable");
				}
			}
		};
	}

	/**
	 * Add a {@link GpsListener} callback listener to receive GPS location updates. The service is started and GPS updates are requested when the
	 * 1st {@link GpsListener} is added. If the same listener is added again while updates are requested, it's a no-op.
	 *
	 * @param listener The {@link GpsListener} instance to add.
	 */
	public void addGpsListener(GpsListener listener)
	{
		synchronized (lock)
		{
			if (listener == null)
			{
				return;
			}

			SseLogger.debug(logTag, "addGpsListener gpsListeners.size() " + gpsListeners.size());
			SseLogger.debug(logTag, "addGpsListener isRequetingUpdates " + requestingUpdates);

			boolean added = gpsListeners.add(listener);

			// start the service if a new listener was added or the service instance exists but is not requesting updates
			if (added || (!gpsListeners.isEmpty() && !requestingUpdates))
			{
				startService();
			}
		}
	}

	/**
	 * Tells whether there are any valid GPS listeners in this service or not.
	 *
	 * @return true if there's at least one valid GPS listener.
	 */
	public boolean hasListeners()
	{
		return gpsListeners != null && gpsListeners.size() > 0;
	}

	/**
	 * Remove a {@link GpsListener} callback.
	 * <p>
	 * If no listeners remain afterwards, the GPS updates are stopped.
	 *
	 * @param listener the {@link GpsListener} instance
	 */
	public void removeGpsListener(GpsListener listener)
	{
		SseLogger.info(logTag, "removeGpsListener listener " + listener);

		synchronized (lock)
		{
			if (listener == null)
			{
				return;
			}

			SseLogger.info(logTag, "removeGpsListener gpsListeners.size() " + gpsListeners.size());

			gpsListeners.remove(listener);

			// Updates stop whenever the set ends up empty, even if the listener was never added.
			if (gpsListeners.isEmpty())
			{
				stopLocationUpdates();
			}
		}
	}
}
