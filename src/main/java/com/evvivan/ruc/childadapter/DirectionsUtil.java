/*
 * Thin static helpers: polyline decoding is handed to DirectionsClient, and tilting changes only
 * the camera's tilt while keeping its target, zoom and bearing.
 */
package com.evvivan.ruc.childadapter;

import com.evvivan.ruc.driverinsight.utility.DirectionsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Route helpers for the walking map: polyline decoding and the camera tilt of the my-location
 * button.
 */
public class DirectionsUtil {

	private static final float TILT = 45f;

	public static ArrayList<LatLng> decodePolyline(String encoded) {
		return DirectionsClient.decodePolyline(encoded);
	}

	public static void tiltCamera(GoogleMap map) {
		setTilt(map, TILT);
	}

	public static void resetCameraTilt(GoogleMap map) {
		setTilt(map, 0f);
	}

	/**
	 * A null map is ignored; the camera is animated rather than moved, so tiltCamera eases to 45
	 * degrees and resetCameraTilt back to a flat view at 0.
	 */
	private static void setTilt(GoogleMap map, float tilt) {
		if (map == null) {
			return;
		}
		CameraPosition current = map.getCameraPosition();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(current.target, current.zoom, tilt, current.bearing)));
	}
}
