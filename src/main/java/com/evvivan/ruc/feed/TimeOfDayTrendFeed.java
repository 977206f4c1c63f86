/*
 * Fetches a vehicle's time-of-day score for one period mode and stores the score object. It then
 * reads three risk groups under "hourTrends": low, medium and high. Each group's entries are saved
 * as TrendRows tagged with that group's TrendsEnum ordinal. The mode is sent as timeScale and
 * stored as periodMode on every record.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.TodScore;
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

public class TimeOfDayTrendFeed extends CommRequestTask
{
	/**
	 * Stays 0 when the two-argument constructor is used, unless it is set afterwards.
	 */
	public int mode;

	public TimeOfDayTrendFeed(String vehicleId, ResponseHandler responseHandler)
	{
		super(null, vehicleId, responseHandler);
	}

	@Override
	public void parseResponse(JsonObject response)
	{
		Gson gson = new Gson();
		TodScore todScoreData = null;
		try
		{
			// Gson maps the top-level fields of the whole response onto TodScore.
			todScoreData = gson.fromJson(response, TodScore.class);

		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			response.get("resultFeed").getAsJsonObject();
		}

		todScoreData.vehicleId = vehicleId;
		todScoreData.periodMode = this.mode;

		DatabaseManager.getInstance().update(todScoreData);

		// All three groups must be present as objects under this key.
		JsonObject jnode = response.get("hourTrends").getAsJsonObject();

		JsonObject lowHrJSONObj = jnode.get("lowRiskHourTrends").getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> lowRiskHourTrendsObj = lowHrJSONObj.entrySet();

		// Stored as the enum's ordinal, so reordering TrendsEnum changes the codes written for new
		// rows.
		int riskType = TrendsEnum.TOD_LOW_RISK_HRS_TREND.ordinal();
		List<TrendRow> lowRiskRecordList = new ArrayList<TrendRow>();
		Iterator iterator = lowRiskHourTrendsObj.iterator();

		// Each hour key becomes one row with its value as a string; for example {"7": 12} gives
		// name "7" and value "12".
		while (iterator.hasNext())
		{
			TrendRow trendRow = new TrendRow();
			Map.Entry<String, JsonElement> mapEntry = (Map.Entry<String, JsonElement>) iterator.next();

			trendRow.vehicleId = vehicleId;
			trendRow.trendType = riskType;
			trendRow.name = mapEntry.getKey();
			trendRow.periodMode = this.mode;
			trendRow.value = mapEntry.getValue().getAsString();
			lowRiskRecordList.add(trendRow);

		}

		// Each group is saved before the next is read, so a failure on the medium group leaves the
		// low rows already saved.
		DatabaseManager.getInstance().saveAll(lowRiskRecordList);

		// Same pattern as the low group, tagged TOD_MEDIUM_RISK_HRS_TREND.
		JsonObject MedHrJSONObj = jnode.get("mediumRiskHourTrends").getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> medRiskHourTrendsObj = MedHrJSONObj.entrySet();

		riskType = TrendsEnum.TOD_MEDIUM_RISK_HRS_TREND.ordinal();
		List<TrendRow> mediumRiskRecordList = new ArrayList<TrendRow>();
		iterator = medRiskHourTrendsObj.iterator();

		while (iterator.hasNext())
		{
			TrendRow trendRow = new TrendRow();
			Map.Entry<String, JsonElement> mapEntry = (Map.Entry<String, JsonElement>) iterator.next();

			trendRow.vehicleId = vehicleId;
			trendRow.trendType = riskType;
			trendRow.name = mapEntry.getKey();
			trendRow.periodMode = this.mode;
			trendRow.value = mapEntry.getValue().getAsString();
			mediumRiskRecordList.add(trendRow);

		}

		DatabaseManager.getInstance().saveAll(mediumRiskRecordList);

		// Same pattern again for the high group, tagged TOD_HIGH_RISK_HRS_TREND.
		JsonObject hiHrJSONObj = jnode.get("highRiskHourTrends").getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> hiRiskHourTrendsObj = hiHrJSONObj.entrySet();

		riskType = TrendsEnum.TOD_HIGH_RISK_HRS_TREND.ordinal();
		List<TrendRow> highRiskRecordList = new ArrayList<TrendRow>();
		iterator = hiRiskHourTrendsObj.iterator();

		while (iterator.hasNext())
		{
			TrendRow trendRow = new TrendRow();
			Map.Entry<String, JsonElement> mapEntry = (Map.Entry<String, JsonElement>) iterator.next();

			trendRow.vehicleId = vehicleId;
			trendRow.trendType = riskType;
			trendRow.name = mapEntry.getKey();
			trendRow.periodMode = this.mode;
			trendRow.value = mapEntry.getValue().getAsString();
			highRiskRecordList.add(trendRow);

		}

		DatabaseManager.getInstance().saveAll(highRiskRecordList);

	}

	@Override
	public String getParams()
	{
		String body = (getBaseParams());

		// Because mode is an int, this check always passes, so timeScale is always added to the
		// base parameters.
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
		return "v2/score/tod.json";
	}

	/**
	 * A null mode fails when it is unboxed into the int field.
	 */
	public TimeOfDayTrendFeed(String vehicleId, Integer mode, ResponseHandler responseHandler)
	{
		super(null, vehicleId, responseHandler);
		this.mode = mode;
	}
}
