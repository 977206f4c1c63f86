/*
 * Posts a user id to the device last-communication update endpoint; only the outgoing parameter
 * matters, since parseResponse stores nothing from the reply.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceLastCommunicationRequest extends CommRequestTask {

	String userId;

	public DeviceLastCommunicationRequest(String userId,
			ResponseHandler responseHandler) {
		super(userId, responseHandler);
		this.userId = userId;
	}

	@Override
	public String getParams() {
		
		String params="";
		// A blank user id yields an empty string rather than a bare "userId=".
		if (!DriverInsightUtils.isBlank(userId)) {
			
		try {
			 // Example: "u 7" is encoded as "userId=u+7".
			 params="userId="+URLEncoder.encode(userId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		}
		
		return params;
	}
	
	@Override
	public String getResponseKey() {
		return "resultFeed";
	}

	@Override
	public void parseResponse(JsonObject result) {

	}

	@Override
	public String getEndpoint() {
		return "/v1/device/lastCommunication/update.json";
	}

	@Override
	public int getRequestType() {
		return 2;
	}
	@Override
	public boolean isPost() {
		return true;
	}
}
