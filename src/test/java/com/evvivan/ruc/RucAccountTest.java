package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCRUCFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RucAccountTest extends AppRun {

    @Before
    public void freshInstall() throws Exception {
        SignInTest.freshInstallState();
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
}
