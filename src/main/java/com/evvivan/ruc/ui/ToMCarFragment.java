/*
 * Puts the selected vehicle and the phone on a map, shows the vehicle's address and distance, and
 * can draw either a straight line or walking directions with a pager of steps. Phone positions
 * arrive through onGpsPointReceived, which sets the source, fetches a route on the first GPS point
 * after a new view, and updates the distance text and step progress. The vehicle position comes
 * from the parent activity through getVehicleLocation and setDestination. Route requests run on
 * RouteFetchThread and return through two handlers that store directionResponse and call
 * initializeUI, which builds the panel for wzatCurrentState. The map arrives asynchronously in
 * onMapReady.
 */
package com.evvivan.ruc.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.gps.GpsManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.BatteryOptimizationUtils;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.ArActivity;
import com.evvivan.ruc.LocationUtils;
import com.evvivan.ruc.R;
import com.evvivan.ruc.ShareDialog2;
import com.evvivan.ruc.ar.navigation.ArNavigationView;
import com.evvivan.ruc.childadapter.Constants;
import com.evvivan.ruc.childadapter.DirectionsUtil;
import com.evvivan.ruc.childadapter.GeocoderThread;
import com.evvivan.ruc.childadapter.GpsAddress;
import com.evvivan.ruc.childadapter.GpsListener;
import com.evvivan.ruc.childadapter.RouteFetchThread;
import com.evvivan.ruc.childadapter.StepsPagerAdapter;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.DirectionsResponse;
import com.evvivan.ruc.feed.DirectionsResponse.Step;
import com.evvivan.ruc.fif.ui.MyMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shows the way from the phone to the selected vehicle on a map.
 */
