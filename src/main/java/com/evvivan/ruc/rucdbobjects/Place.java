/*
 * Gson model of a place with a nested venue, whose Venue, Location2, Contact, Category and
 * IconAffix inner classes mirror the JSON structure; it extends MapMarkerItem. The accessors turn
 * nested, possibly missing values into display strings. A missing phone or url becomes "Not
 * Available", and missing address parts or a missing icon give an empty or shorter string.
 * getSortValue, getLatitude and getLongitude instead assume that venue and its location are
 * present.
 */
package com.evvivan.ruc.rucdbobjects;

import com.google.gson.annotations.SerializedName;

public class Place extends MapMarkerItem
{
    @SerializedName("venue")
    public Venue venue;

    @SerializedName("message")
    public String message;

    @SerializedName("finePrint")
    public String finePrint;

    @SerializedName("url")
    public String url;

    @Override
    public double getSortValue()
    {
        // Throws NullPointerException when venue, location or distance is null. Otherwise the
        // integer distance is returned widened to double.
        return venue.location.distance.intValue();
    }

    public String getFullAddress()
    {
        // Example: address 1 Main St, no cross street and city Springfield give "1 Main St,
        // Springfield"; without a city the result ends in ", ".
        String address = "";

        if (venue.location != null) {
            if (venue.location.address != null) {
                address = venue.location.address + ", ";
            }

            if (venue.location.crossStreet != null) {
                address += venue.location.crossStreet + ", ";
            }

            if (venue.location.city != null) {
                address = address + venue.location.city;
            }
        }

        return address;
    }

    public String getPhone()
    {
        if (venue.contact == null || venue.contact.phone == null || venue.contact.phone.length() == 0) {
            return "Not Available";
        }
        return venue.contact.phone;
    }

    public String getIconText()
    {
        String imageText = "";

        if (venue.categories != null && venue.categories.length > 0) {
            // Only the first category's icon is consulted. No categories, or no icon on the first
            // one, yields an empty string.
            IconAffix icon = venue.categories[0].icon;
            if (icon != null) {
                imageText = icon.prefix + "88" + icon.suffix;
            }
        }

        return imageText;
    }

    public double getLatitude()
    {
        // Unboxing the Double lat throws NullPointerException if it is null.
        return venue.location.lat;
    }

    public double getLongitude()
    {
        return venue.location.lng;
    }

    public String getUrl()
    {
        if (url == null || url.length() == 0) {
            return "Not Available";
        }
        return url;
    }

    public class Venue
    {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("location")
        public Location2 location;
        @SerializedName("contact")
        public Contact contact;
        @SerializedName("categories")
        public Category[] categories;
    }

    public class Location2
    {
        @SerializedName("lat")
        public Double lat;
        @SerializedName("lng")
        public Double lng;
        @SerializedName("distance")
        public Integer distance;
        @SerializedName("address")
        public String address;
        @SerializedName("crossStreet")
        public String crossStreet;
        @SerializedName("city")
        public String city;
    }

    public class Contact
    {
        @SerializedName("phone")
        public String phone;
    }

    public class Category
    {
        @SerializedName("icon")
        public IconAffix icon;
    }

    public class IconAffix
    {

        @SerializedName("prefix")
        public String prefix;
        @SerializedName("suffix")
        public String suffix;
    }
}
