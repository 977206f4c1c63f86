/*
 * Builds the parameters for a multipart upload of an odometer photo tied to one record id; client
 * and file type are fixed values, and the reply is ignored.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OdometerPhotoUploadRequest extends CommRequestTask {

	String id;

	/**
	 * Relies on the base class's no-argument constructor, so no ResponseHandler is passed.
	 */
	public OdometerPhotoUploadRequest(String id)  {
		this.id = id;
	}

	@Override
	public String getParams() {
		// Client and file type are constants, so with id "42" the result is
		// "&client=mobile&recordId=42&fileType=jpg".
		String client="mobile";
		String params="";

		if (!DriverInsightUtils.isBlank(client)) {

			try {
				params = "&client=" + URLEncoder.encode(client, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}


		if (!DriverInsightUtils.isBlank(String.valueOf(id))) {

			try {
				// Leaving recordId out still yields client and file type, just without the record
				// id.
				params += "&recordId=" + URLEncoder.encode(String.valueOf(id), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		String fileType="jpg";
		if (!DriverInsightUtils.isBlank(fileType)) {

			try {
				params += "&fileType=" + URLEncoder.encode(fileType, "UTF-8");
			} catch (Exception e) {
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
		return "/v2/das/manualodo/upload.json";
	}

	@Override
	public int getRequestType() {
		return 2;
	}

	/**
	 * Marks this request as multipart, the only one in this document that does so.
	 */
	@Override
	public  boolean isMultipart(){
		return true;
	}

}
