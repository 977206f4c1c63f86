package com.evvivan.ruc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.AppStateListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app as its host does: the server stand-in on 127.0.0.1 (the server addresses are
 * settings pointed at it), the launcher activity first, then whatever the app starts.
 */
public abstract class AppRun {
    public static final String[] ADDRESS_KEYS = {"BASE_URL", "AUTH_URL", "STATE_RECORDS_URL", "STATE_38_URL", "I95_URL", "MOPHO_URL", "DIRECTIONS_URL"};
    /** One stand-in per class loader: the app keeps its server address once it has read it. */
    protected static Backend backend;

    /**
     * Statics that a new process would start without. Robolectric gives each test a new Application
     * in the same class loader, while the app keeps contexts and singletons in statics: they are
     * dropped before each test, as a fresh start of the app would have them.
     */
    static final String[][] PROCESS_STATICS = {
        {"com.evvivan.ruc.driverinsight.datastore.PreferencesStore", "instance"},
        {"com.evvivan.ruc.driverinsight.datastore.PreferencesStore", "cachedUserToken"},
        {"com.evvivan.mopho.MophoClient", "instance"}, {"com.evvivan.mopho.MophoClient", "appContext"},
        {"com.evvivan.mopho.MophoClient", "initialized"}, {"com.evvivan.mopho.storage.PreferenceStore", "instance"},
        {"com.evvivan.mopho.storage.DatabaseConfig", "instance"}, {"com.evvivan.mopho.SensorTripDetector", "instance"},
        {"com.evvivan.mopho.location.GpsSatelliteService", "instance"}, {"com.evvivan.mopho.location.GpsService", "instance"},
        {"com.evvivan.mopho.receivers.ActivityRecognitionReceiver", "instance"},
        {"com.evvivan.mopho.receivers.MophoConnectivityReceiver", "instance"},
        {"com.evvivan.ruc.mopho.MophoService", "instance"}, {"com.evvivan.ruc.mopho.MophoService", "running"},
        {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
        {"com.evvivan.framework.ui.ActivityUiManager", "instance"}};
    static final String[] TRACKER_FIELDS = {"currentUIProtocol", "lastNonProtocolActivity", "currentActivity"};

    @Before
    public void newProcess() throws Exception {
        DatabaseManager.close();
        for (String[] s : PROCESS_STATICS) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        for (String name : TRACKER_FIELDS) {
            Field f = AppStateListener.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(AppStateListener.getInstance(), null);
        }
        // the file provider's cached roots name the last test's data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend();
            backend.start();
        } else {
            backend.reset();
        }
        String base = backend.baseUrl();
        System.setProperty("BASE_URL", base + "ws/");
        System.setProperty("AUTH_URL", base + "auth-service/oauth2/");
        System.setProperty("STATE_RECORDS_URL", base + "staterecords/");
        System.setProperty("STATE_38_URL", base + "service-ws/");
        System.setProperty("I95_URL", base + "service-ws/");
        System.setProperty("MOPHO_URL", base + "mopho-ws/");
        System.setProperty("DIRECTIONS_URL", base + "maps/api/directions/");
    }

    /**
     * Lets the replies a test started arrive before the next test: late handlers of this test's
     * screens would otherwise run during the next one.
     */
    @After
    public void quiet() {
        waitUntilQuiet();
    }

    public static void waitUntilQuiet() {
        int[] seen = {-1};
        long[] since = {0};
        waitFor("no more requests", () -> {
            int n = backend.requests().size();
            if (n != seen[0]) {
                seen[0] = n;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
    }

    @After
    public void clearAddresses() {
        for (String key : ADDRESS_KEYS) System.clearProperty(key);
    }

    /** Starts SplashActivity and returns the ParentActivity it hands over to. */
    public static ParentActivity launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ParentActivity parent = Robolectric.buildActivity(ParentActivity.class, next).setup().get();
        settle();
        return parent;
    }

    /** Lets the main looper run until the condition holds (requests run on worker threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The next activity that the app started, past the permission request that Home makes once its scores are read. */
    static Intent nextStarted() {
        Intent i;
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && ASK_PERMISSIONS.equals(i.getAction()));
        return i;
    }

    /** The same for the activities started for a result. */
    static ShadowActivity.IntentForResult nextStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult r;
        do r = shadowOf(activity).getNextStartedActivityForResult();
        while (r != null && ASK_PERMISSIONS.equals(r.intent.getAction()));
        return r;
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment top(ParentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != null && fragments.get(i).isVisible()) return fragments.get(i);
        }
        return null;
    }

    /** Signs in through the login form as a person does, and waits for the screen after it. */
    public static void signIn(ParentActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.login_usr_field)).setText(email);
        ((EditText) activity.findViewById(R.id.login_pwd_field)).setText(password);
        activity.findViewById(R.id.login_signin_button).performClick();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
