/*
 * Shows the vehicles a DEQ device is enrolled with, in a dialog that can only be closed by its
 * dismiss button. newInstance puts the vehicle list into the fragment arguments. onViewCreated
 * reads it back, removes duplicates and binds it to a DeqVehicleAdapter, and onResume widens the
 * window to full screen width. Closing the dialog also clears the back stack and shows a new
 * DeqVehicleListFragment.
 */
package com.evvivan.ruc.deq;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

/*
 * DEQ device view dialog which shows the vehicles to which the DEQ device is enrolled
 */

public class DeqEnrolledVehiclesDialog extends DialogFragment implements View.OnClickListener {

	ListView vehiclesList;
	TextViewWithCustomFont dismissButton;
	private ArrayList<DeqVehicle> vehicles;

	public static DeqEnrolledVehiclesDialog newInstance(ArrayList<DeqVehicle> vehicles) {
		DeqEnrolledVehiclesDialog df = new DeqEnrolledVehiclesDialog();
		Bundle bundle = new Bundle();
		// Keeping the list in the arguments Bundle, not only in a field, lets it survive the
		// fragment being recreated; onViewCreated reads it back under the same key.
		bundle.putParcelableArrayList("DEQ_VEHICLE_LIST", vehicles);

		df.setArguments(bundle);
		df.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return df;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.enrolled_view_dismiss_btn:
				this.getDialog().dismiss();
				// Clears the back stack through ActivityUiManager first and only then shows a
				// fresh DeqVehicleListFragment.
				ActivityUiManager.getInstance().clearBackStack();
				DeqVehicleListFragment df = new DeqVehicleListFragment();
				ActivityUiManager.getInstance().showFragment(df,true);
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back press is ignored; the dialog closes only through its dismiss button
		return new Dialog(getActivity(),getTheme())
		{
			@Override
			public void onBackPressed(){
			}

		};
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.deq_enrolled_vehicle_dialog, container);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
																								.WRAP_CONTENT);
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle icicle) {
		// The vehicles field is assigned only here, so on each new instance it starts null and the
		// list is taken from the arguments.
		if (vehicles == null) {

			vehicles = getArguments().getParcelableArrayList("DEQ_VEHICLE_LIST");
		}
		dismissButton = (TextViewWithCustomFont) view.findViewById(R.id.enrolled_view_dismiss_btn);
		dismissButton.setOnClickListener(this);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Outside touches and cancel requests are both turned off, matching the ignored back press
		// in onCreateDialog.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);

		// removeDuplicates' result is not used, so any change happens in place.
		RucUtils.removeDuplicates(vehicles);

		vehiclesList = (ListView) view.findViewById(R.id.enrolled_vehicles_list);
		DeqVehicleAdapter adapter = new DeqVehicleAdapter(vehicles,getActivity());
		vehiclesList.setAdapter(adapter);
	}
}
