/*
 * Lists every stored trouble code of the selected vehicle. onViewCreated queries that vehicle's
 * VehicleHealthEngine rows and hands them to a DtcAdapter, and onResume sets the title and the
 * toolbar buttons.
 */
package com.evvivan.ruc.dtc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.evvivan.ruc.ui.BaseFragment;

import java.util.ArrayList;

public class DtcListFragment extends BaseFragment
{

	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dtc_list_fragment, container, false);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		parentActivity.setTitleText("DTC CODES LIST");
		parentActivity.showBackButton();
		parentActivity.hideMenuButton();
		parentActivity.updateRefreshButton();
		parentActivity.hideSearchButton();
		
		this.refreshEnabled = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		listView = (ListView) v.findViewById(R.id.dtc_fragment_list);
		ArrayList<VehicleHealthEngine> list;

		String vehicleId = this.parentActivity.getSelectedVehicle().vehicleId.toString();
		String clause = "VehicleID =" + "\"" + vehicleId + "\"";
		// Same VehicleID filter as the details fragment; the parent activity must have a selected
		// vehicle.
		list = RucUtils.queryTable(VehicleHealthEngine.class, DatabaseTablesEnum.VEHICHLE_HEALTH_ENGINE, clause);

		// A null result leaves the list without an adapter, so it shows no rows.
		if (list == null)
			return;

		System.out.println("size is engine :" + list.size());

		// The count equals the list size, and mode 2 makes each row's Details link open that
		// code's DtcDetailsFragment rather than this list again.
		DtcAdapter adapter = new DtcAdapter(this.getActivity(), list, list.size(), "Details", 2);

		listView.setAdapter(adapter);
	}

	@Override
	public void refreshData()
	{
	}

	@Override
	protected String getFragmentDisplayName()
	{
		return null;
	}

}
