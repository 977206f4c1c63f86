/*
 * Builds a point list off the main thread and draws it on the main thread as one blue polyline.
 * doInBackground fills the route field and onPostExecute reads it afterwards; AsyncTask runs them
 * in that order, so route is set before it is read. With a trip, the list is start, then the given
 * points, then end, and it is stored on the trip even when no map is given.
 */
package com.evvivan.ruc.childadapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;

import com.evvivan.ruc.R;
import com.evvivan.ruc.rucdbobjects.TripDetail;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a trip's route on the map: either the route points already built for the trip, or the
 * trip's GPS points from start to end, which are then kept on the trip as its route.
 */
public class DirectionsTask extends AsyncTask<String, Void, String> {

	private final LatLng start;
	private final LatLng end;
	private final GoogleMap map;
	private final Activity activity;
	private final List<LatLng> points;
	private final TripDetail trip;
	/**
	 * Built anew by doInBackground on each run and null before it.
	 */
	private List<LatLng> route;

	public DirectionsTask(LatLng start, LatLng end, GoogleMap map, Activity activity, List<LatLng> routePoints) {
		// Without a trip, start and end are never used: only the given points are drawn.
		this(start, end, map, activity, routePoints, null);
	}

	public DirectionsTask(LatLng start, LatLng end, GoogleMap map, Activity activity, List<LatLng> stopPoints, TripDetail trip) {
		this.start = start;
		this.end = end;
		this.map = map;
		this.activity = activity;
		this.points = stopPoints;
		this.trip = trip;
	}

	@Override
	protected String doInBackground(String... params) {
		route = new ArrayList<LatLng>();
		// Example: with a trip and 3 stop points the route has 5 points (start, the 3 stops, end);
		// without a trip and with null points it stays empty and nothing is drawn.
		if (trip == null) {
			if (points != null) {
				route.addAll(points);
			}
		} else {
			route.add(start);
			if (points != null) {
				route.addAll(points);
			}
			route.add(end);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Stored before the map check, so the trip keeps its route even when no map was given.
		if (trip != null) {
			trip.setRoutePoints(route);
		}
		if (map == null || route.isEmpty()) {
			return;
		}
		PolylineOptions options = new PolylineOptions();
		for (LatLng point : route) {
			options.add(point);
		}
		options.width(activity.getResources().getDimension(R.dimen.gmap_polyline_width));
		options.color(Color.BLUE);
		map.addPolyline(options);
	}
}
