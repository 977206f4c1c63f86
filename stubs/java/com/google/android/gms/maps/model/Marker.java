// Stand-in for Google Play services maps: Marker (a marker kept by a GoogleMap: position, title, snippet, icon, tag, visibility, info window).
package com.google.android.gms.maps.model;

public final class Marker {

    /** Stand-in only: the map that owns a marker. */
    public interface Host {
        void onMarkerRemoved(Marker marker);

        void onShowInfoWindow(Marker marker);

        void onHideInfoWindow(Marker marker);
    }

    private final String id;
    private final Host host;
    /**
     * Position, title and snippet can't change after creation here; the library's Marker has
     * setPosition, setTitle and setSnippet.
     */
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean visible;
    private Object tag;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
        this.visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor descriptor) {
        icon = descriptor;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            hideInfoWindow();
        }
    }

    public void showInfoWindow() {
        if (!removed && visible) {
            host.onShowInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            host.onHideInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Stand-in only: set by the owning map. */
    public void setInfoWindowShown(boolean shown) {
        infoWindowShown = shown;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.onMarkerRemoved(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + "}";
    }
}
