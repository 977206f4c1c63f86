/*
 * Holds the action and extra keys for the SDK's own broadcasts, plus a helper that writes default
 * tracking settings into PreferenceStore and converts units as it does so.
 */
package com.evvivan.mopho.utilities;

import com.evvivan.mopho.storage.PreferenceStore;

public class MophoAppConstants {
        public static final String MOPHO_BROADCAST_ACTION = "com.evvivan.mopho.broadcast";
        public static final String MOPHO_BROADCAST_EXTRA_DATA = "mopho-extra-data";
        public static final String MOPHO_BROADCAST_EXTRA_TITLE = "mopho-extra-title";
        public static final String MOPHO_BROADCAST_EXTRA_REQUEST_ID = "mopho-extra-id";
        public static final String MOPHO_BROADCAST_EXTRA_TEXT = "mopho-extra-text";

    /**
     * Each argument is stored only when positive, so zero or a negative value leaves the saved
     * setting as it was. The off-frequency is given in hours but stored in minutes, so 4 becomes
     * 240. The speeding threshold is converted from km/h to m/s by multiplying by 5/18, so 72 km/h
     * is stored as 20.0.
     */
    private static void setDefaultMophoConfig(int trackOnFreqInMins, int trackOffFreqInHours, int speedingThresholdKmph, int idlingThresholdInMins) {
        if (trackOnFreqInMins > 0) {
            SseLogger.debug("MophoAppConstants", "set trackOnFreqInMins " + trackOnFreqInMins);
            PreferenceStore.getInstance().putInt("KEY_TRIP_ON_FREQUENCY_MINS", trackOnFreqInMins);
        }
        if (trackOffFreqInHours > 0) {
            SseLogger.debug("MophoAppConstants", "set trackOffFreqInHours " + trackOffFreqInHours);
            PreferenceStore.getInstance().putInt("KEY_TRIP_OFF_FREQUENCY_MINS", trackOffFreqInHours * 60);
        }
        if (speedingThresholdKmph > 0) {
            SseLogger.debug("MophoAppConstants", "set speedingThresholdKmph " + speedingThresholdKmph);
            PreferenceStore.getInstance().putFloat("KEY_SPEEDING_THRESHOLD_MPS", (speedingThresholdKmph*5.0f/18f));
        }
        if (idlingThresholdInMins > 0) {
            SseLogger.debug("MophoAppConstants", "set idlingThresholdInMins " + idlingThresholdInMins);
            PreferenceStore.getInstance().putInt("KEY_IDLING_EVENT_THRESHOLD_MINS", idlingThresholdInMins);
        }
    }
}
