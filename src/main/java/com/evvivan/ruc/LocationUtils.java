package com.evvivan.ruc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

public class LocationUtils {
    private static final float ALPHA = 0.25f;

    /** True when a location permission is granted and location is switched on. */
    public static boolean canFetchLocation(Context context) {
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return granted && DriverInsightUtils.isLocationEnabled(context);
    }

    /** Low-pass filter: moves each output value a fraction ALPHA towards the new input value. */
    public static float[] applyLowPassFilter(float[] input, float[] output) {
        if (output == null) return input;
        for (int i = 0; i < input.length && i < output.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }
}
