/*
 * Holds meter and mile conversion factors, the selectable ranges and the default range.
 */
package com.evvivan.ruc.childadapter;

public final class Constants
{
	public static float metersPerMile = 1609.34f;
	public static double milesPerMeter = 0.000621371;
	public static final Integer[] rangeOptions = {1, 3, 5, 10};
	public static int defaultRange = 5;
}
