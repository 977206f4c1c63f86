// Stand-in for Google Play services location: LocationServices (entry points; everything is served by android.location.LocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {

    public static final Api<Object> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new ClientFusedApi();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Updates stop once the client disconnects, as with the real client. */
    private static final class ClientFusedApi implements FusedLocationProviderApi {
        private final Map<LocationListener, Forwarder> registrations = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return FusedProviders.lastLocation(locationManager(client));
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            LocationManager lm = locationManager(client);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            synchronized (registrations) {
                Forwarder old = registrations.remove(listener);
                if (old != null) {
                    lm.removeUpdates(old);
                }
                Forwarder f = new Forwarder(client, listener);
                for (String provider : FusedProviders.providersFor(lm, request.getPriority())) {
                    // As in FusedLocationProviderClient, updates are requested at the fastest
                    // interval rather than at getInterval() as Play services does. A request given
                    // only setInterval(60000) registers at 60000 / 6.0 = 10000 ms here.
                    lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, f, looper);
                }
                registrations.put(listener, f);
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            synchronized (registrations) {
                Forwarder f = registrations.remove(listener);
                if (f != null) {
                    locationManager(client).removeUpdates(f);
                }
            }
        }

        private final class Forwarder implements android.location.LocationListener {
            private final GoogleApiClient client;
            private final LocationListener listener;

            Forwarder(GoogleApiClient client, LocationListener listener) {
                this.client = client;
                this.listener = listener;
            }

            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    removeLocationUpdates(client, listener);
                    return;
                }
                listener.onLocationChanged(FusedProviders.fused(location));
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        }
    }
}
