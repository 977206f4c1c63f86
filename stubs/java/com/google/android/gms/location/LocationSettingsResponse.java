// Stand-in for Google Play services location: LocationSettingsResponse (result of a satisfied settings check).
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
