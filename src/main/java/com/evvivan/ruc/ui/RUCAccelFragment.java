/*
 * Shows the acceleration score for one vehicle and period by overriding the hooks of
 * FirstFragment. getComponentSpecificDataFromDB reads AccelScore rows from the local database by
 * vehicle id and period mode. refreshComponentSpecificValues turns one such row into four things:
 * the score text, an acceleration event count, a progress gradient and a bar graph of trend
 * values. A score of -99 is treated as no data, so dashes replace the numbers and a message
 * replaces the graph.
 */
package com.evvivan.ruc.ui;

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
import com.evvivan.ruc.feed.AccelerationScoreRequest;
import com.evvivan.ruc.rucdbobjects.AccelScore;

import java.util.ArrayList;

public class RUCAccelFragment extends FirstFragment implements View.OnClickListener {
	private static final String		GET_ACCEL_SCORE		= "GET_ACCEL_SCORE_";
	private TextView				subScoreOneValue;
	private TextView				subScoreOneText;

	public RUCAccelFragment(ParentActivity parentActivity, RUCScoreFragment rucScoreFragment) {
		super(parentActivity, rucScoreFragment);
	}

	/**
	 * Replaces trendLabels in place. Each label is parsed as a long and rewritten as month/day, so
	 * a label that is not numeric throws NumberFormatException. It is called only for period mode
	 * 3; other modes keep their labels as stored.
	 */
	private void contertTimeLineToRequiredForat(AccelScore accelScore) {
		ArrayList<String> timeline = new ArrayList<String>();
		for (String time : accelScore.trendLabels) {
			timeline.add(DriverInsightUtils.formatLocalDate(Long.parseLong(time), "MM/dd"));
		}
		accelScore.trendLabels = timeline;

	}

	@Override
	protected void addComponentSpecificFields(LinearLayout container) {

		if (!isAdded()) {
			return;
		}
		// Reuses the braking sub-score row but shows only the first value/text pair. That pair is
		// tinted blue and used for the acceleration event count.
		View specificRow = LayoutInflater.from(parentActivity).inflate(R.layout.braking_specific_layout, null);

		subScoreOneValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_value);
		subScoreOneText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_text);
		subScoreOneValue.setVisibility(View.VISIBLE);
		subScoreOneText.setVisibility(View.VISIBLE);
		subScoreOneValue.setTextColor(getResources().getColor(R.color.graph_mileage_blue));
		container.addView(specificRow);
		rightArrow.setImageResource(R.drawable.ic_arrowsright);
		leftArrow.setImageResource(R.drawable.ic_arrowsleft);
	}

	@Override
	protected Class getCommTaskClass() {
		return AccelerationScoreRequest.class;
	}

	/**
	 * A null vehicleId is concatenated as the text null, so the clause becomes VEHICLE_ID='null'.
	 * periodMode is compared as a quoted string.
	 */
	@Override
	protected ArrayList<AccelScore> getComponentSpecificDataFromDB(String vehicleId, int periodMode) {
		// quotes are doubled so the id cannot break out of the SQL literal
		return DatabaseManager.getInstance().query(AccelScore.class, "VEHICLE_ID='" + (vehicleId == null ? null : vehicleId.replace("'", "''")) + "' AND PERIOD_MODE ='" + periodMode + "'");
	}

	@Override
	protected void refreshComponentSpecificValues(VehicleScore vehicleScore) {
		// if the fragment is not attached to an activity, we should not
		// continue (otherwise getResources() fails)
		if (!isAdded()) {
			return;
		}
		AccelScore accelScore = (AccelScore) vehicleScore;
		scoreType.setText("ACCELERATION");
		if (accelScore != null) {

			accelScore.loadTrends(parentActivity);

			// -99 marks a period without data. The texts become dashes, and a centred, full-size
			// message is added to the graph area instead of bars.
			if (accelScore.avgScore.intValue() == -99) {
				scoreText.setText("--");
				subScoreOneValue.setText("--");
				subScoreOneText.setText(" acceleration events");

				TextView noData = new TextView(parentActivity);
				noData.setText("There is no data to display this graph.");
				noData.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				noData.setLayoutParams(lpa);
				bargraphLayout.addView(noData);
			}
			else {
				scoreText.setText(accelScore.avgScore.intValue() + "");
				subScoreOneValue.setText(accelScore.accelEvents.intValue() + "");
				subScoreOneText.setText(" acceleration events");
				// The gradient gets the rounded average while the score text truncates it. If the
				// average is 72.6, the text shows 72 but the gradient is set for 73.
				setProgressGradient(Math.round(accelScore.avgScore.floatValue()));
				if (accelScore.periodMode.intValue() == 3) {
					contertTimeLineToRequiredForat(accelScore);
				}
				// For mode 3 the labels must already be converted here, because the graph takes
				// trendLabels as they stand.
				setNormalizedBarGraphData(accelScore.trendLabels, null, null, accelScore.trendValues, 6);
			}

		}
		else {
			// No row exists for this vehicle and period, so the texts are blanked and the graph
			// area is left as it was.
			scoreText.setText("");
			subScoreOneValue.setText("");
			subScoreOneText.setText("");

		}

	}

	@Override
	protected String getModeActionLabel() {
		return GET_ACCEL_SCORE;
	}
}
