package com.evvivan.mopho;

import com.google.gson.annotations.SerializedName;

/**
 * Model that stores the thresholds used to track movement.
 */
public class ThresholdConfig {

    @SerializedName("idlingThreshold")
    public int idlingThreshold;

    @SerializedName("speedingThreshold")
    public int speedingThreshold;

    /**
     * The JSON keys trackON and trackOFF map onto fields with different names.
     */
    @SerializedName("trackON")
    public int trackOnValue;

    @SerializedName("trackOFF")
    public int trackOffValue;

}