public class ToMCarFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, ViewPager.OnPageChangeListener, GpsListener,
		CompoundButton.OnCheckedChangeListener, OnMapReadyCallback {

	/**
	 * Distance in meters, as Location.distanceTo returns it. Below this, showDirections merges the
	 * phone or vehicle position into the nearest route step; at 10 or more a separate step is
	 * inserted.
	 */
	private static final int ADDITIOANL_STEP_THRESHOLD = 10;
	/**
	 * Returned by toString and used as the log tag in newInstance.
	 */
	public static final String TAG = "WherezatMainFragment";

	/**
	 * Only hasSuspectApproachedDestinationn compares against this radius; the share prompt in
	 * hasSuspectApproachedDestination uses its own 10-meter limit.
	 */
	private static final int VEHICLE_FOUND_RADIUS = 5; // in meters

	private android.widget.Switch switchMapSat;

	private View mView;
	/**
	 * Map view whose touches that end with ACTION_UP mark the camera as no longer centered,
	 * through onMovedListener.
	 */
	private MyMap mapView;

	/**
	 * Latest phone position from onGpsPointReceived; null until the first GPS point, and it gates
	 * refresh, the my-location button and re-running initializeUI in onResume.
	 */
	private Location myLocation = null;
	/**
	 * srcLoc and srcLatLng are set together by setSource; destLoc, destLatLng and
	 * destMarkerOptions are set together by setDestination from the vehicle record.
	 */
	private Location srcLoc = null;
	private Location destLoc = null;
	/**
	 * End of the step currently highlighted in the pager; each GPS point is checked against it to
	 * advance the pager.
	 */
	private Location nextWaypoint = null;
	private LatLng srcLatLng = null;
	private LatLng destLatLng = null;

	/**
	 * Bounds covering phone and vehicle, built only in focusSourceDestination; every setCameraView
	 * call passes these bounds.
	 */
	private LatLngBounds srcDestLatLngBounds = null;

	/**
	 * Assigned in onMapReady; until then setDestination only keeps the marker options and the
	 * camera helpers return early.
	 */
	private GoogleMap gMap;
	/**
	 * Straight-line and walking route lines. The tab handlers toggle their visibility only when
	 * both exist; refresh and refreshLocationUI drop the references so new lines are drawn.
	 */
	private Polyline directPolyLine;
	private Polyline walkingPolyline;
	/**
	 * Id of the vehicle marker, compared in onMarkerClick; null tells onMapReady that the marker
	 * still has to be added.
	 */
	private String destinationMarkerId;

	private View stepLayout;

	private LinearLayout footerLayout;
	private LinearLayout headerLayout;
	private LinearLayout noDirectionLayout;
	private LinearLayout vehiclePlaceDetails;
	private LinearLayout directionButtonsLayout;

	private TextView vheaderTextView;
	private TextView tvVehicleDistance;
	private TextView btn_tab_direct_route;
	private TextView btn_tab_direction;
	private TextView tvNoDirectionsFooter;
	private TextView addressTextView;
	private TextView directRouteStepsText;

	private ImageView refreshButton;
	private ImageView ivNoDirectionIcon;
	private ImageView my_location_btn;
	private ImageView wzat_camera_btn;

	private ViewPager stepPages;

	private MarkerOptions destMarkerOptions;

	// the list of waypoints to be displayed on viewPager
	private ArrayList<Step> stepArray;
	/**
	 * Points of the walking polyline: each step's start, its decoded polyline and its end, plus
	 * the phone or vehicle position when showDirections merges one.
	 */
	private List<LatLng> directionPoint;
	private StepsPagerAdapter stepAdapter;
	/**
	 * Red marker at the end of the step shown in the pager; onPageSelected replaces it on each
	 * page change.
	 */
	private Marker viewPagerPosMarker = null;

	/**
	 * Last ViewPager scroll state, kept to detect a drag that settles into a new page.
	 */
	private int previousViewPagerState = 0;
	private boolean userScrollChange = false;
	/**
	 * Step index whose end became the first waypoint; reset to 0 in showDirections and advanced by
	 * hasSuspectApproachedNextWaypointt.
	 */
	private int vehicleCurrLocWayPointIndex = 0;

	/**
	 * Display size in pixels from onCreate, with height cut to 90%, used as the viewport for
	 * bounds camera updates.
	 */
	private int width, height;

	private View gpsErrorView;

	private View getDirectionsBtn;

	/**
	 * True while a RouteFetchThread request is outstanding; both handlers clear it, and the
	 * get-directions button ignores taps while it is set.
	 */
	private boolean waitForDirections = false;

	/**
	 * Pager page that showDirections restores when it reattaches cached steps; only moveToPage
	 * updates it.
	 */
	private int currentStepPage = 0;

	private VehicleRecord selectedVehicle;
	private VehicleLocationStatus vehicleLocStatus;
	private WherezatCurrentState wzatCurrentState;
	private MyLocationButtonState myLocBtnState;

	/**
	 * Straight-line phone-to-vehicle distance in whole meters, truncated from distanceTo.
	 */
	private int directDistanceFromSource;

	/**
	 * Last distance sentence, kept so refreshDirectRouteUI can show it again after a tab switch.
	 */
	private String latestDirectRouteText = null;

	/**
	 * Set in onCreateView so the first GPS point after a new view fetches a route and builds the
	 * UI once.
	 */
	private boolean isNewInstanceCreated = false;
	private String serverCallErrMsg = null;

	int fakeCount;
	int testCounter = 0;
	int testCurrentLocationIndex = 0;
	/**
	 * Set by getVehicleLocation when phone and vehicle are more than 16,000 meters apart; both
	 * direction buttons then show a Too Far alert instead of fetching.
	 */
	boolean cannotPlot = false;
	/**
	 * Limits the share prompt to one showing per arrival; cleared when the phone is 10 meters or
	 * more away or the directions tab is tapped.
	 */
	private boolean notifiedUser = false;

	// destination - destLatLng / destLoc, taken from selectedVehicle
	// source - srcLatLng / srcLoc, taken from the phone's location
	Handler mGmapRouteHandler = new ResponseHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ResponseHandler.SUCCESS) {
				if (msg.obj != null && msg.obj instanceof DirectionsResponse) {
					directionResponse = (DirectionsResponse) msg.obj;
					if (wzatCurrentState == WherezatCurrentState.LOCATION) {
						if (directionResponse.distance != null) {
							tvVehicleDistance.setText(directionResponse.distance.text);
						}
						refreshLocationUI();
					} else if (wzatCurrentState == WherezatCurrentState.DIRECTION || wzatCurrentState == WherezatCurrentState.DIRECT_ROUTE) {
						// With stepArray null, showDirections rebuilds the pages from the new
						// response instead of reattaching the old adapter.
						stepArray = null;
						stepAdapter = null;
						nextWaypoint = null;
						stepPages.setAdapter(null);
						directRouteStepsText.setText(null);

						initializeUI();
					}

				}
			} else if (msg.what == ResponseHandler.FAIL) {
				ActivityUiManager.getInstance().showErrorMessage("Fleet Companion is not able to determine the location of your phone."
						+ "Please make sure you have a good cellular or wifi connection.");
			}

			ActivityUiManager.getInstance().hideProgress();
			waitForDirections = false;

			super.handleMessage(msg);
		}

	};

	/**
	 * Receives the route asked for by the get-directions button. A DirectionsResponse rebuilds the
	 * view through initializeUI in the DIRECTION state set before the request; a String payload,
	 * an empty payload with arg1 0, or FAIL fall back to LOCATION without redrawing. Unlike
	 * mGmapRouteHandler it leaves nextWaypoint as it was.
	 */
	Handler mGmapGetDirectionRouteHandler = new ResponseHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ResponseHandler.SUCCESS) {
				if (msg.obj != null && msg.obj instanceof DirectionsResponse) {
					ToMCarFragment.this.directionResponse = (DirectionsResponse) msg.obj;
					System.out.println("Response is :" + directionResponse);
					ToMCarFragment.this.stepArray = null;
					ToMCarFragment.this.stepAdapter = null;
					ToMCarFragment.this.stepPages.setAdapter(null);
					ToMCarFragment.this.directRouteStepsText.setText(null);

					initializeUI();
				} else if (msg.obj != null && msg.obj instanceof String) {
					wzatCurrentState = WherezatCurrentState.LOCATION;
				} else if (msg.obj == null && msg.arg1 == 0) {
					wzatCurrentState = WherezatCurrentState.LOCATION;
				}
			} else if (msg.what == ResponseHandler.FAIL) {
				wzatCurrentState = WherezatCurrentState.LOCATION;
				ActivityUiManager.getInstance().showErrorMessage("Fleet Companion is not able to determine the location of your phone."
						+ "Please make sure you have a good cellular or wifi connection.");
			}

			ActivityUiManager.getInstance().hideProgress();

			waitForDirections = false;

			super.handleMessage(msg);
		}

	};
	/**
	 * Latest route from either handler; while it is null showDirections shows the no-direction
	 * footer.
	 */
	DirectionsResponse directionResponse;
	String titleName;

	/**
	 * Returns the bearing from the given location to the vehicle as non-negative whole degrees, or
	 * -1 when either end is missing. bearingTo gives -180 to 180, so negatives are shifted by 360:
	 * -90 becomes 270, and 45.7 truncates to 45.
	 */
	private int changeDestinationPointer(Location srcLoc) {
		if (srcLoc == null || destLoc == null) {
			return -1;
		}
		float bearing_angle = srcLoc.bearingTo(destLoc);
		int direction = (int) ((bearing_angle < 0.0f) ? (bearing_angle + 360) : bearing_angle);
		return direction;

	}

	/**
	 * Starts GPS updates only when location services are on; otherwise it calls
	 * showActivityDialog, shows a toast and returns, so a later call is needed after the user
	 * turns location on.
	 */
	private void checkAndStartGPSListener() {
		// Check if location service is on / off
		// if Location is ON, then start Fetching for location

		if (!isLocationOn()) {
			DriverInsightUtils.showActivityDialog(this.getActivity(), null);
			Toast.makeText(parentActivity, "Please turn on Location under settings", Toast.LENGTH_SHORT).show();
			return;
		}

		GpsManager.getInstance().startListening(this);
		Toast.makeText(parentActivity, "Fetching location", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Centers the camera on a point, keeping the current zoom unless it is below 13, which jumps
	 * to 15: zoom 10 becomes 15, zoom 14 stays 14. Unlike setCameraView it leaves the my-location
	 * button state alone.
	 */
	private void focusCameraLocation(LatLng latlng) {
		if (latlng == null) {
			return;
		}

		if (gMap == null) {
			return;
		}
		if (this.getActivity() == null) {
			return;
		}

		// CameraUpdateFactory needs the Maps library initialized, which needs the activity checked
		// above.
		MapsInitializer.initialize(this.getActivity());

		float zoomLevel = gMap.getCameraPosition().zoom;
		if (zoomLevel < 13) {
			zoomLevel = 15;
		}

		CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel);
		gMap.moveCamera(camUpdate);

		gMap.setOnMarkerClickListener(this);
	}

	/**
	 * Frames what is known: the vehicle alone without a phone position, the phone alone without a
	 * vehicle, otherwise bounds around both.
	 */
	private void focusSourceDestination() {

		if (myLocation == null) {
			focusCameraLocation(destLatLng);
			return;
		}
		if (destLatLng == null) {
			focusCameraLocation(srcLatLng);
			my_location_btn.setImageResource(R.drawable.gmap_my_loc_btn);
			return;
		}

		LatLngBounds.Builder b = new LatLngBounds.Builder();
		b.include(srcLatLng);
		b.include(destLatLng);

		srcDestLatLngBounds = b.build();
		setCameraView(gMap, srcDestLatLngBounds);

		// setCameraView has just greyed the button and set NOT_CENTERED; this puts the normal icon
		// back while the state stays NOT_CENTERED.
		my_location_btn.setImageResource(R.drawable.gmap_my_loc_btn);

	}

	/**
	 * Rebuilds the panel for wzatCurrentState. Without a vehicle it forces LOCATION and reloads
	 * the vehicle. The two route branches add the vehicle marker again first, since the refresh
	 * button clears the map before the response arrives, and they need gMap to be ready.
	 */
	private void initializeUI() {

		if (selectedVehicle == null) {
			wzatCurrentState = WherezatCurrentState.LOCATION;
			getVehicleLocation();
		} else {
			if (wzatCurrentState == WherezatCurrentState.LOCATION) {
				refreshLocationUI();
			} else if (wzatCurrentState == WherezatCurrentState.DIRECTION) {
				Marker marker = gMap.addMarker(destMarkerOptions);
				this.destinationMarkerId = marker.getId();
				refreshDirectionsUI();
			} else if (wzatCurrentState == WherezatCurrentState.DIRECT_ROUTE) {

				Marker marker = gMap.addMarker(destMarkerOptions);
				this.destinationMarkerId = marker.getId();
				refreshDirectRouteUI();
			} else if (wzatCurrentState == WherezatCurrentState.VEHICLE_FOUND) {
				showVehicleFoundUI();
			}
		}

	}

	/**
	 * Grey icon and NOT_CENTERED, so the next my-location tap recenters with the camera flat.
	 */
	private void invalidateViewMode() {
		my_location_btn.setImageResource(R.drawable.gmap_my_loc_btn_grey);
		myLocBtnState = MyLocationButtonState.NOT_CENTERED;
	}

	public boolean isLocationOn() {
		return DriverInsightUtils.isLocationEnabled(parentActivity);
	}

	@Override
	protected String getFragmentDisplayName() {
		return null;
	}

	@Override
	public boolean isMotionSensorRequired() {
		return true;
	}

	/**
	 * Stores the title under the key "title"; onViewCreated reads it into titleName and onResume
	 * shows it.
	 */
	public static ToMCarFragment newInstance(String titleName) {
		ToMCarFragment fragment = new ToMCarFragment();
		Bundle args = new Bundle();
		args.putString("title", titleName);
		Logger.debug(TAG, "name is :" + titleName);
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public void onDeviceDirectionChanged(double orientation) {
	}

	/**
	 * Handles each phone position. The first one after onCreateView sets the source, frames the
	 * camera, starts a route fetch when the vehicle is known and builds the UI. Every position
	 * with a known vehicle then rewrites the distance sentence, advances the step pager near a
	 * waypoint and checks for arrival.
	 */
	@Override
	public void onGpsPointReceived(Location loc) {
		if (loc == null) {
			return;
		}

		myLocation = loc;

		if (isNewInstanceCreated) {
			isNewInstanceCreated = false;

			setSource(myLocation);
			focusSourceDestination();

			if (myLocation != null && destLatLng != null) {
				srcLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

				waitForDirections = true;
				Thread routeThread = new RouteFetchThread(this.getActivity(), srcLatLng, destLatLng, "imperial", mGmapRouteHandler);
				routeThread.start();
			}
			initializeUI();
		}

		if (destLoc == null) {
			return;
		}

		// Example: 250 m is 820.2 ft, truncated to 820, giving Vehicle is 820 feet away; 400 m is
		// 1312 ft, so the miles branch converts with Constants.milesPerMeter.
		directDistanceFromSource = (int) myLocation.distanceTo(destLoc);// meter
		// to miles
		// and feet

		double valueInFt = (double) directDistanceFromSource * 3.2808;
		int ft = (int) valueInFt;
		String uiString;
		String valueInMiles;

		if (ft < 1000) {

			uiString = "Vehicle is " + ft + " feet away";

		} else {
			// Text outside the number pattern is a literal prefix and suffix, so only #.# is
			// replaced, with at most one decimal.
			DecimalFormat df = new DecimalFormat("Vehicle is #.# miles away");

			double intermVal = ((double) directDistanceFromSource * Constants.milesPerMeter);
			valueInMiles = df.format(intermVal);
			uiString = valueInMiles;

		}

		latestDirectRouteText = uiString;
		directRouteStepsText.setText(latestDirectRouteText);
		// check if tracker approached next waypoint or reached destination
		if (nextWaypoint != null) {
			hasSuspectApproachedNextWaypoint();
		}
		// The return above guarantees destLoc here, and myLocation was set at the top.
		hasSuspectApproachedDestination();
	}

	/**
	 * Any touch that ends on the map counts as the user moving the camera away from the phone.
	 */
	private MyMap.OnMovedListener onMovedListener = new MyMap.OnMovedListener() {
		@Override
		public void onMove(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				invalidateViewMode();
			}
		}
	};

	/**
	 * One click handler for the layout's buttons, dispatching on view id; it is also handed to
	 * StepsPagerAdapter.
	 */
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case com.evvivan.ruc.R.id.wherzat_prev_step_btn:
					// Stops at the first page; userScrollChange is set before the move.
					if (stepPages.getCurrentItem() <= 0) {
						break;
					}

					userScrollChange = true;
					stepPages.setCurrentItem(stepPages.getCurrentItem() - 1);
					break;
				case com.evvivan.ruc.R.id.wherzat_next_step_btn:

					// Stops at the last step: with 5 steps, index 4 plus 1 equals the size and
					// nothing moves.
					if ((stepPages.getCurrentItem() + 1) >= stepArray.size()) {
						break;
					}

					userScrollChange = true;
					stepPages.setCurrentItem(stepPages.getCurrentItem() + 1);

					break;
				// Does nothing without a phone position. It clears every marker and line; in a
				// route state it re-reads vehicle and phone, reframes and refetches through
				// mGmapRouteHandler, whose response rebuilds the route view; in LOCATION it
				// reloads the vehicle instead.
				case com.evvivan.ruc.R.id.wherezat_refresh_button:
					if (myLocation == null) {
						return; // return no action if not fetched successfully
					}

					if (gMap != null) {
						gMap.clear();
					}
					if (wzatCurrentState != WherezatCurrentState.LOCATION) {
						ActivityUiManager.getInstance().showProgress("refresh on");

						setDestination(selectedVehicle);
						setSource(myLocation);
						focusSourceDestination();

						// The map was cleared, so the old line objects are dropped rather than
						// removed a second time.
						walkingPolyline = null;
						directPolyLine = null;

						waitForDirections = true;
						Thread routeThread = new RouteFetchThread(getActivity(), srcLatLng, destLatLng, "imperial", mGmapRouteHandler);
						routeThread.start();

					} else {
						getVehicleLocation();
					}
					break;
				// Switches to walking directions unless the vehicle is too far or the tab is
				// already selected. Steps are built only when the pager has no adapter; otherwise
				// the lines are swapped and the step marker shows again when past the first page.
				case com.evvivan.ruc.R.id.wzat_btn_tab_direction:

					if (cannotPlot) {
						ActivityUiManager.getInstance().showAlert("Too Far", "Your vehicle is more than 10 miles away, we can’t plot walking directions that far.",
								ToMCarFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						invalidateViewMode();
						return;
					}
					notifiedUser = false;

					if (btn_tab_direction.isSelected()) {
						break;
					}

					wzatCurrentState = WherezatCurrentState.DIRECTION;
					if (stepPages.getAdapter() == null) {
						refreshDirectionsUI();
					}

					stepPages.setVisibility(View.VISIBLE);

					btn_tab_direction.setSelected(true);
					btn_tab_direct_route.setSelected(false);
					directRouteStepsText.setVisibility(View.GONE);

					// Show walking polyline and hide direct polyline
					if (walkingPolyline != null && directPolyLine != null) {
						walkingPolyline.setVisible(true);
						directPolyLine.setVisible(false);
					}

					if (viewPagerPosMarker != null) {
						if (stepPages != null && stepPages.getCurrentItem() > 0) {
							viewPagerPosMarker.setVisible(true);
						}
					}

					setCameraView(gMap, srcDestLatLngBounds);

					break;
				// Selecting the straight-line tab redraws that line each time it comes from the
				// other tab.
				case com.evvivan.ruc.R.id.wzat_btn_tab_direct_route:

					if (btn_tab_direct_route.isSelected()) {
						break;
					}
					wzatCurrentState = WherezatCurrentState.DIRECT_ROUTE;
					refreshDirectRouteUI();
					break;
				case com.evvivan.ruc.R.id.wzat_get_direction_btn:

					if (cannotPlot) {
						ActivityUiManager.getInstance().showAlert("Too Far", "Your vehicle is more than 10 miles away, we can’t plot walking directions that far.",
								ToMCarFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						invalidateViewMode();
						return;
					}

					if (waitForDirections) {
						return; // if already waiting for directions, don't do
						// anything.
					}
					// With no route cached, it makes sure both ends are known and the network is
					// up, then requests one; mGmapGetDirectionRouteHandler builds the steps from
					// the answer.
					if (directionResponse == null) {

						// Without a phone position the GPS listener is started and the tap ends; a
						// later tap tries again.
						if (srcLatLng == null) {
							checkAndStartGPSListener();
							return;
						}

						// Without network the state stays as it is and nothing is shown.
						if (!NetworkUtils.isNetworkAvailable()) {
							break;
						}

						// Request walking directions from my location to the vehicle
						if (srcLatLng == null || destLatLng == null) {
							if (destLatLng == null) {
								getVehicleLocation();
								return;
							}
						} else {
							waitForDirections = true;
							// loader on
							wzatCurrentState = WherezatCurrentState.DIRECTION;
							ActivityUiManager.getInstance().showProgress("Loading");

							Thread routeThread = new RouteFetchThread(ToMCarFragment.this.getActivity(), ToMCarFragment.this.srcLatLng, ToMCarFragment.this.destLatLng, "imperial", mGmapGetDirectionRouteHandler);
							routeThread.start();
						}
					} else {
						// A cached route is shown at once without a new request.
						wzatCurrentState = WherezatCurrentState.DIRECTION;
						refreshDirectionsUI();
					}
					break;
				// Without a GPS point it starts GPS. Otherwise it cycles the camera mode:
				// NOT_CENTERED to TOP_CENTER with tilt reset, TOP_CENTER to ISO_METRIC with tilt,
				// ISO_METRIC back to TOP_CENTER.
				case com.evvivan.ruc.R.id.wzat_my_location_btn:
					if (myLocation == null) {
						checkAndStartGPSListener();
					} else {
						if (myLocBtnState == MyLocationButtonState.NOT_CENTERED) {

							DirectionsUtil.resetCameraTilt(gMap);
							my_location_btn.setImageResource(R.drawable.gmap_my_loc_btn);
							myLocBtnState = MyLocationButtonState.TOP_CENTER;
						} else if (myLocBtnState == MyLocationButtonState.TOP_CENTER) {
							DirectionsUtil.tiltCamera(gMap);
							my_location_btn.setImageResource(R.drawable.gmap_my_loc_compass);
							myLocBtnState = MyLocationButtonState.ISO_METRIC;
						} else {
							my_location_btn.setImageResource(R.drawable.gmap_my_loc_btn);
							DirectionsUtil.resetCameraTilt(gMap);
							myLocBtnState = MyLocationButtonState.TOP_CENTER;
						}

						// Entering ISO_METRIC skips recentering on the phone; both flat modes
						// recenter.
						if (myLocBtnState != MyLocationButtonState.ISO_METRIC) {
							LatLng latlng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
							focusCameraLocation(latlng);
						}
					}
					break;
				case com.evvivan.ruc.R.id.wzat_camera_btn:
					// Opens the AR view aimed at the parent activity's vehicle location; onResume
					// hides this button on devices without a rotation vector sensor.
					ArActivity.show(parentActivity, new ArNavigationView(parentActivity.getVehicleLocation(), parentActivity), parentActivity.getSelectedVehicle().toString());
					break;

				case com.evvivan.ruc.R.id.fif_location_off_view:

					// Asks for both location permissions with request code 10003 and starts GPS
					// only when checkPermissions returns true.
					if (BatteryOptimizationUtils.checkPermissions(parentActivity, 10003,
							R.string.permission_gps_explain, R.string.permission_gps_blocked,
							new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION})) {
						checkAndStartGPSListener();
					}
					break;

				case com.evvivan.ruc.R.id.place_details_panel:
					// Centers on the vehicle and marks the camera as not centered on the phone.
					if (selectedVehicle != null) {
						LatLng latlng = new LatLng(selectedVehicle.lat, selectedVehicle.lng);
						focusCameraLocation(latlng);
						invalidateViewMode();
					}
					break;

			}
		}
	};

	/**
	 * Shows the straight-line view: one two-point polyline from phone to vehicle replacing any
	 * earlier one, the stored distance sentence instead of the step pager, and the step marker
	 * hidden. srcLatLng and destLatLng are expected to be set by then.
	 */
	private void refreshDirectRouteUI() {
		btn_tab_direct_route.setSelected(true);
		btn_tab_direction.setSelected(false);
		vehiclePlaceDetails.setVisibility(View.GONE);
		getDirectionsBtn.setVisibility(View.GONE);

		// layout settings
		stepLayout.setVisibility(View.VISIBLE);
		directionButtonsLayout.setVisibility(View.VISIBLE);
		directRouteStepsText.setVisibility(View.VISIBLE);
		stepPages.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);

		int width = getResources().getDimensionPixelSize(R.dimen.gmap_polyline_width);
		PolylineOptions lp = new PolylineOptions();
		lp.width((float) width);
		lp.color(getResources().getColor(android.R.color.holo_blue_bright));

		lp.add(srcLatLng);
		lp.add(destLatLng);

		if (directPolyLine != null) {
			directPolyLine.remove();
		}

		directPolyLine = gMap.addPolyline(lp);
		directPolyLine.setColor(getResources().getColor(android.R.color.holo_blue_bright));

		if (walkingPolyline != null && directPolyLine != null) {
			walkingPolyline.setVisible(false);
			directPolyLine.setVisible(true);
		}

		if (viewPagerPosMarker != null) {
			viewPagerPosMarker.setVisible(false);
		}
		directRouteStepsText.setText(latestDirectRouteText);
		setCameraView(gMap, srcDestLatLngBounds);
	}

	/**
	 * Marks the directions tab; without a phone position it stops before changing layouts,
	 * otherwise it shows the step area and lets showDirections build or restore the pages.
	 */
	private void refreshDirectionsUI() {
		btn_tab_direction.setSelected(true);
		btn_tab_direct_route.setSelected(false);

		if (myLocation == null) {
			return;
		}

		setCameraView(gMap, srcDestLatLngBounds);
		refreshButton.setVisibility(View.VISIBLE);

		vehiclePlaceDetails.setVisibility(View.GONE);
		directionButtonsLayout.setVisibility(View.VISIBLE);
		getDirectionsBtn.setVisibility(View.GONE);
		stepLayout.setVisibility(View.VISIBLE);
		showDirections();
	}

	/**
	 * Fits the bounds into the area left between header and footer, with padding from
	 * wzat_camera_padding. Example: a 1920-pixel display gives height 1728; with a 200-pixel
	 * header and 300-pixel footer the viewport is 1228 pixels tall. Each call marks the camera as
	 * not centered on the phone.
	 */
	private void setCameraView(GoogleMap map, LatLngBounds bounds) {
		if (this.getActivity() == null || map == null) {
			return;
		}
		MapsInitializer.initialize(this.getActivity());

		int padding = this.getResources().getDimensionPixelSize(R.dimen.wzat_camera_padding);
		map.moveCamera(CameraUpdateFactory
				.newLatLngBounds(bounds, width, height - headerLayout.getHeight() - footerLayout.getHeight(), padding));
		invalidateViewMode();
	}

	/**
	 * A null record leaves the previous destination as it was. Before the map is ready the
	 * marker is only kept, and onMapReady adds it.
	 */
	private void setDestination(VehicleRecord dest) {
		if (dest == null) {
			return;
		}

		destLoc = new Location("DestinationLocation");

		destLoc.setLatitude(dest.lat);
		destLoc.setLongitude(dest.lng);

		destLatLng = new LatLng(destLoc.getLatitude(), destLoc.getLongitude());

		destMarkerOptions = new MarkerOptions().position(destLatLng).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.ic_generic_pin));

		// before onMapReady the marker is added there
		if (gMap != null) {
			Marker marker = gMap.addMarker(destMarkerOptions);
			this.destinationMarkerId = marker.getId();
		}

	}

	/**
	 * Turns the map's own location dot on or off when coarse or fine permission is granted.
	 * Returns true whenever either permission is held, even if gMap is still null and nothing
	 * changed.
	 */
	private boolean setMyLocationEnabled(boolean value) {
		if ((BatteryOptimizationUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
				BatteryOptimizationUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
			if (gMap != null) {
				gMap.setMyLocationEnabled(value);
			}
			return true;
		}
		return false;
	}

	/**
	 * A null position keeps the previous source.
	 */
	private void setSource(Location src) {
		if (src == null) {
			return;
		}

		srcLoc = src;

		srcLatLng = new LatLng(srcLoc.getLatitude(), srcLoc.getLongitude());
	}

	/**
	 * Builds the step pages and walking line from directionResponse once, then reuses them;
	 * without a response it shows the no-direction footer. stepArray is directionResponse.steps
	 * itself, so steps inserted here stay in the response, which is why the handlers null
	 * stepArray on a new response.
	 */
	private void showDirections() {
		if (directionResponse == null) {

			stepLayout.setVisibility(View.GONE);
			tvNoDirectionsFooter.setText("no direction found");
			ivNoDirectionIcon.setVisibility(View.GONE);
			noDirectionLayout.setVisibility(View.VISIBLE);
			return;
		}

		// build the steps only if they are not calculated yet
		if (this.stepArray == null) {

			stepArray = directionResponse.steps;

			directionPoint = new ArrayList<LatLng>();

			// set when the destination is merged into the last step
			boolean addDest = false;
			if (stepArray != null) {
				if (srcLoc != null && stepArray.size() > 0) {

					Location firstStepStart = new Location("start_location");
					firstStepStart.setLatitude(stepArray.get(0).startLocation.lat);
					firstStepStart.setLongitude(stepArray.get(0).startLocation.lng);

					// Example: phone 25 m from the first step's start inserts a step with distance
					// 25 and text "25"; at 4 m the phone position starts the line and 4 is added
					// to the first step's distance.
					float distOfSrcFromStepStart = srcLoc.distanceTo(firstStepStart);

					if (distOfSrcFromStepStart >= ADDITIOANL_STEP_THRESHOLD) {
						Step newStepFromSrc = directionResponse.new Step();

						DirectionsResponse.Distance newStepFromSrcDistance = directionResponse.new Distance();
						newStepFromSrcDistance.value = (int) distOfSrcFromStepStart;
						newStepFromSrcDistance.text = new String(newStepFromSrcDistance.value + "");
						newStepFromSrc.distance = newStepFromSrcDistance;

						newStepFromSrc.startLocation = directionResponse.new LatLng2(srcLoc.getLatitude(), srcLoc.getLongitude());
						newStepFromSrc.endLocation = Objects.requireNonNull(directionResponse).new LatLng2(firstStepStart.getLatitude(), firstStepStart.getLongitude());
						newStepFromSrc.htmlInstructions = String.format(getString(R.string.wzat_additioan_start_step), newStepFromSrcDistance.value);

						stepArray.add(0, newStepFromSrc);
					} else {
						directionPoint.add(srcLatLng);
						stepArray.get(0).distance.value += (int) distOfSrcFromStepStart;
					}
				}

				// Same rule at the far end: 12 m from the last step's end to the vehicle appends a
				// step; 6 m adds 6 to the last step and, through addDest, ends the line at the
				// vehicle.
				if (destLoc != null && stepArray.size() > 0) {
					Location lastStepLocation = new Location("last_location");
					lastStepLocation.setLatitude(stepArray.get(stepArray.size() - 1).endLocation.lat);
					lastStepLocation.setLongitude(stepArray.get(stepArray.size() - 1).endLocation.lng);

					float distOfDestFromLastStepEnd = lastStepLocation.distanceTo(destLoc);

					if (distOfDestFromLastStepEnd >= ADDITIOANL_STEP_THRESHOLD) {
						Step newStepToDest = directionResponse.new Step();

						DirectionsResponse.Distance newStepToDestDistance = directionResponse.new Distance();
						newStepToDestDistance.value = (int) distOfDestFromLastStepEnd;
						newStepToDestDistance.text = new String(newStepToDestDistance.value + "");
						newStepToDest.distance = newStepToDestDistance;

						newStepToDest.startLocation = directionResponse.new LatLng2(lastStepLocation.getLatitude(),
								lastStepLocation.getLongitude());
						newStepToDest.endLocation = directionResponse.new LatLng2(destLoc.getLatitude(), destLoc.getLongitude());
						newStepToDest.htmlInstructions = String.format(getString(R.string.wzat_additioan_last_step), newStepToDestDistance.value);

						stepArray.add(newStepToDest);

					} else {
						stepArray.get(stepArray.size() - 1).distance.value += (int) distOfDestFromLastStepEnd;
						addDest = true;
					}
				}

				// The line visits each step's start, its decoded polyline points and its end, so a
				// shared point between steps appears twice.
				for (int i = 0; i < stepArray.size(); i++) {
					double latStart = stepArray.get(i).startLocation.lat;
					double lntStart = stepArray.get(i).startLocation.lng;
					directionPoint.add(new LatLng(latStart, lntStart));

					if (stepArray.get(i).polyline != null) {
						ArrayList<LatLng> decodedPath = DirectionsUtil.decodePolyline(stepArray.get(i).polyline.points);

						for (int j = 0; j < decodedPath.size(); j++) {
							directionPoint.add(new LatLng(decodedPath.get(j).latitude, decodedPath.get(j).longitude));
						}
					}

					double latEnd = stepArray.get(i).endLocation.lat;
					double lntEnd = stepArray.get(i).endLocation.lng;

					directionPoint.add(new LatLng(latEnd, lntEnd));
				}

				if (addDest) {
					directionPoint.add(destLatLng);
				}
				// A detached fragment stops here, before resources are read.
				if (this.getActivity() == null) {
					return;
				}

				int width = getResources().getDimensionPixelSize(R.dimen.gmap_polyline_width);
				PolylineOptions lp = new PolylineOptions();
				lp.width((float) width);
				lp.color(getResources().getColor(android.R.color.holo_blue_bright));

				if (directionPoint != null && directionPoint.size() > 0) {
					for (int i = 0; i < directionPoint.size(); i++) {
						lp.add(directionPoint.get(i));
					}
				}

				stepAdapter = new StepsPagerAdapter(stepArray, btnClickListener);
				stepPages.setAdapter(stepAdapter);

				if (walkingPolyline != null) {
					walkingPolyline.remove();
				}
				walkingPolyline = gMap.addPolyline(lp);
				walkingPolyline.setColor(getResources().getColor(android.R.color.holo_blue_bright));

				Step firstStep = null;
				// firstStep stays null for a single-step route, which leaves nextWaypoint null and
				// adds no step marker.
				if (stepArray != null && stepArray.size() > 1) {
					vehicleCurrLocWayPointIndex = 0;
					firstStep = stepArray.get(vehicleCurrLocWayPointIndex);
				}

				// the very FIRST TIME adding markers to map.
				if (nextWaypoint == null) {
					nextWaypoint = new Location("reference sake");
					if (firstStep != null) {
						nextWaypoint.setLatitude(firstStep.endLocation.lat);
						nextWaypoint.setLongitude(firstStep.endLocation.lng);

						MarkerOptions wzatMarker = new MarkerOptions();
						wzatMarker.position(new LatLng(nextWaypoint.getLatitude(), nextWaypoint.getLongitude()));
						wzatMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.gmap_red_marker));
						viewPagerPosMarker = gMap.addMarker(wzatMarker);
					} else {
						nextWaypoint = null;
					}
				}

			}
		} else {
			// if local steps array exist, take them.

			stepPages.setAdapter(stepAdapter);
			// Restores the page recorded by moveToPage; page 0 needs no move.
			if (currentStepPage != 0) {
				moveToPage(currentStepPage);
			}
		}
	}

	private void showMap() {
		mapView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the route controls and reuses the no-direction footer, with its icon, as a Share
	 * prompt.
	 */
	private void showVehicleFoundUI() {
		directionButtonsLayout.setVisibility(View.GONE);
		stepLayout.setVisibility(View.GONE);
		getDirectionsBtn.setVisibility(View.GONE);
		vehiclePlaceDetails.setVisibility(View.GONE);
		tvNoDirectionsFooter.setText("Share");
		ivNoDirectionIcon.setVisibility(View.VISIBLE);
		noDirectionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the selected vehicle from the parent activity; a latitude or longitude of exactly 0
	 * counts as not available, like no record. After refreshing the panel and placing the marker
	 * it returns when either end is unknown or the ends are more than 10 * 1600 = 16,000 m apart,
	 * setting cannotPlot; otherwise it starts a route fetch and writes the distance sentence.
	 */
	public void getVehicleLocation() {

		if (getActivity().isFinishing()) {
			return;
		}

		selectedVehicle = parentActivity.getSelectedVehicle();

		if (selectedVehicle != null) {
			if (selectedVehicle.lat == 0 || selectedVehicle.lng == 0) {
				vehicleLocStatus = VehicleLocationStatus.LOC_NOT_AVAIL;
			} else {
				vehicleLocStatus = VehicleLocationStatus.SUCCESS;
			}
		} else {
			vehicleLocStatus = VehicleLocationStatus.LOC_NOT_AVAIL;
		}

		refreshLocationUI();

		setDestination(selectedVehicle);
		focusSourceDestination();
		if (srcLatLng == null || destLatLng == null) {
			return;
		} else {
			Location srcLocation = new Location("SRC_FOR_TEST");
			Location destLocation = new Location("DEST_FOR_TEST");
			srcLocation.setLatitude(srcLatLng.latitude);
			srcLocation.setLongitude(srcLatLng.longitude);
			destLocation.setLatitude(destLatLng.latitude);
			destLocation.setLongitude(destLatLng.longitude);

			// no direction in that case, instead distance displayed
			if (srcLocation.distanceTo(destLocation) > 10 * 1600) {
				cannotPlot = true;
				return;
			}
			cannotPlot = false;

		}

		waitForDirections = true;

		Thread routeThread = new RouteFetchThread(this.getActivity(), srcLatLng, destLatLng, "imperial", mGmapRouteHandler);
		routeThread.start();

		// Same feet-or-miles rule as onGpsPointReceived: 300 m is 984 ft and stays in feet, 305 m
		// is 1000 ft and switches to miles.
		directDistanceFromSource = (int) srcLoc.distanceTo(destLoc);// meter to
		// miles and
		// feet
		String uiString;
		String valueInMiles;
		double valueInFt = (double) directDistanceFromSource * 3.2808;
		int ft = (int) valueInFt;

		if (ft < 1000) {

			uiString = "Vehicle is " + ft + " feet away";

		} else {
			DecimalFormat df = new DecimalFormat("Vehicle is #.# miles away");

			double intermVal = ((double) directDistanceFromSource * Constants.milesPerMeter);
			valueInMiles = df.format(intermVal);

			uiString = valueInMiles;

		}

		latestDirectRouteText = uiString;
		directRouteStepsText.setText(latestDirectRouteText);
	}

	/**
	 * Shows the share dialog once when the phone is within 10 m of the vehicle; being 10 m or more
	 * away re-arms it. Needs destLoc and myLocation both set.
	 */
	public boolean hasSuspectApproachedDestination() {
		float distanceToTarget = destLoc.distanceTo(myLocation);

		if (distanceToTarget < 10) {
			if (!notifiedUser) {
				showShareDialog();
				notifiedUser = true;
			}

			return true;

		} else {
			notifiedUser = false;

			return false;
		}
	}

	/**
	 * Arrival check with VEHICLE_FOUND_RADIUS of 5 m that switches to the VEHICLE_FOUND state and
	 * its panel instead of prompting.
	 */
	public boolean hasSuspectApproachedDestinationn() {
		float distanceToTarget = destLoc.distanceTo(myLocation);

		if (distanceToTarget < VEHICLE_FOUND_RADIUS) {
			wzatCurrentState = WherezatCurrentState.VEHICLE_FOUND;
			showVehicleFoundUI();

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Within 10 m of the waypoint the pager moves one page, and onPageSelected then moves the
	 * marker and hands nextWaypoint to the newly selected step.
	 */
	public boolean hasSuspectApproachedNextWaypoint() {

		float distanceToTarget = nextWaypoint.distanceTo(myLocation);

		if (distanceToTarget < 10) {
			moveNext();
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Waypoint check with a 20 m radius that toasts the distance, advances
	 * vehicleCurrLocWayPointIndex through moveToPage, centers on the reached point and takes the
	 * next waypoint from the current page's step end.
	 */
	public boolean hasSuspectApproachedNextWaypointt() {

		float distanceToTarget = nextWaypoint.distanceTo(myLocation);

		if (distanceToTarget < 20) {
			Toast.makeText(parentActivity, "nextWaypoint reached: " + distanceToTarget, Toast.LENGTH_LONG).show();

			vehicleCurrLocWayPointIndex++;
			moveToPage(vehicleCurrLocWayPointIndex);
			focusCameraLocation(new LatLng(nextWaypoint.getLatitude(), nextWaypoint.getLongitude()));

			if (stepArray != null) {
				nextWaypoint.setLatitude(stepArray.get(stepPages.getCurrentItem()).endLocation.lat);
				nextWaypoint.setLongitude(stepArray.get(stepPages.getCurrentItem()).endLocation.lng);
			} else {
				nextWaypoint = null;
			}
			return true;
		}

		return false;

	}

	/**
	 * ViewPager keeps the index within its pages, so stepping past either end selects the first or
	 * last page.
	 */
	public void moveNext() {
		stepPages.setCurrentItem(stepPages.getCurrentItem() + 1);
	}

	public void movePrevious() {
		stepPages.setCurrentItem(stepPages.getCurrentItem() - 1);
	}

	/**
	 * Also records the page so showDirections can restore it after reattaching the adapter.
	 */
	public void moveToPage(int index) {
		stepPages.setCurrentItem(index);
		currentStepPage = index;

	}

	/**
	 * Switches between satellite and normal map types; a change made before the map is ready is
	 * ignored and not applied later.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (gMap == null) {
			return;
		}
		if (isChecked) {
			gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else {
			gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	/**
	 * Caches the display size; height is cut to 90%, so 1920 becomes 1728, and setCameraView
	 * subtracts header and footer from that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.getActivity() == null) {
			return;
		}
		DisplayMetrics dm = this.getActivity().getResources().getDisplayMetrics();

		width = dm.widthPixels;
		height = dm.heightPixels;
		height = (int) ((double) height * 0.9);
	}

	/**
	 * Inflates the layout, requests the map asynchronously and wires the buttons to
	 * btnClickListener and the pager to this fragment. Setting isNewInstanceCreated makes the next
	 * GPS point run the one-time setup in onGpsPointReceived.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_tomycar, container, false);

		mapView = mView.findViewById(R.id.to_m_car_mapview);
		MapsInitializer.initialize(this.getActivity());
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
		mapView.setOnMovedListener(onMovedListener);

		DriverInsightUtils.addGoogleTermsLink(mapView, 21, 0, true);

		gpsErrorView = mView.findViewById(R.id.fif_location_off_view);
		gpsErrorView.setOnClickListener(btnClickListener);

		switchMapSat = mView.findViewById(R.id.switch_map_sat);
		switchMapSat.setOnCheckedChangeListener(this);

		btn_tab_direct_route = mView.findViewById(R.id.wzat_btn_tab_direct_route);

		btn_tab_direction = mView.findViewById(R.id.wzat_btn_tab_direction);
		addressTextView = mView.findViewById(R.id.wherzat_current_vehicle_address);

		stepPages = mView.findViewById(R.id.wherzat_direction_steps_pager);
		directRouteStepsText = mView.findViewById(R.id.wherzat_direct_route_step_text);

		directionButtonsLayout = mView.findViewById(R.id.wzat_layout_route_btns);
		stepLayout = mView.findViewById(R.id.wherzat_direction_steps_layout);

		noDirectionLayout = mView.findViewById(R.id.wherzat_no_direction_layout);
		tvNoDirectionsFooter = mView.findViewById(R.id.wherezat_footer_no_direction_text);
		ivNoDirectionIcon = mView.findViewById(R.id.wherezat_footer_no_direction_icon);

		my_location_btn = mView.findViewById(R.id.wzat_my_location_btn);

		wzat_camera_btn = mView.findViewById(R.id.wzat_camera_btn);

		vehiclePlaceDetails = mView.findViewById(R.id.place_details_panel);

		vheaderTextView = mView.findViewById(R.id.wherzat_address_header);

		refreshButton = mView.findViewById(R.id.wherezat_refresh_button);

		getDirectionsBtn = mView.findViewById(R.id.wzat_get_direction_btn);

		tvVehicleDistance = mView.findViewById(R.id.wherzat_vehicle_distance);

		headerLayout = mView.findViewById(R.id.wzat_frag_header);
		footerLayout = mView.findViewById(R.id.wzat_frag_footer);

		showMap();

		stepPages.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

		refreshButton.setOnClickListener(btnClickListener);
		this.getDirectionsBtn.setOnClickListener(btnClickListener);
		stepPages.setOnPageChangeListener(this);
		this.my_location_btn.setOnClickListener(btnClickListener);
		this.wzat_camera_btn.setOnClickListener(btnClickListener);

		vehiclePlaceDetails.setOnClickListener(btnClickListener);

		btn_tab_direction.setOnClickListener(btnClickListener);
		btn_tab_direct_route.setOnClickListener(btnClickListener);

		myLocBtnState = MyLocationButtonState.TOP_CENTER;

		isNewInstanceCreated = true;

		return mView;
	}

	/**
	 * Destroys the map view with the fragment's view and clears the marker id, so onMapReady adds
	 * the vehicle marker to the next map.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mapView != null) {
			mapView.onDestroy();
		}
		destinationMarkerId = null;
		ActivityUiManager.getInstance().hideProgress();
	}

	@Override
	public void onError(String errorMessage) {
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Configures the map with scroll gestures and built-in zoom, compass and location buttons off;
	 * the fragment's own my-location button drives the camera. A destination set before the map
	 * existed gets its marker here and the camera framed.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		setMyLocationEnabled(true);
		gMap.getUiSettings().setZoomControlsEnabled(false);
		gMap.getUiSettings().setMyLocationButtonEnabled(false);
		gMap.getUiSettings().setCompassEnabled(false);
		this.gMap.setOnMarkerClickListener(this);
		this.gMap.getUiSettings().setScrollGesturesEnabled(false);
		this.gMap.getUiSettings().setMapToolbarEnabled(true);
		this.gMap.getUiSettings().setCompassEnabled(false);
		if (destMarkerOptions != null && destinationMarkerId == null) {
			destinationMarkerId = gMap.addMarker(destMarkerOptions).getId();
			focusSourceDestination();
		}
	}

	/**
	 * Returns true for every marker, so the map's default marker click handling does not run.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		if (marker.getId().equals(destinationMarkerId)) {
			String destName = getString(R.string.wherezat_vehicle_marker_title);
			if (selectedVehicle != null && !DriverInsightUtils.isBlank(selectedVehicle.vehicleName)) {
				destName = selectedVehicle.vehicleName;
			}
		}

		return true;
	}

	/**
	 * A drag that settles counts as a user change; settling into idle ends it.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (previousViewPagerState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
			userScrollChange = true;
		} else if (previousViewPagerState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
			userScrollChange = false;
		}

		previousViewPagerState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		userScrollChange = false;
	}

	/**
	 * Replaces the red marker with one at the end of the selected step, centers the camera there
	 * and passes nextWaypoint to that step's copyEndLocationTo.
	 */
	@Override
	public void onPageSelected(int position) {
		if (stepArray == null) {
			return;
		}

		if (viewPagerPosMarker != null) {
			viewPagerPosMarker.remove();
		}

		userScrollChange = true;
		if (userScrollChange) {
			Step nextStep = null;
			if (stepArray != null && position >= 0) {
				nextStep = stepArray.get(position);
			}

			if (viewPagerPosMarker != null) {
				viewPagerPosMarker.remove();
			}

			if (nextStep != null) {
				LatLng nextDestination = new LatLng(nextStep.endLocation.lat, nextStep.endLocation.lng);

				MarkerOptions destOptions = new MarkerOptions();
				destOptions.position(nextDestination);
				destOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gmap_red_marker));

				viewPagerPosMarker = gMap.addMarker(destOptions);
				focusCameraLocation(nextDestination);

				if (nextStep != null) {
					nextStep.copyEndLocationTo(nextWaypoint);
				}
			}
		}
	}

	@Override
	public void onPause() {
		// The map view pauses before the fragment, the reverse of onResume, where it resumes
		// after.
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	/**
	 * The map is requested asynchronously here while gMap is null, and for each new view in
	 * onCreateView. GPS listening starts only with
	 * both permissions and location on, otherwise the error view is shown. onStop stops listening.
	 */
	@Override
	public void onResume() {
		super.onResume();
		parentActivity.setTitleText(titleName);
		parentActivity.showNavBar();
		parentActivity.showUserButton();
		parentActivity.hideVehicleSelector();
		if (mapView != null) {
			mapView.onResume();
		}
		parentActivity.disableSwipeRefresh();
		refreshEnabled = false;

		if (gMap != null) {
			setMyLocationEnabled(true);
		} else {
			mapView.getMapAsync(this);
		}

		if (!BatteryOptimizationUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
				!BatteryOptimizationUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
				!DriverInsightUtils.isLocationEnabled(parentActivity)) {
			gpsErrorView.setVisibility(View.VISIBLE);
		} else {
			gpsErrorView.setVisibility(View.GONE);
			GpsManager.getInstance().startListening(this);
		}

		// With a known phone position, returning to the fragment rebuilds the panel for the
		// current state.
		if (myLocation != null) {
			initializeUI();
		}

		NetworkUtils.isNetworkAvailable();
		parentActivity.disableVehicleSelector();

		parentActivity.enableHomeButton();
		parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
		// the AR camera needs a rotation vector sensor
		SensorManager mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		Sensor mRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		if (mRotationVector != null) {
			wzat_camera_btn.setVisibility(View.VISIBLE);
		} else {
			wzat_camera_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * GPS stops with the fragment; onResume starts it again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		GpsManager.getInstance().stopListening(this);
	}

	/**
	 * Reads the title from newInstance; onResume, which runs after this, shows it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null) {
			titleName = getArguments().getString("title");
		}

	}

	@Override
	public void refreshData() {

	}

	@Override
	public String toString() {
		return TAG;
	}

	/**
	 * Shows the vehicle panel: route line references are dropped and route controls hidden. With a
	 * good vehicle position it shows the directions button and the distance and resolves the
	 * address through a geocoder callback; otherwise it hides both and explains why in the address
	 * text.
	 */
	public void refreshLocationUI() {

		this.directPolyLine = null;
		this.walkingPolyline = null;

		directionButtonsLayout.setVisibility(View.GONE);
		stepLayout.setVisibility(View.GONE);
		noDirectionLayout.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);

		if (vehicleLocStatus == VehicleLocationStatus.SUCCESS) {
			getDirectionsBtn.setVisibility(View.VISIBLE);
			vheaderTextView.setVisibility(View.VISIBLE);
			if (getActivity() == null) {
				return;
			}
			if (selectedVehicle != null) {
				String addressKey = "";
				if (!DriverInsightUtils.isBlank(addressKey)) {
					addressTextView.setText("No location address");
				} else {
					GeocoderThread.getInstance().reverseGeocode(selectedVehicle.lat, selectedVehicle.lng,
							new GeocoderThread.AddressCallback() {

								@Override
								public void onAddressReceived(final GpsAddress addr) {
									// The update is posted to the UI thread and skipped when the
									// fragment is detached or no address came back.
									if (addr != null && getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (addr.getFormattedAddress() != null && addr.getFormattedAddress().length() > 0) {
													addressTextView.setText(addr.getFormattedAddress());
												} else {
													addressTextView.setText(R.string.wzat_address_not_avail);
												}

												if (directionResponse != null) {
													Location srcLocation = new Location("SRC_FOR_TEST");
													Location destLocation = new Location("DEST_FOR_TEST");
													srcLocation.setLatitude(srcLatLng.latitude);
													srcLocation.setLongitude(srcLatLng.longitude);
													destLocation.setLatitude(destLatLng.latitude);
													destLocation.setLongitude(destLatLng.longitude);
													tvVehicleDistance.setVisibility(View.VISIBLE);
													float distanceInMeters = srcLocation.distanceTo(destLocation);
													String uiString;
													// Example: 2400 m gives 1.5mi, dividing by 1600; 800
													// m is 2624.64 ft, shown as 2624ft.
													if (distanceInMeters > 1600) {
														uiString = String.format("%.1f", Math.abs(distanceInMeters / 1600)) + "mi";
													} else {
														double valueInFt = (double) distanceInMeters * 3.2808;
														int ft = (int) valueInFt;
														uiString = ft + "ft";
													}
													tvVehicleDistance.setText(uiString);

												}
											}
										});
									}
								}
							});
				}
			}
			// The route's own distance text is set at once and can be replaced by the
			// straight-line figure when the address callback runs.
			if (directionResponse != null && directionResponse.distance != null) {
				tvVehicleDistance.setVisibility(View.VISIBLE);
				tvVehicleDistance.setText(directionResponse.distance.text);
			}
		} else {
			getDirectionsBtn.setVisibility(View.GONE);
			vheaderTextView.setVisibility(View.GONE);
			if (vehicleLocStatus == VehicleLocationStatus.LOC_NOT_AVAIL) {
				addressTextView.setText(R.string.wzat_loc_not_avail);
			} else if (vehicleLocStatus == VehicleLocationStatus.NO_INTERENT_CONNECTION) {
				addressTextView.setText(R.string.no_network_msg);
			} else if (vehicleLocStatus == VehicleLocationStatus.LOC_SERVER_ERROR) {
				if (DriverInsightUtils.isBlank(serverCallErrMsg)) {
					addressTextView.setText("Hold on");
				} else {
					addressTextView.setText(serverCallErrMsg);
				}
			}
			tvVehicleDistance.setVisibility(View.GONE);

		}

	}

	/**
	 * Shares a capture of the fragment's whole view through ShareDialog2.
	 */
	public void showShareDialog() {
		new ShareDialog2(parentActivity, getString(R.string.wherezat_dialog_title), "type", getString(R.string.wherezat_share_text), DriverInsightUtils.captureBitmap(mView)).show();
	}

	/**
	 * Maps whole degrees to eight 45-degree sectors around the compass points: 0 to 22 and 339 to
	 * 360 are North, 23 to 67 North-East, 100 East, 200 South. Negative angles and angles above
	 * 360 give null.
	 */
	public String getDirectionNameForAngle(int angle) {

		if (angle < 0) {
			return null;
		}

		if ((angle > 338 && angle <= 360) || (angle <= 22)) {

			return "North";
		} else if (angle > 22 && angle <= 67) {
			return "North-East";
		} else if (angle > 67 && angle <= 112) {
			return "East";
		} else if (angle > 112 && angle <= 157) {

			return "South-East";
		} else if (angle > 157 && angle <= 202) {
			return "South";
		} else if (angle > 202 && angle <= 247) {
			return "South-West";
		} else if (angle > 247 && angle <= 292) {

			return "West";
		} else if (angle > 292 && angle <= 338) {
			return "North-West";
		}

		return null;
	}

	/**
	 * Which panel initializeUI builds; the handlers and the tab and refresh buttons move between
	 * these.
	 */
	private enum WherezatCurrentState {
		LOCATION, DIRECTION, DIRECT_ROUTE, VEHICLE_FOUND
	}

	/**
	 * Cycle of the my-location button; NOT_CENTERED also comes from setCameraView, map touches and
	 * the vehicle panel.
	 */
	private enum MyLocationButtonState {
		TOP_CENTER, ISO_METRIC, NOT_CENTERED
	}

	/**
	 * getVehicleLocation sets only SUCCESS or LOC_NOT_AVAIL; refreshLocationUI also has texts for
	 * the other two.
	 */
	private enum VehicleLocationStatus {
		SUCCESS, LOC_NOT_AVAIL, NO_INTERENT_CONNECTION, LOC_SERVER_ERROR
	}

}
