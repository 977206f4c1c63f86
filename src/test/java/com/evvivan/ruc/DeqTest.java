/*
 * Tests the DEQ emissions screens reached from the fourth Home grid entry. These are the intro,
 * the expiry-date list, the terms page, the vehicle list, the vehicle detail with its logs,
 * sending data, changing the expiry date, unenrolling, and the offline case. Tests that need a
 * different starting state first edit the backend's JSON for vehicle v382 and only then call home,
 * which signs in and waits until two DeqVehicle rows are stored. The helpers chain together:
 * expiryDates builds on home, termsForRedTacoma builds on expiryDates, and
 * openDetailOfEnrolledVehicle builds on home. Server effects are checked by reading the backend
 * JSON back and by counting list requests with count.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.deq.DeqIntroFragment;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.deq.DeqRegistrationDateDialog;
import com.evvivan.ruc.deq.DeqTermsFragment;
import com.evvivan.ruc.deq.DeqVehicleDetailFragment;
import com.evvivan.ruc.deq.DeqVehicleExpiryDateFragment;
import com.evvivan.ruc.deq.DeqVehicleListFragment;
import com.evvivan.ruc.deq.ZoomImageview;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.HomeFragment;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Emissions-program (DEQ) enrolment, signed in as the state-38 user. */
@RunWith(RobolectricTestRunner.class)
public class DeqTest extends AppRun {
    /**
     * Compared with the latest toast in the offline test, so it must match the app's text exactly,
     * including the capital P after the comma.
     */
    static final String NO_NETWORK = "Cannot connect to the server, Please try again";

