/*
 * Collects the report inputs: a driver from a spinner, vehicles from a checkable list, and start
 * and end dates from date pickers. generateReport then opens ExpenseReportDetailFragment with
 * these as arguments. Driver and vehicle lists are reloaded by refreshData from onCreateView and
 * again from onResume. Drivers are always requested from the server and then read from the local
 * database. Vehicles are requested only when DriverInsightUtils.isActionAllowed allows it, and are
 * otherwise read straight from the database. The spinner callback keeps the chosen driver's id and
 * first name, and the vehicle adapter holds the checks until generateReport reads them.
 */
package com.evvivan.ruc.expensereport.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.BaseActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.config.AppConfig;
import com.evvivan.ruc.datepicker.DateSelection;
import com.evvivan.ruc.datepicker.DatePickerFragment;
import com.evvivan.ruc.driverinsight.commtasks.DriverListCommTask;
import com.evvivan.ruc.driverinsight.commtasks.UsersFeedRequest;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.Driver;
import com.evvivan.ruc.driverinsight.dbobject.UserInfo;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.expensereport.adapter.VehicleListAdapter;

import java.util.List;

public class ExpenseReportFormFragment extends Fragment implements
		AdapterView.OnItemSelectedListener {
	private TextView startDateView, endDateView;

	/**
	 * Handed to DatePickerFragment by showDatePicker; validateInputs treats an empty getDate() as
	 * no date chosen.
	 */
	private DateSelection startDateSelection = new DateSelection();
	private DateSelection endDateSelection = new DateSelection();

	private View rootView;
	private String dateFormat = AppConfig.DATE_FORMAT;
	/**
	 * Refreshed from the vehicle adapter at the start of each generateReport.
	 */
	private String selectedVehicleIds = null;

	/**
	 * Both set only by onItemSelected; they stay null until the spinner reports a selection.
	 */
	private String selectedDriverId = null;
	private String selectedDriverName = null;

	private Spinner driverSpinner = null;

	private List<Driver> drivers = null;
	private String currentUserName = null;

	private ListView vehicleListView = null;

	private List<UserInfo> vehicles = null;

	/**
	 * A new adapter starts with every vehicle unchecked, so each reload clears earlier checks;
	 * vehicles must be non-null because the adapter sizes its array from it.
	 */
	public void populateVehicleList() {
		VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(getActivity(), vehicles);

		vehicleListView.setAdapter(vehicleListAdapter);
	}

	private Button generateButton;

	public void generateReport() {
		// validate the input data
		VehicleListAdapter adapter = (VehicleListAdapter) vehicleListView.getAdapter();
		// Before the vehicle list is loaded there is no adapter, so the ids stay null and
		// validation stops with the vehicle message.
		selectedVehicleIds = adapter != null ? adapter.getSelectedVehicleIds() : null;

		if (!validateInputs())
			return;

		String fromDate = startDateSelection.getDate();
		String toDate = endDateSelection.getDate();

		Fragment f = new ExpenseReportDetailFragment();
		Bundle args = new Bundle();
		args.putString(ExpenseReportDetailFragment.VEHICLE_ID_KEY,
				selectedVehicleIds);
		args.putString(ExpenseReportDetailFragment.DRIVER_ID_KEY,
				selectedDriverId);
		args.putString(ExpenseReportDetailFragment.FROM_DATE_KEY, fromDate);
		args.putString(ExpenseReportDetailFragment.TO_DATE_KEY, toDate);
		args.putString(ExpenseReportDetailFragment.DRIVER_NAME_KEY,
				selectedDriverName);

		// Label shown on the detail screen: start day and month name, " to ", end day and month
		// name.
		String dateRangeString = startDateSelection.getDay() + " "
				+ startDateSelection.getMonthName() + " to "
				+ endDateSelection.getDay() + " " + endDateSelection.getMonthName();
		args.putString(ExpenseReportDetailFragment.DATE_RANGE_KEY,
				dateRangeString);
		f.setArguments(args);

		((BaseActivity) getActivity()).showFragment(R.id.content_frame, f,
				f.toString(), true);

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
		
		rootView = inflater.inflate(R.layout.expense_report_from_layout,
				container, false);
		startDateView = (TextView) rootView
				.findViewById(R.id.exp_report_start_date);
		endDateView = (TextView) rootView.findViewById(R.id.exp_report_end_date);
		generateButton = (Button) rootView.findViewById(R.id.exp_report_generate_btn);
		vehicleListView = (ListView) rootView.findViewById(R.id.exp_report_vehicle_list);
		// The format is set before any date can be picked, so every chosen date is formatted with
		// AppConfig.DATE_FORMAT.
		startDateSelection.setFormat(dateFormat);
		endDateSelection.setFormat(dateFormat);
		driverSpinner = (Spinner) rootView.findViewById(R.id.exp_report_driver_spinner);
		// Both lists are fetched for this stored user name.
		currentUserName = PreferencesStore.getInstance(getActivity()).getUserName();

		// onResume also calls refreshData, so on first display both fetches are issued twice.
		refreshData();

		// The spinner reports its first selection once populateDriverSpinner gives it an adapter,
		// so a driver is chosen without user action.
		driverSpinner.setOnItemSelectedListener(this);

		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v, startDateSelection);
			}
		});

		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(v, endDateSelection);
			}
		});

		generateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateReport();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Items are Driver objects because populateDriverSpinner builds an ArrayAdapter of Driver.
		Driver d = (Driver) driverSpinner.getItemAtPosition(position);

		selectedDriverId = d.driverId;
		selectedDriverName = d.firstName;

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	public void populateDriverSpinner() {
		ArrayAdapter<Driver> spinnerAdapter = new ArrayAdapter<Driver>(
				getActivity(), android.R.layout.simple_spinner_item, drivers);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		driverSpinner.setAdapter(spinnerAdapter);

	}

	public void showDatePicker(View dateView, DateSelection selection) {

		DatePickerFragment newFragment = new DatePickerFragment();

		// The picker is given both the label to update and the selection to write the chosen date
		// into.
		newFragment.setDateView((TextView) dateView);
		newFragment.setSelection(selection);
		newFragment.show(this.getFragmentManager(), "datePicker");
	}

	/**
	 * Starts two independent requests; each hides the progress indicator when its own reply
	 * arrives, in whichever order they finish.
	 */
	public void refreshData() {
		// user list
		fetchDrivers(currentUserName);
		// vehicle list
		fetchVehicles(currentUserName);
	}

	private void fetchVehicles(final String userName) {

		ActivityUiManager.getInstance().showProgress("Fetching vehicles...");

		final ResponseHandler respHandler = new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgress();
				
				switch (msg.what) {
				case ResponseHandler.FAIL: {
					String message = "";
					// A network error shows the no_network text; any other failure passes an empty
					// message to showFailure.
					if (isNetworkError(msg))
						message = getActivity().getResources().getString(R.string.no_network);

					((BaseActivity) getActivity()).showFailure(message);
				}
					break;
				case ResponseHandler.SUCCESS: {

					// sqlEscapeString wraps the name in quotes and doubles any quote inside, e.g.
					// a'b becomes 'a''b', so the name cannot end the SQL string early.
					vehicles = DatabaseManager.getInstance().query(
							UserInfo.class,
							"USER_NAME_PRIMARY=" + DatabaseUtils.sqlEscapeString(userName),
							"VEHICLE_NAME asc");

						populateVehicleList();


				}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};

		// When the check passes, the server is asked and the list is read in the handler, sorted
		// by vehicle name. When it fails, the cached rows are read at once, ordered by ROWID
		// instead.
		if (DriverInsightUtils.isActionAllowed(getActivity(), "userList:" + userName, DatabaseTablesEnum.USER, "USER_NAME_PRIMARY=" + DatabaseUtils.sqlEscapeString(userName))) {
			UsersFeedRequest task = new UsersFeedRequest(userName, respHandler);
			CommunicationService.getInstance().enqueue(task);
		}
		else {

			vehicles = DatabaseManager.getInstance().query(UserInfo.class, "USER_NAME_PRIMARY=" + DatabaseUtils.sqlEscapeString(userName), "ROWID asc");
			// No reply will arrive on this path, so the progress shown above is hidden here.
			ActivityUiManager.getInstance().hideProgress();
			populateVehicleList();
		}

	}

	/**
	 * Checks run in order and only the first missing input is reported by a toast before returning
	 * false.
	 */
	public boolean validateInputs() {

		if (TextUtils.isEmpty(selectedDriverId)) {

			Toast.makeText(getActivity(), "No driver is selected ", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(selectedVehicleIds)) {

			Toast.makeText(getActivity(), "No Vehicle is selected ", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(startDateSelection.getDate())) {

			Toast.makeText(getActivity(), "Select start Date ", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(endDateSelection.getDate())) {

			Toast.makeText(getActivity(), "Select End Date ", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	public void fetchDrivers(String userName) {

		ActivityUiManager.getInstance().showProgress("Fetching drivers...");

		DriverListCommTask request = new DriverListCommTask(userName, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {

				ActivityUiManager.getInstance().hideProgress();

				// Only FAIL and SUCCESS are handled; other codes are not passed to the base
				// handler, unlike in fetchVehicles.
				switch (msg.what) {
				case ResponseHandler.FAIL: {
					String message = "";
					// Only a CommunicationException can produce the no-network text; any other
					// failure object gives an empty message.
					if (msg.obj != null) {
						if (msg.obj instanceof CommunicationException) {

							CommunicationException ce = (CommunicationException) msg.obj;

							// -101 signals that no network is available
							if (ce.errorCode == -101)
								message = getActivity().getResources().getString(R.string.no_network);
						}
					}

					((BaseActivity) getActivity()).showFailure(message);
				}
					break;
				case ResponseHandler.SUCCESS: {

					// A null selection reads every stored driver, not only those of userName.
					drivers = DatabaseManager.getInstance().query(
							Driver.class, null);

					if (drivers != null) {
						drivers.size();
					}

					populateDriverSpinner();

				}
					break;
				}
			}
		});

		CommunicationService.getInstance().enqueue(request);

	}

}
