/*
 * Shows vehicles as checkable rows and records each check by list position in a boolean array
 * sized when the adapter is built. A click flips both the array entry and the row, and
 * getSelectedVehicleIds joins the ids of the checked vehicles with commas. The form fragment reads
 * that string when generating a report.
 */
package com.evvivan.ruc.expensereport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.UserInfo;

import java.util.List;

public class VehicleListAdapter extends BaseAdapter {
	private List<UserInfo> vehicles;
	private Context context;
	/**
	 * Parallel to vehicles by index; its length is fixed at construction, so vehicles must not be
	 * null and the list must not grow afterwards.
	 */
	private boolean[] checkedStates;
	
	public VehicleListAdapter(Context context, List<UserInfo> vehicles)
	{
		this.context = context;
		this.vehicles = vehicles;
		this.checkedStates = new boolean[this.vehicles.size()];
	}
	
	@Override
	public int getCount() {
		return vehicles.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is ignored and a new row is inflated on every call, so the check state must
		// come from checkedStates rather than the view.
		View rowView = inflater.inflate(R.layout.expense_report_vehicle_adapter, null);
		CheckedTextView vehicleCheckBox = (CheckedTextView) rowView.findViewById(R.id.expense_report_vehicle_name);

		UserInfo item = vehicles.get(position);
		vehicleCheckBox.setText(item.vehicleName);
		// Restoring from the array keeps a vehicle checked when its row is rebuilt after
		// scrolling.
		vehicleCheckBox.setChecked(checkedStates[position]);
		vehicleCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckedTextView cv = (CheckedTextView) v;
				
				// The array and the view are changed together so the next rebuild of this row
				// agrees with what the user sees.
				if (cv.isChecked()) {
					checkedStates[position] = false;
					cv.setChecked(false);
				} else {
					checkedStates[position] = true;
					cv.setChecked(true);
				}

			}
		});
		return rowView;
	}
	
	public String getSelectedVehicleIds()
	{
		// For checks [true, false, true] on vehicles with ids 4, 9 and 6 the result is "4,6"; with
		// nothing checked it is "".
		StringBuffer buffer = new StringBuffer("");
		for(int i=0;i<checkedStates.length;i++)
		{
			if (checkedStates[i])
			{
				// A comma is written only before the second and later ids, so the string has no
				// leading or trailing comma.
				if (buffer.length() > 0)
				{
					buffer.append(",");
					buffer.append(vehicles.get(i).vehicleId);
				}else
					buffer.append(vehicles.get(i).vehicleId);
			}
		}
		return buffer.toString();
	}

}
