/*
 * Shows a scoring dashboard for the selected vehicle. It has an overall score drawn on a circular
 * progress bar, four sub-score bars and trip totals, for a monthly or weekly period picked by a
 * radio group. On resume it reads the cached OverallScore and VehicleSummary rows from the local
 * database. If no row exists for the current mode, or the vehicle has flag 2, it enqueues a
 * score-list request and a trip-overview request, and their success handlers query the database
 * again and redraw. Every query and request reads the shared mode field, so the mode must be set
 * before a load. Score-bar taps open a four-page detail pager that takes over the back button
 * until it is hidden.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.childadapter.PlaceholderPagerAdapter;
import com.evvivan.ruc.driverinsight.commtasks.ScoreListCommTask;
import com.evvivan.ruc.driverinsight.dbobject.BrakingScore;
import com.evvivan.ruc.driverinsight.dbobject.OverallScore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.TripOverviewFeed;
import com.evvivan.ruc.rucdbobjects.AccelScore;
import com.evvivan.ruc.rucdbobjects.HighSpeedScore;
import com.evvivan.ruc.rucdbobjects.IdlingScore;
import com.evvivan.ruc.rucdbobjects.MileageScore;
import com.evvivan.ruc.rucdbobjects.TodScore;
import com.evvivan.ruc.rucdbobjects.VehicleSummary;

import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTime;

/**
 * The fragment is its own listener for radio changes, clicks and pager page changes; the
 * page-change callbacks do nothing.
 */
@SuppressLint("ValidFragment")
public class RUCScoreFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener{

	/**
	 * Circular gauge for the overall score; setProgressGradient swaps its drawable by score band
	 * and rotates it.
	 */
	private ProgressBar progressBar;
	private CustomRadioGroup customGroup;
	private TextView tripsCount;
	private TextView eventsCount;
	private TextView totalTime;
	private TextView totalDistance;

	private ScoreBar highSpeedScoreBar;
	private ScoreBar brakingScoreBar;
	private ScoreBar idlingScoreBar;
	private ScoreBar accelerationScoreBar;
	private ImageView infoViewIcon;
	private TextView overAllScore;
	private Button statisticsButton;
	private View pagerView;
	private ViewPager viewPager;
	private PlaceholderPagerAdapter viewPagerAdapter;
	/**
	 * Per-mode cache of the last OverallScore shown; null means not loaded yet for this vehicle,
	 * and onCheckedChanged uses it to redraw without a query.
	 */
	private OverallScore monthlyDashboard;
	private OverallScore weeklyDashboard;
	private int DEFAULT_SCREEN_NUM = 6;

	private int position=0;
	// 4 = monthly, 3 = weekly
	private int mode=4;
	
	/**
	 * Produces a quoted SQL literal: String.valueOf turns null into the text "null", and
	 * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so O'Neil
	 * becomes 'O''Neil'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Removes the six per-score tables' rows for this vehicle id so stale detail rows are not
	 * reused; OverallScore and VehicleSummary rows are not touched here.
	 */
	private void deleteScoreRelatedData(VehicleRecord vehicle) {
		 String vehicleRegId = vehicle.vehicleId;	        
	        DatabaseManager.getInstance().delete(BrakingScore.class,
	        		"VEHICLE_ID="+sqlLiteral(vehicleRegId));
	        DatabaseManager.getInstance().delete(MileageScore.class, 
	        		"VEHICLE_ID="+sqlLiteral(vehicleRegId));
	        DatabaseManager.getInstance().delete(TodScore.class, 
	        		"VEHICLE_ID="+sqlLiteral(vehicleRegId));
	        DatabaseManager.getInstance().delete(HighSpeedScore.class,
	        		"VEHICLE_ID="+sqlLiteral(vehicleRegId));
	        DatabaseManager.getInstance().delete(AccelScore.class,
	        		"VEHICLE_ID="+sqlLiteral(vehicleRegId));  
	        DatabaseManager.getInstance().delete(IdlingScore.class,
	        		"VEHICLE_ID="+sqlLiteral(vehicleRegId));  
		
	}
	
	private  int getMode()
	{
		return mode;
	}
	
