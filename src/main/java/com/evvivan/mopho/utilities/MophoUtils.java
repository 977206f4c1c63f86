package com.evvivan.mopho.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

import com.evvivan.mopho.MophoClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MophoUtils {
	/**
	 * Given origin and destination, calculate distance in meters using haversine formula
	 * @param lat1 latitude of origin
	 * @param lon1 longitude of origin
	 * @param lat2 latitude of destination
	 * @param lon2 longitude of destination
	 * @return distance calculated in meters
	 */
	public static double haversineMeters(double lat1, double lon1, double lat2, double lon2) {
		// Both deltas are absolute values; the squared sines make the sign irrelevant anyway.
		double dLat = Math.abs(Math.toRadians(lat2) - Math.toRadians(lat1));
		double dLon = Math.abs(Math.toRadians(lon2 - lon1));
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
				Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

		// Uses a mean Earth radius of 6371.009 km and returns meters. One degree of latitude comes
		// to about 111,195 m.
		return c * 6371.009 * 1000d;
	}

	public static int getTimeZoneOffsetMinutes() {
		TimeZone tz = TimeZone.getDefault();
		// The offset includes daylight saving in effect right now. For example, UTC+5:30 gives
		// 330.
		return (tz.getOffset((new Date()).getTime()) / 1000) / 60;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Any exception, such as a missing network state permission, is logged and treated as
			// offline.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			boolean connected = (ni != null && ni.isConnected());
			SseLogger.debug("MophoUtils", "Network availability status " + connected);
			return connected;
		} catch (Exception ex) {
			SseLogger.error("MophoUtils", "Check network permissions " + ex);
		}
		return false;
	}

	/**
	 * Tells if a String is null or blank.
	 *
	 * @param s The string to be checked.
	 * @return true if s is null or blank, else false.
	 */
	public static boolean isNullOrBlank(final String s) {
		// Strings of only whitespace count as blank.
		return s == null || "".equals(s.trim());
	}

	public static boolean hasPermissions(String... permissions) {
		// Nothing to check counts as granted. Null or empty entries are skipped.
		if (permissions == null || permissions.length == 0) {
			return true;
		}
		for (String permission : permissions) {
			if (permission != null && permission.length() != 0
					&& ContextCompat.checkSelfPermission(MophoClient.getAppContext(), permission)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps only the permissions that are not yet granted. Null or empty entries count as granted
	 * and are dropped. A null array returns null.
	 */
	public static String[] getUngrantedPermissions(String[] permissions) {
		if (permissions == null) {
			return null;
		}
		ArrayList<String> reducedPermissions = new ArrayList<>();
		for (String permission : permissions) {
			if (!MophoUtils.hasPermissions(permission)) {
				reducedPermissions.add(permission);
			}
		}
		return reducedPermissions.toArray(new String[]{});
	}
}
