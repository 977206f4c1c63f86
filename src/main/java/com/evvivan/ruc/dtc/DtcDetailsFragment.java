/*
 * Shows the stored details of one trouble code for the selected vehicle. newInstance puts the code
 * in the arguments. onViewCreated then queries that vehicle's VehicleHealthEngine rows, reads the
 * code back, finds the value views and calls populateDetails, which copies the matching row's
 * fields into them. onResume titles the screen with the upper-cased code, so the code argument
 * must be non-null. The OK button pops the fragment, and the link button opens a web search for
 * the code.
 */
package com.evvivan.ruc.dtc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

public class DtcDetailsFragment extends BaseFragment implements View.OnClickListener
{
	ArrayList<VehicleHealthEngine> list;
	String dtcCode;
	TextView descriptionValue, repairImpactValue, possibleCausesValue, symptomsValue, occurrenceValue, severityLevelValue,
			detailDescriptionValue;
	TextView urlButton;
	TextViewWithCustomFont okButton;

	/**
	 * Scans every row and compares codes case-insensitively; when several rows match, each one
	 * overwrites the views, so the last match wins. Null fields show "-".
	 */
	private void populateDetails()
	{
		if (list == null)
		{
			return;
		}

		for (VehicleHealthEngine b : list)
		{
			if (b.dtcCode.equalsIgnoreCase(dtcCode))
			{
				this.descriptionValue.setText(b.dtcDesc == null ? "-" : b.dtcDesc);

				if (b.repairImp == null)
				{
					repairImpactValue.setText("-");
				}
				else if (String.valueOf(b.repairImp).equals("1"))
				{
					repairImpactValue.setText("LOW");
				}
				else if (String.valueOf(b.repairImp).equals("2"))
				{
					repairImpactValue.setText("MEDIUM");
				}
				else if (String.valueOf(b.repairImp).equals("3"))
				{
					repairImpactValue.setText("HIGH");
				}
				this.possibleCausesValue.setText(b.causes == null ? "-" : b.causes);
				this.symptomsValue.setText(b.symptoms == null ? "-" : b.symptoms);
				this.occurrenceValue.setText(b.occurrence == null ? "-" : b.occurrence);
				this.detailDescriptionValue.setText(b.detailedDesc == null ? "-" : b.detailedDesc);

				if (b.severityLevel == null)
				{
					this.severityLevelValue.setText("-");
				}
				else if (b.severityLevel.equals("1"))
				{
					this.severityLevelValue.setText("LOW");
				}
				else if (b.severityLevel.equals("2"))
				{
					this.severityLevelValue.setText("MEDIUM");
				}
				else if (b.severityLevel.equals("3"))
				{
					this.severityLevelValue.setText("HIGH");
				}
			}
		}
	}

	public static DtcDetailsFragment newInstance(String dtcCode)
	{
		DtcDetailsFragment f = new DtcDetailsFragment();
		Bundle args = new Bundle();
		// The key must match the one read back in onViewCreated.
		args.putString("DTC_CODE", dtcCode);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.dtc_Details_ok_btn:

				ActivityUiManager.getInstance().popFragment();

				break;
			case R.id.dtc_code_url_btn:

				// The code is appended to the query as given, so P0300 yields a search for DTC
				// Code P0300.
				Uri uri = Uri.parse("https://www.google.com/search?q=DTC+Code+" + dtcCode);
				startActivity(new Intent("android.intent.action.VIEW", uri));

				break;
			default:
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dtc_details_frag, container, false);

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		parentActivity.setTitleText(dtcCode.toUpperCase());
		parentActivity.showBackButton();
		parentActivity.hideMenuButton();
		parentActivity.updateRefreshButton();
		parentActivity.hideSearchButton();
		
		// The earlier updateRefreshButton call runs before the flag is cleared; this second call
		// makes the button reflect refreshEnabled being false.
		this.refreshEnabled = false;
		this.parentActivity.updateRefreshButton();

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
		// Needs a selected vehicle on the parent activity, whose header exists only once its own
		// onCreate is done (a recreated activity restores this fragment before that); populateDetails
		// reads the rows.
		String vehicleId = this.parentActivity.getSelectedVehicle().vehicleId.toString();
		// Matches rows whose VehicleID equals the selected vehicle's id, wrapped in double quotes.
		String clause = "VehicleID =" + "\"" + vehicleId + "\"";
		list = RucUtils.queryTable(VehicleHealthEngine.class, DatabaseTablesEnum.VEHICHLE_HEALTH_ENGINE, clause);

		// The argument is read on every view creation, so the code survives recreation.
		if (getArguments() != null)
		{
			Bundle arguments = getArguments();
			dtcCode = arguments.getString("DTC_CODE");
		}

		descriptionValue = (TextView) v.findViewById(R.id.dtc_Details_descp_value);
		repairImpactValue = (TextView) v.findViewById(R.id.dtc_details_repair_imp_Value);
		possibleCausesValue = (TextView) v.findViewById(R.id.dtc_details_possible_causes_value);
		symptomsValue = (TextView) v.findViewById(R.id.dtc_details_symptoms_value);
		occurrenceValue = (TextView) v.findViewById(R.id.dtc_details_occurence_value);
		detailDescriptionValue = (TextView) v.findViewById(R.id.dtc_details_detail_desc_value);
		severityLevelValue = (TextView) v.findViewById(R.id.dtc_details_security_level_value);
		urlButton = (TextView) v.findViewById(R.id.dtc_code_url_btn);
		urlButton.setOnClickListener(this);
		okButton = (TextViewWithCustomFont) v.findViewById(R.id.dtc_Details_ok_btn);
		okButton.setOnClickListener(this);
		// Runs last because it writes into the views found just above.
		populateDetails();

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
