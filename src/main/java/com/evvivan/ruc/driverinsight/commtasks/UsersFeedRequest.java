/*
 * Fetches the user list for one user name and parses the response's "users" array into UserInfo
 * rows. Those rows replace the ones previously stored for that name. It then stamps the
 * "userList:" key for the name in PreferencesStore, and isSyncExpired compares that stamp against
 * a 24-hour window.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UsersFeedRequest extends CommRequestTask {
	public UsersFeedRequest(String userName, ResponseHandler handler) {
		super(userName, null, handler);
	}

	@Override
	public void parseResponse(JsonObject jsonOb) {
		List<UserInfo> retVal;
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<UserInfo>>() {
		}.getType();
		// Parsing runs before the delete, so a response without a "users" array throws here and
		// the old rows stay in place.
		retVal = gson.fromJson(jsonOb.get("users").getAsJsonArray(), type);

		// delete old records
		DatabaseManager.getInstance().delete(UserInfo.class,
				"USER_NAME_PRIMARY='" + String.valueOf(userName).replace("'", "''") + "'");

		// Tagging each row with the requesting name is what lets the next delete for this name
		// find it.
		for (UserInfo userInfo : retVal) {
			userInfo.userNamePrimary = userName;
			DatabaseManager.getInstance().save(userInfo);
		}

		// mark the timestamp
		PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext())
				.markTimestamp("userList:" + userName);
	}

	@Override
	public String getResponseKey() {
		return "usersFeed";
	}

	@Override
	public String getParams() {
		return getBaseParams();
	}

	@Override
	public int getRequestType() {
		return 2;
	}

	@Override
	public String getEndpoint() {
		return "/v2/user/list.json";
	}
}
