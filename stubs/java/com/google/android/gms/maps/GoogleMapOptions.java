// Stand-in for Google Play services maps: GoogleMapOptions (initial map settings; only the type is used).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions() {
    }
}
