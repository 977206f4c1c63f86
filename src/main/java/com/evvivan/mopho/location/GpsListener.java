package com.evvivan.mopho.location;

import android.location.Location;

/**
 * Implemented {@code GpsListener} by any component which is interested to receive GPS location update.
 *
 */
public interface GpsListener
{
	/**
	 * Invoke by {@link GpsService} when a valid {@link Location} point has been received from GPS.
	 *
	 * @param location The valid point received
	 */
	void onGpsPointReceived(Location location);

	/**
	 * Invoke by {@link GpsService} when any error occurs while interacting with GPS.
	 *
	 * @param error error message
	 */
	void onError(String error);
}
