/*
 * Exercises the screens reached from the Home avatar: the Settings profile and vehicle list, terms
 * and conditions, contact us, and sharing debug data. The settings helper signs in, opens
 * Settings, waits for the two vehicle rows and empties the started-activity queue, so started()
 * sees only intents the test itself triggers. started() consumes queued intents up to the first
 * one with the wanted action, so tests must call it in the order the app starts activities.
 * Request counts show when the vehicle list is fetched and when stored rows are reused.
 */
package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.fragments.TermsConditionsFragment;
import com.evvivan.ruc.ui.ContactUSFragment;
import com.evvivan.ruc.ui.CustomListView;
import com.evvivan.ruc.ui.SettingFragment;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Settings, terms and conditions, contact us and sharing debug data, reached from the avatar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRun {
    /**
     * The vehicle list request as recorded by the backend, method and path.
     */
    static final String VEHICLE_LIST = "GET /ws/v1/vehicle/list.json";

    /** Signs in, opens Settings from the avatar and waits for its vehicle list. */
    static ParentActivity settings(String email, String password) {
        // Builds on HomeTest.home for sign-in and the Home screen.
        ParentActivity activity = HomeTest.home(email, password);
        activity.findViewById(R.id.home_right_user_button).performClick();
        settle();
        assertTrue(top(activity) instanceof SettingFragment);
        // list() is null until the list view is added to its holder, so it is checked before its
        // children are counted.
        waitFor("vehicle list", () -> list(activity) != null && list(activity).getChildCount() == 2);
        // Forget what the app started so far (Home's permission request), so tests see only their own.
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    static CustomListView list(ParentActivity activity) {
        // The list view is the holder's first child; an empty holder means the list has not been
        // built yet.
        ViewGroup holder = activity.findViewById(R.id.custom_layout_list);
        return holder.getChildCount() == 0 ? null : (CustomListView) holder.getChildAt(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity the app started with this action (others it started meanwhile are skipped). */
    static Intent started(ParentActivity activity, String action) {
        // One-element array so the lambda can hand the matching intent back.
        Intent[] found = new Intent[1];
        waitFor(action, () -> {
            // Intents with other actions are consumed and dropped, so a later call cannot find
            // them.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static int count(String request) {
        // Counts exact matches only, method and path together.
        int n = 0;
        for (String r : backend.requests()) if (r.equals(request)) n++;
        return n;
    }

    @Test
    public void settingsShowsTheProfileAndExpandsAVehicle() {
        ParentActivity activity = settings("olivia@example.org", "green38");
        View screen = top(activity).getView();
        assertEquals("Olivia  Reed", text(screen, R.id.profile_user_name));
        // The expected date is formatted with the same pattern and the default time zone, so the
        // check does not depend on the zone the test runs in.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(1514764800000L)), text(screen, R.id.profile_user_since_doj));
        assertEquals("olivia@example.org", text(screen, R.id.profile_email_value));
        // Sign-in and opening Settings send the vehicle list request exactly once.
        assertEquals(1, count(VEHICLE_LIST));
        List<String> titles = new ArrayList<>();
        View civic = null;
        // The row order is not assumed; the row is found by its title.
        for (int i = 0; i < 2; i++) {
            View row = list(activity).getChildAt(i);
            titles.add(text(row, R.id.vehicle_name_setting_row));
            if (text(row, R.id.vehicle_name_setting_row).equals("2016 Honda Civic")) civic = row;
        }
        assertTrue(titles.contains("2019 Toyota Tacoma"));
        assertNotNull(civic);
        // The first tap expands the row's details and the second hides them again.
        civic.performClick();
        assertEquals("2HGFC2F59GH000381", text(civic, R.id.vpi_vin));
        assertEquals("2016", text(civic, R.id.vpi_year));
        assertEquals("Automatic", text(civic, R.id.vpi_transmission));
        assertEquals("32", text(civic, R.id.vpi_epa_avg_mpg));
        // "%,d" uses the default locale's grouping, so in an English locale this expects "2,800
        // lbs".
        assertEquals(String.format("%,d", 2800) + " lbs", text(civic, R.id.vpi_gross_vehicle_weight));
        assertEquals("42000", text(civic, R.id.vpi_vehicle_reported_odometer));
        civic.performClick();
        assertEquals(View.GONE, civic.findViewById(R.id.vehicle_details).getVisibility());
    }

    @Test
    public void vehiclesButtonTogglesTheListAndANewVersionRefetches() {
        ParentActivity activity = settings("olivia@example.org", "green38");
        View screen = top(activity).getView();
        View card = screen.findViewById(R.id.vehicle_and_device_info_card_part_two);
        // The button hides the vehicle card on the first tap and shows it on the second; the list
        // keeps its two rows.
        screen.findViewById(R.id.add_vehicle_button).performClick();
        assertEquals(View.GONE, card.getVisibility());
        screen.findViewById(R.id.add_vehicle_button).performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(2, list(activity).getChildCount());
        // Stored rows are shown again without a request; a changed app version fetches them afresh.
        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.home_right_user_button).performClick();
        settle();
        assertEquals(2, list(activity).getChildCount());
        // Reopening Settings showed the rows with no second request.
        assertEquals(1, count(VEHICLE_LIST));
        activity.onBackPressed();
        settle();
        // A stored version that differs from the app's makes the next Settings visit fetch the
        // vehicle list again.
        PreferencesStore.getInstance(activity).setVersion("0.0.1");
        activity.findViewById(R.id.home_right_user_button).performClick();
        waitFor("refetch", () -> count(VEHICLE_LIST) == 2);
    }

    @Test
    public void termsShowTheStatePageOnlineAndItsFileOffline() throws Exception {
        ParentActivity activity = settings("olivia@example.org", "green38");
        activity.findViewById(R.id.profile_misc_eua).performClick();
        settle();
        assertTrue(top(activity) instanceof TermsConditionsFragment);
        WebView web = top(activity).getView().findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Online, the terms page is loaded from the server into the WebView.
        assertEquals("https://portal-one.example/docs/terms.html", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        settle();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Thread.sleep(1100); // Settings ignores a second tap within a second
        activity.findViewById(R.id.profile_misc_eua).performClick();
        settle();
        assertTrue(top(activity) instanceof TermsConditionsFragment);
        // Offline, the WebView is hidden and the terms text comes from a file the app ships.
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.webview).getVisibility());
        assertTrue(text(top(activity).getView(), R.id.eua_text).startsWith("Terms and conditions"));
    }

    @Test
    public void contactUsStartsMailDialAndFaq() {
        ParentActivity activity = settings("olivia@example.org", "green38");
        activity.findViewById(R.id.profile_misc_contact_us).performClick();
        settle();
        assertTrue(top(activity) instanceof ContactUSFragment);
        View screen = top(activity).getView();
        screen.findViewById(R.id.contact_us_email).performClick();
        // The mail action is wrapped in a chooser, so the SENDTO intent is read from its
        // EXTRA_INTENT.
        Intent chooser = started(activity, Intent.ACTION_CHOOSER);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("northwest-support@vendor.example", mail.getData().getSchemeSpecificPart());
        screen.findViewById(R.id.contact_us_phone_number).performClick();
        Intent dial = started(activity, Intent.ACTION_DIAL);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_us_phone_number), dial.getData().toString());
        screen.findViewById(R.id.contact_us_oregon_phone_number).performClick();
        // The second phone number also starts a DIAL; started() skips the first one, which is
        // already consumed.
        assertEquals("tel:" + activity.getString(R.string.contact_us_state_phone_number), started(activity, Intent.ACTION_DIAL).getData().toString());
        // The FAQ chooser lists the apps that open the page; picking one opens it and records the FAQ achievement.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "org.example.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://northwest.vendor.example/faq.html")), browser);
        screen.findViewById(R.id.contact_us_faqs).performClick();
        settle();
        Dialog faq = ShadowDialog.getLatestDialog();
        ListView apps = faq.findViewById(R.id.listView1);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        Intent open = started(activity, Intent.ACTION_VIEW);
        // Picking the row starts that app's activity explicitly, with the component set.
        assertEquals(new ComponentName("org.example.browser", "org.example.browser.Main"), open.getComponent());
        assertEquals("https://northwest.vendor.example/faq.html", open.getData().toString());
        // Gson's get returns null for a missing member, so has() is checked before getAsString().
        waitFor("achievement", () -> "FAQ_READ".equals(backend.user("olivia@example.org").has("lastAction")
                ? backend.user("olivia@example.org").get("lastAction").getAsString() : null));
    }

    @Test
    public void contactUsIsRebrandedForStateNineNineNine() {
        // This account belongs to another state, whose contact screen carries its own title and
        // address and hides the FAQ.
        ParentActivity activity = settings("marcus@example.org", "blue999");
        activity.findViewById(R.id.profile_misc_contact_us).performClick();
        settle();
        View screen = top(activity).getView();
        assertEquals("Corridor Pilot Customer Service", text(screen, R.id.title_sub_line));
        assertEquals(View.GONE, screen.findViewById(R.id.evvivan_faq).getVisibility());
        screen.findViewById(R.id.contact_us_oregon_email_text).performClick();
        Intent mail = started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@corridor-pilot.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void sendLogsSharesAZipHoldingTheDatabase() throws Exception {
        // The database file must live in this test's data directory, as in a fresh process
        // (AppRun keeps the DatabaseManager of an earlier test open).
        DatabaseManager.close();
        ParentActivity activity = settings("olivia@example.org", "green38");
        activity.findViewById(R.id.profile_misc_contact_us).performClick();
        settle();
        top(activity).getView().findViewById(R.id.send_logs).performClick();
        Intent chooser = started(activity, Intent.ACTION_CHOOSER);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's file provider, pointing at the archive
        // under external files.
        assertEquals("content://com.evvivan.ruc.file_provider/ext/debug/AppData", streams.get(0).toString());
        File zip = new File(activity.getExternalFilesDir(null), "debug/AppData");
        List<String> names = new ArrayList<>();
        // zip4j's getFileHeaders returns an untyped list, hence the cast of each header.
        for (Object h : new ZipFile(zip).getFileHeaders()) names.add(((FileHeader) h).getFileName());
        assertTrue(names.toString(), names.contains("DebugData"));
        // The archive holds the database copy and at least one log file.
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.startsWith("log_")));
        // The database copy itself is removed once it is in the archive.
        assertTrue(!new File(activity.getExternalFilesDir(null), "debug/trips/DebugData").exists());
    }
}
