/*
 * Describes a named location with coordinates and a distance. compareTo orders places by distance
 * in ascending order: for example, 120.5 sorts before 300.0. Equal distances compare as 0, and so
 * does a NaN distance, since both tests are false for it.
 */
package com.evvivan.ruc.place;

public class Place implements Comparable<Place>
{
    public String name;
    public String address;
    public double latitude;
    public double longitude;

    public float distance;

    @Override
    public int compareTo(Place another)
    {
        if (this.distance < another.distance)
        {
            return -1;
        }
        else if (this.distance > another.distance)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public String toString()
    {
        return "Place{" +
               "name=" + name +
               ",  latitude=" + latitude +
               ", longitude=" + longitude +
               ", address=" + address +
               '}';
    }
}
