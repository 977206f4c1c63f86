/*
 * Shows a month calendar of the selected vehicle's trip days, the trips of a tapped day, and the
 * events and route of a tapped trip on a map. Changing the month posts calendarUpdater, which
 * relabels the grid and reads the month's TripMonthlyStat row from the database, or sends a
 * TripStatRequest and re-reads the table on success; tripDaysUpdater then marks the days in
 * CalendarAdapter. A tapped day loads TripDetail rows locally or through TripViewRequest and
 * refreshList shows them; a trip's map icon loads TripEvent rows locally or through
 * TripPointsRequest, and setupMap draws them. referenceCounterForCurrentMonth (0 for the current
 * month, down to -5), isCalendarCollapsed and the selected vehicle's flags 4 and 8 decide whether
 * cached rows are reused or the server is asked again. setupViews must run in onCreateView before
 * onResume, and gMap exists only after onMapReady has run.
 */
package com.evvivan.ruc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.TableChangeListener;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.R;
import com.evvivan.ruc.childadapter.CalendarAdapter;
import com.evvivan.ruc.childadapter.DirectionsTask;
import com.evvivan.ruc.childadapter.SharedStrings;
import com.evvivan.ruc.childadapter.TripListAdapter;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.TripPointsRequest;
import com.evvivan.ruc.feed.TripStatRequest;
import com.evvivan.ruc.feed.TripViewRequest;
import com.evvivan.ruc.mopho.TripBeaconUpdateService;
import com.evvivan.ruc.rucdbobjects.BeaconTripUpdate;
import com.evvivan.ruc.rucdbobjects.TripDetail;
import com.evvivan.ruc.rucdbobjects.TripEvent;
import com.evvivan.ruc.rucdbobjects.TripMonthlyStat;
import com.evvivan.ruc.rucdbobjects.TripRoutePolyline;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.evvivan.framework.utils.Logger;

/**
 * Acts as its own listener for trip list clicks, map icon taps, calendar gestures, table reads,
 * marker info windows, the satellite switch and map readiness, so most callbacks below share this
 * instance's fields.
 */