	/**
	 * Cache-first load for the current mode. The mode is placed in the WHERE clause as quoted
	 * text, so monthly reads PERIOD_MODE ='4'.
	 */
	private void getOverallScoreFromDB(){
		
		 VehicleRecord vehicle = parentActivity.getSelectedVehicle();
		 String vehicleRegId = vehicle.vehicleId;
		
		DatabaseManager db =DatabaseManager.getInstance(); 
		int mode = getMode();
	    ArrayList<Object> overAllScores =  db.query(OverallScore.class,
	        		"VHICLE_ID="+sqlLiteral(vehicleRegId) + " AND PERIOD_MODE"+" ='"+mode+"'");
	        // flag 2 marks the vehicle's score data as stale
	        if(overAllScores == null || overAllScores.size() == 0 
	        		|| vehicle.hasFlag(2)){
	        	
	        	// Rows are deleted only for the flag; an empty result alone goes to the server
	        	// without deleting anything.
	        	if(vehicle.hasFlag(2)){
	        		deleteScoreRelatedData(vehicle);
	        	}
	        	
	        	 // Flag 2 is not cleared here, so while it stays set every call to this method
	        	 // goes to the server instead of the cache.
	        	 getOverallScoresFromServer();
	        }else {
	        	
	        	// Only the first matching row is used, and it is stored in the slot for the
	        	// current mode.
	        	if(getMode() == 4){
	        	monthlyDashboard = ((OverallScore)overAllScores.get(0));
	        	} else {
	        		weeklyDashboard = ((OverallScore)overAllScores.get(0));
	        	}
	        	refreshUI((OverallScore)overAllScores.get(0));
	     
	        	// On this cached path the trip totals come from the database; on the server path
	        	// the trip-overview handler draws them.
	        	ArrayList<Object> summaries =
	        	DatabaseManager.getInstance().query(VehicleSummary.class, 
	        			"VHICLE_ID="+sqlLiteral(vehicleRegId));
	        	if(summaries != null && summaries.size() > 0){
	        		refreshVehicleSummary((VehicleSummary)summaries.get(0));
	        	}
	        }
	}

	/**
	 * Reverses showPager: the back button returns to the activity and swipe refresh is allowed
	 * again.
	 */
	private void hidePager() {
		parentActivity.setBackPressHandler(null);
		pagerView.setVisibility(View.GONE);
		parentActivity.enableSwipeRefresh();
	}

	public static RUCScoreFragment newInstance() {
		RUCScoreFragment rucScoreFragment = new RUCScoreFragment();
		return rucScoreFragment;
	}


