/*
 * Ties the map view to the fragment lifecycle and centres its map once both the map and a selected
 * vehicle exist. The map view gets onCreate, onResume, onPause and onDestroy from the matching
 * fragment callbacks; the map is requested again on each resume, and onMapReady stores it and
 * refreshes. The specials screen changes only the title and empty text through the two protected
 * getters.
 */
package com.evvivan.ruc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.fif.ui.MyMap;
import com.evvivan.ruc.fif.utility.MyLV;
import com.evvivan.ruc.rucdbobjects.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * The "Find it forward" screen opened from the home tiles: a map centred on the selected vehicle
 * above a list of places (name and address). Nothing fills the list, so it shows its empty text.
 */
public class RUCFIFFragment extends BaseFragment implements OnMapReadyCallback {

	private MyMap mapView;
	/**
	 * Null until onMapReady, so refreshData does nothing before the map is ready.
	 */
	private GoogleMap gMap;

	@Override
	protected String getFragmentDisplayName() {
		return getString(R.string.find_it_forward);
	}

	/**
	 * Overridden by the specials screen; read once, in onCreateView.
	 */
	protected int getEmptyTextId() {
		return R.string.fif_no_places;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fif, container, false);
		mapView = (MyMap) view.findViewById(R.id.fif_map);
		mapView.onCreate(savedInstanceState);
		TextView emptyView = (TextView) view.findViewById(R.id.fif_empty);
		emptyView.setText(getEmptyTextId());
		MyLV listView = (MyLV) view.findViewById(R.id.fif_list);
		// The list shows this view whenever the adapter holds no items, and the adapter starts
		// with an empty list.
		listView.setEmptyView(emptyView);
		listView.setAdapter(new ArrayAdapter<Place>(parentActivity, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<Place>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The superclass call handles row reuse and fills text1; both texts are then
				// overwritten with the place's name and full address.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).venue.name);
				((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getFullAddress());
				return row;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		parentActivity.setTitleText(getFragmentDisplayName());
		// The map view is resumed before the map is asked for; each resume leads to another
		// onMapReady, which centres on the vehicle again.
		mapView.onResume();
		mapView.getMapAsync(this);
	}

	@Override
	public void onPause() {
		// Paused before the superclass, as destroy is called before the view is torn down, so the
		// map view stops while the fragment is still in place.
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		mapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		refreshData();
	}

	@Override
	public void onVehicleChanged(VehicleRecord newVehicle) {
		// A vehicle change recentres the map only when it is already ready.
		refreshData();
	}

	/**
	 * Centres the map on the selected vehicle once the map is ready.
	 */
	@Override
	public void refreshData() {
		VehicleRecord vehicle = getSelectedVehicle();
		if (gMap != null && vehicle != null) {
			// Zoom level 12 on the vehicle's lat and lng; moveCamera jumps there without
			// animation.
			gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(vehicle.lat, vehicle.lng), 12));
		}
	}
}
