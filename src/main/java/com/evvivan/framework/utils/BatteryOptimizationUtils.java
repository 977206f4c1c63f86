/*
 * Checks and requests the app's exemption from battery optimisation and its runtime permissions,
 * using the context and current activity held by ActivityUiManager. Every request path records the
 * permissions it asks for in one static set. checkPermissions reads that set together with the
 * system's rationale flag to choose between asking, explaining and showing a blocked message. The
 * results of the permission requests arrive in the activity's or fragment's own callback, not
 * here.
 */
package com.evvivan.framework.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.evvivan.framework.ui.ActivityUiManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Battery-optimisation exemption and runtime permission helpers.
 */
public class BatteryOptimizationUtils {

    /**
     * Holds the permissions asked for during this process. It lives only in memory, so after a
     * restart every permission counts as never asked. checkPermissions needs it because the
     * rationale flag is false both before the first request and after a refusal for good.
     */
    private static final Set<String> requested = new HashSet<String>();

    /** The permissions the trip recorder needs. */
    public static String[] getMophoPermissions() {
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean isIgnoringBatteryOptimizations() {
        // Before Android M there is no battery optimisation to be exempt from, so the exemption
        // counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = ActivityUiManager.getInstance().getContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the check reports the app as exempt.
        return pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Opens the system prompt that exempts this app from battery optimisation. */
    public static void requestIgnoreBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Context context = ActivityUiManager.getInstance().getContext();
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a non-activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // On a device with no screen for this action the request is skipped instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(ActivityUiManager.getInstance().getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty list counts as granted.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the trip recorder's permissions; the result goes to the fragment. */
    public static void requestAllPermissions(Fragment fragment, int requestCode) {
        String[] permissions = getMophoPermissions();
        for (String permission : permissions) {
            requested.add(permission);
        }
        // Unlike requestPermissions, this shows no explanation first.
        fragment.requestPermissions(permissions, requestCode);
    }

    /** Asks the current activity for the permissions, explaining why when the system suggests it. */
    public static void requestPermissions(int requestCode, int explanationId, String[] permissions) {
        Activity activity = ActivityUiManager.getInstance().getCurrentActivity();
        // With no activity in front, the request is dropped and nothing is recorded.
        if (activity == null) {
            return;
        }
        // The explanation is shown when any one of the permissions has the rationale flag set.
        if (shouldShowRationale(activity, permissions)) {
            ActivityUiManager.getInstance().showMessage(explanationId);
        }
        for (String permission : permissions) {
            requested.add(permission);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when all the permissions are granted. Otherwise asks for them (with the explanation when
     * the system suggests one) and returns false; when they were refused for good, shows the
     * blocked message instead of asking.
     */
    public static boolean checkPermissions(Activity activity, int requestCode, int explanationId, int blockedId,
                                           String[] permissions) {
        if (hasPermissions(permissions)) {
            return true;
        }
        boolean rationale = shouldShowRationale(activity, permissions);
        boolean askedBefore = true;
        for (String permission : permissions) {
            askedBefore &= requested.contains(permission);
        }
        // Example: on the first check none are recorded, so it asks. After one refusal the
        // rationale flag is true, so it explains and asks again. After a refusal for good the flag
        // is false and all are recorded, so only the blocked message appears. A single permission
        // never asked before makes askedBefore false and leads to a request.
        if (askedBefore && !rationale) {
            ActivityUiManager.getInstance().showMessage(blockedId);
            return false;
        }
        if (rationale) {
            ActivityUiManager.getInstance().showMessage(explanationId);
        }
        for (String permission : permissions) {
            requested.add(permission);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
