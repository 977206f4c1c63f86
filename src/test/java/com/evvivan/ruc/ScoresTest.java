package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCScoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest extends AppRun {
    @Test
    public void overview() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitFor("vehicle", () -> activity.getSelectedVehicle() != null);
        System.out.println("selected " + activity.getSelectedVehicle().vehicleId);
        activity.findViewById(R.id.grid_view_one).performClick();
        waitFor("scores", () -> top(activity) instanceof RUCScoreFragment);
        waitFor("overview", () -> backend.requests().toString().contains("overview"));
        for (int i = 0; i < 50; i++) { settle(); try { Thread.sleep(20); } catch (Exception e) {} }
        System.out.println("requests: " + backend.requests());
        System.out.println("Texts: " + visibleTexts(activity));
        activity.findViewById(R.id.statistics_button).performClick();
        for (int i = 0; i < 100; i++) { settle(); try { Thread.sleep(20); } catch (Exception e) {} }
        System.out.println("requests: " + backend.requests());
        System.out.println("Texts: " + visibleTexts(activity));
    }
}
