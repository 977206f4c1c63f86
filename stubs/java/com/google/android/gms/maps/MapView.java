// Stand-in for Google Play services maps: MapView (an empty FrameLayout that hands its GoogleMap to getMapAsync callbacks).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        map();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The callback runs on the main thread, after this call returns, as with the real view. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap m = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(m);
            }
        });
    }

    synchronized GoogleMap map() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }
}
