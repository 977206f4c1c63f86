package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.evvivan.ruc.mopho.MophoService;
import com.evvivan.ruc.ui.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** Phone trip detection (issue 16). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evvivan.mopho")
public class MophoTest extends AppRun {
    Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Signs in as the state-999 driver and runs the trip service Home starts. */
    MophoService signInAndStartService() {
        ParentActivity activity = launch();
        signIn(activity, "marcus@example.org", "blue999");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        Intent[] start = new Intent[1];
        waitFor("trip service start", () -> {
            Intent i = shadowOf(app).getNextStartedService();
            while (i != null && start[0] == null) {
                System.out.println("started " + i);
                if (i.getComponent().getClassName().equals(MophoService.class.getName())) start[0] = i;
                else i = shadowOf(app).getNextStartedService();
            }
            return start[0] != null;
        });
        System.out.println("extras " + start[0].getExtras());
        return Robolectric.buildService(MophoService.class, start[0]).create().startCommand(0, 1).get();
    }

    @Test
    public void homeStartsTheTripService() {
        MophoService service = signInAndStartService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(10);
        assertNotNull(n);
        System.out.println("notification " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        System.out.println("initialized " + com.evvivan.mopho.MophoClient.isInitialized());
        System.out.println("pending " + com.google.android.gms.location.ActivityRecognition.getPendingIntent());
    }
}
