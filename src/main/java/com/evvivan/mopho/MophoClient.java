package com.evvivan.mopho;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvivan.mopho.commTasks.EventUploadTask;
import com.evvivan.mopho.trip.TripRecordSink;
import com.evvivan.mopho.location.GpsListener;
import com.evvivan.mopho.location.GpsSatelliteService;
import com.evvivan.mopho.location.GpsService;
import com.evvivan.mopho.receivers.ActivityRecognitionReceiver;
import com.evvivan.mopho.receivers.MophoConnectivityReceiver;
import com.evvivan.mopho.storage.DatabaseConfig;
import com.evvivan.mopho.storage.DatabaseConfigSetup;
import com.evvivan.mopho.storage.PreferenceStore;
import com.evvivan.mopho.utilities.DebugDataSender;
import com.evvivan.mopho.utilities.MophoAppConstants;
import com.evvivan.mopho.utilities.MophoUtils;
import com.evvivan.mopho.utilities.SseLogger;
import com.evvivan.mopho.utilities.TrackingConfig;
import com.evvivan.mopho.utilities.TrackingConfig.IgnitionState;
import com.evvivan.mopho.utilities.TrackingConfig.MessageType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import maps.util.polyline.encoding.PolylineEncoder;

/**
 * Mopho client library is initialized and controlled from this class. Reads its configuration values from
 * {@link TrackingConfig}. Database operations related with Trip and its events are implemented here. Trip and its
 * event related uploading are also handled from this class
 */
