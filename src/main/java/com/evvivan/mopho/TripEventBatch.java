package com.evvivan.mopho;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model that holds a list of trip events for one serial number.
 */
public class TripEventBatch {
    @SerializedName("serialNum")
    public String serialNum;

    /**
     * toString prints this list, so each event shows in its default Object form.
     */
    @SerializedName("dataList")
    public ArrayList<TripEvent> tripEvents;

    @Override
    public String toString() {
        return "user Id= " + serialNum + ", tripEvents= " + tripEvents + "]";
    }
}
