/*
 * Holds shared tuning values for trip tracking as mutable static fields, together with enums for
 * ignition state and for message types with their integer codes.
 */
package com.evvivan.mopho.utilities;

public class TrackingConfig {
	public static enum IgnitionState {
		IGNITION_OFF(0),
		IGNITION_ON(1),
		IDLING(2);

		public int value;

		IgnitionState(int val) {
			value = val;
		}
	}

	public static int minActivityCount = 2;
	public static int minActivityConfidence = 50;
	public static int minInVehicleConfidence = 25;
	public static int inVehicleConfidenceSumThreshold = 150;
	public static float maxGpsAccuracyMeters = 40f;
	public static float maxEventAccuracyMeters = 25f;
	public static int defaultTripOnFrequencyMins = 2;
	/**
	 * In minutes, so 240 is four hours. setDefaultMophoConfig stores the same kind of setting in
	 * minutes after multiplying hours by 60.
	 */
	public static int defaultTripOffFrequencyMins = 240;
	public static int defaultIdlingThresholdMins = 4;
	public static int activityGapThresholdMs = 45000;

	public static enum MessageType {
		GPS_MESSAGE("GPS_MESSAGE", 0),
		TRIP_START("TRIP_START", 1),
		TRIP_END("TRIP_END", 2),
		OVER_SPEED("OVER_SPEEDING_MESSAGE", 3),
		IDLING("IDLING", 4),
		HARD_BRAKE("HARD_BRAKE", 5),
		HARD_ACCELERATION("HARD_ACCELERATION", 6),
		HARD_CORNER("HARD_CORNER", 7);


		public String label;
		public int code;

		MessageType(String label, int code) {
			this.label = label;
			this.code = code;
		}

		/**
		 * Maps codes 0 to 7 back to a string and returns null for any other code. Code 3 gives the
		 * label OVER_SPEEDING_MESSAGE rather than the constant name OVER_SPEED; for every other
		 * code the name and the label are the same.
		 */
		public static String labelForCode(int code) {
			switch (code) {
				case 0:
					return GPS_MESSAGE.name();
				case 1:
					return TRIP_START.name();
				case 2:
					return TRIP_END.name();
				case 3:
					return "OVER_SPEEDING_MESSAGE";
				case 4:
					return IDLING.name();
				case 5:
					return HARD_BRAKE.name();
				case 6:
					return HARD_ACCELERATION.name();
				case 7:
					return HARD_CORNER.name();
				default:
					return null;
			}
		}
	}
}
