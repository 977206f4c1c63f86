/*
 * Fills a list of vehicles in which one row at a time shows a selected radio drawable and the
 * others show an unselected one. Callers set the marked row through selectedIndex, which getView
 * compares with each position. Each row shows the item's toString text, and touches pass through
 * without being consumed.
 */
package com.evvivan.ruc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class VehicleListAdapter extends ArrayAdapter implements
		View.OnTouchListener {

	/**
	 * Starts at 0, so the first row is shown as selected until a caller changes it.
	 */
	public int selectedIndex;

	Context context;

	List items;

	public VehicleListAdapter(Context context, int resource,
			int textViewResourceId, List items) {
		super(context, resource, textViewResourceId, items);
		selectedIndex = 0;
		this.context = context;
		this.items = items;

	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old mark until they
	 * are drawn again.
	 */
	public void setSelectedIndex(int position) {
		selectedIndex = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemvw = convertView;
		if (itemvw == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled convertView is reused; otherwise a new row is inflated with no parent.
			itemvw = inflater.inflate(R.layout.vehicle_item, null);
		}

		LinearLayout radio_button = (LinearLayout) itemvw
				.findViewById(R.id.radio_button);
		TextView text_vehicle_name = (TextView) itemvw
				.findViewById(R.id.text_vehicle_name);

		if (selectedIndex == position) {
			radio_button.setBackgroundResource(R.drawable.ic_small_radio_sel);
		} else {
			radio_button.setBackgroundResource(R.drawable.ic_small_radio_unsel);
		}

		text_vehicle_name.setText(items.get(position).toString());
		// ArrayAdapter reuses the non-null itemvw and fills the text view given in the constructor
		// with the item's text, so the returned view is the one prepared here.
		return super.getView(position, itemvw, parent);
	}

	// Touches are not consumed.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
