// Stand-in for Google Play services location: SettingsClient (checks the LocationManager providers a request needs).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

/**
 * A high-accuracy request needs the GPS provider; balanced and low-power requests need the network
 * or GPS provider; no-power requests need nothing. A needed provider that the device lacks fails
 * with SETTINGS_CHANGE_UNAVAILABLE; one that is only switched off fails with a
 * ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the location settings.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> all = lm.getAllProviders();
        boolean hasGps = all.contains(LocationManager.GPS_PROVIDER);
        boolean hasNetwork = all.contains(LocationManager.NETWORK_PROVIDER);
        boolean gpsOn = hasGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOn = hasNetwork && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean unavailable = false;
        boolean resolvable = false;
        for (LocationRequest r : request.getLocationRequests()) {
            int p = r.getPriority();
            if (p == LocationRequest.PRIORITY_NO_POWER) {
                continue;
            }
            if (p == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                if (!hasGps) {
                    unavailable = true;
                } else if (!gpsOn) {
                    resolvable = true;
                }
            } else {
                if (!hasGps && !hasNetwork) {
                    unavailable = true;
                } else if (!gpsOn && !networkOn) {
                    resolvable = true;
                }
            }
        }

        if (unavailable) {
            source.setException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "Location settings can't be changed to meet the requirements")));
        } else if (resolvable) {
            // isAlwaysShow() is never read. This resolution opens the system location settings
            // screen, whereas Play services shows its own dialog to turn location on, and that
            // dialog is what alwaysShow changes.
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
            source.setException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                    "Location settings are not satisfied", resolution)));
        } else {
            // The response here carries no LocationSettingsStates, unlike the one Play services
            // returns.
            source.setResult(new LocationSettingsResponse());
        }
        return source.getTask();
    }
}
