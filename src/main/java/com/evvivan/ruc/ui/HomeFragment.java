/*
 * Drives the home dashboard screen: a score ring, a map pin for the selected vehicle, a RUC/MBUF
 * totals tile and device, engine and battery health tiles, with the layout chosen from stateId and
 * device type read from PreferencesStore in onCreateView. onResume is the main entry point: it
 * picks the layout, then either renders cached tables for the selected vehicle or reads the
 * vehicle list asynchronously, with this fragment as the read listener. onReadComplete either
 * fetches the dashboard from the server, which later re-reads the list, or hands the vehicles to
 * the activity and starts the chained device, engine and battery requests, whose final success
 * redraws the health tiles from local tables. The shared flag dataFromServer links the two passes
 * of that read. A local broadcast receiver registered in onResume and removed in onPause re-runs
 * the vehicle read when the list changes.
 */
package com.evvivan.ruc.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.database.DbRecord;
import com.evvivan.framework.database.TableChangeListener;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.BatteryOptimizationUtils;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.childadapter.HomeMenuAdapter;
import com.evvivan.ruc.childadapter.HomeMenuItem;
import com.evvivan.ruc.deq.DeqIntroFragment;
import com.evvivan.ruc.deq.DeqVehicleListFragment;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.dtc.VehicleHealthFragment;
import com.evvivan.ruc.feed.AssociatedVehiclesRequest;
import com.evvivan.ruc.feed.BatteryInfoRequest;
import com.evvivan.ruc.feed.DeqVehicleListRequest;
import com.evvivan.ruc.feed.DeviceLastCommunicationRequest;
import com.evvivan.ruc.feed.DashboardRequest;
import com.evvivan.ruc.feed.DtcDetailRequest;
import com.evvivan.ruc.feed.UserAccountFeed;
import com.evvivan.ruc.mopho.MophoBeaconService;
import com.evvivan.ruc.mopho.MophoService;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.rucdbobjects.VehicleHealthBattery;
import com.evvivan.ruc.rucdbobjects.VehicleHealthDevice;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.evvivan.ruc.rucdbobjects.VehicleInfo;
import com.evvivan.ruc.rucdbobjects.VehicleScore;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

import com.evvivan.framework.utils.Logger;

