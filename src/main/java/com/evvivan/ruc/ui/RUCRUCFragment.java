/*
 * Shows a user's monthly road usage charges for one state, using the state id and account type
 * that onCreate reads from preferences. onCreateView inflates a layout chosen from both values,
 * and onViewCreated binds views into shared fields through setupViews and then loads data. Loading
 * uses local database rows when a table has some and no push flag marks it changed; otherwise it
 * enqueues a request with CommunicationService, whose handler reads the database again, refreshes
 * the list and clears the flag. For states 5 and 6 with account type above 2, odometer data is
 * loaded before the charge rows. Because the setUp methods bind the fields that the value setters
 * write, setupViews must run before any refresh.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.AlarmReceiver;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.Achievement;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.DeviceLastCommunicationRequest;
import com.evvivan.ruc.feed.ManualOdometerSummaryRequest;
import com.evvivan.ruc.feed.UserAccountFeed;
import com.evvivan.ruc.childadapter.AchievementAdapter;
import com.evvivan.ruc.childadapter.RucExpandableAdapter;
import com.evvivan.ruc.rucdbobjects.OdometerInfo;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

@SuppressLint("ValidFragment")
public class RUCRUCFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener
{

	/**
	 * Bound by the setUp methods. Which of them get a view depends on state and account type: the
	 * other branch of setUpColoradoStateView leaves monthName, daysLeft and lastDay unbound.
	 */
	TextView monthName, daysLeft, totalRUCLabel, totalRUCValue, balancetext, lastDay;
	View box;

	MyGridView mGridView;
	private View clickMe;

	ProgressBar progressBar;

	private View fifTab;

	private View rcTab;

	private View specialTab;

	/**
	 * The fragment has no click listener of its own. Each tab opens a new fragment through
	 * ActivityUiManager, and the rc and special tabs both open the special fragment.
	 */
	AchievementAdapter badgesAdapter;

	Achievement selectedAchievement;

    /**
     * Read once in onCreate. Values 1 and 2 choose the regular layout and views for states 5 and
     * 6, and values above 2 load odometer data first.
     */
    private int accountTypeId;

	@Override
	public void refreshData()
	{

	}

	/**
	 * Read once in onCreate. States 5, 6, 38 and 999 are handled; for any other state onCreateView
	 * returns null and no views are bound.
	 */
	private int stateId;

	/**
	 * The list last given to the adapter. The group listeners use its size as the number of
	 * groups, so it must be the same list the adapter shows.
	 */
	ArrayList<VehicleInfo> vehicleInfos;

	public static final String SERVER_TIME = "SERVER_TIME";

	/**
	 * The info dialog opened by showInfo; onStop dismisses it if visible and clears it.
	 */
	DialogFragment frag;
	TextView noteText;

	ExpandableListView vehicleList;
	/**
	 * Intent actions compared in handleResponseFromServer.
	 */
	public static final String RUC_API = "RUC_API";
	public static final String ODOMETER_SUMMARY_API = "ODOMETER_SUMMARY_API";

	/**
	 * Uses cached odometer rows only when the push flag is false and the table has rows. For
	 * example, false and three rows takes the cache, while true goes to the server even with rows
	 * present. Both paths end in getRucDetailsFromDB, directly here or from the request handler on
	 * success.
	 */
	private void getOdometerDetailsFromDB()
	{
		ArrayList<OdometerInfo> odometerInfos = DatabaseManager.getInstance().query(OdometerInfo.class, null);
		if (!PreferencesStore.getInstance(getActivity()).isDataChangedViaPushOdometer() && odometerInfos != null && odometerInfos.size() != 0)
		{
			// The parent's odometer status is refreshed before the charge rows load, matching the
			// handler in getRucDetailsFromServer for the same account types.
			parentActivity.refreshOdometerStatus();
			refreshOdometerDetails(odometerInfos);
		}
		else
		{
			getOdometerDetailsFromServer();
		}

	}

	/**
	 * Same cache rule as the odometer load, with its own push flag. A null or empty table always
	 * goes to the server.
	 */
	private void getRucDetailsFromDB()
	{
		ArrayList<VehicleInfo> infos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
		if (!PreferencesStore.getInstance(getActivity()).isDataChangedViaPushRuc() && infos != null && infos.size() != 0)
		{
			refreshList(infos);
		}
		else
		{
			getRucDetailsFromServer();
		}
	}

	/**
	 * Inflates with attachToRoot false, because the fragment manager adds the returned view
	 * itself. States 38 and 999 always get the regular layout, and 5 and 6 pick a layout by
	 * account type.
	 */
	private View getViewsBasedonState(LayoutInflater inflater, ViewGroup container, int stateId)
	{
		View view = null;
		switch (stateId)
		{

		case 6:
        {
			if(accountTypeId == 1 || accountTypeId == 2) {
                // IF TYPE = 1 OR 2 THEN USE REGULAR FRAGMENT
                view = inflater.inflate(R.layout.fragment_ruc_ruc, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_ruc_colorado, container, false);
            }

            // Both layouts usable for state 6 must contain rcpp_note; otherwise findViewById
            // returns null and setText throws. State 6 gets the note text here, while state 5 only
            // makes the layout's own note visible.
            TextView noteTextView = view.findViewById(R.id.rcpp_note);
            noteTextView.setText(getActivity().getResources().getString(R.string.co_ruc_notes));
            noteTextView.setVisibility(View.VISIBLE);
            break;
        }

		case 38:

			view = inflater.inflate(R.layout.fragment_ruc_ruc, container, false);
			break;

		case 999:

			view = inflater.inflate(R.layout.fragment_ruc_ruc, container, false);
			break;

		case 5:

			if(accountTypeId == 1 || accountTypeId == 2) {
                // IF TYPE = 1 OR 2 THEN USE REGULAR FRAGMENT
                view = inflater.inflate(R.layout.fragment_ruc_ruc, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_ruc_ruc_third_party, container, false);
            }
            View noteTextView = view.findViewById(R.id.rcpp_note);
            noteTextView.setVisibility(View.VISIBLE);

			break;

		}

		return view;
	}

	/**
	 * Takes no arguments: the state and account type come from preferences in onCreate, not from
	 * the caller.
	 */
	public static RUCRUCFragment newInstance()
	{
		RUCRUCFragment fragment = new RUCRUCFragment();
		return fragment;
	}

	/**
	 * States 5, 6 and 38 show the stored monthly total, 999 the summed rows. Any other state has
	 * no views bound by setupViews, so this does nothing.
	 */
	private void refreshList(ArrayList<VehicleInfo> rucInfos)
	{

		switch (stateId)
		{
		case 5:
		case 6:
		case 38:

			setOregonValues(rucInfos);
			break;

		case 999:

			setI95Values(rucInfos);


			break;


		default :
			break;

		}

	}

	/**
	 * Writes the balance first, even for an empty or null list. In that case it shows the note,
	 * sets the total to "$0" and keeps the old adapter. Otherwise the total sums mileageCost plus
	 * fuelRebate per vehicle: 12.50+1.25 and 3.00+0.50 give "$17.25". A negative sum such as -3.456
	 * shows as "-$3.46".
	 */
	private void setI95Values(ArrayList<VehicleInfo> infos)
	{
		float total_funds = PreferencesStore.getInstance(parentActivity).getBalanceRuc();
		String fundsStr = "";
		if (total_funds < 0)
		{
			fundsStr = "-$" + String.format("%.2f", Math.abs(total_funds));
		}
		else
		{
			fundsStr = "$" + String.format("%.2f", Math.abs(total_funds));

		}

		balancetext.setText(fundsStr);

		// Returns before the adapter is replaced, so an empty reply leaves the previous rows on
		// screen under the note.
		if(infos == null || infos.size() == 0) {
			noteText.setVisibility(View.VISIBLE);
			totalRUCValue.setText("$0");
			return;
		}

		noteText.setVisibility(View.GONE);
		// Stored before the adapter is built, so the group listeners loop over the same rows the
		// list shows.
		vehicleInfos = infos;
		RucExpandableAdapter mAdapter = new RucExpandableAdapter(getActivity(), vehicleInfos, this);
		vehicleList.setAdapter(mAdapter);

		// The sum is kept as a float and rounded only by "%.2f". String.format uses the default
		// locale here, so the decimal separator follows the device.
		float total_ruc = 0;

		for (VehicleInfo vi : vehicleInfos)
		{
			total_ruc += vi.mileageCost + vi.fuelRebate;
		}

		String totalRUCStr = "";
		if (total_ruc < 0)
		{
			totalRUCStr = "-$" + String.format("%.2f", Math.abs(total_ruc));
		}
		else
		{
			totalRUCStr = "$" + String.format("%.2f", Math.abs(total_ruc));

		}

		totalRUCValue.setText(totalRUCStr);
	}


	/**
	 * For each vehicle, a record with the same vehicleId sets showName to year, make and model,
	 * for example "2019 Ford Focus". When several records match, the last one wins. A null record
	 * id never matches, and a vehicle with no match and a null showName falls back to vehicleName.
	 */
	private void setNames(ArrayList<VehicleRecord> infos, ArrayList<VehicleInfo> rucInfos)
	{
		for (VehicleInfo vi : rucInfos)
		{
			for (VehicleRecord vr : infos)
			{
				if (null != vr.vehicleId && vr.vehicleId.equals(vi.vehicleId))
				{
					vi.showName = vr.year + " " + vr.make + " " + vr.model;
				}
			}
			if (vi.showName == null)
			{
				vi.showName = vi.vehicleName;
			}
		}
	}

	/**
	 * Same steps as setI95Values, except that the total is the stored net figure from preferences
	 * rather than a sum of rows. A stored 12.5 shows as "$12.50".
	 */
	private void setOregonValues(ArrayList<VehicleInfo> info)
	{
		float total_funds = PreferencesStore.getInstance(parentActivity).getBalanceRuc();
		String fundsStr = "";
		if (total_funds < 0)
		{
			fundsStr = "-$" + String.format("%.2f", Math.abs(total_funds));
		}
		else
		{
			fundsStr = "$" + String.format("%.2f", Math.abs(total_funds));

		}

		balancetext.setText(fundsStr);

		if(info == null || info.size() == 0) {
			noteText.setVisibility(View.VISIBLE);
			totalRUCValue.setText("$0");
			return;
		}

		noteText.setVisibility(View.GONE);
		vehicleInfos = info;
		RucExpandableAdapter mAdapter = new RucExpandableAdapter(getActivity(), vehicleInfos, this);
		vehicleList.setAdapter(mAdapter);

		float total_ruc = PreferencesStore.getInstance(parentActivity).getNetRuc();
		// The sign goes before the dollar sign: -3.456 becomes "-$3.46".
		String totalRUCStr = (total_ruc < 0 ? "-$" : "$") + String.format("%.2f", Math.abs(total_ruc));

		totalRUCValue.setText(totalRUCStr);
	}


	/**
	 * Account types 1 and 2 bind the full current-month header with progress bar and day counts.
	 * Other account types bind only the list, note and totals, and label the total with the
	 * previous month.
	 */
	private void setUpColoradoStateView(View layoutToInflate)
	{
        if(accountTypeId == 1 || accountTypeId == 2) {
            noteText = (TextView) layoutToInflate.findViewById(R.id.note_text);
            vehicleList = (ExpandableListView) layoutToInflate.findViewById(R.id.ruc_vehicle_list);
            vehicleList.setOnGroupExpandListener(this);

            parentActivity.setListView(vehicleList);
            monthName = (TextView) layoutToInflate.findViewById(R.id.month_name_ruc);
            progressBar = (ProgressBar) layoutToInflate.findViewById(R.id.hor_progress_bar_ruc);
            daysLeft = (TextView) layoutToInflate.findViewById(R.id.days_left_ruc);
            totalRUCLabel = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig);
            totalRUCValue = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig_value);
            balancetext = (TextView) layoutToInflate.findViewById(R.id.total_funds_value);
            lastDay = (TextView) layoutToInflate.findViewById(R.id.last_day_month);

            // The balance is written here at setup and again by setOregonValues when rows load.
            float total_funds = PreferencesStore.getInstance(parentActivity).getBalanceRuc();
            String fundsStr = "";
            if (total_funds < 0) {
                fundsStr = "-$" + String.format("%.2f", Math.abs(total_funds));
            } else {
                fundsStr = "$" + String.format("%.2f", Math.abs(total_funds));

            }

            balancetext.setText(fundsStr);

            // The month name is formatted in the default locale and cut to three letters, so
            // "March" becomes "MAR".
            String currDateStr = new SimpleDateFormat("MMMM").format(new Date());
            monthName.setText(currDateStr.substring(0, 3).toUpperCase());

            Calendar calendar = Calendar.getInstance();

            // The number of days in the current month, such as 30 for April or 29 for February in
            // a leap year, becomes the progress bar maximum.
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            progressBar.setMax(daysInMonth);

            new DateTime(System.currentTimeMillis()).monthOfYear().getAsString();

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            progressBar.setProgress(day);
            // Today counts as used: on 14 April the text reads "16 days left", and on the last day
            // it reads "0 days left".
            int daysLeftMonth = daysInMonth - day;
            daysLeft.setText(daysLeftMonth + " days left");

            totalRUCLabel.setText(currDateStr.substring(0, 3).toUpperCase() + " RUC");
            lastDay.setText("" + daysInMonth);
        }
        else
        {

            noteText = (TextView) layoutToInflate.findViewById(R.id.note_text);

            vehicleList = (ExpandableListView) layoutToInflate.findViewById(R.id.ruc_vehicle_list);
            vehicleList.setOnGroupExpandListener(this);

            parentActivity.setListView(vehicleList);

            totalRUCLabel = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig);
            totalRUCValue = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig_value);
            balancetext = (TextView) layoutToInflate.findViewById(R.id.total_funds_value);

            // label shows the previous month
            Long lastMonthMillis = new DateTime(System.currentTimeMillis()).minusMonths(1).getMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
            // DateFormat.format accepts a Number as milliseconds, so the boxed Long is formatted
            // directly.
            String month = sdf.format(lastMonthMillis);
            totalRUCLabel.setText(month.toUpperCase() + " RUC");
        }
	}


	/**
	 * States 5 and 6 share one setup. Any other state binds nothing, which matches refreshList
	 * doing nothing for it.
	 */
	private void setupViews(View layoutToInflate)
	{

		switch (stateId)
		{
		case 5:
		case 6:

			setUpColoradoStateView(layoutToInflate);

			break;

		case 38:

			setUpOregonStateView(layoutToInflate);

			break;

		case 999:

			setUpI95StateView(layoutToInflate);


			break;

		default :
			break;

		}
	}

	/**
	 * Same current-month header as the Oregon setup, with a fixed note text and the label ending
	 * in " MBUF" instead of " RUC".
	 */
	private void setUpI95StateView(View layoutToInflate)
	{

		noteText = (TextView) layoutToInflate.findViewById(R.id.note_text);
		noteText.setText("No MBUF yet This Month");

		vehicleList = (ExpandableListView) layoutToInflate.findViewById(R.id.ruc_vehicle_list);
		vehicleList.setOnGroupExpandListener(this);

		parentActivity.setListView(vehicleList);
		monthName = (TextView) layoutToInflate.findViewById(R.id.month_name_ruc);
		progressBar = (ProgressBar) layoutToInflate.findViewById(R.id.hor_progress_bar_ruc);
		daysLeft = (TextView) layoutToInflate.findViewById(R.id.days_left_ruc);
		totalRUCLabel = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig);
		totalRUCValue = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig_value);
		balancetext = (TextView) layoutToInflate.findViewById(R.id.total_funds_value);
		lastDay = (TextView) layoutToInflate.findViewById(R.id.last_day_month);

		String currDateStr = new SimpleDateFormat("MMMM").format(new Date());
		monthName.setText(currDateStr.substring(0, 3).toUpperCase());

		Calendar calendar = Calendar.getInstance();

		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		progressBar.setMax(daysInMonth);

		new DateTime(System.currentTimeMillis()).monthOfYear().getAsString();

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		progressBar.setProgress(day);
		int daysLeftMonth = daysInMonth - day;
		daysLeft.setText(daysLeftMonth + " days left");

		totalRUCLabel.setText(currDateStr.substring(0, 3).toUpperCase() + " MBUF");
		lastDay.setText("" + daysInMonth);
	}

	/**
	 * Binds the full header for the current month: the three-letter month, the day progress out of
	 * the days in the month, the days left and the last day number.
	 */
	private void setUpOregonStateView(View layoutToInflate)
	{

		noteText = (TextView) layoutToInflate.findViewById(R.id.note_text);

		vehicleList = (ExpandableListView) layoutToInflate.findViewById(R.id.ruc_vehicle_list);
		vehicleList.setOnGroupExpandListener(this);

		parentActivity.setListView(vehicleList);
		monthName = (TextView) layoutToInflate.findViewById(R.id.month_name_ruc);
		progressBar = (ProgressBar) layoutToInflate.findViewById(R.id.hor_progress_bar_ruc);
		daysLeft = (TextView) layoutToInflate.findViewById(R.id.days_left_ruc);
		totalRUCLabel = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig);
		totalRUCValue = (TextView) layoutToInflate.findViewById(R.id.may_ruc_pig_value);
		balancetext = (TextView) layoutToInflate.findViewById(R.id.total_funds_value);
		lastDay = (TextView) layoutToInflate.findViewById(R.id.last_day_month);

		String currDateStr = new SimpleDateFormat("MMMM").format(new Date());
		monthName.setText(currDateStr.substring(0, 3).toUpperCase());

		Calendar calendar = Calendar.getInstance();

		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		progressBar.setMax(daysInMonth);

		new DateTime(System.currentTimeMillis()).monthOfYear().getAsString();

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		progressBar.setProgress(day);
		int daysLeftMonth = daysInMonth - day;
		daysLeft.setText(daysLeftMonth + " days left");

		totalRUCLabel.setText(currDateStr.substring(0, 3).toUpperCase() + " RUC");
		lastDay.setText("" + daysInMonth);
	}

	/**
	 * Called from onResume, so states 38 and 999 report the last device communication each time
	 * the fragment resumes. States 5 and 6 send nothing.
	 */
	private void updateLastCommunicationTime()
	{

		switch (stateId)
		{
		case 38:

			makeLastCommunicationUpdateRequest();


			break;

		case 999:

			makeLastCommunicationUpdateRequest();


		default :
			break;

		}
	}

	/**
	 * Returns an empty name for any state other than 38 and 999.
	 */
	@Override
	protected String getFragmentDisplayName()
	{
		String fragmentName = "";

		switch (stateId)
		{
		case 38:

			fragmentName = getString(R.string.my_orego);
			break;

		case 999:

			fragmentName = getString(R.string.my_i95_mbuf);


			break;

		default :
			break;

		}

		return fragmentName;
	}

	/**
	 * Sends the user's email with the "mobile" channel. The handler hides the progress on every
	 * reply, then on success reads the odometer table and moves on to the charge data.
	 */
	public void getOdometerDetailsFromServer()
	{
		if (!NetworkUtils.isNetworkAvailable())
		{
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		String userEmail = PreferencesStore.getInstance(parentActivity).getUserEmail();

		com.evvivan.ruc.feed.ManualOdometerSummaryRequest summaryRequest = new com.evvivan.ruc.feed.ManualOdometerSummaryRequest(userEmail, "mobile", new ResponseHandler()
		{

			@Override
			public void handleMessage(Message msg)
			{

				ActivityUiManager.getInstance().hideProgress();
				switch (msg.what)
				{
				case ResponseHandler.SUCCESS:

					ArrayList<OdometerInfo> odometerInfos = DatabaseManager.getInstance().query(OdometerInfo.class, null);
					if (odometerInfos != null && odometerInfos.size() != 0)
					{
						getRucDetailsFromDB();
					}
					else
					{
						Toast.makeText(parentActivity, "Something not right,please try again after some time", Toast.LENGTH_LONG).show();
					}

					// Cleared on success even when the table came back empty; that case still
					// reaches the server next time, because the cache check also requires rows.
					PreferencesStore.getInstance(getActivity()).setDataChangedViaPushOdometer(false);

					break;

				case ResponseHandler.FAIL:

					// Network errors are left to isNetworkError. Other failures show the server
					// message, or a generic one when the message is blank.
					if (!isNetworkError(msg))
					{
						// show error
						String messageError = DriverInsightUtils.getMessageError(msg);
						if (DriverInsightUtils.isBlank(messageError))
						{
							ActivityUiManager.getInstance().showErrorMessage(R.string.unexpected_error_msg);
						}
						else
						{
							ActivityUiManager.getInstance().showErrorText(messageError);
						}
					}
					break;
				}

			}

		});

		// enqueue to the service
		CommunicationService.getInstance().enqueue(summaryRequest);


	}

	/**
	 * Requests the current month so far: from the first day at 00:00 to the last day at 23:59:59,
	 * cut back to now. On 14 March the range is 03-01 to 03-14. Both dates are formatted as local
	 * dates. Without a network it only shows a toast and sends nothing.
	 */
	public void getRucDetailsFromServer()
	{
		if (!NetworkUtils.isNetworkAvailable())
		{
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		DateTime starttime = new DateTime(System.currentTimeMillis()).dayOfMonth().withMinimumValue().withTime(0, 0, 0, 0);

		String frm_date = DriverInsightUtils.formatLocalDate(starttime.getMillis(), "MM-dd-yyyy");

		// Moves to the last day of the same month and sets 23:59:59. It falls back to today's date
		// while that moment is still in the future.
		DateTime endtime = starttime.dayOfMonth().withMaximumValue().hourOfDay().withMaximumValue().withTime(23, 59, 59, 0);

		String toDate = DriverInsightUtils.formatLocalDate(endtime.getMillis(), "MM-dd-yyyy");

		if (!endtime.isBeforeNow())
		{
			toDate = DriverInsightUtils.formatLocalDate(System.currentTimeMillis(), "MM-dd-yyyy");
		}

		PreferencesStore.getInstance(parentActivity).getAccountTypeId();

		// The feed is keyed by user id, while the odometer summary uses the email.
		String userID = PreferencesStore.getInstance(parentActivity).getUserId();

		UserAccountFeed userAccountFeed = new UserAccountFeed(userID, frm_date, toDate, new ResponseHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case ResponseHandler.SUCCESS:

				{
					manualRefresh = false;
					ArrayList<VehicleInfo> infos = DatabaseManager.getInstance().query(VehicleInfo.class, null);

					// Reads the table again before refreshing, so the list shows what the database
					// holds after the request, not the reply itself.
					refreshList(infos);

					// Cleared after the refresh, so the next onViewCreated uses the database
					// unless a push sets the flag again.
					PreferencesStore.getInstance(getActivity()).setDataChangedViaPushRuc(false);
					// The account type is read again from preferences here rather than from the
					// field. States 5 and 6 refresh odometer status only for types above 2.
					switch (stateId)
					{
					case 6:

						if (PreferencesStore.getInstance(getActivity()).getAccountTypeId() > 2)
						{
							parentActivity.refreshOdometerStatus();
						}

						break;

					case 5:

						if (PreferencesStore.getInstance(getActivity()).getAccountTypeId() > 2)
						{
							parentActivity.refreshOdometerStatus();
						}

						break;

					default :
						break;

					}

					// getView is null if the view was destroyed before the reply arrived; the list
					// is then not shown.
					if (getView() != null)
						getView().findViewById(R.id.ruc_vehicle_list).setVisibility(View.VISIBLE);

					// On success the progress is hidden only after the list is filled; on failure
					// it is hidden before any message.
					ActivityUiManager.getInstance().hideProgress();
				}
					break;

				case ResponseHandler.FAIL:

					ActivityUiManager.getInstance().hideProgress();
					if (!isNetworkError(msg))
					{
						// show error
						String messageError = DriverInsightUtils.getMessageError(msg);
						if (DriverInsightUtils.isBlank(messageError))
						{
							ActivityUiManager.getInstance().showErrorMessage(R.string.unexpected_error_msg);
						}
						else
						{
							ActivityUiManager.getInstance().showErrorText(messageError);
						}
					}

					break;
				}
			}

		});

		// enqueue to the service
		CommunicationService.getInstance().enqueue(userAccountFeed);

	}

	/**
	 * Only a resultCode of "SUCCESS" is handled as data; a null action is ignored and RUC_API needs no
	 * work. Any other resultCode shows a toast, except for a CommunicationException with code -101.
	 */
	@Override
	public void handleResponseFromServer(final Intent intent, String resultCode, Message msg)
	{
		if (resultCode.equals("SUCCESS"))
		{
			if (intent.getAction() == null)
			{
				return;
			}

			// A RUC_API reply needs no work, and only ODOMETER_SUMMARY_API reads the odometer
			// table, with the same steps as the odometer request handler.
			switch (intent.getAction())
			{

			case RUC_API:

				break;

			case ODOMETER_SUMMARY_API:

				ArrayList<OdometerInfo> odometerInfos = DatabaseManager.getInstance().query(OdometerInfo.class, null);
				if (odometerInfos != null && odometerInfos.size() != 0)
				{
					getRucDetailsFromDB();
				}
				else
				{
					Toast.makeText(parentActivity, "Something not right,please try again after some time", Toast.LENGTH_LONG).show();
				}

				PreferencesStore.getInstance(getActivity()).setDataChangedViaPushOdometer(false);
			}
		}
		else
		{

			// instanceof is false for null, so a missing obj also leads to the toast.
			if(msg.obj != null && msg.obj instanceof CommunicationException && ((CommunicationException) msg.obj).errorCode == -101) {
				// no toast for error code -101
			} else {
				Toast.makeText(parentActivity, "Something's not right,please check your connection and try again.", Toast.LENGTH_LONG).show();

			}

		}
	}

	/**
	 * The user id comes from the current activity's preferences rather than from parentActivity. A
	 * successful reply only hides the progress.
	 */
	public void makeLastCommunicationUpdateRequest()
	{
		if (!NetworkUtils.isNetworkAvailable())
		{
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		String userID = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getUserId();

		DeviceLastCommunicationRequest deviceLastCommRequest = new DeviceLastCommunicationRequest(userID, new ResponseHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				ActivityUiManager.getInstance().hideProgress();
				switch (msg.what)
				{
				case ResponseHandler.SUCCESS:

					break;

				case ResponseHandler.FAIL:

					if (!isNetworkError(msg))
					{
						// show error
						String messageError = DriverInsightUtils.getMessageError(msg);
						if (DriverInsightUtils.isBlank(messageError))
						{
							ActivityUiManager.getInstance().showErrorMessage(R.string.unexpected_error_msg);
						}
						else
						{
							ActivityUiManager.getInstance().showErrorText(messageError);
						}
					}

					break;
				}
			}
		});

		// enqueue to the service
		CommunicationService.getInstance().enqueue(deviceLastCommRequest);

	}

	@Override
	public void onClick(View v)
	{
		// Views are compared by identity with the stored tab views.
		if (v == fifTab)
		{
			RUCFIFFragment rucfifFragment = new RUCFIFFragment();
			ActivityUiManager.getInstance().showFragment(rucfifFragment, true);
		}
		else if (v == rcTab)
		{
			RUCFIFSpecialFragment rucfifFragment = new RUCFIFSpecialFragment();
			ActivityUiManager.getInstance().showFragment(rucfifFragment, true);
		}
		else if (v == specialTab)
		{
			RUCFIFSpecialFragment rucfifFragment = new RUCFIFSpecialFragment();
			ActivityUiManager.getInstance().showFragment(rucfifFragment, true);

		}

	}

	/**
	 * Collapses every other group and returns false, so the list still runs its own expand or
	 * collapse for the clicked group. With three groups and group 1 clicked, groups 0 and 2 close.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		if (vehicleInfos != null && vehicleInfos.size() != 0)
		{
			for (int i = 0; i < vehicleInfos.size(); i++)
			{
				if (i != groupPosition)
				{
					vehicleList.collapseGroup(i);
				}
			}

		}

		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition)
	{
		// keep only one group expanded at a time
		if (vehicleInfos != null && vehicleInfos.size() != 0)
		{
			// The loop bound is the size of vehicleInfos, which is the list the current adapter
			// was built from.
			for (int i = 0; i < vehicleInfos.size(); i++)
			{
				if (i != groupPosition)
				{
					vehicleList.collapseGroup(i);
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{

	}

	/**
	 * Builds a new adapter over the current vehicleInfos. vehicleList must already be bound by
	 * setupViews.
	 */
	public void refreshInfoList()
	{

		RucExpandableAdapter mAdapter = new RucExpandableAdapter(getActivity(), vehicleInfos, this);
		vehicleList.setAdapter(mAdapter);

	}

	public void showInfo()
	{

		// The dialog's own toString serves as the fragment tag.
		frag = new InfoDialog();
		frag.show(parentActivity.getFragmentManager(), frag.toString());
	}

	/**
	 * The fragment manager re-creates a dialog fragment from its class, so it must be a public static
	 * class; the state is read from the preferences, as onCreate does.
	 */
	public static class InfoDialog extends DialogFragment
		{
			public Dialog onCreateDialog(Bundle savedInstanceState)
			{
				// Reads the state again from preferences, because a re-created dialog has no
				// reference to the fragment.
				int stateId = PreferencesStore.getInstance(getActivity()).getStateId();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle("Evvivan Insight");


				// Like the second Colorado branch, the message names the previous month: on 31
				// March it is February.
				Long lastMonthMillis = new DateTime(System.currentTimeMillis()).minusMonths(1).getMillis();
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
				String month = sdf.format(lastMonthMillis);

				String msg = "";
				switch (stateId)
				{
				case 38:

					msg = "There were no Road Usage Charges posted for this vehicle in %s.\n\n" +
							"Either the vehicle wasn't driven or there was a delay in the reporting of mileage to Evvivan.\n\n" +
							"Don't worry, If miles are reported after the statement close date they will be posted to next months statement.";
					break;

				case 999:

					msg = "There were no MBUF posted for this vehicle in %s.\n\n" +
							"Either the vehicle wasn't driven or there was a delay in the reporting of mileage to Evvivan.\n\n" +
							"Don't worry, If miles are reported after the statement close date they will be posted to next months statement.";


				// Any other state keeps an empty message, so String.format with month gives an
				// empty string.
				default :
					break;

				}
				builder.setMessage(String.format(msg, month));
				// The listener has no body; an AlertDialog button closes the dialog by default.
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

					}
				});

				return builder.create();
			}

		};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both values must be read before onCreateView, since the layout choice depends on them.
		stateId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getStateId();
		accountTypeId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getAccountTypeId();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Returns null for any state other than 5, 6, 38 or 999.
		return getViewsBasedonState(inflater, container, stateId);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onRUCInfoChanged()
	{

		super.onRUCInfoChanged();
		// Always goes to the server, skipping the cache check, since the charge data is known to
		// have changed.
		getRucDetailsFromServer();

		Toast.makeText(getActivity(), R.string.updating_ruc, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh()
	{

		super.onRefresh();

		// A manual refresh also goes straight to the server.
		getRucDetailsFromServer();


	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (parentActivity.logout)
		{
			parentActivity.logout = false;

		}
		// Runs on every resume, including the first one after onViewCreated.
		updateLastCommunicationTime();

	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Dismissed only when visible, and always cleared, so a later showInfo creates a new
		// dialog.
		if (frag != null)
		{
			if (frag.isVisible())
			{
				frag.dismiss();
			}

			frag = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Views are bound before any load starts, because a load can refresh the list right away
		// from the database.
		setupViews(view);

		switch (stateId)
		{
		case 5:
		case 6:

			// Account types above 2 report mileage by odometer, so their summary is loaded first.
			if (accountTypeId > 2)
				getOdometerDetailsFromDB();
			else
				getRucDetailsFromDB();
			break;

		case 38:

			getRucDetailsFromDB();
			break;

		case 999:

			getRucDetailsFromDB();

			break;

		default :
			break;

		}

		// The nav bar, menu and drawer changes apply to every state. The title and back button
		// below are set only for 38 and 999, so other states keep the existing title.
		parentActivity.showNavBar();
		parentActivity.hideMenuButton();
		parentActivity.hideDrawerIcon();

		switch (stateId)
		{
		case 38:

			parentActivity.setTitleText(getString(R.string.my_orego));
			parentActivity.showBackButton();
			parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);

			break;

		case 999:

			parentActivity.setTitleText(getString(R.string.my_i95_mbuf));
			parentActivity.showBackButton();
			parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);

		default :
			break;

		}

	}

	/**
	 * Sets a repeating wall-clock alarm that first fires now and then every 60 * 1000 ms, one
	 * minute, broadcasting to AlarmReceiver. RTC does not wake the device. Because the request
	 * code and intent are the same each time, a later call gets the same PendingIntent and
	 * replaces the alarm instead of adding one.
	 */
	public void startAt()
	{
		Intent myIntent = new Intent(parentActivity, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(parentActivity, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 60 * 1000, pendingIntent);
	}

	/**
	 * Moves on to the charge data, from the database or the server, once the odometer rows are
	 * known to exist.
	 */
	private void refreshOdometerDetails(ArrayList<OdometerInfo> odometerInfos)
	{
		getRucDetailsFromDB();
	}
}
