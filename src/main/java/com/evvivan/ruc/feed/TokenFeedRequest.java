/*
 * Logs a user in by sending the username, password and a fixed stateId to the token endpoint, then
 * storing what comes back. The base request class receives the username and response handler.
 * getParams, getEndpoint, getRequestType and getResponseKey describe the call, and parseResponse
 * handles the returned JSON. A non-blank token is stored as a Basic header value, together with
 * the credentials and profile fields, in PreferencesStore.
 */
package com.evvivan.ruc.feed;

import android.util.Base64;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TokenFeedRequest extends CommRequestTask
{
	protected String password;

	public TokenFeedRequest(String userName, String password, ResponseHandler rh)
	{
		super(userName, null, rh);

		this.password = password;
	}

	@Override
	public void parseResponse(JsonObject feedData)
	{
		// token and userId are read without a presence check, so a response lacking either throws
		// here; the later fields fall back to defaults when absent.
		String userToken = feedData.get("token").getAsString();
		String userId = feedData.get("userId").getAsString();

		int setupCode = 1;
		if (feedData.get("vehicleSetupCode")!=null) {
			setupCode = feedData.get("vehicleSetupCode").getAsInt();
		}
		String loggedInUserType = "";

		if (feedData.get("userType")!=null) {
			loggedInUserType = feedData.get("userType").getAsString();
		}
		String firstName = "";

		if(feedData.get("firstName") != null){
			// A trailing space is added so the first name can be joined directly to the last name.
			firstName =  feedData.get("firstName").getAsString() + " ";
		}
		String lastName = "";

		if(feedData.get("lastName") != null) {
			lastName = feedData.get("lastName").getAsString();
		}

		String userEmail = "";

		if(feedData.get("email") != null) {
			userEmail =  feedData.get("email").getAsString();
		}

		Long userCreatedAt = (long) 0;
		if(feedData.get("createdAt") != null) {
			userCreatedAt = feedData.get("createdAt").getAsLong();
		}

		int deviceType = 0;

		if(feedData.get("deviceType") != null) {
			deviceType = feedData.get("deviceType").getAsInt();
		}

		int accountTypeId = 1;
		// Only this field also treats an explicit JSON null as absent, keeping the default of 1.
		if (feedData.get("accountTypeId") != null && !feedData.get("accountTypeId").isJsonNull()) {
			accountTypeId = feedData.get("accountTypeId").getAsInt();
		}

		if(!DriverInsightUtils.isBlank(userToken))
		{
			// The token is Base64-encoded without line breaks and then prefixed, so "abc" is
			// stored as "Basic YWJj".
			userToken = "Basic " + (new String(Base64.encode(userToken.getBytes(), Base64.NO_WRAP)));
			// Every value is written only inside this check, so a blank token leaves all stored
			// values as they were.
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserToken(userToken);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setPassword(password);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserName(userName);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setVehicleSetupCode(setupCode);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setLoggedInUserType(firstName);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setLoggedInUserDisplayName(lastName);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserEmail(userEmail);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserCreatedAt(userCreatedAt);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setAccountTypeId(accountTypeId);
			PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserId(userId);
		}
	}

	@Override
	public String getParams()
	{
		String queryParams = null;

		try
		{
			// The user name is URL-encoded, so a space becomes "+", as in "username=a+b".
			queryParams = "username=" + URLEncoder.encode(userName, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// The password parameter is left out when blank.
		if(!DriverInsightUtils.isBlank(password))
		{
			try
			{
				queryParams += "&password=" + URLEncoder.encode(password, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		// The condition always holds for this literal, so stateId is always appended.
		if(!DriverInsightUtils.isBlank("38"))
		{
			try
			{
				queryParams += "&stateId=" + URLEncoder.encode("38", "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		return queryParams;
	}

	@Override
	public String getResponseKey()
	{
		return "tokenFeed";
	}

	@Override
	public String getEndpoint()
	{
		return "/v1/token.json";
	}

	@Override
	public int getRequestType()
	{
		return 2;
	}

	@Override
	public boolean shouldShowProgressDialog()
	{
		return true;
	}
}
