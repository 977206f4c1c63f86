/*
 * Runs one blocking HTTP request on its own thread and reports to the caller's Handler, which
 * delivers the message on that handler's looper. The URL is the configured directions address plus
 * the JSON path and query; the body is parsed as a whole JSON tree, and only the first leg of the
 * first route is mapped by Gson onto DirectionsResponse. Callers tell the outcomes apart by what
 * and by the type of obj.
 */
package com.evvivan.ruc.childadapter;

import android.content.Context;
import android.os.Handler;

import com.evvivan.framework.communication.ServerSettings;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.feed.DirectionsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the walking route between two points from the directions web service (JSON output) and
 * posts the first leg of the first route to the handler: what=1 with a DirectionsResponse, what=1
 * with the service's status text when it found no route, what=0 with the exception on failure.
 */
public class RouteFetchThread extends Thread {

	private static final String TAG = "RouteFetchThread";

	private final LatLng src;
	private final LatLng dst;
	private final String units;
	private final Handler handler;

	public RouteFetchThread(Context context, LatLng src, LatLng dst, String units, Handler handler) {
		this.src = src;
		this.dst = dst;
		this.units = units;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Example: src (1.5, 2.5), dst (3, 4) and units "metric" append
		// json?origin=1.5,2.5&destination=3.0,4.0&mode=walking&units=metric, using Java's double
		// formatting.
		String url = ServerSettings.get("DIRECTIONS_URL", "https://maps.googleapis.com/maps/api/directions/")
				+ "json?origin=" + src.latitude + "," + src.longitude
				+ "&destination=" + dst.latitude + "," + dst.longitude
				+ "&mode=walking&units=" + units;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			JsonObject root;
			InputStream in = connection.getInputStream();
			try {
				root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} finally {
				// The stream is closed even when parsing throws; the connection is released in the
				// outer finally.
				in.close();
			}
			JsonArray routes = root.getAsJsonArray("routes");
			if (routes == null || routes.size() == 0) {
				// An empty routes array is a reply, not a failure, so it also goes out as what=1
				// but with a String obj; a missing status falls back to ZERO_RESULTS.
				String status = root.has("status") ? root.get("status").getAsString() : "ZERO_RESULTS";
				handler.sendMessage(handler.obtainMessage(1, status));
				return;
			}
			// A route whose legs are missing or empty throws here and is reported through the
			// catch as what=0.
			JsonObject leg = routes.get(0).getAsJsonObject().getAsJsonArray("legs").get(0).getAsJsonObject();
			DirectionsResponse response = new Gson().fromJson(leg, DirectionsResponse.class);
			handler.sendMessage(handler.obtainMessage(1, response));
		} catch (Exception e) {
			Logger.error(TAG, "route request failed", e);
			// Every exception, whether from the connection, parsing or mapping, becomes a what=0
			// message carrying the exception itself.
			handler.sendMessage(handler.obtainMessage(0, e));
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
