/*
 * Fills the time-of-day page of the score screen for the shared base class. It names
 * TimeOfDayTrendFeed as the feed task and GET_TOD_SCORE_ as the action label, reads TodScore rows
 * for one vehicle and period mode from the database, and shows one TodScore as an average score,
 * three risk-hour counts and a stacked bar graph. addComponentSpecificFields must run before
 * refreshComponentSpecificValues, because only it assigns the six sub score TextViews that the
 * refresh writes to.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.TimeOfDayTrendFeed;
import com.evvivan.ruc.rucdbobjects.TodScore;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RUCTODFragment extends FirstFragment
{
	
	private static final String GET_TOD_SCORE = "GET_TOD_SCORE_";
	
	private TextView subScoreOneText;
	private TextView subScoreTwoText;
	private TextView subScoreThreeText;
	private TextView subScoreOneValue;
	private TextView subScoreTwoValue;
	private TextView subScoreThreeValue;
	
	
	public RUCTODFragment(ParentActivity parentActivity, RUCScoreFragment scoreFragment)
	{
		super(parentActivity,scoreFragment);
		
	}
	
	// Replaces the millisecond timestamps of the time line with "MM/dd" labels.
	private void contertTimeLineToRequiredForat(TodScore todScore)
	{
		// The label array is replaced rather than edited, and each label must parse as a long, so
		// a second call on the same TodScore would meet MM/dd text and throw
		// NumberFormatException.
		String[] converted = new String[todScore.timeLabels.length];
		int j =0;
		for(String i : todScore.timeLabels){
			converted[j++]  = DriverInsightUtils.formatLocalDate(Long.parseLong(i), "MM/dd");
		}
		
		todScore.timeLabels = converted;
	}

	@Override
	protected void addComponentSpecificFields(LinearLayout contentLayout)
	{
		LayoutInflater inflater =LayoutInflater.from(parentActivity);
		// With a null parent the root's layout_* attributes are not applied, and contentLayout
		// gives the view default LinearLayout parameters when it is added below.
		View view  = inflater.inflate(R.layout.braking_specific_layout, null);
		subScoreOneValue  =  (TextView) view.findViewById(R.id.score_placebo_subtext_one_type_value);
		subScoreTwoValue = (TextView) view.findViewById(R.id.score_placebo_subtext_two_type_value);
		subScoreThreeValue = (TextView) view.findViewById(R.id.score_placebo_subtext_three_type_value);
		subScoreOneText = (TextView) view.findViewById(R.id.score_placebo_subtext_one_type_text);
		subScoreTwoText = (TextView) view.findViewById(R.id.score_placebo_subtext_two_type_text);
		subScoreThreeText = (TextView) view.findViewById(R.id.score_placebo_subtext_three_type_text);
		// All six views are made visible here whatever their state in the shared braking layout.
		subScoreThreeValue.setVisibility(View.VISIBLE);
		subScoreTwoValue.setVisibility(View.VISIBLE);
		subScoreOneValue.setVisibility(View.VISIBLE);
		subScoreOneText.setVisibility(View.VISIBLE);
		subScoreTwoText.setVisibility(View.VISIBLE);
		subScoreThreeText.setVisibility(View.VISIBLE);
		// Each value color goes with one risk level: value one holds low risk hours, two moderate
		// and three high, the same order as the stacks passed to setBarGraphData.
		subScoreOneValue.setTextColor(getResources().getColor(R.color.graph_bottom_stack));
		subScoreTwoValue.setTextColor(getResources().getColor(R.color.graph_middle_stack));
		subScoreThreeValue.setTextColor(getResources().getColor(R.color.graph_red_dark));
		contentLayout.addView(view);
		rightArrow.setImageResource(R.drawable.ic_arrowsright);
		leftArrow.setImageResource(R.drawable.ic_arrowsleft);
		
		
	
	}

	@Override
	protected Class getCommTaskClass()
	{
		return TimeOfDayTrendFeed.class;
	}
	
	@Override
	protected ArrayList<TodScore> getComponentSpecificDataFromDB(
			String selectedVehicleIDforVehicleDetails, int todPeriodMode)
	{
		// Quotes are doubled so the vehicle id cannot break out of the SQL literal.
		String vehicleId = selectedVehicleIDforVehicleDetails == null ? null : selectedVehicleIDforVehicleDetails.replace("'", "''");
		// Both values sit inside quotes, so a null id becomes the text null, and a mode of 3 gives
		// PERIOD_MODE ='3'.
		return DatabaseManager.getInstance().query(TodScore.class, "VEHICLE_ID='"+ vehicleId + "' AND PERIOD_MODE ='"+todPeriodMode+"'");
	}
	
	@Override
	protected void refreshComponentSpecificValues(VehicleScore todScoreRet)
	{
		// The cast lets null through to the else branch, while a VehicleScore that is not a
		// TodScore throws ClassCastException here.
		TodScore todScore =(TodScore)todScoreRet;
		scoreType.setText("TIME OF DAY");
		if(todScore!=null){
			todScore.loadTrends(parentActivity);
			// An average of -99 marks no score and shows --, though the gradient below is still
			// set from -99.
			if (todScore.avgScore == -99)
			{
				scoreText.setText("--");
			} else
			{
				scoreText.setText("" + todScore.avgScore);
			}
			setProgressGradient(todScore.avgScore.intValue());
			subScoreOneValue.setText(""+ todScore.lowRiskHours);
			subScoreOneText.setText(" low risk hours");
			
			subScoreTwoValue.setText(""+ todScore.moderateRiskHours);
			subScoreTwoText.setText(" moderate risk hours");
			
			subScoreThreeValue.setText(""+ todScore.highRiskHours);
			subScoreThreeText.setText(" high risk hours");
			
			// Only period mode 3 has its millisecond labels turned into dates, for example a
			// timestamp on 15 March local time becomes 03/15. Other modes keep their labels as
			// stored.
			if(todScore.periodMode==3)
				contertTimeLineToRequiredForat(todScore);
			
			setBarGraphData(todScore.timeLabels, todScore.lowRiskValues, todScore.moderateRiskValues, todScore.highRiskValues, 1);
			
		}
		else{
			// Without a score the texts are blanked, but the bar graph is left as it was and the
			// title set above still reads TIME OF DAY.
			scoreText.setText("");
			subScoreOneValue.setText("");
			subScoreOneText.setText("");
			subScoreTwoValue.setText("");
			subScoreTwoText.setText("");
			subScoreThreeValue.setText("");
			subScoreThreeText.setText("");
		}
	}

	@Override
	protected String getModeActionLabel()
	{
		return GET_TOD_SCORE;
	}
	
}
