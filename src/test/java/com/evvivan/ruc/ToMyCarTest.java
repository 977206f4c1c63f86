/*
 * Robolectric tests that walk the app from launch to the "To my car" screen by tapping the Home
 * map's car marker. Each test then drives that screen or the AR screen reached from its camera
 * button, using simulated GPS fixes, sensor events, dialogs and button taps. The fields hold the
 * car's position and the activity controller. Most tests start at `openToMyCar`; the `fix` helpers
 * then place the phone relative to the car. The backend's request log is read to count directions
 * calls, and the `@After` step pauses and stops the activity so the screen leaves the GPS.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.evvivan.framework.gps.GpsManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.SettingFragment;
import com.evvivan.ruc.ui.ToMCarFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** "To my car": the walking map from the Home map's car marker, and the AR screen from its camera button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToMyCarTest.AddressBook.class)
public class ToMyCarTest extends AppRun {
    /** The device's geocoder: one known street address. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Reports a geocoder as present, so the code under test may call it rather than treating
         * geocoding as unavailable.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "1 Main St, Portland, OR");
            return Collections.singletonList(a);
        }
    }

    /**
     * The selected vehicle's position, read after sign-in. Every `fix` offset is measured from it,
     * and one test overwrites it so the phone can be placed where a car used to be.
     */
    double carLat, carLng;

    Application app;
    ActivityController<ParentActivity> controller;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the screen goes straight to location
        // updates, with no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // These three sensors are registered so `getDefaultSensor` returns them. One test removes
        // the rotation vector sensor again to hide the camera button.
        for (int type : new int[] {Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** The user leaves the app: the screen must stop listening to the GPS. */
    @After
    public void leave() {
        // The controller is null if a test failed before reaching the screen, so it is guarded.
        // Otherwise pause then stop, in lifecycle order.
        if (controller != null) controller.pause().stop();
    }

    /** Launcher, sign-in, Home; then the Home map's car marker, as a user taps it. */
    ToMCarFragment openToMyCar() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Both the system clock and the main looper are advanced so the launcher's delayed start
        // can fire. Its next started intent then builds the main activity.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ParentActivity.class, next).setup();
        ParentActivity activity = controller.get();
        settle();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitFor("selected vehicle", () -> activity.getSelectedVehicle() != null);
        // The car's coordinates are taken only after a vehicle is selected. This is because `fix`
        // needs them to place the phone.
        carLat = activity.getSelectedVehicle().lat;
        carLng = activity.getSelectedVehicle().lng;
        GoogleMap home = map(find(top(activity).getView(), MapView.class));
        waitFor("car marker", () -> !home.getMarkers().isEmpty());
        // Tapping the first marker stands for tapping the car. The wait above ensures at least one
        // marker exists.
        home.performMarkerClick(home.getMarkers().get(0));
        waitFor("to my car", () -> top(activity) instanceof ToMCarFragment);
        return (ToMCarFragment) top(activity);
    }

    /**
     * Breadth-first search from `v` itself, returning the first view of the type in that order. It
     * returns null when none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        ArrayDeque<View> queue = new ArrayDeque<>(Collections.singleton(v));
        while (!queue.isEmpty()) {
            View x = queue.poll();
            if (type.isInstance(x)) return type.cast(x);
            if (x instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) x).getChildCount(); i++) queue.add(((ViewGroup) x).getChildAt(i));
        }
        return null;
    }

    /**
     * `getMapAsync` delivers through the main looper, so `settle` must run before reading the
     * array. Without it the result would still be null.
     */
    static GoogleMap map(View mapView) {
        GoogleMap[] m = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(g -> m[0] = g);
        settle();
        return m[0];
    }

    /** A GPS fix north and east of the car, a little after the last one (updates come at most once a second). */
    void fix(double north, double east) {
        // Two idle seconds pass before each fix, which keeps successive fixes farther apart than
        // the one-second update limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        float[] perDegreeNorth = new float[1], perHundredthEast = new float[1];
        // `perDegreeNorth` is the metres in one degree of latitude at the car, about 111 km.
        // `perHundredthEast` is the metres in 0.01 degree of longitude at that latitude.
        Location.distanceBetween(carLat, carLng, carLat + 1, carLng, perDegreeNorth);
        Location.distanceBetween(carLat, carLng, carLat, carLng + 0.01, perHundredthEast);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Metres are converted to degrees by those ratios. For example, 240 m north is 240 /
        // ~111000, or about 0.00216 degrees added to the car's latitude.
        loc.setLatitude(carLat + north / perDegreeNorth[0]);
        loc.setLongitude(carLng + east * 0.01 / perHundredthEast[0]);
        loc.setAccuracy(5);
        // Both wall and elapsed-realtime times are set to now, so the fix reads as current.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to the registered listeners. `settle` then runs whatever the
        // screen posts in response.
        locationManager().simulateLocation(loc);
        settle();
    }

    void fixNorth(double meters) {
        fix(meters, 0);
    }

    org.robolectric.shadows.ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Throws if the id is missing or is not a `TextView`.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static long directionRequests() {
        // Counts every directions call made so far. Requests are matched by method and path
        // prefix, so query strings do not matter.
        return backend.requests().stream().filter(r -> r.startsWith("GET /maps/api/directions/json")).count();
    }

    /** Car 240 m south and 180 m west: route, address, steps (south, then a right turn), direct line, arrival at the turn. */
    @Test
    public void walkingRouteStepsAddressAndArrival() {
        ToMCarFragment screen = openToMyCar();
        View root = screen.getView();
        GoogleMap map = map(root.findViewById(R.id.to_m_car_mapview));

        // The phone is 240 m north and 180.2 m east of the car, so the car lies south-west. The
        // distance is √(240² + 180.2²) ≈ 300.1 m ≈ 984.6 ft, which is shown as "984ft".
        fix(240, 180.2); // 300.1 m from the car
        waitFor("route and address", () -> directionRequests() == 1 && text(root, R.id.wherzat_vehicle_distance).equals("984ft"));
        assertEquals("1 Main St, Portland, OR", text(root, R.id.wherzat_current_vehicle_address));
        // Only the car marker is on the map at this point, placed at the car's exact coordinates.
        assertEquals(1, map.getMarkers().size());
        assertEquals(carLat, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(carLng, map.getMarkers().get(0).getPosition().longitude, 1e-9);

        root.findViewById(R.id.wzat_get_direction_btn).performClick();
        ViewPager pager = root.findViewById(R.id.wherzat_direction_steps_pager);
        waitFor("steps", () -> pager.getAdapter() != null);
        settle();
        assertEquals(2, pager.getAdapter().getCount());
        List<String> texts = visibleTexts(controller.get());
        // Step 1 heads south over the 240 m north offset. Step 2 turns right, which from a
        // southward heading means west toward the car.
        for (String t : new String[] {"Head south", "in 787 feet", "1/2", "Turn right to your destination", "turn", "RIGHT", "in 590 feet", "2/2"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        float[] arrow = new float[9];
        // A rotation matrix stores sin θ at `MSKEW_Y`, so a 90 degree turn gives sin 90° = 1.
        stepPage(pager, "2/2").getImageMatrix().getValues(arrow); // turned 90 degrees clockwise
        assertEquals(1f, arrow[Matrix.MSKEW_Y], 1e-4f);
        assertEquals(1, map.getPolylines().size());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The turn point keeps the start's longitude and reaches the car's latitude, which is the
        // corner of the south-then-west route.
        assertTrue(line.contains(new LatLng(carLat, line.get(0).longitude))); // the turn
        assertEquals(new LatLng(carLat, carLng), line.get(line.size() - 1));

        root.findViewById(R.id.wzat_btn_tab_direct_route).performClick();
        settle();
        assertTrue(visibleTexts(controller.get()).contains("Vehicle is 984 feet away"));
        // The direct route is a second polyline of just two points, phone and car. The walking
        // route is hidden rather than removed.
        assertEquals(2, map.getPolylines().get(1).getPoints().size());
        assertFalse(map.getPolylines().get(0).isVisible());

        // at the turn the pager moves on to the next step
        root.findViewById(R.id.wzat_btn_tab_direction).performClick();
        settle();
        // Zero metres north places the phone on the car's latitude, at the turn. The pager should
        // advance to step index 1 without a new directions request.
        fix(0, 180.2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, directionRequests());

        // at the car the share dialog shows, once
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Five metres north of the car counts as arrival and shows the share dialog. The 4 m fix
        // after it must not show a second one.
        fixNorth(5);
        assertEquals("Find my car", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_heading)).getText().toString());
        fixNorth(4);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // leaving the screen stops the GPS
        controller.get().onBackPressed();
        settle();
        assertTrue(top(controller.get()) instanceof HomeFragment);
        // After going back, the GPS manager must no longer be among the location listeners.
        assertFalse(locationManager().getLocationUpdateListeners().contains(GpsManager.getInstance()));
    }

    /** Settings from the user button, then back: the screen's new map shows the car again. */
    @Test
    public void carMarkerAfterSettingsAndBack() {
        ToMCarFragment screen = openToMyCar();
        View first = screen.getView();
        GoogleMap before = map(first.findViewById(R.id.to_m_car_mapview));
        fix(240, 180.2);
        waitFor("car marker", () -> before.getMarkers().size() == 1);
        controller.get().findViewById(R.id.home_right_user_button).performClick();
        settle();
        assertTrue(top(controller.get()) instanceof SettingFragment);
        controller.get().onBackPressed();
        settle();
        // The same fragment is back on top with a new view. This proves the map was rebuilt and
        // must get the car marker again.
        assertTrue(top(controller.get()) == screen && screen.getView() != first);
        GoogleMap map = map(screen.getView().findViewById(R.id.to_m_car_mapview));
        waitFor("car marker on the new map", () -> map.getMarkers().size() == 1);
        assertEquals(carLat, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(carLng, map.getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    /**
     * Searches the pager's laid-out pages for the one whose step number text matches and returns
     * its direction arrow. It fails the test if no page matches.
     */
    static ImageView stepPage(ViewPager pager, String number) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.wherzat_step_no_text).equals(number)) return page.findViewById(R.id.wzat_step_direction);
        }
        throw new AssertionError("no step " + number);
    }

    @Test
    public void myLocationAndSatelliteButtons() {
        ToMCarFragment screen = openToMyCar();
        View root = screen.getView();
        GoogleMap map = map(root.findViewById(R.id.to_m_car_mapview));
        fixNorth(300.2);
        waitFor("route", () -> directionRequests() == 1);

        // Each tap on the my-location button alternates flat and 45 degree tilt, starting flat.
        root.findViewById(R.id.wzat_my_location_btn).performClick(); // recentre flat
        settle();
        assertEquals(0f, map.getCameraPosition().tilt, 0f);
        root.findViewById(R.id.wzat_my_location_btn).performClick(); // tilt
        settle();
        assertEquals(45f, map.getCameraPosition().tilt, 0f);
        root.findViewById(R.id.wzat_my_location_btn).performClick(); // flat again
        settle();
        assertEquals(0f, map.getCameraPosition().tilt, 0f);

        ((Switch) root.findViewById(R.id.switch_map_sat)).setChecked(true);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        ((Switch) root.findViewById(R.id.switch_map_sat)).setChecked(false);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    /** Directions stop at 10 * 1600 m: farther gets the "Too Far" alert, nearer a route; from 1000 ft distances are in miles. */
    @Test
    public void tooFarThresholdAndMiles() {
        View far = openToMyCar().getView();
        // 16200 m is past the 16000 m limit, so no directions request is made either automatically
        // or on tap. The direct-route text reads 16200 / 1600 = 10.125, shown as 10.1 miles.
        fixNorth(16200);
        SystemClock.sleep(500);
        settle();
        assertEquals(0, directionRequests());
        far.findViewById(R.id.wzat_get_direction_btn).performClick();
        settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Too Far", shadowOf(alert).getTitle().toString());
        assertEquals(0, directionRequests());
        far.findViewById(R.id.wzat_btn_tab_direct_route).performClick();
        settle();
        assertTrue(visibleTexts(controller.get()).contains("Vehicle is 10.1 miles away"));

        // back on Home the phone moves a little nearer; the screen opened again starts from that fix
        controller.get().onBackPressed();
        settle();
        // The fix is sent while Home is on top, so the reopened screen must use it as its starting
        // position. At 15800 m, under the limit, one directions request follows.
        fixNorth(15800);
        View near = openToMyCarAgain().getView();
        waitFor("route and address", () -> directionRequests() == 1 && text(near, R.id.wherzat_vehicle_distance).equals("9.9mi"));
        assertEquals("Vehicle is 9.8 miles away", text(near, R.id.wherzat_direct_route_step_text));
        near.findViewById(R.id.wzat_get_direction_btn).performClick();
        settle();
        assertTrue(visibleTexts(controller.get()).contains("in 4.9 miles"));
    }

    /**
     * Same as the second half of `openToMyCar`, for when the app is already signed in and Home is
     * showing.
     */
    ToMCarFragment openToMyCarAgain() {
        ParentActivity activity = controller.get();
        GoogleMap home = map(find(top(activity).getView(), MapView.class));
        waitFor("car marker", () -> !home.getMarkers().isEmpty());
        home.performMarkerClick(home.getMarkers().get(0));
        waitFor("to my car", () -> top(activity) instanceof ToMCarFragment);
        return (ToMCarFragment) top(activity);
    }

    /** Location off, a car with no known position, no rotation sensor: the off view, the way back on, the car's message, no camera. */
    @Test
    public void locationOffNoCarPositionNoCamera() {
        // The real parked coordinates are saved before both vehicles are set to 0,0. The phone can
        // then be placed there later while the car itself has no usable position.
        double parkedLat = backend.vehicle("v381").get("lat").getAsDouble(), parkedLng = backend.vehicle("v381").get("lon").getAsDouble();
        for (String id : new String[] {"v381", "v382"}) {
            backend.vehicle(id).addProperty("lat", 0);
            backend.vehicle(id).addProperty("lon", 0);
        }
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With no rotation vector sensor, the camera button must be gone.
        shadowOf(sm).removeSensor(sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        View root = openToMyCar().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.fif_location_off_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.wzat_camera_btn).getVisibility());

        // the off view and the buttons offer the location settings
        for (int id : new int[] {R.id.fif_location_off_view, R.id.wzat_my_location_btn, R.id.wzat_get_direction_btn}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
            root.findViewById(id).performClick();
            settle();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        }

        // the user switches location on in the settings and comes back; then network location goes off, GPS stays
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // A pause and resume makes the screen check the location mode again, and the off view
        // hides.
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, root.findViewById(R.id.fif_location_off_view).getVisibility());
        // Only the network provider is turned off, while GPS stays on. The screen must keep
        // working without showing the network warning toast.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        carLat = parkedLat; // the phone is where the car was
        carLng = parkedLng;
        fixNorth(300);
        SystemClock.sleep(500);
        settle();
        // The car's 0,0 position yields the "not available" address text and no direction button,
        // so no directions request is made.
        assertEquals(controller.get().getString(R.string.wzat_loc_not_avail), text(root, R.id.wherzat_current_vehicle_address));
        assertEquals(View.GONE, root.findViewById(R.id.wzat_get_direction_btn).getVisibility());
        assertEquals(0, directionRequests());
        assertFalse(ShadowToast.showedToast("network location is switched off"));
    }

    @Test
    public void arScreenNameDistanceCompassesAndShare() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        // Sets the device's reported GL ES version so the AR camera button is shown.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        View camera = openToMyCar().getView().findViewById(R.id.wzat_camera_btn);
        assertEquals(View.VISIBLE, camera.getVisibility());
        camera.performClick();
        // The map screen is stopped by hand, as it would be when the AR activity covers it.
        controller.pause().stop(); // the AR screen covers the map
        Intent intent = nextStarted();
        assertEquals(ArActivity.class.getName(), intent.getComponent().getClassName());
        ArActivity ar = Robolectric.buildActivity(ArActivity.class, intent).setup().get();
        settle();

        VehicleRecord car = controller.get().getSelectedVehicle();
        assertEquals(car.year + " " + car.make + " " + car.model, ((TextView) ar.findViewById(R.id.vehicle_name)).getText().toString());
        assertNotNull(find(ar.getWindow().getDecorView(), GLSurfaceView.class));

        fixNorth(50.1);
        assertEquals("Location locked!", ShadowToast.getTextOfLatestToast());
        // 50.1 m ≈ 164.4 ft, shown as whole feet.
        assertEquals("164", ((TextView) ar.findViewById(R.id.distance_meter)).getText().toString()); // feet

        // device flat, top pointing east: the rose turns to 270, the car (south) is 90 to the right
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Gravity is along +z, so the device is flat. The magnetic vector is chosen so the
        // device's top points east.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0f, 0f, 9.81f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] {-20f, 0f, -40f}).build());
        // The compass rose turns to 270 to keep north up. The car is due south, so the car arrow
        // sits 90 degrees to the right of the east-facing top.
        assertEquals(270f, toDegrees((ImageView) ar.findViewById(R.id.ar_compass_image_news)), 1f);
        assertEquals(90f, toDegrees((ImageView) ar.findViewById(R.id.ar_compass_image)), 1f);

        Button anchor = find(ar.getWindow().getDecorView(), Button.class);
        assertEquals("Anchor Arrow", anchor.getText().toString());
        // Two taps toggle anchoring on and then off. The latest toast reports that orientation
        // tracking stopped.
        anchor.performClick();
        anchor.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("stop tracking orientation change"));

        int dialogs = ShadowDialog.getShownDialogs().size();
        fixNorth(5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog2);
        fixNorth(4);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        ar.findViewById(R.id.ar_home_left_nav_button).performClick();
        assertTrue(ar.isFinishing());
    }

    /**
     * Reads the private target angle of the `RotateAnimation` on the view through reflection. It
     * fails if the view's animation is not a `RotateAnimation`.
     */
    static float toDegrees(ImageView compass) throws Exception {
        Field f = RotateAnimation.class.getDeclaredField("mToDegrees");
        f.setAccessible(true);
        return f.getFloat(compass.getAnimation());
    }
}
