/*
 * Hosts the expense report screens: it loads the activity layout and, on a fresh start, places the
 * report form fragment in the content frame; goBack closes the activity.
 */
package com.evvivan.ruc.expensereport;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.evvivan.ruc.BaseActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.expensereport.fragment.ExpenseReportFormFragment;

public class ExpenseReportActivity extends BaseActivity {
	
	
	public void goBack(View view)
	{
		finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_report_activity_layout);

        // Skipped when restoring from saved state, because the fragment manager then restores the
        // existing fragment and adding another would put a second form on top.
        if (savedInstanceState == null) {
            Fragment f = new ExpenseReportFormFragment();
            showFragment(R.id.content_frame, f, f.toString(), false);
        }

    }
	
	
}
