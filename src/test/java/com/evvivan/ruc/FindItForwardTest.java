/*
 * Opens the two place-list screens from Home and checks each one in turn. For each tile it clicks,
 * settles, checks the fragment on top, the header title, the empty list with its message, and the
 * map centre, and checks that no request was sent. Back then returns to Home before the next tile.
 * A last pass reopens the first screen and picks the second vehicle in the header popup, then
 * checks that the same map object moves to that vehicle.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCFIFFragment;
import com.evvivan.ruc.ui.RUCFIFSpecialFragment;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Find it forward" and "Specials" tiles open a map on the selected vehicle and an empty place list. */
@RunWith(RobolectricTestRunner.class)
public class FindItForwardTest extends AppRun {
    @Test
    public void tilesOpenTheMapOnTheVehicleAndTheEmptyList() {
        // Returns once Home is on top, before its data has loaded, which is why the next line
        // waits for the score.
        ParentActivity activity = HomeTest.home("olivia@example.org", "green38");
        // The score ring showing 70 marks the dashboard data as loaded for the first vehicle.
        waitFor("score ring", () -> "70".equals(HomeTest.text(activity, R.id.percentage_middle)));
        // Lets Home's own loading finish first, so the request count taken inside the loop only
        // changes if the tile screen sends something.
        waitUntilQuiet();
        // Each row holds the tile view id, the fragment class expected on top, the title string
        // resource and the empty-message string resource; indices 0 to 3 are read below.
        Object[][] tiles = {
            {R.id.grid_view_five, RUCFIFFragment.class, R.string.find_it_forward, R.string.fif_no_places},
            {R.id.grid_view_seven, RUCFIFSpecialFragment.class, R.string.specials, R.string.fif_no_specials}};
        for (Object[] tile : tiles) {
            // Baseline for the check after the map asserts: opening the screen must add no
            // requests.
            int sent = backend.requests().size();
            activity.findViewById((Integer) tile[0]).performClick();
            settle();
            assertEquals(tile[1], top(activity).getClass());
            assertEquals(activity.getString((Integer) tile[2]), HomeTest.text(activity, R.id.home_title));
            View root = top(activity).getView();
            ListView list = root.findViewById(R.id.fif_list);
            TextView empty = root.findViewById(R.id.fif_empty);
            // The list adapter has no rows, so the empty view must be shown with the tile's own
            // message.
            assertEquals(0, list.getCount());
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(activity.getString((Integer) tile[3]), empty.getText().toString());
            // The selected vehicle is the Red Tacoma: the map is centred on it.
            GoogleMap map = ToMyCarTest.map(root.findViewById(R.id.fif_map));
            // Latitude and longitude are compared within 1e-6 degrees.
            assertEquals(45.53, map.getCameraPosition().target.latitude, 1e-6);
            assertEquals(-122.65, map.getCameraPosition().target.longitude, 1e-6);
            assertEquals(sent, backend.requests().size());
            // Returns to Home so the next tile in the table can be clicked.
            activity.onBackPressed();
            settle();
            assertTrue(top(activity) instanceof HomeFragment);
        }
        // Choosing the Blue Civic in the header while the screen is open moves the map to it.
        activity.findViewById(R.id.grid_view_five).performClick();
        settle();
        // The map is taken once, before the vehicle changes, so the asserts below show this
        // existing map being moved.
        GoogleMap map = ToMyCarTest.map(top(activity).getView().findViewById(R.id.fif_map));
        activity.findViewById(R.id.vehicle_selector_spinner).performClick();
        settle();
        // The header spinner opens a popup window; Robolectric keeps the latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Position 1 is the second row of the popup list; the clicked view may be null because the
        // list only uses the position and id here.
        HomeTest.findList(popup.getContentView()).performItemClick(null, 1, 1);
        settle();
        assertEquals(45.5231, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-122.6765, map.getCameraPosition().target.longitude, 1e-6);
    }
}
