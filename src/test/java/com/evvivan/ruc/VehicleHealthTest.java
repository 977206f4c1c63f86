/*
 * Robolectric tests that drive the app against the in-process backend to check the vehicle health
 * screen. Each test edits the backend's vehicle JSON or the local database, signs in, and opens
 * the screen from Home's health tile. It then checks the texts shown, how many requests went to
 * the battery-flag path, and what the backend has stored. openHealth is the shared setup. After
 * any navigation, screen must be called again, because the top fragment has changed.
 */
package com.evvivan.ruc;

import static com.evvivan.ruc.DeqTest.row;
import static com.evvivan.ruc.DeqTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.dtc.DtcDetailsFragment;
import com.evvivan.ruc.dtc.DtcListFragment;
import com.evvivan.ruc.dtc.VehicleHealthFragment;
import com.evvivan.ruc.rucdbobjects.VehicleHealthBattery;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.evvivan.ruc.ui.HomeFragment;
import com.github.anastr.speedviewlib.SpeedView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Vehicle health of the selected vehicle (Red Tacoma, v382), signed in as the state-38 user. */
@RunWith(RobolectricTestRunner.class)
public class VehicleHealthTest extends AppRun {
    /**
     * Path of the battery-alert update. The backend's handler stores the request's active
     * parameter as the vehicle's batteryAlert, and the tests count requests to this path to tell
     * whether the switch reached the server.
     */
    static final String FLAG = "/v1/vehicle/dtcbatteryflag/update.json";


    /** The selected vehicle reports, has two trouble codes and an 11.7 V battery; opens its health screen. */
    static ParentActivity openHealth() {
        // The backend's vehicle JSON is changed before launch, so the data the app fetches after
        // sign-in already carries these values.
        JsonObject v = backend.vehicle("v382");
        // 11.7 V is above 11.4 and at most 11.9, so the backend's batteryState answers Caution.
        v.addProperty("batteryVoltage", 11.7);
        // Two inactive days is below the backend's limit of 7, so the associated-vehicle answer
        // marks the device as currently active.
        v.addProperty("inactiveDays", 2);
        v.add("dtcs", backend.vehicle("v381").getAsJsonArray("dtcs"));
        // P0301 is appended after the copied codes, so it becomes the second row of the full code
        // list.
        v.getAsJsonArray("dtcs").add(JsonParser.parseString("{\"dtcCode\": \"P0301\", \"dtcDesc\": \"Cylinder 1 misfire\", \"severityLevel\": \"3\", \"repairImp\": \"2\", \"daysAgo\": 1}"));
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        // Waits for one battery row and two engine rows (the copied P0420 and the added P0301) in
        // the local database, so the screen opened next has all its data.
        waitFor("health rows", () -> DatabaseManager.getInstance().getRecordCount(VehicleHealthBattery.class, null) == 1
                && DatabaseManager.getInstance().getRecordCount(VehicleHealthEngine.class, null) == 2);
        View tile = activity.findViewById(R.id.grid_view_vehicle_ebd_health);
        // The tile is clicked only once its listener is set, because a click before that would do
        // nothing.
        waitFor("health tile", tile::hasOnClickListeners);
        tile.performClick();
        settle();
        assertTrue(top(activity) instanceof VehicleHealthFragment);
        return activity;
    }

    static View screen(ParentActivity activity) {
        // Reads the top fragment's view, so a caller must fetch it again after each navigation.
        return top(activity).getView();
    }

    static int count(String request) {
        return DeqTest.count(request);
    }

