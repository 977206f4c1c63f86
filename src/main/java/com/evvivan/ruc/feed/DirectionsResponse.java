/*
 * Gson data model for a directions reply: a total distance plus a list of steps, each with its own
 * distance, start and end points, HTML instruction text, encoded polyline and maneuver. Each
 * @SerializedName ties a field to its JSON key, so renaming a Java field does not change what is
 * parsed.
 */
package com.evvivan.ruc.feed;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DirectionsResponse {
    @SerializedName("distance")
    public Distance distance;

    @SerializedName("steps")
    public ArrayList<Step> steps;

    /**
     * text and value hold the two forms of the same distance as they appear in the JSON.
     */
    public class Distance {
        @SerializedName("text")
        public String text;
        @SerializedName("value")
        public int value;
    }

    public class Step {
        @SerializedName("distance")
        public Distance distance;

        @SerializedName("start_location")
        public LatLng2 startLocation;

        @SerializedName("end_location")
        public LatLng2 endLocation;

        @SerializedName("html_instructions")
        public String htmlInstructions;

        @SerializedName("polyline")
        public Polyline polyline;

        @SerializedName("maneuver")
        public String maneuver;

        /**
         * Overwrites only the latitude and longitude of the given Location, leaving its other
         * fields as they were; endLocation must have been filled by parsing or this throws.
         */
        public void copyEndLocationTo(Location location) {
            location.setLatitude(endLocation.lat);
            location.setLongitude(endLocation.lng);
        }
    }

    public class LatLng2 {
        @SerializedName("lat")
        public double lat;

        @SerializedName("lng")
        public double lng;

        /**
         * Lets code build a point directly instead of only through Gson.
         */
        public LatLng2(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    public class Polyline {
        @SerializedName("points")
        public String points;
    }
}
