/*
 * One instruction and its distance, both fixed at construction, plus coordinates assigned
 * afterwards; applyLocation copies those into the caller's Location, giving 0.0 for any coordinate
 * not yet set.
 */
package com.evvivan.ruc.directions.model;

import android.location.Location;

public class Step {
	public final String instruction;
	public final int distance;
	public double latitude;
	public double longitude;

	public Step(String instruction, int distance) {
		this.instruction = instruction;
		this.distance = distance;
	}

	public void applyLocation(Location location) {
		location.setLatitude(latitude);
		location.setLongitude(longitude);
	}

	@Override
	public String toString() {
		return "Step [instruction=" + instruction + ", distance=" + distance
				+ "]";
	}
}
