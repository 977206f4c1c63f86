/*
 * Shows the high-speed score for one vehicle and period by filling in the hooks of FirstFragment.
 * getComponentSpecificDataFromDB reads HighSpeedScore rows from the local database by vehicle id
 * and period mode. refreshComponentSpecificValues renders one row as the score, a figure labelled
 * high speed hours, a progress gradient and a bar graph of speed trend values. A score of -99
 * means no data, so dashes and a placeholder message replace the figures and graph. Only the
 * second sub-score pair of the shared braking row is used here.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.HighSpeedTrendRequest;
import com.evvivan.ruc.rucdbobjects.HighSpeedScore;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RUCHighSpeedFragment extends FirstFragment {
	private static final String		GET_HIGH_SPEED_SCORE	= "GET_HIGH_SPEED_SCORE_";
	private TextView				subScoreOneValue;
	private TextView				subScoreTwoValue;
	private TextView				subScoreOneText;
	private TextView				subScoreTwoText;

	public RUCHighSpeedFragment(ParentActivity parentActivity, RUCScoreFragment rucScoreFragment) {
		super(parentActivity, rucScoreFragment);

	}

	/**
	 * Replaces trendDates in place with month/day strings parsed from long values. A non-numeric
	 * entry throws NumberFormatException, and the method is called only for period mode 3.
	 */
	private void contertTimeLineToRequiredForat(HighSpeedScore highSpeedScore) {
		ArrayList<String> timeline = new ArrayList<String>();
		for (String time : highSpeedScore.trendDates) {
			timeline.add(DriverInsightUtils.formatLocalDate(Long.parseLong(time), "MM/dd"));
		}
		highSpeedScore.trendDates = timeline;

	}

	@Override
	protected void addComponentSpecificFields(LinearLayout container) {

		// if the fragment is not attached to an activity, we should not
		// continue (otherwise getResources() fails)
		if (!isAdded()) {
			return;
		}
		// Only the second value/text pair is made visible; the first pair keeps whatever
		// visibility the layout gives it. The right arrow uses the grey image here, while the
		// other score screens use the plain one.
		View specificRow = LayoutInflater.from(parentActivity).inflate(R.layout.braking_specific_layout, null);

		subScoreOneValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_value);
		subScoreTwoValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_two_type_value);
		subScoreOneText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_text);
		subScoreTwoText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_two_type_text);
		subScoreTwoValue.setVisibility(View.VISIBLE);
		subScoreTwoText.setVisibility(View.VISIBLE);
		subScoreTwoValue.setTextColor(getResources().getColor(R.color.graph_high_speed));
		container.addView(specificRow);
		rightArrow.setImageResource(R.drawable.ic_arrowsright_grey);
		leftArrow.setImageResource(R.drawable.ic_arrowsleft);
	}

	@Override
	protected Class getCommTaskClass() {
		return HighSpeedTrendRequest.class;
	}

	/**
	 * A null vehicleId becomes the text null in the clause, so rows are matched against
	 * VEHICLE_ID='null'. periodMode is compared as a quoted string.
	 */
	@Override
	protected ArrayList<HighSpeedScore> getComponentSpecificDataFromDB(String vehicleId, int periodMode) {

		// quotes are doubled so the id cannot break out of the SQL literal
		return DatabaseManager.getInstance().query(HighSpeedScore.class, "VEHICLE_ID='" + (vehicleId == null ? null : vehicleId.replace("'", "''")) + "' AND PERIOD_MODE ='" + periodMode + "'");
	}

	@Override
	protected void refreshComponentSpecificValues(VehicleScore vehicleScore) {
		// if the fragment is not attached to an activity, we should not
		// continue (otherwise getResources() fails)
		if (!isAdded()) {
			return;
		}
		HighSpeedScore highSpeedScore = (HighSpeedScore) vehicleScore;

		scoreType.setText("HIGH SPEED");
		if (highSpeedScore != null) {
			highSpeedScore.loadTrends(parentActivity);
			// A highSpeedScore of -99 marks no data. The score and hours show dashes, and a
			// centred full-size message is added to the graph area instead of bars.
			if (highSpeedScore.highSpeedScore.intValue() == -99) {
				scoreText.setText("--");
				subScoreTwoValue.setText("--");
				subScoreTwoText.setText(" high speed hours");
				TextView noData = new TextView(parentActivity);
				noData.setText("There is no data to display this graph.");
				noData.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				noData.setLayoutParams(lpa);
				bargraphLayout.addView(noData);
			}
			else {
				scoreText.setText(highSpeedScore.highSpeedScore.intValue() + "");
				// highSpeedTripTime is concatenated as it is, with no rounding or cast, so it
				// appears in Java's default string form for its type.
				subScoreTwoValue.setText(highSpeedScore.highSpeedTripTime + "");
				subScoreTwoText.setText(" high speed hours");
				// The gradient gets the truncated score, matching the number in scoreText.
				setProgressGradient(highSpeedScore.highSpeedScore.intValue());
				if (highSpeedScore.periodMode.intValue() == 3) {
					contertTimeLineToRequiredForat(highSpeedScore);
				}
				// Only one series is passed, speedTrendValues in the fourth argument, labelled by
				// trendDates after any mode-3 conversion.
				setNormalizedBarGraphData(highSpeedScore.trendDates, null, null, highSpeedScore.speedTrendValues, 4);
			}

		}
		else {
			// No row exists for this vehicle and period. Only the score and second-pair texts are
			// blanked, since they are the only fields this screen fills.
			scoreText.setText("");
			subScoreTwoValue.setText("");
			subScoreTwoText.setText("");
		}
	}

	@Override
	protected String getModeActionLabel() {
		return GET_HIGH_SPEED_SCORE;
	}

}
