package com.evvivan.ruc.config;

/**
 * App-wide constants.
 */
public class AppConfig {

	/** Miles in one kilometre. */
	public static final double KM_TO_MILES = 0.621371;

	/** Date pattern of the dates sent to the server. */
	public static final String DATE_FORMAT = "MM-dd-yyyy";
}
