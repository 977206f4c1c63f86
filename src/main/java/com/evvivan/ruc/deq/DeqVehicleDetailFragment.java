/*
 * Shows one emissions-testing vehicle taken from the local DEQ_VEHICLE_LIST table and offers five
 * actions on it: view transmission logs, send data, set the registration expiry date, unenroll,
 * and expand or collapse the transmission window note. The vehicle id comes in through the
 * fragment arguments in onCreate, and onViewCreated binds the views and then fills them through
 * loadVehicle. Each server action checks the network, enqueues a request on CommunicationService
 * and handles SUCCESS or FAIL in its own ResponseHandler. Most success paths act only while the
 * fragment is resumed and not detached. Setting an expiry date starts a chain: the update request,
 * then deleting the local vehicle rows, then refetching the list, then refreshing the status
 * views. Unenrolling leads to checkVehicleState, which refetches the list and navigates away.
 */
package com.evvivan.ruc.deq;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.DeqDataSendRequest;
import com.evvivan.ruc.feed.DeqLogsRequest;
import com.evvivan.ruc.feed.DeqUnenrollRequest;
import com.evvivan.ruc.feed.DeqVehicleListRequest;
import com.evvivan.ruc.feed.ExpiryDateUpdateRequest;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.ruc.ui.TextViewWithCustomFont;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DeqVehicleDetailFragment extends BaseFragment implements View.OnClickListener {

	TextViewWithCustomFont vehicleNameView;
	TextViewWithCustomFont vinView;
	TextViewWithCustomFont licensePlateView;
	TextViewWithCustomFont registrationExpiryDateButton;
	TextViewWithCustomFont registrationExpView;

	TextViewWithCustomFont dataLastCollectedView;
	TextViewWithCustomFont logDataButton;
	TextViewWithCustomFont sendDataButton;

	TextViewWithCustomFont transmissionWindowOpenView;
	TextViewWithCustomFont transmissionWindowDescView;
	LinearLayout transmissionWindowDescLayout;
	LinearLayout transmissionWindowLayout;
	ImageView unenrollButton;
	/**
	 * Starts empty. It is replaced by the vehicle's note in loadVehicle and again in
	 * refreshVehicleStatus when the refreshed row has a non-null note.
	 */
	String transmissionWindowText = "";
	/**
	 * The request is kept in a field so that showDataLogs can read the logs parsed by this same
	 * request once its handler reports SUCCESS.
	 */
	DeqLogsRequest logDataRequest;
	/**
	 * Set by showSendDataDialog and dismissed by sendData's response handler, which reads it
	 * through this field.
	 */
	SendDataDialog sendDataDialog;

	String vehicleId;
	DeqVehicle vehicle;
	/**
	 * Holds the picked date as day-month-year joined by hyphens, with no zero padding, for example
	 * 7-3-<year>.
	 */
	String expiryDate;

	/**
	 * The id is stored under "vehicle_id", the same key onCreate reads back.
	 */
	public static DeqVehicleDetailFragment newInstance(String vehicleId) {
		DeqVehicleDetailFragment f = new DeqVehicleDetailFragment();
		Bundle args = new Bundle();
		args.putString("vehicle_id", vehicleId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.log_data: {
				fetchDataLogs();
				break;
			}
			case R.id.send_Data: {
				sendData();
				break;
			}
			case R.id.registration_expiry_date_btn: {
				showExpiryDatePicker();
				break;

			}
			case R.id.deq_unenroll: {
				confirmUnenroll();
				break;
			}

			// Toggles the note panel. The arrow icon points up while the note is shown and down
			// while it is hidden.
			case R.id.transmission_window_layout: {
				if (transmissionWindowDescLayout.getVisibility() == View.GONE) {
					transmissionWindowOpenView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
					transmissionWindowDescLayout.setVisibility(View.VISIBLE);
				} else {
					transmissionWindowOpenView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
					transmissionWindowDescLayout.setVisibility(View.GONE);
				}
				break;
			}
			default: {
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments vehicleId stays null, so loadVehicle only logs and the views stay
			// unfilled.
			vehicleId = bundle.getString("vehicle_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.deq_vehicle_detail, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		parentActivity.showNavBar();
		refreshEnabled = false;
		parentActivity.hideTabBar();
		parentActivity.setTitleText("EMISSIONS TESTING");
		parentActivity.hideSearchButton();
		parentActivity.hideMenuButton();
		parentActivity.showBackButton();
		parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		vehicleNameView = (TextViewWithCustomFont) view.findViewById(R.id.vehicle_name);
		vinView = (TextViewWithCustomFont) view.findViewById(R.id.vin);
		licensePlateView = (TextViewWithCustomFont) view.findViewById(R.id.license_plate);
		registrationExpView = (TextViewWithCustomFont) view.findViewById(R.id.registration_exp);
		dataLastCollectedView = (TextViewWithCustomFont) view.findViewById(R.id.dataLastCollectedOn);
		logDataButton = (TextViewWithCustomFont) view.findViewById(R.id.log_data);
		sendDataButton = (TextViewWithCustomFont) view.findViewById(R.id.send_Data);
		registrationExpiryDateButton = (TextViewWithCustomFont) view.findViewById(R.id.registration_expiry_date_btn);
		unenrollButton = (ImageView) view.findViewById(R.id.deq_unenroll);

		transmissionWindowOpenView = (TextViewWithCustomFont) view.findViewById(R.id.transmission_window_open);
		transmissionWindowDescView = (TextViewWithCustomFont) view.findViewById(R.id.transmission_window_descp);
		transmissionWindowDescLayout = (LinearLayout) view.findViewById(R.id.transmission_window_descp_layout);
		transmissionWindowLayout = (LinearLayout) view.findViewById(R.id.transmission_window_layout);
		// All views are looked up before any listener is attached, because onClick and loadVehicle
		// use these fields.
		transmissionWindowLayout.setOnClickListener(this);

		unenrollButton.setOnClickListener(this);
		registrationExpiryDateButton.setOnClickListener(this);
		logDataButton.setOnClickListener(this);
		sendDataButton.setOnClickListener(this);

		// Must run after the views are bound, because loadVehicle writes straight into them. It
		// also sets the vehicle field that every request method needs.
		loadVehicle(vehicleId);

	}

	public void confirmUnenroll() {

		// Only the continue button calls unenrollVehicle. Cancel only dismisses the dialog.
		ActivityUiManager.getInstance().showConfirmationDialog(R.string.emission_testing, R.string.emission_service_unenroll, R.string.continue_deq, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						unenrollVehicle();
						dialogInterface.dismiss();
					}
				},
				R.string.cancel_deq, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						dialogInterface.dismiss();

					}
				});
	}

	private void unenrollVehicle() {

		// With no network, any progress dialog is hidden, a toast is shown, and no request is
		// made.
		if (!NetworkUtils.isNetworkAvailable()) {
			ActivityUiManager.getInstance().hideProgressDialog();
			Toast.makeText(getContext(),
					"Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		// Nothing is sent unless a vehicle was loaded and it has a VIN.
		if (vehicle != null && vehicle.vin != null) {
			DeqUnenrollRequest unenrollRequest = new DeqUnenrollRequest(vehicle.vin, new ResponseHandler() {

				@Override
				public void handleMessage(Message msg) {
					ActivityUiManager.getInstance().hideProgressDialog();
					switch (msg.what) {

						case ResponseHandler.SUCCESS:

							// After a successful unenroll, the vehicle list is checked again so
							// the screen can navigate away. This happens only if the fragment is
							// still resumed.
							if (isResumed() && !isDetached()) {
								checkVehicleState();
							}

							break;
						case ResponseHandler.FAIL:

							// isNetworkError decides which failures get no message here. For the
							// rest, the server's error text is shown, or a generic dialog when
							// that text is blank.
							if (!isNetworkError(msg)) {
								String errorMsg = DriverInsightUtils.getMessageError(msg);
								if (!RucUtils.isBlank(errorMsg)) {
									ActivityUiManager.getInstance().showErrorMessage(errorMsg);
								} else {
									ActivityUiManager.getInstance().showErrorDialog(R.string.unexpected_error_msg);
								}
							}

							break;

					}

				}

			});

			CommunicationService.getInstance().enqueue(unenrollRequest);
		}
	}

	/**
	 * Rereads the whole vehicle table and finds the row whose VIN matches the loaded vehicle. It
	 * updates the status and note views only when that row's note is non-null. If the table query
	 * returns null, it returns before hiding the progress dialog.
	 */
	private void refreshVehicleStatus() {
		ArrayList<DeqVehicle> deqVehicleList = RucUtils.queryTable(DeqVehicle.class, DatabaseTablesEnum.DEQ_VEHICLE_LIST, null);
		if (deqVehicleList == null) {
			return;

		}

		ArrayList<DeqVehicle> deqVehicles = RucUtils.sortVehicles(deqVehicleList);
		// The loop breaks at the first matching VIN that has a note. Matches whose note is null
		// are skipped, and the search goes on.
		for (DeqVehicle curVehicle : deqVehicles) {

			if (curVehicle.vin.equals(vehicle.vin)) {
				if (curVehicle.note != null) {
					transmissionWindowText = curVehicle.note;

					// Status 1 shows "Open" in green. Any other value shows "Closed" in red.
					if (curVehicle.transmissionWindowStatus == 1) {
						transmissionWindowOpenView.setTextColor(Color.parseColor("#ff99cc00"));
						transmissionWindowOpenView.setText("Open");
					} else {
						transmissionWindowOpenView.setTextColor(Color.parseColor("#fc5b3f"));
						transmissionWindowOpenView.setText("Closed");
					}

					transmissionWindowDescView.setText(transmissionWindowText);
					break;
				}
			}
		}
		ActivityUiManager.getInstance().hideProgressDialog();
	}

	/**
	 * Sends the vehicle's data and shows SendDataDialog while the request runs. The outcome comes
	 * back through showSendDataResult.
	 */
	private void sendData() {

		if (!NetworkUtils.isNetworkAvailable()) {
			ActivityUiManager.getInstance().hideProgressDialog();
			Toast.makeText(getContext(),
					"Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		if (vehicle != null && vehicle.vin != null) {
			DeqDataSendRequest deqDataSendRequest = new DeqDataSendRequest(vehicle.vin, new ResponseHandler() {

				@Override
				public void handleMessage(Message msg) {
					ActivityUiManager.getInstance().hideProgressDialog();
					switch (msg.what) {
						case ResponseHandler.SUCCESS:
							if (isResumed() && !isDetached()) {
								sendDataDialog.dismiss();
								// The outcome is read from PreferencesStore, not from msg. A
								// success flag equal to "true" in any letter case gives result 1,
								// and any other value gives 0.
								String success = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getSendDataResult();
								String errorMessage = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getSendDataErrorMessage();

								if ("true".equals(success.toLowerCase())) {
									showSendDataResult(1, errorMessage);
								} else {
									showSendDataResult(0, errorMessage);
								}
							}

							break;
						case ResponseHandler.FAIL:
							// On failure the dialog is dismissed whatever the lifecycle state. On
							// success it is dismissed only while the fragment is resumed.
							sendDataDialog.dismiss();

							if (!isNetworkError(msg)) {
								String errorMsg = DriverInsightUtils.getMessageError(msg);
								if (!RucUtils.isBlank(errorMsg)) {
									ActivityUiManager.getInstance().showErrorMessage(errorMsg);
								} else {
									ActivityUiManager.getInstance().showErrorDialog(R.string.unexpected_error_msg);
								}
							}

							break;

					}
				}
			});
			CommunicationService.getInstance().enqueue(deqDataSendRequest);
			// The dialog is shown after the request is queued. Both branches dismiss it
			// through the sendDataDialog field.
			showSendDataDialog();
		}
	}

	@SuppressLint("HandlerLeak")
	private void fetchDataLogs() {

		if (!NetworkUtils.isNetworkAvailable()) {
			ActivityUiManager.getInstance().hideProgressDialog();
			Toast.makeText(getContext(),
					"Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		if (vehicle == null) {
			return;
		}

		// Logs are requested by VIN. The SUCCESS branch then reads them back from this same
		// request object in showDataLogs.
		logDataRequest = new DeqLogsRequest(vehicle.vin, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {

					case ResponseHandler.SUCCESS:

						if (isResumed() && !isDetached()) {
							showDataLogs();
						}

						break;
					case ResponseHandler.FAIL:

						if (!isNetworkError(msg)) {
							String errorMsg = DriverInsightUtils.getMessageError(msg);
							if (!RucUtils.isBlank(errorMsg)) {
								ActivityUiManager.getInstance().showErrorMessage(errorMsg);
							} else {
								ActivityUiManager.getInstance().showErrorDialog(R.string.unexpected_error_msg);
							}
						}

						break;
				}
			}

		});

		CommunicationService.getInstance().enqueue(logDataRequest);
	}

	/**
	 * Formats epoch milliseconds with the given SimpleDateFormat pattern in the default time zone.
	 * For example, "MM/dd/yy" gives a zero-padded two-digit month, day and year separated by
	 * slashes.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	private void showExpiryDatePicker() {
		Calendar now = Calendar.getInstance();
		// The picker opens on today's date.
		DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

				// The picker's month is zero-based, so 0 for the first month becomes 1 before the
				// strings are built.
				monthOfYear++;
				// Two forms are built. The slash form (month/day/year) is displayed and sent to
				// the server, and the hyphen form (day-month-year) is kept in expiryDate.
				String date = monthOfYear + "/" + dayOfMonth + "/" + year;
				expiryDate = dayOfMonth + "-" + monthOfYear + "-" + year;
				registrationExpView.setText(date);
				sendExpiryDate(date, expiryDate);
			}

		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// This picker is shown with the activity's framework FragmentManager. The other dialogs in
		// this class use the support FragmentManager from getFragmentManager.
		dpd.show(parentActivity.getFragmentManager(), "Datepickerdialog");
	}

	private void showSendDataDialog() {

		FragmentManager fm = getFragmentManager();
		sendDataDialog = new SendDataDialog();
		sendDataDialog.show(fm, "fragment_send_data");
	}

	/**
	 * Fetches the vehicle list for the account, keyed by the user's email from PreferencesStore.
	 * On success, refreshVehicleStatus reads the table again. Unlike checkVehicleState, this
	 * method does not open a progress dialog itself.
	 */
	public void reloadVehicleData() {
		// Now make request to fetch the vehicle list information from the server
		String accountId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getUserEmail();
		DeqVehicleListRequest deqVehicleListRequest = new DeqVehicleListRequest(accountId, new ResponseHandler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ResponseHandler.SUCCESS: {

						if (isResumed() && !isDetached()) {
							refreshVehicleStatus();
						}

						break;
					}
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String errorMsg = DriverInsightUtils.getMessageError(msg);
							if (!RucUtils.isBlank(errorMsg)) {
								ActivityUiManager.getInstance().showErrorMessage(errorMsg);
							} else {
								ActivityUiManager.getInstance().showErrorDialog(R.string.unexpected_error_msg);
							}
						}
						break;
					default:
						super.handleMessage(msg);
						break;
				}
			}
		});

		CommunicationService.getInstance().enqueue(deqVehicleListRequest);
	}

	private void showDataLogs() {
		ArrayList<DeqDataLog> list = logDataRequest.getDeqtransmissionLogs();
		// If no logs were parsed, no dialog is shown.
		if (list == null) {
			return;
		}
		FragmentManager fm = getFragmentManager();
		DeqDataLogsDialog deqLogsDialog = new DeqDataLogsDialog(list);
		deqLogsDialog.show(fm, "deq_data_logs");
	}

	private void loadVehicle(String vehicleId) {

		if (vehicleId == null) {
			Logger.log("Deq_VehicleDetailPage", "vehicleId is null");
			return;
		}

		// Builds a VehicleID equality condition by wrapping the id in double quotes. Only the
		// first matching row is used.
		StringBuilder condition = new StringBuilder("VehicleID =\"").append(vehicleId)
				.append("\"");

		ArrayList<DeqVehicle> vehicleList = RucUtils.queryTable(DeqVehicle.class, DatabaseTablesEnum.DEQ_VEHICLE_LIST, condition.toString());
		if (vehicleList == null || vehicleList.size() == 0) {
			Logger.log("Deq_VehicleDetailPage", "Vehicle not present");
			return;
		}
		vehicle = vehicleList.get(0);

		vehicleNameView.setText(vehicle.name);
		vinView.setText(vehicle.vin);
		licensePlateView.setText(vehicle.licensePlateNo);
		// deqExpiryDate is parsed as a string of epoch milliseconds and shown as MM/dd/yy.
		registrationExpView.setText(getDate(Long.valueOf(vehicle.deqExpiryDate), "MM/dd/yy"));
		if (vehicle.transmissionWindowStatus == 1) {
			transmissionWindowOpenView.setTextColor(Color.parseColor("#ff99cc00"));
			transmissionWindowOpenView.setText("Open");
		} else {
			transmissionWindowOpenView.setTextColor(Color.parseColor("#fc5b3f"));
			transmissionWindowOpenView.setText("Closed");
		}

		transmissionWindowText = vehicle.note;
		transmissionWindowDescView.setText(transmissionWindowText);

		// A null collection time shows "N/A". Otherwise the time is shown to the minute as
		// MM/dd/yy HH:mm.
		if (vehicle.lastDataCollectedOn == null) {
			dataLastCollectedView.setText("N/A");
		} else {
			dataLastCollectedView.setText(getDate(Long.valueOf(vehicle.lastDataCollectedOn), "MM/dd/yy HH:mm"));
		}
	}

	/**
	 * result is 1 for a reported success and 0 otherwise. The error text and the loaded vehicle
	 * are passed to the result dialog.
	 */
	private void showSendDataResult(int result, String error) {

		FragmentManager fragmentManager = getFragmentManager();

		DeqSendDataResultDialog deqSendDataResultDialog = DeqSendDataResultDialog.newInstance(result, error, vehicle);

		deqSendDataResultDialog.show(fragmentManager, "Deq_SendDataResultFragment");
	}

	@Override
	protected String getFragmentDisplayName() {
		return null;
	}

	@Override
	public void refreshData() {
	}

	/**
	 * Shows a "Loading" progress dialog and refetches the vehicle list. On SUCCESS,
	 * handleVehicleCheck decides where to navigate and hides the dialog. On FAIL, the dialog is
	 * hidden here.
	 */
	public void checkVehicleState() {

		if (!NetworkUtils.isNetworkAvailable()) {
			ActivityUiManager.getInstance().hideProgressDialog();
			Toast.makeText(getContext(),
					"Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		// Stays open until the response is handled.
		ActivityUiManager.getInstance().showProgressDialog("Loading");
		String accountId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getUserEmail();
		DeqVehicleListRequest deqVehicleListRequest = new DeqVehicleListRequest(accountId, new ResponseHandler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ResponseHandler.SUCCESS: {

						// The SUCCESS branch casts msg.obj to a Gson JsonObject.
						// handleVehicleCheck then reads the local table rather than this object.
						com.google.gson.JsonObject response = (com.google.gson.JsonObject) msg.obj;
						handleVehicleCheck(response);

						break;
					}
					case ResponseHandler.FAIL: {
						ActivityUiManager.getInstance().hideProgressDialog();
						if (!isNetworkError(msg)) {
							String errorMsg = DriverInsightUtils.getMessageError(msg);
							if (!RucUtils.isBlank(errorMsg)) {
								ActivityUiManager.getInstance().showErrorMessage(errorMsg);
							} else {
								ActivityUiManager.getInstance().showErrorDialog(R.string.unexpected_error_msg);
							}
						}
						break;
					}
					default:
						super.handleMessage(msg);
						break;
				}
			}
		});

		CommunicationService.getInstance().enqueue(deqVehicleListRequest);
	}

	private void handleVehicleCheck(com.google.gson.JsonObject response) {
		ArrayList<DeqVehicle> deqVehicleList = RucUtils.queryTable(DeqVehicle.class, DatabaseTablesEnum.DEQ_VEHICLE_LIST, null);
		if (deqVehicleList == null) {
			ActivityUiManager.getInstance().hideProgressDialog();
			return;
		}

		ActivityUiManager.getInstance().hideProgressDialog();
		// If hasPendingVehicle (called with false) finds no match in the table, the back stack is
		// cleared and the intro screen opens. Otherwise the back stack pops to
		// DeqVehicleListFragment.
		if (!RucUtils.hasPendingVehicle(deqVehicleList, false)) {
			ActivityUiManager.getInstance().clearBackStack();

			// Open the DeqIntroFragment
			ActivityUiManager.getInstance().showFragment(new DeqIntroFragment(), true);

		} else {
			ActivityUiManager.getInstance().popBackStackTo(DeqVehicleListFragment.class.getName());
		}
	}

	/**
	 * Sends only the slash-form date with the VIN. On success, the local vehicle rows are cleared
	 * and the list is refetched, so the screen reflects the stored date.
	 */
	private void sendExpiryDate(String date, String expiryDate) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ActivityUiManager.getInstance().hideProgressDialog();
			Toast.makeText(getContext(),
					"Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		if (vehicle != null && vehicle.vin != null) {
			ExpiryDateUpdateRequest expiryDateSendRequest = new ExpiryDateUpdateRequest(vehicle.vin, date, new ResponseHandler() {

				@Override
				public void handleMessage(Message msg) {
					ActivityUiManager.getInstance().hideProgressDialog();
					switch (msg.what) {
						case ResponseHandler.SUCCESS:
							if (isResumed() && !isDetached()) {
								// Deletes every DeqVehicle row (null condition) before reloading.
								// refreshVehicleStatus then reads whatever the new fetch leaves in
								// the table.
								DatabaseManager.getInstance().delete(DeqVehicle.class, null);
								reloadVehicleData();
							}

							break;
						case ResponseHandler.FAIL:

							if (!isNetworkError(msg)) {
								String errorMsg = DriverInsightUtils.getMessageError(msg);
								if (!RucUtils.isBlank(errorMsg)) {
									ActivityUiManager.getInstance().showErrorMessage(errorMsg);
								} else {
									ActivityUiManager.getInstance().showErrorDialog(R.string.unexpected_error_msg);
								}
							}

							break;

					}
				}
			});
			CommunicationService.getInstance().enqueue(expiryDateSendRequest);
		}
	}

}
