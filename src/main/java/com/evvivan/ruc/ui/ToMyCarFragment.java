/*
 * Shows a map with the user's position and the location returned by the parent activity's
 * getVehicleLocation, and guides the user there on foot. Location updates arrive from a
 * LocationTracker while the fragment is resumed. The tracker's heading callbacks turn two compass
 * images. A direction request draws a straight gray line at once, then fetches a walking route in
 * a background task, which draws it in red and fills a pager of steps. The toggle button switches
 * between step-by-step mode and a live "head this way" text for the straight line. Coming within
 * 10 meters of a step advances the pager, and coming within 10 meters of the destination opens a
 * share dialog.
 */
package com.evvivan.ruc.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.ruc.ArActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.ShareDialog2;
import com.evvivan.ruc.ui.TextViewWithCustomFont;
import com.evvivan.ruc.childadapter.LocationTracker;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DirectionsClient;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.fif.utility.LocationListener2;
import com.evvivan.ruc.ar.navigation.ArNavigationView;
import com.evvivan.ruc.ar.navigation.StepPagerAdapter;
import com.evvivan.ruc.directions.model.Route;
import com.evvivan.ruc.directions.model.Step;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.w3c.dom.Document;

import com.evvivan.framework.utils.Logger;

public class ToMyCarFragment extends BaseFragment implements View.OnClickListener,
															 GoogleMap.OnMarkerClickListener,
															 LocationListener2, GoogleMap.OnInfoWindowClickListener,
															 CompoundButton.OnCheckedChangeListener,
															 ViewPager.OnPageChangeListener,
															 OnMapReadyCallback
{
	/**
	 * Used as the logging tag and returned by toString.
	 */
	public static final String TAG = "ToMyCarFragment";

	/**
	 * Created in onAttach, given this fragment as listener in onResume, detached in onPause and
	 * disconnected in onDestroy; it also starts and stops the heading sensors and retries work
	 * when the network returns.
	 */
	private LocationTracker locationTracker;

	// status fields
	private Location location = null;
	/**
	 * Only the first location fix moves the camera to the user; later fixes leave the camera
	 * alone.
	 */
	private boolean firstTime = true;

	// various layouts
	private LinearLayout directionToggleLayout;
	private LinearLayout stepLayout;
	private LinearLayout noDirectionLayout;
	private LinearLayout directionStepsLayout;
	private LinearLayout nextPrevButtonLayout;
	private RelativeLayout compassLayout;
	private LinearLayout placeDetailLayout;

	/**
	 * A single Location object, created when the first route arrives and then overwritten in place
	 * by Step.applyLocation for the selected page; the compass and the auto-advance aim at it.
	 */
	private Location nextWaypoint = null;
	/**
	 * Null until setSourceDestination runs; onLocationUpdated returns early while it is null, so
	 * no distance or arrival checks happen before then.
	 */
	private Location destinationPoint = null;

	private ViewPager stepPages;

	private Button prevButton;
	private Button nextButton;
	private Button directionButton;
	private Button cameraButton;

	private TextView addressTextView;
	private TextView directRouteStepsText;

	private TextViewWithCustomFont pagerNoTextView;

	private ImageView backButton;
	private ImageView refreshButton;
	private ImageView compassPointerImage = null;
	private ImageView compass_nwse = null;

	private TextView vheaderTextView;

	/**
	 * Step count of the last route fetched; the next button compares the pager index against it.
	 */
	private int totalPageForSteps;
	/**
	 * Straight-line distance to the destination in whole meters, truncated from the float that
	 * distanceTo returns.
	 */
	private int directDistanceFromSource;

	private ToggleButton toggleButton;
	private TextViewWithCustomFont directions;
	private String direction;
	private TextViewWithCustomFont directRoute;
	private View mView;
	private GoogleMap gMap;
	private String destinationMarkerId;
	private Typeface typefaceBtn;
	private LatLng destination;
	private LatLng source;
	/**
	 * Null means no walking route has been drawn yet; getDirections uses this to choose between
	 * fetching a route and showing the existing lines again.
	 */
	private Polyline walkingPolyline;
	private Polyline directPolyLine;
	private List<Step> stepList;
	/**
	 * Size of the area the camera fits the source and destination into; see onCreate.
	 */
	private int width, height;
	private double lat;
	private double lng;
	/**
	 * Last angles the pointer (currentDegree) and the dial (currentAzimuth) were rotated to; each
	 * new animation starts from these.
	 */
	private float currentDegree = 0f;
	private float currentAzimuth = 0;

	/**
	 * Set by the route task; onCheckedChanged reads it to choose between the steps panel and the
	 * no-direction panel.
	 */
	private boolean noDirectionFound;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
		// Only 80% of the screen height is used for the camera bounds, e.g. a 1920 px tall screen
		// gives 1536; the width stays whole.
		height = (int) (height * 0.8);
		width = (int) (width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A view kept from an earlier onCreateView is detached from its old parent first. If the
		// inflation below throws InflateException, mView keeps that earlier view.
		if (this.mView != null)
		{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
			{
				parent.removeView(mView);
			}
		}

		try
		{
			this.mView = inflater.inflate(R.layout.wherezat_main_fragment, container, false);
		}
		catch (InflateException e)
		{
		}

		// The map arrives later through onMapReady; until then gMap is null, and the methods that
		// check for it do nothing.
		SupportMapFragment fragment = getMapFragment();
		fragment.getMapAsync(this);

		 toggleButton = (ToggleButton) mView.findViewById(R.id.toggle_direction);

		 toggleButton.setOnCheckedChangeListener(this);

		 directions = (TextViewWithCustomFont) mView.findViewById(R.id.directions);
		 // Opaque green marks the "directions" label as active, which matches the toggle's
		 // unchecked, step-by-step state.
		 directions.setTextColor(0xFF00FF00);

		 directRoute = (TextViewWithCustomFont) mView.findViewById(R.id.direct_route);
		 addressTextView = (TextView) mView.findViewById(R.id.wherzat_current_vehicle_address);

		 stepPages = (ViewPager) mView.findViewById(R.id.wherzat__direction_steps_pager);

		 directRouteStepsText = (TextView) mView.findViewById(R.id.wherzat_direct_route_step_text);

		 compassLayout = (RelativeLayout) mView.findViewById(R.id.compass_layout);
		 backButton = (ImageView) mView.findViewById(R.id.wherezat_back_button);
		 nextButton = (Button) mView.findViewById(R.id.wherzat_next_step_btn);
		 prevButton = (Button) mView.findViewById(R.id.wherzat_prev_step_btn);
		 directionButton = (Button) mView.findViewById(R.id.wherzat_vehicle_direction_button);

		 directionToggleLayout = (LinearLayout) mView.findViewById(R.id.toggle_layout);
		 stepLayout = (LinearLayout) mView.findViewById(R.id.wherzat_steps_layout);
		 noDirectionLayout = (LinearLayout) mView.findViewById(R.id.wherzat_no_direction_layout);
		 directionStepsLayout = (LinearLayout) mView.findViewById(R.id.wherzat__direction_steps_layout);
		 pagerNoTextView = (TextViewWithCustomFont) mView.findViewById(R.id.wherzat_step_no_text);
		 placeDetailLayout = (LinearLayout) mView.findViewById(R.id.palce_details_panel);
		 nextPrevButtonLayout = (LinearLayout) mView.findViewById(R.id.wherezat_prev_next_layout);
		 compassPointerImage = (ImageView) mView.findViewById(R.id.compass_image);
		 compass_nwse = (ImageView) mView.findViewById(R.id.wherezat_compass_image_news);
		 vheaderTextView = (TextView) mView.findViewById(R.id.wherzat_address_header);
		 refreshButton = (ImageView) mView.findViewById(R.id.wherezat_refresh_button);

		directionButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		 stepPages.setOverScrollMode(View.OVER_SCROLL_NEVER);
		 stepPages.addOnPageChangeListener(this);
		 backButton.setOnClickListener(this);
		 nextButton.setOnClickListener(this);
		 prevButton.setOnClickListener(this);

		 prevButton.setTypeface(typefaceBtn);
		 directionButton.setTypeface(typefaceBtn);
		toggleButton.setTypeface(typefaceBtn);
		cameraButton = (Button) mView.findViewById(R.id.wherzat_vehicle_camera_button);
		cameraButton.setOnClickListener(this);
		cameraButton.setTypeface(typefaceBtn);

		return mView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// onAttach runs before onCreate and onResume, so the tracker exists by the time onResume
		// and onDestroy use it.
		locationTracker = new LocationTracker(activity);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		locationTracker.disconnectClient();
		locationTracker = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Detaching the listener stops location and heading callbacks from touching views while
		// the fragment is paused.
		locationTracker.setListener(null);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// setMap does nothing until the map is ready. refresh then resets the screen and places
		// the destination marker if a user fix is already known.
		setMap();
		locationTracker.setListener(this);
		refresh();
	}

	/**
	 * Below Lollipop the map fragment is looked up in this fragment's own manager, from Lollipop
	 * on in the child manager, by the wzat_map id.
	 */
	private SupportMapFragment getMapFragment()
	{
		FragmentManager fm = null;

		Logger.debug(TAG, "sdk: " + Build.VERSION.SDK_INT);
		Logger.debug(TAG, "release: " + Build.VERSION.RELEASE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			Logger.debug(TAG, "using getFragmentManager");
			fm = getFragmentManager();
		}
		else
		{
			Logger.debug(TAG, "using getChildFragmentManager");
			fm = getChildFragmentManager();
		}

		return (SupportMapFragment) fm.findFragmentById(R.id.wzat_map);
	}

	/**
	 * Makes the same API-level choice as getMapFragment but returns the manager, so onDestroyView
	 * can remove the map fragment from the same place it was found.
	 */
	private FragmentManager getMapFragmentManager()
	{
		FragmentManager fm = null;

		Logger.debug(TAG, "sdk: " + Build.VERSION.SDK_INT);
		Logger.debug(TAG, "release: " + Build.VERSION.RELEASE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			Logger.debug(TAG, "using getFragmentManager");
			fm = getFragmentManager();
		}
		else
		{
			Logger.debug(TAG, "using getChildFragmentManager");
			fm = getChildFragmentManager();
		}

		return fm;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		SupportMapFragment fragment = (SupportMapFragment) getMapFragmentManager().findFragmentById(R.id.wzat_map);
		if (fragment != null)
		{
			try
			{
				// Committing after the activity has saved its state throws IllegalStateException;
				// it is caught so teardown goes on.
				getMapFragmentManager().beginTransaction().remove(fragment).commit();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}

	}

	@Override
	protected String getFragmentDisplayName()
	{
		return "";
	}

	@Override
	public void refreshData()
	{
	}

	// Step pager methods

	public void movePrevious()
	{
		// Get current page item
		stepPages.setCurrentItem(stepPages.getCurrentItem() - 1);
	}

	/**
	 * Called on arrival at a waypoint; the page change then reaches onPageSelected, which moves
	 * nextWaypoint to the new step.
	 */
	public void moveNext()
	{
		stepPages.setCurrentItem(stepPages.getCurrentItem() + 1);
	}

	/**
	 * Puts the screen back into its place-details state. Unchecking the toggle fires
	 * onCheckedChanged, and nulling both polylines makes the next getDirections fetch a new route
	 * instead of showing the old lines again.
	 */
	public void refresh()
	{
		toggleButton.setChecked(false);

		if (gMap != null)
		{
			gMap.clear();
		}

		directPolyLine = null;
		walkingPolyline = null;
		backButton.setVisibility(View.GONE);
		directionToggleLayout.setVisibility(View.INVISIBLE);
		stepLayout.setVisibility(View.GONE);
		placeDetailLayout.setVisibility(View.VISIBLE);
		nextPrevButtonLayout.setVisibility(View.VISIBLE);
		directionStepsLayout.setVisibility(View.VISIBLE);
		noDirectionLayout.setVisibility(View.GONE);

		// With no vehicle location the route actions are hidden, and the stored address and time
		// are cleared.
		if (parentActivity.getVehicleLocation() == null)
		{
			directionButton.setVisibility(View.GONE);
			cameraButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.INVISIBLE);
			vheaderTextView.setVisibility(View.GONE);
			PreferencesStore.getInstance(getActivity()).setWzatVehicleAddress(null);
			PreferencesStore.getInstance(getActivity()).setWzatVehicleTime(null);
			addressTextView.setText(R.string.wherezat_loc_not_avail);
		}
		else
		{
			directionButton.setVisibility(View.VISIBLE);
			cameraButton.setVisibility(View.VISIBLE);
			vheaderTextView.setVisibility(View.VISIBLE);

			// Places the marker and fits the camera, but only once a user fix has been stored;
			// before that setSourceDestination returns at once.
			setSourceDestination(parentActivity.getVehicleLocation());
		}
	}

	@Override
	public void onClick(View v)
	{

		// Refresh clears notifiedUser so the arrival dialog can show again, and it needs a user
		// fix; without one nothing is cleared or fetched.
		if (v.getId() == R.id.wherezat_refresh_button)
		{


			notifiedUser = false;
			if (location == null)
			{
				return;
			}

			if (gMap != null)
			{
				gMap.clear();
			}

			setSourceDestination(parentActivity.getVehicleLocation());
			walkingPolyline = null;
			directPolyLine = null;
			toggleButton.setChecked(false);
			getDirections();
		}

		// Same as refresh, except the toggle is unchecked even when there is no user fix yet.
		if (v.getId() == R.id.wherzat_vehicle_direction_button)
		{
			notifiedUser = false;
			toggleButton.setChecked(false);

			if (location == null)
			{
				return;
			}

			if (gMap != null)
			{
				gMap.clear();

			}

			setSourceDestination(parentActivity.getVehicleLocation());
			walkingPolyline = null;
			directPolyLine = null;
			getDirections();
		}

		// Back hides the route panels and both polylines without removing them, so a later
		// getDirections with walkingPolyline still set only shows them again instead of fetching.
		if (v.getId() == R.id.wherezat_back_button)
		{

			locationTracker.stopSensors();
			directionToggleLayout.setVisibility(View.INVISIBLE);
			stepLayout.setVisibility(View.GONE);
			placeDetailLayout.setVisibility(View.VISIBLE);

			if (directPolyLine != null)
			{
				directPolyLine.setVisible(false);
			}

			if (walkingPolyline != null)
			{
				walkingPolyline.setVisible(false);
			}

			backButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.INVISIBLE);

		}
		if (v.getId() == R.id.wherzat_next_step_btn)
		{
			// The pager index is zero-based; with 5 steps the last index is 4, and 4 + 1 >= 5
			// shows the toast instead of moving.
			if (stepPages.getCurrentItem() + 1 >= (totalPageForSteps))
			{
				Toast.makeText(getActivity(), "You reached to last waypoint", Toast.LENGTH_LONG).show();
				return;
			}
			stepPages.setCurrentItem(stepPages.getCurrentItem() + 1);
		}
		if (v.getId() == R.id.wherzat_prev_step_btn)
		{
			if (stepPages.getCurrentItem() <= 0)
			{
				Toast.makeText(getActivity(), "No previous steps", Toast.LENGTH_LONG).show();
				return;
			}
			stepPages.setCurrentItem(stepPages.getCurrentItem() - 1);
		}

		if (v.getId() == R.id.wherzat_vehicle_camera_button)
		{
			// Opens an AR view aimed at the vehicle location, after telling the tracker that the
			// camera was requested.
			locationTracker.onCameraRequested();

			Location vehicleLocation = parentActivity.getVehicleLocation();
			ArActivity.show(parentActivity,
					new ArNavigationView(vehicleLocation, parentActivity),
					"");
		}

	}

	/**
	 * Without a network connection it hands itself to the tracker as a retry and changes nothing.
	 * Otherwise it starts the sensors, shows the route panels, and either draws and fetches a
	 * route or shows the existing one again.
	 */
	private void getDirections()
	{

		if (!NetworkUtils.isNetworkAvailable())
		{
			// Retry once the network becomes available
			locationTracker.handleNetworkCheck(true, new Runnable()
			{
				@Override
				public void run()
				{
					getDirections();
				}
			});
			return;
		}

		locationTracker.startSensors();
		directionToggleLayout.setVisibility(View.VISIBLE);
		stepLayout.setVisibility(View.VISIBLE);
		placeDetailLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.VISIBLE);

		if (walkingPolyline == null)
		{
			plotDirections(source, destination);
		}
		else
		{
			// plotDirections sets directPolyLine before the task that sets walkingPolyline, and
			// the two are nulled together, so directPolyLine is set whenever walkingPolyline is.
			directPolyLine.setVisible(Boolean.TRUE);
			walkingPolyline.setVisible(Boolean.TRUE);
		}
		// Without a magnetometer there is no heading, so the compass panel is hidden.
		if (!locationTracker.hasMagnetometer)
		{
			compassLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Shows a progress dialog, requests a walking route off the UI thread, and back on the UI
	 * thread parses it, draws it, and loads its steps into the pager.
	 */
	private class GetAndDrawRoteTask extends AsyncTask<String, Void, String>
	{

		private ProgressDialog dialog = null;
		LatLng source;
		LatLng desination;
		Document document;
		DirectionsClient directionsClient = null;
		/**
		 * Stays "failed" unless doInBackground gets a document back, in which case it becomes
		 * "callsuccess".
		 */
		String response = "failed";

		public GetAndDrawRoteTask(LatLng source, LatLng destination)
		{

			this.source = source;
			this.desination = destination;

		}

		@Override
		protected void onPreExecute()
		{

			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading route...");
			dialog.show();
			directionsClient = new DirectionsClient();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Only the network request runs here; parsing and every view or map change happen in
			// onPostExecute on the UI thread.
			document = directionsClient.requestDirections(this.source,this.desination,"walking",null);
			response= document != null ? "callsuccess" : "failed";
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			dialog.dismiss();
			// No document: the steps panel is swapped for the no-direction panel, and the flag
			// keeps that swap in place when the toggle changes.
			if (!response.equalsIgnoreCase("callsuccess")) {
				noDirectionFound = true;
				directionStepsLayout.setVisibility(View.GONE);
				noDirectionLayout.setVisibility(View.VISIBLE);
				return;
			}
			if(response.equalsIgnoreCase("callsuccess")) {
				if (document != null) {
					// A document that cannot be parsed into a route is handled the same way as no
					// document.
					Route route = directionsClient.parseRoute(document);
					if (route == null) {
						noDirectionFound = true;
						directionStepsLayout.setVisibility(View.GONE);
						noDirectionLayout.setVisibility(View.VISIBLE);

						return;
					} else {
						noDirectionFound = false;
					}

					List<LatLng> listPoints = route.points;
					stepList = route.steps;

					PolylineOptions polylineoptions = new PolylineOptions();
					polylineoptions.width(6.0f);
					// Red marks the active line; onCheckedChanged swaps red and gray between the
					// walking and straight lines.
					polylineoptions.color(Color.RED);

					if (listPoints != null && listPoints.size() > 0) {
						for (int i = 0; i < listPoints.size(); i++) {
							polylineoptions.add(listPoints.get(i));
						}
					}

					StepPagerAdapter pagerAdapter = new StepPagerAdapter(getActivity(), stepList);

					totalPageForSteps = stepList.size();

					stepPages.setAdapter(pagerAdapter);
					// gMap is known to be set here because plotDirections, which started this
					// task, already drew on it.
					walkingPolyline = gMap.addPolyline(polylineoptions);
					setPageNo();

					// The first step's location is copied into nextWaypoint, so the compass and
					// the arrival check have a target as soon as the route appears.
					Step step = stepList.get(0);
					if (nextWaypoint == null) {
						nextWaypoint = new Location("reference sake");
					}
					step.applyLocation(nextWaypoint);
				}
			}

		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}


	}

	/**
	 * Draws the straight gray line at once, then starts the route task. directPolyLine is
	 * therefore set before walkingPolyline.
	 */
	private void plotDirections(LatLng source, LatLng destination)
	{
		PolylineOptions polylineOptions = new PolylineOptions();

		polylineOptions.width(6.0f);
		polylineOptions.color(Color.GRAY);
		polylineOptions.add(source);
		polylineOptions.add(destination);

		directPolyLine = gMap.addPolyline(polylineOptions);

		GetAndDrawRoteTask get = new GetAndDrawRoteTask(source, destination);
		get.execute();

	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{

		// Returning true in both cases consumes every marker click, so the map skips its default
		// reaction such as opening an info window.
		if (marker.getId().equals(destinationMarkerId))
		{
			return true;
		}
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
	}

	private void setCameraView(GoogleMap gMap, LatLngBounds bounds)
	{
		MapsInitializer.initialize(getActivity());
		// Fits both points into the width by height area computed in onCreate, with 140 px of
		// padding.
		CameraUpdate u = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 140);
		gMap.moveCamera(u);
	}

	@Override
	public void onMapReady(GoogleMap map)
	{
		gMap = map;
		setMap();
	}

	/**
	 * Applied both when the map arrives and in each onResume; before onMapReady it returns without
	 * doing anything.
	 */
	private void setMap()
	{
		if (gMap == null)
		{
			return;
		}
		gMap.getUiSettings().setZoomControlsEnabled(false);
		gMap.setMyLocationEnabled(true);
		gMap.getUiSettings().setMyLocationButtonEnabled(true);
		gMap.getUiSettings().setMapToolbarEnabled(true);
		gMap.getUiSettings().setZoomControlsEnabled(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// stepList stays null until a route has loaded. Selecting a page retargets nextWaypoint to
		// that step, so the compass and the arrival check follow manual paging too.
		if (stepList == null)
		{
			return;
		}
		Step step = stepList.get(position);
		step.applyLocation(nextWaypoint);
		setPageNo();

	}

	/**
	 * Sets source and destination coordinates based on the current locations of
	 * both suspect and user
	 *
	 * @param obj
	 *            the object that contains information about location of suspect;
	 *            source and destination are not set if the current location of
	 *            the user is not available
	 */
	private void setSourceDestination(Location obj)
	{
		// Needs the user's fix for the source point and the distance, so it does nothing until the
		// first location update.
		if (location == null)
		{
			return;
		}

		setSource();
		destination = new LatLng(obj.getLatitude(), obj.getLongitude());

		// In demo mode the destination is replaced by a fixed coordinate.
		if (locationTracker.demoMode)
		{
			destination = new LatLng(12.9728817, 77.6084083);
		}
		destinationPoint = new Location("for reference sake");
		destinationPoint.setLatitude(destination.latitude);
		destinationPoint.setLongitude(destination.longitude);

		directDistanceFromSource = (int) location.distanceTo(destinationPoint);

		MarkerOptions markerOption1 = new MarkerOptions().position(destination).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.wherzat_vehicle_map_marker));

		Marker m1 = gMap.addMarker(markerOption1);

		// The marker id is kept so marker clicks can be matched against the destination marker.
		destinationMarkerId = m1.getId();

		// A bounds built from exactly the two points, so the camera shows both the user and the
		// destination.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(source);
		builder.include(destination);
		LatLngBounds bounds = builder.build();

		setCameraView(gMap, bounds);

	}

	/**
	 * Refresh source location based on the geo point received
	 */
	private void setSource()
	{
		// Relies on the caller having checked that location is not null.
		Location newLocation =  location;

		double lat =newLocation.getLatitude();
		double lon = newLocation.getLongitude();

		source = new LatLng(lat, lon);
	}

	private void showMyLocation(LatLng latLng)
	{

		if (latLng != null && gMap != null)
		{

			MapsInitializer.initialize(getActivity());
			// Zoom level 10 around the first fix. The marker click listener is registered only
			// here, so marker clicks reach onMarkerClick only after the first fix.
			CameraUpdate u = CameraUpdateFactory.newLatLngZoom(latLng, 10);
			gMap.moveCamera(u);
			gMap.setOnMarkerClickListener(this);
		}
	}

	@Override
	public void setDirection(double direction)
	{
		// Device heading from the tracker, passed on to turn the compass images.
		handleDestinationPointer((float) direction);
	}

	@Override
	public void onLocationUpdated(Location location)
	{
		// Stored before anything else because setSourceDestination, the compass and the arrival
		// checks all read this field.
		this.location = location;
		updateSourceMarker(location);

		if (destinationPoint == null)
		{
			return;
		}

		// In direct mode the text shows a compass-point name and the live distance, using the
		// singular "meter" only at exactly 1.
		if (toggleButton.isChecked())
		{
			int angle = (int) location.bearingTo(destinationPoint);
			direction = getDirectionNameForAngle(angle);
			directDistanceFromSource = (int) location.distanceTo(destinationPoint);

			if (directDistanceFromSource == 1)
			{
				directRouteStepsText.setText("  Head " + direction + "\n\n  " + String.valueOf(directDistanceFromSource) + " meter ");
			}
			else
			{
				directRouteStepsText.setText("  Head " + direction + "\n\n  " + String.valueOf(directDistanceFromSource) + " meters ");
			}
		}

		// The waypoint check runs first, so arriving at a step turns the pager before the
		// destination is checked.
		if (nextWaypoint != null)
		{
			hasSuspectApproachedNextWaypoint();
		}
		hasSuspectApproachedDestination();

	}

	private void updateSourceMarker(Location location)
	{
		if (gMap == null)
		{
			return;
		}
		lat = location.getLatitude();
		lng = location.getLongitude();
		LatLng latLng = new LatLng(lat, lng);

		// Cleared here so that only the first fix recentres the camera.
		if (firstTime)
		{
			firstTime = false;
			showMyLocation(latLng);
		}
	}

	/**
	 * Gives the bearing to the target minus the device heading, in degrees clockwise. bearingTo
	 * gives -180..180, so the result is raised into 0..360; e.g. a bearing of -30 and a heading of
	 * 40 give -70, which becomes 290. It returns 0 until a route has set nextWaypoint. The target
	 * is the destination in direct mode and the current step otherwise.
	 */
	private int getAngleFromNorth(float degrees)
	{
		float angle;
		if (nextWaypoint != null)
		{
			if (toggleButton.isChecked())
			{
				angle = location.bearingTo(destinationPoint);
			}
			else
			{
				angle = location.bearingTo(nextWaypoint);
			}
			angle = angle - degrees;
			while (angle < 0)
			{
				angle = angle + 360;
			}

			return (int) angle;
		}
		return 0;
	}


	private void handleDestinationPointer(float degrees)
	{
		rotateCompassImage(getAngleFromNorth(degrees), compassPointerImage);
		// The dial turns opposite to the heading so its north stays aligned; a heading of 90 turns
		// it to 270.
		rotateCompassImage(360 - degrees, compass_nwse);

	}

	/**
	 * Each image keeps its own last angle, so the pointer and the dial animate on their own
	 * tracks. The under-5-degree check only logs; the animation still runs. fillAfter keeps the
	 * image at the final angle after the 250 ms animation.
	 */
	public void rotateCompassImage(float degrees, ImageView imageView)
	{
		float value = 0;
		if (imageView == compassPointerImage)
		{
			value = currentDegree;
		}
		else
		{
			value = currentAzimuth;
		}
		float difference = degrees - value;
		if (difference > -5.0f && difference < 5.0f)
		{
			Logger.debug(TAG, "difference in angle is less than 5.0f " + difference);
		}
		RotateAnimation ra = null;
		if (imageView == compassPointerImage)
		{
			ra = new RotateAnimation(currentDegree, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			currentDegree = degrees;
		}
		else
		{
			ra = new RotateAnimation(currentAzimuth, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			currentAzimuth = degrees;
		}

		ra.setDuration(250);
		ra.setFillAfter(true);
		imageView.startAnimation(ra);
	}

	/**
	 * Set text view text based on the current page of the view paager adapter
	 */
	public void setPageNo()
	{
		if (stepList == null)
		{
			Toast.makeText(parentActivity, "steplist is null", Toast.LENGTH_SHORT).show();
			return;
		}
		// The pager index is zero-based, so the first of 7 steps shows as "1/7".
		pagerNoTextView.setText(String.valueOf(stepPages.getCurrentItem() + 1) + "/" + String.valueOf(stepList.size()));
	}

	/**
	 * Makes the share dialog show once per arrival. It is cleared when the user is 10 m or more
	 * away, or by the refresh and direction buttons.
	 */
	private boolean notifiedUser = false;

	/**
	 * Check if the suspect has reached the destination. We allow a variance of
	 * ten meters for now
	 *
	 * @return <code>true</code> if user is reached and <code>false</code>
	 *         otherwise
	 */
	public boolean hasSuspectApproachedDestination()
	{

		// Under 10 meters counts as arrived. The dialog opens only on the first update inside that
		// radius.
		if(destinationPoint.distanceTo(location)<10)
		{

			if (!notifiedUser)
			{
				showShareDialog();
				notifiedUser = true;
			}
			return true;
		}
		else
		{
			notifiedUser = false;
			return false;
		}
	}

	/**
	 * Check if the suspect has reached the next (current) waypoint. We allow a
	 * variance of ten meters for now.
	 *
	 * @return <code>true</code> if we move to the next path and
	 *         <code>false</code> otherwise
	 */

	public boolean hasSuspectApproachedNextWaypoint()
	{
		// Under 10 meters from the current step turns the pager to the next page.
		if (nextWaypoint.distanceTo(location)<10)
		{
			moveNext();
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checked means direct mode: the live heading text replaces the pager and its buttons, and
		// the straight line turns red. If no route was found, the steps panel replaces the
		// no-direction panel so the text can be seen.
		if( buttonView == toggleButton){
			if (isChecked)
			{
				directions.setTextColor(Color.WHITE);
				directRoute.setTextColor(Color.GREEN);

				directRouteStepsText.setVisibility(View.VISIBLE);
				nextPrevButtonLayout.setVisibility(View.GONE);
				if (noDirectionFound)
				{
					directionStepsLayout.setVisibility(View.VISIBLE);
					noDirectionLayout.setVisibility(View.GONE);
				}
				stepPages.setVisibility(View.GONE);

				if (walkingPolyline != null && directPolyLine != null)
				{
					walkingPolyline.setColor(Color.GRAY);
					directPolyLine.setColor(Color.RED);
				}

			}
			else
			{

				// Unchecked brings back step mode: pager and buttons shown, the walking line red,
				// and the no-direction panel shown again when no route was found.
				stepPages.setVisibility(View.VISIBLE);
				nextPrevButtonLayout.setVisibility(View.VISIBLE);
				directions.setTextColor(Color.GREEN);
				directRoute.setTextColor(Color.WHITE);
				if (noDirectionFound)
				{
					directionStepsLayout.setVisibility(View.GONE);
					noDirectionLayout.setVisibility(View.VISIBLE);
				}
				directRouteStepsText.setVisibility(View.GONE);

				if (walkingPolyline != null && directPolyLine != null)
				{
					walkingPolyline.setColor(Color.RED);
					directPolyLine.setColor(Color.GRAY);

				}

			}
		}
	}

	@Override
	public String toString()
	{
		return TAG;
	}

	protected String getJSON(final String url)
	{

		return getUrlContents(url);
	}

	/**
	 * Reads the whole response line by line on the calling thread and returns it with each line
	 * ended by "\n". On any exception it returns whatever was read so far, which may be empty. The
	 * reader buffer is only 8 chars.
	 */
	private String getUrlContents(String stringUrl)
	{
		StringBuilder content = new StringBuilder();
		BufferedReader bufferedReader = null;

		// Many of these calls can throw exceptions, so i've just
		// wrapped them all in one try/catch statement.
		try
		{
			// Create a URL object holding our url
			URL url = new URL(stringUrl);

			// Create a URLConnection object for a URL
			URLConnection urlConnection = url.openConnection();

			// Wrap the urlconnection in a bufferedreader
			bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 8);

			String line;

			// Read from the urlconnection via the biffer reader
			while ((line = bufferedReader.readLine()) != null)
			{
				content.append(line + "\n");
			}

			bufferedReader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block closes the reader even after an exception; after the close inside
			// the try block, this second close has no effect.
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return content.toString();
	}

	public void showShareDialog()
	{
		String title = getActivity().getString(R.string.wherezat_dialog_title);
		String message = getActivity().getString(R.string.wherezat_share_text);

		// The fragment's current view is captured as a bitmap and handed to the share dialog.
		Bitmap bp = DriverInsightUtils.captureBitmap(mView);

		new ShareDialog2(getActivity(), title, "type", message, bp).show();
	}

	/**
	 * Maps a bearing to one of eight compass points, each about 45 degrees wide. Negative bearings
	 * from -180..0 are shifted by 360, so -100 becomes 260, which is "West". The boundaries give
	 * 338 as "North-West" and 339 as "North". A value above 360 after the shift matches no range
	 * and returns null.
	 */
	public String getDirectionNameForAngle(int toBearing)
	{
		// Bearings may be reported in the range -180..180
		if (toBearing < 0)
		{
			toBearing = toBearing + 360;
		}
		if ((toBearing > 338 && toBearing <= 360) || (toBearing <= 22))
		{
			return "North";
		}
		else if (toBearing > 22 && toBearing <= 67)
		{
			return "North-East";
		}
		else if (toBearing > 67 && toBearing <= 112)
		{
			return "East";
		}
		else if (toBearing > 112 && toBearing <= 157)
		{
			return "South-East";

		}
		else if (toBearing > 157 && toBearing <= 202)
		{
			return "South";

		}
		else if (toBearing > 202 && toBearing <= 247)
		{
			return "South-West";
		}
		else if (toBearing > 247 && toBearing <= 292)
		{
			return "West";

		}
		else if (toBearing > 292 && toBearing <= 338)
		{
			return "North-West";
		}
		return null;
	}

}