    @Test
    public void healthShowsDeviceEngineAndBatteryAndOpeningSendsNoFlag() {
        ParentActivity activity = openHealth();
        View s = screen(activity);
        // Device status Good follows from the active device that openHealth sets up.
        assertEquals("Good", text(s, R.id.device_status));
        assertEquals("SN382", text(s, R.id.device_id_value));
        assertEquals("Warning", text(s, R.id.engine_status));
        ListView codes = s.findViewById(R.id.dtc_list);
        // The health screen lists one code, the first, with a More info link, even though two are
        // stored.
        assertEquals(1, codes.getAdapter().getCount());
        assertEquals("P0420", text(row(codes, 0), R.id.row_dtc_code_label));
        assertEquals("More info", text(row(codes, 0), R.id.row_dtc_description_details));
        assertEquals("Caution", text(s, R.id.battery_status));
        assertEquals(11.7f, s.<SpeedView>findViewById(R.id.speedView).getSpeed(), 0.001f);
        // The count of low-battery events comes from the vehicle's obdEvents, sent as
        // noOfObdEventsCurMonth in the battery info answer.
        assertEquals("9", text(s, R.id.low_battery_event_val));
        assertFalse(s.<SwitchButton>findViewById(R.id.notifications).isChecked());
        // Opening the screen and setting the switch from stored data must not send the flag
        // update.
        assertEquals(0, count(FLAG));
    }

