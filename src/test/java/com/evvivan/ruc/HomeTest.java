/*
 * Gives the shared helpers other tests use (sign-in to Home, reading a TextView, counting
 * requests, formatting money, finding a ListView) and checks the Home dashboard and its header.
 * Each test signs in, waits for a visible condition, then compares on-screen text with rows in the
 * local database, stored preferences or the list of requests the backend recorded. Requests are
 * recorded as a method and a path, such as a GET of the dashboard view, so tests can assert on
 * them or count them.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;
import com.evvivan.ruc.deq.DeqVehicleListFragment;
import com.evvivan.ruc.dtc.VehicleHealthFragment;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCBadgeFragment;
import com.evvivan.ruc.ui.RUCFIFFragment;
import com.evvivan.ruc.ui.RUCFIFSpecialFragment;
import com.evvivan.ruc.ui.RUCRUCFragment;
import com.evvivan.ruc.ui.TripsFragment;
import com.evvivan.ruc.ui.RUCScoreFragment;
import com.evvivan.ruc.ui.SettingFragment;
import com.evvivan.ruc.ui.ToMCarFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The header and the Home dashboard, signed in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppRun {
    /**
     * Launches the activity and signs in, then blocks until HomeFragment is on top; it does not
     * wait for Home's data.
     */
    static ParentActivity home(String email, String password) {
        ParentActivity activity = launch();
        signIn(activity, email, password);
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        return activity;
    }

    /**
     * Casts the view to TextView, so the id must name a TextView in the current layout.
     */
    static String text(ParentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts exact string matches in the recorded requests; two dashboard loads give 2.
     */
    static int count(String request) {
        int n = 0;
        for (String r : backend.requests()) if (r.equals(request)) n++;
        return n;
    }

    /**
     * Puts the minus sign before the dollar sign: -12.5f gives "-$12.50" and 3.456f gives "$3.46".
     */
    static String money(float value) {
        return (value < 0 ? "-" : "") + "$" + String.format("%.2f", Math.abs(value));
    }

    @Test
    public void dashboardShowsVehiclesScoreAndRucTile() {
        ParentActivity activity = home("olivia@example.org", "green38");
        // Vehicles come ordered by device id: D382 first; its 180-day score is the average of its six scores.
        waitFor("score ring", () -> "70".equals(text(activity, R.id.percentage_middle)));
        assertEquals("2019 Toyota Tacoma", text(activity, R.id.vehicle_selector_spinner));
        assertTrue(backend.requests().contains("GET /ws/v3/dashboard/view.json"));
        assertTrue(backend.requests().contains("POST /ws/v1/device/lastCommunication/update.json"));
        // The net figure can be negative, so either prefix counts as loaded.
        waitFor("ruc tile", () -> text(activity, R.id.fourth_level_right_parameter_value_).startsWith("$")
                || text(activity, R.id.fourth_level_right_parameter_value_).startsWith("-$"));
        // The tile sums the month's rows of both vehicles; state 38 shows the account's net RUC as total.
        List<VehicleInfo> infos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
        assertEquals(2, infos.size());
        float fees = 0, credit = 0, miles = 0;
        // Adds up cost, rebate and taxable miles over all rows, matching the tile's total.
        for (VehicleInfo i : infos) { fees += i.mileageCost; credit += i.fuelRebate; miles += i.taxableMiles; }
        assertEquals(money(fees), text(activity, R.id.mileage_value1));
        // The credit tile shows the absolute value with no sign, unlike money().
        assertEquals("$" + String.format("%.2f", Math.abs(credit)), text(activity, R.id.third_level_right_parameter_value));
        assertEquals(String.format("%.1f", miles) + " mi.", text(activity, R.id.dashboard_taxable_miles_value));
        float net = PreferencesStore.getInstance(activity).getNetRuc();
        // The stored net may differ from the summed rows by up to two cents of float rounding.
        assertEquals(fees + credit, net, 0.02);
        assertEquals(money(net), text(activity, R.id.fourth_level_right_parameter_value_));
    }

    @Test
    public void healthTilesFollowTheSelectedVehicle() {
        ParentActivity activity = home("olivia@example.org", "green38");
        // Red Tacoma: its device has been silent for 30 days, so battery and engine read Caution.
        waitFor("health tiles", () -> "Caution".equals(text(activity, R.id.ebd_battery_status)));
        assertEquals(activity.getString(R.string.warning), text(activity, R.id.ebd_device_status));
        assertEquals("Caution", text(activity, R.id.ebd_engine_status));
        // Either HTTP method is accepted for the DEQ list request.
        assertTrue(backend.requests().contains("GET /ws/v1/deq/getDEQVehicleList.json")
                || backend.requests().contains("POST /ws/v1/deq/getDEQVehicleList.json"));
        // Choosing the Blue Civic in the header popup reloads Home for it: active device, 12.4 V, one DTC.
        activity.findViewById(R.id.vehicle_selector_spinner).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The popup's content view wraps the list, so it is searched depth-first.
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, 1, 1);
        settle();
        assertEquals("2016 Honda Civic", text(activity, R.id.vehicle_selector_spinner));
        // Home reloads asynchronously after the choice, so the new score and health are waited
        // for.
        waitFor("score of the other vehicle", () -> "79".equals(text(activity, R.id.percentage_middle)));
        waitFor("health of the other vehicle", () -> "Good".equals(text(activity, R.id.ebd_battery_status)));
        assertEquals(activity.getString(R.string.good), text(activity, R.id.ebd_device_status));
        assertEquals("Warning", text(activity, R.id.ebd_engine_status));
    }

    /**
     * Depth-first search returning the view itself if it is a ListView, else the first ListView
     * found among its children in order, else null; a FrameLayout holding a ListView returns that
     * ListView.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void stateNineNineNineShowsTheMileageFeeTotal() {
        // Edits the backend's user record before sign-in so login returns device type 1.
        backend.user("marcus@example.org").addProperty("deviceType", 1);
        ParentActivity activity = home("marcus@example.org", "blue999");
        // Waits for "$" anywhere, which covers negative totals too.
        waitFor("mbuf tile", () -> text(activity, R.id.fourth_level_right_parameter_value_).contains("$"));
        assertEquals(activity.getString(R.string.mbuf_total), text(activity, R.id.fourth_level_right_parameter_));
        List<VehicleInfo> infos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
        float fees = 0, credit = 0;
        for (VehicleInfo i : infos) { fees += i.mileageCost; credit += i.fuelRebate; }
        // State 999 totals the fees and the (negative) fuel tax credit instead of the account's net RUC: the same figure.
        assertEquals(money(fees + credit), text(activity, R.id.fourth_level_right_parameter_value_));
        // A tolerance of just over one cent for float rounding.
        assertEquals(PreferencesStore.getInstance(activity).getNetRuc(), fees + credit, 0.011);
        waitFor("health tiles", () -> text(activity, R.id.ebd_battery_status).length() > 0);
        assertTrue(backend.requests().contains("GET /ws/v1/vehicle/battery/info.json")
                || backend.requests().contains("POST /ws/v1/vehicle/battery/info.json"));
    }

    @Test
    public void otherStatesShowTheTripRowOnceAndNoEmptyTiles() {
        ParentActivity activity = home("liam@example.org", "jade6");
        // No single visible marker ends this load, so the test waits until no work is pending.
        waitUntilQuiet();
        List<String> texts = visibleTexts(activity);
        // The message is the list of visible texts, so a failure shows what was on screen; exactly
        // one copy of the trips label is required.
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, activity.getString(R.string.trips)));
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(activity.findViewById(R.id.grid_view_four).isShown());
        assertFalse(activity.findViewById(R.id.grid_view_vehicle_ebd_health).isShown());
    }

    @Test
    public void noVehiclesShowsTheNoVehiclesDialog() {
        // Empties the user's vehicle list on the backend before sign-in.
        JsonArray vehicles = backend.user("olivia@example.org").getAsJsonArray("vehicles");
        while (vehicles.size() > 0) vehicles.remove(0);
        ParentActivity activity = home("olivia@example.org", "green38");
        // The dialog must exist and still be showing.
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.no_vehicles_associated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarShowsTheProfilePictureAndOpensSettings() {
        ParentActivity activity = home("olivia@example.org", "green38");
        ImageView avatar = activity.findViewById(R.id.home_right_user_button);
        waitFor("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // 36 dp in pixels; at density 1.0 this is 36.
        int size = (int) (36 * activity.getResources().getDisplayMetrics().density);
        assertEquals(size, round.getWidth());
        // The unsigned shift leaves only the alpha byte; 0 means the corner is transparent.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        // The stand-in's picture is one pixel coloured from the user id; the corner is cut away by the circle.
        assertEquals(0xFF000000 | ("1038".hashCode() & 0xFFFFFF), round.getPixel(size / 2, size / 2));
        assertTrue(backend.requests().contains("GET /ws/user/profile/picture.image"));
        avatar.performClick();
        settle();
        assertTrue(top(activity) instanceof SettingFragment);
        assertEquals("SETTINGS", text(activity, R.id.home_title));
    }

    @Test
    public void homeButtonAndBackReturnToHome() {
        ParentActivity activity = home("olivia@example.org", "green38");
        waitFor("score ring", () -> "70".equals(text(activity, R.id.percentage_middle)));
        View homeButton = activity.findViewById(R.id.home_left_nav_button);
        // The home button is hidden on Home and shown on other screens.
        assertEquals(View.INVISIBLE, homeButton.getVisibility());
        activity.findViewById(R.id.grid_view_one).performClick();
        settle();
        assertTrue(top(activity) instanceof RUCScoreFragment);
        assertEquals(View.VISIBLE, homeButton.getVisibility());
        homeButton.performClick();
        settle();
        assertTrue(top(activity) instanceof HomeFragment);
        // The home button returns to a single back-stack entry rather than stacking another Home.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.INVISIBLE, homeButton.getVisibility());
        // Back from a stacked screen pops it; at Home the task goes to the back and Home stays.
        activity.findViewById(R.id.home_right_user_button).performClick();
        settle();
        assertTrue(top(activity) instanceof SettingFragment);
        activity.onBackPressed();
        settle();
        assertTrue(top(activity) instanceof HomeFragment);
        // A second Back at Home must not finish the activity.
        activity.onBackPressed();
        settle();
        assertTrue(top(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsTheScreen() {
        ParentActivity activity = home("olivia@example.org", "green38");
        waitFor("score ring", () -> "70".equals(text(activity, R.id.percentage_middle)));
        // Exactly one health request must be in before the refresh, so reaching two later proves
        // one new call.
        waitFor("health", () -> count("GET /ws/v1/vehicle/battery/info.json") + count("POST /ws/v1/vehicle/battery/info.json") == 1);
        // Dashboard loads before the refresh; the wait below needs exactly one more.
        int dashboards = count("GET /ws/v3/dashboard/view.json");
        activity.onRefresh();
        waitFor("dashboard again", () -> count("GET /ws/v3/dashboard/view.json") == dashboards + 1);
        waitFor("health again", () -> count("GET /ws/v1/vehicle/battery/info.json") + count("POST /ws/v1/vehicle/battery/info.json") == 2);
    }

    @Test
    public void offlineRefreshShowsTheNoNetworkMessageAndSendsNothing() {
        ParentActivity activity = home("olivia@example.org", "green38");
        waitFor("score ring", () -> "70".equals(text(activity, R.id.percentage_middle)));
        waitFor("health", () -> count("GET /ws/v1/vehicle/battery/info.json") + count("POST /ws/v1/vehicle/battery/info.json") == 1);
        // Settling first keeps late requests from Home's load out of the baseline.
        settle();
        int before = backend.requests().size();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onRefresh();
        settle();
        assertTrue(ShadowToast.showedToast("Cannot connect to the server, Please try again"));
        // The request count must not change while offline.
        assertEquals(before, backend.requests().size());
    }

    @Test
    public void eachTileOpensItsScreen() {
        ParentActivity activity = home("olivia@example.org", "green38");
        waitFor("score ring", () -> "70".equals(text(activity, R.id.percentage_middle)));
        // Waits until the DEQ rows and the health tiles have loaded before clicking the tiles in
        // the table.
        waitFor("deq rows", () -> DatabaseManager.getInstance().getRecordCount(DeqVehicle.class, null) == 2);
        waitFor("health tiles", () -> text(activity, R.id.ebd_battery_status).length() > 0);
        // Each row pairs a tile view id with the fragment class it must open.
        Object[][] tiles = {
            {R.id.grid_view_one, RUCScoreFragment.class}, {R.id.grid_view_two, TripsFragment.class},
            {R.id.grid_view_three, RUCBadgeFragment.class}, {R.id.grid_view_four, RUCRUCFragment.class},
            {R.id.grid_view_five, RUCFIFFragment.class}, {R.id.grid_view_seven, RUCFIFSpecialFragment.class},
            {R.id.grid_view_four1, DeqVehicleListFragment.class}, {R.id.grid_view_vehicle_ebd_health, VehicleHealthFragment.class}};
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            settle();
            // Checked through the activity's current fragment rather than top().
            assertEquals(tile[1], activity.getCurrentFragment().getClass());
            activity.onBackPressed();
            settle();
            assertTrue(top(activity) instanceof HomeFragment);
        }
    }

    @Test
    public void tappingTheCarOnTheMapOpensToMyCar() {
        ParentActivity activity = home("olivia@example.org", "green38");
        waitFor("score ring", () -> "70".equals(text(activity, R.id.percentage_middle)));
        // The MapView is the first child of the map layout.
        MapView mapView = (MapView) ((android.view.ViewGroup) activity.findViewById(R.id.map_layout)).getChildAt(0);
        // A one-element array lets the callback store the map, since a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        // The map loads asynchronously; two markers mean both vehicles are drawn.
        waitFor("map", () -> map[0] != null && map[0].getMarkers().size() == 2);
        // The first marker sits at the latitude FindItForwardTest expects for the first vehicle.
        assertEquals(45.53, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        map[0].performMarkerClick(map[0].getMarkers().get(0));
        settle();
        assertTrue(top(activity) instanceof ToMCarFragment);
    }
}
