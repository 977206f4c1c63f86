/*
 * Sends push messages into the app as broadcasts with the GCM receive action, then checks what the
 * receiver does for each message type: reloading vehicles, refetching the account screen, posting
 * a reminder notification, setting preference flags and sending local broadcasts. push settles the
 * main looper before returning, so assertions right after it see the handled result. listen
 * records local broadcasts as "action extra" strings, and prefs opens the same preferences file
 * PreferencesStore uses. Every test but one signs in first, and that one checks that a signed-out
 * push has no effect.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCRUCFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push messages delivered as GCM delivers them, to the manifest-registered GcmBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppRun {

    /**
     * A GCM message: the RECEIVE action with its data as extras. (GCM also adds the app's category and holds the SEND
     * permission the manifest asks of the sender; Robolectric registers manifest receivers with their actions only.)
     */
    static void push(String... extras) {
        // The varargs are read as key and value pairs, so push("a", "1", "b", "2") sets extras a=1
        // and b=2; an odd count throws on the last key.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Sent from the application context so the manifest-registered receiver gets it; settle
        // lets the work it posts run before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    static ParentActivity signedIn() {
        // This user lands on the home fragment after sign-in, unlike the odometer account that
        // RucAccountTest.signInToAccount opens.
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        return activity;
    }

    static int count(String request) {
        // Counts exact "METHOD path" entries in the backend request log, so each repeat of a call
        // is counted.
        return Collections.frequency(backend.requests(), request);
    }

    static Notification notification(int id) {
        // Returns null when nothing was posted under that id, which signedOutPushDoesNothing
        // relies on.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void scoreMessageReloadsHomeVehicles() {
        ParentActivity activity = signedIn();
        TextView selector = activity.findViewById(R.id.vehicle_selector_spinner);
        waitFor("vehicle shown", () -> selector.getText().toString().equals("2019 Toyota Tacoma"));
        // Waiting for quiet before changing the backend keeps the first load from picking up the
        // new model, so "Tundra" can appear only through a fetch that the push triggers.
        waitUntilQuiet();
        backend.vehicle("v382").addProperty("model", "Tundra");

        push("notificationType", "SC-200", "vehicleId", "v382", "vehicleName", "Red Tacoma");
        waitFor("vehicles reloaded from the server", () -> selector.getText().toString().equals("2019 Toyota Tundra"));
        // The changed-via-push flag must be false once the reload has happened.
        assertFalse(PreferencesStore.getInstance(activity).isDataChangedViaPush());
    }

    @Test
    public void rucMessageReloadsTheRucScreenFromTheServer() {
        ParentActivity activity = signedIn();
        waitFor("vehicle selected", () -> activity.getSelectedVehicle() != null);
        activity.findViewById(R.id.grid_view_four).performClick();
        waitFor("ruc screen", () -> top(activity) instanceof RUCRUCFragment);
        settle();
        waitUntilQuiet();
        // The baseline is taken after the screen is quiet, so TC-200 must cause exactly one more
        // account info request; the toast is checked at once because push already settled.
        int before = count("GET /ws/ruc/account/info.json");

        push("notificationType", "TC-200");
        assertEquals(activity.getString(R.string.updating_ruc), ShadowToast.getTextOfLatestToast());
        waitFor("ruc refetched", () -> count("GET /ws/ruc/account/info.json") == before + 1);
    }

    @Test
    public void odometerWindowMessagePostsTheReminderThatOpensTheApp() throws Exception {
        signedIn();
        push("notificationType", "WO-200");
        // The reminder is expected under notification id 5 with this text, and the window-open
        // flag must be stored as true.
        Notification n = notification(5);
        assertEquals("It's time to enter your odometer reading", shadowOf(n).getContentText().toString());
        assertTrue(prefs().getBoolean("odometerEntryWindowOpen", false));

        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) continue; // what the sign-in started before
        // Sending the content intent after draining must start the splash activity, as the next
        // started activity.
        n.contentIntent.send();
        settle();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedOutPushDoesNothing() {
        launch();
        List<String> heard = listen();
        push("notificationType", "WO-200");
        push("notificationType", "SC-200", "vehicleId", "v382");
        assertNull(notification(5));
        assertTrue(heard.isEmpty());
        assertFalse(PreferencesStore.getInstance(RuntimeEnvironment.getApplication()).isDataChangedViaPush());
    }

    /** The notificationType switch and the extras read when there is no type. */
    @Test
    public void eachMessageTypeDoesItsOwnPart() throws Exception {
        signedIn();
        List<String> heard = listen();
        PreferencesStore store = PreferencesStore.getInstance(RuntimeEnvironment.getApplication());

        push("notificationType", "WO-200");
        push("notificationType", "WC-200");
        // Reading the open flag with default true makes the check fail if the key were absent, so
        // WC-200 must have stored it as false.
        assertFalse(prefs().getBoolean("odometerEntryWindowOpen", true));
        assertTrue(prefs().getBoolean("odometerEntryWindowClose", false));

        push("notificationType", "OD-200", "vehicleId", "v381");
        assertTrue(store.isDataChangedViaPushOdometer());
        push("notificationType", "SC-200", "vehicleId", "v381");
        // Vehicle ids are stored each followed by a comma, so one SC-200 for v381 gives "v381,".
        assertEquals("v381,", store.getDataChangedVehicleIds());
        push("notificationType", "SC-200");  // no vehicle id: nothing
        push("notificationType", "XX-999");  // unknown type: nothing
        push("SYNC_ACHIEVEMENT", "Gold");    // builds its text only
        // Only OD-200 and SC-200 with a vehicle id send local broadcasts, and in the order they
        // arrived; the type-less SC-200, the unknown type and the achievement message add nothing.
        assertEquals(List.of("ODOMENTER_READING_UPDATED v381", "VEHICLE_LIST_UPDATED v381"), heard);

        push("VERSION_UPDATE", "2.4.0");
        // A message with no type but a VERSION_UPDATE extra stores that version under
        // RECENT_VERSION.
        assertEquals("2.4.0", prefs().getString("RECENT_VERSION", null));
    }

    static SharedPreferences prefs() throws Exception {
        // The file name is a private static field of PreferencesStore, so it is read by reflection
        // with get(null) rather than copied into the test.
        java.lang.reflect.Field name = PreferencesStore.class.getDeclaredField("MY_PREFS_NAME");
        name.setAccessible(true);
        return RuntimeEnvironment.getApplication().getSharedPreferences((String) name.get(null), Context.MODE_PRIVATE);
    }

    /** Records the local broadcasts the receiver sends (action and extra). */
    static List<String> listen() {
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("VEHICLE_LIST_UPDATED");
        filter.addAction("RUC_INFO_UPDATED");
        filter.addAction("ODOMENTER_READING_UPDATED");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The value under VEHICLE_UPDATED is preferred, otherwise the one under
                // ODOMENTER_READING_UPDATED; it follows the action after a space, and an intent
                // with neither is recorded as the bare action.
                String extra = intent.getStringExtra("VEHICLE_UPDATED") != null ? intent.getStringExtra("VEHICLE_UPDATED")
                        : intent.getStringExtra("ODOMENTER_READING_UPDATED");
                heard.add(intent.getAction() + (extra == null ? "" : " " + extra));
            }
        }, filter);
        return heard;
    }
}
