// Stand-in for Google Play services location: FusedLocationProviderClient (hands requests on to android.location.LocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, Forwarder> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        LocationManager lm = locationManager();
        synchronized (registrations) {
            Forwarder old = registrations.remove(callback);
            if (old != null) {
                lm.removeUpdates(old);
            }
            Forwarder f = new Forwarder(callback, lm);
            for (String provider : FusedProviders.providersFor(lm, request.getPriority())) {
                // Each provider is registered at the fastest interval, with no minimum distance.
                // The Play services client aims for getInterval() and treats the fastest interval
                // only as a floor. With the defaults, updates come about every 10 minutes here
                // against about once an hour there.
                lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, f, looper);
            }
            registrations.put(callback, f);
        }
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (registrations) {
            Forwarder f = registrations.remove(callback);
            if (f != null) {
                locationManager().removeUpdates(f);
            }
        }
        source.setResult(null);
        return source.getTask();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Forwarder implements android.location.LocationListener {
        private final LocationCallback callback;
        private final LocationManager lm;

        Forwarder(LocationCallback callback, LocationManager lm) {
            this.callback = callback;
            this.lm = lm;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each LocationResult here holds exactly one fix from one provider, whereas the Play
            // services client can batch several fixes into one result.
            callback.onLocationResult(LocationResult.create(Collections.singletonList(FusedProviders.fused(location))));
        }

        @Override
        public void onProviderEnabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(FusedProviders.anyEnabled(lm)));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
