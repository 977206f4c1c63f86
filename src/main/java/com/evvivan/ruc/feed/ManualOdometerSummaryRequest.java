/*
 * Downloads the manual odometer summary for an email and client and saves each returned record to
 * the local database. getParams builds the query from the two constructor values, and
 * parseResponse unpacks the nested "manualOdometerRecords" array with Gson before saving it.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.OdometerInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ManualOdometerSummaryRequest extends CommRequestTask {

	private String email;
	private String client;

	public ManualOdometerSummaryRequest(String email,String client, ResponseHandler responseHandler) {
		// Both base arguments are null, so the query is built only from email and client.
		super(null, null, responseHandler);
		this.email = email;
		this.client = client;
	}

	@Override
	public String getParams() {
		String params="";
		if (!DriverInsightUtils.isBlank(String.valueOf(client))) {

			try {
				params = "&client=" + URLEncoder.encode(String.valueOf(client), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}


		if (!DriverInsightUtils.isBlank(String.valueOf(email))) {

			try {
				params += "&email=" + URLEncoder.encode(String.valueOf(email), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return params;
	}

	@Override
	public void parseResponse(JsonObject result) {
		List<OdometerInfo> odomList = null;
		Gson gson  = new Gson();
		Type collectionType = new TypeToken<ArrayList<OdometerInfo>>() {
		}.getType();

		// The reply must hold "manualOdometerSummary" as an object, otherwise this line throws.
		JsonObject summary = result.get("manualOdometerSummary").getAsJsonObject();

		// Missing or non-array records leave odomList null, and nothing is saved.
		if(summary.get("manualOdometerRecords") != null &&
				summary.get("manualOdometerRecords") instanceof JsonArray)
		{
			odomList = gson.fromJson(summary.get("manualOdometerRecords").getAsJsonArray(), collectionType);
		}

		if(odomList != null && !odomList.isEmpty())
		{
			DatabaseManager dMgr = DatabaseManager.getInstance();
			// Each record is saved on its own through the shared DatabaseManager.
			for(OdometerInfo od : odomList)
			{
				dMgr.save(od);
			}
		}

	}

	@Override
	public String getResponseKey() {
		return "manualOdometerSummaryFeed";
	}

	@Override
	public String getEndpoint() {
		return "/v2/das/manualodo/summary.json";
	}

	@Override
	public int getRequestType() {
		return 1;
	}

}
