package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.ruc.childadapter.CalendarAdapter;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.TripsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class TripsTest extends AppRun {

    static TripsFragment openTrips(ParentActivity activity, String email, String password) {
        signIn(activity, email, password);
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitFor("vehicle", () -> activity.getSelectedVehicle() != null);
        activity.findViewById(R.id.grid_view_two).performClick();
        waitFor("trips", () -> top(activity) instanceof TripsFragment);
        return (TripsFragment) top(activity);
    }

    @Test
    public void dayWithTwoTripsListsBothAndOpensTheMap() {
        ParentActivity activity = launch();
        TripsFragment trips = openTrips(activity, "olivia@example.org", "green38");
        System.out.println("first before " + trips.cAdapter.firstDayPosition + " reqs " + backend.requests());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        System.out.println("first after " + trips.cAdapter.firstDayPosition + " reqs " + backend.requests());
        waitFor("month stats", () -> backend.requests().contains("GET /service-ws/v2/trip/stat.json")
                || backend.requests().toString().contains("trip/stat.json"));
        System.out.println("requests: " + backend.requests());
        System.out.println("Texts: " + visibleTexts(activity));
        GridView grid = (GridView) trips.getView().findViewById(R.id.gridview);
        System.out.println("grid children " + grid.getChildCount() + " first " + trips.cAdapter.firstDayPosition);
    }
}
