package com.evvivan.ruc.feed;

import android.util.Base64;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.k;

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
	public void postResultFeed(k feedData)
	{
		String userToken = feedData.a("token").h();
		String userId = feedData.a("userId").h();

		int setupCode = 1;
		if (feedData.a("vehicleSetupCode")!=null) {
			setupCode = feedData.a("vehicleSetupCode").c();
		}
		String loggedInUserType = "";

		if (feedData.a("userType")!=null) {
			loggedInUserType = feedData.a("userType").h();
		}
		String firstName = "";

		if(feedData.a("firstName") != null){
			firstName =  feedData.a("firstName").h() + " ";
		}
		String lastName = "";

		if(feedData.a("lastName") != null) {
			lastName = feedData.a("lastName").h();
		}

		String userEmail = "";

		if(feedData.a("email") != null) {
			userEmail =  feedData.a("email").h();
		}

		Long userCreatedAt = (long) 0;
		if(feedData.a("createdAt") != null) {
			userCreatedAt = feedData.a("createdAt").g();
		}

		int deviceType = 0;

		if(feedData.a("deviceType") != null) {
			deviceType = feedData.a("deviceType").c();
		}

		int accountTypeId = 1;
		if (!feedData.a("accountTypeId").j()) {
			accountTypeId = feedData.a("accountTypeId").c();
		}

		if(!DriverInsightUtils.isBlank(userToken))
		{
			userToken = "Basic " + (new String(Base64.encode(userToken.getBytes(), Base64.NO_WRAP)));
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
	public String getQueryParams()
	{
		String queryParams = null;

		try
		{
			queryParams = "username=" + URLEncoder.encode(userName, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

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
	public String getFeedtype()
	{
		return "tokenFeed";
	}

	@Override
	public String getForwardingUrl()
	{
		return "/v1/token.json";
	}

	@Override
	public int getFeedRequestFunction()
	{
		return 2;
	}

	@Override
	public boolean shouldShowProgressDialog()
	{
		return true;
	}
}