    @Test
    public void togglingTheBatteryAlertReachesTheServerAndStaysOnReopening() {
        ParentActivity activity = openHealth();
        screen(activity).findViewById(R.id.notifications).performClick();
        // The flag reaches the server asynchronously, hence the wait before reading batteryAlert.
        waitFor("flag sent", () -> count(FLAG) == 1);
        assertTrue(backend.vehicle("v382").get("batteryAlert").getAsBoolean());

        // Lets pending requests finish before leaving, so the reopened screen reads the state
        // after the update.
        waitUntilQuiet();
        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.grid_view_vehicle_ebd_health).performClick();
        settle();
        // The reopened screen must show the switch on, not the off state it started with.
        assertTrue(screen(activity).<SwitchButton>findViewById(R.id.notifications).isChecked());
    }

    @Test
    public void moreInfoListsEveryTroubleCode() {
        ParentActivity activity = openHealth();
        // More info on the single row opens the full code list.
        row(screen(activity).findViewById(R.id.dtc_list), 0).findViewById(R.id.row_dtc_description_details).performClick();
        settle();
        assertTrue(top(activity) instanceof DtcListFragment);
        ListView codes = screen(activity).findViewById(R.id.dtc_fragment_list);
        assertEquals(2, codes.getAdapter().getCount());
        // Row 1 is the appended P0301, and in the full list the link reads Details instead of More
        // info.
        assertEquals("P0301", text(row(codes, 1), R.id.row_dtc_code_label));
        assertEquals("Details", text(row(codes, 1), R.id.row_dtc_description_details));
    }

    @Test
    public void detailsShowTheCodeAndLinkToASearch() {
        ParentActivity activity = openHealth();
        row(screen(activity).findViewById(R.id.dtc_list), 0).findViewById(R.id.row_dtc_description_details).performClick();
        settle();
        // Row 0 of the full list is P0420, whose details are checked next.
        row(screen(activity).findViewById(R.id.dtc_fragment_list), 0).findViewById(R.id.row_dtc_description_details).performClick();
        settle();
        assertTrue(top(activity) instanceof DtcDetailsFragment);
        View s = screen(activity);
        assertEquals("Catalyst efficiency below threshold", text(s, R.id.dtc_Details_descp_value));
        assertEquals("HIGH", text(s, R.id.dtc_details_repair_imp_Value));
        assertEquals("MEDIUM", text(s, R.id.dtc_details_security_level_value));
        assertEquals("Worn catalytic converter", text(s, R.id.dtc_details_possible_causes_value));
        assertEquals("Check engine light", text(s, R.id.dtc_details_symptoms_value));
        assertEquals("Intermittent", text(s, R.id.dtc_details_occurence_value));


        screen(activity).findViewById(R.id.dtc_code_url_btn).performClick();
        // The button starts a VIEW intent, and the query joins its words with + as URL form
        // encoding does.
        Intent search = nextStarted();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.google.com/search?q=DTC+Code+P0420", search.getDataString());
        // OK returns to the full list, not to the health screen.
        screen(activity).findViewById(R.id.dtc_Details_ok_btn).performClick();
        settle();
        assertTrue(top(activity) instanceof DtcListFragment);

        // Recreated (e.g. rotated) on the details, the activity restores them before its header
        // exists: they must not need it then. The restarted activity opens Home, as its onCreate says.
        row(screen(activity).findViewById(R.id.dtc_fragment_list), 0).findViewById(R.id.row_dtc_description_details).performClick();
        settle();
        // recreate replaces the activity instance, so the check reads the current activity from
        // ActivityUiManager instead of using the old reference.
        activity.recreate();
        settle();
        assertTrue(top((ParentActivity) ActivityUiManager.getInstance().getCurrentActivity()) instanceof HomeFragment);
    }

    /** Battery bands: at or below 11.4 V Warning, 11.5 to 11.9 V Caution, above 11.9 V Good. */
    @Test
    public void batteryBandsAtTheirBoundaries() {
        ParentActivity activity = openHealth();
        // Each pair is a stored voltage string and the band expected on screen. 11.4 and 11.5 sit
        // on either side of the Warning boundary, and 11.9 and 12.0 on either side of the Caution
        // one.
        String[][] cases = {{"11.4", "Warning"}, {"11.5", "Caution"}, {"11.9", "Caution"}, {"12.0", "Good"}};
        for (String[] c : cases) {
            // Going back first lets the health screen be built anew, so it reads the voltage saved
            // below.
            activity.onBackPressed();
            settle();
            // Only the local row is changed while the server still holds 11.7 V, so the band shown
            // must come from the saved string.
            VehicleHealthBattery stored = (VehicleHealthBattery) DatabaseManager.getInstance().query(VehicleHealthBattery.class, "VehicleID = 'v382'").get(0);
            stored.batteryVoltageVal = c[0];
            DatabaseManager.getInstance().save(stored);
            activity.findViewById(R.id.grid_view_vehicle_ebd_health).performClick();
            settle();
            // The voltage is the assertion message, so a failure names its case.
            assertEquals(c[0] + " V", c[1], text(screen(activity), R.id.battery_status));
        }
    }

    /** 11.45 V lies above the Warning band (11.4 V or less), so Home's tile and the health screen both read Caution. */
    @Test
    public void aVoltageJustAbove11_4IsCautionOnHomeAndHealth() {
        // Set before sign-in so the first dashboard and battery answers carry 11.45 V. That is
        // over 11.4 and at most 11.9, so the backend's eventType is Caution.
        backend.vehicle("v382").addProperty("batteryVoltage", 11.45);
        backend.vehicle("v382").addProperty("inactiveDays", 2);
        ParentActivity activity = HomeTest.home("olivia@example.org", "green38");
        // Waits for the battery row, then for requests to end and the UI to settle, before reading
        // Home's tile.
        waitFor("battery row", () -> DatabaseManager.getInstance().getRecordCount(VehicleHealthBattery.class, null) == 1);
        waitUntilQuiet();
        settle();
        assertEquals("Caution", HomeTest.text(activity, R.id.ebd_battery_status));
        activity.findViewById(R.id.grid_view_vehicle_ebd_health).performClick();
        settle();
        assertEquals("Caution", text(screen(activity), R.id.battery_status));
    }

    /** Offline, the change of the battery alert fails: the switch goes back to where the server still has it. */
    @Test
    public void batteryAlertSwitchGoesBackWhenItsChangeCannotBeSent() {
        ParentActivity activity = openHealth();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed connectivity manager now reports no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SwitchButton alert = screen(activity).findViewById(R.id.notifications);
        alert.performClick();
        // The switch flips at once on click, before the failed send turns it back.
        assertTrue(alert.isChecked());
        waitFor("switch back off", () -> !alert.isChecked());
        // No flag request reached the server, so its batteryAlert stays false.
        assertEquals(0, count(FLAG));
        assertFalse(backend.vehicle("v382").get("batteryAlert").getAsBoolean());
    }
}