	/**
	 * The distance is rounded to the nearest whole number (12.6 gives 13) but the time is
	 * truncated (12.6 gives 12). Text that does not parse as a float is shown unchanged. A null
	 * summary blanks all four fields.
	 */
	private void refreshVehicleSummary(VehicleSummary vehicleSummary) {
		if(vehicleSummary != null){
			tripsCount.setText(vehicleSummary.tripsCount+"");
			eventsCount.setText(vehicleSummary.eventsCount+"");
			try
			{
				
				float distance = Float.parseFloat(vehicleSummary.totalDistance);
			
				int distanceInt = Math.round(distance);
				totalDistance.setText(distanceInt+"");
			} catch(NumberFormatException nfe)
			{
				totalDistance.setText(vehicleSummary.totalDistance);
			}
			
			try
			{
				
				float time = Float.parseFloat(vehicleSummary.totalTime);
			
				int timeInt = (int) time;
				totalTime.setText(timeInt+"");
			} catch(NumberFormatException nfe)
			{
				totalTime.setText(vehicleSummary.totalTime);
			}
			
		} else {
			tripsCount.setText("");
			eventsCount.setText("");
			totalDistance.setText("");
			totalTime.setText("");
		}
	}
	/**
	 * A score of -99 shows "--" as text, but the value is still passed to setProgressGradient,
	 * where a negative score takes the default drawable. A null dashboard shows 0 and zeroes the
	 * bars but leaves the gauge drawable as it was.
	 */
	private void refreshUI(OverallScore dashboard) {
		if(dashboard != null) {
			progressBar.setProgress(100);
			if(dashboard.overallScore == -99 ){
				overAllScore.setText("--");
			}else {
				overAllScore.setText(dashboard.overallScore+"");
			}
			setProgressGradient(dashboard.overallScore.intValue());
			highSpeedScoreBar.setScore(dashboard.highSpeedScore);
			brakingScoreBar.setScore(dashboard.brakingScore);
			accelerationScoreBar.setScore(dashboard.accelerationScore);
			idlingScoreBar.setScore(dashboard.idleScore);

		} else {
			progressBar.setProgress(100);
			overAllScore.setText("0");
			highSpeedScoreBar.setScore(0.0);
			brakingScoreBar.setScore(0.0);
			accelerationScoreBar.setScore(0.0);
			idlingScoreBar.setScore(0.0);
		}

	}
	/**
	 * Picks a drawable by band. Exactly 100 takes the hundred drawable, and other scores above 90
	 * take ninety_hundred. The next bands are 81–90, 71–80, 61–70 and 0–60, and negatives take the
	 * default. For example, 85 selects eighty_ninety.
	 */
	private void setProgressGradient(int overallScore) {


		Resources res = getResources();
		progressBar.getProgressDrawable().getBounds();
		float progress = overallScore;
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// The exact-100 test must come before the >90 test, or 100 would get the ninety_hundred
		// drawable.
		if(progress==100){

			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_hundred));				

		}else if(progress>90){

			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_ninety_hundred));

		}else if(progress>80){

			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_eighty_ninety));				

		}else if(progress>70){				

			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_seventy_eighty));

		}else if(progress>60){				

			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_sixty_seventy));

		}else if(progress<=60 && progress >=0 ){				

			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_below_sixty));

		}else{

			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar));	

		}

		// The ring is always drawn full, and the rotation below sets how far round it is turned.
		progressBar.setProgress(100);

		RotateAnimation anim;	
		// The angle is 360 times the score divided by 100; a score of 85 gives 360*85/100 = 306
		// degrees.
		int angleSpeed = 100;
		// integer division, as the angle is whole degrees
		float angle = 360 * overallScore / angleSpeed;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
		{									
			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new DecelerateInterpolator());
			set.setFillAfter(true);
			set.setFillEnabled(true);					

			// With zero duration and fill-after, the ring jumps to the rotated pose and keeps it.
			// Rotation is about the view's centre (0.5, 0.5).
			anim = new RotateAnimation(0.0f, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			anim.setDuration(0); 
			anim.setFillAfter(true); 
			set.addAnimation(anim);

			progressBar.startAnimation(set);						
		}
		else                                                       
		{
			AnimationSet set = new AnimationSet(true);
			set.setInterpolator(new DecelerateInterpolator());
			set.setFillAfter(true);
			set.setFillEnabled(true);
			anim = new RotateAnimation(0.0f, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			anim.setDuration(0); 
			anim.setFillAfter(true); 	
			set.addAnimation(anim);

			progressBar.startAnimation(set);  
		}

	}
	
	/**
	 * Below API 17 a state adapter on the activity's fragment manager is used; otherwise a plain
	 * adapter on the child fragment manager. Called again on vehicle change so that new page
	 * fragments are built.
	 */
	private void setupNewAdapter() {
	
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			MyPagerStateAdapter adapter = new MyPagerStateAdapter(
					getFragmentManager());
			viewPager.setAdapter(adapter);
		} else {
			MyPagerAdapter adapter = new MyPagerAdapter(
					getChildFragmentManager());
			viewPager.setAdapter(adapter);
		}


	}


	/**
	 * Binds every view field and registers this fragment as their listener. It must run before any
	 * refresh, because refreshUI and refreshVehicleSummary write to these fields.
	 */
	private void setupViews(View view) {
		
		parentActivity.setListView(view);
		
		view.findViewById(R.id.just_a_layout).setOnClickListener(this);
		customGroup=(CustomRadioGroup) view.findViewById(R.id.custom_group_scores_overall);
		customGroup.setOnCheckedChangeListener(this);
		progressBar=(ProgressBar)view.findViewById(R.id.progressBar_scores);
		pagerView = view.findViewById(R.id.pager_view);
		// Giving the overlay a click listener makes it clickable, so taps on it are taken there,
		// and onClick ignores them, instead of reaching the score views beneath.
		pagerView.setOnClickListener(RUCScoreFragment.this);
		infoViewIcon=(ImageView)view.findViewById(R.id.info_icon);
		infoViewIcon.setOnClickListener(this);

		//scorebar initialization
		brakingScoreBar = (ScoreBar) view.findViewById(R.id.score_subscore_hb_bar);
		highSpeedScoreBar = (ScoreBar) view.findViewById(R.id.score_subscore_speeding_bar);
		idlingScoreBar = (ScoreBar) view.findViewById(R.id.score_subscore_mileage_bar);
		accelerationScoreBar = (ScoreBar)view.findViewById(R.id.score_subscore_tod_bar);
		

		tripsCount = (TextView)view.findViewById(R.id.trips_count_text);
		eventsCount = (TextView)view.findViewById(R.id.events_count_text);
		totalTime = (TextView)view.findViewById(R.id.total_hours_text);
		totalDistance = (TextView)view.findViewById(R.id.total_miles_text);					

		view.findViewById(R.id.ruc_score_scorebar_layout).setOnClickListener(this);
		view.findViewById(R.id.ruc_speed_scorebar_layout).setOnClickListener(this);
		view.findViewById(R.id.ruc_braking_scorebar_layout).setOnClickListener(this);
		view.findViewById(R.id.ruc_mileage_scorebar_layout).setOnClickListener(this);
		
		overAllScore = (TextView)view.findViewById(R.id.percentage_middle_scores);
		statisticsButton = (Button)view.findViewById(R.id.statistics_button);
		statisticsButton.setOnClickListener(this);
		//Setup the view pager here

		viewPager = (ViewPager)view.findViewById(R.id.ruc_score_viewpager);
		setupNewAdapter();
	}

	/**
	 * While the pager is open, the activity routes back presses to onBackPressed and swipe refresh
	 * is turned off.
	 */
	private void showPager() {
		
		parentActivity.setBackPressHandler(RUCScoreFragment.this);
		pagerView.setVisibility(View.VISIBLE);
		parentActivity.disableSwipeRefresh();
		
	}

	/**
	 * Each factory call makes a new page fragment. A random integer is passed as the "msg"
	 * argument, so two calls get different argument values.
	 */
	public FirstFragment getAccelFragment() {
		RUCAccelFragment firstFragment = new RUCAccelFragment(parentActivity,RUCScoreFragment.this);
		Bundle arguments = new Bundle();
		arguments.putString("msg", ""+new Random().nextInt());
		firstFragment.setArguments(arguments);
		return firstFragment;
	}

	public FirstFragment getBrakingFragment() {
		RUCBrakingFragment firstFragment = new RUCBrakingFragment(parentActivity,RUCScoreFragment.this);
		Bundle arguments = new Bundle();
		arguments.putString("msg", ""+new Random().nextInt());
		firstFragment.setArguments(arguments);
		return firstFragment;
	}

	public FirstFragment getHighSpeedFragment() {
		RUCHighSpeedFragment firstFragment = new RUCHighSpeedFragment(parentActivity, RUCScoreFragment.this);
		Bundle arguments = new Bundle();
		arguments.putString("msg", ""+new Random().nextInt());
		firstFragment.setArguments(arguments);
		return firstFragment;
	}

	public FirstFragment getMileageFragment() {
		RUCMileageFragment firstFragment = new RUCMileageFragment(parentActivity);
		Bundle arguments = new Bundle();
		arguments.putString("msg", ""+new Random().nextInt());
		firstFragment.setArguments(arguments);
		return firstFragment;
	}

	public FirstFragment getIdlingFragment() {
		RUCIdlingFragment firstFragment = new RUCIdlingFragment(parentActivity, RUCScoreFragment.this);
		Bundle arguments = new Bundle();
		arguments.putString("msg", ""+new Random().nextInt());
		firstFragment.setArguments(arguments);
		return firstFragment;
	}

	public FirstFragment getTODFragment() {
		RUCTODFragment firstFragment = new RUCTODFragment(parentActivity,RUCScoreFragment.this);
		Bundle arguments = new Bundle();
		arguments.putString("msg", ""+new Random().nextInt());
		firstFragment.setArguments(arguments);
		return firstFragment;
	}

	/**
	 * Enqueues two requests, a score list for the current mode and a trip overview, and returns
	 * without either if no network is reported.
	 */
	public void getOverallScoresFromServer(){

		if (!NetworkUtils.isNetworkAvailable()){
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return ;
		} 
		final String vehicleRegId = parentActivity.getSelectedVehicle().vehicleId;
		// The request uses the mode at enqueue time, but the handler calls getMode again when the
		// reply arrives. A radio switch in between makes it query the newer mode.
		ScoreListCommTask scoreTask = new ScoreListCommTask(vehicleRegId,getMode(),new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
			
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
				case ResponseHandler.SUCCESS: {
					// Skips all view work when the reply arrives after the fragment has left the
					// foreground.
					if(isResumed() && !isDetached()){

						VehicleRecord vehicle = parentActivity.getSelectedVehicle();

						// The vehicle is saved unchanged here; flag 2 is cleared only by the
						// trip-overview handler.
						DatabaseManager.getInstance().save(vehicle);

						String vehicleRegId = parentActivity.getSelectedVehicle().vehicleId;
					    DatabaseManager db =DatabaseManager.getInstance(); 
						int scoreMode = getMode();
					    ArrayList<Object> overAllScores =  db.query(OverallScore.class,
					    		"VHICLE_ID="+sqlLiteral(vehicleRegId) + " AND PERIOD_MODE"
					    				+" ='"+scoreMode+"'");
					    if(null != overAllScores && overAllScores.size() > 0){
					    	if(getMode() == 4){
					    	monthlyDashboard = ((OverallScore)overAllScores.get(0));
					    	} else {
					    		weeklyDashboard = ((OverallScore)overAllScores.get(0));
					    	}
					    	refreshUI((OverallScore)overAllScores.get(0));
					    	
					    }

					}
				} break;
				case ResponseHandler.FAIL: {
					// Failures that isNetworkError reports get no message here; others show the
					// server's error text, or a generic message when that text is blank.
					if(!isNetworkError(msg)){
						String error = DriverInsightUtils.getMessageError(msg);
						if(DriverInsightUtils.isBlank(error)){
							ActivityUiManager.getInstance().showMessage(R.string.unexpected_error_msg);
						} else {
							ActivityUiManager.getInstance().showMessage(error);
						}
					}
				}break;
				}
			}});

		CommunicationService.getInstance().enqueue(scoreTask);
		
		if (!NetworkUtils.isNetworkAvailable()){
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return ;
		} 
		DateTime now = new DateTime();
		// The start is midnight on the first day of the month five months back, so a call made
		// mid-month covers the current month plus the five full months before it.
		DateTime monthStartDate = now.minusMonths(5);
		monthStartDate = monthStartDate.withDayOfMonth(1);
		monthStartDate = monthStartDate.withTimeAtStartOfDay();
		
		// Both ends are sent as local time in month-day-year, 24-hour form.
		String endDate = DriverInsightUtils.formatLocalDate(now.getMillis(), "MM-dd-yyyy HH:mm:ss");
		String startDate = DriverInsightUtils.formatLocalDate(monthStartDate.getMillis(), "MM-dd-yyyy HH:mm:ss");
		
		TripOverviewFeed feed = new TripOverviewFeed(vehicleRegId, startDate, endDate, new ResponseHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
				case ResponseHandler.SUCCESS: {
					if(isResumed() && !isDetached()){
						
						// Flag 2 is cleared and persisted only on loads not marked manualRefresh.
						// manualRefresh is then reset, so the skip covers one load only.
						if(!manualRefresh){
						VehicleRecord vehicle = parentActivity.getSelectedVehicle();
						if(vehicle.hasFlag(2)){
							vehicle.toggleFlag(2);
						}
						
						DatabaseManager.getInstance().save(vehicle);
						}
						manualRefresh = false;
						String vehicleRegId = parentActivity.getSelectedVehicle().vehicleId;
						
						ArrayList<Object> summaries =
					        	DatabaseManager.getInstance().query(VehicleSummary.class, 
					        			"VHICLE_ID="+sqlLiteral(vehicleRegId));
					    if(null != summaries && summaries.size() > 0){
					    	refreshVehicleSummary((VehicleSummary)summaries.get(0));
					    	
					    }
								
					}
				} break;
				case ResponseHandler.FAIL: {
					if(!isNetworkError(msg)){
						String error = DriverInsightUtils.getMessageError(msg);
						if(DriverInsightUtils.isBlank(error)){
							ActivityUiManager.getInstance().showMessage(R.string.unexpected_error_msg);
						} else {
							ActivityUiManager.getInstance().showMessage(error);
						}
					}
				}break;
				}
				
			}
		});
		
		CommunicationService.getInstance().enqueue(feed);
	}

	
	/**
	 * Reached only while showPager has registered this fragment as the back handler; it closes the
	 * pager.
	 */
	@Override
	public void onBackPressed() {
		if(viewPager.getVisibility() == View.GONE){
			System.out.println("NOT GOOD");
		}
		hidePager();
	}

	/**
	 * The mode must be assigned first because getOverallScoreFromDB reads it. If that load goes to
	 * the server, the cache slot is still null, so refreshUI shows zeros until the reply redraws
	 * the gauge.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==R.id.week_radio_overall){
			mode = 3;
			if(weeklyDashboard == null){
				getOverallScoreFromDB();
			}
			
			refreshUI(weeklyDashboard);
			
		}else{
			mode = 4;
			if(monthlyDashboard == null){
				getOverallScoreFromDB();
			}
			refreshUI(monthlyDashboard);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		
		// Clicks on this layout are ignored outright.
		if(view.getId()==R.id.just_a_layout)
			return;
		if (view == statisticsButton) {
			showPager();
		} else if(view == infoViewIcon){
			showInfo();
		} else if (view == pagerView){
			return;
		}else {
			// The indices are positions in whichever adapter setupNewAdapter installed. Both
			// adapters hold the same four pages in the same order.
			switch (view.getId()) {
			case R.id.ruc_mileage_scorebar_layout: {
				viewPager.setCurrentItem(0);
			} break;
			
			case R.id.ruc_braking_scorebar_layout: {
				viewPager.setCurrentItem(1);
			} break;
			case R.id.ruc_score_scorebar_layout: {
				viewPager.setCurrentItem(2);
			} break;
			case R.id.ruc_speed_scorebar_layout: {
				viewPager.setCurrentItem(3);
			}
			}
			// The page is chosen first, then the pager is revealed on it.
			showPager();
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only builds the view and sets up the activity's bars; data loading is left to onResume.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_scores, container, false);
		setupViews(view);
	
		parentActivity.showNavBar();
		parentActivity.showNavBar();
		parentActivity.updateRefreshButton();
		parentActivity.setTitleText("SCORES");
		parentActivity.showBackButton();
		parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);

		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		getOverallScoresFromServer();

		}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground re-reads the cache for the current mode, or goes to the
		// server when the data is missing or flagged.
		getOverallScoreFromDB();

		}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	
	@Override
	public void onVehicleChanged(VehicleRecord vehicleRecord) {
		hidePager();
		weeklyDashboard = null;
		monthlyDashboard = null;
		viewPager.removeAllViews();
		setupNewAdapter();
		getOverallScoreFromDB();
		
	}
	
	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void refreshData(){
	}
	public void showInfo(){
		ActivityUiManager.getInstance().showMessage(R.string.score_info);

	}
	
	/**
	 * Pages run from 0 to 3; at the last page this does nothing.
	 */
	public void swipeNext() {
		if ((viewPager.getCurrentItem() + 1) >= 4) {
			return;
		}
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	/**
	 * At the first page this does nothing.
	 */
	public void swipePrev() {
		if (viewPager.getCurrentItem() <= 0) {
			return;
		}
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

	}


	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int arg0) {
	}
	
	@Override
	protected String getFragmentDisplayName() {
		return "Scores";
	}
	
	/**
	 * Four pages. Any index outside 0–3 returns a braking page, like the state adapter below.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0:
				return getIdlingFragment();
			case 1:
				return getBrakingFragment();
			case 2:
				return getAccelFragment();
			case 3:
				return getHighSpeedFragment();
			default:
				return getBrakingFragment();

			}
		}

		@Override
		public int getCount() {
			return 4;
		}

	}
	/**
	 * FragmentStatePagerAdapter destroys pages that go off screen and keeps only their saved
	 * state; it serves the same four pages as MyPagerAdapter.
	 */
	private class MyPagerStateAdapter extends FragmentStatePagerAdapter {

		public MyPagerStateAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int i) {
			
			switch (i) {
			case 0:
				return getIdlingFragment();
			case 1:
				return getBrakingFragment();
			case 2:
				return getAccelFragment();
			case 3:
				return getHighSpeedFragment();
			default:
				return getBrakingFragment();

			}
		}


		@Override
		public int getCount() {
			return 4;
		}

	}
}
