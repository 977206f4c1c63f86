package com.evvivan.ruc.deq;

import com.google.gson.annotations.SerializedName;

/**
 * Data class for a deq data log
 */
public class DeqDataLog
{
	/**
	 * Both timestamps stay strings here; the adapter parses them as epoch milliseconds.
	 */
	@SerializedName("dataCollectedOn")
	public String collectedOn;

	@SerializedName("dataSentOn")
	public String sentOn;

	@SerializedName("success")
	public String success;

	@SerializedName("responseLog")
	public String responseLog;

}
