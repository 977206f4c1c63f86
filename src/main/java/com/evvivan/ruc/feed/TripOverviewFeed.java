/*
 * Fetches a trip overview for one vehicle, optionally limited by from and to values, and upserts
 * the "tripDetail" object as a VehicleSummary tagged with this task's vehicle id.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.VehicleSummary;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Feed for trip overview information.
 */
public class TripOverviewFeed extends CommRequestTask
{
	/**
	 * Each is sent only when it is not blank.
	 */
	private String fromDate;
	private String toDate;

	public TripOverviewFeed(String vehicleId, String fromDate, String toDate,
		ResponseHandler responseHandler)
	{
		super(null, vehicleId, responseHandler);
		this.fromDate = fromDate;
		this.toDate = toDate;
	}

	@Override
	public void parseResponse(JsonObject response)
	{
		Gson gson = new Gson();
		// Only the "tripDetail" object is mapped; other response fields are ignored.
		VehicleSummary tripInfoData =
				gson.fromJson(response.get("tripDetail").getAsJsonObject(), VehicleSummary.class);

		// Set from the task because the mapped summary is keyed by the requested vehicle.
		tripInfoData.vehicleId = vehicleId;

		DatabaseManager.getInstance().update(tripInfoData);

	}

	@Override
	public String getParams()
	{
		// The optional range is appended after the base parameters as "&from=" and "&to=", each
		// URL-encoded separately.
		String params = getBaseParams();

		if (!DriverInsightUtils.isBlank(String.valueOf(this.fromDate)))
		{
			try
			{
				params += "&from=" + URLEncoder.encode(String.valueOf(this.fromDate), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		if (!DriverInsightUtils.isBlank(String.valueOf(this.toDate)))
		{
			try
			{
				params += "&to=" + URLEncoder.encode(String.valueOf(this.toDate), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		return params;
	}

	@Override
	public String getResponseKey()
	{
		return "resultFeed";
	}

	@Override
	public int getRequestType()
	{
		return 1;
	}

	@Override
	public String getEndpoint()
	{
		return "/v2/trip/overview.json";
	}
}
