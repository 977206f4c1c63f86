/*
 * Pairs a Google Maps marker with a green/red flag and an info-window flag, and orders items by
 * the value each subclass returns from getSortValue. refreshIcon redraws from those flags: while
 * the info window is shown it calls setSelected(true) again, otherwise it sets the green or red
 * drawable.
 */
package com.evvivan.ruc.rucdbobjects;

import com.evvivan.ruc.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public abstract class MapMarkerItem implements Comparable<MapMarkerItem> {

    public Marker marker;
    public boolean isGreen = false;
    public boolean infoShown = false;

    public abstract double getSortValue();

    @Override
    public int compareTo(MapMarkerItem another) {

        // A smaller sort value comes first, so 2.5 against 3.0 gives -1; if either value is NaN
        // neither test holds and 0 is returned.
        if (this.getSortValue() < another.getSortValue()) {
            return -1;
        } else if (this.getSortValue() > another.getSortValue()) {
            return 1;
        }

        return 0;
    }

    public void refreshIcon() {

        if (marker == null) {
            return;
        }

        if (infoShown) {
            setSelected(true);
        } else {
            int defaultMarker = isGreen ? R.drawable.gmap_green_marker : R.drawable.gmap_red_marker;
            marker.setIcon(BitmapDescriptorFactory.fromResource(defaultMarker));
        }
    }

    public void setSelected(boolean selected) {
        if (selected) {
            marker.showInfoWindow();
            infoShown = true;
        } else {
            // Only green markers hide the info window when deselected.
            if (isGreen) {
                marker.hideInfoWindow();
            }
            infoShown = false;
        }
    }
}
