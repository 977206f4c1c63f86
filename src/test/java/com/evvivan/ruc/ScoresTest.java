/*
 * Drives the vehicle scores screen end to end through a signed-in activity: openScores reaches it
 * from the Home tile with vehicle v381 chosen, and each test then reads texts, pager pages and
 * stored rows. Texts that custom views paint (score bars, bar graphs) are read from the canvas's
 * drawn-text history, since they are not TextViews. Request counts taken from the backend's
 * recorded requests are compared before and after an action, so a test can tell a fetch from a
 * view served from stored scores. The last test checks TrendRow ordering directly, without any
 * screen.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.BrakingScore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.BarGraph;
import com.evvivan.ruc.rucdbobjects.IdlingScore;
import com.evvivan.ruc.rucdbobjects.TrendRow;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.RUCScoreFragment;
import com.evvivan.ruc.ui.ScoreBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowCanvas;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Scores overview and its trend pages, reached from the Home tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScoresTest extends AppRun {
    /**
     * Indexed by getMonthValue() - 1, so month 1 maps to index 0, "JAN", and month 12 to "DEC".
     */
    static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    /**
     * Signs in, waits for Home and for a selected vehicle, switches to v381 and taps the scores
     * tile. The wait for a selected vehicle comes first because chooseVehicle dereferences
     * getSelectedVehicle() straight away.
     */
    static ParentActivity openScores() {
        ParentActivity activity = launch();
        signIn(activity, "olivia@example.org", "green38");
        waitFor("home", () -> top(activity) instanceof HomeFragment);
        waitFor("selected vehicle", () -> activity.getSelectedVehicle() != null);
        chooseVehicle(activity, "v381");
        activity.findViewById(R.id.grid_view_one).performClick();
        waitFor("scores screen", () -> top(activity) instanceof RUCScoreFragment);
        return activity;
    }

    /** Picks the vehicle in the header's vehicle popup, as a person does. */
    static void chooseVehicle(ParentActivity activity, String vehicleId) {
        // Already selected: opening the popup is not needed.
        if (activity.getSelectedVehicle().vehicleId.equals(vehicleId)) return;
        activity.findViewById(R.id.vehicle_selector_spinner).performClick();
        settle();
        // The popup's content view is searched depth-first for its ListView, since the row list
        // sits somewhere inside it.
        ListView vehicles = find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            // The loop does not stop at a match; the assertion below checks that the click
            // actually changed the selection.
            if (((VehicleRecord) vehicles.getAdapter().getItem(i)).vehicleId.equals(vehicleId)) vehicles.performItemClick(null, i, i);
        }
        settle();
        assertEquals(vehicleId, activity.getSelectedVehicle().vehicleId);
    }

    /**
     * Counts exact matches of method and path; tests compare against a count taken earlier,
     * because openScores itself already sends requests.
     */
    static int count(String request) {
        return Collections.frequency(backend.requests(), request);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts a custom view draws (bars, graphs), laid out at a phone's width when not yet laid out. */
    static List<String> drawn(View v) {
        // A view never laid out has zero width and draws nothing useful, so it is measured and
        // laid out at exactly 480 by 300 first.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 300);
        }
        // Bitmap.createBitmap rejects zero dimensions, hence the minimum of 1 for each side.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> out = new ArrayList<>();
        // ShadowCanvas keeps every text draw in order; trimming removes the padding some views
        // draw around their labels.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) out.add(shadow.getDrawnTextEvent(i).text.toString().trim());
        return out;
    }

    static List<String> barScores(ParentActivity activity) {
        List<String> out = new ArrayList<>();
        // Order is braking, speeding, tod, mileage; the assertions compare whole lists in this
        // order and expect one drawn text per bar.
        for (int id : new int[] {R.id.score_subscore_hb_bar, R.id.score_subscore_speeding_bar, R.id.score_subscore_tod_bar, R.id.score_subscore_mileage_bar}) {
            out.addAll(drawn((ScoreBar) activity.findViewById(id)));
        }
        return out;
    }

    /**
     * Pre-order depth-first search that also tests the root; returns the first match or null, and
     * callers rely on null to show a view type is absent.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page view of the pager's current item. */
    static View page(ParentActivity activity, int index) {
        // Only valid while RUCScoreFragment is the top fragment; the cast fails otherwise.
        RUCScoreFragment scores = (RUCScoreFragment) top(activity);
        // A FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id
        // plus the item index, so this looks up the page at index, created or not.
        return scores.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ruc_score_viewpager + ":" + index).getView();
    }

    /**
     * Six labels ending with the current month, oldest first: in March the loop steps 5 down to 0
     * and yields OCT, NOV, DEC, JAN, FEB, MAR. It uses the clock, as the graph labels do.
     */
    static List<String> lastSixMonths() {
        List<String> out = new ArrayList<>();
        LocalDate now = LocalDate.now();
        for (int i = 5; i >= 0; i--) out.add(MONTHS[now.minusMonths(i).getMonthValue() - 1]);
        return out;
    }

    @Test
    public void overviewShowsTheVehicleScoresAndSwitchesWeekAndMonth() {
        ParentActivity activity = openScores();
        View overall = activity.findViewById(R.id.percentage_middle_scores);
        // The monthly score comes first; the six-month summary fields fill in separately and are
        // awaited next.
        waitFor("monthly score", () -> text(overall.getRootView(), R.id.percentage_middle_scores).equals("79.0"));
        waitFor("6-month summary", () -> text(overall.getRootView(), R.id.trips_count_text).length() > 0);
        // v381: three trips in six months, three events, 105 minutes, 67 miles; monthly sub-scores
        assertEquals("3", text(overall.getRootView(), R.id.trips_count_text));
        assertEquals("3", text(overall.getRootView(), R.id.events_count_text));
        // 105 minutes shows as "1", so the hours field shows whole hours without rounding up.
        assertEquals("1", text(overall.getRootView(), R.id.total_hours_text));
        assertEquals("67", text(overall.getRootView(), R.id.total_miles_text));
        assertEquals(Arrays.asList("82", "90", "77", "68"), barScores(activity));

        // Week: mode 3 is not stored yet, so it is asked for and the weekly numbers show
        int lists = count("GET /ws/v2/score/list.json");
        activity.findViewById(R.id.week_radio_overall).performClick();
        waitFor("weekly score", () -> text(overall.getRootView(), R.id.percentage_middle_scores).equals("85.0"));
        // Exactly one more list request: the weekly scores were fetched once.
        assertEquals(lists + 1, count("GET /ws/v2/score/list.json"));
        assertEquals(Arrays.asList("95", "100", "80", "70"), barScores(activity));

        // back to Month: shown from what was kept, without a request
        activity.findViewById(R.id.month_radio_overall).performClick();
        settle();
        assertEquals("79.0", text(overall.getRootView(), R.id.percentage_middle_scores));
        assertEquals(Arrays.asList("82", "90", "77", "68"), barScores(activity));
        // Still one above the baseline, so Month was read from stored rows.
        assertEquals(lists + 1, count("GET /ws/v2/score/list.json"));

        // pull to refresh goes to the server again
        int overviews = count("GET /ws/v2/trip/overview.json");
        activity.onRefresh();
        // Refresh adds a list request and an overview request, making two list requests above the
        // baseline once the Week request is included.
        waitFor("refresh requests", () -> count("GET /ws/v2/score/list.json") == lists + 2 && count("GET /ws/v2/trip/overview.json") == overviews + 1);

        // the info icon explains the score
        activity.findViewById(R.id.info_icon).performClick();
        settle();
        assertEquals(activity.getString(R.string.score_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trendPagesLoadTheirTablesPageWithArrowsAndCloseOnBack() {
        ParentActivity activity = openScores();
        // The statistics button shows the pager overlay on the same screen, starting at item 0.
        activity.findViewById(R.id.statistics_button).performClick();
        settle();
        View pager = activity.findViewById(R.id.pager_view);
        ViewPager viewPager = activity.findViewById(R.id.ruc_score_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(0, viewPager.getCurrentItem());

        // page 0, idling: its table is empty, so the request is built and its answer stored and shown
        waitFor("idling page", () -> page(activity, 0) != null && text(page(activity, 0), R.id.percentage_middle_score_type).equals("68.0"));
        // Exactly one idling row is stored for v381 with this mode, so the fetched answer was
        // saved rather than only shown.
        assertEquals(1, DatabaseManager.getInstance().query(IdlingScore.class, "VEHICLE_ID='v381' AND PERIOD_MODE='4'").size());
        View idling = page(activity, 0);
        assertEquals("IDLING", text(idling, R.id.score_placebo_type));
        assertEquals("0.0", text(idling, R.id.score_placebo_subtext_one_type_value));
        assertEquals("105.0", text(idling, R.id.score_placebo_subtext_two_type_value));
        List<String> labels = drawn(find(idling, BarGraph.class));
        // containsAll checks that all six months appear, not their order; other drawn texts are
        // allowed.
        assertTrue(labels.toString(), labels.containsAll(lastSixMonths()));

        // right arrow: braking (1 hard brake in v381's trips)
        idling.findViewById(R.id.pop_up_right_arrow).performClick();
        settle();
        assertEquals(1, viewPager.getCurrentItem());
        // Braking shows "82" with no decimal, while idling shows "68.0"; each page formats its own
        // score.
        waitFor("braking page", () -> text(page(activity, 1), R.id.percentage_middle_score_type).equals("82"));
        assertEquals(1, DatabaseManager.getInstance().query(BrakingScore.class, "VEHICLE_ID='v381' AND PERIOD_MODE='4'").size());
        View braking = page(activity, 1);
        assertEquals("1", text(braking, R.id.score_placebo_subtext_one_type_value));
        assertEquals("0", text(braking, R.id.score_placebo_subtext_two_type_value));
        labels = drawn(find(braking, BarGraph.class));
        assertTrue(labels.toString(), labels.containsAll(lastSixMonths()));

        // on to acceleration and high speed
        braking.findViewById(R.id.pop_up_right_arrow).performClick();
        settle();
        waitFor("acceleration page", () -> page(activity, 2) != null && text(page(activity, 2), R.id.percentage_middle_score_type).equals("77"));
        page(activity, 2).findViewById(R.id.pop_up_right_arrow).performClick();
        settle();
        assertEquals(3, viewPager.getCurrentItem());
        waitFor("high speed page", () -> page(activity, 3) != null && text(page(activity, 3), R.id.percentage_middle_score_type).equals("90"));
        // last page: right stays, left goes back
        page(activity, 3).findViewById(R.id.pop_up_right_arrow).performClick();
        // On the last item the right arrow leaves the pager where it is.
        assertEquals(3, viewPager.getCurrentItem());
        page(activity, 3).findViewById(R.id.pop_up_left_arrow).performClick();
        assertEquals(2, viewPager.getCurrentItem());

        // back closes the pager first, then leaves the screen
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(top(activity) instanceof RUCScoreFragment);
        activity.onBackPressed();
        settle();
        assertTrue(top(activity) instanceof HomeFragment);
    }

    @Test
    public void missingScoreShowsDashesAndTheNoDataText() {
        // The braking score is removed from the vehicle's data before the first fetch, so the
        // screen never receives it.
        backend.vehicle("v381").getAsJsonObject("scores").remove("brake");
        ParentActivity activity = openScores();
        waitFor("scores", () -> ((TextView) activity.findViewById(R.id.percentage_middle_scores)).getText().length() > 0);
        // "--" is first because barScores reads the braking bar first.
        assertEquals(Arrays.asList("--", "90", "77", "68"), barScores(activity));

        // Tapping a score bar opens the pager directly at that score's page, item 1 for braking.
        activity.findViewById(R.id.ruc_braking_scorebar_layout).performClick();
        settle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.ruc_score_viewpager)).getCurrentItem());
        waitFor("braking page", () -> page(activity, 1) != null && text(page(activity, 1), R.id.percentage_middle_score_type).equals("--"));
        View braking = page(activity, 1);
        assertEquals("--", text(braking, R.id.score_placebo_subtext_one_type_value));
        assertEquals("--", text(braking, R.id.score_placebo_subtext_two_type_value));
        assertTrue(visibleTexts(activity).contains("There is no data to display this graph."));
        // With no data the page shows the message instead of a graph, so no BarGraph exists in its
        // views.
        assertEquals(null, find(braking, BarGraph.class));
    }

    @Test
    public void secondVisitReadsTheStoredScores() {
        ParentActivity activity = openScores();
        waitFor("monthly score", () -> ((TextView) activity.findViewById(R.id.percentage_middle_scores)).getText().toString().equals("79.0"));
        waitFor("6-month summary", () -> ((TextView) activity.findViewById(R.id.trips_count_text)).getText().length() > 0);
        activity.onBackPressed();
        settle();
        assertTrue(top(activity) instanceof HomeFragment);

        // the ring tile opens the screen again, now from the stored rows
        int lists = count("GET /ws/v2/score/list.json"), overviews = count("GET /ws/v2/trip/overview.json");
        activity.findViewById(R.id.progressBar).performClick();
        waitFor("scores screen", () -> top(activity) instanceof RUCScoreFragment);
        settle();
        assertEquals("79.0", text(activity.getWindow().getDecorView(), R.id.percentage_middle_scores));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.trips_count_text));
        // No list or overview request was added: the values shown come from stored rows.
        assertEquals(lists, count("GET /ws/v2/score/list.json"));
        assertEquals(overviews, count("GET /ws/v2/trip/overview.json"));

    }

    /** Trend rows stay stored across fetches, so a page can hold a year of months: they sort oldest first, ending with this month. */
    @Test
    public void aYearOfStoredTrendMonthsSortsOldestFirst() {
        // Builds the twelve names oldest first, the order the sort must produce.
        List<String> expected = new ArrayList<>();
        List<TrendRow> rows = new ArrayList<>(), later = new ArrayList<>();
        for (int i = 11; i >= 0; i--) {
            TrendRow row = new TrendRow();
            row.name = MONTHS[LocalDate.now().minusMonths(i).getMonthValue() - 1];
            expected.add(row.name);
            (i % 2 == 1 ? rows : later).add(row); // every other month first
        }
        rows.addAll(later);
        // Collections.sort uses TrendRow's own natural ordering.
        Collections.sort(rows);
        List<String> sorted = new ArrayList<>();
        for (TrendRow row : rows) sorted.add(row.name);
        assertEquals(expected, sorted);
    }
}