    /** Signs in and waits until Home has stored the DEQ rows of both vehicles. */
    static ParentActivity home() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        // Two rows, one per vehicle, must be stored before any test taps the DEQ entry; the count
        // is taken with null as its second argument.
        waitFor("deq rows", () -> DatabaseManager.getInstance().getRecordCount(DeqVehicle.class, null) == 2);
        return activity;
    }

    static JsonObject deq(String vehicleId) {
        // Changes made through the returned object are seen by later server answers; the tests
        // rely on this when they set enrolled, vinReported or log times before calling home.
        return backend.vehicle(vehicleId).getAsJsonObject("deq");
    }

    /** The row views a list shows, after laying the list out as the screen would. */
    static View row(ListView list, int position) {
        // Measuring and laying out at a fixed 1080x1920 size makes the ListView create its row
        // children, which getChildAt needs; before a layout pass the list has no children to
        // return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position, so position 1 with first visible
        // position 0 is child 1; a row scrolled out of view would give null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picks a day in the open date picker and presses its OK button. */
    static void pickDate(ParentActivity activity, int year, int month, int day) {
        settle();
        // The material date picker lives in the activity's framework FragmentManager under the tag
        // Datepickerdialog, not in a support manager.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertNotNull("date picker shown", picker);
        // The month is zero-based, as in Calendar: pickDate(activity, 2027, 5, 30) is read back on
        // screen as 2027-6-30.
        picker.onDayOfMonthSelected(year, month, day);
        // Pressing the picker's own OK button confirms the selection, and settle then lets the
        // screen update before callers read it.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        settle();
    }

    static int count(String request) {
        int n = 0;
        // Requests are matched by suffix, so the method and the prefix before the path are
        // ignored; "POST /ws/v1/x.json" and "GET /v1/x.json" both count for "/v1/x.json".
        for (String r : backend.requests()) if (r.endsWith(request)) n++;
        return n;
    }

    static ParentActivity openDetailOfEnrolledVehicle() {
        ParentActivity activity = home();
        activity.findViewById(R.id.grid_view_four1).performClick();
        ListView list = activity.findViewById(R.id.deq_vehicle_list);
        // The adapter must hold both rows before row 1 can be clicked.
        waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is v382, the enrolled vehicle; row 0 is the Civic, which the list test shows does
        // not open the detail.
        row(list, 1).performClick();
        settle();
        assertTrue(top(activity) instanceof DeqVehicleDetailFragment);
        return activity;
    }

    @Test
    public void entryOpensTheListWhenAVehicleIsEnrolled() {
        ParentActivity activity = home();
        activity.findViewById(R.id.grid_view_four1).performClick();
        settle();
        // With v382 enrolled as seeded, the entry skips the intro and opens the list.
        assertTrue(top(activity) instanceof DeqVehicleListFragment);
    }

    @Test
    public void withNoEligibleVehicleTheEntryOpensTheListSayingSo() {
        // With v382's VIN marked as not reported, no vehicle is eligible; the entry still opens
        // the list, which then shows the explanation.
        deq("v382").addProperty("vinReported", "false");
        ParentActivity activity = home();
        activity.findViewById(R.id.grid_view_four1).performClick();
        ListView list = activity.findViewById(R.id.deq_vehicle_list);
        waitFor("list", () -> list.getAdapter() != null);
        assertTrue(top(activity) instanceof DeqVehicleListFragment);
        assertTrue(visibleTexts(activity).contains("None of your registered vehicles are eligible for Fleetvendor's Remote Emissions Service (ARES)."));
    }

    @Test
    public void introStartsWithTheVehiclesAndLinksToTheProgramPage() {
        // With v382 not enrolled, the entry opens the intro instead of the list.
        deq("v382").addProperty("enrolled", false);
        ParentActivity activity = home();
        activity.findViewById(R.id.grid_view_four1).performClick();
        settle();
        assertTrue(top(activity) instanceof DeqIntroFragment);
        activity.findViewById(R.id.what_is_deq).performClick();
        // The program link must leave the app as an ACTION_VIEW intent carrying the page URL.
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://ruc.fleetvendor.example:8080/portal/deq.html", web.getDataString());

        activity.findViewById(R.id.lets_get_started).performClick();
        settle();
        assertTrue(top(activity) instanceof DeqVehicleExpiryDateFragment);
        ListView list = activity.findViewById(R.id.vehicle_list);
        // The expiry-date list shows both vehicles, with the Civic at row 0 and v382 at row 1.
        assertEquals("Blue Civic", text(row(list, 0), R.id.deq_vehicle_list_name));
        assertEquals("ORE382", text(row(list, 1), R.id.deq_vehicle_license_no));
    }

    @Test
    public void expiryDatesKeepNextDisabledUntilADateIsPickedAndShowTheHelp() {
        ParentActivity activity = expiryDates();
        View next = activity.findViewById(R.id.next_screen);
        // Next stays disabled until at least one row has a date; below, only row 1 gets one.
        assertFalse(next.isEnabled());

        activity.findViewById(R.id.registration_date).performClick();
        settle();
        // The help dialog is a support DialogFragment found through the top fragment's manager,
        // unlike the date picker, which lives in the activity's framework manager.
        DialogFragment help = (DialogFragment) top(activity).getFragmentManager().findFragmentByTag("deq_registration_date");
        assertTrue(help instanceof DeqRegistrationDateDialog);
        // A non-null drawable shows that the help image was loaded into the zoomable view.
        assertNotNull(((ZoomImageview) help.getDialog().findViewById(R.id.registration_date_img)).getDrawable());
        help.dismiss();
        settle();

        View redTacoma = row(activity.<ListView>findViewById(R.id.vehicle_list), 1);
        redTacoma.findViewById(R.id.deq_expiry_date_btn).performClick();
        pickDate(activity, 2027, 5, 30);
        // The month is shown unpadded and one-based, so zero-based month 5 gives 2027-6-30.
        assertEquals("2027-6-30", text(redTacoma, R.id.deq_expiry_date));
        assertTrue(next.isEnabled());
        next.performClick();
        settle();
        assertTrue(top(activity) instanceof DeqTermsFragment);
    }

    /** With nothing enrolled: the intro, then "Let's get started" to the expiry dates. */
    static ParentActivity expiryDates() {
        // Without this change, home would find v382 enrolled and the entry would open the list
        // instead of the intro.
        deq("v382").addProperty("enrolled", false);
        ParentActivity activity = home();
        activity.findViewById(R.id.grid_view_four1).performClick();
        settle();
        activity.findViewById(R.id.lets_get_started).performClick();
        settle();
        return activity;
    }

    /** With nothing enrolled: intro, an expiry date for Red Tacoma (30 June 2027), then the terms page. */
    static ParentActivity termsForRedTacoma() {
        ParentActivity activity = expiryDates();
        // Only row 1, v382, gets a date here, and the terms page then enrols only that vehicle.
        row(activity.<ListView>findViewById(R.id.vehicle_list), 1).findViewById(R.id.deq_expiry_date_btn).performClick();
        pickDate(activity, 2027, 5, 30);
        activity.findViewById(R.id.next_screen).performClick();
        settle();
        return activity;
    }

    @Test
    public void termsEnrolTheVehicleWithItsDateAndTheListShowsItEnrolled() {
        ParentActivity activity = termsForRedTacoma();

        WebView terms = activity.findViewById(R.id.terms_condition_page);
        // The terms page is a bundled asset page loaded into the WebView.
        assertEquals("file:///android_asset/deqterms.html", shadowOf(terms).getLastLoadedUrl());
        View next = activity.findViewById(R.id.next_page);
        // Next on the terms page stays disabled until the checkbox is ticked; setChecked alone
        // must be enough to enable it.
        assertFalse(next.isEnabled());
        activity.<android.widget.CheckBox>findViewById(R.id.term_condition_checkbox).setChecked(true);
        assertTrue(next.isEnabled());
        next.performClick();
        // The enrolled dialog is a framework DialogFragment in the activity's manager and appears
        // only after the server answers, so the backend can be checked right after it shows.
        waitFor("enrolled dialog", () -> activity.getFragmentManager().findFragmentByTag("deq_enrolled") != null);
        assertTrue(deq("v382").get("enrolled").getAsBoolean());
        // The server receives the dash form shown on the expiry screen, 2027-6-30.
        assertEquals("2027-6-30", deq("v382").get("expiryDate").getAsString());
        android.app.DialogFragment enrolled = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("deq_enrolled");
        ListView names = enrolled.getDialog().findViewById(R.id.enrolled_vehicles_list);
        assertEquals("Red Tacoma", text(row(names, 0), R.id.deq_enrolled_vehicle_name));

        enrolled.getDialog().findViewById(R.id.enrolled_view_dismiss_btn).performClick();
        ListView list = activity.findViewById(R.id.deq_vehicle_list);
        waitFor("list", () -> top(activity) instanceof DeqVehicleListFragment && list.getAdapter() != null);
        TextView name = row(list, 1).findViewById(R.id.deq_vehicle_list_name);
        assertEquals("Red Tacoma", name.getText().toString());
        // Enrolled rows are drawn in graph_mileage_blue; the ineligible Civic is drawn in
        // red_active, as the list test checks.
        assertEquals(activity.getResources().getColor(R.color.graph_mileage_blue), name.getCurrentTextColor());
    }

    @Test
    public void aSecondExpiryDatePickedForAVehicleIsTheOneEnrolled() {
        ParentActivity activity = expiryDates();
        View redTacoma = row(activity.<ListView>findViewById(R.id.vehicle_list), 1);
        redTacoma.findViewById(R.id.deq_expiry_date_btn).performClick();
        pickDate(activity, 2027, 5, 30);
        // The second pick is opened by clicking the date text rather than the button, and it must
        // replace the first date.
        redTacoma.findViewById(R.id.deq_expiry_date).performClick();
        pickDate(activity, 2027, 8, 15);
        // Month 8 is September, so 2027-9-15 replaces 2027-6-30, and the later date is the one
        // that must reach the server.
        assertEquals("2027-9-15", text(redTacoma, R.id.deq_expiry_date));
        activity.findViewById(R.id.next_screen).performClick();
        settle();
        activity.<android.widget.CheckBox>findViewById(R.id.term_condition_checkbox).setChecked(true);
        activity.findViewById(R.id.next_page).performClick();
        waitFor("enrolled dialog", () -> activity.getFragmentManager().findFragmentByTag("deq_enrolled") != null);
        assertEquals("2027-9-15", deq("v382").get("expiryDate").getAsString());
    }

    @Test
    public void enrolmentRefusedByTheServerShowsTheMessage() {
        ParentActivity activity = termsForRedTacoma();
        // Changing the VIN on the backend after the terms page is open makes the enrolment fail,
        // as the Error toast and the unchanged enrolled flag show.
        backend.vehicle("v382").addProperty("vin", "OTHERVIN");
        activity.<android.widget.CheckBox>findViewById(R.id.term_condition_checkbox).setChecked(true);
        // Taking the toast count first lets the wait detect a new toast rather than one shown
        // earlier in the run.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.next_page).performClick();
        waitFor("error shown", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof DeqTermsFragment);
        assertFalse(deq("v382").get("enrolled").getAsBoolean());
    }

    @Test
    public void listColoursRowsExplainsIneligibleOnesAndOpensTheDetail() {
        ParentActivity activity = home();
        activity.findViewById(R.id.grid_view_four1).performClick();
        ListView list = activity.findViewById(R.id.deq_vehicle_list);
        waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The count stands at 2 once the list opens; the refresh below must raise it to 3.
        assertEquals(2, count("/v1/deq/getDEQVehicleList.json"));
        View civic = row(list, 0);
        assertEquals(activity.getResources().getColor(R.color.red_active), ((TextView) civic.findViewById(R.id.deq_vehicle_list_name)).getCurrentTextColor());
        // The forward icon of the ineligible Civic row shows the service-not-available alert
        // instead of opening the detail.
        civic.findViewById(R.id.forward_icon).performClick();
        settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.emission_service_notavailable), shadowOf(alert).getMessage().toString());
        alert.dismiss();
        // Clicking the ineligible row itself leaves the list on top.
        civic.performClick();
        settle();
        assertTrue(top(activity) instanceof DeqVehicleListFragment);

        ((DeqVehicleListFragment) top(activity)).onRefresh();
        waitFor("reloaded", () -> count("/v1/deq/getDEQVehicleList.json") == 3 && DatabaseManager.getInstance().getRecordCount(DeqVehicle.class, null) == 2);
        settle();
        row(list, 1).performClick();
        settle();
        assertTrue(top(activity) instanceof DeqVehicleDetailFragment);
    }

    @Test
    public void detailShowsTheVehicleAndItsLogs() {
        ParentActivity activity = openDetailOfEnrolledVehicle();
        // The detail's fields are read through the window's decor view.
        assertEquals("Red Tacoma", text(activity.getWindow().getDecorView(), R.id.vehicle_name));
        assertEquals("5TFAZ5CN9KX000382", text(activity.getWindow().getDecorView(), R.id.vin));
        assertEquals("ORE382", text(activity.getWindow().getDecorView(), R.id.license_plate));
        // The expiry date on the detail uses a two-digit month, day and year: 06/30/27.
        assertEquals("06/30/27", text(activity.getWindow().getDecorView(), R.id.registration_exp));
        assertEquals("Open", text(activity.getWindow().getDecorView(), R.id.transmission_window_open));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.dataLastCollectedOn).startsWith("12/01/26"));

        activity.findViewById(R.id.log_data).performClick();
        // The log dialog is added to the top fragment's manager once its data has loaded, so the
        // test waits for its tag.
        waitFor("logs", () -> top(activity).getFragmentManager().findFragmentByTag("deq_data_logs") != null);
        DialogFragment logs = (DialogFragment) top(activity).getFragmentManager().findFragmentByTag("deq_data_logs");
        ListView rows = logs.getDialog().findViewById(R.id.deq_logs_list);
        assertTrue(text(row(rows, 0), R.id.deq_trans_result).startsWith("OK"));
    }

    @Test
    public void dataLogTimesReadOnATwelveHourClock() {
        // The time is built in the JVM's default zone, so the displayed local time is 14:07 in
        // whatever zone the test runs.
        long at = java.time.LocalDateTime.of(2026, 12, 1, 14, 7).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonObject log = deq("v382").getAsJsonArray("logs").get(0).getAsJsonObject();
        // Both timestamps are epoch milliseconds stored as strings, and they must be set before
        // openDetailOfEnrolledVehicle loads the logs.
        log.addProperty("dataSentOn", String.valueOf(at));
        log.addProperty("dataCollectedOn", String.valueOf(at));
        ParentActivity activity = openDetailOfEnrolledVehicle();
        activity.findViewById(R.id.log_data).performClick();
        waitFor("logs", () -> top(activity).getFragmentManager().findFragmentByTag("deq_data_logs") != null);
        DialogFragment logs = (DialogFragment) top(activity).getFragmentManager().findFragmentByTag("deq_data_logs");
        View first = row(logs.getDialog().<ListView>findViewById(R.id.deq_logs_list), 0);
        // The date and time are split by a newline, and hour 14 reads 02 PM on the twelve-hour
        // clock.
        assertEquals("12/01/26\n02:07 PM", text(first, R.id.deq_no));
        assertEquals("12/01/26\n02:07 PM", text(first, R.id.deq_data));
    }

    @Test
    public void sendDataShowsTheResult() {
        ParentActivity activity = openDetailOfEnrolledVehicle();
        activity.findViewById(R.id.send_Data).performClick();
        waitFor("result", () -> top(activity).getFragmentManager().findFragmentByTag("Deq_SendDataResultFragment") != null);
        DialogFragment result = (DialogFragment) top(activity).getFragmentManager().findFragmentByTag("Deq_SendDataResultFragment");
        // The result dialog's views are read through its window's decor view.
        assertEquals("SUCCESS", text(result.getDialog().getWindow().getDecorView(), R.id.send_data_title));
        assertEquals("VIN : 5TFAZ5CN9KX000382", text(result.getDialog().getWindow().getDecorView(), R.id.send_data_vehicle_vin));
        // No fragment tagged fragment_send_data may remain once the result shows.
        assertEquals(null, top(activity).getFragmentManager().findFragmentByTag("fragment_send_data"));
        // Sending appends one log after the seeded one, so index 1 is the new entry and the size
        // becomes 2.
        assertEquals("true", deq("v382").getAsJsonArray("logs").get(1).getAsJsonObject().get("success").getAsString());
        assertEquals(2, deq("v382").getAsJsonArray("logs").size());
    }

    @Test
    public void changingTheExpiryDateUpdatesTheServerAndReloads() {
        ParentActivity activity = openDetailOfEnrolledVehicle();
        // Taking the count before the change lets the wait below detect exactly one reload.
        int lists = count("/v1/deq/getDEQVehicleList.json");
        activity.findViewById(R.id.registration_expiry_date_btn).performClick();
        // Month 6 is July, so 2028, 6, 15 is sent as 7/15/2028, a different form from the dash
        // form used at enrolment.
        pickDate(activity, 2028, 6, 15);
        waitFor("reload", () -> count("/v1/deq/getDEQVehicleList.json") == lists + 1);
        assertEquals("7/15/2028", deq("v382").get("expiryDate").getAsString());
        // After the reload the detail shows the date as 7/15/2028, not in the 06/30/27 form shown
        // when the detail opened.
        assertEquals("7/15/2028", text(activity.getWindow().getDecorView(), R.id.registration_exp));
    }

    @Test
    public void unenrollingTheLastVehicleGoesBackToTheIntro() {
        ParentActivity activity = openDetailOfEnrolledVehicle();
        activity.findViewById(R.id.deq_unenroll).performClick();
        settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.emission_service_unenroll), shadowOf(confirm).getMessage().toString());
        // The positive button confirms unenrolment; with v382 the only enrolled vehicle, the app
        // must return to the intro.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("intro", () -> top(activity) instanceof DeqIntroFragment);
        assertFalse(deq("v382").get("enrolled").getAsBoolean());
    }

    @Test
    public void offlineTheListSaysSoAndSendsNothing() {
        ParentActivity activity = home();
        int lists = count("/v1/deq/getDEQVehicleList.json");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline to the app's connectivity
        // check.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.grid_view_four1).performClick();
        settle();
        assertTrue(top(activity) instanceof DeqVehicleListFragment);
        assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
        // The request count must not change: offline, the list opens without calling the server.
        assertEquals(lists, count("/v1/deq/getDEQVehicleList.json"));
    }
}
