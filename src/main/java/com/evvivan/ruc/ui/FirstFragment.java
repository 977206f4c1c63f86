/*
 * Shows one vehicle score as a circular progress ring plus a subclass-built area, with a radio
 * group switching between weekly and monthly periods and two arrows that ask the parent fragment
 * to page. Scores are cached per period in weeklyScore and monthlyScore. On resume or on a period
 * change the current period is read from the local database through a subclass hook. If that finds
 * nothing, a request task is built by reflection and enqueued, and on success the database is read
 * again. Subclasses supply the query, extra views, task class and value display, and may call the
 * setBarGraphData variants, which pad series to six slots, derive y-axis labels and swap in a new
 * graph view.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.MonthEnum;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.evvivan.ruc.driverinsight.utility.BarGraph;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base; it registers itself as the listener for its own radio group and both arrows in
 * setupViews, so those events land in onCheckedChanged and onClick.
 */
public abstract class FirstFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
    ProgressBar progressBar;
    protected TextView scoreText;
    private CustomRadioGroup customGroup;
    RelativeLayout bargraphLayout;
    IntentFilter myIntentFilter;
    private BroadcastReceiver myLocalBroadcastReceiver;
    /**
     * Cached score per period; null means not loaded yet, which makes onCheckedChanged go to the
     * database before refreshing.
     */
    VehicleScore weeklyScore;
    VehicleScore monthlyScore;
    protected TextView scoreType;
    /**
     * Five grid steps give six slots (indexes 0 to 5) in every padded value, label and y-axis
     * array built below; it is also the divisor for the y-axis step.
     */
    private static final int NO_OF_GRID = 5;
    private static final int MILI_SEC_IN_ONE_DAY = 1000 * 60 * 60 * 24;
    // 4 = monthly scores, 3 = weekly scores
    private int mode = 4;
    ParentActivity parentActivity;
    BarGraph barGraph;
    protected ImageView leftArrow;
    protected ImageView rightArrow;
    /**
     * Receives swipeNext and swipePrev when an arrow is tapped.
     */
    protected RUCScoreFragment parentFragment;

    /**
     * Leaves parentActivity and parentFragment null, so getDataFromDB (run from onResume) and the
     * arrow clicks need an instance made with the two-argument constructor.
     */
    public FirstFragment()
    {

    }

    public FirstFragment(ParentActivity activity)
    {

    }

    protected abstract String getModeActionLabel();

    protected abstract ArrayList<? extends VehicleScore> getComponentSpecificDataFromDB(String vehicleId, int periodMode);

    protected abstract void addComponentSpecificFields(LinearLayout container);

    protected abstract Class getCommTaskClass();

    /**
     * Lint expects fragments to have only a no-argument constructor, so this constructor carries
     * the ValidFragment suppression.
     */
    @SuppressLint("ValidFragment")
    public FirstFragment(ParentActivity activity, RUCScoreFragment parentFragment)
    {
        parentActivity = activity;
        this.parentFragment = parentFragment;
    }

    /**
     * Method to initiate the setup of views for the layout.
     *
     * @param rootView the inflated root view
     */
    private void setupViews(View rootView)
    {
        customGroup = (CustomRadioGroup) rootView.findViewById(R.id.custom_group_score_type);
        // Checking the week or month button calls onCheckedChanged, which sets mode and refreshes.
        customGroup.setOnCheckedChangeListener(this);

        bargraphLayout = (RelativeLayout) rootView.findViewById(R.id.bargraph_layout);
        bargraphLayout.setVisibility(View.VISIBLE);

        scoreType = (TextView) rootView.findViewById(R.id.score_placebo_type);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_score_type);
        scoreText = (TextView) rootView.findViewById(R.id.percentage_middle_score_type);


        rightArrow = (ImageView) rootView.findViewById(R.id.pop_up_right_arrow);
        leftArrow = (ImageView) rootView.findViewById(R.id.pop_up_left_arrow);
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        LinearLayout singleWidgetLayout = (LinearLayout) rootView.findViewById(R.id.component_specific_layout);
        // Called after the shared views are bound, so the subclass adds its own widgets into the
        // component-specific container while the common fields already exist.
        addComponentSpecificFields(singleWidgetLayout);
    }

    @SuppressLint("HandlerLeak")
    private void getScoresFromServer() throws IllegalAccessException, java.lang.InstantiationException, NoSuchMethodException, InvocationTargetException
    {
        String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
        // Captured when the request is sent, so the reply is cached under the period that was
        // asked for even if the user switches periods before it arrives.
        final int requestMode = getMode();

        // The task is built by reflection, so getCommTaskClass must return a CommRequestTask type
        // with a public (String, Integer, ResponseHandler) constructor. Otherwise one of the
        // declared reflective exceptions is thrown to getDataFromDB, which only prints it. The int
        // mode is boxed to Integer to match that signature.
        CommRequestTask commTask = (CommRequestTask) getCommTaskClass().getConstructor(String.class, Integer.class, ResponseHandler.class).newInstance(vehicleId, getMode(), new ResponseHandler()
        {
            @Override
            public void handleMessage(Message m)
            {
                // The shared progress indicator is hidden on both failure and success.
                ActivityUiManager.getInstance().hideProgress();
                switch (m.what)
                {
                    case ResponseHandler.FAIL:

                        // Network errors show nothing here; other failures show the server's
                        // message, or a generic error text when that message is blank.
                        if (!isNetworkError(m))
                        {
                            String errMsg = DriverInsightUtils.getMessageError(m);
                            if (DriverInsightUtils.isBlank(errMsg))
                            {
                                ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
                            }
                            else
                            {
                                ActivityUiManager.getInstance().showError(errMsg);
                            }
                        }
                        break;

                    // On success the reply message itself is not read. Scores are re-read from the
                    // database for the mode the request was made for.
                    case ResponseHandler.SUCCESS:
                        String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
                        ArrayList<? extends VehicleScore> scores = getComponentSpecificDataFromDB(vehicleId, requestMode);
                        if (scores != null && scores.size() > 0)
                        {
                            if (requestMode == 4)
                            {
                                monthlyScore = scores.get(0);
                            }
                            else if (requestMode == 3)
                            {
                                weeklyScore = scores.get(0);
                            }

                            // If the user has since switched periods, the fresh score is only
                            // cached and the visible period is left as it is.
                            if (requestMode == getMode())
                                refreshUI(scores.get(0));
                        }
                        break;
                }
            }
        });
        // The reply is delivered to the handler above.
        CommunicationService.getInstance().enqueue(commTask);
    }

    /**
     * Returns the first database row for the current mode, caching it in the matching field and
     * redrawing. When no row exists it starts a server fetch and returns null; the score later
     * comes in through the handler. It also returns null when the task could not be built.
     */
    private VehicleScore getDataFromDB()
    {
        String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
        ArrayList<? extends VehicleScore> vehicleScores = getComponentSpecificDataFromDB(vehicleId, getMode());
        if (vehicleScores != null && vehicleScores.size() != 0)
        {
            // Any mode other than 4 is stored as the weekly score.
            if (getMode() == 4)
            {
                monthlyScore = (VehicleScore) vehicleScores.get(0);
            }
            else
            {
                weeklyScore = (VehicleScore) vehicleScores.get(0);
            }

            refreshUI(vehicleScores.get(0));
            return (VehicleScore) vehicleScores.get(0);

        }
        else
        {
            try
            {
                getScoresFromServer();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (java.lang.InstantiationException e)
            {
                e.printStackTrace();
            }

        }
        return null;
    }

    private int getMode()
    {
        return mode;
    }

    /**
     * Passes the score to the subclass even when it is null, so refreshComponentSpecificValues
     * must accept null. Trends are loaded only for a real score, and the ring is filled to 100 in
     * both branches.
     */
    private void refreshUI(VehicleScore vehicleScore)
    {
        Toast.makeText(parentActivity, "refreshing..", Toast.LENGTH_SHORT);
        if (vehicleScore != null)
        {
            vehicleScore.loadTrends(parentActivity);
            progressBar.setProgress(100);
            refreshComponentSpecificValues(vehicleScore);
        }
        else
        {
            progressBar.setProgress(100);
            refreshComponentSpecificValues(vehicleScore);
        }
    }

    protected abstract void refreshComponentSpecificValues(VehicleScore vehicleScore);

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (checkedId == R.id.week_radio_type)
        {
            // mode must be set before getDataFromDB, which reads it through getMode. On a database
            // hit the UI is redrawn twice, once inside getDataFromDB and once here. On a miss the
            // cached field stays null, refreshUI(null) runs now, and the fetched score arrives
            // later.
            mode = 3;
            if (weeklyScore == null)
                weeklyScore = getDataFromDB();
            refreshUI(weeklyScore);
        }
        else
        {
            mode = 4;
            if (monthlyScore == null)
                monthlyScore = getDataFromDB();
            refreshUI(monthlyScore);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Compared by identity against the two arrow views bound in setupViews.
        if (v == rightArrow)
            parentFragment.swipeNext();
        else if (v == leftArrow)
            parentFragment.swipePrev();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_scores_popup, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only when a receiver is held does it hide the activity's progress bar and unregister the
        // receiver from the local broadcast manager.
        if (myLocalBroadcastReceiver != null)
        {
            parentActivity.progressBar.setVisibility(View.INVISIBLE);
            LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(myLocalBroadcastReceiver);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume reloads the current period from the database, so the cached score is
        // replaced by the latest stored row.
        getDataFromDB();
    }

    /**
     * Builds six month labels with the given entries right-aligned; the empty slots before them
     * are filled with the months that precede the first entry. Example: three entries whose first
     * is month 3 fill slots 3 to 5, and slots 2, 1 and 0 get months 2, 1 and 12. It expects at
     * most six entries and a first entry that is a MonthEnum constant name, because valueOf throws
     * otherwise; an empty or null list gives six empty strings.
     */
    private String[] getStringListFromArray(ArrayList<String> list)
    {
        String trendStr[] = new String[NO_OF_GRID + 1];
        trendStr[0] = "";
        trendStr[1] = "";
        trendStr[2] = "";
        trendStr[3] = "";
        trendStr[4] = "";
        trendStr[5] = "";

        if (list == null || list.size() == 0)
            return trendStr;

        for (int i = 0; i < list.size(); i++)
        {
            trendStr[trendStr.length - list.size() + i] = (list.get(i) == null ? "" : list.get(i));
        }

        // fill the leading empty slots with the preceding months
        int startIndex = list.size();
        int nextMnth = MonthEnum.valueOf(list.get(0)).getValue();
        // Starts at the last empty slot, 6 minus the list size minus 1, and walks left to 0; with
        // six entries the loop does not run.
        for (int i = NO_OF_GRID + 1 - startIndex - 1; i >= 0; i--)
        {
            // Stepping back from January wraps to December.
            nextMnth = (nextMnth == 1 ? 12 : --nextMnth);
            trendStr[i] = MonthEnum.fromInt(nextMnth).name();
        }
        return trendStr;
    }

    /**
     * Array form of getStringListFromArray with the same padding and the same preconditions; used
     * by the setBarGraphData overload that takes a metric.
     */
    private String[] getStringList(String[] list)
    {
        String trendStr[] = new String[NO_OF_GRID + 1];
        trendStr[0] = "";
        trendStr[1] = "";
        trendStr[2] = "";
        trendStr[3] = "";
        trendStr[4] = "";
        trendStr[5] = "";

        if (list == null || list.length == 0)
            return trendStr;

        for (int i = 0; i < list.length; i++)
        {
            trendStr[trendStr.length - list.length + i] = (list[i] == null ? "" : list[i]);
        }

        // fill the leading empty slots with the preceding months
        int startIndex = list.length;
        int nextMnth = MonthEnum.valueOf(list[0]).getValue();
        for (int i = NO_OF_GRID + 1 - startIndex - 1; i >= 0; i--)
        {
            nextMnth = (nextMnth == 1 ? 12 : --nextMnth);
            trendStr[i] = MonthEnum.fromInt(nextMnth).name();
        }
        return trendStr;
    }

    /**
     * Returns six evenly spaced y-axis labels starting at 0. max sums the largest value of each
     * series, an upper bound for the tallest stacked bar. The padded arrays passed in always hold
     * six entries, so Collections.max has something to compare.
     */
    private float[] getVerLebel(List<Float> lowerStackValues, List<Float> middleStackValues, List<Float> topStackValues)
    {
        float max = (lowerStackValues == null ? 0.00f : Collections.max(lowerStackValues))
                + (middleStackValues == null ? 0.00f : Collections.max(middleStackValues)) + (topStackValues == null ? 0.00f : Collections.max(topStackValues));
        // Step is round(max / 5) * 5 + 5, divided by 5 and rounded up. Example: max 23 gives
        // round(4.6) = 5, then 30 / 5 = 6, so the labels are 0, 6, 12, 18, 24, 30 and the top
        // label stays above the data. When max is 0 the step is 2, giving labels 0 to 10.
        float ltc = max == 0 ? 2 : (float) Math.ceil((float) (((Math.round(max / NO_OF_GRID)) * NO_OF_GRID + NO_OF_GRID)) / (float) NO_OF_GRID);

        float verticalLabels[] = new float[NO_OF_GRID + 1];
        for (int i = 0; i < verticalLabels.length; i++)
        {
            verticalLabels[i] = (i * ltc);
        }

        return verticalLabels;
    }

    /**
     * Right-aligns each series in six slots with zeros in front, so the newest values sit at the
     * right end. Labels are right-aligned too, and earlier months are filled in before the first
     * given label.
     */
    protected void setBarGraphData(String xLabelarray[], ArrayList<Float> lowerStackValues, ArrayList<Float> middleStackValues, ArrayList<Float> topStackValues, int metric)
    {
        barGraph = new BarGraph(parentActivity);
        barGraph.setMode(metric);
        Float lowerStack[] = getRightAlignedFloatList(lowerStackValues);
        Float middleStack[] = getRightAlignedFloatList(middleStackValues);
        Float topStack[] = getRightAlignedFloatList(topStackValues);
        String xLabelarrayLocal[] = getStringList(xLabelarray);
        float verticalLabels[] = getVerLebel(Arrays.asList(lowerStack), Arrays.asList(middleStack), Arrays.asList(topStack));
        barGraph.setTopStack(topStack);
        barGraph.setMiddleStack(middleStack);
        barGraph.setLowerStack(lowerStack);
        // topStack is passed as the data series beside the label and y-axis arrays; the three
        // stacks were set above.
        barGraph.setData(xLabelarrayLocal, topStack, verticalLabels);
        // The old graph is removed first, so the layout only ever holds the newest graph.
        bargraphLayout.removeAllViews();
        bargraphLayout.addView(barGraph);
        ActivityUiManager.getInstance().hideProgress();
    }

    /**
     * Unlike the other overloads, values stay left-aligned, the labels are used as given without
     * padding, and no graph mode is set.
     */
    protected void setBarGraphData(String xLabelarray[], ArrayList<Float> lowerStackValues, ArrayList<Float> middleStackValues, ArrayList<Float> topStackValues)
    {
        barGraph = new BarGraph(parentActivity);
        Float lowerStack[] = getFloatList(lowerStackValues);
        Float middleStack[] = getFloatList(middleStackValues);
        Float topStack[] = getFloatList(topStackValues);
        float verticalLabels[] = getVerLebel(Arrays.asList(lowerStack), Arrays.asList(middleStack), Arrays.asList(topStack));
        barGraph.setTopStack(topStack);
        barGraph.setMiddleStack(middleStack);
        barGraph.setLowerStack(lowerStack);
        barGraph.setData(xLabelarray, topStack, verticalLabels);
        bargraphLayout.removeAllViews();
        bargraphLayout.addView(barGraph);
        ActivityUiManager.getInstance().hideProgress();
    }

    protected void setNormalizedBarGraphData(ArrayList<String> xLabelarray, ArrayList<Float> lowerStackValues, ArrayList<Float> middleStackValues, ArrayList<Float> topStackValues,
                                                 int metric)
    {
        // normalize changes the caller's lists in place, so callers see the added zero months and
        // the trimmed start after this call.
        normalize(xLabelarray, lowerStackValues, middleStackValues, topStackValues);
        barGraph = new BarGraph(parentActivity);
        barGraph.setMode(metric);
        Float lowerStack[] = getRightAlignedFloatList(lowerStackValues);
        Float middleStack[] = getRightAlignedFloatList(middleStackValues);
        Float topStack[] = getRightAlignedFloatList(topStackValues);
        String xLabelarrayLocal[] = getStringListFromArray(xLabelarray);
        float verticalLabels[] = getVerLebel(Arrays.asList(lowerStack), Arrays.asList(middleStack), Arrays.asList(topStack));
        barGraph.setTopStack(topStack);
        barGraph.setMiddleStack(middleStack);
        barGraph.setLowerStack(lowerStack);
        barGraph.setData(xLabelarrayLocal, topStack, verticalLabels);
        bargraphLayout.removeAllViews();
        bargraphLayout.addView(barGraph);
        ActivityUiManager.getInstance().hideProgress();
    }

    /**
     * Fills missing months (with zero values) between the given months and up to the current month.
     */
    private void normalize(ArrayList<String> xLabelarray, ArrayList<Float> lowerStackValues, ArrayList<Float> middleStackValues, ArrayList<Float> topStackValues)
    {
        // Exactly six labels are returned unchanged, even if they contain gaps or end before the
        // current month.
        if (xLabelarray.size() == 6)
            return;
        Calendar todayCal = Calendar.getInstance();

        int i = 0;
        // For each adjacent pair, a step of one month (including December to January) is kept as
        // is; otherwise the missing months are inserted between them with zero values. Example:
        // months 2 and 5 get 3 and 4 inserted at indexes 1 and 2, i jumps to 3, and the loop ends.
        while (i < xLabelarray.size() - 1)
        {
            if (MonthEnum.valueOf(xLabelarray.get(i)).getValue() == 12 && MonthEnum.valueOf(xLabelarray.get(i + 1)).getValue() == 1
                    || MonthEnum.valueOf(xLabelarray.get(i + 1)).getValue()
                    - MonthEnum.valueOf(xLabelarray.get(i)).getValue() == 1)
            {
                i++;
                continue;
            }
            else
            {
                boolean flag = true;
                int j = 0;
                int val = MonthEnum.valueOf(xLabelarray.get(i)).getValue();
                int present = MonthEnum.valueOf(xLabelarray.get(i + 1)).getValue();
                while (flag)
                {
                    if (val == 12)
                        val = 1;
                    else
                        ++val;
                    j++;
                    int index = i + j;
                    xLabelarray.add(index, MonthEnum.fromInt(val).name());
                    if (lowerStackValues != null)
                        lowerStackValues.add(index, 0.0f);
                    if (middleStackValues != null)
                        middleStackValues.add(index, 0.0f);
                    if (topStackValues != null)
                        topStackValues.add(index, 0.0f);
                    // The loop stops once val is the month just before present, including the
                    // December-to-January wrap.
                    flag = val == 12 && present == 1 ? false : flag;
                    flag = present - val == 1 ? false : flag;
                }
                // Skips past the inserted months; the i++ below then lands on the original second
                // month of the pair, so when the loop ends i is the last index.
                i = i + j;
            }
            i++;
        }
        int lastval = MonthEnum.valueOf(xLabelarray.get(xLabelarray.size() - 1)).getValue();
        int today = todayCal.get(Calendar.MONTH) + 1;
        // Appends months, each with zero values, until the last label equals the current calendar
        // month, wrapping over year end. Example: last label 3 in month 6 appends 4, 5 and 6; last
        // label 11 in month 2 appends 12, 1 and 2.
        if (Math.abs(today - lastval) > 0)
        {
            boolean flag = true;
            // i is the last index here, because the gap loop only exits once i reaches size minus
            // 1.
            int val = MonthEnum.valueOf(xLabelarray.get(i)).getValue();
            while (flag)
            {
                if (val == 12)
                    val = 1;
                else
                    ++val;
                xLabelarray.add(MonthEnum.fromInt(val).name());
                if (lowerStackValues != null)
                    lowerStackValues.add(0.0f);
                if (middleStackValues != null)
                    middleStackValues.add(0.0f);
                if (topStackValues != null)
                    topStackValues.add(0.0f);
                flag = Math.abs(today - val) == 0 ? false : flag;
            }
        }
        // Keep only the most recent six months.
        while (xLabelarray.size() > NO_OF_GRID + 1)
        {
            xLabelarray.remove(0);
            if (lowerStackValues != null)
                lowerStackValues.remove(0);
            if (middleStackValues != null)
                middleStackValues.remove(0);
            if (topStackValues != null)
                topStackValues.remove(0);
        }
    }

    /**
     * Copies up to six values left-aligned into a six-slot array, turning null entries into 0;
     * missing slots stay 0. A list longer than six would run past the array.
     */
    private Float[] getFloatList(ArrayList<Float> list)
    {
        Float trendStr[] = new Float[NO_OF_GRID + 1];
        trendStr[0] = 0.00f;
        trendStr[1] = 0.00f;
        trendStr[2] = 0.00f;
        trendStr[3] = 0.00f;
        trendStr[4] = 0.00f;
        trendStr[5] = 0.00f;
        if (list == null || list.size() == 0)
            return trendStr;
        for (int i = 0; i < list.size(); i++)
        {
            trendStr[i] = (list.get(i) == null ? 0.00f : list.get(i));
        }
        return trendStr;
    }

    /**
     * Same as getFloatList, but the values are right-aligned in the six slots.
     */
    private Float[] getRightAlignedFloatList(ArrayList<Float> list)
    {
        Float trendStr[] = getFloatList(list);
        if (list == null || list.size() == 0)
            return trendStr;
        Float aligned[] = new Float[trendStr.length];
        int offset = trendStr.length - list.size();
        for (int i = 0; i < aligned.length; i++)
        {
            aligned[i] = (i < offset ? 0.00f : trendStr[i - offset]);
        }
        return aligned;
    }

    /**
     * Unlike the float version, a non-empty list gives an array of the list's own length with
     * nulls turned into 0; only an empty or null list gives six zeros.
     */
    private Integer[] getIntegerList(ArrayList<Integer> list)
    {
        Integer trendStr[] = new Integer[NO_OF_GRID + 1];
        trendStr[0] = 0;
        trendStr[1] = 0;
        trendStr[2] = 0;
        trendStr[3] = 0;
        trendStr[4] = 0;
        trendStr[5] = 0;
        if (list == null || list.size() == 0)
            return trendStr;
        trendStr = new Integer[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            trendStr[i] = (list.get(i) == null ? 0 : list.get(i));
        }
        return trendStr;
    }

    /**
     * Chooses the ring drawable by score band, fills the ring fully, then rotates it by the
     * score's share of 360 degrees. Bands: exactly 100, above 90, above 80, above 70, above 60, 0
     * to 60, and anything else (such as negatives) gets the default drawable. Values over 100 fall
     * in the above-90 band.
     */
    public void setProgressGradient(int value)
    {
        Resources resources = getResources();
        progressBar.getProgressDrawable().getBounds();
        if (progressBar.getVisibility() != View.VISIBLE)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (value == 100)
        {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_hundred));
        }
        else if (value > 90)
        {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_ninety_hundred));
        }
        else if (value > 80)
        {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_eighty_ninety));
        }
        else if (value > 70)
        {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_seventy_eighty));
        }
        else if (value > 60)
        {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_sixty_seventy));
        }
        else if (value <= 60 && value >= 0)
        {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar_below_sixty));
        }
        else
        {
            progressBar.setProgressDrawable(resources.getDrawable(R.drawable.circular_progress_bar));
        }
        progressBar.setProgress(100);

        // Integer math, so the angle is truncated. Example: 75 gives 270 degrees and 33 gives 118
        // (11880 / 100).
        int res = (value * 360 / 100);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            final AnimationSet a = new AnimationSet(true);
            a.setInterpolator(new DecelerateInterpolator());

            a.setFillAfter(true);
            a.setFillEnabled(true);

            RotateAnimation rotateAnimation1 = new RotateAnimation(0, res, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            // Zero duration with fill-after makes the rotation apply at once and stay after the
            // animation ends.
            rotateAnimation1.setDuration(0);
            rotateAnimation1.setFillAfter(true);
            a.addAnimation(rotateAnimation1);
            progressBar.startAnimation(a);
        }
        else
        {
            final AnimationSet a = new AnimationSet(true);
            a.setInterpolator(new DecelerateInterpolator());

            a.setFillAfter(true);
            a.setFillEnabled(true);

            RotateAnimation rotateAnimation1 = new RotateAnimation(0, res, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation1.setDuration(0);
            rotateAnimation1.setFillAfter(true);
            a.addAnimation(rotateAnimation1);
            progressBar.startAnimation(a);
        }
    }

    /**
     * Converts the month names to month numbers and bubble-sorts the names into ascending month
     * order in place. Every name must be a MonthEnum constant, and the three stack arrays need at
     * least as many entries as there are months, or the rotation below runs past them.
     */
    protected void sortBasedOnMonths(String monthstr[], Float lowerStack[], Float middleStack[], Float topStack[])
    {
        int monthInt[] = new int[monthstr.length];

        for (int i = 0; i < monthstr.length; i++)
        {
            int number = MonthEnum.valueOf(monthstr[i]).getValue();
            monthInt[i] = number;
        }
        for (int i = 0; i < monthInt.length - 1; i++)
        {
            for (int j = 1; j < monthInt.length; j++)
            {
                if (monthInt[j - 1] > monthInt[j])
                {
                    int tempInt = monthInt[j];
                    monthInt[j] = monthInt[j - 1];
                    monthInt[j - 1] = tempInt;

                    String tempstr = monthstr[j];
                    monthstr[j] = monthstr[j - 1];
                    monthstr[j - 1] = tempstr;
                }
            }
        }
        // a six-month span wrapping over the year end: rotate so that it starts after the gap
        if (monthInt[0] == 1 && monthInt.length == 6 && monthInt[5] == 12)
        {
            int i = 0;
            for (i = 0; i < monthInt.length; i++)
            {
                // Finds the first index whose month is more than one after the previous one,
                // meaning the start of the later run. Example: 1, 2, 3, 10, 11, 12 breaks at index
                // 3.
                if (i > 0 && monthInt[i] > monthInt[i - 1] + 1)
                {
                    break;
                }
            }

            // If no gap is found, i equals the length and is reset to 0, which leaves the order
            // unchanged.
            i = (i >= monthInt.length ? 0 : i);

            int temp[] = new int[monthInt.length];
            String temp1[] = new String[monthstr.length];

            Float temp2[] = new Float[lowerStack.length];
            Float temp3[] = new Float[middleStack.length];
            Float temp4[] = new Float[topStack.length];
            for (int j = 0; j < monthInt.length; j++)
            {
                // Copies from index i onward first and then wraps around modulo the length.
                // Example: with i = 3, the months become 10, 11, 12, 1, 2, 3 and each stack is
                // rotated by the same offset.
                if (i + j < monthInt.length)
                {
                    temp1[j] = monthstr[i + j];
                    temp[j] = monthInt[i + j];

                    temp2[j] = lowerStack[i + j];
                    temp3[j] = middleStack[i + j];
                    temp4[j] = topStack[i + j];

                }
                else
                {
                    temp1[j] = monthstr[(i + j) % monthstr.length];
                    temp[j] = monthInt[(i + j) % monthInt.length];

                    temp2[j] = lowerStack[(i + j) % lowerStack.length];
                    temp3[j] = middleStack[(i + j) % middleStack.length];
                    temp4[j] = topStack[(i + j) % topStack.length];
                }
            }
            // The rotated names and stacks are copied back into the caller's arrays, so the caller
            // sees the new order through its own references.
            System.arraycopy(temp1, 0, monthstr, 0, temp1.length);
            System.arraycopy(temp4, 0, topStack, 0, temp4.length);
            System.arraycopy(temp3, 0, middleStack, 0, temp3.length);
            System.arraycopy(temp2, 0, lowerStack, 0, temp2.length);
        }
    }

}
