/*
 * Builds one ViewPager page per directions step. Each page shows the step's plain-text
 * instruction, its distance in feet or miles, a turn label split from the maneuver string, a
 * direction image and a position counter. instantiateItem inflates the page, fills it from
 * steps.get(position), wires both navigation buttons to the shared click listener and adds the
 * view to the container. That view is also the key object, so isViewFromObject compares by
 * identity and destroyItem removes it. parseTurnAngle turns the maneuver into an angle that
 * chooses between rotating the arrow bitmap and two fixed maneuver drawables.
 */
package com.evvivan.ruc.childadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.feed.DirectionsResponse.Step;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StepsPagerAdapter extends PagerAdapter
{
    /**
     * May be null, in which case getCount reports zero pages; the list is kept as the given
     * reference and read by position.
     */
    private ArrayList<Step> steps = null;

    /**
     * One listener is attached to both the previous and next buttons of every page; it can tell
     * them apart only by the ImageView it is passed.
     */
    private OnClickListener clickListener;

    public StepsPagerAdapter(ArrayList<Step> steps, OnClickListener clickListener)
    {
        this.steps = steps;
        this.clickListener = clickListener;
    }

    /**
     * Maps a maneuver to degrees: slight and plain turns give 45 and 90, positive for right and
     * negative for left; roundabout-left and roundabout-right give 360 and -360; uturn-right and
     * uturn-left give 180 and -180; null or any other string gives 0.
     */
    private int parseTurnAngle(String maneuver)
    {
        int angle = 0;
        if (maneuver == null)
        {
            return angle;
        }
        if (maneuver.equals("turn-slight-right"))
        {
            angle = 45;
        }
        else if (maneuver.equals("turn-right"))
        {
            angle = 90;
        }
        else if (maneuver.equals("turn-slight-left"))
        {
            angle = -45;
        }
        else if (maneuver.equals("turn-left"))
        {
            angle = -90;
        }
        else if (maneuver.equals("roundabout-left"))
        {
            angle = 360;
        }
        else if (maneuver.equals("roundabout-right"))
        {
            angle = -360;
        }
        else if (maneuver.equals("uturn-right"))
        {
            angle = 180;
        }
        else if (maneuver.equals("uturn-left"))
        {
            angle = -180;
        }
        return angle;
    }


    /**
     * Removes the page view that instantiateItem returned for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the pager has no position to ask instantiateItem for.
        return steps == null ? 0 : steps.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Inflation uses the context held by the ActivityUiManager singleton rather than the
        // container's context.
        Context c = ActivityUiManager.getInstance().getContext();
        int angleToTurn = 0;
        LayoutInflater inflater = LayoutInflater.from(c);
        // Inflated with a null root, so the layout's root attributes are not applied as layout
        // params; the view is added to the container explicitly at the end.
        View stepsView = inflater.inflate(R.layout.wzat_steps_layout, null);
        TextView distanceinStep = (TextView) stepsView.findViewById(R.id.wherezat_step_distance);
        TextView directionInString = (TextView) stepsView.findViewById(R.id.wherezat_steps_text);
        TextView turnDirection = (TextView) stepsView.findViewById(R.id.wherezat_steps_turn_direction);
        TextView turnDirectionTwo = (TextView) stepsView
            .findViewById(R.id.wherezat_steps_turn_direction_two);
        ImageView directionImage = (ImageView) stepsView.findViewById(R.id.wzat_step_direction);
        ImageView prevButton = (ImageView) stepsView.findViewById(R.id.wherzat_prev_step_btn);
        ImageView nextButton = (ImageView) stepsView.findViewById(R.id.wherzat_next_step_btn);
        TextView stepsCount = (TextView) stepsView.findViewById(R.id.wherzat_step_no_text);
        Step currentStep = steps.get(position);
        // Html.fromHtml strips the markup, then every run of one or more newlines becomes ". ", so
        // the text "A\n\nB" reads "A. B".
        directionInString.setText(Html.fromHtml(currentStep.htmlInstructions).toString().replaceAll("\\n+", ". "));
        directionInString.setSelected(true); //for marquee effect
        // Multiplies by 3.2808 feet per meter and truncates: 300 m gives 984.24, shown as "in 984
        // feet", while 305 m gives 1000 and takes the miles branch.
        int distanceInStepInFeet = (int) (currentStep.distance.value * 3.2808);
        String output = "";
        if (distanceInStepInFeet < 1000)
        {
            output = "in " + (distanceInStepInFeet) + " feet";
        }
        else
        {
            // The pattern has the literal prefix "in " and suffix " miles" and shows at most one
            // fractional digit.
            DecimalFormat formatter = new DecimalFormat("in #.# miles");
            output = formatter.format(currentStep.distance.value * Constants.milesPerMeter);
        }
        distanceinStep.setText(output);
        if (currentStep.maneuver != null)
        {
            // Splits on hyphens: "turn-slight-right" shows "turn" and "SLIGHT RIGHT", and
            // "turn-left" shows "turn" and "LEFT"; parts after the third are not shown, and a
            // maneuver without a hyphen hides both labels.
            String[] turns = currentStep.maneuver.split("-");
            if (turns != null && turns.length > 1)
            {
                turnDirection.setText(turns[0]);
                turnDirectionTwo.setText(
                    (turns[1] != null ? turns[1].toUpperCase() : "") + (turns.length > 2 ? (" " + turns[2].toUpperCase()) : ""));
                turnDirection.setVisibility(View.VISIBLE);
                turnDirectionTwo.setVisibility(View.VISIBLE);
            }
            else
            {
                turnDirection.setVisibility(View.INVISIBLE);
                turnDirectionTwo.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            turnDirection.setVisibility(View.INVISIBLE);
            turnDirectionTwo.setVisibility(View.INVISIBLE);
        }
        angleToTurn = parseTurnAngle(currentStep.maneuver);
        // Every angle below 100 (0, ±45, ±90, -180, -360) rotates the single arrow bitmap, for
        // example -90 counter-clockwise for turn-left; only 180 and 360 switch to their own
        // drawables.
        if (angleToTurn < 100)
        {
            Bitmap arrow = BitmapFactory.decodeResource(stepsView.getContext().getResources(),
                R.drawable.wzat_direction_arrow);
            Matrix matrix = new Matrix();
            // Rotation pivots on the centre of the decoded bitmap; the ImageView applies the
            // matrix only because its scale type is set to MATRIX.
            matrix.postRotate(angleToTurn, arrow.getWidth() / 2, arrow.getHeight() / 2);
            directionImage.setScaleType(ScaleType.MATRIX);
            directionImage.setImageMatrix(matrix);
            directionImage.setImageResource(R.drawable.wzat_direction_arrow);
        }
        else if (angleToTurn == 180)
        {
            directionImage.setImageResource(R.drawable.wzat_uturn_right);
        }
        else if (angleToTurn == 360)
        {
            directionImage.setImageResource(R.drawable.wzat_roundabout_left);
        }
        // One-based counter, so position 2 of 7 reads "3/7".
        stepsCount.setText(((position) + 1) + "/" + getCount());
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        // The first page has no previous button and the last has no next button; a single-step
        // list hides both.
        if (position == 0)
        {
            prevButton.setVisibility(View.GONE);
        }
        else
        {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (position == getCount() - 1)
        {
            nextButton.setVisibility(View.GONE);
        }
        else
        {
            nextButton.setVisibility(View.VISIBLE);
        }
        // The page view itself is returned as the key object that destroyItem and isViewFromObject
        // work with.
        container.addView(stepsView);
        return stepsView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((View) object);
    }
}
