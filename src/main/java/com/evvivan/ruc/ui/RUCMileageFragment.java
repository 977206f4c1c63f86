/*
 * Builds the mileage score card on top of FirstFragment, following the same steps as the idling
 * card but with one sub-score. It adds a row showing total miles, names the mileage feed class and
 * action label, loads MileageScore rows for a vehicle and period, and fills the score, progress
 * gradient and a bar graph. refreshComponentSpecificValues writes to the TextViews that
 * addComponentSpecificFields assigns, so it needs that call to have run first.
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
import com.evvivan.ruc.feed.MileageTrendFeed;
import com.evvivan.ruc.rucdbobjects.MileageScore;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RUCMileageFragment extends FirstFragment
{
    private static final String GET_MILEAGE_SCORE = "GET_MILEAGE_SCORE_";

    private TextView subScoreOneText;

    private TextView subScoreOneValue;

    public RUCMileageFragment(ParentActivity parentActivity)
    {
        super(parentActivity);
    }

    // Converts the epoch timestamps of the timeline into "MM/dd" labels.
    private void contertTimeLineToRequiredForat(MileageScore scorer)
    {
        // The output array has the same length as the input, and index j keeps each label at its
        // timestamp's position.
        String dates[] = scorer.mileageDates;
        String convertedDates[] = new String[dates.length];

        int j = 0;
        for (String tempDate : dates)
        {
            // Each entry must parse as a long, or NumberFormatException ends the loop before
            // mileageDates is replaced.
            long localDate = Long.parseLong(tempDate);
            String formattedDate = DriverInsightUtils.formatLocalDate(localDate, "MM/dd");
            convertedDates[j] = formattedDate;
            j++;
        }

        scorer.mileageDates = convertedDates;
    }

    @Override
    protected void addComponentSpecificFields(LinearLayout layout)
    {
        LayoutInflater inflater = LayoutInflater.from(parentActivity);
        View specificRow = inflater.inflate(R.layout.braking_specific_layout, null);
        subScoreOneText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_text);
        subScoreOneValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_value);
        // Only the first sub-score pair is made visible; the second pair in the shared layout
        // keeps the visibility the layout file gives it.
        subScoreOneValue.setVisibility(View.VISIBLE);
        subScoreOneText.setVisibility(View.VISIBLE);
        subScoreOneValue.setTextColor(getResources().getColor(R.color.graph_mileage_blue));
        layout.addView(specificRow);

        // Sets the right arrow to the normal icon and the left arrow to the grey one.
        rightArrow.setImageResource(R.drawable.ic_arrowsright);
        leftArrow.setImageResource(R.drawable.ic_arrowsleft_grey);
    }

    @Override
    protected String getModeActionLabel()
    {
        return GET_MILEAGE_SCORE;
    }

    @Override
    protected Class getCommTaskClass()
    {
        return MileageTrendFeed.class;
    }

    @Override
    protected ArrayList<MileageScore> getComponentSpecificDataFromDB(String vehicleId, int periodMode)
    {
        // Escape quotes so the id cannot break out of the SQL literal.
        String safeVehicleId = vehicleId == null ? null : vehicleId.replace("'", "''");
        // The int periodMode is also quoted, so mode 3 becomes PERIOD_MODE ='3'.
        return DatabaseManager.getInstance().query(MileageScore.class, "VEHICLE_ID='" + safeVehicleId + "' AND PERIOD_MODE ='" + periodMode + "'");
    }

    @Override
    protected void refreshComponentSpecificValues(VehicleScore vehicleScore)
    {
        // A null argument casts without error and leads to the clearing branch.
        MileageScore mileageScore = (MileageScore) vehicleScore;
        scoreType.setText("MILEAGE");

        if (mileageScore != null)
        {
            // Trends are loaded before mileageDates and mileageValues are read below.
            mileageScore.loadTrends(parentActivity);
            // At -99 only the texts change to "--"; the gradient and bar graph below still run for
            // both branches.
            if (mileageScore.mileageScore == -99)
            {
                scoreText.setText("--");
                subScoreOneValue.setText("--");
                subScoreOneText.setText(" total miles");
            }
            else
            {
                scoreText.setText("" + mileageScore.mileageScore);
                subScoreOneValue.setText("" + mileageScore.totalMilesDriven);
                subScoreOneText.setText(" total miles");
            }
            // The gradient gets the unboxed score, so a -99 score passes -99.
            setProgressGradient(mileageScore.mileageScore.intValue());

            if (mileageScore.periodMode == 3)
            {
                contertTimeLineToRequiredForat(mileageScore);
            }
            // Only mileageValues is passed as a series, with null for the second and third
            // arguments.
            setBarGraphData(mileageScore.mileageDates, null, null, mileageScore.mileageValues, 2);
        }
        else
        {
            // With no score, the texts are cleared and the gradient and graph are not updated.
            scoreText.setText("");
            subScoreOneValue.setText("");
            subScoreOneText.setText("");
        }
    }
}
