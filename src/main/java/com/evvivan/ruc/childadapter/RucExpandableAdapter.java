/*
 * Builds the rows of an expandable vehicle list. Each group header shows year, make and model with
 * an up or down arrow. The single child row is built fresh on every call by one of four builders,
 * chosen from the stored state id and then, inside each builder, from the stored account type or
 * device type. The builders read a VehicleInfo from the shared vehicles list by group position and
 * write money to two decimals, fuel in gallons and miles into the inflated layout; several also
 * pass the mileage split to updateProgressBar for a ring chart. Some branches also read the
 * OdometerInfo table, match its row to the vehicle by position, and show the previous reading, a
 * submit confirmation and a button that opens the manual odometer screen for that VIN.
 */
package com.evvivan.ruc.childadapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.rucdbobjects.OdometerInfo;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;
import com.evvivan.ruc.ui.ManualOdometerFragment;
import com.evvivan.ruc.ui.RUCRUCFragment;

import java.util.List;

// Expandable list of vehicles; each vehicle group has a single detail row whose
// layout depends on the configured state id and account/device type.

public class RucExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	/**
	 * Source of the preferences read by the child builders and getGroupView, and of the resources
	 * used by updateProgressBar.
	 */
	Context context;
	/**
	 * Owning screen: its activity supplies the layout inflater, and info-icon clicks end in its
	 * showInfo method.
	 */
	RUCRUCFragment fragment;
	/**
	 * Backing list for the groups. Group position n maps to the vehicle at index n, and every
	 * builder and getGroupView look it up the same way.
	 */
	List<VehicleInfo> vehicles;
	/**
	 * Overwritten from the stored preferences on each getChildView call, so a changed setting
	 * takes effect the next time a child row is built.
	 */
	int stateId;
	/**
	 * Refilled by a full table query each time an odometer-aware row is built. Entries are read by
	 * group position, so the table must hold a row at every position being shown, in the same
	 * order as the vehicles.
	 */
	List<OdometerInfo> odometerEntries;
	/**
	 * Only stores the three references; nothing is queried or inflated until the list asks for
	 * views.
	 */
	public RucExpandableAdapter(Context context,
								List<VehicleInfo> vehicles, RUCRUCFragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.vehicles = vehicles;
	}


	/**
	 * Switches between the odometer prompt and a confirmation for one vehicle, using the odometer
	 * row at the same index. A submission counts as confirmed when the current timestamp is
	 * present and differs from the previous one: current "T2" with previous "T1" or null shows the
	 * confirmation with T2, while equal timestamps or a null current timestamp show the prompt.
	 * The confirmation view is only ever made visible here, never hidden, so in the prompt case it
	 * keeps the visibility set in the layout.
	 */
	private void bindOdometerConfirm(View childView, int groupPosition) {
		TextView odometerConfimView = (TextView) childView
				.findViewById(R.id.odometer_confirm_info_text);
		// The whole table is queried again on every bind, so the row reflects the latest stored
		// submission each time the child is redrawn.
		odometerEntries = DatabaseManager.getInstance().query(OdometerInfo.class, null);
		TextView odometerinfoView = (TextView) childView
				.findViewById(R.id.update_odometer_text);
		String curTimestamp=odometerEntries.get(groupPosition).currentOdometerTimestamp;
		String prevTimestamp=odometerEntries.get(groupPosition).previousOdometerTimestamp;

		// The null check comes first because a null current timestamp means nothing has been
		// submitted, and calling equals on null would throw.
		if (curTimestamp!=null&&!curTimestamp.equals(prevTimestamp)) {
			odometerinfoView.setVisibility(View.GONE);
			odometerConfimView.setVisibility(View.VISIBLE);
			odometerConfimView.setText("Confirmed! Your odometer has been submitted on "+curTimestamp);

		} else {
			odometerinfoView.setVisibility(View.VISIBLE);

		}


	}

	/**
	 * Builds the detail row for state id 6 and picks the layout from the stored account type id.
	 * Type 2 gets the plain row, type 1 gets the advanced row with out-of-state miles and the ring
	 * chart, and any other value gets the odometer row. The childView argument is always replaced
	 * by a fresh inflation, so a recycled view is never reused.
	 */
	private View createCalibrationChildView(View childView,
											LayoutInflater infalInflater, int groupPosition, int childPosition) {
		int userTypeId = PreferencesStore.getInstance(context).getAccountTypeId();
		if (userTypeId == 2)
		{
			// Labels are set in code on top of the shared layout, so the same layout can carry
			// different wording in other builders.
			childView = infalInflater.inflate(R.layout.ruc_child_row_calif, null);

			TextView billableSubType = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_label);
			billableSubType.setText("Chargeable Miles");

			TextView mbufSubType = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_);

			mbufSubType.setText("RUC");

			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);

			TextView taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);

			TextView mbuf_Total = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			TextView vehicle_mileage_cost = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_Rebate = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);

			// The rebate is shown as a magnitude with no sign, so -4.2 and 4.2 both read "$4.20".
			VehicleInfo vehicle = vehicles.get(groupPosition);
			vehicle_mileage_cost.setText("$"+String.format("%.2f",vehicle.mileageCost));
			String cost = String.format("%.2f",Math.abs(vehicle.fuelRebate));

			fuel_Rebate.setText("" + "$"+cost);
			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");

			// Concatenating the value prints it unrounded, so 12.0 shows "12.0 mi." and 12.35
			// shows "12.35 mi.".
			taxable_Miles.setText(vehicle.taxableMiles + " mi.");

			// The sign is written separately and the magnitude is rounded to cents, so -3.5f shows
			// "-$3.50"; zero and null both end as "$0.00", and the zero check runs after the sign
			// branch so it wins.
			if(vehicle.netRuc!=null)
			{	if (vehicle.netRuc< 0) {
				mbuf_Total.setText("-$"+String.format("%.2f", Math.abs(vehicle.netRuc)));
			}
			else
			{
				mbuf_Total.setText("$"+String.format("%.2f", Math.abs(vehicle.netRuc)));
			}
				if(vehicle.netRuc==0.00f)
				{
					mbuf_Total.setText("$0.00");
				}

			}else
			{
				mbuf_Total.setText("$0.00");
			 	}
		}
		else if (userTypeId == 1)
		{

			// The advanced layout adds the out-of-state mileage field and the ring chart to the
			// fields of the plain row.
			childView = infalInflater
					.inflate(R.layout.ruc_child_row_calif_advanced, null);

			TextView outOfStateMiles = (TextView) childView
					.findViewById(R.id.second_level_right_parameter_stat);

			outOfStateMiles.setText("Out of State Miles");

			TextView billableSubType = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_label);
			billableSubType.setText("Chargeable Miles");

			TextView mbufSubType = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_);

			mbufSubType.setText("RUC");

			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);

			TextView taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);

			TextView not_taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_right_parameter_value);

			TextView mbuf_Total = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			ProgressBar progressBar = (ProgressBar) childView
					.findViewById(R.id.progressbar_scores_ruc);

			TextView vehicle_mileage_cost = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_Rebate = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);

			VehicleInfo vehicle = vehicles.get(groupPosition);
			vehicle_mileage_cost.setText("$"+String.format("%.2f",vehicle.mileageCost));
			String cost = String.format("%.2f",Math.abs(vehicle.fuelRebate));


			fuel_Rebate.setText("" + "$"+cost);
			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");

			taxable_Miles.setText(vehicle.taxableMiles + " mi.");

			// Out-of-state miles are rounded to one decimal, so 3.46 shows "3.5 mi.".
			not_taxable_Miles.setText(String.format("%.1f", vehicle.nonTaxableMiles) + " mi.");

			if(vehicle.netRuc!=null)
			{
			if (vehicle.netRuc< 0) {
				mbuf_Total.setText("-$"+String.format("%.2f", Math.abs(vehicle.netRuc)));
			}
			else
			{
				mbuf_Total.setText("$"+String.format("%.2f", Math.abs(vehicle.netRuc)));
			}if(vehicle.netRuc==0.00f)
			{
				mbuf_Total.setText("$0.00");
			}

			}else
			{
				mbuf_Total.setText("$0.00");
			}
			int total=(int) (vehicle.taxableMiles + vehicle.nonTaxableMiles);


			// The ring shows the chargeable share of all miles; see updateProgressBar for how the
			// two values become drawable and progress.
			updateProgressBar(total, vehicle.taxableMiles , vehicle.nonTaxableMiles, progressBar);


		} else {


			// Any other account type gets the odometer layout. It adds the previous reading, the
			// info icon for a zero or missing charge, the submission confirmation and the
			// manual-entry button.
			childView = infalInflater.inflate(
					R.layout.ruc_colorado_childrow, null);
			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);


			TextView taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);
			TextView mbufTotalLabel = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_);

			TextView mbuf_Total = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			TextView vehicle_mileage_cost = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_Rebate = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);

			VehicleInfo vehicle = vehicles.get(groupPosition);
			// The odometer row is taken from the same index as the vehicle, so the table and the
			// vehicles list have to line up by position.
			odometerEntries = DatabaseManager.getInstance().query(OdometerInfo.class,null);

			String prevTimestamp=odometerEntries.get(groupPosition).previousOdometerTimestamp;
			// Only the text before the first space of the previous timestamp is shown: "A B" shows
			// "A"; a missing timestamp shows as empty.
			String parts[] = (prevTimestamp != null ? prevTimestamp : "").split(" ");

			TextView prevOdometerinfoView = (TextView) childView
					.findViewById(R.id.previous_odometer_info_display);
			prevOdometerinfoView.setText("Your odometer was "+ odometerEntries.get(groupPosition).previousOdometer + " on " + parts[0]);

			vehicle_mileage_cost.setText("$"+String.format("%.2f",vehicle.mileageCost));
			String cost = String.format("%.2f",Math.abs(vehicle.fuelRebate));


			fuel_Rebate.setText("" + "$"+cost);
			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");

			taxable_Miles.setText(vehicle.taxableMiles + " mi.");
			mbufTotalLabel.setText("RUC");

			if(vehicle.netRuc!=null)
			{
			if (vehicle.netRuc < 0) {
				mbuf_Total.setText("-$"+ String.format("%.2f", Math.abs(vehicle.netRuc)));
			}  else
			{
				mbuf_Total.setText("$"+ String.format("%.2f", Math.abs(vehicle.netRuc)));
			}

				// Only a net charge of exactly zero, or a missing one, shows the info icon and
				// wires it to this adapter's onClick. Any other value leaves the icon as the
				// layout declares it.
				if(vehicle.netRuc ==0.00f)
				{
					mbuf_Total.setText("$0.00");
					childView.findViewById(R.id.info_icon).setVisibility(View.VISIBLE);
					childView.findViewById(R.id.info_icon).setOnClickListener(this);

				}



			}else
			{
				mbuf_Total.setText("$0.00");
				childView.findViewById(R.id.info_icon).setVisibility(View.VISIBLE);
				childView.findViewById(R.id.info_icon).setOnClickListener(this);

			}

			// Runs after the layout is filled, because it switches the prompt and confirmation
			// views inside this same row.
			bindOdometerConfirm(childView,groupPosition);
			Button enterVehicleDetails = (Button) childView
					.findViewById(R.id.btn_enter_mileage);
			// The listener keeps groupPosition and reads the vehicle only when clicked, so it
			// opens the manual odometer screen for whichever VIN sits at that position at click
			// time.
			enterVehicleDetails.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {

					ManualOdometerFragment manualFragment = ManualOdometerFragment.newInstance(vehicles.get(groupPosition).vin);

					ActivityUiManager.getInstance().showFragment(manualFragment, true);
				}
			});





		}
		return childView;
	}

	/**
	 * Builds the detail row for state id 999 and picks the layout from the stored device type: 1
	 * or 2 gets the full row with non-billable miles and the ring chart, and anything else gets
	 * the basic row. Unlike the other builders, the total here is computed as mileage cost plus
	 * fuel rebate instead of being read from netRuc.
	 */
	private View createBasicChildView(View childView,
									  LayoutInflater infalInflater, int groupPosition, int childPosition) {
		int type = PreferencesStore.getInstance(context).getDeviceType();

		if((type == 1)|| (type == 2)) {
			childView = infalInflater.inflate(R.layout.ruc_child_row, null);

			TextView taxableMileString = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_label);

			taxableMileString.setText("Billable Miles");

			TextView fuelTaxCredit = (TextView) childView
					.findViewById(R.id.fuel_tax_value);

			fuelTaxCredit.setText("Fuel tax credit");
			TextView nontaxableMileString = (TextView) childView
					.findViewById(R.id.second_level_right_parameter_stat);

			nontaxableMileString.setText("Non Billable Miles");

			TextView mbufString = (TextView) childView
					.findViewById(R.id.left_top_stat);

			mbufString.setText("Mileage-Based User Fees”");

			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView vehicle_amount = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);
			TextView second_level_left_parameter_label = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);

			TextView second_level_right_parameter_value_ = (TextView) childView
					.findViewById(R.id.second_level_right_parameter_value);



			TextView third_level_right_parameter_value_ = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);



			TextView fourth_level_right_parameter_value_ = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			TextView mbufNewString = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_);

			mbufNewString.setText("MBUF Total");

			ProgressBar progressBar = (ProgressBar) childView
					.findViewById(R.id.progressbar_scores_ruc);

			// percentage total box
			TextView percentage = (TextView) childView
					.findViewById(R.id.percentage_middle_scores_ruc);

			childView.findViewById(R.id.donut);

			VehicleInfo vehicle = vehicles.get(groupPosition);



			vehicle_amount.setText("$" +String.format("%.2f",vehicle.mileageCost));



			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");


			// Both mileage values are rounded to one decimal, so 12.34 shows "12.3 mi.".
			second_level_left_parameter_label.setText(String.format("%.1f", vehicle.taxableMiles)+" mi.");

			second_level_right_parameter_value_.setText(String.format("%.1f", vehicle.nonTaxableMiles)+" mi.");

			String fuelRebate ="$"+String.format("%.2f",Math.abs(vehicle.fuelRebate));
			third_level_right_parameter_value_.setText("" + fuelRebate);
			// The sign of the total goes before the dollar sign. Mileage cost 5.00 with rebate
			// -7.25 sums to -2.25 and shows "-$2.25", while the rebate line above shows "$7.25". A
			// sum of exactly zero shows "$0.00".
			if(vehicle.mileageCost+vehicle.fuelRebate<0)
			{
				fourth_level_right_parameter_value_.setText("-$" + String.format("%.2f",Math.abs(vehicle.mileageCost+vehicle.fuelRebate)));
			}
			else if(vehicle.mileageCost+vehicle.fuelRebate>0)
			{
				fourth_level_right_parameter_value_.setText("$" + String.format("%.2f",Math.abs(vehicle.mileageCost+vehicle.fuelRebate)));
			}else
			{
				fourth_level_right_parameter_value_.setText("$0.00");
			}
			// The total is truncated to whole miles, so 12.3 plus 4.5 gives 16.
			int total=(int) (vehicle.taxableMiles + vehicle.nonTaxableMiles);

			updateProgressBar(total, vehicle.taxableMiles , vehicle.nonTaxableMiles, progressBar);


		} else {

			// The basic layout has no non-billable field and no ring chart, so only billable miles
			// and the money fields are filled.
			childView = infalInflater.inflate(R.layout.ruc_child_row_basic,
					null);

			TextView taxableMileString = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_label);

			taxableMileString.setText("Billable Miles");

			TextView fuelTaxCredit = (TextView) childView
					.findViewById(R.id.fuel_tax_value);

			fuelTaxCredit.setText("Fuel tax credit");


			TextView mbufString = (TextView) childView
					.findViewById(R.id.left_top_stat);

			mbufString.setText("Mileage-Based User Fees”");

			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView vehicle_amount = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);
			TextView second_level_left_parameter_label = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);



			TextView third_level_right_parameter_value_ = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);



			TextView fourth_level_right_parameter_value_ = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			TextView mbufNewString = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_);

			mbufNewString.setText("MBUF Total");

			VehicleInfo vehicle = vehicles.get(groupPosition);

			vehicle_amount.setText("$" +String.format("%.2f",vehicle.mileageCost));


			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed) + " gal.");

			// Here billable miles print the raw value, not the one-decimal format used in the full
			// row.
			second_level_left_parameter_label.setText(vehicle.taxableMiles + " mi.");

			String fuelRebate ="$" + String.format("%.2f",Math.abs(vehicle.fuelRebate));
			third_level_right_parameter_value_.setText("" + fuelRebate);
			if(vehicle.mileageCost+vehicle.fuelRebate<0)
			{
				fourth_level_right_parameter_value_.setText("-$" + String.format("%.2f",Math.abs(vehicle.mileageCost+vehicle.fuelRebate)));
			}
			else if(vehicle.mileageCost+vehicle.fuelRebate>0)
			{
				fourth_level_right_parameter_value_.setText("$" + String.format("%.2f",Math.abs(vehicle.mileageCost+vehicle.fuelRebate)));
			}else
			{
				fourth_level_right_parameter_value_.setText("$0.00");
			}

		}
		return childView;

	}

	/**
	 * Builds the detail row for state id 38. Account type 1 gets the full row with both mileage
	 * values, the net charge written to two views and the ring chart. Every other account type
	 * gets the basic row.
	 */
	private View createSimpleChildView(View childView,
									   LayoutInflater infalInflater, int groupPosition, int childPosition) {


		int userTypeId = PreferencesStore.getInstance(context).getAccountTypeId();

		if (userTypeId == 1)
		{
		    childView = infalInflater.inflate(R.layout.ruc_child_row, null);


		    TextView vehicle_name = (TextView) childView
				    .findViewById(R.id.vehicle_name_ruc);

		    TextView vehicle_amount = (TextView) childView
				    .findViewById(R.id.mileage_value);

		    TextView fuel_cost_value = (TextView) childView
				    .findViewById(R.id.fuel_cost_value);
		    TextView l_parameter_value_ = (TextView) childView
				    .findViewById(R.id.second_level_left_parameter_value);

		    TextView r_parameter_value_ = (TextView) childView
				    .findViewById(R.id.second_level_right_parameter_value);



		    TextView fuel_parameter_value = (TextView) childView
				    .findViewById(R.id.third_level_right_parameter_value);



		    TextView mbuf_parameter_value = (TextView) childView
				    .findViewById(R.id.fourth_level_right_parameter_value);

		    TextView mbuf_Total = (TextView) childView
				    .findViewById(R.id.fourth_level_right_parameter_value_);

		    ProgressBar progressBar = (ProgressBar) childView
				    .findViewById(R.id.progressbar_scores_ruc);

		    // percentage total box
		    TextView percentage = (TextView) childView
				    .findViewById(R.id.percentage_middle_scores_ruc);

		    childView.findViewById(R.id.donut);

		    VehicleInfo vehicle = vehicles.get(groupPosition);

		    vehicle_name.setText("VIN: " + vehicle.vin);

		    vehicle_amount.setText("$" + String.format("%.2f",vehicle.mileageCost));

		    fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
				    + " gal.");

		    l_parameter_value_.setText(String.format("%.1f", vehicle.taxableMiles) + " mi.");
		    r_parameter_value_.setText(String.format("%.1f", vehicle.nonTaxableMiles) + " mi.");


		    String fuelRebate ="$" + String.format("%.2f",Math.abs(vehicle.fuelRebate));
		    fuel_parameter_value.setText("" + fuelRebate);
		    // One string serves both views: null gives "$0.00", -1.5 gives "-$1.50" and 2 gives
		    // "$2.00". Zero already formats as "$0.00" through the non-negative branch, so no
		    // separate zero check is made.
		    String mbufText = vehicle.netRuc == null ? "$0.00" : (vehicle.netRuc < 0 ? "-$" : "$") + String.format("%.2f", Math.abs(vehicle.netRuc));
		    mbuf_parameter_value.setText(mbufText);
			mbuf_Total.setText(mbufText);
			int total=(int) (vehicle.taxableMiles + vehicle.nonTaxableMiles);

			updateProgressBar(total, vehicle.taxableMiles , vehicle.nonTaxableMiles, progressBar);
	    }
		else
		{

			// Other account types get the basic layout, which has no non-taxable miles field and
			// no ring chart.
			childView = infalInflater.inflate(R.layout.ruc_child_row_basic,
					null);


			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);


			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);
			TextView l_parameter_value_ = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);

			TextView mbuf_Total = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			TextView vehicle_amount = (TextView) childView
					.findViewById(R.id.mileage_value);
			TextView fuel_Rebate = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);

			VehicleInfo vehicle = vehicles.get(groupPosition);
			vehicle_amount.setText("$"+String.format("%.2f",vehicle.mileageCost));
			String cost = String.format("%.2f",Math.abs(vehicle.fuelRebate));


			fuel_Rebate.setText("" + "$"+cost);
			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");

			l_parameter_value_.setText(vehicle.taxableMiles + " mi.");

			mbuf_Total.setText("$"+String.format("%.2f",vehicle.netRuc));

		}

		return childView;

	}

	/**
	 * Hands the recycled view to a builder, which always replaces it with a fresh inflation. Only
	 * an unlisted state id returns the passed-in view unchanged, and that view may be null.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View childView, ViewGroup parent) {

		LayoutInflater infalInflater = (LayoutInflater) fragment
				.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The state id is read through the ActivityUiManager context, while the builders read the
		// account and device types through this adapter's context.
		stateId =PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getStateId();

		// the configured state id selects which detail row is built
		switch (stateId) {

			case 38:
				childView = createSimpleChildView(childView, infalInflater,
						groupPosition, childPosition);
				break;
			case 6:
				childView = createCalibrationChildView(childView, infalInflater,
						groupPosition, childPosition);
				break;

			case 5:
				childView = createRoadChargeChildView(childView, infalInflater,
						groupPosition, childPosition);
				break;
			case 999:
				childView = createBasicChildView(childView, infalInflater,
						groupPosition, childPosition);
				break;

			// Any other state id builds nothing and returns the view the list passed in.
			default:
				break;

		}

		return childView;
	}

	/**
	 * No child object is exposed; a child row's content comes straight from the vehicle at the
	 * group position.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	/**
	 * Ids are plain positions, so they shift whenever the list changes; hasStableIds reports false
	 * to match.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Each vehicle has exactly one detail row, so the list only ever asks for child position 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	/**
	 * Returns the same VehicleInfo object that the builders read for that position.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return vehicles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return vehicles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	/**
	 * Child rows cannot be selected; interaction inside a row goes through the info icon and the
	 * manual-entry button.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Inflates a new header on every call instead of reusing convertView. The title is year, make
	 * and model joined by single spaces.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		int userTypeId = PreferencesStore.getInstance(context).getAccountTypeId();

		LayoutInflater layoutInflater = (LayoutInflater) fragment.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		convertView = layoutInflater.inflate(R.layout.ruc_group_row, null);

		TextView vehicle_name = (TextView) convertView
				.findViewById(R.id.vehicle_name_ruc_row);

		VehicleInfo vehcle = vehicles.get(groupPosition);

		vehicle_name.setText(vehcle.year + " " + vehcle.make + " "
				+ vehcle.model);

		// The arrow points up while the group is expanded and down otherwise, so it is set again
		// on every redraw.
		if (isExpanded) {
			((ImageView) convertView.findViewById(R.id.image_expand_ruc_row)).setImageResource(R.drawable.ic_blue_uparrow);

		} else {
			((ImageView) convertView.findViewById(R.id.image_expand_ruc_row)).setImageResource(R.drawable.ic_blue_downarrow);
		}

		return convertView;
	}
	/**
	 * Only the info icons register this adapter as their click listener. A click on one asks the
	 * owning fragment to show its info, and any other id is ignored.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.info_icon:
				fragment.showInfo();
				break;

		}

	}

	/**
	 * Adds nothing to the base behaviour on expansion.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	/**
	 * Builds the detail row for state id 5 with the same account-type split as the other builders.
	 * Type 2 gets the plain row with the layout's own labels, and type 1 gets the advanced row
	 * with non-taxable miles and the ring chart. Any other value gets the plain row again, with
	 * the total relabelled "Road Charge" and the info icon shown for a zero or missing charge.
	 * This builder reads no odometer data.
	 */
	private View createRoadChargeChildView(View childView, LayoutInflater inflater, int groupPosition, int childPosition)
	{
		int userTypeId = PreferencesStore.getInstance(context).getAccountTypeId();
		if (userTypeId == 2)
		{
			childView = inflater.inflate(R.layout.ruc_child_row_calif, null);

			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);

			TextView taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);

			TextView mbuf_Total = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			TextView vehicle_mileage_cost = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_Rebate = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);

			VehicleInfo vehicle = vehicles.get(groupPosition);
			vehicle_mileage_cost.setText("$" + String.format("%.2f",vehicle.mileageCost));
			String cost = String.format("%.2f",Math.abs(vehicle.fuelRebate));


			fuel_Rebate.setText("" + "$" + cost);
			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");

			taxable_Miles.setText(vehicle.taxableMiles + " mi.");

			if (vehicle.netRuc != null) {
				if (vehicle.netRuc < 0) {
					mbuf_Total.setText("-$" + String.format("%.2f", Math.abs(vehicle.netRuc)));
				} else {
					mbuf_Total.setText("$" + String.format("%.2f", Math.abs(vehicle.netRuc)));
				}
				if (vehicle.netRuc == 0.00f) {
					mbuf_Total.setText("$0.00");
				}

			} else {
				mbuf_Total.setText("$0.00");
			}
		}
		else if (userTypeId == 1)
		{

			childView = inflater
					.inflate(R.layout.ruc_child_row_calif_advanced, null);

			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);



			TextView taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);

			TextView not_taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_right_parameter_value);

			TextView mbuf_Total = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			ProgressBar progressBar = (ProgressBar) childView
					.findViewById(R.id.progressbar_scores_ruc);

			TextView vehicle_mileage_cost = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_Rebate = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);

			VehicleInfo vehicle = vehicles.get(groupPosition);
			vehicle_mileage_cost.setText("$" + String.format("%.2f",vehicle.mileageCost));
			String cost = String.format("%.2f",Math.abs(vehicle.fuelRebate));


			fuel_Rebate.setText("" + "$" + cost);
			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");

			taxable_Miles.setText(vehicle.taxableMiles + " mi.");

			not_taxable_Miles.setText(String.format("%.1f", vehicle.nonTaxableMiles)
					+ " mi.");

			if (vehicle.netRuc != null) {
				if (vehicle.netRuc < 0) {
					mbuf_Total.setText("-$" + String.format("%.2f", Math.abs(vehicle.netRuc)));
				} else {
					mbuf_Total.setText("$" + String.format("%.2f", Math.abs(vehicle.netRuc)));
				}
				if (vehicle.netRuc == 0.00f) {
					mbuf_Total.setText("$0.00");
				}

			} else {
				mbuf_Total.setText("$0.00");
			}
			int total = (int) (vehicle.taxableMiles + vehicle.nonTaxableMiles);

			updateProgressBar(total, vehicle.taxableMiles,
					vehicle.nonTaxableMiles, progressBar);


		} else {


			childView = inflater.inflate(
					R.layout.ruc_child_row_calif, null);
			TextView vehicle_name = (TextView) childView
					.findViewById(R.id.vehicle_name_ruc);

			TextView fuel_cost_value = (TextView) childView
					.findViewById(R.id.fuel_cost_value);


			TextView taxable_Miles = (TextView) childView
					.findViewById(R.id.second_level_left_parameter_value);
			TextView mbufTotalLabel = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_);

			TextView mbuf_Total = (TextView) childView
					.findViewById(R.id.fourth_level_right_parameter_value_);

			TextView vehicle_mileage_cost = (TextView) childView
					.findViewById(R.id.mileage_value);

			TextView fuel_Rebate = (TextView) childView
					.findViewById(R.id.third_level_right_parameter_value);

			VehicleInfo vehicle = vehicles.get(groupPosition);
			vehicle_mileage_cost.setText("$" + String.format("%.2f",vehicle.mileageCost));
			String cost = String.format("%.2f",Math.abs(vehicle.fuelRebate));


			fuel_Rebate.setText("" + "$" + cost);
			vehicle_name.setText("VIN: " + vehicle.vin);

			fuel_cost_value.setText(String.format("%.2f", vehicle.fuelConsumed)
					+ " gal.");

			taxable_Miles.setText(vehicle.taxableMiles + " mi.");
			mbufTotalLabel.setText("Road Charge");

			// In this branch a zero or null total also shows the info icon, and its clicks reach
			// fragment.showInfo through onClick.
			if (vehicle.netRuc != null) {
				if (vehicle.netRuc < 0) {
					mbuf_Total.setText("-$" + String.format("%.2f", Math.abs(vehicle.netRuc)));
				} else {
					mbuf_Total.setText("$" + String.format("%.2f", Math.abs(vehicle.netRuc)));
				}

				if (vehicle.netRuc == 0.00f) {
					mbuf_Total.setText("$0.00");
					childView.findViewById(R.id.info_icon).setVisibility(
							View.VISIBLE);
					childView.findViewById(R.id.info_icon).setOnClickListener(
							this);

				}

			} else {
				mbuf_Total.setText("$0.00");
				childView.findViewById(R.id.info_icon).setVisibility(
						View.VISIBLE);
				childView.findViewById(R.id.info_icon).setOnClickListener(this);

			}
		}
		return childView;

	}

	/**
	 * Shows the taxable share of all miles as a ring. Both mileage values are multiplied by 10 so
	 * that tenths of a mile become whole progress units. The drawable and the progress are then
	 * chosen by which shares are non-zero.
	 */
	public void updateProgressBar(int total, Float taxableMiles, Float nonTaxableMiles, ProgressBar progressBar) {
		final Resources resources =context.getResources();
		progressBar.getProgressDrawable().getBounds();
		// Makes the bar visible whatever visibility the layout gives it.
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		Float scaledTotal =10*(taxableMiles +nonTaxableMiles);
		Float scaledTaxable=10* taxableMiles;
		Float scaledNonTaxable=10*nonTaxableMiles;
		// A scaled total that truncates to 0, meaning under 0.1 miles in all such as 0.05, gets
		// the neutral drawable and no progress.
		if (scaledTotal.intValue() == 0) {
			progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_ruc_neither));
			progressBar.setProgress(0);

		} else if ((scaledTaxable.floatValue()> 0.00) && (scaledNonTaxable.floatValue()== 0.0)) {
			// Only taxable miles: a full ring, drawn by setting progress to 100. This relies on
			// the bar's max, which is 100 on a ProgressBar unless the layout sets another value.
			progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_ruc));
			progressBar.setProgress(100);

		} else if (scaledTaxable.floatValue() == 0.0 && scaledNonTaxable > 0.0) {

			// Only non-taxable miles: the plain drawable with an empty ring.
			progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_ruc_plain));
			progressBar.setProgress(0);

		} else {

			// Mixed miles: 12.3 taxable and 4.5 non-taxable give a max of 168 and progress of 123,
			// so about 73 percent of the ring is filled.
			progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_ruc));
			progressBar.setProgress(0);
			progressBar.setMax(scaledTotal.intValue());
			progressBar.setProgress(scaledTaxable.intValue());
		}
	}
}
