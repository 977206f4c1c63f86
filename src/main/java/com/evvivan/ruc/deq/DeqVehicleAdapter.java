/*
 * Fills a ListView with one row per DeqVehicle, showing its name and license plate. The list and
 * context are stored as given. getView inflates deq_enrolled_dialog_row only when no recycled row
 * is offered, then sets the two text fields for that position.
 */
package com.evvivan.ruc.deq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

public class DeqVehicleAdapter extends BaseAdapter
{
	Context				context;

	ArrayList<DeqVehicle> vehicles;

	public DeqVehicleAdapter(ArrayList<DeqVehicle> data,Context ctx)
	{

		context = ctx;
		vehicles = data;

	}

	@Override
	public int getCount()
	{
		return vehicles.size();
	}

	@Override
	public Object getItem(int position)
	{
		return vehicles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id stays tied to its vehicle only while the list
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView name;
		TextView licensePlate;
		if (convertView == null) { // if convertView != null then convertView
									// holds a view we can reuse
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent the row is inflated without a container. Reused rows keep the
			// same layout, so only the two texts need to be reset.
			convertView = inflater.inflate(R.layout.deq_enrolled_dialog_row, null);
		}
		name = (TextViewWithCustomFont) convertView.findViewById(R.id.deq_enrolled_vehicle_name);
		licensePlate = (TextViewWithCustomFont) convertView.findViewById(R.id.deq_vehicle_license_plate);
		
		name.setText(vehicles.get(position).name);
		licensePlate.setText(vehicles.get(position).licensePlateNo);
		return convertView;
	}

}
