/*
 * Robolectric tests for the trips screen, reached from Home's second grid tile after signing in.
 * Its calendar marks days with trips, fetched from the backend's trip statistics. Tapping a day
 * lists that day's trips, and a row's map icon draws that trip's points and events. Helpers find
 * calendar cells by adapter position, tap them and read back drawable resource ids so markings can
 * be compared. Another test stores a beacon trip update locally and checks that a refresh sends it
 * and deletes the stored row.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.rucdbobjects.BeaconTripUpdate;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.TripsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TripsTest extends AppRun {


    /** Lets time pass on the main looper (frames, animations, delayed posts) until the condition holds. */
    static void waitDrawn(String what, BooleanSupplier condition) {
        // Each check first advances the main looper by 100 ms, so a condition that depends on
        // delayed posts or animations can become true.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static TripsFragment openTrips(ParentActivity activity, String email, String password) {
        signIn(activity, email, password);
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        // Home has put its vehicles in the selector (the avatar load ends that step).
        waitFor("vehicles", () -> backend.requests().contains("GET /ws/user/profile/picture.image"));
        activity.findViewById(R.id.grid_view_two).performClick();
        waitFor("trips", () -> top(activity) instanceof TripsFragment);
        // A further half second lets the trips screen load before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (TripsFragment) top(activity);
    }

    /** Picks the vehicle in the header's vehicle popup, as a person does. */
    static void chooseVehicle(ParentActivity activity, String vehicleId) {
        activity.findViewById(R.id.vehicle_selector_spinner).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The spinner's popup is the latest list popup the application shadow recorded.
        android.widget.ListPopupWindow vehicles = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        for (int i = 0; i < vehicles.getListView().getAdapter().getCount(); i++) {
            // If no row matches the id, nothing is clicked and the current vehicle stays selected.
            if (((VehicleRecord) vehicles.getListView().getAdapter().getItem(i)).vehicleId.equals(vehicleId)) {
                vehicles.performItemClick(i);
                break;
            }
        }
        // the screen ignores taps within a second of the header tap
        waitDrawn("a second later", () -> System.currentTimeMillis() - activity.lastClickTime > 1000);
    }

    static TripsFragment openCivicTrips(ParentActivity activity) {
        TripsFragment trips = openTrips(activity, "olivia@example.org", "green38");
        chooseVehicle(activity, "v381");
        return trips;
    }

    static View dayCell(TripsFragment trips, int day) {
        GridView grid = (GridView) trips.getView().findViewById(R.id.gridview);
        // The cell's adapter position is `firstDayPosition + day - 1`, then made relative to the
        // first visible child. For example, with `firstDayPosition` 3 and no scrolling, day 1 is
        // child 3. It returns null when the cell is off screen.
        return grid.getChildAt(trips.cAdapter.firstDayPosition + day - 1 - grid.getFirstVisiblePosition());
    }

    static int background(View cell) {
        // Compares backgrounds by the resource id the drawable was created from, which is how trip
        // days are told apart by their circle.
        return shadowOf(cell.findViewById(R.id.date).getBackground()).getCreatedFromResId();
    }

    static void tapDay(TripsFragment trips, int day) {
        GridView grid = (GridView) trips.getView().findViewById(R.id.gridview);
        int position = trips.cAdapter.firstDayPosition + day - 1;
        // Taps through the grid's item click path with the cell's adapter position, as a tap
        // would.
        grid.performItemClick(dayCell(trips, day), position, 0);
    }

    static GoogleMap map(TripsFragment trips) {
        GoogleMap[] out = new GoogleMap[1];
        ((MapView) trips.getView().findViewById(R.id.trip_map)).getMapAsync(m -> out[0] = m);
        settle();
        return out[0];
    }

    /**
     * Returns only once the list has exactly `rows` children laid out.
     */
    static ListView listDay(ParentActivity activity, TripsFragment trips, int day, int rows) {
        tapDay(trips, day);
        ListView list = (ListView) trips.getView().findViewById(R.id.trips_list);
        waitDrawn(rows + " trips listed", () -> list.getChildCount() == rows);
        return list;
    }

    static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void calendarMarksTripDaysAndMovesBetweenMonths() {
        ParentActivity activity = launch();
        TripsFragment trips = openCivicTrips(activity);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int yesterday = today.minusDays(1).getDayOfMonth();
        // The quiet day is 5 unless yesterday is the 5th, so it never coincides with the marked
        // day.
        int quiet = yesterday == 5 ? 6 : 5;
        waitDrawn("days with trips marked", () -> background(dayCell(trips, yesterday)) == R.drawable.circle);
        assertTrue(backend.requests().contains("GET /ws/v2/trip/stat.json"));
        assertFalse(background(dayCell(trips, quiet)) == R.drawable.circle);
        TextView info = (TextView) trips.getView().findViewById(R.id.info_text);
        assertEquals("No trips taken today", info.getText().toString());

        TextView title = (TextView) trips.getView().findViewById(R.id.title);
        LocalDate older = today.minusDays(35);
        String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        // Five previous-month taps reach the earliest month allowed, where the previous button
        // turns invisible.
        for (int back = 1; back <= 5; back++) {
            trips.getView().findViewById(R.id.previous).performClick();
            settle();
        }
        assertEquals(View.INVISIBLE, trips.getView().findViewById(R.id.previous).getVisibility());
        // Four next taps from there leave the calendar one month before today.
        for (int ahead = 5; ahead > 1; ahead--) {
            trips.getView().findViewById(R.id.next).performClick();
            settle();
        }
        LocalDate shown = today.minusMonths(1);
        assertEquals(months[shown.getMonthValue() - 1] + " " + shown.getYear(), title.getText().toString());
        // The trip from 35 days ago is checked only when it falls in the month shown.
        if (older.getMonthValue() == shown.getMonthValue()) {
            waitDrawn("older trip day marked", () -> background(dayCell(trips, older.getDayOfMonth())) == R.drawable.circle);
        }
        trips.getView().findViewById(R.id.next).performClick();
        settle();
        assertEquals(months[today.getMonthValue() - 1] + " " + today.getYear(), title.getText().toString());
        // The current month is the latest, so the next button is invisible there.
        assertEquals(View.INVISIBLE, trips.getView().findViewById(R.id.next).getVisibility());
        waitDrawn("current month marked again", () -> background(dayCell(trips, yesterday)) == R.drawable.circle);
    }

    @Test
    public void dayWithTwoTripsListsBoth() {
        ParentActivity activity = launch();
        TripsFragment trips = openCivicTrips(activity);
        int yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).getDayOfMonth();
        waitDrawn("days with trips marked", () -> background(dayCell(trips, yesterday)) == R.drawable.circle);
        ListView list = listDay(activity, trips, yesterday, 2);
        List<String> texts = visibleTexts(activity);
        // 08:05 to 08:30 AM is 0:25, and 05:40 to 06:10 PM is 0:30. Both trips must appear in the
        // visible texts.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("08:05 AM", "08:30 AM", "0:25", "05:40 PM", "06:10 PM", "0:30", "Office", "1.18")));
        // The list shows the later trip first, so the evening trip is row 0 and the morning trip
        // is row 1.
        View evening = list.getChildAt(0), morning = list.getChildAt(1);
        assertEquals("05:40 PM", ((TextView) evening.findViewById(R.id.start_time)).getText().toString());
        assertEquals(R.drawable.braking_t, image(morning, R.id.brake_icon));
        assertEquals(R.drawable.ic_generic_brake_n, image(evening, R.id.brake_icon));
        assertEquals(R.drawable.ic_generic_happy_smiley, image(evening, R.id.smiley));
    }

    @Test
    public void openingATripDrawsItsPointsEventsAndRoute() {
        ParentActivity activity = launch();
        TripsFragment trips = openCivicTrips(activity);
        int yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).getDayOfMonth();
        waitDrawn("days with trips marked", () -> background(dayCell(trips, yesterday)) == R.drawable.circle);
        ListView list = listDay(activity, trips, yesterday, 2);

        // The map opens for the morning trip in row 1.
        View mapIcon = list.getChildAt(1).findViewById(R.id.map_trigger);
        mapIcon.performClick();
        GoogleMap map = map(trips);
        waitDrawn("route drawn", () -> map.getPolylines().size() == 1);
        assertTrue(backend.requests().contains("GET /ws/v2/trip/points.json"));
        assertEquals(View.VISIBLE, trips.getView().findViewById(R.id.trip_map).getVisibility());
        List<Marker> markers = map.getMarkers();
        // Three markers are expected. The second one's info window names a hard-brake event.
        assertEquals(3, markers.size());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(45.5231, route.get(0).latitude, 1e-6);
        assertEquals(45.5190, route.get(2).latitude, 1e-6);
        assertEquals(45.5120, route.get(route.size() - 1).latitude, 1e-6);
        map.performMarkerClick(markers.get(1));
        assertEquals("HARD BRAKE", ((TextView) map.getInfoWindowView().findViewById(R.id.event_name)).getText().toString());

        ((Switch) trips.getView().findViewById(R.id.switch_map_sat)).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // A second tap on the same icon hides the map and shows the calendar again.
        mapIcon.performClick();
        assertEquals(View.GONE, trips.getView().findViewById(R.id.trip_map).getVisibility());
        assertEquals(View.VISIBLE, trips.getView().findViewById(R.id.cal_holder).getVisibility());
    }

    @Test
    public void refreshResendsStoredBeaconUpdates() {
        ParentActivity activity = launch();
        TripsFragment trips = openTrips(activity, "marcus@example.org", "blue999");
        // A beacon update is stored with the user's current token so the refresh can send it as
        // that user.
        BeaconTripUpdate row = new BeaconTripUpdate();
        row.vehicleId = "v991";
        row.tripNumber = "t9";
        row.beaconDetected = "true";
        row.token = PreferencesStore.getInstance(activity).getUserToken();
        DatabaseManager.getInstance().save(row);

        activity.onRefresh();
        waitFor("beacon update received", () -> backend.requests().contains("POST /service-ws/v1/trip/update/beacon"));
        assertEquals("t9", backend.vehicle("v991").get("lastBeaconTrip").getAsString());
        assertEquals("true", backend.vehicle("v991").get("lastBeaconDetected").getAsString());
        // After the backend accepts the update, the stored row must be deleted so it is not sent
        // again.
        waitFor("row deleted", () -> DatabaseManager.getInstance().getRecordCount(BeaconTripUpdate.class, null) == 0);
    }
}
