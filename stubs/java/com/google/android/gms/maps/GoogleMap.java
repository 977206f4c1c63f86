// Stand-in for Google Play services maps: GoogleMap (keeps markers, polylines, circles, camera, map type and listeners; draws nothing).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in extras for runs (no real counterpart): getMarkers(), getPolylines(), getCircles(),
 * performMarkerClick(Marker) (what a tap on a marker does) and getInfoWindowView().
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private int nextId;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerRemoved(Marker marker) {
            if (marker == infoWindowMarker) {
                onHideInfoWindow(marker);
            }
            markers.remove(marker);
        }

        @Override
        public void onShowInfoWindow(Marker marker) {
            if (infoWindowMarker != null && infoWindowMarker != marker) {
                infoWindowMarker.setInfoWindowShown(false);
            }
            View view = null;
            if (infoWindowAdapter != null) {
                view = infoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    view = infoWindowAdapter.getInfoContents(marker);
                }
            }
            infoWindowMarker = marker;
            infoWindowView = view;
            marker.setInfoWindowShown(true);
        }

        @Override
        public void onHideInfoWindow(Marker marker) {
            marker.setInfoWindowShown(false);
            if (marker == infoWindowMarker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextId++), options, markerHost);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] holder = new Polyline[1];
        holder[0] = new Polyline("pl" + (nextId++), options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(holder[0]);
            }
        });
        polylines.add(holder[0]);
        return holder[0];
    }

    public Circle addCircle(CircleOptions options) {
        final Circle[] holder = new Circle[1];
        holder[0] = new Circle("ci" + (nextId++), options, new Runnable() {
            @Override
            public void run() {
                circles.remove(holder[0]);
            }
        });
        circles.add(holder[0]);
        return holder[0];
    }

    /** Removes every marker, polyline and circle. */
    public void clear() {
        if (infoWindowMarker != null) {
            markerHost.onHideInfoWindow(infoWindowMarker);
        }
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps straight to the new position, the same as moveCamera. In the library,
        // animateCamera moves the camera over time, so getCameraPosition there changes gradually.
        cameraPosition = update.applyTo(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * This only stores the flag. The library's setMyLocationEnabled(true) throws SecurityException
     * unless the app holds a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Stand-in only: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Stand-in only: the circles on the map, oldest first. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /**
     * Stand-in only: what a tap on the marker does. The click listener runs first; unless it
     * returns true, the camera centres on the marker and its info window opens.
     */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        if (infoWindowAdapter != null || marker.getTitle() != null) {
            marker.showInfoWindow();
        }
        return false;
    }

    /** Stand-in only: the view the InfoWindowAdapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
