/*
 * requestDirections fetches the XML reply as a DOM Document, which parseRoute walks for the first
 * leg's steps, decoding each step's encoded polyline with decodePolyline. Elements are found only
 * by name among direct children, through child and text, which take the first match.
 * decodePolyline is static and is also called from DirectionsUtil.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.text.Html;

import com.evvivan.framework.communication.ServerSettings;
import com.evvivan.ruc.directions.model.Route;
import com.evvivan.ruc.directions.model.Step;
import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Client of the directions web service's XML output, and the encoded-polyline decoder.
 */
public class DirectionsClient {

	/** Address of the directions service; the output format ("xml") is appended. */
	public static String baseUrl = ServerSettings.get("DIRECTIONS_URL", "https://maps.googleapis.com/maps/api/directions/");

	/**
	 * Asks the service for a route between the two points; null when the request fails.
	 */
	public Document requestDirections(LatLng from, LatLng to, String mode, Object options) {
		// Example: from (1, 2) to (3, 4) with mode walking appends
		// xml?origin=1.0,2.0&destination=3.0,4.0&sensor=false&units=metric&mode=walking.
		String url = baseUrl + "xml?origin=" + from.latitude + "," + from.longitude
				+ "&destination=" + to.latitude + "," + to.longitude + "&sensor=false&units=metric&mode=" + mode;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				// The whole document is parsed before the finally blocks close the stream and
				// disconnect, so the returned Document no longer needs the connection.
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any exception, from connecting to XML parsing, is printed and becomes null, so
			// callers must check the result before passing it to parseRoute.
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The first leg of the first route: its decoded step polylines as points, and one Step per
	 * step located at the step's end. Null when the document holds no route.
	 */
	public Route parseRoute(Document document) {
		NodeList legs = document.getElementsByTagName("leg");
		if (legs.getLength() == 0) {
			return null;
		}
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		ArrayList<Step> steps = new ArrayList<Step>();
		// Only the first leg and only its direct step children are read; other children, such as
		// its distance or whitespace text nodes, fail the name check and are skipped.
		NodeList children = legs.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!"step".equals(node.getNodeName())) {
				continue;
			}
			Element stepElement = (Element) node;
			Element distance = child(stepElement, "distance");
			// A step without distance or value gets 0; the instruction's HTML is turned into plain
			// text, and a missing instruction becomes an empty string.
			String distanceValue = distance == null ? null : text(distance, "value");
			String instruction = text(stepElement, "html_instructions");
			Step step = new Step(instruction == null ? "" : Html.fromHtml(instruction).toString(),
					distanceValue == null ? 0 : Integer.parseInt(distanceValue));
			Element endLocation = child(stepElement, "end_location");
			if (endLocation != null) {
				// Once end_location exists, both lat and lng are needed: a missing one makes
				// parseDouble throw.
				step.latitude = Double.parseDouble(text(endLocation, "lat"));
				step.longitude = Double.parseDouble(text(endLocation, "lng"));
			}
			steps.add(step);
			Element polyline = child(stepElement, "polyline");
			if (polyline != null) {
				// Points of all steps are appended in step order, giving one continuous path for
				// the whole leg.
				points.addAll(decodePolyline(text(polyline, "points")));
			}
		}
		// A leg with no step elements is treated the same as no route.
		if (steps.isEmpty()) {
			return null;
		}
		return new Route(points, steps);
	}

	/**
	 * Returns the first direct child with that node name, or null; deeper descendants are not
	 * searched.
	 */
	private static Element child(Element parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (name.equals(children.item(i).getNodeName())) {
				return (Element) children.item(i);
			}
		}
		return null;
	}

	private static String text(Element parent, String name) {
		Element element = child(parent, name);
		return element == null ? null : element.getTextContent();
	}

	/**
	 * Decodes an encoded polyline (5 decimal places per coordinate, deltas from the previous
	 * point).
	 */
	public static ArrayList<LatLng> decodePolyline(String encoded) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (encoded == null) {
			return points;
		}
		// lat and lng hold running totals in units of 1e-5 degrees; for example totals 3850000 and
		// -12020000 give the point (38.5, -120.2).
		int index = 0;
		int lat = 0;
		int lng = 0;
		// Each pass reads one latitude and then one longitude value, so the string must hold whole
		// pairs.
		while (index < encoded.length()) {
			int[] result = decodeValue(encoded, index);
			lat += result[0];
			result = decodeValue(encoded, result[1]);
			lng += result[0];
			index = result[1];
			points.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return points;
	}

	private static int[] decodeValue(String encoded, int index) {
		int shift = 0;
		int result = 0;
		int b;
		do {
			// Each character carries 5 bits after subtracting 63, lowest chunk first, and a set
			// 0x20 bit means more follow; values 0x21 then 0x01 give 1 | (1 << 5) = 33.
			b = encoded.charAt(index++) - 63;
			result |= (b & 0x1f) << shift;
			shift += 5;
		} while (b >= 0x20);
		// The lowest bit marks a negative number: 33 is odd, so it becomes ~(33 >> 1) = ~16 = -17,
		// while 32 would give 16.
		int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
		return new int[]{value, index};
	}
}
