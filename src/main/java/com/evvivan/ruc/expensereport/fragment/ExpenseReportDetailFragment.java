/*
 * Shows a generated expense report. Its arguments, written by the form fragment, give driver id,
 * vehicle ids, dates, driver name and a date-range label. onCreateView fills the heading and date
 * range, then loadTrips queues an ExpenseReportRequest. A successful reply is handed to
 * showReport, which fills miles, drive time and the trip list. The inflated view is kept in
 * rootView and returned again when the view is recreated, while loadTrips runs on each
 * onCreateView.
 */
package com.evvivan.ruc.expensereport.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.config.AppConfig;
import com.evvivan.ruc.driverinsight.dbobject.TripDetail;
import com.evvivan.ruc.expensereport.ExpenseReportRequest;
import com.evvivan.ruc.expensereport.TripExpenseSummary;
import com.evvivan.ruc.expensereport.adapter.TripListAdapter;

import java.text.DecimalFormat;
import java.util.List;

public class ExpenseReportDetailFragment extends Fragment {

	private View rootView;

	/**
	 * Bundle keys shared with ExpenseReportFormFragment, which fills them in generateReport.
	 */
	public static String TO_DATE_KEY = "TO_DATE";
	public static String FROM_DATE_KEY = "FROM_DATE";
	public static String DRIVER_ID_KEY = "DRIVER_ID";
	public static String VEHICLE_ID_KEY = "VEHICLE_ID";
	public static String DRIVER_NAME_KEY = "DRIVER_NAME";
	public static String DATE_RANGE_KEY = "DATE_RANGE_STRING";

	/**
	 * The dates are read again on every onCreateView; driverName is read only when the view is
	 * first inflated.
	 */
	String toDate, fromDate, driverName;

	TextView headingView, milesView, driveTimeView, dateRangeView;

	ListView tripListView;

	/**
	 * Needs the fragment arguments to be set; getArguments() is not checked for null.
	 */
	private void loadTrips() {
		String driverId = this.getArguments().getString(DRIVER_ID_KEY);
		String vehicleIds = this.getArguments().getString(VEHICLE_ID_KEY);
		ActivityUiManager.getInstance().showProgress("Loading....");
		ResponseHandler responseHandler = new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress shown below is hidden whatever the reply code is.
				ActivityUiManager.getInstance().hideProgress();

				switch (msg.what) {
				// Only success is handled here; any other code falls through to ResponseHandler's
				// own handling.
				case ResponseHandler.SUCCESS:

					// The object ExpenseReportRequest.parseResponse stored for this reply.
					TripExpenseSummary expenseSummary = (TripExpenseSummary) msg.obj;
					showReport(expenseSummary);
					break;
				default:
					super.handleMessage(msg);
				}

			}
		};

		// send request
		ExpenseReportRequest request = new ExpenseReportRequest(driverId,
				vehicleIds, fromDate, toDate, responseHandler);
		// Returns at once; the reply arrives later through responseHandler.
		CommunicationService.getInstance().enqueue(request);

	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		toDate = getArguments().getString(TO_DATE_KEY);
		fromDate = getArguments().getString(FROM_DATE_KEY);

		// Views are looked up and the back button wired only on the first inflate; later calls
		// reuse the same root and fields.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.expense_report_detail_fragment,
					container, false);
			headingView = (TextView) rootView.findViewById(R.id.exp_rpt_heading_text);
			milesView = (TextView) rootView.findViewById(R.id.exp_rpt_miles_driven_val);
			driveTimeView = (TextView) rootView.findViewById(R.id.exp_rpt_drive_time);
			dateRangeView = (TextView) rootView.findViewById(R.id.exp_rpt_date_range);
			tripListView = (ListView) rootView.findViewById(R.id.expense_report_trip_list);
			driverName = getArguments().getString(DRIVER_NAME_KEY);

			Button backButton = (Button) rootView.findViewById(R.id.exp_report_back_generate_btn);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hands the click to the activity's normal back handling, the same as the
					// system back key.
					ExpenseReportDetailFragment.this.getActivity().onBackPressed();
				}
			});
		}

		String headingText = getActivity().getString(R.string.exp_report_driver_title_prefix);
		// The heading is the prefix string, two spaces, then the driver's name.
		headingView.setText(headingText + "  "	+ driverName);

		dateRangeView.setText(getArguments().getString(DATE_RANGE_KEY));

		// Runs on every view creation, so the report is fetched again each time this screen is
		// rebuilt.
		loadTrips();

		return rootView;
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showReport(TripExpenseSummary expSummary) {
		// "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 0.5 becomes
		// "0.50" and 12.3456 becomes "12.35".
		DecimalFormat df = new DecimalFormat("#0.00");

		// The total in km is multiplied by AppConfig.KM_TO_MILES before formatting.
		milesView.setText(String.valueOf(df.format(expSummary.totalDistanceKm
				* AppConfig.KM_TO_MILES)));
		// Minutes are shown unformatted as a float, e.g. 42 becomes "42.0".
		driveTimeView.setText(String.valueOf(expSummary.totalDriveTimeMin));

		List<TripDetail> trips = expSummary.trips;
		// A new adapter is built for each reply, replacing any earlier list.
		TripListAdapter adapter = new TripListAdapter(getActivity(), trips);
		tripListView.setAdapter(adapter);

	}
}
