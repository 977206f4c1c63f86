/*
 * Holds a path's LatLng points and its Steps; both lists are the caller's own references.
 */
package com.evvivan.ruc.directions.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Route {
	public final ArrayList<LatLng> points;
	public final ArrayList<Step> steps;

	public Route(ArrayList<LatLng> points, ArrayList<Step> steps) {
		this.points = points;
		this.steps = steps;
	}

}
