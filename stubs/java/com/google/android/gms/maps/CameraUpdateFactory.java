// Stand-in for Google Play services maps: CameraUpdateFactory (camera moves to a point, a point and zoom, bounds, or a position).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /**
     * Zoom is held to a fixed 2 to 21 here; the real map's limits depend on the map type and
     * place.
     */
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition c) {
                return new CameraPosition(latLng, clamp(zoom), c.tilt, c.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition c) {
                return position;
            }
        });
    }

    /**
     * Centres on the bounds at the largest zoom at which they fit (Web Mercator, 256 px tiles) in a
     * width x height pixel view less padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition c) {
                double w = Math.max(1, width - 2 * padding);
                double h = Math.max(1, height - 2 * padding);
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360.0;
                }
                double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
                double zoomX = lngSpan > 0 ? log2(w * 360.0 / (256.0 * lngSpan)) : MAX_ZOOM;
                double zoomY = latSpan > 0 ? log2(h * 2.0 * Math.PI / (256.0 * latSpan)) : MAX_ZOOM;
                // Keeps the current tilt and bearing, unlike Play services, whose bounds update
                // gives tilt 0 and bearing 0.
                return new CameraPosition(bounds.getCenter(), clamp((float) Math.min(zoomX, zoomY)), c.tilt, c.bearing);
            }
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        return Math.log(Math.tan(Math.PI / 4.0 + Math.toRadians(lat) / 2.0));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