public class MophoClient implements GpsListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Set from the application context by the constructor, so it stays null until the first
	 * getInstance call; getAppContext hands it to SensorTripDetector and other callers.
	 */
	private static Context appContext;
	/**
	 * Written only by setPointingProd and read by isPointingProd; initialize stores its own flag
	 * under KEY_IS_POINTING_PROD and does not touch this field.
	 */
	private static boolean pointingProd;
	/**
	 * Set true as the last step of initialize and false at the end of releaseResources;
	 * initialize, deinitialize and releaseResources return early based on it, so a second
	 * initialize is ignored until resources are released.
	 */
	private static boolean initialized = false;
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static MophoClient instance;

	// Time gaps between the activity updates, averaged over the last 3 gaps.
	private long lastActivityTimestamp = 0;
	/**
	 * Rolling window of gaps between activity updates. The average is first set when a fourth gap
	 * arrives: the oldest is dropped and the sum of the remaining three is divided by 3. For gaps
	 * of 5000, 6000 and 4000 ms followed by 7000 ms, 5000 is removed and the average becomes 17000
	 * / 3 = 5666 ms. Until then getAvgActivityTimeGapInMillis returns 0.
	 */
	private List<Long> activityDurations = new ArrayList<Long>();
	private long durationSumInMilis = 0;
	private long avgActivityDurationInMillis = 0;

	// In vehicle confidence of the last 5 activity updates, to reduce the false positives of in vehicle updates
	private List<Integer> vehicleConfidence = new ArrayList<Integer>();
	/**
	 * Running sum of vehicleConfidence, kept in step by adding each appended value and subtracting
	 * each removed one. handleDetectedActivities appends a 0 for an update without an in-vehicle
	 * entry, so the list covers the last five updates.
	 */
	private int vehicleConfidenceSum = 0;

	// True while the fused location provider is requested.
	private boolean gpsRequested = true;

	// True when the periodic data collection is due while not driving.
	private boolean dataCollectionDue;
	/**
	 * Set by initialize when a trip was still active; the first driving location update then adds
	 * the distance from the position saved by releaseResources and clears it.
	 */
	private boolean serviceRestartedWithActiveTrip = false;

	/**
	 * Set by handleDetectedActivities when a trip should start but no location under 30 s old is
	 * at hand; the next onGpsPointReceived call starts the trip and clears both start flags.
	 */
	private boolean tripStartScheduled = false;
	/**
	 * Set by triggerSensorTripStart; a later location update starts the trip only once
	 * predictedSpeed exceeds 1.8 m/s. Cleared by cancelSensorTripStart, by a trip start, and when
	 * the average activity gap drops from above TrackingConfig.activityGapThresholdMs to below it.
	 */
	private boolean sensorTripStartScheduled = false;

	// These are used to compute trip distance, handled with each gps update. This distance is in meters.
	private Location currentLocation;
	/**
	 * Meters travelled in the current trip. executePeriodicRoutine and releaseResources copy it to
	 * KEY_CURRENT_TRIP_DISTANCE_IN_METRES, initialize restores it, and tripStartRoutine resets it
	 * or, for a stitched trip, seeds it from the previous TRIP_END event.
	 */
	private float tripDistance = 0;
	/**
	 * Smoothed speed in m/s; only updatePredictedSpeed writes it, so every change also reaches the
	 * listener.
	 */
	private float predictedSpeed = 0;
	/**
	 * Highest satellite-based smoothed speed of the trip in m/s, mirrored to
	 * KEY_CURRENT_TRIP_PEAK_SPEED_MPS by executePeriodicRoutine and tripEndRoutine.
	 */
	private float peakTripSpeed = 0;

	/**
	 * Holds one speeding episode at a time; startTime 0 means none is open.
	 */
	private SpeedingParameters speedingParameters = new SpeedingParameters();
	/**
	 * Holds the open idling period; startTime 0 means the vehicle is not idling.
	 */
	private IdlingParameters idlingParameters = new IdlingParameters();
	/**
	 * Hard acceleration or hard brake event still being built from consecutive points; it is
	 * passed to SensorTripDetector.confirmEvent once it ends or an event of the other type begins.
	 */
	private TripEvent activeEvent;

	/**
	 * Optional receiver of trip callbacks; each use is guarded by a null check, and
	 * releaseResources clears it.
	 */
	private TripRecordSink listener;

	/**
	 * Built and connected in initialize; onConnected then requests activity updates through it.
	 */
	private GoogleApiClient apiClient;

	// Guards the trip and event routines.
	private static final Object LOCK = new Object();

	/**
	 * Keeps the application context rather than the caller's context in the static field.
	 */
	private MophoClient(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Creates a trip event of the given type for the current trip
	 *
	 * @param eventTypeId
	 * @param ignitionState
	 * @param crumbTime
	 * @param location
	 *
	 * @return the new trip event data object
	 */
	private TripEvent createEvent(int eventTypeId, int ignitionState, long crumbTime, Location location) {
		// Fills the fields shared by every event. tripNumber is the stored trip start in
		// milliseconds divided by 1000 and cast to int, so a start of 1234567 ms gives 1234, and
		// with no trip stored the default of -1 gives 0. With a null location, lat and lng are not
		// set. The beacon id is the value last stored by setBeaconId.
		TripEvent event = new TripEvent();
		event.deviceId = getDeviceId();
		event.beaconId = PreferenceStore.getInstance().getString("KEY_BEACON_ID", null);
		event.tripNumber = (int)  (PreferenceStore.getInstance().getLong("KEY_LATEST_TRIP_START_TIMESTAMP", -1L) / 1000);
		event.eventType = MessageType.labelForCode(eventTypeId);
		event.eventTypeId = eventTypeId;
		if (location != null) {
			event.lat = location.getLatitude();
			event.lng = location.getLongitude();
		}
		event.timeOffset = MophoUtils.getTimeZoneOffsetMinutes();
		event.tripState = ignitionState;
		event.crumbCreatedAt = crumbTime;
		event.fixQuality = 0;
		return event;
	}

	/**
	 * Private Method to retrieve polyline in trip data object related to the current trip
	 *
	 * @param startTime
	 * @param endTime
	 *
	 * @return the polyline
	 */
	@SuppressWarnings("unchecked")
	private String getPolyLine(long startTime, long endTime) {
		// Returns null unless KEY_IS_DRIVING is set; tripEndRoutine calls it before clearing that
		// flag. The query takes this device's GpsRecord rows whose TIME lies between the two
		// bounds, both included, in time order, and the result is null when there are none.
		String polyLine = null;
		if (!PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false))
			return null;

		SseLogger.debug("MophoClient", "getPolyLine startTime " + startTime);
		SseLogger.debug("MophoClient", "getPolyLine endTime " + endTime);

		// A null device id ends up as the text null inside the literal, because string
		// concatenation turns null into that word.
		String serialNum = getDeviceId();
		// Quotes are doubled so the device id stays inside the SQL string literal
		String whereClause = "SERIAL_NUM='" + (serialNum == null ? null : serialNum.replace("'", "''")) +
				"' AND TIME BETWEEN " + startTime +
				" AND " + endTime;
		List<GpsRecord> gpsDataList = DatabaseConfig.getInstance().query(GpsRecord.class, whereClause, "TIME ASC");
		if (gpsDataList != null) {
			SseLogger.debug("MophoClient", "getPolyLine gpsDataList size " + gpsDataList.size());
			List<LatLng> latLngList = new ArrayList<>();
			for (GpsRecord gpsRecord : gpsDataList)
				latLngList.add(new LatLng(gpsRecord.latitude, gpsRecord.longitude));
			if (latLngList.size() > 0)
				polyLine = PolylineEncoder.encode(latLngList);
		}
		SseLogger.debug("MophoClient", "getPolyLine polyLine " + polyLine);
		return polyLine;
	}

	/**
	 * Sole writer of predictedSpeed, so the listener sees every change, including the resets to 0
	 * when GPS listeners are dropped.
	 */
	private void updatePredictedSpeed(float predictedSpeed) {
		this.predictedSpeed = predictedSpeed;
		if (listener != null)
			listener.onSpeedUpdated(predictedSpeed);
	}
	
	/**
	 * Starts the EventUploadTask service with this device's id and the upper crumb timestamp;
	 * tripUploadRoutine decides when this runs.
	 */
	private void startEventUploadTask(long eventUploadUpperTimestamp){
		Intent eventUploadIntent = new Intent(appContext, EventUploadTask.class);
		eventUploadIntent.putExtra("KEY_ARG_DEVICE_ID", getDeviceId());
		eventUploadIntent.putExtra("KEY_ARG_EVENT_UPLOAD_UPPER_TIMESTAMP", eventUploadUpperTimestamp);
		
		appContext.startService(eventUploadIntent);
	}

	/**
	 * Rows written here are what getPolyLine reads at the trip end; tripStartRoutine deletes them
	 * when a new, unstitched trip begins. The bearing is stored as course over ground.
	 */
	private void saveGpsPoint(Location location) {
		synchronized (LOCK) {
			GpsRecord gpsData = new GpsRecord();
			gpsData.timestamp = location.getTime();
			gpsData.serialNum = getDeviceId();
			gpsData.latitude = location.getLatitude();
			gpsData.longitude = location.getLongitude();
			gpsData.courseOverGround = location.getBearing();
			DatabaseConfig.getInstance().insert(gpsData);
		}
	}

	/**
	 * Writes an IDLING event spanning idlingStartTime to crumbCreatedAt and tells the listener. It
	 * then finds the GPS_MESSAGE events created strictly between those two times and rewrites each
	 * with the idling state and speed 0 before inserting it again. Called from onGpsPointReceived
	 * when idling ends and from tripStartRoutine when a stitched trip resumes after idling.
	 */
	private void idlingEventRoutine(Location location, long idlingStartTime, long crumbCreatedAt,
			int idlingTimeInSeconds) {
		synchronized (LOCK) {
			TripEvent event = createEvent(MessageType.IDLING.code, IgnitionState.IDLING.value, crumbCreatedAt, location);
			event.eventDuration = idlingTimeInSeconds;
			event.eventStartTime = idlingStartTime;
			if (listener != null)
				listener.onIdlingEnded(event.crumbCreatedAt, event.eventDuration);
			DatabaseConfig.getInstance().insert(event);

			// Updating ignition state of the gps events to idling in this period sent during idling
			ArrayList<TripEvent> iidlingGpsEvents = DatabaseConfig.getInstance().find(
					TripEvent.class,
					"eventTypeId=" + MessageType.GPS_MESSAGE.code + " AND crumbCreatedAt > " +
							event.eventStartTime +
							" AND crumbCreatedAt < " + event.crumbCreatedAt);
			SseLogger.info("MophoClient", "idlingEventRoutine iidlingGpsEvents " + iidlingGpsEvents);

			if (iidlingGpsEvents != null && iidlingGpsEvents.size() > 0) {
				SseLogger.info("MophoClient", "idlingEventRoutine iidlingGpsEvents size " +
						iidlingGpsEvents.size());

				for (TripEvent gpsEvent : iidlingGpsEvents) {
					gpsEvent.tripState = IgnitionState.IDLING.value;
					gpsEvent.speed = 0;
					DatabaseConfig.getInstance().insert(gpsEvent);
				}
			}
		}
	}

	/**
	 * Runs after apiClient connects. The broadcast intent uses the action
	 * MOPHO_ACTIVITY_RECOGNITION_ACTION and request code 1303, and releaseResources rebuilds the
	 * same pair to remove the updates; FLAG_CANCEL_CURRENT replaces any earlier pending intent
	 * with that pair.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		SseLogger.info("MophoClient", "onConnected");
		Intent activityRecognitionIntent = new Intent("MOPHO_ACTIVITY_RECOGNITION_ACTION");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 1303,
				activityRecognitionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Activity updates every 5 seconds
		ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
				apiClient, 5000L, pendingIntent);
	}

	/**
	 * Suspension is only logged; nothing here requests activity updates again.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		SseLogger.info("MophoClient", "onConnectionSuspended i " + i);
	}

	/*
	 * Processes every location update: trip start, trip distance, speeding, idling, hard brake and hard
	 * acceleration events and the periodic gps data collection.
	 * The predicted speed is 0.3 of the previous predicted speed plus 0.7 of the new speed.
	 */
	@Override
	public void onGpsPointReceived(Location location) {
		// Locations whose provider name contains fused are treated as fused-provider points and
		// all others as satellite points; the distance, speed and event steps below all branch on
		// that.
		SseLogger.debug("MophoClient", "onGpsPointReceived provider " + location.getProvider());

		if (location.getProvider().contains("fused")) {
			if (currentLocation != null && !currentLocation.getProvider().contains("fused")) {
				// When the source switches from satellite to fused during an ongoing trip,
				// that point can be unstable, so ignore that point from processing
				if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
					float dist = currentLocation.distanceTo(location);
					SseLogger.debug("MophoClient", "onGpsPointReceived gps source switch dist " + dist);
					SseLogger.debug("MophoClient", "onGpsPointReceived gps source switch currentLocation.getSpeed() " +
							currentLocation.getSpeed());
					// dt is in whole seconds because of the integer division, so a gap of 2500 ms
					// gives 2. With a previous speed of 10 m/s, at most 20 m is expected. A switch
					// point 35 m away is dropped, but it still replaces currentLocation, so only
					// that one point is dropped.
					long dt = (location.getTime() - currentLocation.getTime()) / 1000;
					if ((currentLocation.getSpeed() * dt) < dist) {
						SseLogger.debug("MophoClient", "onGpsPointReceived gps source switch rare case outlier");
						currentLocation = location;
						return;
					}
				}
			}
		}
		else {
			// Satellite data is available, so the fused provider is removed unless data collection is due
			if (gpsRequested && !dataCollectionDue) {
				GpsService.getInstance().removeGpsListener(this);
				gpsRequested = false;
			}
		}

		// Runs before isDriving is read below, so the point that starts a trip is already handled
		// as a driving point. A start scheduled from activity updates runs on any point, while a
		// sensor start waits until the smoothed speed from earlier points passes 1.8 m/s.
		if (tripStartScheduled || (sensorTripStartScheduled && predictedSpeed > 1.8f)) {
			tripStartRoutine(location);
			tripStartScheduled = false;
			sensorTripStartScheduled = false;
		}

		boolean isDriving = PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false);
		// On the first point after construction currentLocation is null, so no distance or speed
		// is derived and only the data collection and listener checks below run.
		if (currentLocation != null) {
			long stepTimeDiffMillis = (location.getTime() - currentLocation.getTime());
			double stepTimeDiffInSeconds = stepTimeDiffMillis / 1000.0;
			float deltaDistance = currentLocation.distanceTo(location);

			if (isDriving) {
				// The gps points of the trip are saved to database, they are used for the trip polyline
				saveGpsPoint(location);

				// After a restart during a trip, the distance from the location saved before the restart is added
				if (serviceRestartedWithActiveTrip) {
					String currentTripLatlngBeforeServiceCrash = PreferenceStore.getInstance().getString(
							"KEY_CURRENT_TRIP_LAT_LNG_BEFORE_SERVICE_CRASH", "");
					SseLogger.debug("MophoClient", "onGpsPointReceived called " +
							"isServiceRestartedWithActiveTrip prevLatLng " +
							currentTripLatlngBeforeServiceCrash);
					if (!TextUtils.isEmpty(currentTripLatlngBeforeServiceCrash)) {
						String[] latLng = currentTripLatlngBeforeServiceCrash.split(",");
						if (latLng != null && latLng.length == 2 && !TextUtils.isEmpty(latLng[0]) &&
								!TextUtils.isEmpty(latLng[1])) {
							try {
								double oldDistance = MophoUtils.haversineMeters(
										Double.parseDouble(latLng[0]), Double
												.parseDouble(latLng[1]),
										currentLocation
												.getLatitude(),
										currentLocation
												.getLongitude());
								SseLogger.debug("MophoClient", "onGpsPointReceived called " +
										"isServiceRestartedWithActiveTrip oldDistance " +
										oldDistance);
								tripDistance = (float) (oldDistance + tripDistance);
							} catch (NumberFormatException e) {
								SseLogger.error("MophoClient",
										" Error reading location before crash " + e.getMessage());
							}
						}
					}
					// The distance before the restart is added only once
					serviceRestartedWithActiveTrip = false;
				}

				// Every driving point adds its straight-line step, whether it came from the fused
				// provider or the satellites; only the event detection below is limited to
				// satellite points.
				tripDistance = tripDistance + deltaDistance;
				SseLogger.debug("MophoClient", "onGpsPointReceived distance " + tripDistance);

				// Processing Trip Events
				// Only satellite data is used, not the fused location provider
				if (!gpsRequested && !currentLocation.getProvider().contains("fused")) {
					// Example: a previous predicted speed of 10 m/s and a reported speed of 20 m/s
					// give 3 + 14 = 17 m/s. The comparisons below use predictedSpeed as the
					// previous value, which updatePredictedSpeed replaces only at the end of this
					// block.
					float currPredictedSpeed = (predictedSpeed * 0.3f) + ((location.getSpeed() * 0.7f));

					// Reading trip peak speed
					if (peakTripSpeed < currPredictedSpeed) {
						peakTripSpeed = currPredictedSpeed;
						SseLogger.debug("MophoClient", "onGpsPointReceived peakTripSpeed " + peakTripSpeed);
					}

					SseLogger.debug("MophoClient", "onGpsPointReceived speedingParameters.startTime " +
							speedingParameters.startTime);
					SseLogger.debug("MophoClient", "onGpsPointReceived currPredictedSpeed " +
							currPredictedSpeed);
					SseLogger.debug("MophoClient", "onGpsPointReceived " +
							"current speeding Threshold " +
							PreferenceStore.getInstance().getFloat("KEY_SPEEDING_THRESHOLD_MPS", 16.67f));

					// A gap of more than 30000 ms between satellite points drops any open speeding
					// or idling episode, so their durations are not stretched over the missing
					// time.
					if ((location.getTime() - currentLocation.getTime()) > 30000) {
						SseLogger.debug("MophoClient",
								"onGpsPointReceived resetting speeding and idling parameters because of sparse gps points" +
										" duration millis " + (location.getTime() - currentLocation.getTime()));
						speedingParameters.reset();
						idlingParameters.reset();
					}

					// The threshold defaults to 16.67 m/s when KEY_SPEEDING_THRESHOLD_MPS is
					// unset. The first point above it opens an episode; later points extend
					// duration, distance and maximum, and from a duration of 5 s onward
					// onSpeedingStarted is called again on each such point with the original start
					// time.
					if (currPredictedSpeed >
							PreferenceStore.getInstance().getFloat("KEY_SPEEDING_THRESHOLD_MPS", 16.67f)) {
						if (speedingParameters.startTime == 0) {
							SseLogger.debug("MophoClient",
									"onGpsPointReceived intialize speeding event parameters");
							speedingParameters.startTime = location.getTime();
							speedingParameters.duration = 0;
							speedingParameters.distance = 0;
							speedingParameters.lastLocation = location;
							speedingParameters.startLocation = location;
							speedingParameters.maxSpeed = currPredictedSpeed;
						}
						else {
							SseLogger.info("MophoClient", "onGpsPointReceived ongoignspeedingevent");
							speedingParameters.duration = (int) ((location.getTime() -
									speedingParameters.startTime) / 1000);
							speedingParameters.distance = speedingParameters.distance +
									speedingParameters.lastLocation.distanceTo(location);
							speedingParameters.lastLocation = location;
							if (currPredictedSpeed > speedingParameters.maxSpeed)
								speedingParameters.maxSpeed = currPredictedSpeed;
							if (speedingParameters.duration >= 5) {
								if (listener != null) {
									listener.onSpeedingStarted(speedingParameters.startTime,
											PreferenceStore.getInstance().getFloat(
													"KEY_SPEEDING_THRESHOLD_MPS", 16.67f));
								}
							}
						}
					}
					else if (speedingParameters.startTime > 0) {
						// An episode shorter than 5 s is dropped as soon as the speed falls below
						// the threshold. A longer one is kept while the speed stays at or above
						// 15.8365 m/s, and below that it is closed as follows.
						SseLogger.info("MophoClient", "onGpsPointReceived speedingParameters.duration " +
								speedingParameters.duration);
						// Speed is below the threshold. A speeding of 5 seconds or more goes on while the speed
						// stays above the lower threshold
						if (speedingParameters.duration >= 5) {
							if (currPredictedSpeed >= 15.8365f) {
								SseLogger.info("MophoClient",
										"onGpsPointReceived ongoignspeedingevent " +
												"SPEEDING_LOWER_THRESHOLD");
								speedingParameters.duration = (int) (
										(location.getTime() -
												speedingParameters.startTime)
												/ 1000);
								speedingParameters.distance = speedingParameters.distance +
										speedingParameters.lastLocation.distanceTo(location);
								speedingParameters.lastLocation = location;
								if (currPredictedSpeed > speedingParameters.maxSpeed)
									speedingParameters.maxSpeed = currPredictedSpeed;
								if (listener != null) {
									listener.onSpeedingStarted(speedingParameters.startTime,
											PreferenceStore.getInstance()
													.getFloat(
															"KEY_SPEEDING_THRESHOLD_MPS",
															16.67f));
								}
							}
							else {
								SseLogger.info("MophoClient",
										"onGpsPointReceived ongoignspeedingevent BELOW_LOWER_THRESHOLD");
								SseLogger.info("MophoClient",
										"onGpsPointReceived " +
												"speedingParameters.timeStampSinceLowerThreshold " +
												speedingParameters.lowerThresholdTimestamp);
								// The speeding event is reported once the speed stays below the lower threshold
								if (speedingParameters.lowerThresholdTimestamp > 0) {
									speedingParameters.duration = (int) (
											(location.getTime() -
													speedingParameters.startTime) /
													1000);
									speedingParameters.distance =
											speedingParameters.distance +
													speedingParameters.lastLocation.distanceTo(
															location);
									speedingParameters.lastLocation = location;
									// The first point under the lower threshold only records
									// lowerThresholdTimestamp; the event is written by the first
									// later point more than 5000 ms after it. For example, after
									// dropping below at time t and staying below, a point at t +
									// 4000 ms keeps the episode open and one at t + 6000 ms closes
									// it.
									if ((location.getTime() -
											speedingParameters.lowerThresholdTimestamp) > 5000) {
										SseLogger.info("MophoClient",
												"onGpsPointReceived intialize speeding Trip event");
										// initialize Trip Event Parameters and insert into DB
										TripEvent overSpeedEvent = createEvent(
												MessageType.OVER_SPEED.code,
												IgnitionState.IGNITION_ON.value,
												System.currentTimeMillis(),
												location);
										// Speeds are stored in km/h. The average is distance over
										// duration: 300 m over 15 s is 20 m/s, stored as 72. The
										// duration is at least 5 here, so the division is by a
										// positive number. The average comes from positions and
										// the maximum from smoothed speeds, so the average can
										// exceed the maximum, and the next lines raise the maximum
										// to match.
										overSpeedEvent.maxSpeed = (int) (
												speedingParameters.maxSpeed * 3.6);
										overSpeedEvent.avgSpeed = (int) ((speedingParameters.distance /
												speedingParameters.duration) * 3.6);
										if (overSpeedEvent.avgSpeed > overSpeedEvent.maxSpeed)
											overSpeedEvent.maxSpeed = overSpeedEvent.avgSpeed;
										overSpeedEvent.eventDuration = speedingParameters.duration;
										overSpeedEvent.eventStartTime = speedingParameters.startTime;
										// Stored in kilometers, like the trip distance of the
										// other events.
										overSpeedEvent.tripDistance = speedingParameters.distance / 1000f;
										overSpeedEvent.eventStartLat = speedingParameters.startLocation
												.getLatitude();
										overSpeedEvent.eventStartLng = speedingParameters.startLocation
												.getLongitude();
										DatabaseConfig.getInstance().insert(overSpeedEvent);
										// Per-trip totals that tripEndRoutine copies into the
										// TRIP_END event; tripStartRoutine zeroes them for a new
										// trip.
										PreferenceStore.getInstance().put(
												"KEY_OVER_SPEEDING_COUNT",
												PreferenceStore.getInstance().getInt(
														"KEY_OVER_SPEEDING_COUNT", 0) + 1);
										PreferenceStore.getInstance().put(
												"KEY_TRIP_SPEEDING_DURATION_SECS",
												PreferenceStore.getInstance().getInt(
														"KEY_TRIP_SPEEDING_DURATION_SECS", 0) +
														overSpeedEvent.eventDuration);

										if (listener != null)
											listener.onSpeedingEnded(overSpeedEvent.crumbCreatedAt,
													speedingParameters.duration,
													overSpeedEvent.tripDistance,
													(float) overSpeedEvent.maxSpeed);
										// Reset before the forced upload, so the next point above
										// the threshold opens a fresh episode.
										speedingParameters.reset();
										tripUploadRoutine(System.currentTimeMillis(), true);
									}
								}
								else {
									speedingParameters.lowerThresholdTimestamp = location.getTime();
								}
							}
						}
						else {
							SseLogger.info("MophoClient",
									"onGpsPointReceived speedingParameters duration less so reset");
							speedingParameters.reset();
						}
					}

					// Idling uses two thresholds: below 1 m/s opens or continues the period, above
					// 2 m/s closes it, and speeds in between change nothing. onIdlingStarted is
					// called on each point once the period exceeds the configured minutes.
					if (currPredictedSpeed < 1) {
						SseLogger.info("MophoClient", "onGpsPointReceived idlingParameters.startTime " +
								idlingParameters.startTime);
						if (idlingParameters.startTime == 0) {
							SseLogger.info("MophoClient",
									"onGpsPointReceived idlingParameters initialization");
							idlingParameters.startTime = location.getTime();
							idlingParameters.startLocation = location;
						}
						else {
							SseLogger.info("MophoClient",
									"onGpsPointReceived idlingParameters event continued");
							int idlingDurationInSec = (int) ((location.getTime() -
									idlingParameters.startTime) / 1000);
							// The threshold is in minutes (default TrackingConfig.defaultIdlingThresholdMins),
							// times 60. For example, 3 gives 180 s.
							if (idlingDurationInSec >
									PreferenceStore.getInstance().getInt(
											"KEY_IDLING_EVENT_THRESHOLD_MINS",
											TrackingConfig.defaultIdlingThresholdMins) * 60) {
								if (listener != null)
									listener.onIdlingStarted(idlingParameters.startTime);
							}

						}
					}
					else if (idlingParameters.startTime > 0 && currPredictedSpeed > 2.0f) {
						SseLogger.info("MophoClient",
								"onGpsPointReceived idling ended idlingParameters.startTime " +
										idlingParameters.startTime);

						// Example with a 3-minute setting: 200 s of idling exceeds 180 s, so an
						// IDLING event is written and uploaded, and the same 200 s is then added
						// to KEY_TRIP_IDLING_DURATION_SECONDS by the next check, which uses the
						// local duration and so still runs after the reset. A 4 s stop is neither
						// written nor added, and the period stays open.
						int idlingDurationInSec = (int) ((location.getTime() - idlingParameters.startTime) /
								1000);
						SseLogger.info("MophoClient", "onGpsPointReceived idling ended idlingDurationInSec " +
								idlingDurationInSec);
						if (idlingDurationInSec > PreferenceStore.getInstance()
								.getInt("KEY_IDLING_EVENT_THRESHOLD_MINS", TrackingConfig.defaultIdlingThresholdMins) * 60) {
							SseLogger.info("MophoClient", "onGpsPointReceived idling event triggered");
							idlingEventRoutine(location, idlingParameters.startTime,
									System.currentTimeMillis(), idlingDurationInSec);
							idlingParameters.reset();
							tripUploadRoutine(System.currentTimeMillis(), true);
						}

						if (idlingDurationInSec > 5) {
							SseLogger.info("MophoClient", "onGpsPointReceived idling trip time " +
									"idlingDurationInSec " + idlingDurationInSec);
							PreferenceStore.getInstance().put("KEY_TRIP_IDLING_DURATION_SECONDS",
									PreferenceStore.getInstance().getInt(
											"KEY_TRIP_IDLING_DURATION_SECONDS", 0) + idlingDurationInSec);
							idlingParameters.reset();
						}
					}

					// Checking events boolean
					boolean isParametersValid = true;
					// Hard brake and hard acceleration are only computed for points about 1 second apart
					if (stepTimeDiffInSeconds < 0.8 || stepTimeDiffInSeconds > 1.5) {
						isParametersValid = false;
						SseLogger.debug("MophoClient", "onGpsPointReceived isParametersValid false");
					}

					// Ignoring bad GPS points
					if (location.getAccuracy() > TrackingConfig.maxEventAccuracyMeters) {
						SseLogger.debug("MophoClient", "onGpsPointReceived bad accuracy to trigger events " +
								location.getAccuracy());
						isParametersValid = false;
					}

					// A reported speed of 0 on either point also disables hard brake and hard
					// acceleration detection for this step.
					if (currentLocation.getSpeed() < 0.001 || location.getSpeed() < 0.001) {
						SseLogger.debug("MophoClient", "onGpsPointReceived" +
								" initial speed reported is 0, which can be an error data from satellite");
						isParametersValid = false;
					}

					// Change of smoothed speed per second, rounded to two decimals. Going from 10
					// to 14 m/s over 1.0 s gives 4.0, above 3.0, so a hard acceleration opens;
					// going from 12 to 9 m/s gives -3.0, a hard brake because it is below -2.8 and
					// the previous speed exceeds 7.3 m/s. Stored rates and speeds are multiplied
					// by 3.6 into km/h.
					double speedDiffPerSec = (currPredictedSpeed - predictedSpeed)
							/ stepTimeDiffInSeconds;
					// rounding speed diff per sec
					speedDiffPerSec = Math.round(speedDiffPerSec * 100) / 100.0;
					SseLogger.info("MophoClient", "onGpsPointReceived stepTimeDiffInSeconds " +
							stepTimeDiffInSeconds);
					SseLogger.info("MophoClient", "onGpsPointReceived speedDiffPerSec " + speedDiffPerSec);
					SseLogger.info("MophoClient", "onGpsPointReceived activeEvent " + activeEvent);

					// When the step is not valid, neither event branch runs, so an open
					// activeEvent falls through to the last branch and is reported; a single
					// unusable point therefore ends the event.
					if (isParametersValid
							&& speedDiffPerSec > 3.0) {
						// Hard acceleration event triggering
						if (activeEvent == null) {
							// New Event
							activeEvent = createEvent(MessageType.HARD_ACCELERATION.code,
									IgnitionState.IGNITION_ON.value, currentLocation.getTime(), currentLocation);
							activeEvent.initialSpeed = (int) (predictedSpeed * 3.6);
							activeEvent.speedChangeRate = (int) (speedDiffPerSec * 3.6);
						}
						else if (activeEvent.eventTypeId == MessageType.HARD_ACCELERATION.code) {
							// Previous Hard Acceleration Event is ongoing, so just update it
							activeEvent.eventDuration =
									(int) ((location.getTime() - activeEvent.crumbCreatedAt) / 1000);
							// An ongoing event keeps its start crumb time and the largest rate
							// seen, and its duration is measured up to the new point.
							if (speedDiffPerSec * 3.6 > activeEvent.speedChangeRate)
								activeEvent.speedChangeRate = (int) (speedDiffPerSec * 3.6);
						}
						else {
							// Previous Event is of another type, so report it and start a new one
							activeEvent.finalSpeed = (int) (predictedSpeed * 3.6);
							// The event being closed ends at the previous point, with finalSpeed
							// taken from the previous smoothed speed, and the new event starts at
							// that same previous point.
							activeEvent.eventDuration =
									(int) ((currentLocation.getTime() - activeEvent.crumbCreatedAt) / 1000);
							SensorTripDetector.getInstance(MophoClient.getAppContext()).confirmEvent(activeEvent, listener);
							activeEvent = createEvent(MessageType.HARD_ACCELERATION.code,
									IgnitionState.IGNITION_ON.value, currentLocation.getTime(), currentLocation);
							activeEvent.initialSpeed = (int) (predictedSpeed * 3.6);
							activeEvent.speedChangeRate = (int) (speedDiffPerSec * 3.6);
						}
					}
					else if (isParametersValid && speedDiffPerSec < -2.8f &&
							predictedSpeed > 7.3f) {
						// Hard Brake Event triggering
						if (activeEvent == null) {
							// New Event
							activeEvent = createEvent(MessageType.HARD_BRAKE.code,
									IgnitionState.IGNITION_ON.value, currentLocation.getTime(), currentLocation);
							activeEvent.initialSpeed = (int) (predictedSpeed * 3.6);
							activeEvent.speedChangeRate = (int) (Math.abs(speedDiffPerSec) * 3.6);
						}
						else if (activeEvent.eventTypeId == MessageType.HARD_BRAKE.code) {
							// Previous Hard Brake Event is ongoing, so just update it
							activeEvent.eventDuration =
									(int) ((location.getTime() - activeEvent.crumbCreatedAt) / 1000);
							if (Math.abs(speedDiffPerSec) * 3.6 > activeEvent.speedChangeRate)
								activeEvent.speedChangeRate = (int) (Math.abs(speedDiffPerSec) * 3.6);
						}
						else {
							// Previous Event is of another type, so report it and start a new one
							activeEvent.finalSpeed = (int) (predictedSpeed * 3.6);
							activeEvent.eventDuration =
									(int) ((currentLocation.getTime() - activeEvent.crumbCreatedAt) / 1000);
							SensorTripDetector.getInstance(MophoClient.getAppContext()).confirmEvent(activeEvent, listener);
							activeEvent = createEvent(MessageType.HARD_BRAKE.code,
									IgnitionState.IGNITION_ON.value, currentLocation.getTime(), currentLocation);
							activeEvent.initialSpeed = (int) (predictedSpeed * 3.6);
							activeEvent.speedChangeRate = (int) (Math.abs(speedDiffPerSec) * 3.6);
						}
					}
					else if (activeEvent != null) {
						// The active event has ended, so report it
						activeEvent.finalSpeed = (int) (predictedSpeed * 3.6);
						// The duration runs from the event's start crumb to the previous point,
						// not to the new one.
						activeEvent.eventDuration = (int) ((currentLocation.getTime() -
								activeEvent.crumbCreatedAt) / 1000);
						SensorTripDetector.getInstance(MophoClient.getAppContext()).confirmEvent(activeEvent, listener);
						SseLogger.info("MophoClient", "onGpsPointReceived reportEvent activeEvent " + activeEvent);
						activeEvent = null;
					}
					// Updated last, so every comparison above used the previous value of
					// predictedSpeed.
					updatePredictedSpeed(currPredictedSpeed);
				}
			}
			else {
				// Not driving and gps on
				if (!gpsRequested) {
					// Not driving, with satellites only: the speed is still smoothed so that a
					// sensor-scheduled start can check its 1.8 m/s limit.
					updatePredictedSpeed((predictedSpeed * 0.3f) + (location.getSpeed() * 0.7f));
					SseLogger.info("MophoClient", "onGpsPointReceived when not driving" +
							" predictedSpeed " + predictedSpeed);
				}
			}

			// Fused Provider requested
			if (gpsRequested)
			{
				// The fused provider gives no reliable speed, so predict it using distance and time interval
				// between the location updates
				updatePredictedSpeed((predictedSpeed * 0.3f) +
						((deltaDistance / (float) stepTimeDiffInSeconds)) * 0.7f);
				// The fused speed is step distance over step time: 15 m over 1.5 s gives 10 m/s
				// before smoothing.
				SseLogger.info("MophoClient", "onGpsPointReceived fusedProvider " +
						"predictedSpeed " + predictedSpeed);
			}
		}
		// Every processed point replaces currentLocation. The dropped switch point replaced it above.
		currentLocation = location;

		// The interval is in minutes. While driving it comes from KEY_TRIP_ON_FREQUENCY_MINS
		// (default TrackingConfig.defaultTripOnFrequencyMins), otherwise from KEY_TRIP_OFF_FREQUENCY_MINS
		// (default TrackingConfig.defaultTripOffFrequencyMins). For example, 5 gives 300000 ms.
		int currDataCollectionFreqMins = PreferenceStore.getInstance().getInt(
				isDriving ? "KEY_TRIP_ON_FREQUENCY_MINS" : "KEY_TRIP_OFF_FREQUENCY_MINS",
				isDriving ? TrackingConfig.defaultTripOnFrequencyMins : TrackingConfig.defaultTripOffFrequencyMins);
		long lastDataCollectionTimestamp =
				PreferenceStore.getInstance().getLong("KEY_LAST_DATA_COLLECTION_TIMESTAMP", 0L);
		SseLogger.info("MophoClient", "onGpsPointReceived currDataCollectionFreqMins " +
				currDataCollectionFreqMins);
		SseLogger.info("MophoClient", "onGpsPointReceived lastDataCollectionTimestamp " +
				lastDataCollectionTimestamp);

		// When the interval has passed, one GPS_MESSAGE event is written and the timestamp moves
		// to now, so the next one needs another full interval.
		if ((System.currentTimeMillis() - lastDataCollectionTimestamp) >
				(currDataCollectionFreqMins * 60 * 1000)) {
			long crumbTime = System.currentTimeMillis();
			long tripStartTime = PreferenceStore.getInstance().getLong("KEY_LATEST_TRIP_START_TIMESTAMP", -1L);
			SseLogger.info("MophoClient", "onGpsPointReceived ready to post gpsData crumbTime " + crumbTime);
			TripEvent gpsEvent = createEvent(MessageType.GPS_MESSAGE.code,
					isDriving ? IgnitionState.IGNITION_ON.value : IgnitionState.IGNITION_OFF.value, crumbTime,
					location);
			gpsEvent.courseOverGround = (int) location.getBearing();
			// Only points taken while driving carry trip totals; otherwise the event holds just
			// position, bearing and the ignition-off state.
			if (gpsEvent.tripState != IgnitionState.IGNITION_OFF.value) {
				// saving max speed, avg speed, total distance and idling time of the ongoing trip
				gpsEvent.maxSpeed = (int) (peakTripSpeed * 3.6f);
				// Elapsed time is taken in whole seconds by the long division. Example: 6000 m
				// after 600 s is 10 m/s, stored as 36 km/h.
				gpsEvent.avgSpeed = (int) (
						(tripDistance / ((crumbTime - tripStartTime) / 1000)) * 3.6);
				gpsEvent.tripDistance = tripDistance / 1000f;
				gpsEvent.idleTimeCumulative =
						PreferenceStore.getInstance().getInt("KEY_TRIP_IDLING_DURATION_SECONDS", 0);

				gpsEvent.speed = (int) (predictedSpeed * 3.6);
			}
			DatabaseConfig.getInstance().insert(gpsEvent);

			PreferenceStore.getInstance().put("KEY_LAST_DATA_COLLECTION_TIMESTAMP", crumbTime);
			dataCollectionDue = false;
			// While driving, the upload is not forced, so it runs only once the trip-on interval
			// has passed since the last upload. When not driving, the fused provider is dropped
			// again and the upload is forced.
			if (isDriving) {
				tripUploadRoutine(System.currentTimeMillis(), false);
			}
			else {
				gpsRequested = false;
				GpsService.getInstance().removeGpsListener(this);
				tripUploadRoutine(System.currentTimeMillis(), true);
			}
		}

		// When not driving and activity updates are sparse, the gps listeners are removed unless
		// data collection or a trip start is pending
		if (!isDriving && getAvgActivityTimeGapInMillis() > TrackingConfig.activityGapThresholdMs && !dataCollectionDue &&
				!sensorTripStartScheduled && !tripStartScheduled) {
			// Remove Listeners
			SseLogger.info("MophoClient", "onGpsPointReceived removing gps listeners ");
			// The predicted speed is reset when removeGpsListener on the satellite service returns
			// true, and again when the fused provider was still requested.
			if (GpsSatelliteService.getInstance().removeGpsListener(this)) {
				updatePredictedSpeed(0);
			}
			if (gpsRequested) {
				gpsRequested = false;
				updatePredictedSpeed(0);
				GpsService.getInstance().removeGpsListener(this);
			}
		}
	}

	/**
	 * Connection failure is only logged here.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		SseLogger.info("MophoClient", "onConnectionFailed");
	}

	/**
	 * Starts a new trip or stitches it to the previous trip that ended by idling
	 */
	private void tripStartRoutine(Location location) {
		// Does nothing while a trip is already active, so repeated starts from activity and
		// location updates do not reset it.
		synchronized (LOCK) {
			boolean isDriving = PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false);
			SseLogger.debug("MophoClient", "tripStartRoutine isDriving " + isDriving);
			if (!isDriving) {
				long currentTime = System.currentTimeMillis();
				PreferenceStore.getInstance().put("KEY_IS_DRIVING", true);
				// The pre-trip data collection timestamp lets tripEndRoutine restore it if this
				// trip is later found false, so the off-trip collection schedule continues from
				// before the trip.
				PreferenceStore.getInstance().put("KEY_PRE_TRIP_START_DATA_COLLECTION_TIMESTAMP",
						PreferenceStore.getInstance().getLong("KEY_LAST_DATA_COLLECTION_TIMESTAMP", 0L));
				// Starts the clock that tripEndRoutine checks: a trip ends without being forced
				// only once this timestamp is more than 300000 ms old.
				PreferenceStore.getInstance().put("KEY_LAST_IN_DRIVE_TIMESTAMP", currentTime);
				// Clears any position saved by releaseResources, which belonged to an earlier
				// trip.
				PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_LAT_LNG_BEFORE_SERVICE_CRASH", "");
				long prevTripStartTime = PreferenceStore.getInstance().getLong(
						"KEY_LATEST_TRIP_START_TIMESTAMP", -1L);
				long prevTripEndTime = PreferenceStore.getInstance().getLong(
						"KEY_LATEST_TRIP_END_TIMESTAMP", -1L);
				boolean prevTripIdled = PreferenceStore.getInstance().getBoolean(
						"KEY_IS_LAST_TRIP_ENDED_BY_IDLING", false);
				boolean isStiched = false;

				// Trip stitching: a trip that ended by idling less than 3 minutes ago is continued
				if (prevTripStartTime > 0 && prevTripEndTime > 0 && currentTime - prevTripEndTime < 180000 && prevTripIdled) {
					// Stitching needs exactly one TRIP_END event with the previous trip number;
					// with none or several the new trip starts fresh.
					ArrayList<TripEvent> tripStartEventList = DatabaseConfig.getInstance().find(
							TripEvent.class,
							"tripNumber=" + (int) (prevTripStartTime / 1000) + " AND eventTypeId=" +
									MessageType.TRIP_END.code
							);
					if (tripStartEventList != null && tripStartEventList.size() == 1) {
						// The distance continues from the previous trip
						TripEvent prevTripEndEvent = tripStartEventList.get(0);
						// TRIP_END stores kilometers, so the previous distance is converted back
						// to meters; for example 4.2 km becomes 4200 m.
						tripDistance = prevTripEndEvent.tripDistance * 1000;
						SseLogger.info("MophoClient", "tripStartRoutine pre sticth distance " + tripDistance);
						// A latitude or longitude of exactly 0 is treated as having no end
						// position, so no gap distance is added. Without a currentLocation no gap
						// distance is added either.
						if (prevTripEndEvent.lat != 0 && prevTripEndEvent.lng != 0 && currentLocation != null) {
							Location previousLocation = new Location("");
							previousLocation.setLatitude(prevTripEndEvent.lat);
							previousLocation.setLongitude(prevTripEndEvent.lng);
							float distance = previousLocation.distanceTo(currentLocation);
							tripDistance = tripDistance + distance;
							SseLogger.info("MophoClient", "tripStartRoutine" +
									" post sticth distance " + tripDistance);
						}
						SseLogger.info("MophoClient", "tripStartRoutine " +
								"stitched prevTripStartTime " +
								prevTripStartTime);
						// Keeping the previous start timestamp keeps the previous trip number for
						// every new event, and deleting its TRIP_END reopens the trip.
						PreferenceStore.getInstance().put("KEY_LATEST_TRIP_START_TIMESTAMP", prevTripStartTime);
						PreferenceStore.getInstance().put("KEY_LATEST_TRIP_END_TIMESTAMP", -1L);
						PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_DISTANCE_IN_METRES", tripDistance);
						DatabaseConfig.getInstance().delete(TripEvent.class, "tripNumber=? AND eventTypeId=?",
								String.valueOf((int) (prevTripStartTime / 1000)),
								String.valueOf(MessageType.TRIP_END.code));
						isStiched = true;

						// Set by a regular trip end from idlingParameters.startTime. The time from
						// that idling start to now counts as idling: 200 s with a 3-minute setting
						// gives an IDLING event and adds 200 s to the trip total, while 4 s adds
						// nothing.
						long prevTripIdlingStartTime =
								PreferenceStore.getInstance().getLong("KEY_LAST_TRIP_IDLING_START_TIMESTAMP", 0L);
						SseLogger.info("MophoClient", "tripStartRoutine " +
								"stitched prevTripIdlingStartTime " +
								prevTripIdlingStartTime);
						if (prevTripIdlingStartTime > 0) {
							long crumbTime = System.currentTimeMillis();
							int idlingDurationInSec = (int) ((crumbTime - prevTripIdlingStartTime) / 1000);

							// Report idling event
							if (idlingDurationInSec > (PreferenceStore.getInstance()
									.getInt("KEY_IDLING_EVENT_THRESHOLD_MINS", TrackingConfig.defaultIdlingThresholdMins) * 60)) {
								SseLogger.info("MophoClient", "tripStartRoutine stitched idling crumbTime " +
										crumbTime);
								idlingEventRoutine(location, prevTripIdlingStartTime, crumbTime, idlingDurationInSec);
							}

							if (idlingDurationInSec > 5) {
								SseLogger.info("MophoClient", "onGpsPointReceived idling trip time " +
										"idlingDurationInSec " + idlingDurationInSec);
								PreferenceStore.getInstance().put("KEY_TRIP_IDLING_DURATION_SECONDS",
										PreferenceStore.getInstance().getInt(
												"KEY_TRIP_IDLING_DURATION_SECONDS", 0) + idlingDurationInSec);
							}
						}
					} else {
						// The previous trip will not be resumed, so the stitch wait flag is
						// cleared.
						PreferenceStore.getInstance().put("KEY_IS_WAITING_FOR_TRIP_STITCH", false);
					}
				} else {
					PreferenceStore.getInstance().put("KEY_IS_WAITING_FOR_TRIP_STITCH", false);
				}
				SseLogger.info("MophoClient", "tripStartRoutine isStiched " + isStiched);
				// A new trip: distance, peak speed and every per-trip counter start from zero, the
				// start timestamp becomes the trip number, and the GpsRecord rows are deleted with
				// no filter so the polyline covers only this trip.
				if (!isStiched) {
					long startTripTime = currentTime;
					SseLogger.info("MophoClient", "tripStartRoutine isStiched startTripTime " + startTripTime);
					// Actual New Trip Start
					tripDistance = 0f;
					peakTripSpeed = 0f;
					PreferenceStore.getInstance().put("KEY_LATEST_TRIP_START_TIMESTAMP", startTripTime);
					PreferenceStore.getInstance().put("KEY_LATEST_TRIP_END_TIMESTAMP", -1L);
					PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_DISTANCE_IN_METRES", 0f);
					PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", 0f);
					PreferenceStore.getInstance().put("KEY_TRIP_DRIVING_ACTIVITY_COUNT", 0);
					PreferenceStore.getInstance().put("KEY_TRIP_TOTAL_ACTIVITY_COUNT", 0);
					PreferenceStore.getInstance().put("KEY_IS_VERIFIED_TRIP", false);
					PreferenceStore.getInstance().put("KEY_TRIP_IDLING_DURATION_SECONDS", 0);
					PreferenceStore.getInstance().put("KEY_TRIP_SPEEDING_DURATION_SECS", 0);
					PreferenceStore.getInstance().put("KEY_HARD_BRAKING_COUNT", 0);
					PreferenceStore.getInstance().put("KEY_HARD_ACCELERATION_COUNT", 0);
					PreferenceStore.getInstance().put("KEY_OVER_SPEEDING_COUNT", 0);
					PreferenceStore.getInstance().put("KEY_LAST_TRIP_IDLING_START_TIMESTAMP", 0L);
					// Deleting previous GpsData
					DatabaseConfig.getInstance().delete(GpsRecord.class, null);

					// This TRIP_START event is what tripEndRoutine looks up to find where a false
					// trip's events begin.
					TripEvent event = createEvent(MessageType.TRIP_START.code,
							IgnitionState.IGNITION_ON.value, currentTime, location);
					DatabaseConfig.getInstance().insert(event);


					tripUploadRoutine(currentTime - 1, true);
				}
			}
		}
	}

	/**
	 * Returns the single instance, creating it and setting up the database on the first call
	 *  
	 * @param ctx
	 *            : The application's context
	 */
	public static MophoClient getInstance(Context ctx) {
		// The first call also registers the database setup with DatabaseConfig and builds the
		// database through getInstance.
		if (instance == null) {
			instance = new MophoClient(ctx);

			DatabaseConfig.register(new DatabaseConfigSetup());
			DatabaseConfig.getInstance();
		}
		return instance;
	}

	/**
	 * To determine the trip routine once trip is ended
	 */
	private void tripEndRoutine(boolean isForcedEnd) {
		// Acts only while driving; it is reached both for forced ends and from regular activity
		// and sensor checks.
		synchronized (LOCK) {
			boolean isDriving = PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false);
			long currentTime = System.currentTimeMillis();

			SseLogger.debug("MophoClient", "tripEndRoutine isDriving " + isDriving);
			SseLogger.debug("MophoClient", "tripEndRoutine currentTime " + currentTime);

			if (isDriving) {
				long prevTimeStamp = PreferenceStore.getInstance().getLong(
						"KEY_LAST_IN_DRIVE_TIMESTAMP", -1L);
				SseLogger.debug("MophoClient", "tripEndRoutine prevTimeStamp " + prevTimeStamp);
				SseLogger.debug("MophoClient", "tripEndRoutine isForcedEnd " + isForcedEnd);
				
				// The trip ends when the last in drive update is older than 5 minutes or the end is forced
				if (prevTimeStamp > 0 && ((currentTime - prevTimeStamp) > 300000 || isForcedEnd)) {
					int tripStartTimestampSec = (int) (PreferenceStore.getInstance().getLong(
							"KEY_LATEST_TRIP_START_TIMESTAMP", -1L) / 1000);
					ArrayList<TripEvent> tripStartEventList = DatabaseConfig.getInstance().find(
							TripEvent.class,
							"tripNumber = " + tripStartTimestampSec + " AND eventTypeId=" +
									MessageType.TRIP_START.code
							);

					boolean isVerifiedTrip = PreferenceStore.getInstance().getBoolean("KEY_IS_VERIFIED_TRIP", false);
					// A forced end of a trip not yet verified still gets one status check; if it
					// passes, onTripStarted is sent first so the listener sees a start before the
					// end.
					if (isForcedEnd && !isVerifiedTrip &&
							getTripStatus().getValue() == TripStatus.TRUE_TRIP.getValue()) {
						if (listener != null)
							listener.onTripStarted(PreferenceStore.getInstance().getLong(
											"KEY_LATEST_TRIP_START_TIMESTAMP", -1L),
									(int) (PreferenceStore.getInstance().getLong(
											"KEY_LATEST_TRIP_START_TIMESTAMP", -1L) / 1000));
						PreferenceStore.getInstance().put("KEY_IS_VERIFIED_TRIP", true);
						isVerifiedTrip = true;
					}
					SseLogger.debug("MophoClient", "tripEndRoutine isVerifiedTrip " + isVerifiedTrip);

					boolean isTripEndedByIdling;
					// This branch takes the first TRIP_START event for the current trip number, or the
					// trip start time when there is none. Every TripEvent with a crumb time at
					// or after that start is deleted.
					if (!isVerifiedTrip) {
						// Deleting the false trip and its events
						TripEvent event = !tripStartEventList.isEmpty() ? tripStartEventList.get(0) : createEvent(MessageType.TRIP_START.code, IgnitionState.IGNITION_ON.value, PreferenceStore.getInstance().getLong("KEY_LATEST_TRIP_START_TIMESTAMP", -1L), null);

						SseLogger.debug(
								"MophoClient",
								"tripEndRoutine delete false trip tripStartEvent.crumbCreatedAt " +
										event.crumbCreatedAt);

						// Removes the false trip's events. The data collection timestamp saved at
						// trip start is then restored and the end timestamp set to -1, so a later
						// trip start cannot stitch to this one.
						DatabaseConfig.getInstance().delete(TripEvent.class,
								"crumbCreatedAt >= " +
										event.crumbCreatedAt
								);
						// Restore Data Collection Timestamp
						PreferenceStore.getInstance().put("KEY_LAST_DATA_COLLECTION_TIMESTAMP",
								PreferenceStore.getInstance().getLong("KEY_PRE_TRIP_START_DATA_COLLECTION_TIMESTAMP", 0L));
						PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", 0f);
						PreferenceStore.getInstance().put(
								"KEY_LATEST_TRIP_END_TIMESTAMP", -1L);
						PreferenceStore.getInstance().put(
								"KEY_CURRENT_TRIP_DISTANCE_IN_METRES", 0f);
						tripDistance = 0f;
						peakTripSpeed = 0f;
						isTripEndedByIdling = true;

					} else {
						// Keeps the larger of the saved and in-memory peaks, which then gives
						// maxSpeed below.
						float tripPeakSpeed = PreferenceStore.getInstance().getFloat("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", 0f);
						if (peakTripSpeed > tripPeakSpeed)
							PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", peakTripSpeed);

						// The end position is the last known location; when there is none the
						// event has no position set, and a later stitch adds no gap distance.
						TripEvent event = createEvent(MessageType.TRIP_END.code,
								IgnitionState.IGNITION_OFF.value, currentTime,
								currentLocation);
						event.tripDistance = tripDistance / 1000f;
						// The duration runs from the stored trip start, which for a stitched trip
						// is the first trip's start.
						event.eventDuration = (int) (
								(currentTime -
										PreferenceStore.getInstance().getLong(
												"KEY_LATEST_TRIP_START_TIMESTAMP", 0L)) / 1000);
						event.hardBrakeCount = PreferenceStore.getInstance().getInt(
								"KEY_HARD_BRAKING_COUNT", 0);
						event.hardAccelCount = PreferenceStore.getInstance().getInt(
								"KEY_HARD_ACCELERATION_COUNT", 0);
						event.overspeedCount = PreferenceStore.getInstance().getInt(
								"KEY_OVER_SPEEDING_COUNT", 0);
						event.idleTimeCumulative = PreferenceStore.getInstance().getInt(
								"KEY_TRIP_IDLING_DURATION_SECONDS", 0);
						event.overspeedDuration = PreferenceStore.getInstance().getInt(
								"KEY_TRIP_SPEEDING_DURATION_SECS", 0);
						event.maxSpeed = (int) (PreferenceStore.getInstance().getFloat(
								"KEY_CURRENT_TRIP_PEAK_SPEED_MPS", 0f) * 3.6f);
						// Average speed in km/h is kilometers over hours: 12 km in 1200 s is 12 /
						// 0.333 = 36 km/h.
						event.avgSpeed = (int)( event.tripDistance / ((float) event.eventDuration/3600.0f));
						// Getting PolyLine
						event.tripPolyline =
								getPolyLine(PreferenceStore.getInstance().getLong(
										"KEY_LATEST_TRIP_START_TIMESTAMP", -1L), event.crumbCreatedAt);
						
						DatabaseConfig.getInstance().insert(event);

						SseLogger.debug("MophoClient", "tripEndRoutine insertToDB success");
						PreferenceStore.getInstance().put(
								"KEY_CURRENT_TRIP_DISTANCE_IN_METRES",
								event.tripDistance * 1000);
						PreferenceStore.getInstance().put("KEY_LATEST_TRIP_END_TIMESTAMP", event.crumbCreatedAt);

						// A forced end is final: the trip is uploaded, onTripEnded is sent and no
						// stitch wait starts. A regular end waits for a stitch instead, leaving
						// the upload and onTripEnded to executePeriodicRoutine once 180000 ms have
						// passed.
						if (isForcedEnd)
						{
							isTripEndedByIdling = true;
							tripUploadRoutine(System.currentTimeMillis(), true);
							PreferenceStore.getInstance().put("KEY_LAST_TRIP_IDLING_START_TIMESTAMP", 0L);

							PreferenceStore.getInstance().put("KEY_IS_DRIVING", false);
							if (listener != null)
								listener.onTripEnded(event.crumbCreatedAt, event.tripNumber, event.tripDistance,
										event.eventDuration);
						}
						else {
							isTripEndedByIdling = true;
							PreferenceStore.getInstance().put("KEY_IS_WAITING_FOR_TRIP_STITCH", true);
							// idlingParameters.startTime is 0 when the vehicle was not idling,
							// which makes tripStartRoutine skip the idling step when stitching.
							PreferenceStore.getInstance().put("KEY_LAST_TRIP_IDLING_START_TIMESTAMP", idlingParameters.startTime);
						}
					}

					PreferenceStore.getInstance().put("KEY_IS_DRIVING", false);
					PreferenceStore.getInstance().put("KEY_LAST_IN_DRIVE_TIMESTAMP", -1L);
					// Only a regular end allows stitching; a forced end stores false here, and
					// tripStartRoutine needs true.
					PreferenceStore.getInstance().put("KEY_IS_LAST_TRIP_ENDED_BY_IDLING", isForcedEnd ? false : isTripEndedByIdling);
					PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_LAT_LNG_BEFORE_SERVICE_CRASH", "");

					// Stopping the GPS Manager
					GpsSatelliteService.getInstance().removeGpsListener(this);
					// Satellite updates are dropped on each trip end; the fused provider stays
					// when a data collection is due.
					updatePredictedSpeed(0f);
					if (gpsRequested && !dataCollectionDue) {
						gpsRequested = false;
						GpsService.getInstance().removeGpsListener(this);
					}

					idlingParameters.reset();
					speedingParameters.reset();
				}
			}
		}
	}

	/**
	 * State of one speeding episode in onGpsPointReceived: start time and place, last point,
	 * distance in meters, duration in seconds, maximum smoothed speed, and the time the speed
	 * first fell below the lower threshold.
	 */
	private class SpeedingParameters {
		public void  reset() {
			SseLogger.info("MophoClient", "SpeedingParameters reset called");
			startTime = 0;
			duration = 0;
			startLocation = null;
			lastLocation = null;
			distance = 0;
			maxSpeed = 0;
			lowerThresholdTimestamp = 0;
		}

		public long startTime = 0;
		public int duration = 0;
		Location startLocation = null;
		Location lastLocation = null;
		float distance = 0;
		float maxSpeed = 0;
		long lowerThresholdTimestamp = 0;
	}

	/**
	 * reset clears only startTime, the one field the checks read; startLocation keeps its last
	 * value.
	 */
	private class IdlingParameters {
		public void reset() {
			SseLogger.info("MophoClient", "IdlingParameters reset called");
			startTime = 0;
		}

		public long startTime = 0;
		Location startLocation;
	}

	public static void setPointingProd(boolean pointingProd) {
		MophoClient.pointingProd = pointingProd;
	}

	/**
	 * Result of getTripStatus; callers compare getValue results.
	 */
	public enum TripStatus {
		INSUFFICIENT_DATA(0), FALSE_TRIP(1), TRUE_TRIP(2);
		private final int value;

		private TripStatus(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}
	}

	/**
	 * Determines whether the ongoing trip is a true trip, a false trip or has insufficient data
	 * 
	 * @return the trip status
	 */
	private TripStatus getTripStatus() {
		// INSUFFICIENT_DATA is returned when no trip is active.
		TripStatus tripState = TripStatus.INSUFFICIENT_DATA;
		if (!PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false))
			return tripState;

		long currentTime = System.currentTimeMillis();
		// Elapsed seconds are truncated by the long division before the float conversion.
		float duration = (currentTime -
				PreferenceStore.getInstance().getLong("KEY_LATEST_TRIP_START_TIMESTAMP", -1L)) / 1000;
		float currentAvgTripSpeedPerSecond = tripDistance / duration;
		SseLogger.debug("MophoClient", "getFalseTripStatus distancePerSec " + currentAvgTripSpeedPerSecond);
		SseLogger.debug("MophoClient", "getFalseTripStatus peakTripSpeed " + peakTripSpeed);

		// With fewer than 5 activity updates in the trip only speeds decide: a peak above 7 m/s
		// together with an average above 2 m/s gives TRUE_TRIP, anything else INSUFFICIENT_DATA.
		if (PreferenceStore.getInstance().getInt("KEY_TRIP_TOTAL_ACTIVITY_COUNT", 1) < 5) {
			tripState = TripStatus.INSUFFICIENT_DATA;
			SseLogger.debug("MophoClient", "getFalseTripStatus activity count not enough");

			// Too few activity updates, the trip is only verified by its speeds
			if (peakTripSpeed > 7.0f &&
					currentAvgTripSpeedPerSecond > 2.0f)
				tripState = TripStatus.TRUE_TRIP;

			return tripState;
		}

		// Percentage of the in vehicle activities among all activities of the trip
		int inDrivePercentage =
				((PreferenceStore.getInstance().getInt("KEY_TRIP_DRIVING_ACTIVITY_COUNT", 0) * 100) /
						PreferenceStore.getInstance().getInt("KEY_TRIP_TOTAL_ACTIVITY_COUNT", 1));
		// Example: 4 in-vehicle updates out of 10 give 40%, and with 6000 m in 1200 s the average
		// is 5 m/s, so the trip is TRUE_TRIP. 20% with a 6 m/s peak gives FALSE_TRIP whatever the
		// average.
		SseLogger.debug("MophoClient", "getFalseTripStatus inDrivePercentage " + inDrivePercentage);

		// A true trip needs an average speed above 2 m/s and either more than 30% in vehicle activities or
		// a peak speed above 7 m/s
		if ((inDrivePercentage > 30 || peakTripSpeed > 7.0f) &&
				currentAvgTripSpeedPerSecond > 2.0f)
			tripState = TripStatus.TRUE_TRIP;
		else
			tripState = TripStatus.FALSE_TRIP;
		return tripState;
	}

	/**
	 * Falls back to the Android ID and saves it when no id was stored; initialize overwrites
	 * KEY_DEVICE_ID with the caller's id.
	 */
	private String getDeviceId() {
		String serialNum = PreferenceStore.getInstance().getString("KEY_DEVICE_ID", null);
		if (serialNum == null) {
			serialNum = getAndroidId();
			PreferenceStore.getInstance().put("KEY_DEVICE_ID", serialNum);
		}
		return serialNum;
	}

	public static Context getAppContext() {
		return appContext;
	}

	private String getAndroidId() {
		return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isPointingProd() {
		return pointingProd;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Returns the URI of the debug data, or null if it is not available.
	 */
	public Uri getDataUri(Context context) {
		// A RuntimeException from DebugDataSender is logged and turned into null.
		try {
			return DebugDataSender.getDebugDataUri(context);
		} catch (RuntimeException e) {
			SseLogger.error("MophoClient", e.getMessage());
			return null;
		}
	}

	/**
	 * Periodic checks run after each activity update: trip verification while driving, and trip stitching,
	 * pending uploads and data collection while not driving
	 */
	void executePeriodicRoutine() {
		// Called at the end of handled activity updates and of triggerSensorTripEnd; it holds
		// LOCK, and the trip routines it calls take the same monitor again, which Java allows for
		// the same thread.
		synchronized (LOCK) {
			SseLogger.debug("MophoClient", "executePeriodicRoutine");

			if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
				// With sparse activity updates, a sensor detector state of in vehicle keeps the
				// trip alive by refreshing the timestamp that tripEndRoutine checks.
				if (getAvgActivityTimeGapInMillis() > TrackingConfig.activityGapThresholdMs &&
						SensorTripDetector.getInstance(MophoClient.getAppContext())
								.getActivityState() == SensorTripDetector.ACTIVITY_IN_VEHICLE) {
					SseLogger.debug("MophoClient", "executePeriodicRoutine setting last in drive timestamp" + System.currentTimeMillis());
					PreferenceStore.getInstance().put("KEY_LAST_IN_DRIVE_TIMESTAMP", System.currentTimeMillis());
				}

				PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_DISTANCE_IN_METRES", tripDistance);
				// Updating peak speed
				if (peakTripSpeed > PreferenceStore.getInstance().getFloat("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", 0f))
					PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", peakTripSpeed);

				boolean isValidTrip = PreferenceStore.getInstance().getBoolean("KEY_IS_VERIFIED_TRIP", false);

				long startTime = PreferenceStore.getInstance().getLong("KEY_LATEST_TRIP_START_TIMESTAMP", -1L);

				// If the last satellite point is more than 480000 ms old, the fused provider is
				// requested again so the trip still gets positions.
				if (currentLocation != null && !currentLocation.getProvider().contains("fused") &&
						(System.currentTimeMillis() - currentLocation.getTime()) > 480000) {
					SseLogger.debug("MophoClient", "Satellite is unresponsive from long time," +
							"Turning ON the fused provider again");
					gpsRequested = true;
					GpsService.getInstance().addGpsListener(this);
				}

				SseLogger.debug("MophoClient", "handleDetectedActivities isDriving routine check isValidTrip " + isValidTrip);
				// Verification starts 120000 ms after the trip start. A FALSE_TRIP result calls a
				// regular tripEndRoutine, which discards the trip only once the last in-drive
				// timestamp is over 300000 ms old; INSUFFICIENT_DATA waits for the next update.
				if (!isValidTrip && (System.currentTimeMillis() - startTime) > 120000.0f) {
					TripStatus tripStatus = getTripStatus();
					SseLogger.debug("MophoClient", "handleDetectedActivities isDriving routine check tripStatus " + tripStatus);
					if (tripStatus.getValue() == TripStatus.TRUE_TRIP.getValue()) {
						PreferenceStore.getInstance().put("KEY_IS_VERIFIED_TRIP", true);
						if (listener != null)
							listener.onTripStarted(
									PreferenceStore.getInstance().getLong(
											"KEY_LATEST_TRIP_START_TIMESTAMP", -1L),
									(int) (PreferenceStore.getInstance().getLong(
											"KEY_LATEST_TRIP_START_TIMESTAMP", -1L) / 1000)
								);
						tripUploadRoutine(System.currentTimeMillis(), true);
					}
					else if (tripStatus.getValue() == TripStatus.FALSE_TRIP.getValue()) {
						PreferenceStore.getInstance().put("KEY_IS_VERIFIED_TRIP", false);
						tripEndRoutine(false);
					}
				}
			}
			else {
				SseLogger.debug("MophoClient", "handleDetectedActivities not isDriving routine check");
				// Trip Stitching Handling: after 3 minutes the previous trip is no longer stitched and is uploaded
				if(PreferenceStore.getInstance().getBoolean("KEY_IS_WAITING_FOR_TRIP_STITCH", false)) {
					long lastTripEndTime = PreferenceStore.getInstance().getLong(
							"KEY_LATEST_TRIP_END_TIMESTAMP", -1L);
					SseLogger.debug("MophoClient", "handleDetectedActivities not isDriving routine check lastTripEndTime " + lastTripEndTime);
					// The wait ends 180000 ms after the trip end, the same window tripStartRoutine
					// uses for stitching; the trip is then uploaded, and onTripEnded reports its
					// stored end, number, distance in kilometers and duration in seconds.
					if (lastTripEndTime > 0 && (System.currentTimeMillis() - lastTripEndTime) > 180000) {
						SseLogger.debug("MophoClient", "handleDetectedActivities not isDriving routine check call trip upload");
						PreferenceStore.getInstance().put("KEY_IS_WAITING_FOR_TRIP_STITCH", false);
						tripUploadRoutine(System.currentTimeMillis(), true);
						if (listener != null)
							listener.onTripEnded(
									PreferenceStore.getInstance().getLong(
											"KEY_LATEST_TRIP_END_TIMESTAMP", -1L),
									(int) (PreferenceStore.getInstance().getLong(
											"KEY_LATEST_TRIP_START_TIMESTAMP", -1L) / 1000),
									PreferenceStore.getInstance().getFloat(
											"KEY_CURRENT_TRIP_DISTANCE_IN_METRES", 0f) / 1000f,
									(int)(( PreferenceStore.getInstance().getLong(
											"KEY_LATEST_TRIP_END_TIMESTAMP", -1L) -
											PreferenceStore.getInstance().getLong(
													"KEY_LATEST_TRIP_START_TIMESTAMP", -1L)) / 1000)
								);
					}

				}
				else if(PreferenceStore.getInstance().getBoolean("KEY_TRIP_UPLOAD_ROUTINE_IS_PENDING", false)) {
					// getInstance returns this same instance once it exists; the forced upload is
					// retried while KEY_TRIP_UPLOAD_ROUTINE_IS_PENDING is set.
					MophoClient.getInstance(appContext).tripUploadRoutine(System.currentTimeMillis(), true);
				}

				// Requesting location for data collection when the trip off frequency has passed
				int frequencyMins = PreferenceStore.getInstance().getInt("KEY_TRIP_OFF_FREQUENCY_MINS",
						TrackingConfig.defaultTripOffFrequencyMins);
				long lastDataCollectionTimestamp =
						PreferenceStore.getInstance().getLong("KEY_LAST_DATA_COLLECTION_TIMESTAMP", 0L);
				// Example: with a 30-minute off frequency, dataCollectionDue is set 1800000 ms
				// after the last collection, and the fused provider is requested if GpsService has
				// no listeners; the next onGpsPointReceived then writes the GPS_MESSAGE and clears
				// the flag.
				if ((System.currentTimeMillis() - lastDataCollectionTimestamp) > frequencyMins * 60 *
						1000) {
					dataCollectionDue = true;
					if (!GpsService.getInstance().hasListeners()) {
						gpsRequested = true;
						GpsService.getInstance().addGpsListener(this);
					}
				}
				else {
					dataCollectionDue = false;
				}
			}
		}
	}

	/**
	 * Starts an event upload when one is due. While driving, nothing is sent for an unverified
	 * trip or during idling longer than the idling threshold; otherwise a forced call, or the
	 * trip-on interval since KEY_LAST_EVENT_UPLOAD_TIMESTAMP, starts it. When not driving, nothing
	 * is sent while waiting for a stitch; otherwise a forced call or the trip-off interval starts
	 * it, e.g. 5 minutes is 300000 ms.
	 */
	public void tripUploadRoutine(long eventUploadUpperTimestamp, boolean isForcedUpload) {
		synchronized (LOCK) {
			long currTimeStamp = System.currentTimeMillis();
			long lastEventUploadTimestamp =
					PreferenceStore.getInstance().getLong("KEY_LAST_EVENT_UPLOAD_TIMESTAMP", 0L);
			SseLogger.debug("MophoClient", "tripUploadRoutine isForceUpload " + isForcedUpload);
			SseLogger.debug("MophoClient", "tripUploadRoutine upperCrumbTime " + eventUploadUpperTimestamp);
			SseLogger.debug("MophoClient", "tripUploadRoutine lastEventUploadTime " + lastEventUploadTimestamp);
			if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
				SseLogger.debug("MophoClient", "tripUploadRoutine driving true");
				if (!PreferenceStore.getInstance().getBoolean("KEY_IS_VERIFIED_TRIP", false)) {
					return;
				}

				SseLogger.debug("MophoClient", "tripUploadRoutine trip verified true");
				int tripOnEventIntervalMillis =
						PreferenceStore.getInstance()
								.getInt(
										"KEY_TRIP_ON_FREQUENCY_MINS",
										TrackingConfig.defaultTripOnFrequencyMins) * 60 * 1000;

				SseLogger.debug("MophoClient", "tripUploadRoutine tripOnEventFreq " + tripOnEventIntervalMillis);

				boolean isIdling = false;
				// Idling counts only past the same threshold that writes an IDLING event: with a
				// 3-minute setting, a period that began 150 s ago still allows uploads, while one
				// that began 200 s ago blocks them, forced ones included.
				if (idlingParameters.startTime > 0 && currTimeStamp -
						idlingParameters.startTime >
						(PreferenceStore.getInstance().getInt(
								"KEY_IDLING_EVENT_THRESHOLD_MINS", TrackingConfig.defaultIdlingThresholdMins) * 60 * 1000)) {
					isIdling = true;
				}

				SseLogger.debug("MophoClient", "tripUploadRoutine isIdling " + isIdling);

				// No upload while idling; otherwise upload when forced or when the trip on frequency has passed
				if (!isIdling)
				{
					if (isForcedUpload || ((currTimeStamp - lastEventUploadTimestamp) > tripOnEventIntervalMillis))
					{
						SseLogger.debug("MophoClient", "tripUploadRoutine start EventUploadTask");
						startEventUploadTask(eventUploadUpperTimestamp);
					}
				}
			}
			else {
				// No upload while waiting for trip stitching
				if (PreferenceStore.getInstance().getBoolean("KEY_IS_WAITING_FOR_TRIP_STITCH", false))
					return;
				if ((currTimeStamp - lastEventUploadTimestamp) >
						(PreferenceStore.getInstance()
								.getInt("KEY_TRIP_OFF_FREQUENCY_MINS",
										TrackingConfig.defaultTripOffFrequencyMins) * 60 * 1000) ||
						isForcedUpload) {
					startEventUploadTask(eventUploadUpperTimestamp);
				}
			}
		}
	}

	/**
	 * Handles a broadcast carrying a request id and optional data. Id 1 with a ConnectionResult
	 * that has a resolution, or id 2 with a ResolvableApiException, starts the resolution with
	 * request code 1301; ids 3 and 5 ask for the location permissions not yet granted with request
	 * code 1302, on Android M and later only; id 4 registers this client with GpsService again.
	 * Any other id, or data of the wrong type, does nothing.
	 */
	public void handleResolutionResult(Activity activity, Intent intent) {
		int errorCode = intent.getIntExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_REQUEST_ID, -1);
		Object parcelable = null;
		if (intent.hasExtra(MophoAppConstants.MOPHO_BROADCAST_EXTRA_DATA))
			parcelable = intent.getExtras().get(MophoAppConstants.MOPHO_BROADCAST_EXTRA_DATA);

		switch (errorCode) {

			case 1:
				// Connection failed, showing the resolution dialog
				if (parcelable != null && parcelable instanceof ConnectionResult) {
					ConnectionResult connectionResult = ((ConnectionResult) parcelable);
					if (connectionResult.hasResolution()) {
						try {
							connectionResult.startResolutionForResult(activity, 1301);
						} catch (Exception e) {
							SseLogger.logErrorWithCause("MophoClient",
									"Connection Failed, can't show resolution dialog.", e);
						}
					}
				}
				break;

			case 3:
			case 5:
				// Request Permission
				String[] appPermissions = MophoUtils.getUngrantedPermissions(new String[] {
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
				if (appPermissions != null && appPermissions.length != 0) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						activity.requestPermissions(appPermissions, 1302);
					}
				}
				break;


			case 4:
				GpsService.getInstance().addGpsListener(this);
				break;
			case 2:
				// Location settings error, showing the resolution dialog
				if (parcelable == null || !(parcelable instanceof ResolvableApiException)) {
					break;
				}
				ResolvableApiException resolvable = (ResolvableApiException) parcelable;

				try {
					resolvable.startResolutionForResult(activity, 1301);
				}
				catch (Exception e) {
					SseLogger.logErrorWithCause("MophoClient","Location Service Error, Can't show dialog", e);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Intents without an activity result are ignored; the probable activities go to
	 * handleDetectedActivities.
	 */
	public void handleActivityRecognition(Intent intent) {
		if (ActivityRecognitionResult.hasResult(intent)) {
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
			handleDetectedActivities(result.getProbableActivities());
		}
	}

	/**
	 * Replaces any earlier listener; null turns the callbacks off.
	 */
	public void setListener(TripRecordSink listener) {
		this.listener = listener;
	}

	/**
	 * Null is stored as an empty string; createEvent copies the stored value into every later
	 * event, and deinitialize clears it.
	 */
	public void setBeaconId(String beaconId) {
		String value = beaconId == null ? "" : beaconId;
		PreferenceStore.getInstance().put("KEY_BEACON_ID", value);
	}

	/**
	 * Processes Activity update events
	 * 
	 * While driving with a recent location, in vehicle is assumed when the speed shows driving
	 * 
	 * @param probableActivities
	 */
	private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
		// KEY_PREV_STATES holds the last five chosen activity types as decimal digits, so the
		// window survives restarts.
		StringBuilder stateBuilder = new StringBuilder(PreferenceStore.getInstance().getString("KEY_PREV_STATES", ""));

		// Time gap since the previous activity update
		long currentTime = System.currentTimeMillis();
		long activityDuration;
		long prevAvgDuration = avgActivityDurationInMillis;
		// The first update after construction has no previous time, so its gap is 0 and it is not
		// added to the average.
		if (lastActivityTimestamp > 0)
			activityDuration = currentTime - lastActivityTimestamp;
		else
			activityDuration = 0;
		lastActivityTimestamp = currentTime;
		if (activityDuration > 0) {
			activityDurations.add(activityDuration);
			durationSumInMilis += activityDuration;

			if (activityDurations.size() > 3) {
				durationSumInMilis -= activityDurations.remove(0);
				avgActivityDurationInMillis = durationSumInMilis / 3;
			}
		}

		SseLogger.info("MophoClient", "handleDetectedActivities avgActivityTimeGapInMillis " + avgActivityDurationInMillis);
		// When the average gap falls from above TrackingConfig.activityGapThresholdMs to below it, a
		// pending sensor trip start is dropped.
		if (prevAvgDuration >  TrackingConfig.activityGapThresholdMs &&
				avgActivityDurationInMillis < TrackingConfig.activityGapThresholdMs) {
			sensorTripStartScheduled = false;
		}

		// maxConfidenceActivity ends as the type of the last listed activity whose confidence
		// exceeds TrackingConfig.minActivityConfidence, or -1 if none does; maxConfidence holds
		// only the in-vehicle confidence.
		int maxConfidenceActivity = -1;
		boolean vehicleDetected = false;
		int maxConfidence = 0;
		for (DetectedActivity da : probableActivities) {
			int confidence = da.getConfidence();
			int activity = da.getType();
			// Only activities above the confidence threshold are considered
			if (confidence > TrackingConfig.minActivityConfidence)
				maxConfidenceActivity = da.getType();

			switch (activity) {
				case DetectedActivity.IN_VEHICLE: {
					SseLogger.debug("MophoClient", "ActivityRecognition In Vehicle: " + confidence);
					vehicleDetected = true;
					maxConfidence = confidence;

					// Example: in-vehicle confidences of 60, 0, 70, 80 and 0 over five updates sum
					// to 210; a sixth update with 90 drops the 60 and the sum becomes 240.
					vehicleConfidence.add(confidence);
					vehicleConfidenceSum += confidence;

					while (vehicleConfidence.size() > 5) {
						vehicleConfidenceSum -= vehicleConfidence.remove(0);
					}
					break;
				}
				case DetectedActivity.ON_BICYCLE: {
					SseLogger.debug("MophoClient", "ActivityRecognition On Bicycle: " + confidence);
					break;
				}
				case DetectedActivity.ON_FOOT: {
					SseLogger.debug(
							"MophoClient", "ActivityRecognition  On Foot: " + confidence);
					break;
				}
				case DetectedActivity.STILL: {
					SseLogger.debug("MophoClient", "ActivityRecognition Still: " + confidence);
					break;
				}
				case DetectedActivity.UNKNOWN: {
					SseLogger.debug("MophoClient", "ActivityRecognition Unknown: " + confidence);
					break;
				}
				case DetectedActivity.TILTING: {
					SseLogger.debug("MophoClient", "ActivityRecognition Tilting: " + confidence);
					break;
				}
				case DetectedActivity.WALKING: {
					SseLogger.debug("MophoClient", "ActivityRecognition Walking: " + confidence);
					break;
				}
				case DetectedActivity.RUNNING: {
					SseLogger.debug("MophoClient", "ActivityRecognition Running: " + confidence);
					break;
				}
				default:
					break;
			}
		}
		// An update with no in-vehicle entry pushes a 0, so old confidences still leave the
		// window.
		if (!vehicleDetected) {
			vehicleConfidence.add(0);
			while (vehicleConfidence.size() > 5)
				vehicleConfidenceSum -= vehicleConfidence.remove(0);
		}

		boolean isDriving = PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false);
		// Overwriting max confidence activity with in vehicle when the activity recognition data is not proper.
		if (isDriving && currentLocation != null && System.currentTimeMillis() - currentLocation.getTime() < 30000) {
			// Within 30000 ms of the last location while driving, a smoothed speed above 1.8 m/s
			// makes a confident in-vehicle reading the chosen activity, and a speed above 7 m/s
			// overrides an on foot, walking or running choice.
			if (vehicleDetected && maxConfidence > TrackingConfig.minInVehicleConfidence
					&& predictedSpeed > 1.8f) {
				maxConfidenceActivity = DetectedActivity.IN_VEHICLE;
			}
			if ((maxConfidenceActivity == DetectedActivity.ON_FOOT
					|| maxConfidenceActivity == DetectedActivity.WALKING
					|| maxConfidenceActivity == DetectedActivity.RUNNING)
					&& predictedSpeed > 7.0f) {
				SseLogger.debug("MophoClient", "handleDetectedActivities " +
						"rare case when there is on foot event while driving isInVehicleProcessed ");
				maxConfidenceActivity = DetectedActivity.IN_VEHICLE;
			}
		}

		// When the in vehicle confidences of the last 5 updates add up to more than
		// TrackingConfig.inVehicleConfidenceSumThreshold, the update counts as in vehicle.
		if(vehicleConfidenceSum > TrackingConfig.inVehicleConfidenceSumThreshold)
			maxConfidenceActivity = DetectedActivity.IN_VEHICLE;

		SseLogger.debug("MophoClient", "ActivityRecognition sumOfLastFiveInVehicleConfidence: " + vehicleConfidenceSum);

		// With nothing chosen the update is ignored entirely, including executePeriodicRoutine.
		if (maxConfidenceActivity == -1)
			return;

		SseLogger.info("MophoClient", "handleDetectedActivities isDriving "
				+ PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false));

		// These counts feed the in-vehicle percentage in getTripStatus and restart with each new
		// trip.
		if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
			if (maxConfidenceActivity == DetectedActivity.IN_VEHICLE) {
				// increament driving activity count
				PreferenceStore.getInstance().put(
						"KEY_TRIP_DRIVING_ACTIVITY_COUNT",
						PreferenceStore.getInstance().getInt(
							"KEY_TRIP_DRIVING_ACTIVITY_COUNT", 0) + 1);
			}
			PreferenceStore.getInstance().put(
					"KEY_TRIP_TOTAL_ACTIVITY_COUNT",
					PreferenceStore.getInstance().getInt("KEY_TRIP_TOTAL_ACTIVITY_COUNT", 0) + 1);
		}
		SseLogger.debug("MophoClient", "handleDetectedActivities append activity " + maxConfidenceActivity);
		// The last 5 activities are kept
		stateBuilder.append(maxConfidenceActivity);
		// Each handled activity type is a single digit, so five characters hold the last five
		// choices.
		while (stateBuilder.length() > 5)
			stateBuilder.deleteCharAt(0);
		PreferenceStore.getInstance().put("KEY_PREV_STATES", stateBuilder.toString());


		int countVehicles = 0;
		int countWalking = 0;


		// Character.forDigit gives the same character that append wrote for each type, so the
		// counts match the stored window.
		for (int i = 0; i < stateBuilder.length(); i++) {
			if (stateBuilder.charAt(i) == Character.forDigit(DetectedActivity.IN_VEHICLE, 10)) {
				countVehicles++;
			}
			else if (stateBuilder.charAt(i) == Character.forDigit(DetectedActivity.ON_FOOT, 10)
					|| stateBuilder.charAt(i) == Character.forDigit(DetectedActivity.WALKING, 10)
					|| stateBuilder.charAt(i) == Character.forDigit(DetectedActivity.RUNNING, 10)) {
				countWalking++;
			}
		}
		SseLogger.debug("MophoClient", "handleDetectedActivities inVehicleCount " + countVehicles);
		SseLogger.debug("MophoClient", "handleDetectedActivities onFootCount " + countWalking);

		if (!PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {

			// While not driving, any in-vehicle entry in the window starts satellite updates, plus
			// the fused provider when addGpsListener returns true; a count of 0 stops them unless
			// a sensor start is pending, and keeps the fused provider for a due data collection.
			if (countVehicles > 0) {
				if(GpsSatelliteService.getInstance().addGpsListener(this)) {
					gpsRequested = true;
					GpsService.getInstance().addGpsListener(this);
				}
			}
			else {
				SseLogger.debug("MophoClient", "handleDetectedActivities in vehicle count 0.Trying to remove " +
						"GpsService unless isSensorTripStartScheduled " + sensorTripStartScheduled);
				if(!sensorTripStartScheduled && GpsSatelliteService.getInstance().removeGpsListener(this)) {
					updatePredictedSpeed(0);
					// Remove Location Updaters
					if(gpsRequested && !dataCollectionDue) {
						gpsRequested = false;
						GpsService.getInstance().removeGpsListener(this);
					}
				}
			}
		}

		// TrackingConfig.minActivityCount or more in vehicle activities among the last 5 either refresh
		// the in-drive timestamp or start a trip.
		if (countVehicles >= TrackingConfig.minActivityCount) {
			if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
				PreferenceStore.getInstance().put("KEY_LAST_IN_DRIVE_TIMESTAMP", System.currentTimeMillis());
			}
			else {
				SseLogger.debug("MophoClient", "handleDetectedActivities start trip if location not null currentLocation " + currentLocation);
				// A trip is started only if the gap since the previous update is at most twice
				// TrackingConfig.activityGapThresholdMs, or if this update itself is in vehicle.
				if (activityDuration <= TrackingConfig.activityGapThresholdMs * 2 || maxConfidenceActivity == DetectedActivity.IN_VEHICLE) {
					if (currentLocation != null) {
						SseLogger.debug("MophoClient", "handleDetectedActivities startTrip if recent " +
								"location currentLocation.getTime() " +
								currentLocation.getTime());
						SseLogger.debug("MophoClient", "handleDetectedActivities startTrip if recent " +
								"location System.currentTimeMillis() " +
								System.currentTimeMillis());
						SseLogger.debug("MophoClient", "handleDetectedActivities startTrip if recent " +
								"difference " + (System.currentTimeMillis() -
										currentLocation.getTime()));

						// A location no more than 30000 ms old is saved as a trip point and starts
						// the trip now; an older or missing one defers the start to the next
						// location update through tripStartScheduled.
						if (System.currentTimeMillis() - currentLocation.getTime() <= 30000) {
							saveGpsPoint(currentLocation);
							tripStartRoutine(currentLocation);
							tripStartScheduled = false;
						}
						else {
							// The trip starts with the next location update
							tripStartScheduled = true;
						}
					}
					else {
						tripStartScheduled = true;
					}
					// The activity-based start takes over from any pending sensor start.
					sensorTripStartScheduled = false;
				}
				else {
					SseLogger.debug("MophoClient", "handleDetectedActivities tripStartRoutine call or" +
							"scheduling skipped because currentActivityUpdateDelay " + activityDuration);
				}
			}
		}
		else {
			// Fewer in-vehicle entries cancel a pending activity start and try to end the trip;
			// tripEndRoutine itself checks the driving flag and its 300000 ms rule.
			tripStartScheduled = false;
			int activityState = SensorTripDetector.getInstance(MophoClient.getAppContext()).getActivityState();
			SseLogger.debug("MophoClient", "handleDetectedActivities calling tripEndRoutine sensorState " +
					activityState);
			// The end is skipped while activity updates are sparse; the average stays 0 until four
			// gaps have been seen.
			if (getAvgActivityTimeGapInMillis() < TrackingConfig.activityGapThresholdMs * 2) {
				// The end is forced when there are at least TrackingConfig.minActivityCount + 1 on foot,
				// walking or running entries and the sensor detector state is 2.
				if (countWalking >= (TrackingConfig.minActivityCount + 1) && activityState == SensorTripDetector.ACTIVITY_ON_FOOT) {
					tripEndRoutine(true);
				}
				else {
					tripEndRoutine(false);
				}
			}
			else {
				SseLogger.debug("MophoClient", "handleDetectedActivities tripEndRoutine call skipped " +
						"because getAvgActivityTimeGapInMillis()" + " " + getAvgActivityTimeGapInMillis());
			}
		}
		// Runs after every update that chose an activity, whether or not a trip started or ended.
		executePeriodicRoutine();
	}

	void triggerSensorTripEnd(boolean isForcedEnd) {
		SseLogger.info("MophoClient", "triggerSensorTripEnd isForceEnd " + isForcedEnd);
		SseLogger.info("MophoClient", "triggerSensorTripEnd predictedSpeed " + predictedSpeed);
		// A forced end goes through; otherwise the end is tried only below 1.8 m/s, and
		// tripEndRoutine still applies its own 300000 ms rule.
		if (isForcedEnd || predictedSpeed < 1.8f)
			tripEndRoutine(isForcedEnd);

		executePeriodicRoutine();
	}

	void triggerSensorTripStart() {
		SseLogger.info("MophoClient", "triggerSensorTripStart isTripStartScheduled " +
				tripStartScheduled);
		SseLogger.info("MophoClient",
				"triggerSensorTripStart isSensorTripStartScheduled " + sensorTripStartScheduled);

		// A start already pending from either source makes this call do nothing.
		if (tripStartScheduled || sensorTripStartScheduled)
			return;

		sensorTripStartScheduled = true;
		// Add GPS listener, the trip starts on a later location update
		if(GpsSatelliteService.getInstance().addGpsListener(this)) {
			// The fused provider is added, and gpsRequested set, only when
			// GpsSatelliteService.addGpsListener returns true.
			gpsRequested = true;
			GpsService.getInstance().addGpsListener(this);
		}
	}

	void cancelSensorTripStart() {
		sensorTripStartScheduled = false;
	}

	boolean isSensorTripStartScheduled() {
		return sensorTripStartScheduled;
	}

	/**
	 * Returns 0 until four gaps between activity updates have been seen.
	 */
	long getAvgActivityTimeGapInMillis() {
		return avgActivityDurationInMillis;
	}

	/**
	 * Initializes the SDK
	 *  
	 * @param deviceId
	 *            - Device serial number
	 * @param appId
	 * @param isPointingProd
	 */
	public void initialize(String deviceId, int appId, boolean isPointingProd) {
		SseLogger.debug("MophoClient", "initialize called. isInitialized " + MophoClient.isInitialized());
		// A null or blank device id is rejected before anything starts, and a second call is
		// ignored until releaseResources clears the initialized flag.
		if (deviceId == null || deviceId.trim().length() == 0) {
			SseLogger.error("MophoClient", "initialize failed. Invalid deviceId");
			return;
		}
		if (MophoClient.isInitialized()) {
			return;
		}

		SseLogger.debug("MophoClient", "initialize android OS " + Build.VERSION.SDK_INT);
		SseLogger.debug("MophoClient", "initialize android Device Manufacturer " + Build.MANUFACTURER);
		SseLogger.debug("MophoClient", "initialize android Device Model " + Build.MODEL);

		// getAppContext is set by getInstance, which must have run for this instance to exist.
		SensorTripDetector.getInstance(MophoClient.getAppContext()).start();

		String prevSerial =
				PreferenceStore.getInstance().getString("KEY_DEVICE_ID", null);
		// A different device id force-ends an active trip and clears every stored preference
		// before saving the new id; without an active trip the other preferences are kept.
		if (prevSerial == null || !prevSerial.equals(deviceId)) {
			// New Serial
			if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
				tripEndRoutine(true);
				PreferenceStore.getInstance().clear();
			}
			PreferenceStore.getInstance().put("KEY_DEVICE_ID", deviceId);
		}
		PreferenceStore.getInstance().put("KEY_APP_ID", appId);
		PreferenceStore.getInstance().put("KEY_IS_POINTING_PROD", isPointingProd);
		// For Gps
		if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
			// An active trip from before a restart resumes: the saved distance and peak speed are
			// restored, both location sources are requested, and serviceRestartedWithActiveTrip
			// makes the first driving point add the distance from the saved position.
			tripDistance = PreferenceStore.getInstance().getFloat("KEY_CURRENT_TRIP_DISTANCE_IN_METRES", 0f);
			peakTripSpeed = PreferenceStore.getInstance().getFloat("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", 0f);
			GpsSatelliteService.getInstance().addGpsListener(this);
			gpsRequested = true;
			serviceRestartedWithActiveTrip = true;
			GpsService.getInstance().addGpsListener(this);
		}
		else {
			// Stop gps satellite if already running
			GpsSatelliteService.getInstance().removeGpsListener(this);
			// Otherwise both sources are released and the speed shown to the listener is 0.
			gpsRequested = false;
			GpsService.getInstance().removeGpsListener(this);
			updatePredictedSpeed(0);
		}

		// Registering activity Update
		ActivityRecognitionReceiver.getInstance(appContext).register();
		// Receivers are registered before apiClient connects, and onConnected requests the
		// activity updates once the connection is made.
		MophoConnectivityReceiver.getInstance(appContext).register();

		GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(appContext);
		apiBuilder.addApi(ActivityRecognition.API);
		apiBuilder.addConnectionCallbacks(this);
		apiBuilder.addOnConnectionFailedListener(this);
		apiClient = apiBuilder.build();
		apiClient.connect();

		MophoClient.initialized = true;
	}

	public void sendData(Context context) {
		try {
			DebugDataSender.sendDebugData(context);
		} catch (RuntimeException e) {
			SseLogger.error("MophoClient", e.getMessage());
			// The toast reports that there was nothing to send when DebugDataSender throws.
			Toast.makeText(context, "No data to send", Toast.LENGTH_SHORT).show();
		}
	}

	public void deinitialize(boolean isForceEnd) {
		SseLogger.debug("MophoClient", "deinitialize called isInitialized " + MophoClient.isInitialized() +" , isForceEnd "+ isForceEnd);
		if (!MophoClient.isInitialized()) {
			return;
		}
		// A forced end finalizes an active trip now; without it the trip state is saved by
		// releaseResources and restored by the next initialize.
		if (isForceEnd) {
			tripEndRoutine(true);
		}

		// The beacon id is cleared, so later events carry an empty one.
		PreferenceStore.getInstance().put("KEY_BEACON_ID", "");
		releaseResources();
	}

	public void releaseResources() {
		SseLogger.debug("MophoClient", "deinitialize called. isInitialized " + MophoClient.isInitialized());
		if (!MophoClient.isInitialized()) {
			return;
		}

		// An active trip's distance, peak speed and last position are saved for initialize. The
		// position is written as latitude, comma, space, longitude, and Double.parseDouble ignores
		// the space when onGpsPointReceived reads it back.
		if (PreferenceStore.getInstance().getBoolean("KEY_IS_DRIVING", false)) {
			PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_DISTANCE_IN_METRES", tripDistance);
			PreferenceStore.getInstance().put("KEY_CURRENT_TRIP_PEAK_SPEED_MPS", peakTripSpeed);
			if (currentLocation != null) {
				PreferenceStore.getInstance().put(
						"KEY_CURRENT_TRIP_LAT_LNG_BEFORE_SERVICE_CRASH",
						currentLocation.getLatitude() + ", " + currentLocation.getLongitude());
			}
		}

		SseLogger.debug("MophoClient", "deinitialize called mApiClient " + apiClient);
		if (apiClient != null) {
			// Same action and request code 1303 as in onConnected, so this pending intent matches
			// the one used to request the updates.
			Intent intent = new Intent("MOPHO_ACTIVITY_RECOGNITION_ACTION");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
					1303, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			try {
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(apiClient, pendingIntent);
			} catch (Exception e) {
				SseLogger.error("MophoClient", e.getMessage());
			}

			if (apiClient.isConnected())
				apiClient.disconnect();
		}

		GpsSatelliteService.getInstance().removeGpsListener(this);
		gpsRequested = false;
		GpsService.getInstance().removeGpsListener(this);

		// Unregistering Activity Update
		SensorTripDetector.getInstance(MophoClient.getAppContext()).stop();

		ActivityRecognitionReceiver.getInstance(appContext).unregister();

		// The connectivity receiver stays registered while an upload is still pending.
		if (! PreferenceStore.getInstance().getBoolean("KEY_TRIP_UPLOAD_ROUTINE_IS_PENDING", false)) {
			MophoConnectivityReceiver.getInstance(appContext).unregister();
		}

		// A close failure is logged, so the remaining state is still reset.
		try {
			// Close db
			DatabaseConfig.getInstance().close();
		} catch (RuntimeException e) {
			SseLogger.error("MophoClient", "Mopho DB close exception " + e);
		}

		// Clearing the flag and the listener last lets a later initialize start again from the
		// stored preferences.
		MophoClient.initialized = false;
		listener = null;
	}

	/**
	 * GPS listener errors are ignored.
	 */
	@Override
	public void onError(String error) {
	}
}
