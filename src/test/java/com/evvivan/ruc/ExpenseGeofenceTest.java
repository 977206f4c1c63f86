/*
 * Tests the expense report and geofence screens, which are separate activities, each started from
 * its own launcher entry after sign-in on the ParentActivity. open signs in, waits for Home and
 * calls waitUntilQuiet; start then finds the launcher entry whose class name matches the requested
 * activity and builds it through Robolectric with setup. The report tests drive the driver
 * spinner, the vehicle list and two date pickers, and check both validation toasts. The geofence
 * tests read the fence list, the circle and camera on the map, and the vehicle list of an expanded
 * fence.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivan.ruc.driverinsight.dbobject.Driver;
import com.evvivan.ruc.expensereport.ExpenseReportActivity;
import com.evvivan.ruc.geofence.GeofenceActivity;
import com.evvivan.ruc.ui.HomeFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** The expense report and the geofence screens, opened from their launcher entries after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseGeofenceTest extends AppRun {

    /** Signs in as a user with fences and trips, then opens the activity from the launcher. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ParentActivity home = launch();
        signIn(home, "olivia@example.org", "green38");
        waitFor("home", () -> top(home) instanceof HomeFragment);
        waitUntilQuiet();
        return start(home, screen);
    }

    /** Starts the activity from its launcher entry, as the launcher does. */
    static <T extends Activity> ActivityController<T> start(ParentActivity home, Class<T> screen) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(home.getPackageName());
        Intent intent = null;
        // queryIntentActivities lists the package's MAIN/LAUNCHER activities, and the loop keeps
        // the one whose class name equals the requested class; if several matched, the last would
        // win.
        for (ResolveInfo entry : home.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The intent keeps the launcher's action and category, so the activity receives the
            // same intent the launcher would send.
            if (entry.activityInfo.name.equals(screen.getName())) intent = new Intent(launcher).setClassName(home, entry.activityInfo.name);
        }
        // An activity without a launcher entry fails here rather than being started directly by
        // class.
        assertNotNull("a launcher entry for " + screen.getSimpleName(), intent);
        // setup runs create, start, postCreate, resume and visible in order, so the views exist
        // when the controller is returned.
        ActivityController<T> activity = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return activity;
    }

    static void pickDate(Activity activity, int viewId, Calendar day) {
        activity.findViewById(viewId).performClick();
        // executePendingTransactions shows the picker fragment at once, so its dialog is the
        // latest dialog when read below.
        activity.getFragmentManager().executePendingTransactions();
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like DatePickerDialog.updateDate, so the Calendar values
        // pass through unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void reportForOneDriverAndTwoVehiclesOverAWeek() {
        ActivityController<ExpenseReportActivity> screen = open(ExpenseReportActivity.class);
        ExpenseReportActivity activity = screen.get();
        Spinner drivers = activity.findViewById(R.id.exp_report_driver_spinner);
        ListView vehicles = activity.findViewById(R.id.exp_report_vehicle_list);
        waitFor("drivers and vehicles", () -> drivers.getAdapter() != null && drivers.getAdapter().getCount() == 2
                && vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 2);
        waitUntilQuiet(); // the form fetches twice on first display: pick once the lists are final
        // The second spinner entry is checked by first name before it is selected.
        assertEquals("Sam", ((Driver) drivers.getAdapter().getItem(1)).firstName);
        drivers.setSelection(1);
        settle();
        // Clicking the name in each of the two rows selects both vehicles.
        for (int i = 0; i < 2; i++) vehicles.getChildAt(i).findViewById(R.id.expense_report_vehicle_name).performClick();
        Calendar from = Calendar.getInstance();
        // Six days back plus today make the seven-day range that includes the recent trips and
        // leaves out the older one.
        from.add(Calendar.DAY_OF_MONTH, -6);
        pickDate(activity, R.id.exp_report_start_date, from);
        pickDate(activity, R.id.exp_report_end_date, Calendar.getInstance());
        activity.findViewById(R.id.exp_report_generate_btn).performClick();
        activity.getFragmentManager().executePendingTransactions();
        waitFor("report", () -> activity.findViewById(R.id.expense_report_trip_list) != null
                && ((ListView) activity.findViewById(R.id.expense_report_trip_list)).getAdapter() != null);
        ListView trips = activity.findViewById(R.id.expense_report_trip_list);
        // Blue Civic's two trips of yesterday and Red Tacoma's of two days ago; the 35-day-old trip is outside the week.
        assertEquals(3, trips.getAdapter().getCount());
        assertEquals("95.0", ((TextView) activity.findViewById(R.id.exp_rpt_drive_time)).getText().toString());
        // The stand-in sums 8.92 km: shown as miles.
        assertEquals("5.54", ((TextView) activity.findViewById(R.id.exp_rpt_miles_driven_val)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.exp_rpt_heading_text)).getText().toString().endsWith("Sam"));
        assertTrue(backend.requests().contains("GET /ws/v1/trip/business/view.json"));

        // Turned (the activity is recreated): the report stays, with its rows.
        ExpenseReportActivity turned = screen.recreate().get();
        waitFor("report again", () -> turned.findViewById(R.id.expense_report_trip_list) != null
                && ((ListView) turned.findViewById(R.id.expense_report_trip_list)).getAdapter() != null);
        assertEquals(3, ((ListView) turned.findViewById(R.id.expense_report_trip_list)).getAdapter().getCount());
    }

    @Test
    public void generateRefusesWithoutDriverOrVehicle() {
        // The seeded drivers are removed and kept, because JsonObject.remove returns the removed
        // value, so they can be restored later.
        JsonArray seeded = backend.user("olivia@example.org").remove("drivers").getAsJsonArray();
        backend.user("olivia@example.org").add("drivers", new JsonArray());
        ActivityController<ExpenseReportActivity> screen = open(ExpenseReportActivity.class);
        Activity activity = screen.get();
        Spinner drivers = activity.findViewById(R.id.exp_report_driver_spinner);
        ListView vehicles = activity.findViewById(R.id.exp_report_vehicle_list);
        // Only the vehicle count is checked here, since the driver adapter has nothing to count.
        waitFor("drivers and vehicles", () -> drivers.getAdapter() != null && vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 2);
        activity.findViewById(R.id.exp_report_generate_btn).performClick();
        // The trailing space is part of the toast text.
        assertEquals("No driver is selected ", ShadowToast.getTextOfLatestToast());

        // Back on the form after drivers were added: the form refetches, a driver is picked, still no vehicle.
        backend.user("olivia@example.org").add("drivers", seeded);
        // Pausing and resuming the same activity must make the form fetch drivers again.
        screen.pause().resume();
        waitFor("drivers", () -> drivers.getAdapter().getCount() == 2);
        settle();
        activity.findViewById(R.id.exp_report_generate_btn).performClick();
        // With a driver now selected, validation goes on to the vehicle check, and no vehicle was
        // clicked.
        assertEquals("No Vehicle is selected ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fenceListShowsRadiusAndNameAndDrawsTheChosenFence() {
        GeofenceActivity activity = open(GeofenceActivity.class).get();
        GoogleMap map = map(activity);
        ListView list = activity.findViewById(R.id.fence_list);
        // Requiring two children means both fence rows are laid out, not just that the adapter is
        // set.
        waitFor("fences", () -> list.getAdapter() != null && list.getChildCount() == 2);
        settle();
        View home = list.getChildAt(0);
        assertEquals("Home", ((TextView) home.findViewById(R.id.fence_name)).getText().toString());
        // The radius shows as the float 805.0, while the drawn circle's radius is 805.
        assertEquals("805.0", ((TextView) home.findViewById(R.id.fence_radius)).getText().toString());
        assertEquals("Office", ((TextView) list.getChildAt(1).findViewById(R.id.fence_name)).getText().toString());
        // The first fence (active) is drawn green, centred at zoom 12.
        assertEquals(1, map.getCircles().size());
        assertEquals(activity.getResources().getColor(R.color.green_active), map.getCircles().get(0).getFillColor());
        // Latitudes are doubles, so they are compared with a 1e-9 tolerance.
        assertEquals(45.523, map.getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(805, map.getCircles().get(0).getRadius(), 0);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);

        // Tapping the inactive fence replaces it with a red circle.
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
        assertEquals(1, map.getCircles().size());
        assertEquals(activity.getResources().getColor(R.color.red_active), map.getCircles().get(0).getFillColor());
        assertEquals(45.512, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void expandShowsTheFenceVehiclesOrNoVehicle() {
        // Emptying the first fence's vehicles before sign-in sets up the no-vehicle case checked
        // at the end.
        backend.user("olivia@example.org").getAsJsonArray("geofences").get(0).getAsJsonObject().add("vehicles", new JsonArray());
        ParentActivity home = launch();
        signIn(home, "olivia@example.org", "green38");
        waitFor("home", () -> top(home) instanceof HomeFragment);
        GeofenceActivity activity = start(home, GeofenceActivity.class).get();
        ListView list = activity.findViewById(R.id.fence_list);
        waitFor("fences", () -> list.getAdapter() != null && list.getChildCount() == 2);
        // Expanding row 1 must request that fence's details from the server and show its vehicle
        // list.
        list.getChildAt(1).findViewById(R.id.fence_expand_image).performClick();
        activity.getFragmentManager().executePendingTransactions();
        waitFor("vehicles", () -> activity.findViewById(R.id.geofence_vehicle_list) != null
                && ((ListView) activity.findViewById(R.id.geofence_vehicle_list)).getAdapter() != null);
        settle();
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("Blue Civic", "Red Tacoma")));
        assertTrue(backend.requests().contains("POST /ws/geofence/details/get.json"));

        // Opened afresh (Robolectric's back finishes the activity instead of popping fragments): the first fence
        // has no vehicle (cleared above).
        GeofenceActivity again = start(home, GeofenceActivity.class).get();
        ListView list2 = again.findViewById(R.id.fence_list);
        waitFor("fences", () -> list2.getAdapter() != null && list2.getChildCount() == 2);
        // Row 0 is the fence emptied above, so expanding it must show the no-vehicle text.
        list2.getChildAt(0).findViewById(R.id.fence_expand_image).performClick();
        waitFor("no vehicle", () -> again.findViewById(R.id.fence_no_vehicle).getVisibility() == View.VISIBLE);
    }

    static GoogleMap map(Activity activity) {
        // getMapAsync hands the map to a callback, so a one-element array carries it out of the
        // lambda; settle lets the callback run first, otherwise null would be returned.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.fence_map)).getMapAsync(m -> map[0] = m);
        settle();
        return map[0];
    }
}
