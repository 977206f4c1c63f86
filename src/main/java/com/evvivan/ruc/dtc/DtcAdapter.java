/*
 * Binds vehicle health rows (VehicleHealthEngine) into list rows that show a code, a description,
 * a formatted date and a details link whose label comes from the caller. Views are recycled
 * through a holder kept in each row's tag, so findViewById runs once per inflated row. Tapping the
 * link sets VehicleHealthFragment.isDataLoaded, then pushes through ActivityUiManager either the
 * full code list or one code's details fragment, chosen by openMode.
 */
package com.evvivan.ruc.dtc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;

import java.util.ArrayList;

public class DtcAdapter extends BaseAdapter
{
	Activity act;
	int openMode;
	ArrayList<VehicleHealthEngine> list;
	/**
	 * Reported to the list as the row count, separately from list; it must not exceed list.size(),
	 * since getView fetches list.get(position) directly.
	 */
	int count;
	String openStateName;

	public DtcAdapter(Activity act, ArrayList<VehicleHealthEngine> list, int count, String openStateName, int openMode)
	{
		this.act = act;
		this.list = list;
		this.count = count;
		this.openStateName = openStateName;
		this.openMode = openMode;
	}

	@Override
	public int getCount()
	{
		return this.count;
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		DtcViewHolder holder = null;
		if (view == null)
		{

			view = LayoutInflater.from(act).inflate(R.layout.vehicle_health_dtc_row, parent, false);
			holder = new DtcViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (DtcViewHolder) view.getTag();
		}

		final VehicleHealthEngine engine = list.get(position);

		holder.codeLabel.setText(engine.dtcCode);
		holder.descriptionLabel.setText(
				engine.dtcDesc == null ? ("NOT AVAILABLE") : (engine.dtcDesc));

		holder.detailsView.setText(this.openStateName);

		// Date on the first line, the rest of the formatted time below it
		String entryDateStr = RucUtils.formatMillis(engine.time);
		// formatMillis must return at least three space-separated parts, else reading DateStr[2]
		// throws; any parts after the third are dropped. For parts A B C the label reads A, then B
		// C on a second line.
		String DateStr[] = entryDateStr.split(" ");
		entryDateStr = DateStr[0] + "\n" + DateStr[1] + " " + DateStr[2];
		holder.dateLabel.setText(entryDateStr);
		
		// The listener is set again on every bind, so a recycled view opens the code of the row it
		// now shows, held by the final engine variable.
		holder.detailsView.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Mode 1 opens the full code list, any other mode the details of this code
				if (openMode == 1)
				{
					VehicleHealthFragment.isDataLoaded = true;
					DtcListFragment frag = new DtcListFragment();
					ActivityUiManager.getInstance().addFragment(frag, true);
				}
				else
				{
					VehicleHealthFragment.isDataLoaded = true;
					DtcDetailsFragment frag = DtcDetailsFragment.newInstance(engine.dtcCode);
					ActivityUiManager.getInstance().addFragment(frag, true);
				}
			}
		});

		return view;
	}

	private class DtcViewHolder
	{
		TextView dateLabel;
		TextView detailsView;

		TextView codeLabel;
		TextView descriptionLabel;

		public DtcViewHolder(View view)
		{
			codeLabel = (TextView) view.findViewById(R.id.row_dtc_code_label);
			descriptionLabel = (TextView) view.findViewById(R.id.row_dtc_description_label);
			dateLabel = (TextView) view.findViewById(R.id.row_dtc_date);
			detailsView = (TextView) view.findViewById(R.id.row_dtc_description_details);
		}
	}
}
