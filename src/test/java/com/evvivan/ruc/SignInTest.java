package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.ui.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppRun {
    @Test
    public void signInOpensHome() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        PreferencesStore prefs = PreferencesStore.getInstance(activity);
        assertEquals(38, prefs.getStateId());
        System.out.println("requests: " + backend.requests());
        System.out.println("Texts: " + visibleTexts(activity));
    }
}
