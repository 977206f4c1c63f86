/*
 * Lets the user pick an expiry date for each vehicle passed in, then opens DeqTermsFragment with
 * the chosen vehicles and their dates. The vehicle list arrives as a parcelable list in onCreate,
 * is sorted in setupVehicleList and is shown through DeqVehicleAdapter3. The adapter reports each
 * picked date back through onExpiryDateSet, with a position that indexes the sorted list. The
 * selection lists are created in onViewCreated, before the adapter is attached, so they exist
 * before any callback arrives.
 */
package com.evvivan.ruc.deq;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

public class DeqVehicleExpiryDateFragment extends BaseFragment implements View.OnClickListener, DeqVehicleAdapter3.ExpiryDateListener {

	TextViewWithCustomFont registrationDateView;

	ListView vehicleListView;
	ArrayList<DeqVehicle> inputVehicles;
	ArrayList<DeqVehicle> vehicles;
	String selectedDate;
	int selectedPosition;
	ArrayList<Integer> selectedPositions;
	ArrayList<String> selectedDates;
	ArrayList<DeqVehicle> selectedVehicles;
	String initialSelection = "";
	TextViewWithCustomFont nextButton;

	/**
	 * The list is stored under "DEQ_VEHICLES_LIST", the key onCreate reads back.
	 */
	public static DeqVehicleExpiryDateFragment createWithVehicles(ArrayList<DeqVehicle> vehicles) {
		DeqVehicleExpiryDateFragment deqVehicleExpiryDateFragment = new DeqVehicleExpiryDateFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("DEQ_VEHICLES_LIST", vehicles);
		deqVehicleExpiryDateFragment.setArguments(args);
		return deqVehicleExpiryDateFragment;
	}

	private void openNextScreen() {
		// Passes the index-aligned vehicle and date lists built by onExpiryDateSet.
		DeqTermsFragment fragment = DeqTermsFragment.newInstance(selectedVehicles, selectedDates);
		ActivityUiManager.getInstance().showFragment(fragment, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.registration_date: {
				FragmentManager fm = getFragmentManager();
				DeqRegistrationDateDialog deqRegistrationDateDialog = new DeqRegistrationDateDialog();
				deqRegistrationDateDialog.show(fm, "deq_registration_date");
				break;
			}
			case R.id.next_screen: {
				openNextScreen();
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
			inputVehicles = bundle.getParcelableArrayList("DEQ_VEHICLES_LIST");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.deq_vehicle_expirydate_page, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The registration date view is hidden while paused and shown again in onResume.
		registrationDateView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		registrationDateView.setVisibility(View.VISIBLE);
		parentActivity.showNavBar();
		refreshEnabled = false;
		parentActivity.showBackButton();
		parentActivity.hideSearchButton();
		parentActivity.hideMenuButton();
		parentActivity.hideTabBar();
		parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		registrationDateView = (TextViewWithCustomFont) view.findViewById(R.id.registration_date);
		registrationDateView.setOnClickListener(this);

		// New lists are made on each view creation, so earlier selections are dropped when the
		// view is rebuilt.
		selectedPositions = new ArrayList<>();
		selectedDates = new ArrayList<>();
		selectedVehicles = new ArrayList<>();


		parentActivity.hideTabBar();

		setupVehicleList();
	}

	private void setupVehicleList() {

		vehicles = RucUtils.sortVehicles(inputVehicles);
		vehicleListView = (ListView) getView().findViewById(R.id.vehicle_list);
		DeqVehicleAdapter3 adapter = new DeqVehicleAdapter3(getActivity(), vehicles, initialSelection);
		adapter.setExpiryListener(this);
		vehicleListView.setAdapter(adapter);
		ActivityUiManager.getInstance().hideProgressDialog();

		nextButton = (TextViewWithCustomFont) getView().findViewById(R.id.next_screen);
		// initialSelection is never reassigned in this class, so the Next button starts disabled
		// until the first date is set.
		if (initialSelection.equals("")) {
			nextButton.setEnabled(false);
		}
		nextButton.setOnClickListener(this);

	}

	@Override
	protected String getFragmentDisplayName() {
		return "EMISSION TESTING";
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void onExpiryDateSet(int position, String expiryDate) {
		System.out.println("position is :" + position);
		// Any picked date enables the Next button.
		nextButton.setEnabled(true);
		selectedDate = expiryDate;
		selectedPosition = position;
		selectedPositions.add(selectedPosition);
		// Each vehicle is listed once and a later date replaces its earlier one, so selectedVehicles
		// and selectedDates stay index-aligned. selectedPositions records every call, repeats included.
		if (!selectedVehicles.contains(vehicles.get(position))) {
			selectedDates.add(selectedDate);
			selectedVehicles.add(vehicles.get(position));
		} else {
			selectedDates.set(selectedVehicles.indexOf(vehicles.get(position)), selectedDate);
		}
	}
}