@SuppressWarnings("deprecation")
public class TripsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		TripListAdapter.MapClickListener, GestureDetector.OnGestureListener,
		TableChangeListener<TripMonthlyStat>, GoogleMap.InfoWindowAdapter,
		CompoundButton.OnCheckedChangeListener, OnMapReadyCallback {

	public static final String TAG = "TripsFragment";

	public static final int RESULT_CANCEL = 493124;

	private View mView;

	private TextView noteText;

	private ListView tripsList;

	/**
	 * Trip whose map is shown; onMapClicked compares it by identity with the tapped adapter item
	 * to decide between toggling the map and loading a new trip.
	 */
	TripDetail selectedTrip;

	private android.widget.Switch switchMapSat;

	private TextView infoTex;

	/**
	 * Set to true after the first measured layout; while true, the grid's touch listener consumes
	 * ACTION_MOVE so the grid itself does not scroll.
	 */
	boolean gridScrollDisabled;

	/**
	 * Today's week of the month, kept in a field because the delayed scroll Runnable in
	 * onAnimationEnd reads it after the callback returns.
	 */
	int weekNo;

	private View previousMonth;

	private View nextMonth;

	boolean sentByDB;

	/**
	 * Ensures panel.initialSetupToMax runs once, on the first layout pass that yields a positive
	 * row height.
	 */
	boolean firstSetup = true;

	private TextView title;

	private LinearLayout cal_view;

	private FrameLayout mapFragment;

	private TripListAdapter adapter;

	boolean expenseTesting = true;

	/**
	 * Duration in milliseconds of the grid's smooth scroll; onAnimationEnd sets it to 1500 when
	 * the target week is past the third, and no line here lowers it again.
	 */
	private int animDuration = 1000;

	private MapView mapView;

	private GoogleMap gMap;

	/**
	 * True from the moment a TripPointsRequest is enqueued until its FAIL or SUCCESS reply; list
	 * item clicks and map icon taps return early while it is set.
	 */
	private boolean tripEventsAreBeingFetched;

	/**
	 * Links each marker added by setupMap to its event so getInfoWindow can fill the info window;
	 * it is cleared together with gMap.
	 */
	private HashMap<Marker, TripEvent> tripEventsByMarker;

	GestureDetector gestureDetector;

	/**
	 * Map icon of the row tapped last; it is reset to the unclicked icon when a different row's
	 * icon is tapped.
	 */
	private ImageView previousView;

	/**
	 * True while a monthly stats request is outstanding; the FAIL branch clears it, and the
	 * SUCCESS branch clears it only after finding a stats row.
	 */
	boolean refreshIsOn;

	/**
	 * Pixel height of the grid's first child, measured in the global layout listener; it sets the
	 * panel's row height and the scroll offset after animations.
	 */
	int rowHeight;

	/**
	 * Date of the last tapped calendar day; after the panel animates, the grid scrolls to its
	 * week. When null and the current month is shown, today's week is used instead.
	 */
	private Date selectedDateForANimPurpose;

	private static final String GET_TRIP_FOR_DATE = "GET_TRIP_FOR_DATE";
	private static final String GET_TRIP_EVENTS = "GET_TRIP_EVENTS";
	private static final String GET_TRIP_STATS_FOR_MONTH = "GET_TRIP_STATS_FOR_MONTH";
	/**
	 * Trips of the selected day, written by the database reads and by the day-request reply, and
	 * read by refreshList.
	 */
	private List<TripDetail> tripList;
	private String tempDateForTrip;
	/**
	 * Mirrors the panel state through the expand and collapse listeners; month changes and the
	 * collapse in refreshList depend on it.
	 */
	private boolean isCalendarCollapsed;
	/**
	 * Month offset of the displayed month from the current one, kept between 0 and -5 by the month
	 * navigation methods. At 0, today's trips are checked and vehicle flags 4 and 8 force fresh
	 * server data.
	 */
	int referenceCounterForCurrentMonth = 0;
	/**
	 * Read from PreferencesStore in onCreate; setupViews uses it to choose whether and how the
	 * note text is shown.
	 */
	public int stateId;

	/**
	 * Marker whose info window was opened last; its window is hidden when another marker is
	 * tapped.
	 */
	private Marker selectedMarker;
	/**
	 * Stats row for the displayed month; null until a read succeeds, and while null, calendar taps
	 * select nothing.
	 */
	private TripMonthlyStat selectedStatData;

	boolean avoidBind;

	/**
	 * Set by the grid's touch listener when the gesture detector consumed an event as a fling, so
	 * the grid's item click that follows is swallowed once.
	 */
	boolean flung;

	/**
	 * Together these make a swipe a month change only if the finger moves over 120 px
	 * horizontally, drifts at most 200 px vertically, and the horizontal velocity exceeds 200 px
	 * per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public CalendarAdapter cAdapter;
	/**
	 * Day labels copied from SharedStrings.strings by calendarUpdater and handed to the calendar
	 * adapter.
	 */
	public ArrayList<String> items;
	/**
	 * Created in setupCalViews on the thread that builds the view, so the calendar and trip-day
	 * updaters it posts run on that thread's looper.
	 */
	public Handler handler;
	/**
	 * month is the displayed month; itemmonth starts as its clone and calendarUpdater moves it
	 * forward one day per label.
	 */
	public GregorianCalendar month, itemmonth;

	GridView gridview;

	ExpandablePanel panel;

	public TripsFragment() {
		// Required empty public constructor
	}

	/**
	 * Pattern for the from and to values sent in requests: two-digit month, day, four-digit year
	 * and 24-hour time.
	 */
	public static final String FORMAT = "MM-dd-yyyy HH:mm:ss";

	public static TripsFragment newInstance() {
		TripsFragment fragment = new TripsFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * stateId has to be read here, because onCreateView calls setupViews, which uses it to
	 * configure the note text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateId = PreferencesStore.getInstance(
		ActivityUiManager.getInstance().getCurrentContext()).getStateId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mView is kept across view re-creations, and a view can have only one parent, so it is
		// detached from its old container before being returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
				parent.removeView(mView);
		}
		try {

			mView = inflater.inflate(R.layout.fragment_trips, container, false);
		} catch (InflateException e) {
			// keep the previous view if inflation fails
		}

		// Runs on whichever view mView now holds, re-binding every widget field and listener to
		// it.
		setupViews(mView);
		System.out.println("resultVedddddd: onCreateView Called");

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		ActivityUiManager.getInstance().hideProgress();

	}

	/**
	 * The MapView is destroyed before super, then any SupportMapFragment with id trip_map is
	 * removed; commit can throw IllegalStateException once state is saved, which is caught and
	 * printed.
	 */
	@Override
	public void onDestroyView() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroyView();
		FragmentManager fragmentManager = getFragmentManager();
		SupportMapFragment f = (SupportMapFragment) fragmentManager
		.findFragmentById(R.id.trip_map);
		if (f != null) {

			FragmentTransaction ft;
			try {
				ft = fragmentManager.beginTransaction();
				ft.remove(f);
				ft.commit();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * MapView requires its host to forward lifecycle calls, so pause is passed on before the
	 * fragment pauses.
	 */
	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected String getFragmentDisplayName() {
		return "Trips";
	}

	/**
	 * Tells the swipe-to-refresh container that the list can still scroll up unless its first
	 * visible row is row 0.
	 */
	@Override
	public boolean canChildScrollUp() {
		return tripsList.getFirstVisiblePosition() != 0;
	}

	/**
	 * A pull-to-refresh requests the displayed month's stats from the server and resends any
	 * stored beacon updates.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		getTripStatsFromServer();
		updateTripBeaconStatus();
	}

	@Override
	public void refreshData() {
	}

	/**
	 * Reads every BeaconTripUpdate row (the null clause has no filter) and hands each one to
	 * TripBeaconUpdateService; it only logs when there are none.
	 */
	private void updateTripBeaconStatus() {
		ArrayList beaconUpdates = DatabaseManager.getInstance().query(BeaconTripUpdate.class, null);
		if (beaconUpdates != null && beaconUpdates.size() != 0) {
			for (BeaconTripUpdate beaconUpdate : (ArrayList<BeaconTripUpdate>) beaconUpdates) {
				TripBeaconUpdateService.sendBeaconUpdate(beaconUpdate);
			}
			return;
		}
		Logger.log("TripsFragment", "BeaconTripUpdate list is null");
	}

	/**
	 * Expands the panel if collapsed and rebuilds the calendar, which through calendarUpdater
	 * reloads stats for the new vehicle. The list, markers and map are then cleared, so gMap must
	 * already be set by onMapReady.
	 */
	@Override
	public void onVehicleChanged(VehicleRecord v) {

		selectedDateForANimPurpose = null;

		if (isCalendarCollapsed == true) {
			panel.toggle();
			System.out.println("result: expand Called");

		}

		refreshCalendar();
		tripsList.setAdapter(null);
		tripEventsByMarker.clear();
		gMap.clear();
		hideMap();
		infoTex.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {

		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
		// Adds a layout listener and touch handler to the grid on every resume; the gesture
		// detector is created after this and is checked for null by the touch handler.
		presetupCalView();
		// start receiving events
		gestureDetector = new GestureDetector(parentActivity, this);

		parentActivity.showNavBar();
		parentActivity.showNavBar();
		parentActivity.hideMenuButton();
		parentActivity.setTitleText("TRIPS");
		parentActivity.showBackButton();
		parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
		invokeHandleResponseIfSaved();

	}

	/**
	 * Each layout pass measures the grid's first row and passes its height to the panel; the first
	 * positive height also opens the panel to full size and blocks grid scrolling.
	 */
	private void presetupCalView() {
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				View firstRow = gridview.getChildAt(0);
				if (firstRow != null) {
					rowHeight = firstRow.getHeight();
					if (rowHeight > 0) {
						panel.setSingleRowHeight(rowHeight);
						if (firstSetup) {
							System.out.println("resultVedddddd: rowHeight in ongloballayoutchanged: " + rowHeight);
							panel.initialSetupToMax();
							gridScrollDisabled = true;
							firstSetup = false;
						}
					}
				}
			}
		});

		gridview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// flung is reset on every event and set only when the detector reports a fling, so
				// the grid's click handler can tell a swipe apart from a tap.
				flung = false;
				if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
					flung = true;
					return true;
				}
				// block scrolling of the grid while it is disabled
				return event.getAction() == MotionEvent.ACTION_MOVE && gridScrollDisabled;
			}
		});
	}

	/**
	 * An empty result shows a toast and clears the list. Otherwise a new adapter is bound, any
	 * open map is hidden, and an expanded calendar is collapsed so the list has room.
	 */
	protected void refreshList() {
		if (tripList == null	|| tripList.size() == 0) {
			Toast.makeText(getActivity(), "No trips taken on this day",
					Toast.LENGTH_LONG).show();
			tripsList.setAdapter(null);
		} else {
			infoTex.setText("");
			infoTex.setVisibility(View.GONE);
			adapter = new TripListAdapter(parentActivity,
					TripsFragment.this);
			adapter.setTrips(tripList);
			tripsList.setAdapter(adapter);
			if (mapView != null) {
				if (mapView.getVisibility() == View.VISIBLE) {
					hideMap();

				}
			}
			if (!isCalendarCollapsed) {
				panel.toggle();
				System.out.println("resultVedddddd: toggle Called");
			}
		}

	}

	/**
	 * Gives the current adapter an empty trip list; adapter must already exist, as setupViews
	 * creates it.
	 */
	public void populateData() {
		ArrayList<TripDetail> trips = new ArrayList<TripDetail>();
		adapter.setTrips(trips);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Clicks within 1000 ms of parentActivity.lastClickTime are ignored; this class only reads
		// that time.
		if (System.currentTimeMillis() - parentActivity.lastClickTime < 1000) {
			return;
		}

		if (tripEventsAreBeingFetched) {
			return;
		}
	}

	/**
	 * Tapping the selected trip's icon again toggles the map. Tapping another trip swaps the
	 * highlighted icon, shows the map and loads events from gpsPoints in memory, then the
	 * TripEvent table ordered by EVENT_TIMESTAMP, and only then from the server.
	 */
	@Override
	public void onMapClicked(int position, ImageView imageView) {

		if (System.currentTimeMillis() - parentActivity.lastClickTime < 1000) {
			return;
		}

		if (tripEventsAreBeingFetched) {
			return;
		}

		// Identity comparison: the same adapter item means the same trip, so only the map's
		// visibility changes.
		if (selectedTrip == adapter.getItem(position)) {
			if (mapView.getVisibility() != View.VISIBLE) {
				imageView.setImageResource(R.drawable.ic_generic_map);
				showMap();
			} else {
				adapter.clearSelection();
				imageView.setImageResource(R.drawable.ic_map_unclicked);
				hideMap();
			}
			return;
		}

		if (previousView != null) {
			previousView.setImageResource(R.drawable.ic_map_unclicked);
		}

		imageView.setImageResource(R.drawable.ic_generic_map);

		if (mapView.getVisibility() != View.VISIBLE) {
			showMap();
		}

		selectedTrip = adapter.getItem(position);

		System.out.println("resultVed: selectedTrip CHanged to one without events");

		if (selectedTrip.gpsPoints == null	|| selectedTrip.gpsPoints.size() <= 0) {
			// check in DB
			ArrayList<TripEvent> events =
				(ArrayList<TripEvent>) DatabaseManager.getInstance().query(TripEvent.class,"TRIP_ID='" + selectedTrip.tripId + "'", "EVENT_TIMESTAMP");
			if(events == null || events.size() == 0){
				getTripEventDetails();

			} else {
				selectedTrip.gpsPoints = events;
				refreshMap(selectedTrip);
			}

		} else {
			refreshMap(selectedTrip);

		}

		// Updated on every path, including the server path, so the next tap on another row resets
		// this icon.
		previousView = imageView;
	}

	/**
	 * Runs through handler.post, so it executes after the current UI work. It rebuilds the labels
	 * with one entry per string in SharedStrings.strings, then reads the month's stats, which
	 * leads to tripDaysUpdater or a server request.
	 */
	public Runnable calendarUpdater = new Runnable() {

		public void run() {
			items.clear();

			Calendar c = Calendar.getInstance();
			System.out.println("result: Current week of month is : "+c.get(Calendar.WEEK_OF_MONTH));

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);

			for (int i = 0; i < SharedStrings.strings.size(); i++) {
				String itemvalue = df.format(itemmonth.getTime());
				itemmonth.add(GregorianCalendar.DATE, 1);
				items.add(SharedStrings.strings.get(i).toString());
			}
			
				cAdapter.setDayLabels(items);
				cAdapter.notifyDataSetChanged();
			getTripStatDetailsFromDB();
		}
	};

	/**
	 * With no stats, the grid is only redrawn. Otherwise tripWithoutEvents days become trip days
	 * and tripWithEvents days become selected days; the current month also checks today, while
	 * other months show a prompt.
	 */
	public Runnable tripDaysUpdater = new Runnable() {

		public void run() {

			if(selectedStatData == null)
			{
				cAdapter.notifyDataSetChanged();

				return;
			}

		     cAdapter.setTripDays(selectedStatData.tripWithoutEvents);
		     cAdapter.setSelectedDays(selectedStatData.tripWithEvents);
		     cAdapter.notifyDataSetChanged();

		     if(referenceCounterForCurrentMonth == 0){
			   checkIfTodayHasAnyTrips();
		     }
			else {
				 infoTex.setText("Please select a date on the calendar");
			}
		}
	};

	/**
	 * Clears selection and day marks before new stats arrive, then posts calendarUpdater to reload
	 * them. It also computes the month's week count for the panel.
	 */
	public void refreshCalendar() {

		cAdapter.setSelectedPosition(-1);
		cAdapter.setTripDays(null);
		cAdapter.setSelectedDays(null);

		cAdapter.refreshDates();
		handler.post(calendarUpdater); // generate some calendar items
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

		int selectedMonth = month.get(Calendar.MONTH);
		int year = month.get(Calendar.YEAR);

		Calendar itemMonth = Calendar.getInstance();
		itemMonth.set(Calendar.YEAR, year);
		// The day is set to 1 before the month, so today's day cannot push the date into the
		// following month, as the 31st would when a 30-day month is set.
		itemMonth.set(Calendar.DAY_OF_MONTH, 1);
		itemMonth.set(Calendar.MONTH, selectedMonth);
		// For example, a 31-day month starting on a Saturday spans 6 weeks when weeks start on
		// Sunday: day 1, then days 2–8, 9–15, 16–22, 23–29 and 30–31.
		int weeksInMonth = itemMonth.getActualMaximum(Calendar.WEEK_OF_MONTH);

		panel.setMaxWeeknumber(weeksInMonth);

		System.out.println("result: " + selectedMonth);
	}

	/**
	 * Requires selectedStatData to be set, which tripDaysUpdater ensures. If today appears in
	 * either day list, today's trips are loaded and today's grid cell is selected; for example, a
	 * firstDayPosition of 3 and day 15 give position 17.
	 */
	public void checkIfTodayHasAnyTrips(){
		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if(selectedStatData.tripWithoutEvents.contains(day) 		|| selectedStatData.tripWithEvents.contains(day)){

			getTripForDateFromDB(new Date());
			int selectedDate = cAdapter.firstDayPosition + day - 1;
			cAdapter.setSelectedPosition(selectedDate);
			cAdapter.notifyDataSetInvalidated();
			infoTex.setText("Please select a date on the calendar");
		} else {
			infoTex.setText("No trips taken today");
		}
	}

	/**
	 * Renders a TextView holding fixed sample text at exactly 300 by 400 pixels and returns its
	 * drawing cache as a bitmap.
	 */
	private Bitmap getBitmap() {

		TextView tv = new TextView(parentActivity);
		tv.setDrawingCacheEnabled(true);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(android.R.color.white);
		tv.setText("RUC TELEMATICS\nBangalore\n2015-05-25\n\nTrip1: 10\nTrip2: 20\n Total: 30");
		tv.setTextColor(Color.BLACK);
		// specifying used layout dimensions
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(300,
		View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(400,
				View.MeasureSpec.EXACTLY);

		tv.measure(measuredWidth, measuredHeight);
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.buildDrawingCache(true);
		Bitmap bm = tv.getDrawingCache(true);

		tv.setDrawingCacheEnabled(true);
		return bm;
	}

	/**
	 * Writes the bitmap as a PNG into an expense_cache folder on external storage, named with a
	 * random integer; any exception is printed and then dropped.
	 */
	public void save() {
		Bitmap bitmap = getBitmap();

		try {
			File file = null;
			if (Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED)) {
				File direct = new File(
				Environment.getExternalStorageDirectory(),
				"expense_cache");

				// Check if it exists
				if (!direct.exists()) {

					direct.mkdirs();
				}

				file = new File(direct.getAbsolutePath()
						+ "/expense_rep_" + new Random().nextInt() + ".png");
			}
			FileOutputStream out = null;

			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);

			// PNG is a lossless format, the quality value is ignored

			out.close();

		} catch (IOException e) {
			// Error while creating file
			e.printStackTrace();
		} catch (Exception e) {
			// Error while creating file
			e.printStackTrace();
		}

	}

	/**
	 * The second setType replaces the first, so the intent carries the image/jpeg type along with
	 * the MediaStore URI of the rendered bitmap.
	 */
	public void share() {

		Bitmap bitmap = getBitmap();
		Uri uri = getImageUri(parentActivity, bitmap);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Expense");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setType("image/jpeg");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		parentActivity.startActivity(share);

	}

	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage adds the bitmap to the device gallery and returns its content URI as a
		// string, which is parsed into the Uri to share.
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Measures the expense_report layout with UNSPECIFIED specs, so it takes its natural size,
	 * then draws it into an ARGB_8888 bitmap of that size.
	 */
	private Bitmap createClusterBitmap(int size) {
		LayoutInflater li = LayoutInflater.from(parentActivity);
		View view = li.inflate(R.layout.expense_report, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Example: a swipe from x 400 to x 250 with 30 px vertical drift and velocity -900 travels 150
	 * px, which exceeds 120, so the next month is shown. A swipe with over 200 px vertical drift
	 * is rejected.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,

	float velocityY) {
		if (e1 == null	|| e2 == null) {
			return false;
		}

		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			return false;
		}

		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE		&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

			// fling to left. next month comes from right to left
			bringNextMonthsData();
			return true;

		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE		&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			bringPreviousMonthsData();
			return true;

		}

		return false;
	}

	/**
	 * Works only while the panel is expanded and an earlier month is shown. For example, an offset
	 * of -1 becomes 0 and the next arrow is hidden, because months after the current one cannot be
	 * reached.
	 */
	private void bringNextMonthsData() {

		if ((System.currentTimeMillis() - parentActivity.lastClickTime) < 1000	) {
			return;
		}

		// The counter is raised only after the calendar is refreshed, so the stats lookup posted
		// by refreshCalendar sees the new offset when it runs.
		if (isCalendarCollapsed == false 			&& referenceCounterForCurrentMonth < 0) {

			setNextMonth();
			refreshCalendar();
			selectedDateForANimPurpose = null;
			cAdapter.setSelectedPosition(-1);
			referenceCounterForCurrentMonth++;
			if(referenceCounterForCurrentMonth >=0 ){
			nextMonth.setVisibility(View.INVISIBLE);
			}
			if(referenceCounterForCurrentMonth > -5 ){
				previousMonth.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Goes back at most five months: an offset of -4 becomes -5 and the previous arrow is hidden,
	 * while any negative offset shows the next arrow.
	 */
	private void bringPreviousMonthsData() {

		if ((System.currentTimeMillis() - parentActivity.lastClickTime) < 1000 ) {
			return;
		}

		if (isCalendarCollapsed == false && referenceCounterForCurrentMonth > -5) {
			setPreviousMonth();
			refreshCalendar();
			selectedDateForANimPurpose = null;
			cAdapter.setSelectedPosition(-1);
			referenceCounterForCurrentMonth--;
			if(referenceCounterForCurrentMonth <=-5 ){
				previousMonth.setVisibility(View.INVISIBLE);
				}
			if(referenceCounterForCurrentMonth <0 ){
				nextMonth.setVisibility(View.VISIBLE);
				}
		}

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {

		super.onViewStateRestored(savedInstanceState);

	}

	/**
	 * In the last month of the year, month moves to day 1 of the first month of the next year;
	 * otherwise only the month field goes up by one.
	 */
	protected void setNextMonth() {

		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(
				GregorianCalendar.MONTH)) {
			month.set(month.get(GregorianCalendar.YEAR) + 1, month
			.getActualMinimum(GregorianCalendar.MONTH), 1);

		} else {
			month.set(GregorianCalendar.MONTH,
			month.get(GregorianCalendar.MONTH) + 1);

		}

	}

	/**
	 * In the first month of the year, month moves to day 1 of the last month of the previous year;
	 * otherwise only the month field goes down by one.
	 */
	protected void setPreviousMonth() {

		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(
				GregorianCalendar.MONTH)) {
			month.set(month.get(GregorianCalendar.YEAR) - 1, month
			.getActualMaximum(GregorianCalendar.MONTH), 1);

		} else {
			month.set(GregorianCalendar.MONTH,
			month.get(GregorianCalendar.MONTH) - 1);

		}

	}

	protected void showToast(String str) {
		Toast.makeText(parentActivity, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces the calendar with the map and turns off swipe refresh, so dragging the map does not
	 * start a refresh.
	 */
	public void showMap() {

		mapFragment.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.VISIBLE);
		mView.findViewById(R.id.cal_holder).setVisibility(View.GONE);
		parentActivity.disableSwipeRefresh();
	}

	/**
	 * Restores the calendar holder and swipe refresh; the map widgets are checked for null
	 * individually, while mView has to be set.
	 */
	public void hideMap() {


		if (mapFragment != null) {
			mapFragment.setVisibility(View.GONE);
		}

		if (mapView != null) {
			mapView.setVisibility(View.GONE);
		}
		mView.findViewById(R.id.cal_holder).setVisibility(View.VISIBLE);

		parentActivity.enableSwipeRefresh();
	}

	/**
	 * Looks up the map by id trip_map through the child fragment manager; both SDK branches use
	 * that same manager and differ only in the log text.
	 */
	private SupportMapFragment getMapFragment() {

		FragmentManager fm = null;

		Logger.info("TripsFragment", "sdk: " + android.os.Build.VERSION.SDK_INT);
		Logger.info("TripsFragment", "release: " + android.os.Build.VERSION.RELEASE);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			Logger.info("TripsFragment", "using getFragmentManager");
			fm = getChildFragmentManager();
		} else {
			Logger.info("TripsFragment", "using getChildFragmentManager");
			fm = getChildFragmentManager();
		}

		return (SupportMapFragment) fm.findFragmentById(R.id.trip_map);

	}

	/**
	 * Binds the widgets of a freshly inflated or reused view. The calendar is set up before the
	 * map, because setupMapViews ends with hideMap, which uses the calendar holder.
	 */
	private void setupViews(View view) {

		cal_view = (LinearLayout) view.findViewById(R.id.cal_holder);
		mapFragment = (FrameLayout) view.findViewById(R.id.trip_map_frame);

		tripEventsByMarker = new HashMap<Marker, TripEvent>();

		tripsList = (ListView) view.findViewById(R.id.trips_list);
		parentActivity.setListView(tripsList);
		if(adapter != null) {
			tripsList.setAdapter(adapter);
		}

		tripsList.setOnItemClickListener(this);

		// Any adapter bound a few lines above is replaced by a fresh, empty adapter.
		TripsFragment.this.adapter = new TripListAdapter(parentActivity,TripsFragment.this);
		tripsList.setAdapter(adapter);

		switchMapSat = (android.widget.Switch) view.findViewById(R.id.switch_map_sat);
		switchMapSat.setOnCheckedChangeListener(this);

		noteText = (TextView) view.findViewById(R.id.note_text);

		// State ids 5 and 6 show the note; 38 and 999 hide it; any other id keeps the layout's own
		// text and visibility.
		if (stateId == 5 || stateId == 6) {
			noteText.setText("Plotted trips are indicative only and do not affect your Road Charges");
		} else if (stateId == 38) {
			noteText.setVisibility(View.GONE);
			noteText.setText("Plotted trips are indicative only and do not affect your Road Charges");
		} else if (stateId == 999) {
			noteText.setVisibility(View.GONE);
		}

		setupCalViews(view);
		setupMapViews(view);
	}

	/**
	 * MapsInitializer runs first so the map's descriptor factories can be used. A new MapView is
	 * wired only when the view holds a different instance, and getMapAsync later calls onMapReady,
	 * which sets gMap.
	 */
	private void setupMapViews(View view) {

		MapsInitializer.initialize(parentActivity);
		if (mapView == null || mapView != view.findViewById(R.id.trip_map)) {
			mapView = (MapView) view.findViewById(R.id.trip_map);
			mapView.onCreate(null);
			DriverInsightUtils.addGoogleTermsLink(mapView, 21, 0, true);
			mapView.onResume();
			mapView.getMapAsync(this);
		} else {
			mapView.getParent();
		}

		hideMap();

	}

	/**
	 * Starts on the current month with an empty label list, and sizes the panel by the current
	 * month's weeks before the grid is populated.
	 */
	private void setupCalViews(final View view) {

		month = (GregorianCalendar) GregorianCalendar.getInstance();
		itemmonth = (GregorianCalendar) month.clone();

		items = new ArrayList<String>();

		cAdapter = new CalendarAdapter(parentActivity, month);
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(cAdapter);

		Calendar cal = Calendar.getInstance();
		cal.set(java.util.Calendar.YEAR, cal.get(java.util.Calendar.YEAR));
		cal.set(java.util.Calendar.DAY_OF_MONTH, 1); // first day of the current month
		cal.set(java.util.Calendar.MONTH, cal.get(java.util.Calendar.MONTH));
		final int weeksInMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);

		RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.cal_top_view);

		previousMonth = topLayout.findViewById(R.id.previous);
		nextMonth = topLayout.findViewById(R.id.next);
		infoTex = (TextView) view.findViewById(R.id.info_text);
		panel = (ExpandablePanel)view.findViewById(R.id.cal_view);
		panel.setMaxWeeknumber(weeksInMonth);

		panel.setOnAnimListener(new ExpandablePanel.OnAnimListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) { 

				if(selectedDateForANimPurpose != null){
					Calendar c = Calendar.getInstance();
					c.setTime(selectedDateForANimPurpose);
					final int selectedWeek = c.get(Calendar.WEEK_OF_MONTH);

					if(selectedWeek>1){
						if(selectedWeek>3){
							animDuration = 1500;
						}
						gridview.postDelayed(new Runnable() {
							public void run() {
								gridview.smoothScrollBy(rowHeight*(selectedWeek-1), animDuration);
							}
						}, 500);
					}
				}
				else{
					if(referenceCounterForCurrentMonth == 0 ){
					Calendar c = Calendar.getInstance();
					weekNo = c.get(Calendar.WEEK_OF_MONTH);
					System.out.println("resultVed: Current week of month is : "+c.get(Calendar.WEEK_OF_MONTH));

					if(weekNo>1){
						if(weekNo>3){
							animDuration = 1500;
						}

						gridview.postDelayed(new Runnable() {
							public void run() {
								gridview.smoothScrollBy(rowHeight*(weekNo-1), animDuration);
							}
						}, 500);
					}

					System.out.println("resultVedddddd: rowHeight * weekNo in onAnimationEnd: "+(rowHeight*(weekNo-1)));
				}else{
					Calendar.getInstance();
				}
				}
			}});
	
		panel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
			@Override
			public void onExpand(View handle,View content) {
				((ImageView)handle.findViewById(R.id.image_up_down)).setImageResource(R.drawable.ic_generic_up_cal);
				panel.setCollapsedHeight(67);

				System.out.println(gridview.getHeight() +", "+gridview.getMeasuredHeight() + "before expand  height");
				if(referenceCounterForCurrentMonth < 0){
				nextMonth.setVisibility(View.VISIBLE);
				}
				if(referenceCounterForCurrentMonth > -5){
				previousMonth.setVisibility(View.VISIBLE);
				}
				
				if(referenceCounterForCurrentMonth == 0){
					nextMonth.setVisibility(View.INVISIBLE);
					}
				isCalendarCollapsed = false;
			}
			@Override
			public void onCollapse(View handle,View content) {
				((ImageView)handle.findViewById(R.id.image_up_down)).setImageResource(R.drawable.ic_generic_down_cal);
				
				System.out.println(gridview.getHeight() +", "+gridview.getMeasuredHeight() + " before collapse height");

				nextMonth.setVisibility(View.INVISIBLE);
				previousMonth.setVisibility(View.INVISIBLE);
				isCalendarCollapsed = true;
			}
		});

		// Created before the first post, because calendarUpdater and the later updaters are all
		// scheduled through this handler.
		handler = new Handler();

		handler.post(calendarUpdater); // generate some calendar items

		topLayout = (RelativeLayout) view.findViewById(R.id.cal_top_view);
		title = (TextView) topLayout.findViewById(R.id.title);
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

		RelativeLayout previous = (RelativeLayout) topLayout.findViewById(R.id.previous);

		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bringPreviousMonthsData();

			}
		});

		RelativeLayout next = (RelativeLayout) topLayout.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bringNextMonthsData();

			}
		});

		// Handles a day tap after the 1000 ms click guard and the fling check; only days found in
		// selectedStatData's two lists load trips and get selected.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

				if ((System.currentTimeMillis() - parentActivity.lastClickTime) < 1000	) {
					return;
				}

				if (flung == true) {
					flung = false;
					return;
				}

				// displayDates entries split on "-" give the day as the third part, and leading
				// zeros are stripped, so "07" becomes "7".
				String[] separatedTime = CalendarAdapter.displayDates.get(position).split("-");
				 // this is the date in selected month
					String gridValue = separatedTime[2].replaceFirst("^0*",	""); 

				// ignore days of the previous or next month shown in the grid
				if (Integer.parseInt(gridValue) > 10 				&& position < 8) {
					return;
				}
				if (Integer.parseInt(gridValue) < 7 				&& position > 28) {
					return;
				}

			if(selectedStatData != null){
					if (selectedStatData.tripWithoutEvents.contains(Integer.parseInt(gridValue))){
						
						infoTex.setVisibility(View.GONE);

					       String dateString = CalendarAdapter.displayDates.get(position);
					 		selectedDateForANimPurpose = DriverInsightUtils.parseIsoDate(dateString);

						Date dateObj = DriverInsightUtils.parseIsoDate(dateString);
						getTripForDateFromDB(dateObj);

							((CalendarAdapter) parent.getAdapter()).selectView(v);
							cAdapter.setSelectedPosition(position);

							}
					else if (selectedStatData.tripWithEvents.contains(Integer.parseInt(gridValue))){
						
						infoTex.setVisibility(View.GONE);

					       String dateString = CalendarAdapter.displayDates.get(position);
					 		selectedDateForANimPurpose = DriverInsightUtils.parseIsoDate(dateString);

						Date dateObj = DriverInsightUtils.parseIsoDate(dateString);
						getTripForDateFromDB(dateObj);

							((CalendarAdapter) parent.getAdapter()).selectView(v);
							cAdapter.setSelectedPosition(position);

							}
					}

			}

		});

	}

	public void onTagClicked(int selectedPosition, TripDetail selectedTrip) {
	}

	@Override
	public void handleOffSightScenario(Intent intent, String requestString,
	Message data) {

		super.handleOffSightScenario(intent, requestString, data);
	}

	/**
	 * Table read callback: no rows, or a vehicle with flag 4 set, posts a server request instead.
	 * Otherwise the first row becomes the month's stats.
	 */
	@Override
	public void onReadComplete(final ArrayList<TripMonthlyStat> records) {

		VehicleRecord vehicle = parentActivity.getSelectedVehicle();

		if ( records == null	|| records.size() == 0 || vehicle.hasFlag(4)) {
			// send to the server
			handler.post(new Runnable() {

			public void run() {
				getTripStatsFromServer();
			}
		});

			return;
		}

		selectedStatData = records.get(0);
	handler.post(tripDaysUpdater);

	}

	@Override
	public void onReadError(Exception ex) {
	}

	/**
	 * Takes the displayed month from the grid's first day of the month, or from position 10 if the
	 * grid has no dates yet. For the current month, flag 4 forces a server request even when a row
	 * exists; for earlier months, any stored row is used.
	 */
	private void getTripStatDetailsFromDB() {

		VehicleRecord vehicle = parentActivity.getSelectedVehicle();
		String vehicleId = vehicle.vehicleId;

		int firstDate = cAdapter.firstDayPosition;
		if (firstDate == -1) {
			firstDate = 10;
		}

		Date dateObj = DriverInsightUtils.parseIsoDate(CalendarAdapter.displayDates.get(firstDate));

		int month = new DateTime(dateObj).getMonthOfYear();

		ArrayList<TripMonthlyStat> stats = (ArrayList<TripMonthlyStat>) DatabaseManager.getInstance().query(TripMonthlyStat.class,"VEHICLE_ID='" + vehicleId + "' AND " + "MONTH='" + month + "'",null);

		if (referenceCounterForCurrentMonth == 0) {
			if (stats == null || stats.size() == 0 || vehicle.hasFlag(4)) {
				getTripStatsFromServer();
				return;
			}
		} else if (stats == null || stats.size() == 0) {
			getTripStatsFromServer();
			return;
		}

		selectedStatData = stats.get(0);
		handler.post(tripDaysUpdater);
	}

	/**
	 * Requests stats for the displayed month, from its first day to its last day at 23:59:59, and
	 * ends at the current time when the month is not yet over.
	 */
	private void getTripStatsFromServer() {

		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		// The month being shown is taken from the grid, not from the month field. A
		// firstDayPosition of -1 means the grid has not drawn its dates yet; as in the stats
		// lookup, position 10 then gives the month.
		int firstDate = cAdapter.firstDayPosition;
		if (firstDate == -1) {
			firstDate = 10;
		}
		Date dateObj = DriverInsightUtils.parseIsoDate(CalendarAdapter.displayDates.get(firstDate));

		String vehicleId = parentActivity.getSelectedVehicle().vehicleId;

		org.joda.time.DateTime firstDayOfMonth = new org.joda.time.DateTime(dateObj).dayOfMonth().withMinimumValue();
		String fromValue = DriverInsightUtils.formatUtcDateTime(firstDayOfMonth.getMillis(), TripsFragment.FORMAT);

		org.joda.time.DateTime lastDayOfMonth = firstDayOfMonth.dayOfMonth().withMaximumValue().hourOfDay()
				.withMaximumValue().withTime(23, 59, 59, 0);
		String toValue = DriverInsightUtils.formatUtcDateTime(
				lastDayOfMonth.getMillis(), TripsFragment.FORMAT);

		if (!lastDayOfMonth.isBeforeNow()) {
			toValue = DriverInsightUtils.formatUtcDateTime(
		System.currentTimeMillis(), TripsFragment.FORMAT);
		}

		System.out.println("TripsDebug: firstDayOfMonth " + firstDayOfMonth + " lastDayOfMonth: " + lastDayOfMonth  + " " + Locale.getDefault());

		System.out.println("TripsDebug: fromValue " + fromValue + " toValue: " + toValue  + " " + Locale.getDefault());

		
		int month = firstDayOfMonth.getMonthOfYear();
		// Marks a stats request as outstanding until its reply is handled.
		refreshIsOn = true;
		TripStatRequest statsRequest = new TripStatRequest(month, vehicleId, fromValue, toValue,
		new ResponseHandler() {

			@Override
			public void handleMessage(Message message) {

				ActivityUiManager.getInstance().hideProgress();
				switch (message.what) {
				case ResponseHandler.FAIL:
				refreshIsOn = false;
							if (!isNetworkError(message)) {
								String errorMsg = DriverInsightUtils.getMessageError(message);
								if (DriverInsightUtils.isBlank(errorMsg)) {
									ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
								} else {
									ActivityUiManager.getInstance().showErrorMessage(errorMsg);
								}
							}
							return;

				case ResponseHandler.SUCCESS:

						if (isResumed() == false	|| isDetached()) {
							// app is in minimized mode.
							return;
						}
						
						// Vehicle flag 4 is cleared and saved only for the current month and only
						// when this was not a manual refresh. The lookups treat a set flag 4 as a
						// reason to ask the server again for the current month.
						if (referenceCounterForCurrentMonth == 0 	&& manualRefresh == false) {
							VehicleRecord vehicle = parentActivity.getSelectedVehicle();
							if (vehicle.hasFlag(4)) vehicle.toggleFlag(4);
							DatabaseManager.getInstance().update(vehicle);
						}
						
						manualRefresh = false;
						Toast.makeText(parentActivity, "got monthly stats", Toast.LENGTH_SHORT);

			String vehicleId = parentActivity.getSelectedVehicle().vehicleId;

			// The month is recomputed from the grid when the reply arrives, so if the user changed
			// month meanwhile, the lookup reads the month now shown.
			int firstDate = cAdapter.firstDayPosition;

			if (firstDate == -1) {
				firstDate = 10;
			}

			Date dateObj = DriverInsightUtils.parseIsoDate(CalendarAdapter.displayDates.get(firstDate));

			int month = new DateTime(dateObj).getMonthOfYear();

			ArrayList<TripMonthlyStat> stats = (ArrayList<TripMonthlyStat>) DatabaseManager.getInstance().query(TripMonthlyStat.class,"VEHICLE_ID='" + vehicleId + "' AND " + "MONTH='" + month + "'",null);
			
			if(stats == null || stats.size() == 0){
				return;
			}
		
			selectedStatData = stats.get(0);

			handler.post(tripDaysUpdater);
			refreshIsOn = false;

			}

			}
		});

		
		 // The request runs asynchronously; the handler above reads the stats table only after it
		 // completes.
		 CommunicationService.getInstance().enqueue(statsRequest);

		}

	/**
	 * Dates are formatted MM/dd/yyyy to match TRIP_DATE. For a day not yet over, all its rows are
	 * read, and in the current month flag 8 forces a server request. For a past day, only rows
	 * with FULLY_RETRIEVED '0' count, and none found means a server request.
	 */
	private void getTripForDateFromDB(Date dateObj) {

		VehicleRecord vehicle = parentActivity.getSelectedVehicle();

		String vehicleId = vehicle.vehicleId;

		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		String queryDate = format.format(dateObj);

		DateTime date = new DateTime(dateObj);
		DateTime endOfDate = date.withTime(23, 59, 59, 0);
		
		DatabaseManager dbManager = DatabaseManager.getInstance();

		if(endOfDate.isBeforeNow() == false){
			tripList = (List<TripDetail>)dbManager.query(TripDetail.class,"VEHICLE_ID='" + vehicleId + "' AND " + "TRIP_DATE = '" + queryDate + "'","TS_TIME_STAMP DESC");

			if(referenceCounterForCurrentMonth == 0) {
				if(tripList == null || tripList.size() == 0 || vehicle.hasFlag(8)){
					getTripDetailsDataFromServer(dateObj);
					return;
				}
			} else {
				if(tripList == null || tripList.size() == 0){
					getTripDetailsDataFromServer(dateObj);
					return;
				}
			}
		} else {
			
			tripList = (List<TripDetail>)dbManager.query(TripDetail.class,"VEHICLE_ID='" + vehicleId + "' AND " + "TRIP_DATE = '" + queryDate + "' AND FULLY_RETRIEVED = '0'","TS_TIME_STAMP DESC");
			if(tripList == null || tripList.size() == 0){
				getTripDetailsDataFromServer(dateObj);
				return;
			}
		}

		// The rows read above are shown from the local table.
		refreshList();

	}

	/**
	 * Asks the server for one day's trips from midnight; the range ends at 23:59:59 for a past
	 * day, or now for today or later, which also marks the request as a future date.
	 */
	private void getTripDetailsDataFromServer(final Date selectedDate) {

		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
			return;
		}

		String vehicleId = parentActivity.getSelectedVehicle().vehicleId;

		String fromValue = DriverInsightUtils.formatUtcDateTime(
		new org.joda.time.DateTime(selectedDate).withTime(0, 0, 0, 0)
		.getMillis(), TripsFragment.FORMAT);

		org.joda.time.DateTime endOfSelectedDay = new org.joda.time.DateTime(
		selectedDate).withTime(23, 59, 59, 0);
		String toValue = DriverInsightUtils.formatUtcDateTime(
		System.currentTimeMillis(), TripsFragment.FORMAT);

		boolean isFutureDate = false;

		if (endOfSelectedDay.isBeforeNow()) {
			toValue = DriverInsightUtils.formatUtcDateTime(
			endOfSelectedDay.getMillis(), TripsFragment.FORMAT);
		} else {
			isFutureDate = true;
		}
		// convert the current date to MM/ dd/yyyy format
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// tempDateForTrip holds the most recently requested day until its reply is handled, and
		// each handler keeps its own day in requestedDate.
		tempDateForTrip = sdf.format(selectedDate);
		final String requestedDate = tempDateForTrip;

		ResponseHandler tripView = new ResponseHandler() {

			@Override
			public void handleMessage(Message inMessage) {

				ActivityUiManager.getInstance().hideProgress();
				switch (inMessage.what) {
				case ResponseHandler.FAIL:
					if (!isNetworkError(inMessage)) {
						String errorMsg = DriverInsightUtils.getMessageError(inMessage);
						if (DriverInsightUtils.isBlank(errorMsg)) {
							ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
						} else {
							ActivityUiManager.getInstance().showErrorMessage(errorMsg);
						}
					}
					return;
				case ResponseHandler.SUCCESS:
					if (isResumed() == false	|| isDetached()) {
							// app is in minimized mode.
							return;
						}

						// A reply for an older or already-handled request does nothing.
						if(!requestedDate.equals(tempDateForTrip))
						{ return;
						}


						String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
						DatabaseManager dbManager = DatabaseManager.getInstance();
						String queryDate = tempDateForTrip;

						tripList = (List<TripDetail>) dbManager.query(TripDetail.class,"VEHICLE_ID='" + vehicleId + "' AND " + "TRIP_DATE = '" + queryDate + "'","TS_TIME_STAMP DESC");
						// Clearing the date makes any later reply carrying the same date fail the
						// equality check above.
						tempDateForTrip = null;

					refreshList();

						VehicleRecord vehicle = parentActivity.getSelectedVehicle();
						// Flag 8 is cleared and saved after every successful day load, whatever
						// the month.
						if (vehicle.hasFlag(8)) vehicle.toggleFlag(8);
   						DatabaseManager.getInstance().update(vehicle);
						break;
				}
			}
		};
		// The progress indicator is shown after enqueueing; each reply branch hides it first.
		TripViewRequest req = new TripViewRequest(vehicleId, fromValue, toValue, tempDateForTrip, isFutureDate,tripView);
		CommunicationService.getInstance().enqueue(req);
		ActivityUiManager.getInstance().showProgress(
		"Getting trips for the day..");

		}

	@Override
	public void onDatabaseChanged() {
	}

	/**
	 * Requests the selected trip's events between its start and end times with its offset. The
	 * reply reads selectedTrip again, which cannot change through onMapClicked while the fetch
	 * flag is set.
	 */
	private void getTripEventDetails() {

		String vehicleId = parentActivity.getSelectedVehicle().vehicleId;
		String tsTime = selectedTrip.startTime;
		String teTime = selectedTrip.endTime;

		Logger.debug("TripsFragment","selectedTrip.tsOffset: "+selectedTrip.tsOffset);
		TripPointsRequest req = new TripPointsRequest(selectedTrip, vehicleId, tsTime, teTime,selectedTrip.tsOffset,
		new ResponseHandler() {

			@Override
			public void handleMessage(Message inMessage) {
				ActivityUiManager.getInstance().hideProgress();
				switch (inMessage.what) {
				case ResponseHandler.FAIL:
					tripEventsAreBeingFetched = false;
					if (!isNetworkError(inMessage)) {
						String errorMsg = DriverInsightUtils.getMessageError(inMessage);
						if (DriverInsightUtils.isBlank(errorMsg)) {
							ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
						} else {
							ActivityUiManager.getInstance().showErrorMessage(errorMsg);
						}
					}
					break;

				case ResponseHandler.SUCCESS:
					tripEventsAreBeingFetched = false;
					System.out.println("resultVed: testing here");
					DatabaseManager dbManager = DatabaseManager.getInstance();
					String tripId = selectedTrip.tripId;

					// The events are taken from the TripEvent table by trip id in timestamp order
					// rather than from the message; with no rows, the map stays as it was.
					ArrayList<TripEvent> eventList = (ArrayList<TripEvent>) dbManager.query(TripEvent.class,"TRIP_ID='" + tripId + "'","EVENT_TIMESTAMP");
					if(eventList == null || eventList.size() == 0){
						return;
					}
					
					selectedTrip.gpsPoints = eventList;
					if (selectedTrip.gpsPoints == null || selectedTrip.gpsPoints.size() == 0) {
						Toast.makeText(parentActivity, "Route not found", Toast.LENGTH_SHORT).show();
						return;
					}

					refreshMap(selectedTrip);
					break;

				}

			}

		});

		// The flag blocks further map taps until a response clears it.
		tripEventsAreBeingFetched = true;

		CommunicationService.getInstance().enqueue(req);
		ActivityUiManager.getInstance().showProgress("Getting Trip Details.....");

	}

	/**
	 * Draws a trip whose gpsPoints are already loaded, from its start to its end coordinates.
	 */
	private void refreshMap(TripDetail trip) {

		LatLng endPoint = new LatLng(trip.endLatitude, trip.endLongitude);
		LatLng startPoint = new LatLng(trip.startLatitude, trip.startLongitude);

		setupMap(startPoint, endPoint, trip);

	}

	/**
	 * Clears old markers, collects every event point as a stop point, and adds markers only for
	 * the event types handled below, with only their points going into the camera bounds. It then
	 * picks the route source and fits the camera.
	 */
	void setupMap(LatLng startPoint, LatLng endPoint, TripDetail trip) {

		List<TripEvent> list = trip.gpsPoints;

		List<LatLng> stopPoints = new ArrayList<LatLng>();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		TripEvent tmpTripEvent;
		gMap.clear();
		tripEventsByMarker.clear();

		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				tmpTripEvent = list.get(i);

				double latitude = tmpTripEvent.latitude;
				double longitude = tmpTripEvent.longitude;

				LatLng tmpPoint = new LatLng(latitude, longitude);
				stopPoints.add(tmpPoint);

				// Type 37 events add a stop point but no marker and are kept out of the bounds.
				if (tmpTripEvent.eventTypeId != 37) {

					int res = R.drawable.ic_generic_accels_big;

					if (tmpTripEvent.eventTypeId == 4	|| tmpTripEvent.eventTypeId == 26 || tmpTripEvent.eventTypeId == 27) {
						res = R.drawable.ic_generic_brake_big;
					} else if (tmpTripEvent.eventTypeId == 8) {
						res = R.drawable.ic_generic_map_a_big;
					} else if (tmpTripEvent.eventTypeId == 9) {
						res = R.drawable.ic_generic_map_b_big;
					} else if ((tmpTripEvent.eventTypeId == 6	|| tmpTripEvent.eventTypeId == 23) && tmpTripEvent.eventType.equals("IDLING_STARTED")) {
						res = R.drawable.ic_generic_accels_big;

					} else if (tmpTripEvent.eventTypeId == 7) {
						res = R.drawable.ic_generic_accels_big;
					} else {
						continue;
					}
					MarkerOptions wayPointMarker = new MarkerOptions();
					wayPointMarker.position(tmpPoint);
					wayPointMarker.icon(BitmapDescriptorFactory
					.fromResource(res));

					Marker marker = gMap
										.addMarker(wayPointMarker);
					tripEventsByMarker.put(marker, tmpTripEvent);

					builder.include(tmpPoint);
					avoidBind = true;

				}

			}
		}

		// This replaces the marker click listener that setMap installed with the activity as
		// listener.
		gMap.setOnMarkerClickListener(parentActivity);
		// An initial zoom of 8 on the start point; the bounds fit below moves the camera again
		// when at least one marker point was included.
		gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 8.0f));

		saveTripEvents(stopPoints,trip);

		AsyncTask<String, Void, String> directionTask = null;
		// Route source, in order: the trip's own route points when hasRoute is set; otherwise
		// stored TripRoutePolyline rows in SEQUENCE_ID order, built into route points; otherwise
		// the stop points and trip go to DirectionsTask.
		if(trip.hasRoute == true ){
			 directionTask = new DirectionsTask(
				startPoint, endPoint,gMap, parentActivity,trip.getRoutePoints());
			 
		 }  else {
			    DatabaseManager dbManager = DatabaseManager.getInstance();

				ArrayList<TripRoutePolyline> tripRoutes = (ArrayList<TripRoutePolyline>) dbManager.query(TripRoutePolyline.class,
					"TRIP_ID" + "='" + trip.tripId + "'",
					 "SEQUENCE_ID");
				
				if(tripRoutes == null 	|| tripRoutes.size() == 0) {
					directionTask = new DirectionsTask(
					startPoint, endPoint,gMap,parentActivity, stopPoints, trip);
					
				 }
				else {
					trip.buildRoutePoints(tripRoutes);
					directionTask = new DirectionsTask(
					startPoint, endPoint,gMap, parentActivity,trip.getRoutePoints());
				}
		 }
	
		directionTask.execute();

		// builder.build throws IllegalStateException when no point was included, such as a trip
		// with no marked events; it is caught and the camera stays on the start point.
		try {
			LatLngBounds points = builder.build();
			setCameraView(points);
		} catch (Exception e) {
			System.out.println("debug:" + e.getMessage());
			e.printStackTrace();
		}

		}

	private void saveTripEvents(List<LatLng> tmpPoints, TripDetail trip) {
	}

	/**
	 * Centres the map on one point at zoom level 8.
	 */
	private void setCameraView(LatLng point) {
		MapsInitializer.initialize(getActivity());
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, 8.0f);
		gMap.moveCamera(cu);
	}

	private void setCameraView(LatLngBounds points) {
		MapsInitializer.initialize(parentActivity);
		DisplayMetrics metrics = parentActivity.getResources()
		.getDisplayMetrics();
		// Uses the width and height overload, 90 percent of the screen, with 200 px padding, so
		// the update does not depend on the map having been laid out yet.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(points,					(int) (metrics.widthPixels * 0.9), (int) (metrics.heightPixels * 0.9),200);
	gMap.moveCamera(cu);
		}

	/**
	 * Zooming is by gestures only, info windows come from this fragment, and tapping a marker
	 * closes the previous marker's window; returning false keeps the map's default tap handling.
	 */
	private void setMap() {

		gMap.getUiSettings().setZoomControlsEnabled(false);
		gMap.getUiSettings().setScrollGesturesEnabled(true);
		gMap.getUiSettings().setZoomGesturesEnabled(true);

		
		gMap.setInfoWindowAdapter(TripsFragment.this);

		gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				if (selectedMarker != null) {
					selectedMarker.hideInfoWindow();
				}

				selectedMarker = marker;

				return false;
			}
		});

	}

	/**
	 * gMap is null until this runs, and every method that draws or clears the map depends on it.
	 */
	@Override
	public void onMapReady(GoogleMap map) {

		gMap = map;
		setMap();
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Builds the info window for a marker from its event: the title, icon and background follow
	 * the event type, and types not listed keep the layout's defaults. The time is formatted
	 * "hh:mm a MM/dd/yyyy".
	 */
	@Override
	public View getInfoWindow(Marker marker) {

		TripEvent tmpEvent = tripEventsByMarker.get(marker);

		View infoView = LayoutInflater.from(parentActivity).inflate(
		R.layout.trips_map_info_view, null);
		LinearLayout layout = (LinearLayout) infoView
				.findViewById(R.id.marker_layout);

		TextView title = (TextView) infoView
				.findViewById(R.id.event_name);
		TextView time = (TextView) infoView
				.findViewById(R.id.time_date_event);

		if (tmpEvent.eventTypeId == 4
				|| tmpEvent.eventTypeId == 5) {
			title.setText("HIGH SPEED");
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.speeding_t,
					0, 0, 0);
			layout.setBackgroundResource(R.drawable.trip_info_window_bg_orange);
		} else if (tmpEvent.eventTypeId == 26) {
			title.setText("HARD BRAKE");
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.braking_t, 0,
					0, 0);
			layout.setBackgroundResource(R.drawable.trip_info_window_bg_orange);
		} else if (tmpEvent.eventTypeId == 27) {
			title.setText("EXTREME BRAKE");
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.braking_t, 0,
					0, 0);
			layout.setBackgroundResource(R.drawable.trip_info_window_bg_orange);
		} else if (tmpEvent.eventTypeId == 6 
				|| tmpEvent.eventTypeId == 23) {
			title.setText("IDLING");
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.idling_t, 0, 0,
					0);
			layout.setBackgroundResource(R.drawable.trip_info_window_bg_red);
		} else if (tmpEvent.eventTypeId == 7) {
			title.setText("ACCELERATION");
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accel_t, 0, 0,
					0);
			layout.setBackgroundResource(R.drawable.trip_info_window_bg_red);
		} else if (tmpEvent.eventTypeId == 8) {
			title.setText("TRIP START");
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			layout.setBackgroundResource(R.drawable.trip_info_window_bg_blue);
		} else if (tmpEvent.eventTypeId == 9) {
			title.setText("TRIP END");
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			layout.setBackgroundResource(R.drawable.trip_info_window_bg_blue);
		}

		time.setText(getDate(tmpEvent.eventTimestamp,
		"hh:mm a MM/dd/yyyy"));

		return infoView;
	}

	public static String getDate(long millis, String format) {
		return DriverInsightUtils.formatUtcDateTime(millis, format);
	}

	/**
	 * The time is shifted by offset minutes before formatting; for example, an offset of 330 adds
	 * five and a half hours.
	 */
	public String getDateInLocalTZ(long millis, String format, int offset) {

		DateTime time = (new DateTime(millis)).toDateTime(DateTimeZone.UTC);

		System.out.println("offset: "+offset);
		
		DateTime instance = time.plusMinutes(offset);

		return DriverInsightUtils.formatUtcDate(instance.getMillis(), format);
	}

	/**
	 * The switch selects satellite when checked and the normal map otherwise; gMap must already be
	 * set by onMapReady.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else {
			gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}


}
