/*
 * Covers signing in through the login form and signing out from Settings, checking what is stored
 * and which requests are sent. signInRequests keeps only the state lookup and token requests in
 * send order, so tests can assert how far a sign-in got before it stopped. signOut taps through
 * the confirm dialog, then builds the ParentActivity the app restarts with from the started
 * intent, because Robolectric does not create it itself. Tests that check what sign-out clears
 * wait for the two vehicle rows first, so there is stored data to clear.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.mopho.MophoService;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.LoginFragment;
import com.evvivan.ruc.ui.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sign-in through the form and sign-out from Settings, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppRun {
    /**
     * Shown for a wrong password and for an unknown email alike.
     */
    static final String CREDENTIALS = "Please check your login credentials";

    /** The requests the sign-in form sends (state lookup and login), in order. */
    static List<String> signInRequests() {
        List<String> out = new ArrayList<>();
        // Filters the recorded requests to the state lookup and the login, keeping their order.
        for (String r : backend.requests()) if (r.contains("/staterecords/") || r.endsWith("/token.json")) out.add(r);
        return out;
    }


    static void waitForVehicles() {
        // A null condition queries all vehicle rows; two are stored once sign-in has finished
        // loading vehicles.
        waitFor("vehicles stored", () -> DatabaseManager.getInstance().query(VehicleRecord.class, null).size() == 2);
    }

    @Test
    public void signInOpensHome() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        PreferencesStore prefs = PreferencesStore.getInstance(activity);
        assertEquals(38, prefs.getStateId());
        // The stored token is "Basic " followed by the NO_WRAP Base64 of the token the server
        // returned; trim() drops any trailing whitespace.
        assertEquals("Basic " + android.util.Base64.encodeToString("tok-1038".getBytes(), android.util.Base64.NO_WRAP),
                prefs.getUserToken().trim());
        // The state lookup comes before the login, and each is sent once.
        assertEquals(Arrays.asList("GET /staterecords/v1/records", "POST /ws/v1/token.json"), signInRequests());
        // The login fragment is removed, not merely covered by Home.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()));
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "red38");
        waitFor("credentials message", () -> ShadowToast.showedToast(CREDENTIALS));
        // The login request is sent and refused, so no token is stored.
        assertTrue(backend.requests().contains("POST /ws/v1/token.json"));
        assertTrue(top(activity) instanceof LoginFragment);
        assertNull(PreferencesStore.getInstance(activity).getUserToken());
    }

    @Test
    public void unknownEmailShowsItsMessage() {
        ParentActivity activity = launch();
        signIn(activity, "nobody@example.org", "green38");
        waitFor("credentials message", () -> ShadowToast.showedToast(CREDENTIALS));
        // An unknown email stops after the state lookup; no login request goes out.
        assertEquals(Arrays.asList("GET /staterecords/v1/records"), signInRequests());
        assertTrue(top(activity) instanceof LoginFragment);
    }

    @Test
    public void deletedAccountShowsDuplicateAccountsAndSendsNoLogin() {
        // Marking the account deleted makes sign-in stop at the state lookup with the duplicate
        // accounts message.
        backend.user("olivia@example.org").addProperty("deleted", true);
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        String message = activity.getString(R.string.duplicate_accounts);
        waitFor("duplicate accounts message", () -> ShadowToast.showedToast(message));
        assertEquals(Arrays.asList("GET /staterecords/v1/records"), signInRequests());
        assertTrue(top(activity) instanceof LoginFragment);
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedBeforeAnyRequest() {
        ParentActivity activity = launch();
        String refusal = activity.getString(R.string.text_login_credential_error);
        // Three refused inputs: an empty email, an email without a dot after the @, and an empty
        // password.
        for (String[] typed : new String[][] {{"", "green38"}, {"olivia@example", "green38"}, {"olivia@example.org", ""}}) {
            // Cleared each round so the check sees only this attempt's toast.
            ShadowToast.reset();
            signIn(activity, typed[0], typed[1]);
            settle();
            assertTrue(typed[0] + "/" + typed[1], ShadowToast.showedToast(refusal));
        }
        assertTrue(signInRequests().isEmpty());
        assertTrue(top(activity) instanceof LoginFragment);
    }

    @Test
    public void restartWithStoredTokenOpensHome() {
        ParentActivity first = launch();
        signIn(first, "olivia@example.org", "green38");
        waitFor("home", () -> top(first) instanceof HomeFragment);
        // Only requests sent after the second launch are checked for a login.
        int before = backend.requests().size();
        ParentActivity again = launch();
        assertTrue(top(again) instanceof HomeFragment);
        assertFalse(backend.requests().subList(before, backend.requests().size()).contains("POST /ws/v1/token.json"));
    }

    /** Signs out from Settings (avatar, sign-out, yes) and returns the ParentActivity the app restarts with. */
    static ParentActivity signOut(ParentActivity activity) {
        activity.findViewById(R.id.home_right_user_button).performClick();
        settle();
        assertTrue(top(activity) instanceof SettingFragment);
        top(activity).getView().findViewById(R.id.profile_btn_logout).performClick();
        settle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming sign-out finishes this activity and starts a new ParentActivity.
        assertTrue(activity.isFinishing());
        Intent restart = nextStarted();
        assertEquals(ParentActivity.class.getName(), restart.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, as the system would.
        ParentActivity next = Robolectric.buildActivity(ParentActivity.class, restart).setup().get();
        settle();
        return next;
    }

    @Test
    public void signOutFromSettingsClearsSessionAndDatabase() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitForVehicles();
        ParentActivity next = signOut(activity);
        assertTrue(top(next) instanceof LoginFragment);
        assertNull(PreferencesStore.getInstance(next).getUserToken());
        // The state id goes back to 1 after sign-out.
        assertEquals(1, PreferencesStore.getInstance(next).getStateId());
        assertEquals(0, DatabaseManager.getInstance().query(VehicleRecord.class, null).size());
        assertEquals("", ((EditText) next.findViewById(R.id.login_usr_field)).getText().toString());
    }

    @Test
    public void signOutInStateNineNineNineStopsTheTripService() {
        ParentActivity activity = launch();
        signIn(activity, "marcus@example.org", "blue999");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitForVehicles();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) ;
        ParentActivity next = signOut(activity);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MophoService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(top(next) instanceof LoginFragment);
    }

    @Test
    public void keepMeSignedInKeepsTheEmail() {
        ParentActivity activity = launch();
        // Ticks keep me signed in before signing in.
        activity.findViewById(R.id.check).performClick();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitForVehicles();
        ParentActivity next = signOut(activity);
        assertEquals("olivia@example.org", ((EditText) next.findViewById(R.id.login_usr_field)).getText().toString());
        // The box's tag holds TRUE while it is ticked.
        assertEquals(Boolean.TRUE, next.findViewById(R.id.check).getTag());
        // Signing in again with the box unticked forgets it.
        next.findViewById(R.id.check).performClick();
        signIn(next, "olivia@example.org", "green38");
        waitFor("home", () -> top(next) instanceof HomeFragment);
        // Signing in with the box unticked clears the stored login id.
        assertNull(PreferencesStore.getInstance(next).getLoginId());
    }
}