/**
 * Acts as its own TableChangeListener for VehicleRecord queries, so every queryAsync on
 * VehicleRecord that passes this or HomeFragment.this lands in onReadComplete. Map marker clicks,
 * view clicks and map readiness also come back here through the other interfaces.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, GoogleMap.OnMarkerClickListener,
		TableChangeListener<VehicleRecord>, View.OnClickListener, OnMapReadyCallback {
	private static final String ARG_PARAM1 = "param1";

	private static final String ARG_PARAM2 = "param2";
	/**
	 * Set only in onMapReady and cleared by setDeviceType for device type 0; while null,
	 * showMyLocation and showCarLocationMarker return without drawing anything.
	 */
	GoogleMap gMap;
	/**
	 * Links the two passes of onReadComplete: it is set just before a server dashboard fetch, so
	 * an empty list on the following read shows the no-vehicles dialog instead of fetching again.
	 * populateDashboard also consumes it to run the score animation once.
	 */
	boolean dataFromServer;
	/**
	 * One toast reused for the no-vehicle and trip-end notices; it is created in onCreateView only
	 * while null, so it survives view re-creation.
	 */
	private Toast mToast;
	/**
	 * Container the MapView is added to by createMapView.
	 */
	LinearLayout linearLayout;
	private GridView homeGrid;
	private HomeMenuAdapter adapter;
	private ProgressBar progressBar;
	private TextView percentageText;
	private TextView mileage;
	private TextView driveTimeText;
	/**
	 * Car pin; a non-null value tells showCarLocationMarker that the map must be cleared before a
	 * new pin is drawn.
	 */
	private Marker marker;
	/**
	 * Offset label pin drawn beside the car pin; gMap.clear in showCarLocationMarker removes it
	 * together with the car pin.
	 */
	private Marker labelMarker;
	/**
	 * Built once by createMapView and reattached on later calls; onResume, onPause, onDestroy and
	 * onLowMemory forward lifecycle calls to it only while it is non-null.
	 */
	private MapView mapView;
	private TextView taxableMiles;
	private TextView fuelUsage;
	private TextView mileageFees;
	private TextView fuelTaxCredit;
	private ImageView healthCarImage;
	private TextView healthCarTitle;
	private TextView healthCarDesc;
	private ImageView batteryCarImage;
	private ImageView healthMessageImage;
	private TextView batteryTitle;
	/**
	 * Health tile views, bound in setupViews for every state and written by the three
	 * update...DashBoardView methods.
	 */
	ImageView ebd_device_health_ing;
	ImageView ebd_battery_health_ing;
	ImageView ebd_engine_health_ing;
	TextView ebd_device_status;
	TextView ebd_device_title;
	TextView ebd_battery_status;
	TextView ebd_engine_status;
	private CustomRadioGroup customGroup;
	/**
	 * Totals tile views; setupViews binds them only for stateId 999 and 38, so in any other state
	 * they stay null and refreshRUCTile's catch block absorbs the failure.
	 */
	private TextView totalRUC;
	private TextView totalRUCtext;
	private TextView rucTileTitle;
	private TextView rucTileMainTitle;
	/**
	 * The message and sections swapped by showNoRUCMessage and removeNoRUCMessage; they are also
	 * bound only for states 999 and 38, which is why both methods null-check each view.
	 */
	private TextView rucFirstOfMonthMessage;
	private View rucDivider;
	private View firstSection;
	private View secondSectipn;
	/**
	 * Read from PreferencesStore in onCreateView before setupViews runs; it selects layout
	 * branches, menu behaviour and which server requests run.
	 */
	private int stateId;
	private int accountTypeId;
	/**
	 * Device type captured in onCreateView; requestPermissions, startBluetoothScan and
	 * onActivityResult use this copy, while other methods read the preference again at call time.
	 */
	private int deviceTypeId;
	private TextView totalRoadChargeTitle;
	/**
	 * Created anew on every onResume and unregistered in onPause, so at most one registration is
	 * live while the fragment is resumed.
	 */
	BroadcastReceiver myLocalBroadcastReceiver;
	/**
	 * PERIOD_TYPE value used to pick the VehicleScore row in getDashboardDetailsFromDB.
	 */
	private String periodType = "one_eighty_days";
	public static final String TAG = "Home_Fragment";
	private static final int ALL_PERMISSION_REQUEST_CODE = 10001;
	/**
	 * Written only by updateDeviceDashBoardView; the battery and engine updaters read it, so the
	 * device tile must be refreshed first. Its initial false value makes battery and engine show
	 * Caution until a device row says the device is active.
	 */
	boolean isDeviceCurrentlyActive;

	/**
	 * The first call builds the MapView in code, so this method drives its onCreate and onResume
	 * itself, sizes it to the full screen width and the map_view_height dimension, and requests
	 * the map asynchronously, which arrives in onMapReady. Later calls only move the existing view
	 * into linearLayout, removing it from its current parent first, because a view can have only
	 * one parent and addView throws if it already has one.
	 */
	private void createMapView() {
		MapsInitializer.initialize(parentActivity);
		if (null == mapView) {
			mapView = new MapView(parentActivity);
			// No saved state is handed to the map, so camera position is rebuilt by showMyLocation
			// rather than restored.
			mapView.onCreate(null);
			DriverInsightUtils.addGoogleTermsLink(mapView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, false);
			mapView.onResume();
			linearLayout.addView(mapView);
			// The params object exists only after addView; its height and width are changed in
			// place and take effect on the next layout pass.
			ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
			DisplayMetrics displayMetrics = parentActivity.getResources().getDisplayMetrics();
			int width = displayMetrics.widthPixels;
			int height = parentActivity.getResources().getDimensionPixelOffset(R.dimen.map_view_height);
			layoutParams.height = height;
			layoutParams.width = width;
			mapView.getMapAsync(this);
		} else {
			if (null == mapView.getParent()) {
				linearLayout.addView(mapView);
			} else {
				((LinearLayout) mapView.getParent()).removeView(mapView);
				linearLayout.addView(mapView);
			}
		}
	}

	/**
	 * Opens the badge screen only for stateId 5, 6, 38 or 999; in any other state the tap does
	 * nothing.
	 */
	private void disableOrShowBadge() {
		boolean badgeAllowed = false;
		switch (stateId) {
			case 5:
			case 6:
			case 38:
			case 999:
				badgeAllowed = true;
				break;
			default:
				break;
		}
		if (badgeAllowed) {
			RUCBadgeFragment mFragment = RUCBadgeFragment.newInstance();
			ActivityUiManager.getInstance().showFragment(mFragment, true);
		}
	}

	/**
	 * Single-button dialog; Ok just dismisses it and triggers no further request.
	 */
	private void displayVehicleNotAssociatedDialog() {
		ActivityUiManager.getInstance().showDialog(getResources().getString(R.string.no_vehicles),
				getResources().getString(R.string.no_vehicles_associated), "Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Loads the score row for the given vehicle and, back on the UI thread, fills the ring and the
	 * map; it then refreshes the RUC tile synchronously without waiting for the score read. For
	 * stateId 999 and 38 it also calls requestPermissions, which only starts the beacon service in
	 * state 999 with device type 2 but may raise the permission prompt in either state. A null
	 * vehicle shows a toast and returns before the RUC refresh.
	 */
	private void getDashboardDetailsFromDB(final VehicleRecord vehicle2) {

		if (vehicle2 == null) {
			mToast.setText("No vehicle selected!");
			mToast.show();
			return;
		}

		// Both values go through sqlLiteral, giving for example VEHICLE_ID='V1' AND
		// PERIOD_TYPE='one_eighty_days'.
		DatabaseManager.getInstance().queryAsync(VehicleScore.class,
				"VEHICLE_ID=" + sqlLiteral(vehicle2.vehicleId) + " AND " + "PERIOD_TYPE=" + sqlLiteral(periodType),
				null, new TableChangeListener<VehicleScore>() {
					@Override
					public void onReadComplete(final ArrayList<VehicleScore> data) {
						// The read callback may arrive off the main thread, so all view work is
						// posted to the UI thread.
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								populateDashboard(data);
								plotLocationOnMap(data);
								int deviceType = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getDeviceType();
								switch (stateId) {
									case 999:
										if (deviceType == 2) {
											requestPermissions();
										} else {
											requestPermissions();
										}
										break;
									case 38:
										requestPermissions();
										break;
								}
							}
						});
					}

					@Override
					public void onReadError(Exception e) {

					}

					@Override
					public void onDatabaseChanged() {

					}
				});
		getRucDetailsFromDB();
	}

	/**
	 * String.valueOf turns null into the text null, so a null id becomes the quoted literal
	 * 'null', which does not match SQL NULL. sqlEscapeString wraps the value in single quotes and
	 * doubles inner quotes, for example O'Hare becomes 'O''Hare'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Reads every VehicleInfo row with no vehicle filter, so the tile totals cover all stored
	 * rows. It goes to the server when the RUC push flag is set or the table is empty; otherwise
	 * it draws the cached rows at once.
	 */
	private void getRucDetailsFromDB() {
		ArrayList<VehicleInfo> vehicleInfos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
		boolean dataChanged = PreferencesStore.getInstance(getActivity()).isDataChangedViaPushRuc();
		if (dataChanged || vehicleInfos == null || vehicleInfos.size() == 0) {
			getRucDetailsFromServer();
		} else {
			removeNoRUCMessage();
			refreshRUCTile(vehicleInfos);
		}
	}

	/**
	 * Last link of the health chain started by makeDeviceHealthCall. On success it refreshes
	 * device, engine and battery in that order, since the device step sets
	 * isDeviceCurrentlyActive, which the other two read. The isResumed and isDetached check stops
	 * UI work when the response arrives after the fragment has left the screen. On failure,
	 * network errors produce no dialog here; other errors show the server text, or a generic
	 * message when that text is blank.
	 */
	private void makeBatteryHealthCall() {

		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		if (parentActivity == null) {
			return;
		}
		if (parentActivity.getSelectedVehicle() == null) {
			Logger.log(TAG, "SELECTED VEHICLE IS NULL");
			return;
		}
		String vid = parentActivity.getSelectedVehicle().vehicleId;
		BatteryInfoRequest request = new BatteryInfoRequest(vid, new ResponseHandler() {
			@Override
			protected int getErrorCode(Message msg) {
				return super.getErrorCode(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
					case ResponseHandler.SUCCESS:
						if (isResumed() && !isDetached()) {
							updateDeviceDashBoardView();
							updateEngineDashBoardView();
							updateBatteryDashBoardView();
							// The health tile becomes clickable only after fresh health data has
							// been drawn.
							getView().findViewById(R.id.grid_view_vehicle_ebd_health).setOnClickListener(HomeFragment.this);
						}

						break;
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String error = DriverInsightUtils.getMessageError(msg);
							if (DriverInsightUtils.isBlank(error)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showError(error);
							}
						}
						break;
				}
			}

			@Override
			protected boolean isNetworkError(Message msg) {
				return super.isNetworkError(msg);
			}
		});
		CommunicationService.getInstance().enqueue(request);
	}

	/**
	 * Hides the progress dialog even when offline, so a spinner shown by the caller does not stay
	 * up. The success branch makes no UI change here; the DEQ page reads its own table when opened
	 * from onClick. The request is keyed by the stored user email, not the user id.
	 */
	private void makeDEQRequest() {
		if (!NetworkUtils.isNetworkAvailable()) {
			ActivityUiManager.getInstance().hideProgressDialog();
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		String userId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getUserEmail();
		DeqVehicleListRequest request = new DeqVehicleListRequest(userId, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
					case ResponseHandler.SUCCESS:
						if (isResumed()) {
							if (!isDetached()) {
							}
						}

						break;
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String error = DriverInsightUtils.getMessageError(msg);
							if (DriverInsightUtils.isBlank(error)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showError(error);
							}
						}
						break;
				}
			}
		});
		CommunicationService.getInstance().enqueue(request);
	}

	/**
	 * Requests dashboard data stamped with the current time formatted in UTC. On success it first
	 * resets refresh state for the vehicles named in the push-changed list, then clears the push
	 * flag and re-reads the vehicle list into onReadComplete. The flag must be cleared before that
	 * read, because onReadComplete treats a set flag as a reason to fetch from the server again.
	 */
	private void makeDashboardServerCallUsingLocalBroadcastManager() {
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		long xDays = System.currentTimeMillis();
		DateTime displayDate = new DateTime(xDays);
		String selectedDate = DriverInsightUtils.formatUtcDateTime(displayDate.getMillis(), "MM-dd-yyyy HH:mm:ss");
		DashboardRequest request = new DashboardRequest(selectedDate, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
					case ResponseHandler.SUCCESS:
						if (isResumed() && !isDetached()) {
							if (PreferencesStore.getInstance(parentActivity).isDataChangedViaPush()) {
								String vehicleIds = PreferencesStore.getInstance(parentActivity).getDataChangedVehicleIds();
								if (vehicleIds != null) {
									// Expects the stored ids to end with a comma: "12,34," is cut
									// at its last comma to "12,34" and split into 12 and 34.
									String[] vehicleIdArray = vehicleIds.substring(0, vehicleIds.lastIndexOf(",")).split(",");
									String whereClause = null;
									for (int i = 0; i < vehicleIdArray.length; i++) {
										if (whereClause == null) {
											// Builds the IN list one escaped id at a time, so 12
											// and 34 produce VEHICLE_ID IN ('12','34').
											whereClause = "VEHICLE_ID IN (" + sqlLiteral(vehicleIdArray[i]);
										} else {
											whereClause += "," + sqlLiteral(vehicleIdArray[i]);
										}
									}
									whereClause += ")";
									if (whereClause != null) {
										ArrayList<VehicleRecord> vehicles = DatabaseManager.getInstance().query(VehicleRecord.class, whereClause, null);
										for (VehicleRecord vehicle : vehicles) {
											// Resets each matched vehicle and persists all of them
											// in one saveAll.
											vehicle.resetRefreshState();
										}
										DatabaseManager.getInstance().saveAll(vehicles);
									}
								}

							}
							PreferencesStore.getInstance(parentActivity).setDataChangedViaPush(false);
							DatabaseManager.getInstance().queryAsync(VehicleRecord.class, null, "DEVICE_ID desc", HomeFragment.this);
						}

						break;
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String error = DriverInsightUtils.getMessageError(msg);
							if (DriverInsightUtils.isBlank(error)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showError(error);
							}
						}
						break;
				}
			}
		});
		// A shared static on CommRequestTask is set to this request's class name just before
		// enqueueing; being static, the next caller that sets it overwrites the value.
		CommRequestTask.responseClassName = DashboardRequest.class.getName();
		CommunicationService.getInstance().enqueue(request);
	}

	/**
	 * First step of the device, engine, battery chain: each success starts the next request and
	 * the last one redraws the tiles. Every step re-checks network and selected vehicle, so losing
	 * either between steps stops the chain with a toast or a log line. A failure at any step shows
	 * its error and ends the chain.
	 */
	private void makeDeviceHealthCall() {
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		if (parentActivity == null) {
			return;
		}
		if (parentActivity.getSelectedVehicle() == null) {
			Logger.log(TAG, "SELECTED VEHICLE IS NULL");
			return;
		}
		String vid = parentActivity.getSelectedVehicle().vehicleId;
		AssociatedVehiclesRequest request = new AssociatedVehiclesRequest(vid, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
					case ResponseHandler.SUCCESS:
						if (isResumed() && !isDetached()) {
							makeEngineHealthCall();
						}

						break;
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String error = DriverInsightUtils.getMessageError(msg);
							if (DriverInsightUtils.isBlank(error)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showError(error);
							}
						}
						break;
				}
			}
		});
		CommunicationService.getInstance().enqueue(request);
	}

	/**
	 * Second step of the chain: a successful DTC detail request moves on to the battery request,
	 * and any failure ends the chain.
	 */
	private void makeEngineHealthCall() {
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		if (parentActivity == null) {
			return;
		}
		if (parentActivity.getSelectedVehicle() == null) {
			Logger.log(TAG, "SELECTED VEHICLE IS NULL");
			return;
		}
		String vid = parentActivity.getSelectedVehicle().vehicleId;
		DtcDetailRequest request = new DtcDetailRequest(vid, new ResponseHandler() {
			@Override
			protected int getErrorCode(Message msg) {
				return super.getErrorCode(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
					case ResponseHandler.SUCCESS:
						if (isResumed() && !isDetached()) {
							makeBatteryHealthCall();
						}

						break;
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String error = DriverInsightUtils.getMessageError(msg);
							if (DriverInsightUtils.isBlank(error)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showError(error);
							}
						}
						break;
				}
			}

			@Override
			protected boolean isNetworkError(Message msg) {
				return super.isNetworkError(msg);
			}
		});
		CommunicationService.getInstance().enqueue(request);
	}

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	/**
	 * The score list only gates the work: an empty or null list draws nothing, while the pin
	 * position comes from the selected vehicle's lat and lng, not from the score row. The camera
	 * is moved first and the pin drawn after, so showCarLocationMarker's click listener replaces
	 * the one showMyLocation sets.
	 */
	private void plotLocationOnMap(ArrayList<? extends DbRecord> scoreArrayList) {

		if (null == scoreArrayList || scoreArrayList.size() == 0) {
			return;
		}
		VehicleScore record = (VehicleScore) scoreArrayList.get(0);

		try {
			VehicleRecord vehicleRecord = getSelectedVehicle();
			double latitude = vehicleRecord.lat;
			double longitude = vehicleRecord.lng;
			LatLng latLng = new LatLng(latitude, longitude);
			showMyLocation(latLng);
			showCarLocationMarker(latLng);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses only the first row. A null distance or drive time shows "--". The score is parsed as a
	 * float and truncated, so "87.6" becomes 87; a parse failure leaves 0, which picks the
	 * below-sixty colour band. A null score shows "--" and passes -99, which picks the default
	 * drawable.
	 */
	private void populateDashboard(ArrayList<? extends DbRecord> scoreArrayList) {

		if (null == scoreArrayList || scoreArrayList.size() == 0) {
			return;
		}
		VehicleScore record = (VehicleScore) scoreArrayList.get(0);
		String distance = record.distanceTravelled;
		if (null == distance) {
			distance = "--";
		}
		String driveTime = record.driveTime;
		if (null == driveTime) {
			driveTime = "--";
		}
		mileage.setText("" + distance);
		driveTimeText.setText("" + driveTime);
		if (record.overallScore != null) {
			int progress = 0;
			try {
				progressBar.setVisibility(View.VISIBLE);
				String scoreText = record.overallScore;
				progress = (int) Float.parseFloat(scoreText);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setProgressGradient(progress);
			// After a server fetch the ring fills from 0 to 100 over 1500 ms once and the flag is
			// cleared; otherwise it is set full at once. In both cases the score itself is shown
			// by the drawable and rotation chosen in setProgressGradient.
			if (dataFromServer) {
				dataFromServer = false;
				ObjectAnimator scoreAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
				scoreAnimator.setDuration(1500);
				scoreAnimator.setInterpolator(new DecelerateInterpolator());
				scoreAnimator.start();
			} else {
				progressBar.setProgress(100);
			}
			percentageText.setText("" + progress);
		} else {
			percentageText.setText("--");
			setProgressGradient(-99);
		}
	}

	/**
	 * Reverses showNoRUCMessage: the divider and both totals sections become visible and the
	 * empty-month message is removed from layout.
	 */
	private void removeNoRUCMessage() {
		if (rucDivider != null) {
			rucDivider.setVisibility(View.VISIBLE);
		}
		if (rucFirstOfMonthMessage != null) {
			rucFirstOfMonthMessage.setVisibility(View.GONE);
		}
		if (firstSection != null) {
			firstSection.setVisibility(View.VISIBLE);
		}
		if (secondSectipn != null) {
			secondSectipn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows or hides tiles and creates or drops the map, only for stateId 38 and 999; other states
	 * and other device types leave the layout as inflated. For device type 0 only the references
	 * are dropped, so drawing and lifecycle forwarding skip the map from then on. Device type 2
	 * under state 999 hides the score ring, the grid rows and the six-month data, leaving the map.
	 */
	private void setDeviceType() {
		int deviceType = PreferencesStore.getInstance(parentActivity).getDeviceType();
		switch (stateId) {
			case 38:
				switch (deviceType) {
					case 0:
						if (null != getView()) {
							getView().findViewById(R.id.homegrid_row_one).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.homegrid_row_two).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.grid_view_vehicle_ebd_health).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.mopho_row).setVisibility(View.GONE);
							getView().findViewById(R.id.mopho_row_second).setVisibility(View.GONE);
						}
						mapView = null;
						gMap = null;
						break;
					case 1:
						if (null != getView()) {
							getView().findViewById(R.id.homegrid_row_one).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.homegrid_row_two).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.grid_view_vehicle_ebd_health).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.mopho_row).setVisibility(View.GONE);
							getView().findViewById(R.id.mopho_row_second).setVisibility(View.GONE);
						}
						createMapView();
						break;
				}
				break;
			case 999:
				switch (deviceType) {
					case 0:
						if (null != getView()) {
							getView().findViewById(R.id.homegrid_row_one).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.homegrid_row_two).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.grid_view_vehicle_ebd_health).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.mopho_row).setVisibility(View.GONE);
							// INVISIBLE keeps the tile's space in the row, so the other tiles do
							// not shift.
							getView().findViewById(R.id.grid_view_four1).setVisibility(View.INVISIBLE);
							getView().findViewById(R.id.mopho_row_second).setVisibility(View.GONE);
						}
						mapView = null;
						gMap = null;
						break;
					case 1:
						if (null != getView()) {
							getView().findViewById(R.id.grid_view_four1).setVisibility(View.INVISIBLE);
							getView().findViewById(R.id.homegrid_row_one).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.homegrid_row_two).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.grid_view_vehicle_ebd_health).setVisibility(View.VISIBLE);
							getView().findViewById(R.id.mopho_row).setVisibility(View.GONE);
							getView().findViewById(R.id.mopho_row_second).setVisibility(View.GONE);
						}
						createMapView();
						break;
					case 2:
						if (null != getView()) {
							getView().findViewById(R.id.homegrid_row_one).setVisibility(View.GONE);
							getView().findViewById(R.id.homegrid_row_two).setVisibility(View.GONE);
							getView().findViewById(R.id.grid_view_vehicle_ebd_health).setVisibility(View.GONE);
							getView().findViewById(R.id.progress_layout).setVisibility(View.GONE);
							getView().findViewById(R.id.data_six_months).setVisibility(View.GONE);
						}
						createMapView();
						break;
				}
				break;
		}

	}

	/**
	 * Builds five menu entries, each pairing a label, an icon and the fragment class to open, and
	 * hands them to the adapter.
	 */
	private void setItems() {
		ArrayList<HomeMenuItem> items = new ArrayList<HomeMenuItem>();
		items.add(new HomeMenuItem(R.string.scores, R.drawable.ic_scores_tilee, RUCScoreFragment.class));
		items.add(new HomeMenuItem(R.string.trips, R.drawable.ic_trips_tilee, TripsFragment.class));
		items.add(new HomeMenuItem(R.string.badges, R.drawable.ic_badges_tilee, RUCBadgeFragment.class));
		items.add(new HomeMenuItem(R.string.find_it_forward, R.drawable.ic_fif_dashboard, RUCFIFFragment.class));
		items.add(new HomeMenuItem(R.string.specials, R.drawable.fsq, RUCFIFSpecialFragment.class));
		Logger.log("test", "items list :" + items.size());
		adapter.setItems(items);
	}

	/**
	 * Picks the ring drawable by score band and rotates the ring to the score. Bands: exactly 100;
	 * 91 to 99; 81 to 90; 71 to 80; 61 to 70; 0 to 60. Anything negative or above 100 falls to the
	 * default drawable, for example 85 picks eighty_ninety and -99 the default.
	 */
	private void setProgressGradient(int progress) {
		String idle_ring_bg = "#2E3135";
		String cstroke = "#DFDFE0";
		int strokeColor = Color.parseColor(idle_ring_bg);
		int fillColor = Color.parseColor(cstroke);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.OVAL);
		gd.setColor(fillColor);
		gd.setCornerRadius(15);
		gd.setStroke(5, strokeColor);
		Resources res = getResources();
		progressBar.getProgressDrawable().getBounds();
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (progress == 100) {
			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_hundred));
		} else if ((progress) > 90) {
			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_ninety_hundred));
		} else if ((progress) > 80) {
			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_eighty_ninety));
		} else if ((progress) > 70) {
			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_seventy_eighty));
		} else if ((progress) > 60) {
			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_sixty_seventy));
		} else if (((progress) <= 60) && ((progress) >= 0)) {
			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar_below_sixty));
		} else {
			progressBar.setProgressDrawable(res.getDrawable(R.drawable.circular_progress_bar));
		}

		// The ring is always drawn full; the score is expressed by the drawable and the rotation
		// below, not by the progress value.
		progressBar.setProgress(100);
		final RotateAnimation rotation;
		// Integer maths gives the sweep in degrees: 85 gives 85*360/100 = 306, and -99 gives
		// -35640/100, truncated to -356. The pivot is the view centre.
		rotation = new RotateAnimation(0, progress * 360 / 100, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			final AnimationSet animationSet = new AnimationSet(true);
			animationSet.setInterpolator(new DecelerateInterpolator());
			animationSet.setFillAfter(true); // set fillAfter to true
			animationSet.setFillEnabled(true);

			rotation.setDuration(500);
			rotation.setFillAfter(true); // set fillAfter to true
			animationSet.addAnimation(rotation);
			progressBar.startAnimation(animationSet);
		} else {
			final AnimationSet animationSet = new AnimationSet(true);
			animationSet.setInterpolator(new DecelerateInterpolator());
			animationSet.setFillAfter(true); // set fillAfter to true
			animationSet.setFillEnabled(true);

			rotation.setDuration(500);
			rotation.setFillAfter(true); // set fillAfter to true
			animationSet.addAnimation(rotation);
			progressBar.startAnimation(animationSet);
		}
	}

	/**
	 * Binds views and wires every tile to onClick, then sets up the totals tile for states 999 and
	 * 38 only. The tile title shows the current month name as formatted by SimpleDateFormat in the
	 * default locale, and on the first day of a month it shows the previous month.
	 */
	private void setupViews(View rootView, Bundle savedInstanceState) {
		parentActivity.setListView(rootView);
		homeGrid = (GridView) rootView.findViewById(R.id.homegrid);
		homeGrid.setOnItemClickListener(this);
		adapter = new HomeMenuAdapter(null);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.map_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setOnClickListener(this);
		percentageText = (TextView) rootView.findViewById(R.id.percentage_middle);
		mileage = (TextView) rootView.findViewById(R.id.mileage_value);
		driveTimeText = (TextView) rootView.findViewById(R.id.fuel_cost_value);

		rootView.findViewById(R.id.grid_view_one).setOnClickListener(this);
		rootView.findViewById(R.id.grid_view_two).setOnClickListener(this);
		rootView.findViewById(R.id.grid_view_three).setOnClickListener(this);
		rootView.findViewById(R.id.grid_view_four).setOnClickListener(this);
		rootView.findViewById(R.id.grid_view_five).setOnClickListener(this);
		rootView.findViewById(R.id.grid_view_seven).setOnClickListener(this);
		rootView.findViewById(R.id.mopho_trips).setOnClickListener(this);
		rootView.findViewById(R.id.mopho_fif).setOnClickListener(this);
		rootView.findViewById(R.id.mopho_specials).setOnClickListener(this);
		rootView.findViewById(R.id.grid_view_four1).setOnClickListener(this);
		rootView.findViewById(R.id.mopho_setup).setOnClickListener(this);

		ebd_device_title = (TextView) rootView.findViewById(R.id.ebd_device_title);
		ebd_device_status = (TextView) rootView.findViewById(R.id.ebd_device_status);
		ebd_device_health_ing = (ImageView) rootView.findViewById(R.id.ebd_device_health_ing);
		ebd_battery_status = (TextView) rootView.findViewById(R.id.ebd_battery_status);
		ebd_battery_health_ing = (ImageView) rootView.findViewById(R.id.ebd_battery_health_ing);
		ebd_engine_status = (TextView) rootView.findViewById(R.id.ebd_engine_status);
		ebd_engine_health_ing = (ImageView) rootView.findViewById(R.id.ebd_engine_health_ing);
		switch (stateId) {
			case 999:
				rootView.findViewById(R.id.grid_view_four).setVisibility(View.VISIBLE);
				taxableMiles = (TextView) rootView.findViewById(R.id.dashboard_taxable_miles_value);
				fuelUsage = (TextView) rootView.findViewById(R.id.dashboard_fuel_usage_value);
				mileageFees = (TextView) rootView.findViewById(R.id.mileage_value1);
				fuelTaxCredit = (TextView) rootView.findViewById(R.id.third_level_right_parameter_value);
				totalRUC = (TextView) rootView.findViewById(R.id.fourth_level_right_parameter_value_);
				totalRUCtext = (TextView) rootView.findViewById(R.id.fourth_level_right_parameter_);
				totalRUCtext.setText(R.string.mbuf_total);
				TextView left_column_status_title = (TextView) rootView.findViewById(R.id.left_top_stat1);
				left_column_status_title.setText(R.string.mileage_based_fees);
				TextView left_column_status_title_fuel_tax = (TextView) rootView.findViewById(R.id.fuel_tax_value);
				left_column_status_title_fuel_tax.setText(R.string.fuel_tax_credit);
				ImageView imageView_left_icon = (ImageView) rootView.findViewById(R.id.left_icon);
				imageView_left_icon.setVisibility(View.INVISIBLE);
				ImageView imageView_right_icon = (ImageView) rootView.findViewById(R.id.right_icon);
				Drawable d = getResources().getDrawable(R.drawable.i95_logo);
				imageView_right_icon.setImageDrawable(d);
				TextView left_bottom_status_title = (TextView) rootView.findViewById(R.id.dashboard_taxable_miles);
				left_bottom_status_title.setText(R.string.billable_miles);
				rucTileTitle = (TextView) rootView.findViewById(R.id.ruc_tile_title);
				rucTileMainTitle = (TextView) rootView.findViewById(R.id.ruc_my_orego_title);
				rucTileMainTitle.setText(R.string.my_i95_mbuf);
				rucFirstOfMonthMessage = (TextView) rootView.findViewById(R.id.ruc_tile_message_switcher_text);
				rucFirstOfMonthMessage.setText(R.string.no_mbuf_this_month);
				rucDivider = rootView.findViewById(R.id.ruc_tile_message_switcher_divider);
				firstSection = rootView.findViewById(R.id.ruc_tile_section_one);
				secondSectipn = rootView.findViewById(R.id.first_level);
				//if 1st date then show last month
				DateTime now = new DateTime(System.currentTimeMillis());
				SimpleDateFormat sdf = new SimpleDateFormat("MMM");
				String monthName = sdf.format(new Date(now.getMillis()));
				String displayText = "MBUF" + " - " + monthName;
				rucTileTitle.setText(displayText.toUpperCase());
				Calendar cal = Calendar.getInstance();
				// The day is read from a separate Calendar instance rather than from now.
				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				if (dayOfMonth == 1) {
					DateTime prevMonth = now.minusMonths(1);
					monthName = sdf.format(new Date(prevMonth.getMillis()));
					displayText = "MBUF" + " - " + monthName;
					rucTileTitle.setText(displayText);
				}
				break;
			case 38:
				rootView.findViewById(R.id.grid_view_four).setVisibility(View.VISIBLE);
				taxableMiles = (TextView) rootView.findViewById(R.id.dashboard_taxable_miles_value);
				fuelUsage = (TextView) rootView.findViewById(R.id.dashboard_fuel_usage_value);
				mileageFees = (TextView) rootView.findViewById(R.id.mileage_value1);
				fuelTaxCredit = (TextView) rootView.findViewById(R.id.third_level_right_parameter_value);
				totalRUC = (TextView) rootView.findViewById(R.id.fourth_level_right_parameter_value_);
				totalRUCtext = (TextView) rootView.findViewById(R.id.fourth_level_right_parameter_);
				rucTileTitle = (TextView) rootView.findViewById(R.id.ruc_tile_title);
				rucTileMainTitle = (TextView) rootView.findViewById(R.id.ruc_my_orego_title);
				rucFirstOfMonthMessage = (TextView) rootView.findViewById(R.id.ruc_tile_message_switcher_text);
				rucDivider = rootView.findViewById(R.id.ruc_tile_message_switcher_divider);
				firstSection = rootView.findViewById(R.id.ruc_tile_section_one);
				secondSectipn = rootView.findViewById(R.id.first_level);
				//if 1st date then show last month
				now = new DateTime(System.currentTimeMillis());
				sdf = new SimpleDateFormat("MMM");
				monthName = sdf.format(new Date(now.getMillis()));
				displayText = "RUC" + " - " + monthName;
				rucTileTitle.setText(displayText.toUpperCase());
				cal = Calendar.getInstance();
				dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				if (dayOfMonth == 1) {
					DateTime prevMonth = now.minusMonths(1);
					monthName = sdf.format(new Date(prevMonth.getMillis()));
					displayText = "RUC" + " - " + monthName;
					rucTileTitle.setText(displayText);
				}
				break;
		}

	}

	/**
	 * When a pin already exists, gMap.clear removes every marker, the label included, before a new
	 * pin and label are added. The label sits 0.0025 degrees south and 0.0225 east of the car, so
	 * 45.5, -122.6 puts it at 45.4975, -122.5775. The click listener set here replaces the
	 * fragment-wide one.
	 */
	private void showCarLocationMarker(LatLng latLng) {
		if (gMap == null) {
			return;
		}
		if (marker != null) {
			gMap.clear();
			marker = null;
		}
		marker = gMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_generic_pin)));
		labelMarker = gMap.addMarker(new MarkerOptions().position(new LatLng(latLng.latitude - 0.0025, latLng.longitude + 0.0225)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_2mycar)));
		gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				if (gMap == null) {
					Toast.makeText(parentActivity, R.string.update_google_play_services, Toast.LENGTH_SHORT).show();
					return true;
				}
				// Any marker click opens the car screen for the selected vehicle's name, label pin
				// included.
				BaseFragment fragment = ToMCarFragment.newInstance(parentActivity.getSelectedVehicle().vehicleName);
				ActivityUiManager.getInstance().showFragment(fragment, true);
				if (arg0 != null) {
					arg0.showInfoWindow();
				}
				// Returning false keeps the map's default marker behaviour, centring on the marker
				// and showing its info window, after the car screen is opened.
				return false;
			}
		});
	}

	/**
	 * A null table result returns without hiding the progress dialog. Otherwise the dialog is
	 * hidden and the vehicle list opens when any vehicle is pending, and the intro page opens when
	 * none is.
	 */
	private void showDeqPage() {
		ArrayList<DeqVehicle> vehicles = RucUtils.queryTable(DeqVehicle.class, DatabaseTablesEnum.DEQ_VEHICLE_LIST, null);
		if (vehicles == null) {
			return;
		} else {
			boolean anyPendingDeq = RucUtils.hasPendingVehicle(vehicles, false);
			ActivityUiManager.getInstance().hideProgressDialog();
			if (anyPendingDeq) {
				DeqVehicleListFragment dlf = new DeqVehicleListFragment();
				ActivityUiManager.getInstance().showFragment(dlf, true);
			} else {
				DeqIntroFragment dif = new DeqIntroFragment();
				ActivityUiManager.getInstance().showFragment(dif, true);
			}
		}
	}

	/**
	 * Centres the camera on the vehicle at zoom 12 and makes this fragment the marker listener;
	 * that listener returns false and opens nothing.
	 */
	private void showMyLocation(LatLng latLng) {
		if (latLng == null || gMap == null) {
			return;
		}
		MapsInitializer.initialize(getActivity());
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 12);
		gMap.moveCamera(update);
		gMap.setOnMarkerClickListener(HomeFragment.this);
	}

	/**
	 * Used when the month has no RUC rows: the message appears, the divider leaves the layout and
	 * both sections turn INVISIBLE so the tile keeps its size.
	 */
	private void showNoRUCMessage() {
		if (rucDivider != null) {
			rucDivider.setVisibility(View.GONE);
		}
		if (rucFirstOfMonthMessage != null) {
			rucFirstOfMonthMessage.setVisibility(View.VISIBLE);
		}
		if (firstSection != null) {
			firstSection.setVisibility(View.INVISIBLE);
		}
		if (secondSectipn != null) {
			secondSectipn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts the beacon tracking service only if it is not already running and the formatted
	 * beacon MAC passes validation. The intent carries the unformatted MAC, the serial number and
	 * the vehicle id. From Android O, startForegroundService is used, which obliges the service to
	 * call startForeground shortly after it starts.
	 */
	private void startMophoService() {
		Logger.log(TAG, "LOCATION FOR MOPHO ENABLED");
		VehicleRecord vehicleRecord = parentActivity.getSelectedVehicle();
		if (vehicleRecord == null)
			return;
		boolean _isMophoService = MophoService.isRunning();
		if (!_isMophoService) {
			String mophoMac = RucUtils.formatMacAddress(vehicleRecord.beaconMacAddress);
			Logger.log(TAG, "formatted mac is :" + mophoMac);
			if (RucUtils.isValidMacAddress(mophoMac)) {
				Intent aIntent = new Intent(parentActivity, MophoService.class);
				aIntent.putExtra("beacon_mac", vehicleRecord.beaconMacAddress);
				aIntent.putExtra("serial_num", vehicleRecord.serialNumber);
				aIntent.putExtra("vehicle_id", vehicleRecord.vehicleId);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Logger.log(TAG, "Service Started lollipop");
					parentActivity.startForegroundService(aIntent);
				} else {
					Logger.log(TAG, "Service Started");
					parentActivity.startService(aIntent);
				}
			} else {
				Logger.log(TAG, "INVALID MAC");
			}
		}
	}

	/**
	 * An inactive device forces Caution regardless of stored voltage. Otherwise the first stored
	 * row's voltage sets the tile: 11.4 gives Warning, 11.7 Caution, 12.3 Good. A null voltage
	 * keeps Caution. A "NaN" string fails every comparison and reaches the last branch, giving an
	 * empty status with no icon. A non-numeric string makes Float.valueOf throw
	 * NumberFormatException, which this method does not catch. An empty table leaves the tile
	 * unchanged.
	 */
	private void updateBatteryDashBoardView() {
		if (parentActivity == null) {
			return;
		}
		if (parentActivity.getSelectedVehicle() == null) {
			return;
		}
		String vehicleId = parentActivity.getSelectedVehicle().vehicleId.toString();
		ArrayList<VehicleHealthBattery> healthBatteries = RucUtils.queryTable(VehicleHealthBattery.class, DatabaseTablesEnum.VEHICHLE_HEALTH_BATTERY, "VehicleID =" + sqlLiteral(vehicleId));
		System.out.println("size is battery :" + healthBatteries.size());
		if (!isDeviceCurrentlyActive) {
			ebd_battery_status.setText("Caution");
			ebd_battery_status.setTextColor(Color.parseColor("#F39C12"));
			ebd_battery_health_ing.setImageDrawable(ContextCompat.getDrawable(parentActivity,
					R.drawable.battery_icon_caution));
		} else {
			if (healthBatteries != null) {
				if (healthBatteries.size() > 0) {
					String volt = healthBatteries.get(0).batteryVoltageVal;
					System.out.println("battery volt is :" + volt);
					Drawable iconBatteryStatus = null;
					String status = "Caution";
					String colorStatus = "#F39C12";
					// Voltage bands: 11.4 or less is Warning, above 11.4 up to 11.9 is Caution, above
					// 11.9 is Good.
					if (volt == null) {
						iconBatteryStatus = ContextCompat.getDrawable(parentActivity, R.drawable.battery_icon_caution);
					} else {
						if (Float.valueOf(volt) <= 11.4) {
							iconBatteryStatus = ContextCompat.getDrawable(parentActivity, R.drawable.battery_icon_warning);
							status = "Warning";
							colorStatus = "#ff0000";
						} else if (Float.valueOf(volt) > 11.4 && Float.valueOf(volt) <= 11.9) {
							iconBatteryStatus = ContextCompat.getDrawable(parentActivity, R.drawable.battery_icon_caution);
						} else if (Float.valueOf(volt) > 11.9) {
							iconBatteryStatus = ContextCompat.getDrawable(parentActivity, R.drawable.battery_icon_good);
							status = "Good";
							colorStatus = "#65BD77";
						} else {
							status = "";
						}
					}
					ebd_battery_status.setTextColor(Color.parseColor(colorStatus));
					ebd_battery_status.setText(status);
					ebd_battery_health_ing.setImageDrawable(iconBatteryStatus);
				}
			}
		}
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case; null or any other text
	 * marks the device inactive and shows Warning. With no stored row it returns early, so
	 * isDeviceCurrentlyActive keeps its earlier value for the battery and engine updates.
	 */
	private void updateDeviceDashBoardView() {
		if (parentActivity == null)
			return;
		if (parentActivity.getSelectedVehicle() == null)
			return;
		String vehicleId = parentActivity.getSelectedVehicle().vehicleId.toString();
		ArrayList<VehicleHealthDevice> healthDevices = RucUtils.queryTable(VehicleHealthDevice.class, DatabaseTablesEnum.VEHICHLE_HEALTH_DEVICE, "VehicleID =" + sqlLiteral(vehicleId));
		if (healthDevices == null || healthDevices.size() == 0)
			return;
		isDeviceCurrentlyActive = Boolean.parseBoolean(healthDevices.get(0).deviceCurrentlyActive);
		if (isDeviceCurrentlyActive) {
			ebd_device_status.setTextColor(Color.parseColor("#65BD77"));
			ebd_device_status.setText(R.string.good);
			ebd_device_health_ing.setImageDrawable(ContextCompat.getDrawable(parentActivity,
					R.drawable.obd_2_good));
		} else {
			ebd_device_status.setTextColor(Color.parseColor("#ff0000"));
			ebd_device_status.setText(R.string.warning);
			ebd_device_health_ing.setImageDrawable(ContextCompat.getDrawable(parentActivity,
					R.drawable.obd_2_warning));
		}
	}

	/**
	 * An inactive device forces Caution. For an active device, the stored empty-DTC preference
	 * shows Good without looking at the table. Otherwise the first engine row decides: a non-null
	 * dtcCode gives Warning, while a null code or no rows gives Good.
	 */
	private void updateEngineDashBoardView() {
		if (parentActivity == null) {
			return;
		}
		if (parentActivity.getSelectedVehicle() == null) {
			return;
		}
		String vehicleId = parentActivity.getSelectedVehicle().vehicleId.toString();
		ArrayList<VehicleHealthEngine> healthEngines = RucUtils.queryTable(VehicleHealthEngine.class, DatabaseTablesEnum.VEHICHLE_HEALTH_ENGINE, "VehicleID =" + sqlLiteral(vehicleId));
		if (!isDeviceCurrentlyActive) {
			ebd_engine_status.setText("Caution");
			ebd_engine_status.setTextColor(Color.parseColor("#F39C12"));
			ebd_engine_health_ing.setImageDrawable(ContextCompat.getDrawable(parentActivity,
					R.drawable.engine_icon_caution));
		} else {
			boolean dtcCodeEmpty = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).isDtcCodeEmpty();
			if (dtcCodeEmpty) {
				Drawable iconEngineStatus = ContextCompat.getDrawable(parentActivity, R.drawable.engine_icon_good);
				String status = "Good";
				String colorStatus = "#65BD77";
				ebd_engine_status.setTextColor(Color.parseColor(colorStatus));
				ebd_engine_status.setText(status);
				ebd_engine_health_ing.setImageDrawable(iconEngineStatus);
			} else {
				if (healthEngines != null && healthEngines.size() > 0) {
					String dtcCode = healthEngines.get(0).dtcCode;
					Drawable iconEngineStatus = null;
					String status = null;
					String colorStatus = null;
					if (dtcCode != null) {
						iconEngineStatus = ContextCompat.getDrawable(parentActivity, R.drawable.engine_icon_warning);
						status = "Warning";
						colorStatus = "#ff0000";
					} else {
						iconEngineStatus = ContextCompat.getDrawable(parentActivity, R.drawable.engine_icon_good);
						status = "Good";
						colorStatus = "#65BD77";
					}
					ebd_engine_status.setTextColor(Color.parseColor(colorStatus));
					ebd_engine_status.setText(status);
					ebd_engine_health_ing.setImageDrawable(iconEngineStatus);
				} else {
					Drawable iconEngineStatus = ContextCompat.getDrawable(parentActivity, R.drawable.engine_icon_good);
					String status = "Good";
					String colorStatus = "#65BD77";
					ebd_engine_status.setTextColor(Color.parseColor(colorStatus));
					ebd_engine_status.setText(status);
					ebd_engine_health_ing.setImageDrawable(iconEngineStatus);
				}
			}
		}
	}

	@Override
	protected String getFragmentDisplayName() {
		return getString(R.string.evvivan_insight);
	}

	/**
	 * Asks the server for month-to-date RUC data: the start is the first day of the current month
	 * in local time and the end is today. For example on 14 March the range runs from 03-01 to
	 * 03-14 of that year, because the month's last-day end time is not yet past.
	 */
	public void getRucDetailsFromServer() {
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		if (parentActivity.getSelectedVehicle() == null)
			return;
		String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
		DateTime now = new DateTime(System.currentTimeMillis());
		DateTime firstDayOfMonth = now.dayOfMonth().withMinimumValue().withTime(0, 0, 0, 0);
		String startDate = DriverInsightUtils.formatLocalDate(firstDayOfMonth.getMillis(), "MM-dd-yyyy");
		DateTime requiredEndDate = firstDayOfMonth.dayOfMonth().withMaximumValue().hourOfDay().withMaximumValue().withTime(23, 59, 59, 0);
		// The end date is formatted in local time like the start.
		String endDate = DriverInsightUtils.formatLocalDate(requiredEndDate.getMillis(), "MM-dd-yyyy");
		// until the month is over, the period ends today
		if (!requiredEndDate.isBeforeNow()) {
			endDate = DriverInsightUtils.formatLocalDate(System.currentTimeMillis(), "MM-dd-yyyy");
		}
		String userId = PreferencesStore.getInstance(parentActivity).getUserId();
		UserAccountFeed feed = new UserAccountFeed(userId, startDate, endDate, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
					case ResponseHandler.SUCCESS:
						if (isResumed() && !isDetached()) {
							// Clearing manualRefresh makes a manual refresh count for one response
							// only.
							manualRefresh = false;
							String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
							ArrayList<VehicleInfo> vehicleInfos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
							if (vehicleInfos == null || vehicleInfos.size() == 0) {
								showNoRUCMessage();
							} else {
								removeNoRUCMessage();
								refreshRUCTile(vehicleInfos);
							}
							// Clearing the RUC push flag lets getRucDetailsFromDB serve the cached
							// rows next time instead of calling the server again.
							PreferencesStore.getInstance(getActivity()).setDataChangedViaPushRuc(false);

						}

						break;
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String error = DriverInsightUtils.getMessageError(msg);
							if (DriverInsightUtils.isBlank(error)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showError(error);
							}
						}
						break;
				}
			}
		});
		CommunicationService.getInstance().enqueue(feed);
	}

	/**
	 * Base-class callback for broadcast responses. A successful RUC_API response redraws the
	 * totals tile exactly as the UserAccountFeed success path does. LAST_COMMUNICATION_TIME_UPDATE
	 * and any other successful action change nothing. On failure a toast appears unless msg.obj is
	 * a CommunicationException whose errorCode is -101.
	 */
	@Override
	public void handleResponseFromServer(Intent intent, String status, Message msg) {
		if (status.equals("SUCCESS")) {
			if (intent.getAction() != null && intent.getAction().equals("RUC_API")) {
				manualRefresh = false;
				String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
				ArrayList<VehicleInfo> vehicleInfos = DatabaseManager.getInstance().query(VehicleInfo.class, null);
				if (vehicleInfos == null || vehicleInfos.size() == 0) {
					showNoRUCMessage();
				} else {
					removeNoRUCMessage();
					refreshRUCTile(vehicleInfos);
				}
				PreferencesStore.getInstance(getActivity()).setDataChangedViaPushRuc(false);
				return;
			}
			if (intent.getAction() != null && intent.getAction().equals("LAST_COMMUNICATION_TIME_UPDATE")) {
				return;
			}
		} else {
			Object obj = msg.obj;
			if (obj == null || !(obj instanceof CommunicationException) || ((CommunicationException) obj).errorCode != -101) {
				Toast.makeText(parentActivity, "Something's not right,please check your connection and try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends the user id for a last-communication update. Only failures are handled here; a success
	 * just hides the progress dialog.
	 */
	public void makeLastCommunicationUpdateRequest() {
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}
		String userId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getUserId();
		DeviceLastCommunicationRequest request = new DeviceLastCommunicationRequest(userId, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityUiManager.getInstance().hideProgressDialog();
				switch (msg.what) {
					case ResponseHandler.FAIL:
						if (!isNetworkError(msg)) {
							String error = DriverInsightUtils.getMessageError(msg);
							if (DriverInsightUtils.isBlank(error)) {
								ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
							} else {
								ActivityUiManager.getInstance().showError(error);
							}
						}
						break;
				}
			}
		});
		CommunicationService.getInstance().enqueue(request);
	}

	/**
	 * Grid taps are handled per tile through onClick, which setupViews wires up, so this adapter
	 * callback does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * setupViews relies on stateId, which onCreateView has already read, to choose its
	 * state-specific bindings.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setupViews(view, savedInstanceState);
		PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).setUserLoggedIn(true);
	}

	/**
	 * Sets up the host activity's chrome: navigation bar, user button and vehicle selector shown,
	 * the title set and the home button disabled.
	 */
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		parentActivity.showNavBar();
		parentActivity.showUserButton();
		parentActivity.showVehicleSelector();
		parentActivity.setTitleText("EVVIVAN INSIGHT");
		parentActivity.disableHomeButton();
	}

	/**
	 * Request code shared by startBluetoothScan, which launches the Bluetooth prompt, and
	 * onActivityResult, which matches its result.
	 */
	private int REQUEST_ENABLE_BT = 3213;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Cleared when the Bluetooth prompt is cancelled.
	 */
	boolean isBluetoothNeeded = false;

	/**
	 * Any result other than a cancel counts as acceptance. The launched intent asks for
	 * discoverability, and that request reports the granted duration as its result code rather
	 * than RESULT_OK. In state 999 with device type 2 it starts discovery and the beacon service
	 * when that service is not running. mBluetoothAdapter was set by startBluetoothScan, which
	 * launched the prompt.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_CANCELED) {
				isBluetoothNeeded = false;
			} else {
				if (stateId == 999) {
					if (deviceTypeId == 2) {
						Logger.log(TAG, "MOPHO SERVICE STARTED");
						Logger.log("test", "discovery :" + mBluetoothAdapter.startDiscovery());
						VehicleRecord vehicleRecord = parentActivity.getSelectedVehicle();
						if (vehicleRecord == null)
							return;
						boolean _isMophoService = MophoBeaconService.isRunning();
						if (!_isMophoService) {
							Intent aIntent = new Intent(parentActivity, MophoBeaconService.class);
							aIntent.putExtra("beacon_mac", vehicleRecord.beaconMacAddress);
							aIntent.putExtra("serial_num", vehicleRecord.serialNumber);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								Logger.log(TAG, "Started s");
								parentActivity.startForegroundService(aIntent);
							} else {
								Logger.log(TAG, "Started s");
								parentActivity.startService(aIntent);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * When true, the trips, find-it-forward and specials tiles show a Play Services toast instead
	 * of opening.
	 */
	boolean updateGPlayServices;

	/**
	 * Does nothing until a vehicle is selected. Map clicks also arrive here, and because the map's
	 * id has no case they do nothing. The health tile opens only once the battery table query
	 * returns a list; a null result shows a loading toast instead.
	 */
	@Override
	public void onClick(View view) {
		if (parentActivity.getSelectedVehicle() == null)
			return;
		switch (view.getId()) {
			case R.id.progressBar:
				BaseFragment fragment = RUCScoreFragment.newInstance();
				ActivityUiManager.getInstance().showFragment(fragment, true);
				break;
			case R.id.grid_view_one:
				fragment = RUCScoreFragment.newInstance();
				ActivityUiManager.getInstance().showFragment(fragment, true);
				break;
			case R.id.grid_view_two:
			case R.id.mopho_trips:
				if (updateGPlayServices) {
					Toast.makeText(parentActivity, R.string.update_google_play_services, Toast.LENGTH_SHORT).show();
					return;
				}
				fragment = TripsFragment.newInstance();
				ActivityUiManager.getInstance().showFragment(fragment, true);
				break;
			case R.id.grid_view_three:
				disableOrShowBadge();
				break;
			case R.id.grid_view_four:
				fragment = RUCRUCFragment.newInstance();
				ActivityUiManager.getInstance().showFragment(fragment, true);
				break;
			case R.id.grid_view_five:
			case R.id.mopho_fif:
				if (updateGPlayServices) {
					Toast.makeText(parentActivity, R.string.update_google_play_services, Toast.LENGTH_SHORT).show();
					return;
				}
				fragment = new RUCFIFFragment();
				ActivityUiManager.getInstance().showFragment(fragment, true);
				break;
			case R.id.grid_view_four1:
				showDeqPage();
				break;
			case R.id.mopho_specials:
			case R.id.grid_view_seven:
				if (updateGPlayServices) {
					Toast.makeText(parentActivity, R.string.update_google_play_services, Toast.LENGTH_SHORT).show();
					return;
				}
				fragment = new RUCFIFSpecialFragment();
				ActivityUiManager.getInstance().showFragment(fragment, true);
				break;
			case R.id.grid_view_vehicle_ebd_health:
				ArrayList<VehicleHealthBattery> healthBatteries = RucUtils.queryTable(VehicleHealthBattery.class, DatabaseTablesEnum.VEHICHLE_HEALTH_BATTERY, null);
				if (healthBatteries == null) {
					Toast.makeText(getActivity(), R.string.data_loading_msg, Toast.LENGTH_SHORT).show();
				} else {
					getView().findViewById(R.id.grid_view_vehicle_ebd_health).setOnClickListener(this);
					fragment = VehicleHealthFragment.newInstance(parentActivity.getSelectedVehicle().vehicleName);
					ActivityUiManager.getInstance().showFragment(fragment, true);
				}
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads stateId, account type and device type before inflating, because setupViews,
	 * setDeviceType and the request logic depend on them. The toast is created once and reused for
	 * later views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stateId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getStateId();
		accountTypeId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getAccountTypeId();
		deviceTypeId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getDeviceType();
		// Inflate the layout for this fragment
		View inflatedview = inflater.inflate(R.layout.fragment_home, container, false);
		if (mToast == null) {
			mToast = Toast.makeText(inflater.getContext(), "", Toast.LENGTH_SHORT);
		}
		Logger.log(TAG, "ON CREATE VIEW");
		return inflatedview;
	}

	@Override
	public void onDatabaseChanged() {

	}

	/**
	 * Keeps the map a static preview by turning off zoom controls, compass and toolbar. If no map
	 * is delivered, a toast asks the user to update Google Play Services.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
		mapView.setOnClickListener(this);
		if (gMap != null) {
			gMap.getUiSettings().setZoomControlsEnabled(false);
			gMap.getUiSettings().setCompassEnabled(false);
			gMap.getUiSettings().setMapToolbarEnabled(false);
		} else {
			Toast.makeText(parentActivity, R.string.update_google_play_services, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returning false keeps the map's default marker behaviour and opens no screen.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	/**
	 * Three outcomes. An empty list or a set push flag, on the first pass, sets dataFromServer and
	 * fetches dashboard and last-communication data; the dashboard success clears the push flag
	 * and reads the list again. If that next read is still empty, dataFromServer is already true,
	 * so the flag is reset and the no-vehicles dialog appears instead of another fetch. A
	 * non-empty list without the push flag goes to the activity and starts the health chain; state
	 * 38 also starts the DEQ request.
	 */
	@Override
	public void onReadComplete(final ArrayList<VehicleRecord> data) {

		if (data == null || data.size() == 0 || PreferencesStore.getInstance(parentActivity).isDataChangedViaPush()) {
			if (dataFromServer) {
				dataFromServer = false;
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parentActivity.updateVehicleSelector();
						displayVehicleNotAssociatedDialog();
					}
				});
			} else {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dataFromServer = true;
						makeDashboardServerCallUsingLocalBroadcastManager();
						makeLastCommunicationUpdateRequest();
					}
				});
			}
		} else {
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					parentActivity.setVehicles(data);
					Logger.log(TAG, "data device called");
					int deviceType;
					switch (stateId) {
						case 999:
							deviceType = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getDeviceType();
							// Device type 2 gets no health chain.
							if (deviceType != 2)
								makeDeviceHealthCall();
							break;
						case 38:
							makeDEQRequest();
							makeDeviceHealthCall();
							break;
					}
				}
			});
		}
	}

	/**
	 * A failed vehicle read leaves the screen as it was.
	 */
	@Override
	public void onReadError(Exception e) {

	}

	/**
	 * Refetches month-to-date RUC data when the base class reports a RUC change, and tells the
	 * user with a toast.
	 */
	@Override
	public void onRUCInfoChanged() {
		super.onRUCInfoChanged();
		getRucDetailsFromServer();
		Toast.makeText(getActivity(), R.string.updating_ruc, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Manual refresh: refetches the dashboard and RUC data, then runs the health chain except for
	 * device type 2 in state 999; state 38 also refetches the DEQ list.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		makeDashboardServerCallUsingLocalBroadcastManager();
		getRucDetailsFromServer();
		int deviceType = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getDeviceType();
		switch (stateId) {
			case 999:
				if (deviceType != 2)
					makeDeviceHealthCall();
				break;
			case 38:
				makeDeviceHealthCall();
				makeDEQRequest();
				break;
		}

	}

	/**
	 * Forwards resume to an existing map, then lets setDeviceType build, reattach or drop it. With
	 * a vehicle already selected, it loads the dashboard from the database and, except for device
	 * type 2, draws the health tiles from cached tables without waiting for the server. Otherwise
	 * it reads the vehicle list into onReadComplete.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "ON RESUME");
		if (parentActivity.logout)
			parentActivity.logout = false;
		if (mapView != null) {
			mapView.onResume();
		}
		setDeviceType();
		if (parentActivity.vehicleSelected) {
			getDashboardDetailsFromDB(parentActivity.getSelectedVehicle());
			makeLastCommunicationUpdateRequest();
			if (PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getDeviceType() != 2) {
				ArrayList<VehicleHealthBattery> healthBatteries = RucUtils.queryTable(VehicleHealthBattery.class, DatabaseTablesEnum.VEHICHLE_HEALTH_BATTERY, null);
				// A null result means the health table is not loaded yet, so a wait message is
				// shown and the tiles keep their current state.
				if (healthBatteries == null) {
					Toast.makeText(getActivity(), "Please wait,data is getting loaded", Toast.LENGTH_SHORT).show();
				} else if (getView() != null) {
					updateDeviceDashBoardView();
					updateBatteryDashBoardView();
					updateEngineDashBoardView();
					getView().findViewById(R.id.grid_view_vehicle_ebd_health).setOnClickListener(this);
				}
			}
		} else {
			DatabaseManager.getInstance().queryAsync(VehicleRecord.class, null, "DEVICE_ID desc", this);
		}
		parentActivity.updateVehicleSelector();
		// A push (GcmBroadcastReceiver, SC-200) marks vehicles changed: reread them; onReadComplete
		// asks the server while the push flag is set.
		myLocalBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DatabaseManager.getInstance().queryAsync(VehicleRecord.class, null, "DEVICE_ID desc", HomeFragment.this);
			}
		};
		LocalBroadcastManager.getInstance(parentActivity).registerReceiver(myLocalBroadcastReceiver, new IntentFilter("VEHICLE_LIST_UPDATED"));
	}

	/**
	 * Unregisters the receiver made in the matching onResume; without this, each resume would
	 * leave one more live registration.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(myLocalBroadcastReceiver);
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * Releases the map and clears the reference, so a later createMapView builds a new one.
	 */
	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	/**
	 * Passes memory pressure on to the map, which Google Maps expects from the MapView's host.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.log(TAG, "ON START");
	}

	/**
	 * Reloads scores, map and RUC tile for the newly selected vehicle and reruns the health chain,
	 * except for device type 2 in state 999; no DEQ request is made here.
	 */
	@Override
	public void onVehicleChanged(VehicleRecord currentVehicle) {
		getDashboardDetailsFromDB(currentVehicle);
		int deviceType = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getDeviceType();
		switch (stateId) {
			case 999:
				if (deviceType != 2)
					makeDeviceHealthCall();
				break;
			case 38:
				makeDeviceHealthCall();
				break;
		}

	}

	/**
	 * Announces the trip end through the shared toast and reloads that vehicle's dashboard.
	 */
	@Override
	public void onVehicleStateChanged(VehicleRecord vehicle) {
		mToast.setText("Trip end has been notified, refreshing.");
		mToast.show();
		getDashboardDetailsFromDB(vehicle);
	}

	/**
	 * Adds up miles, fuel, mileage cost and fuel rebate over every row. In state 999 the net is
	 * fees plus credit; in other states it is the stored net value. Amounts are formatted as
	 * absolute values with a minus before the dollar sign when negative, so -12.5 shows "-$12.50".
	 * The fuel credit always shows unsigned, so -3.2 shows "$3.20". Miles use one decimal, so
	 * 123.46 shows "123.5 mi.". String.format uses the default locale's decimal separator. Any
	 * exception, such as unbound views outside states 999 and 38, stops the update and is
	 * swallowed.
	 */
	public void refreshRUCTile(ArrayList<VehicleInfo> vehicleInfos) {
		Toast.makeText(parentActivity, "Refreshing RUC tile", Toast.LENGTH_SHORT);
		float t_taxableMiles = 0;
		float t_fuelusage = 0;
		float t_mbf = 0;
		float t_fc = 0;
		for (VehicleInfo vehicleInfo : vehicleInfos) {
			t_taxableMiles += vehicleInfo.taxableMiles;
			t_fuelusage += vehicleInfo.fuelConsumed;
			t_mbf += vehicleInfo.mileageCost;
			t_fc += vehicleInfo.fuelRebate;
		}
		try {
			float netRuc1 = 0;
			if (stateId == 999) {
				netRuc1 = t_mbf + t_fc;
			} else {
				netRuc1 = PreferencesStore.getInstance(parentActivity).getNetRuc();
			}
			String netruc = "$" + String.format("%.2f", Math.abs(netRuc1));
			if (netRuc1 < 0)
				netruc = "-" + netruc;
			totalRUC.setText(netruc);
			String fusage = String.format("%.2f", Math.abs(t_fuelusage))
					+ " gal.";
			fuelUsage.setText(fusage);
			String sFeesText = "$" + String.format("%.2f", Math.abs
					(t_mbf));
			if (t_mbf < 0)
				sFeesText = "-" + sFeesText;
			mileageFees.setText(sFeesText);
			String sFuelText = "$" + String.format("%.2f", Math.abs(t_fc));
			fuelTaxCredit.setText(sFuelText);
			String tMiles = String.format("%.1f", Math.abs(t_taxableMiles));
			taxableMiles.setText(""
					+ tMiles
					+ " mi.");
		} catch (Exception e) {
		}
	}

	/**
	 * With every beacon permission granted, only state 999 with device type 2 acts: it starts the
	 * beacon service when location is on and asks for location settings otherwise. Without those
	 * permissions, it requests all of them under ALL_PERMISSION_REQUEST_CODE in any state.
	 */
	public void requestPermissions() {
		boolean allPermissionsGranted = BatteryOptimizationUtils.hasPermissions(BatteryOptimizationUtils.getMophoPermissions());
		if (allPermissionsGranted) {
			switch (stateId) {
				case 999:
					if (deviceTypeId == 2) {
						boolean isLocationEnabled = DriverInsightUtils.isLocationEnabled(parentActivity);
						if (isLocationEnabled) {
							startMophoService();
						} else {
							Logger.log(TAG, "LOCATION FOR MOPHO ASKED");
							DriverInsightUtils.checkLocationSettings();
						}
					}
					break;
			}

		} else {
			Logger.log(TAG, "ALL PERMISSIONS FOR MOPHO REQUESTED");
			BatteryOptimizationUtils.requestAllPermissions(this, ALL_PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Does nothing on a device without a Bluetooth adapter. In state 999 with device type 2: if
	 * Bluetooth is off, it launches the prompt handled by onActivityResult; if it is on, any
	 * running discovery is cancelled before a new one starts, then the beacon service is started
	 * if it is not running.
	 */
	public void startBluetoothScan() {
		BluetoothManager mBluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// setAction replaces ACTION_REQUEST_ENABLE, so the activity started is the
				// discoverable request, which also turns Bluetooth on when the user accepts.
				enableBluetoothIntent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				if (stateId == 999) {
					if (deviceTypeId == 2) {
						startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
					}
				}
			} else {
				if (stateId == 999) {
					if (deviceTypeId == 2) {
						Logger.log(TAG, "MOPHO SERVICE STARTED");
						if (mBluetoothAdapter.isDiscovering()) {
							mBluetoothAdapter.cancelDiscovery();
						}
						Logger.log("test", "discovery :" + mBluetoothAdapter.startDiscovery());
						VehicleRecord vehicleRecord = parentActivity.getSelectedVehicle();
						if (vehicleRecord == null)
							return;
						boolean _isMophoService = MophoBeaconService.isRunning();
						if (!_isMophoService) {
							Intent aIntent = new Intent(parentActivity, MophoBeaconService.class);
							aIntent.putExtra("beacon_mac", vehicleRecord.beaconMacAddress);
							aIntent.putExtra("serial_num", vehicleRecord.serialNumber);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								Logger.log(TAG, "Started s");
								parentActivity.startForegroundService(aIntent);
							} else {
								Logger.log(TAG, "Started s");
								parentActivity.startService(aIntent);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * The dashboard is refreshed through onResume, onRefresh and the read callbacks instead, so
	 * this base-class hook does nothing here.
	 */
	@Override
	public void refreshData() {
	}

}
