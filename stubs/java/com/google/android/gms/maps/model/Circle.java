// Stand-in for Google Play services maps: Circle (a circle kept by a GoogleMap).
package com.google.android.gms.maps.model;

public final class Circle {
    private final String id;
    private final Runnable onRemove;
    /**
     * These fields are fixed at creation here, whereas the library's Circle can change centre,
     * radius and colours through setters.
     */
    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private boolean removed;

    /** Stand-in only: made by GoogleMap.addCircle; onRemove drops it from the map. */
    public Circle(String id, CircleOptions options, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }
}
