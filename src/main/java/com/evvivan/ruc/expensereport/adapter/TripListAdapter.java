/*
 * Adapts a list of TripDetail to ListView rows, each showing the vehicle name, start time, end
 * time and distance of one trip. A row view handed back by the ListView is reused, and all four
 * texts are overwritten on every call.
 */
package com.evvivan.ruc.expensereport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.TripDetail;

import java.util.List;

public class TripListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; getCount and getItem read it directly, so it must not be
	 * null.
	 */
	private List<TripDetail> trips;

	public TripListAdapter(Context context, List<TripDetail> trips) {
		this.context = context;
		this.trips = trips;
	}
	
	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public Object getItem(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows carry no distinct ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// A new row is inflated only when the ListView has none to recycle.
			convertView = inflater.inflate(R.layout.expense_report_trip_item, null);
		}
		TextView vehicleName = (TextView) convertView.findViewById(R.id.exp_rpt_trip_item_vehicle);
		TextView startTime = (TextView) convertView.findViewById(R.id.exp_rpt_trip_item_start_time);
		TextView endTime = (TextView) convertView.findViewById(R.id.exp_rpt_trip_item_end_time);
		
		TextView milesValue = (TextView) convertView.findViewById(R.id.exp_rpt_trip_item_distance);
		
		// Every field is set below, so a recycled row shows none of the trip it displayed before.
		TripDetail trip = (TripDetail) getItem(position);
		
		vehicleName.setText(trip.vehicleName);
		startTime.setText(trip.startTime);
		milesValue.setText(trip.distance);
		endTime.setText(trip.endTime);
		
		
		return convertView;
	}

}
