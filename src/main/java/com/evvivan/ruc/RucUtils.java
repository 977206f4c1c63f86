/*
 * Static helpers used across the app: splitting a JWT and reading its context claim, formatting
 * and checking MAC address strings, formatting timestamps, querying a table, and choosing a server
 * URL from the stored state id. Several helpers filter, test, remove duplicates from or sort lists
 * of DeqVehicle by their string flags, protocol id and name. hasPendingVehicle builds on
 * filterEligible and hasActiveVehicle. No state is kept between calls.
 */
package com.evvivan.ruc;

import android.util.Base64;

import com.auth0.jwt.exceptions.JWTDecodeException;
import com.evvivan.framework.communication.ServerSettings;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class RucUtils {

	public static void logError(String emailId, String url, String serverResponse, String exception,
			String stackTrace) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("EmailId", emailId);
		params.put("URL", url);
		params.put("Response_Code", serverResponse);
		params.put("StackTrace", stackTrace);
	}

	/**
	 * Splits the token, decodes the second part as URL-safe Base64 UTF-8 JSON, and returns its
	 * "context" claim as a string; any JWTDecodeException, including a wrong part count from
	 * splitJwt, gives null.
	 */
	public static String decodeTokenContext(String token) {
		try {
			String[] parts = splitJwt(token);

			com.auth0.jwt.impl.JWTParser converter = new com.auth0.jwt.impl.JWTParser();

			String payloadJson;

			try {
				new String(Base64.decode(parts[0], Base64.URL_SAFE), StandardCharsets.UTF_8);
				payloadJson = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
			} catch (NullPointerException e) {
				throw new JWTDecodeException("The UTF-8 Charset isn't initialized.", e);
			}

			return converter.parsePayload(payloadJson).getClaim("context").asString();
		} catch (JWTDecodeException e) {
			return null;
		}
	}


	/**
	 * Adds a colon after every two characters and keeps the first 17; for "A1B2C3D4E5F6" this
	 * gives "A1:B2:C3:D4:E5:F6". Input shorter than 12 characters leaves fewer than 17 and
	 * substring throws.
	 */
	public static String formatMacAddress(String macString) {
		return macString.replaceAll("(.{2})", "$1" + ':').substring(0, 17);
	}

	/**
	 * True for null, empty, or whitespace-only strings.
	 */
	public static boolean isBlank(String value) {
		return (value == null || "".equals(value.trim()));
	}

	/**
	 * Splits a JWT into its header, payload and signature parts.
	 * @param token the encoded token
	 * @return the three parts
	 */
	public static String[] splitJwt(String token) {
		// split drops trailing empty strings, so "h.p." gives only two parts; the next check puts
		// back the empty signature.
		String[] parts = token.split("\\.");
		if (parts.length == 2 && token.endsWith(".")) {
			// A trailing dot means an empty signature part.
			parts = new String[]{parts[0], parts[1], ""};
		}
		if (parts.length != 3) {throw new JWTDecodeException(String.format("The token was expected to have 3 parts, but got %s.", parts.length));}

		return parts;
	}

	/**
	 * Forwards the query to the DatabaseManager singleton using the table class held by the enum.
	 */
	public static <T> ArrayList<T> queryTable(
			Class<T> clazz, DatabaseTablesEnum table,
			String query) {
		return DatabaseManager.getInstance().query(table.getTableClass(), query);
	}

	/**
	 * Uses a two-digit year and a 12-hour clock with AM/PM, in the device's default locale and
	 * time zone.
	 */
	public static String formatMillis(long millis) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy h:mm a");


		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		System.out.println("Milliseconds to Date using Calendar:" + formatter.format(calendar.getTime()));
		return formatter.format(calendar.getTime());
	}

	/**
	 * Relies on DeqVehicle's equals and hashCode; it changes and returns the same list, and
	 * HashSet loses the original order.
	 */
	public static ArrayList<DeqVehicle> removeDuplicates(ArrayList<DeqVehicle> vehicles) {
		Set<DeqVehicle> hs = new HashSet<DeqVehicle>();
		hs.addAll(vehicles);
		vehicles.clear();
		vehicles.addAll(hs);
		return vehicles;
	}

	/**
	 * State id 38 uses the default URL, 999 uses loadServerUrl, and any other id gives an empty
	 * string.
	 */
	public static String getServerUrl() {
		final int stateId = PreferencesStore.getInstance(RUCApplication.getAppContext()).getStateId();
		switch (stateId) {
			case 38:
				return defaultServerUrl();
			case 999:
				return loadServerUrl();
			default:
				return "";
		}
	}

	private static String defaultServerUrl() {
		// The URL is looked up under a key, with a built-in URL passed as the second argument.
		return ServerSettings.get("STATE_38_URL", "https://ruc-api.example/service-ws/");
	}

	private static String loadServerUrl() {
		try {
			Properties props = new Properties();
			// The properties file is read only for the self-managed flag, and try-with-resources
			// closes the asset stream.
			try (InputStream in = RUCApplication.getAppContext().getAssets().open("communication.properties")) {
				props.load(in);
			}
			final String serverUrl = ServerSettings.get("I95_URL", "http://203.0.113.10:3636/service-ws/");
			DriverInsightUtils.setSelfManaged(props.getProperty("IS_SELF_MANAGED", "false"));
			return serverUrl;
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure gives null, unlike the empty string returned for unknown state ids.
			return null;
		}
	}

	/**
	 * True as soon as one vehicle's deqEnrolled equals "true"; an empty list gives false.
	 */
	public static boolean hasActiveVehicle(List<DeqVehicle> commVehicleList) {
		boolean activeFound = false;
		for(int index =0; index < commVehicleList.size(); ++index) {
			DeqVehicle vehicle = commVehicleList.get(index);
			// A null deqEnrolled throws NullPointerException here.
			if(vehicle.deqEnrolled.equals("true")) {
				activeFound = true;
				break;
			}
		}
		return activeFound;
	}

	/**
	 * allCheck - check all vehicles for Comm flag or not eligible
	 */
	public static boolean hasPendingVehicle(ArrayList<DeqVehicle> commVehicleList, boolean allCheck) {
		boolean result = false;
		if(allCheck) {
			for(int index =0; index < commVehicleList.size(); ++index) {
				DeqVehicle vehicle = commVehicleList.get(index);
				if(!vehicle.vinReported.equals("true")) {
					result = true;
					break;
				} else if(Integer.valueOf(vehicle.vehicleProtocolId) > 0) {
					if(vehicle.deqEnrolled.equals("true")) {
						result = true;
						break;
					}
				} else {
					result = true;
					break;
				}
				// Reached only for a reported vehicle with a positive protocol id that is not
				// enrolled, so the loop moves on to the next vehicle.
				result = false;
			}
		} else {
			ArrayList<DeqVehicle> filteredVehicles = filterEligible(commVehicleList);
			if(filteredVehicles.size() == 0) {
				return true;
			}
			result = hasActiveVehicle(filteredVehicles);
		}
		return result;
	}

	/**
	 * Keeps vehicles whose vinReported is exactly "true" and whose vehicleProtocolId parses to at
	 * least 1. A null vinReported is skipped, but vehicleProtocolId must parse.
	 */
	public static ArrayList<DeqVehicle> filterEligible(ArrayList<DeqVehicle> commVehicleList) {
		int size = commVehicleList.size();
		ArrayList<DeqVehicle> resultList = new ArrayList<>();
		for(int index =0; index < size; ++index) {
			DeqVehicle vehicle = commVehicleList.get(index);
			// Because of the short-circuit, vehicleProtocolId is parsed only when vinReported is
			// "true".
			if("true".equals(vehicle.vinReported) && Integer.valueOf(vehicle.vehicleProtocolId) >= 1) {
				resultList.add(vehicle);
			}
		}
		return resultList;
	}

	/**
	 * Checks whether the passed MAC address has the form XX:XX:XX:XX:XX:XX with upper-case hex digits.
	 * @param macAddress the address to check
	 * @return true if valid
	 */
	public static boolean isValidMacAddress(String macAddress) {
		if (macAddress == null || macAddress.length() != 17) {
			return false;
		}

		for (int i = 0; i < 17; i++) {
			char c = macAddress.charAt(i);
			// Positions 0 and 1 of each group of three must be hex digits and position 2 a colon;
			// for example index 5 gives 5 % 3 = 2, so it must be ':'. Lower-case digits fail.
			switch (i % 3) {
				case 0:
				case 1:
					// hex digits
					if (!(('0' <= c && c <= '9') || ('A' <= c && c <= 'F'))) {
						return false;
					}
					break;
				case 2:
					// colon
					if (c != ':') {
						return false;
					}
					break;
			}
		}

		// Success
		return true;
	}

	/**
	 * Returns a copy of the list sorted by vehicle name, ignoring case; unnamed vehicles come last.
	 */
	public static ArrayList<DeqVehicle> sortVehicles(ArrayList<DeqVehicle> vehicles) {
		// Sorting a copy leaves the caller's list order unchanged.
		ArrayList<DeqVehicle> sorted = new ArrayList<DeqVehicle>(vehicles);
		java.util.Collections.sort(sorted, new java.util.Comparator<DeqVehicle>() {
			@Override
			public int compare(DeqVehicle a, DeqVehicle b) {
				if (a.name == null || b.name == null) {
					// When a has no name and b does, 1 puts a later; when only b has no name, −1
					// puts a first; two unnamed vehicles compare equal.
					return a.name == null ? (b.name == null ? 0 : 1) : -1;
				}
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		return sorted;
	}

}
