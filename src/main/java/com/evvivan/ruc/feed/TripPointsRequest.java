/*
 * Fetches the recorded GPS points of one trip for a vehicle and time window, then stores them.
 * getParams builds the query from the vehicle id, the start and end times and the time zone
 * offset. parseResponse turns the listGPSPoints array into TripEvent objects and attaches them to
 * the selected trip. It then stamps each point with the trip id and device offset and saves them
 * all through DatabaseManager.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.TripDetail;
import com.evvivan.ruc.rucdbobjects.TripEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TripPointsRequest extends CommRequestTask
{
	public String vehicleId;
	public String tripSTartTime;
	public String tripEndTime;
	private TripDetail selectedTrip;
	public String offset;


	public TripPointsRequest(TripDetail selectedTrip, String vehicleId, String tripSTartTime, String tripEndTime,String offset, ResponseHandler rh)
	{
		super(null, null, rh);

		this.vehicleId = vehicleId;
		this.tripSTartTime = tripSTartTime;
		this.tripEndTime = tripEndTime;
		this.selectedTrip = selectedTrip;

		this.offset = offset;
	}

	@Override
	public void parseResponse(JsonObject feedData)
	{
		Gson gson = new Gson();
		// The TypeToken keeps the generic element type, so Gson builds TripEvent objects rather
		// than plain maps.
		Type listtype =  new TypeToken<ArrayList<TripEvent>>() {}.getType();
		List<TripEvent> orderArray = gson.fromJson(feedData.get("listGPSPoints").getAsJsonArray(), listtype);

		selectedTrip.gpsPoints = orderArray;

		int deviceOffset = 0;

		try{
			// Any failure reading deviceOffset, such as a missing or non-numeric value, is
			// swallowed and leaves 0 on every point.
			deviceOffset = feedData.get("deviceOffset").getAsInt();
		} catch (Exception e) {}


		for(int i = 0;i<orderArray.size();i++){
			TripEvent event = orderArray.get(i);
			event.tripId = selectedTrip.tripId;
			event.deviceOffset = deviceOffset;
		}

		// Saved only after tripId and deviceOffset are set, so the stored rows carry both.
		DatabaseManager.getInstance().saveAll(orderArray);
	}

	@Override
	public String getParams()
	{
		String queryParams = "";
		// vehicleId is the only parameter written without a leading "&", and the start and end
		// times are each added only when non-blank. When vehicleId is blank, the query begins with
		// the next parameter's "&".
		if (!DriverInsightUtils.isBlank(vehicleId)) {
			try {
				queryParams = "vehicleId=" + URLEncoder.encode(vehicleId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if(!DriverInsightUtils.isBlank(tripSTartTime))
		{
			try
			{
				queryParams += "&tsTime=" + URLEncoder.encode(tripSTartTime, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		if(!DriverInsightUtils.isBlank(tripEndTime))
		{
			try
			{
				queryParams += "&teTime=" + URLEncoder.encode(tripEndTime, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		// A null offset is written back to the field as "0", so it is still sent. With vehicleId
		// "V1", times "100" and "200" and a null offset, the query is
		// "vehicleId=V1&tsTime=100&teTime=200&timeZoneOffset=0".
		if (offset == null) {
			offset = "0";
		}

		try
		{
			if(!DriverInsightUtils.isBlank(offset))
			{
				queryParams += "&timeZoneOffset=" + URLEncoder.encode(offset, "UTF-8");
			}
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return queryParams;
	}

	@Override
	public String getResponseKey()
	{
		return "resultFeed";
	}

	@Override
	public String getEndpoint()
	{
		return "v2/trip/points.json";
	}

	@Override
	public int getRequestType()
	{
		return 1;
	}
}
