/*
 * Fetches a vehicle's mileage score for one period mode and stores the score object. It then
 * stores one TrendRow for each entry of the response's "milesTrend" object. The mode goes both
 * into the timeScale query parameter and into periodMode on every saved record, so results for
 * different modes stay apart.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.MileageScore;
import com.evvivan.ruc.rucdbobjects.TrendRow;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MileageTrendFeed extends CommRequestTask
{
	/**
	 * Stays 0 when the two-argument constructor is used, unless it is set afterwards.
	 */
	public int mode;

	public MileageTrendFeed(String vehicleId, ResponseHandler responseHandler)
	{
		super(null, vehicleId, responseHandler);
	}

	@Override
	public void parseResponse(JsonObject response)
	{
		Gson gson = new Gson();
		MileageScore mileageScoreData = null;
		try
		{
			// Gson maps the top-level fields of the whole response onto MileageScore.
			mileageScoreData = gson.fromJson(response, MileageScore.class);

		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			response.get("resultFeed").getAsJsonObject();
		}

		// The vehicle id and mode come from this task, not from the response.
		mileageScoreData.vehicleId = vehicleId;
		mileageScoreData.periodMode = this.mode;

		DatabaseManager.getInstance().update(mileageScoreData);

		// Each key/value pair becomes one row; for example {"Jan": 120} gives name "Jan" and value
		// "120".
		JsonObject milesTrend = response.get("milesTrend").getAsJsonObject();

		Set<Map.Entry<String, JsonElement>> entityList = milesTrend.entrySet();
		List<TrendRow> trendRecordList = new ArrayList<TrendRow>();
		Iterator iterator = entityList.iterator();

		while (iterator.hasNext())
		{
			TrendRow trendRow = new TrendRow();
			Map.Entry<String, JsonElement> mapEntry = (Map.Entry<String, JsonElement>) iterator.next();

			trendRow.vehicleId = vehicleId;
			trendRow.trendType = TrendsEnum.MILEAGE_MILES_TRENDS.ordinal();
			trendRow.name = mapEntry.getKey();
			trendRow.periodMode = this.mode;
			trendRow.value = mapEntry.getValue().getAsString();
			trendRecordList.add(trendRow);

		}

		DatabaseManager.getInstance().saveAll(trendRecordList);

	}

	@Override
	public String getParams()
	{

		String body = (getBaseParams());

		// Because mode is an int, String.valueOf never gives a blank string, so timeScale is
		// always appended; mode 3 adds "&timeScale=3".
		if (!DriverInsightUtils.isBlank(String.valueOf(this.mode)))
		{
			try
			{
				body +=
						"&timeScale=" + URLEncoder.encode(String.valueOf(this.mode), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return body;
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
		return "v2/score/mileage.json";
	}

	/**
	 * A null mode fails when it is unboxed into the int field.
	 */
	public MileageTrendFeed(String vehicleId, Integer mode, ResponseHandler responseHandler)
	{
		super(null, vehicleId, responseHandler);
		this.mode = mode;
	}

}
