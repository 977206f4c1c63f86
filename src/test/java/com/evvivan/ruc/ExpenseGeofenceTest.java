package com.evvivan.ruc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivan.ruc.config.AppConfig;
import com.evvivan.ruc.expensereport.ExpenseReportActivity;
import com.evvivan.ruc.ui.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.Calendar;

/** Issue 14: the expense report and the geofence screens, started by their Intents after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseGeofenceTest extends AppRun {

    /** Signs in, then starts the activity with an explicit Intent as the app does (it must be in the manifest). */
    static <T extends Activity> T open(Class<T> screen) {
        ParentActivity home = launch();
        signIn(home, "olivia@example.org", "green38");
        waitFor("home", () -> top(home) instanceof HomeFragment);
        Intent intent = new Intent(home, screen);
        assertNotNull("declared in the manifest", intent.resolveActivity(home.getPackageManager()));
        home.startActivity(intent);
        T activity = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        return activity;
    }

    static void pickDate(Activity activity, int viewId, Calendar day) {
        activity.findViewById(viewId).performClick();
        activity.getFragmentManager().executePendingTransactions();
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void reportForOneDriverAndTwoVehiclesOverAWeek() {
        ExpenseReportActivity activity = open(ExpenseReportActivity.class);
        Spinner drivers = activity.findViewById(R.id.exp_report_driver_spinner);
        ListView vehicles = activity.findViewById(R.id.exp_report_vehicle_list);
        waitFor("drivers and vehicles", () -> drivers.getAdapter() != null && drivers.getAdapter().getCount() == 2
                && vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 2);
        drivers.setSelection(1);
        settle();
        System.out.println("children " + vehicles.getChildCount());
        for (int i = 0; i < vehicles.getChildCount(); i++) {
            vehicles.getChildAt(i).findViewById(R.id.expense_report_vehicle_name).performClick();
        }
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -6);
        pickDate(activity, R.id.exp_report_start_date, from);
        pickDate(activity, R.id.exp_report_end_date, Calendar.getInstance());
        activity.findViewById(R.id.exp_report_generate_btn).performClick();
        activity.getFragmentManager().executePendingTransactions();
        TextView minutes = activity.findViewById(R.id.exp_rpt_drive_time);
        waitFor("report", () -> minutes != null && minutes.getText().length() > 0);
        System.out.println("Texts: " + visibleTexts(activity));
    }
}
