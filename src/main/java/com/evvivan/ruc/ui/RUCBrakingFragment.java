/*
 * Shows the braking score for one vehicle and period by filling in the hooks of FirstFragment.
 * getComponentSpecificDataFromDB reads BrakingScore rows from the local database by vehicle id and
 * period mode. refreshComponentSpecificValues renders one row as the overall score, counts of hard
 * and extreme braking, a progress gradient and a bar graph. The graph takes hard and excessive
 * values as separate series that share one set of labels. A score of -99 stands for no data, so
 * the numbers become dashes and a message takes the graph's place.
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
import com.evvivan.ruc.driverinsight.commtasks.BrakingScoreCommTask;
import com.evvivan.ruc.driverinsight.dbobject.BrakingScore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RUCBrakingFragment extends FirstFragment {
	private static final String		GET_BRAKING_SCORE	= "GET_BRAKING_SCORE_";
	private TextView				subScoreOneValue;
	private TextView				subScoreTwoValue;
	private TextView				subScoreOneText;
	private TextView				subScoreTwoText;

	public RUCBrakingFragment(ParentActivity parentActivity, RUCScoreFragment rucScoreFragment) {
		super(parentActivity, rucScoreFragment);
	}

	/**
	 * Builds the fragment without a score-screen reference, through the single-argument
	 * FirstFragment constructor.
	 */
	public RUCBrakingFragment(ParentActivity parentActivity) {
		super(parentActivity);
	}

	/**
	 * Rewrites excessiveLabels in place as month/day strings; each label must parse as a long.
	 * They are the only labels passed to the graph, so the hard series is drawn against them too.
	 */
	private void contertTimeLineToRequiredForat(BrakingScore brakingScore) {
		ArrayList<String> timeline = new ArrayList<String>();
		for (String time : brakingScore.excessiveLabels) {
			timeline.add(DriverInsightUtils.formatLocalDate(Long.parseLong(time), "MM/dd"));
		}
		brakingScore.excessiveLabels = timeline;

	}

	@Override
	protected void addComponentSpecificFields(LinearLayout container) {
		// if the fragment is not attached to an activity, we should not
		// continue (otherwise getResources() fails)
		if (!isAdded()) {
			return;
		}
		// The row is inflated without a parent, and both sub-score pairs are made visible. The
		// hard count is tinted with the middle-stack colour and the extreme count with dark red.
		View specificRow = LayoutInflater.from(parentActivity).inflate(R.layout.braking_specific_layout, null);
		subScoreOneValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_value);
		subScoreTwoValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_two_type_value);
		subScoreOneText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_text);
		subScoreTwoText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_two_type_text);
		subScoreTwoValue.setVisibility(View.VISIBLE);
		subScoreOneValue.setVisibility(View.VISIBLE);
		subScoreOneText.setVisibility(View.VISIBLE);
		subScoreTwoText.setVisibility(View.VISIBLE);
		subScoreOneValue.setTextColor(getResources().getColor(R.color.graph_middle_stack));
		subScoreTwoValue.setTextColor(getResources().getColor(R.color.graph_red_dark));
		container.addView(specificRow);
		rightArrow.setImageResource(R.drawable.ic_arrowsright);
		leftArrow.setImageResource(R.drawable.ic_arrowsleft);
	}

	@Override
	protected Class getCommTaskClass() {
		return BrakingScoreCommTask.class;
	}

	/**
	 * A null vehicleId is concatenated as the text null, giving VEHICLE_ID='null'. periodMode is
	 * matched as a quoted string.
	 */
	@Override
	protected ArrayList<BrakingScore> getComponentSpecificDataFromDB(String vehicleId, int periodMode) {

		// quotes are doubled so the id cannot break out of the SQL literal
		return DatabaseManager.getInstance().query(BrakingScore.class, "VEHICLE_ID='" + (vehicleId == null ? null : vehicleId.replace("'", "''")) + "' AND PERIOD_MODE ='" + periodMode + "'");
	}

	@Override
	protected void refreshComponentSpecificValues(VehicleScore vehicleScore) {
		// if the fragment is not attached to an activity, we should not
		// continue (otherwise getResources() fails)
		if (!isAdded()) {
			return;
		}
		BrakingScore brakingScore = (BrakingScore) vehicleScore;
		scoreType.setText("BRAKING");
		if (brakingScore != null) {
			brakingScore.loadTrends(parentActivity);
			// A brakingScore of -99 is the no-data marker. Both counts and the score show dashes,
			// and a centred message is added to the graph area.
			if (brakingScore.brakingScore.intValue() == -99) {
				scoreText.setText("--");
				subScoreOneValue.setText("--");
				subScoreOneText.setText(" hard");
				subScoreTwoValue.setText("--");
				subScoreTwoText.setText(" extreme");
				TextView noData = new TextView(parentActivity);
				noData.setText("There is no data to display this graph.");
				noData.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				noData.setLayoutParams(lpa);
				bargraphLayout.addView(noData);
			}
			else {
				scoreText.setText(brakingScore.brakingScore.intValue() + "");
				// The cast drops any fraction, so a count of 4.7 displays as 4.
				subScoreOneValue.setText((int) brakingScore.hardBrakingCount + "");
				subScoreOneText.setText(" hard");
				subScoreTwoValue.setText((int) brakingScore.excessiveBrakingCount + "");
				subScoreTwoText.setText(" extreme");
				// Unlike the acceleration screen, the gradient gets the truncated score, the same
				// value the text shows.
				setProgressGradient(brakingScore.brakingScore.intValue());
				// Labels are converted only for period mode 3, before the graph reads them.
				if (brakingScore.periodMode.intValue() == 3) {
					contertTimeLineToRequiredForat(brakingScore);
				}
				// Hard values go in the third argument and excessive values in the fourth, both
				// labelled by excessiveLabels.
				setNormalizedBarGraphData(brakingScore.excessiveLabels, null, brakingScore.hardValues, brakingScore.excessiveValues, 3);
			}

		}
		else {
			// No row exists for this vehicle and period, so all score texts are blanked and the
			// graph area is left as it was.
			scoreText.setText("");
			subScoreOneValue.setText("");
			subScoreOneText.setText("");
			subScoreTwoValue.setText("");
			subScoreTwoText.setText("");
		}
	}

	@Override
	protected String getModeActionLabel() {

		return GET_BRAKING_SCORE;
	}

}
