package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCRUCFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RucAccountTest extends AppRun {

    /**
     * The app's start for a user a previous sign-in left signed in: the prefs it wrote (token, e-mail, user id, the
     * state from the state records) plus the account type, which only the token feed writes (type 3: odometer reporting).
     */
    static ParentActivity restartSignedIn(String email, String userId, int stateId, int accountTypeId) {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefsFile", Context.MODE_PRIVATE).edit();
        prefs.putString("userToken", "Basic " + Base64.getEncoder().encodeToString(("tok-" + userId).getBytes()));
        prefs.putString("USER_EMAIL", email).putString("userID", userId).putInt("DEVICE_TYPE", 1);
        prefs.putInt("STATE_ID", stateId).putInt("ACCOUNT_TYPE_ID", accountTypeId).commit();
        return launch();
    }

    static RUCRUCFragment openAccount(ParentActivity activity, String email, String password) {
        signIn(activity, email, password);
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitFor("vehicles", () -> backend.requests().contains("GET /ws/user/profile/picture.image"));
        activity.findViewById(R.id.grid_view_four).performClick();
        waitFor("account", () -> top(activity) instanceof RUCRUCFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (RUCRUCFragment) top(activity);
    }

    static void waitDrawn(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static long count(String request) {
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

        long loads = count("GET /ws/ruc/account/info.json");
        backend.user("olivia@example.org").addProperty("balance", 17.25);
        activity.onRefresh();
        waitDrawn("reloaded balance", () -> visibleTexts(activity).contains("$17.25"));
        assertEquals(loads + 1, count("GET /ws/ruc/account/info.json"));
    }

    @Test
    public void odometerAccountOpensAtStartWithReadingsAndInfoDialog() {
        ParentActivity activity = restartSignedIn("ava@example.org", "1006", 6, 3);
        waitFor("account at start", () -> top(activity) instanceof RUCRUCFragment);
        RUCRUCFragment account = (RUCRUCFragment) top(activity);
        try { waitDrawn("x", () -> false); } catch (AssertionError e) { System.out.println("DBG texts " + visibleTexts(activity) + backend.requests()); }
        waitDrawn("balance", () -> visibleTexts(activity).contains("$8.75"));
        assertTrue(backend.requests().contains("GET /ws/v2/das/manualodo/summary.json"));
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).containsAll(Arrays.asList("2017 Subaru Forester", "$0.00")));

        ExpandableListView list = (ExpandableListView) account.getView().findViewById(R.id.ruc_vehicle_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitDrawn("vehicle details", () -> visibleTexts(activity).contains("VIN: JF2SJADC5HH000061"));
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).stream().anyMatch(t -> t.startsWith("Your odometer was 30000 on ")));
        assertTrue(visibleTexts(activity).stream().anyMatch(t -> t.startsWith("Confirmed! Your odometer has been submitted on ")));

        // No RUC this month: the row's info icon opens the explanation.
        list.findViewById(R.id.info_icon).performClick();
        settle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Evvivan Insight", shadowOf(info).getTitle().toString());
    }
}
