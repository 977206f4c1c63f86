/*
 * Checks the RUC account screen for several fixture accounts, reached either from home through the
 * fourth grid tile (openAccount) or directly after sign-in for the odometer account
 * (signInToAccount). Each test waits for a balance text to be drawn, then compares the visible
 * texts with fixture values, local database rows or PreferencesStore totals, and expands the first
 * vehicle row to check its details. OdometerTest reuses signInToAccount and waitDrawn to reach the
 * mileage entry.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCRUCFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import org.joda.time.DateTime;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RucAccountTest extends AppRun {

    /** Signs in through the form as an odometer-reporting user (type 3, state 6): the account screen opens. */
    static ParentActivity signInToAccount() {
        ParentActivity activity = launch();
        signIn(activity, "ava@example.org", "amber6");
        // The wait requires the account screen itself on top, not home, so this user's sign-in
        // must open it directly.
        waitFor("account after sign-in", () -> top(activity) instanceof RUCRUCFragment);
        return activity;
    }

    static RUCRUCFragment openAccount(ParentActivity activity, String email, String password) {
        signIn(activity, email, password);
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        // Home is left only after its profile picture request shows in the log; after the tile
        // opens the account screen, the main looper is idled 500 ms so its delayed loading can
        // run.
        waitFor("vehicles", () -> backend.requests().contains("GET /ws/user/profile/picture.image"));
        activity.findViewById(R.id.grid_view_four).performClick();
        waitFor("account", () -> top(activity) instanceof RUCRUCFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (RUCRUCFragment) top(activity);
    }

    /**
     * Before each check the main looper clock is advanced by 100 ms, so delayed posts such as list
     * layout get to run before the condition is tested again.
     */
    static void waitDrawn(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static long count(String request) {
        // Same exact-match counting as PushTest.count, returned as a long from the stream count.
        return backend.requests().stream().filter(request::equals).count();
    }

    @Test
    public void accountScreenShowsBalanceTotalAndVehicles() {
        ParentActivity activity = launch();
        RUCRUCFragment account = openAccount(activity, "olivia@example.org", "green38");
        waitDrawn("balance", () -> visibleTexts(activity).contains("$42.50"));
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Balance", "2016 Honda Civic", "2019 Toyota Tacoma")));
        assertTrue(backend.requests().contains("POST /ws/v1/device/lastCommunication/update.json"));

        ExpandableListView list = (ExpandableListView) account.getView().findViewById(R.id.ruc_vehicle_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitDrawn("vehicle details", () -> visibleTexts(activity).contains("VIN: 2HGFC2F59GH000381"));
        assertTrue(visibleTexts(activity).contains("2.4 mi."));

        // Refresh check: the balance is changed only on the backend, so the new figure and an info
        // request count exactly one higher show that onRefresh reloaded the account once.
        long loads = count("GET /ws/ruc/account/info.json");
        backend.user("olivia@example.org").addProperty("balance", 17.25);
        activity.onRefresh();
        waitDrawn("reloaded balance", () -> visibleTexts(activity).contains("$17.25"));
        assertEquals(loads + 1, count("GET /ws/ruc/account/info.json"));
    }

    @Test
    public void odometerAccountOpensAtStartWithReadingsAndInfoDialog() {
        signInToAccount();
        // Lets the first session's requests finish before the second launch.
        waitUntilQuiet();
        // A new start with the stored sign-in opens the account screen again.
        ParentActivity activity = launch();
        waitFor("account at start", () -> top(activity) instanceof RUCRUCFragment);
        RUCRUCFragment account = (RUCRUCFragment) top(activity);
        waitDrawn("balance", () -> visibleTexts(activity).contains("$8.75"));
        assertTrue(backend.requests().contains("GET /ws/v2/das/manualodo/summary.json"));
        // Odometer accounts are billed after the month: the total is labelled with the previous month.
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).containsAll(Arrays.asList("2017 Subaru Forester", month(1) + " RUC", "$0.00")));

        ExpandableListView list = (ExpandableListView) account.getView().findViewById(R.id.ruc_vehicle_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitDrawn("vehicle details", () -> visibleTexts(activity).contains("VIN: JF2SJADC5HH000061"));
        // Both texts are matched by prefix because they end in a date.
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).stream().anyMatch(t -> t.startsWith("Your odometer was 30000 on ")));
        assertTrue(visibleTexts(activity).stream().anyMatch(t -> t.startsWith("Confirmed! Your odometer has been submitted on ")));

        // No RUC this month: the row's info icon opens the explanation.
        list.findViewById(R.id.info_icon).performClick();
        settle();
        // The info icon shows an AlertDialog; the latest one must be showing with that title.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Evvivan Insight", shadowOf(info).getTitle().toString());
    }

    @Test
    public void creditAboveChargesShowsTheMinusSignBeforeTheDollar() {
        // A low rate per mile: the fuel tax credit exceeds the mileage charge, so the net RUC is negative.
        backend.user("olivia@example.org").addProperty("ratePerMile", 0.002);
        ParentActivity activity = launch();
        RUCRUCFragment account = openAccount(activity, "olivia@example.org", "green38");
        waitDrawn("balance", () -> visibleTexts(activity).contains("$42.50"));
        ExpandableListView list = (ExpandableListView) account.getView().findViewById(R.id.ruc_vehicle_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitDrawn("vehicle details", () -> visibleTexts(activity).contains("VIN: 2HGFC2F59GH000381"));
        // The expected figures are read from what the app stored, the vehicle row in the local
        // database and the net total in PreferencesStore, then formatted with HomeTest.money. No
        // text may contain "$-", so a negative amount must put its minus sign before the dollar
        // sign.
        List<VehicleInfo> infos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
        VehicleInfo civic = infos.stream().filter(i -> "2HGFC2F59GH000381".equals(i.vin)).findFirst().get();
        float total = PreferencesStore.getInstance(activity).getNetRuc();
        assertTrue(civic.netRuc < 0 && total < 0);
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(HomeTest.money(total), HomeTest.money(civic.netRuc))));
        assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.contains("$-")));
    }

    /** The month's name in capitals ("DECEMBER"), months back from now. */
    static String month(int back) {
        // month(0) names the current month and month(1) the previous one; SimpleDateFormat uses
        // the default locale for the name.
        return new SimpleDateFormat("MMMM").format(new DateTime().minusMonths(back).toDate()).toUpperCase();
    }

    @Test
    public void mbufAccountTotalsFeesAndCreditOfItsVehicles() {
        ParentActivity activity = launch();
        RUCRUCFragment account = openAccount(activity, "marcus@example.org", "blue999");
        waitDrawn("balance", () -> visibleTexts(activity).contains("$12.00"));
        float total = 0;
        List<VehicleInfo> infos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
        // The expected total is rebuilt from every stored vehicle row, so the screen must show the
        // fees plus credit summed over all vehicles, not only the first.
        for (VehicleInfo i : infos) total += i.mileageCost + i.fuelRebate;
        assertTrue(total > 0);
        List<String> texts = visibleTexts(activity);
        // The label uses the first three letters of the current month, and the amount is formatted
        // with two decimals in the default locale.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(month(0).substring(0, 3) + " MBUF", "$" + String.format("%.2f", total))));

        ExpandableListView list = (ExpandableListView) account.getView().findViewById(R.id.ruc_vehicle_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitDrawn("vehicle details", () -> visibleTexts(activity).contains("VIN: 4S4BSANC5J3000991"));
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("Billable Miles", "24.9 mi.", "MBUF Total")));
    }

    @Test
    public void coloradoAccountSignedInShowsTheMonthAndChargeableMiles() {
        ParentActivity activity = launch();
        RUCRUCFragment account = openAccount(activity, "liam@example.org", "jade6");
        waitDrawn("balance", () -> visibleTexts(activity).contains("$5.50"));
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList(activity.getString(R.string.co_ruc_notes), month(0).substring(0, 3) + " RUC")));
        ExpandableListView list = (ExpandableListView) account.getView().findViewById(R.id.ruc_vehicle_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitDrawn("vehicle details", () -> visibleTexts(activity).contains("VIN: JF1GPAA60K8000066"));
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("Chargeable Miles", "Out of State Miles", "RUC")));
    }
}
