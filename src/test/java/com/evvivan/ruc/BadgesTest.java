/*
 * Drives the badges screen end to end under Robolectric. openBadges signs in, waits for Home and a
 * selected vehicle, taps the third Home grid cell, and waits until the badge list holds two grids
 * with three cells in the second. The static helpers turn that screen into plain values: grids
 * collects the badge grids from the expandable list, and cells renders each adapter position as a
 * title@alpha string. drawable reports which resource an ImageView's drawable was built from, and
 * tap clicks a grid position and then settles. The first test checks the header, both grids, the
 * popup and back navigation; the second drives sharing through two activity results and a server
 * update.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvivan.ruc.ui.CustomGridView;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCBadgeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Badges screen: level and points, the two badge groups, the badge popup and sharing. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest extends AppRun {

    static ParentActivity openBadges() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitFor("selected vehicle", () -> activity.getSelectedVehicle() != null);
        activity.findViewById(R.id.grid_view_three).performClick();
        waitFor("badges screen", () -> top(activity) instanceof RUCBadgeFragment);
        // Both grids must exist and the driving grid must hold its three badges before any test
        // reads the screen; checking the count guards against a list that has laid out its groups
        // but not yet filled the second adapter.
        waitFor("badges", () -> grids(activity).size() == 2 && grids(activity).get(1).getAdapter().getCount() == 3);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The two badge grids, participation first, as the list shows them. */
    static List<GridView> grids(Activity activity) {
        List<GridView> out = new ArrayList<>();
        ExpandableListView list = activity.findViewById(R.id.expandable_list_view);
        // Only children the ExpandableListView has already created are walked. Children without a
        // gridview_badge view, such as group headers, give null, which fails the instanceof test
        // and is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            GridView grid = list.getChildAt(i).findViewById(R.id.gridview_badge);
            if (grid instanceof CustomGridView) out.add(grid);
        }
        return out;
    }

    /** Title and alpha of each badge cell, e.g. "Smooth driver@1.0". */
    static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh by the adapter with no recycled view, so text and alpha
            // come from the adapter's binding for that position rather than from what is on
            // screen.
            View cell = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) cell.findViewById(R.id.achievement_image_thumbnail_text)).getText() + "@"
                    + cell.findViewById(R.id.achievement_image_thumbnail).getAlpha());
        }
        return out;
    }

    static int drawable(Activity activity, int id) {
        // getCreatedFromResId is the Robolectric shadow's record of the resource id the drawable
        // was loaded from, which lets tests compare against R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void tap(GridView grid, int position) {
        // A fresh view from the adapter is passed, and the position doubles as the row id; settle
        // runs afterwards so that the popup the click opens is in place before any assertion.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
    }

    @Test
    public void levelPointsGroupsAndPopup() {
        ParentActivity activity = openBadges();
        // 140 points: Silver, 60 until Gold
        assertEquals("SILVER", text(activity, R.id.title_placebo));
        assertEquals("140", text(activity, R.id.current_points_placebo));
        // 140 + 60 = 200 is the Gold threshold; the share test relies on the same threshold when
        // 150 points leave 50.
        assertEquals("60", text(activity, R.id.points_till_next_level_placebo));
        assertEquals(" points until Gold", text(activity, R.id.middle_text));
        assertEquals(R.drawable.ic_medals_silver, drawable(activity, R.id.header_image));
        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("Participation Badges", "Driving Badges")));

        // earned first, unearned faded, the secret one locked
        List<GridView> grids = grids(activity);
        // Both participation badges are unearned here and read alpha 0.25, while all three driving
        // badges read 1.0, the secret one included.
        assertEquals(Arrays.asList("Sharer@0.25", "Curious@0.25"), cells(grids.get(0)));
        assertEquals(Arrays.asList("Road regular@1.0", "Smooth driver@1.0", "Secret Achievement@1.0"), cells(grids.get(1)));

        // an earned badge: stars, points, description, last earned, share
        tap(grids.get(1), 1);
        View popup = activity.findViewById(R.id.badge_popup_view);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Smooth driver", text(activity, R.id.badge_name));
        assertEquals("Driving Badge", text(activity, R.id.badge_type_badges));
        assertEquals("10 total points", text(activity, R.id.points_earned_badges));
        assertEquals("Trips without events", text(activity, R.id.badge_description));
        assertTrue(text(activity, R.id.badge_last_earned_desc).startsWith("Last earned on "));
        // One gold star followed by a grey one is the star level expected for this badge.
        assertEquals(R.drawable.ic_stargold, drawable(activity, R.id.star_one));
        assertEquals(R.drawable.ic_stargrey, drawable(activity, R.id.star_two));
        assertEquals(R.drawable.ic_badges_smooth_driver, drawable(activity, R.id.badge_image));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_button_badges).getVisibility());

        // back closes the popup first; a secret badge shows locked
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(top(activity) instanceof RUCBadgeFragment);
        // The grids are read again after back rather than reusing the earlier list.
        tap(grids(activity).get(1), 2);
        assertEquals("Achievement locked", text(activity, R.id.badge_name));
        assertEquals(R.drawable.ic_badges_locked, drawable(activity, R.id.badge_image));
        // INVISIBLE rather than GONE keeps the share button's space in the layout while a locked
        // badge hides it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_button_badges).getVisibility());
        // Two backs are needed: the first hides the locked popup, the second leaves the badges
        // screen for Home.
        activity.onBackPressed();
        settle();
        activity.onBackPressed();
        settle();
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void facebookShareRecordsTheActionAndRefreshesTheBadges() {
        ParentActivity activity = openBadges();
        tap(grids(activity).get(1), 1);
        activity.findViewById(R.id.share_button_badges).performClick();
        settle();
        // The share choices open in a PopupWindow rather than a dialog, so the latest popup is
        // fetched from the application's shadow.
        PopupWindow shareList = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(shareList.isShowing());
        ListView items = (ListView) shareList.getContentView();
        assertEquals("Facebook", items.getAdapter().getItem(0));
        // Clicking item 0, Facebook, starts the login activity for a result.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        settle();

        // Facebook login, then the share screen; each answers through onActivityResult
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult login = nextStartedForResult(activity);
        assertEquals(64206, login.requestCode);
        // receiveResult delivers RESULT_OK to onActivityResult under the request code of the
        // started intent, which lets the app go on to start the share screen.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        settle();
        ShadowActivity.IntentForResult share = nextStartedForResult(activity);
        assertEquals(64207, share.requestCode);
        // The share intent's description extra must carry the name of the badge tapped before
        // sharing.
        assertTrue(share.intent.getStringExtra("description").contains("Smooth driver"));
        shadow.receiveResult(share.intent, Activity.RESULT_OK, new Intent());

        // the server records the action and the badges reload: Sharer earned, 10 more points
        waitFor("update sent", () -> backend.requests().contains("POST /ws/v1/achievement/update.json"));
        assertEquals("FACEBOOK_SHARED", backend.user("olivia@example.org").get("lastAction").getAsString());
        // 140 + 10 gives 150, and 200 - 150 gives the 50 checked at the end.
        waitFor("badges refreshed", () -> text(activity, R.id.current_points_placebo).equals("150"));
        waitFor("sharer earned", () -> cells(grids(activity).get(0)).get(0).equals("Sharer@1.0"));
        assertEquals("50", text(activity, R.id.points_till_next_level_placebo));
    }
}
