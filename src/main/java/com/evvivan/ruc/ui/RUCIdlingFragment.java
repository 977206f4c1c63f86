/*
 * Builds the idling score card on top of FirstFragment: it adds a row with two sub-score values,
 * names the idling request class and action label, loads IdlingScore rows for a vehicle and period
 * from the database, and fills the score, sub-scores and a normalized bar graph.
 * refreshComponentSpecificValues writes to the TextViews that addComponentSpecificFields looks up,
 * so it needs that call to have run first. Both methods return early when the fragment is not
 * attached.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.IdlingTrendRequest;
import com.evvivan.ruc.rucdbobjects.IdlingScore;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class RUCIdlingFragment extends FirstFragment
{

    private static final String GET_IDLING_SCORE = "GET_IDLING_SCORE_";

    private TextView subScoreOneText;

    private TextView subScoreOneValue;

    private TextView subScoreTwoText;

    private TextView subScoreTwoValue;

    /**
     * Unlike the two-argument constructor, this one passes nothing to the superclass.
     */
    public RUCIdlingFragment()
    {

    }

    // Converts the epoch timestamps of the timeline into "MM/dd" labels.
    private void contertTimeLineToRequiredForat(IdlingScore scorer)
    {
        // Labels go into a new list, so a failed parse leaves idleDates as it was.
        ArrayList<String> convertedDates = new ArrayList<>();

        for (String tempDate : scorer.idleDates)
        {
            // Each entry must parse as a long; a non-numeric entry, including an already formatted
            // "MM/dd" label, throws NumberFormatException and ends the conversion.
            long localDate = Long.parseLong(tempDate);
            String formattedDate = DriverInsightUtils.formatLocalDate(localDate, "MM/dd");
            convertedDates.add(formattedDate);
        }

        scorer.idleDates = convertedDates;
    }

    @Override
    protected void addComponentSpecificFields(LinearLayout layout)
    {
        // getResources() throws when the fragment is detached, so the row is not built; the fields
        // stay null, and the refresh method returns early for the same reason.
        if(!isAdded()){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(parentActivity);
        // With a null root, the row's own root layout params are not applied, and addView gives it
        // the container's default params.
        View specificRow = inflater.inflate(R.layout.braking_specific_layout, null);

        // Both value and text views for the two sub-scores are looked up here and reused by every
        // refresh.
        subScoreOneValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_value);
        subScoreTwoValue = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_two_type_value);

        subScoreOneText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_one_type_text);
        subScoreTwoText = (TextView) specificRow.findViewById(R.id.score_placebo_subtext_two_type_text);

        subScoreTwoValue.setVisibility(View.VISIBLE);
        subScoreOneValue.setVisibility(View.VISIBLE);
        subScoreOneText.setVisibility(View.VISIBLE);
        subScoreTwoText.setVisibility(View.VISIBLE);

        subScoreOneValue.setTextColor(getResources().getColor(R.color.graph_middle_stack));
        subScoreTwoValue.setTextColor(getResources().getColor(R.color.graph_top_stack));
        layout.addView(specificRow);
        // Sets the right arrow to the normal icon and the left arrow to the grey one.
        rightArrow.setImageResource(R.drawable.ic_arrowsright);
        leftArrow.setImageResource(R.drawable.ic_arrowsleft_grey);

    }

    @Override
    protected String getModeActionLabel()
    {
        return GET_IDLING_SCORE;
    }

    @Override
    protected Class getCommTaskClass()
    {
        return IdlingTrendRequest.class;
    }

    @Override
    protected ArrayList<IdlingScore> getComponentSpecificDataFromDB(String vehicleId, int periodMode)
    {
        // Escape quotes so the id cannot break out of the SQL literal.
        String safeVehicleId = vehicleId == null ? null : vehicleId.replace("'", "''");
        // The int periodMode is also quoted, so mode 3 becomes PERIOD_MODE ='3', and an id such as
        // AB'1 becomes VEHICLE_ID='AB''1'.
        return DatabaseManager.getInstance().query(IdlingScore.class, "VEHICLE_ID='" + safeVehicleId + "' AND PERIOD_MODE ='" + periodMode + "'");
    }

    @Override
    protected void refreshComponentSpecificValues(VehicleScore vehicleScore)
    {

        if(!isAdded()){
            return;
        }

        // A null argument casts without error, but any other VehicleScore subtype throws
        // ClassCastException.
        IdlingScore scorer = (IdlingScore) vehicleScore;

        scoreType.setText("IDLING");

        if (scorer != null)
        {

            // Trends are loaded before idleDates and the value series are read below.
            scorer.loadTrends(parentActivity);

            // At -99 the card shows "--" placeholders and a "no data" message in place of the
            // graph; neither setProgressGradient nor the bar graph runs in this branch.
            if (scorer.idlingScore == -99)
            {
                scoreText.setText("--");
                subScoreOneValue.setText("--");
                subScoreOneText.setText(" total idling hours");
                subScoreTwoValue.setText("--");
                subScoreTwoText.setText(" event idling hours");
                TextView notProvided = new TextView(parentActivity);
                notProvided.setText("There is no data to display this graph.");
                notProvided.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                notProvided.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                bargraphLayout.addView(notProvided);
            }
            else
            {
                scoreText.setText("" + scorer.idlingScore);
                setProgressGradient(scorer.idlingScore.intValue());


                subScoreOneValue.setText("" + scorer.totalIdleTime);
                subScoreOneText.setText(" total idling hours");
                subScoreTwoValue.setText("" + scorer.eventIdleTime);
                subScoreTwoText.setText(" event idling hours");

                // Only period mode 3 has its dates turned into "MM/dd" labels; other modes pass
                // idleDates to the graph as loaded.
                if (scorer.periodMode == 3)
                {
                    contertTimeLineToRequiredForat(scorer);
                }

                // The two series are idleDrivingValues and idleHourValues, with null for the
                // second argument.
                setNormalizedBarGraphData(scorer.idleDates, null, scorer.idleDrivingValues, scorer.idleHourValues, 5);
            }
        }
        else
        {
            // With no score, the texts are cleared but the graph area is left as it is.
            scoreText.setText("");
            subScoreOneValue.setText("");
            subScoreOneText.setText("");
            subScoreTwoValue.setText("");
            subScoreTwoText.setText("");
        }
    }

    public RUCIdlingFragment(ParentActivity parentActivity, RUCScoreFragment mainFragment)
    {
        super(parentActivity, mainFragment);
    }
}
