/*
 * Wraps one private SharedPreferences file as an app-wide singleton and offers typed getters and
 * setters for session data, sync timestamps, achievement and vehicle state, push-change flags and
 * user settings. Each setter builds a fresh editor and calls commit, which writes synchronously;
 * most return its success flag and the void ones drop it. Getters supply a fixed default when a
 * key is absent, such as 0, 1, 3, "mi" or an empty string. clearUserSession removes the session
 * keys in one commit, and the user token is also cached in a static field.
 */
package com.evvivan.ruc.driverinsight.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvivan.ruc.driverinsight.fragments.FragmentEnum;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Store and retrieve any settings/preferences
 *
 */
public class PreferencesStore {
	/**
	 * Created by the first getInstance call that passes a non-null context; every later call
	 * returns this same object.
	 */
	private static PreferencesStore instance;

	/**
	 * Preference keys; changing a string here orphans values already saved under the old key.
	 */
	private static final String USER_ID = "userID";
	private static final String USER_NAME = "userName";
	private static final String USER_PASSWORD = "password";
	private static final String LOGIN_ID = "loginId";
	private static final String SEARCH_RADIUS = "SEARCH_RADIUS";

	private static final String VERSION = "VERSION";
	private static final String RECENT_VERSION = "RECENT_VERSION";

	private static final String TOGGLE_STATE = "toggleState";
	private static final String LOGGED_IN_USER_TYPE = "loggedInUserType";
	private static final String LOGGED_IN_USER_DISPLAY_NAME = "loggedInUserDisplayName";

	private static final String CURRENT_ACHIEVEMENT_POINTS = "CURRENT_ACHIEVEMENT_POINTS";
	private static final String NEXT_ACHIEVEMENT_POINTS = "NEXT_ACHIEVEMENT_POINTS";
	private static final String CURRENT_ACHIEVEMENT_LEVEL = "CURRENT_ACHIEVEMENT_LEVEL";
	private static final String NEXT_ACHIEVEMENT_LEVEL = "NEXT_ACHIEVEMENT_LEVEL";
	private static final String ACHIEVEMENT_UPDATED_FAQ = "ACHIEVEMENT_UPDATED_FAQ";

	private static final String VEHICLE_NAME = "vehicleName";
	private static final String SCORE_VALUE_DRIVER_INSIGHT = "scoreValue";
	private static final String USER_TOKEN = "userToken";

	private static final String WZAT_VEHICLE_NAME = "wzatVehicleName";
	private static final String WZAT_VEHICLE_ADDRESS = "wzatVehicleAddress";
	private static final String WZAT_VEHICLE_TIME = "wzatVehicleTime";

	private static final String FIF_LAST_TYPE_SELECTED = "fifLastTypeSearchedFor";
	private static final String FIF_LAST_PLACE_SEARCHED_FOR = "fifLastPalceSearchedFor";

	private static final String DEVICE_TYPE = "DEVICE_TYPE";
	private static final String USER_LOGGED_IN = "USER_LOGGED_IN";
	private static final String USER_CREATED_AT = "USER_CREATED_AT";
	private static final String IS_DELETED = "IS_DELETED";
	private static final String IS_ODOMETER_VALUE_UPDATED = "IS_ODOMETER_VALUE_UPDATED";
	private static final String PICK_FIVE = "PICK_FIVE";
	private static final String FILE_PATH = "FILE_PATH";
	private static final String NET_RUC = "NET_RUC";
	private static final String BALANNCE_RUC = "BALANNCE_RUC";
	private static final String STATE_ID = "STATE_ID";
	private static final String STATE_URL = "STATE_URL";
	private static final String DTC_CODE = "DTC_CODE";
	private static final String ODOMETER_ENTRY_WINDOW_OPEN = "odometerEntryWindowOpen";
	private static final String ODOMETER_ENTRY_WINDOW_CLOSE = "odometerEntryWindowClose";
	private static final String DATA_CHANGED_VIA_PUSH = "dataChangedViaPush";
	private static final String DATA_CHANGED_VIA_PUSH_ODOMETER = "dataChangedViaPushOdometer";
	private static final String DATA_CHANGED_VIA_PUSH_RUC = "dataChangedViaPushRUC";
	private static final String DATA_CHANGED_VIA_PUSH_VEHICLES = "dataChangedViaPushVehicleIds";
	private static final String SEND_DATA_RESULT = "SEND_DATA_RESULT";
	private static final String SEND_DATA_ERROR_MESSAGE = "SEND_DATA_ERROR_MESSAGE";
	private static final String OREGON_TYPE = "OREGON_TYPE";
	private static final String USER_EMAIL = "USER_EMAIL";
	private static final String SEARCH_ENGINE = "SEARCH_ENGINE";
	private static final String PUSH_NOTIFICATION_STATUS_CHANGED = "pushNotificationIdStatus";
	private static final String ACCOUNT_TYPE_ID = "ACCOUNT_TYPE_ID";
	private static final String VEHICLE_SETUP_CODE = "vehicleSetupCode";
	private static final String DISTANCE_UNIT = "distanceUnit";
	private static final String CAR_ID = "carId";

	/**
	 * Static copy of the stored token, so repeated getUserToken calls skip the preferences lookup;
	 * setUserToken and clearUserSession reset it to null so the next read goes back to storage.
	 */
	private static String cachedUserToken = null;

	/**
	 * Backing store for every getter and setter; all keys live in the one file named below.
	 */
	private SharedPreferences preferences;
	private static final String MY_PREFS_NAME = "sharedPrefsFile";

	/**
	 * Private so the only way in is getInstance; MODE_PRIVATE keeps the file to this app.
	 */
	private PreferencesStore(Context context) {
		preferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null context before any instance exists returns null, so the first call must supply one;
	 * contexts passed after creation are ignored.
	 */
	public static PreferencesStore getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new PreferencesStore(context);
		}
		return instance;
	}

	/**
	 * Reads the stored timestamp, then forces expiry for any key that begins with the login
	 * fragment tag value. Other keys expire once isOlderThanMinutes reports the timestamp older
	 * than 1440 minutes, that is 24 × 60.
	 */
	public boolean isSyncExpired(String item) {
		long timestamp = getTimestamp(item);
		if (item.startsWith(String.valueOf(FragmentEnum.LOGIN_FRAGMENT_TAG.value))) {
			return true;
		}
		return DriverInsightUtils.isOlderThanMinutes(timestamp, 24 * 60);
	}

	/**
	 * Stores the current wall-clock time in milliseconds under the given key, which getTimestamp
	 * and isSyncExpired read back; UsersFeedRequest uses keys like "userList:" plus a user name.
	 */
	public boolean markTimestamp(String item) {
		return preferences.edit().putLong(item, System.currentTimeMillis()).commit();
	}

	/**
	 * A key that was never marked reads as 0.
	 */
	public long getTimestamp(String item) {
		return preferences.getLong(item, 0);
	}

	public String getUserId() {
		return preferences.getString(USER_ID, null);
	}

	public boolean setUserId(String userId) {
		return preferences.edit().putString(USER_ID, userId).commit();
	}

	public String getUserName() {
		return preferences.getString(USER_NAME, null);
	}

	public boolean setUserName(String userName) {
		return preferences.edit().putString(USER_NAME, userName).commit();
	}

	public boolean setLoginId(String loginId) {
		return preferences.edit().putString(LOGIN_ID, loginId).commit();
	}

	public String getLoginId() {
		return preferences.getString(LOGIN_ID, null);
	}

	public boolean setPassword(String password) {
		return preferences.edit().putString(USER_PASSWORD, password).commit();
	}

	/**
	 * Clearing the cache before writing makes the next getUserToken reload the new value.
	 */
	public boolean setUserToken(String userToken) {
		cachedUserToken = null;
		return preferences.edit().putString(USER_TOKEN, userToken).commit();
	}

	/**
	 * When no token is stored the cache stays null, so each call repeats the lookup until one is
	 * saved.
	 */
	public String getUserToken() {
		if (cachedUserToken == null) {
			cachedUserToken = preferences.getString(USER_TOKEN, null);
		}
		return cachedUserToken;
	}

	public boolean setLoggedInUserType(String userType) {
		return preferences.edit().putString(LOGGED_IN_USER_TYPE, userType).commit();
	}

	public boolean isDeleted() {
		return preferences.getBoolean(IS_DELETED, false);
	}

	public void setIsDeleted(boolean isDeleted) {
		preferences.edit().putBoolean(IS_DELETED, isDeleted).commit();
	}

	public String getLoggedInUserType() {
		return preferences.getString(LOGGED_IN_USER_TYPE, "");
	}

	public boolean setLoggedInUserDisplayName(String displayName) {
		return preferences.edit().putString(LOGGED_IN_USER_DISPLAY_NAME, displayName).commit();
	}

	public String getLoggedInUserDisplayName() {
		return preferences.getString(LOGGED_IN_USER_DISPLAY_NAME, "");
	}

	public boolean isLoggedIn() {
		return preferences.getBoolean(USER_LOGGED_IN, false);
	}

	public void setUserLoggedIn(boolean isUserLoggedIn) {
		preferences.edit().putBoolean(USER_LOGGED_IN, isUserLoggedIn).commit();
	}

	public String getVersion() {
		return preferences.getString(VERSION, "");
	}

	public boolean setVersion(String version) {
		return preferences.edit().putString(VERSION, version).commit();
	}

	public String getUserEmail() {
		return preferences.getString(USER_EMAIL, "");
	}

	public boolean setUserEmail(String userEmail) {
		return preferences.edit().putString(USER_EMAIL, userEmail).commit();
	}

	/**
	 * Decodes a colon-separated string of integers. With nothing stored it uses "12:0:10:3:7",
	 * giving [12, 0, 10, 3, 7]. Any part that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public List<Integer> getPickFive() {
		String pickFive = preferences.getString(PICK_FIVE, "");
		if (pickFive.equals("")) {
			pickFive = "12:0:10:3:7";
		}
		List<Integer> pickFiveList = new ArrayList<Integer>();
		String[] splittedArray = pickFive.split(":");
		for (int i = 0; i < splittedArray.length; i++) {
			pickFiveList.add(Integer.parseInt(splittedArray[i]));
		}
		return pickFiveList;

	}

	/**
	 * Writes exactly the first five elements joined by colons, so [1, 2, 3, 4, 5] becomes
	 * "1:2:3:4:5". Extra elements are dropped, and a list shorter than five throws
	 * IndexOutOfBoundsException. A null list stores the same default string that getPickFive falls
	 * back to.
	 */
	public boolean setPickFive(List<Integer> pickFiveList) {
		String s_pickFiveList;
		if (pickFiveList == null) {
			s_pickFiveList = "12:0:10:3:7";
		} else {
			s_pickFiveList = String.valueOf(pickFiveList.get(0)) + ":" + String.valueOf(pickFiveList.get(1)) + ":"
					+ String.valueOf(pickFiveList.get(2)) + ":" + String.valueOf(pickFiveList.get(3)) + ":"
					+ String.valueOf(pickFiveList.get(4));
		}

		return preferences.edit().putString(PICK_FIVE, s_pickFiveList).commit();

	}

	public float getNetRuc() {
		return preferences.getFloat(NET_RUC, 0);
	}

	/**
	 * The boxed Float is unboxed for putFloat, so passing null throws NullPointerException.
	 */
	public boolean setNetRuc(Float netRuc) {
		return preferences.edit().putFloat(NET_RUC, netRuc).commit();
	}

	public float getBalanceRuc() {
		return preferences.getFloat(BALANNCE_RUC, 0);
	}

	public boolean setBalanceRuc(Float balanceRuc) {
		return preferences.edit().putFloat(BALANNCE_RUC, balanceRuc).commit();
	}

	public void setStateId(int stateId) {
		preferences.edit().putInt(STATE_ID, stateId).commit();
	}

	/**
	 * Returns 1 when no state has been saved, including right after clearUserSession removes
	 * STATE_ID.
	 */
	public int getStateId() {
		return preferences.getInt(STATE_ID, 1);
	}

	public void setStateUrl(String stateUrl) {
		preferences.edit().putString(STATE_URL, stateUrl).commit();
	}

	public void setAchievementUpdatedFaq(boolean value) {
		preferences.edit().putBoolean(ACHIEVEMENT_UPDATED_FAQ, value).commit();
	}

	public boolean isAchievementUpdatedFaq() {
		return preferences.getBoolean(ACHIEVEMENT_UPDATED_FAQ, false);
	}

	/**
	 * Returns true if updating the user logout value is successful
	 */
	public boolean clearUserSession() {
		// Dropping the cached token first means a getUserToken call after logout cannot return the
		// old value from memory.
		cachedUserToken = null;
		// All removals go through one editor, so the single commit at the end applies them
		// together. Keys not listed, such as VERSION, USER_EMAIL, PICK_FIVE and the sync
		// timestamps, survive a logout.
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(USER_ID);
		edit.remove(USER_TOKEN);
		edit.remove(USER_NAME);
		edit.remove(USER_PASSWORD);
		edit.remove(PUSH_NOTIFICATION_STATUS_CHANGED);
		edit.remove(CURRENT_ACHIEVEMENT_POINTS);
		edit.remove(NEXT_ACHIEVEMENT_POINTS);
		edit.remove(CURRENT_ACHIEVEMENT_LEVEL);
		edit.remove(NEXT_ACHIEVEMENT_LEVEL);
		edit.remove(VEHICLE_NAME);
		edit.remove(SCORE_VALUE_DRIVER_INSIGHT);
		edit.remove(WZAT_VEHICLE_NAME);
		edit.remove(WZAT_VEHICLE_ADDRESS);
		edit.remove(WZAT_VEHICLE_TIME);
		edit.remove(FIF_LAST_TYPE_SELECTED);
		edit.remove(FIF_LAST_PLACE_SEARCHED_FOR);
		edit.remove(ACCOUNT_TYPE_ID);
		edit.remove(DEVICE_TYPE);
		edit.remove(NET_RUC);
		edit.remove(STATE_ID);
		edit.remove(BALANNCE_RUC);
		edit.remove(ODOMETER_ENTRY_WINDOW_OPEN);
		edit.remove(ODOMETER_ENTRY_WINDOW_CLOSE);
		edit.remove(ACHIEVEMENT_UPDATED_FAQ);
		edit.remove(USER_LOGGED_IN);
		// This literal must match the one used by getLoginCode and setLoginCode.
		edit.remove("login_code");
		edit.remove("stateInfo_code");
		return edit.commit();
	}

	public boolean isDtcCodeEmpty() {
		return preferences.getBoolean(DTC_CODE, false);
	}

	public void setDtcCodeEmpty(boolean dtcCodeEmpty) {
		preferences.edit().putBoolean(DTC_CODE, dtcCodeEmpty).commit();
	}

	public int getLoginCode() {
		// -1 comes back when no login code is stored, including after clearUserSession.
		return preferences.getInt("login_code", -1);
	}

	public boolean setLoginCode(int login_code) {
		return preferences.edit().putInt("login_code", login_code).commit();
	}

	public boolean setAccountTypeId(int accountTypeId) {
		return preferences.edit().putInt(ACCOUNT_TYPE_ID, accountTypeId).commit();
	}

	public int getAccountTypeId() {
		return preferences.getInt(ACCOUNT_TYPE_ID, 1);
	}

	public boolean setDeviceType(int deviceType) {
		return preferences.edit().putInt(DEVICE_TYPE, deviceType).commit();
	}

	public int getDeviceType() {
		return preferences.getInt(DEVICE_TYPE, 1);
	}

	public void setOdometerEntryWindowOpen(boolean odometerEntryWindowOpen) {
		preferences.edit().putBoolean(ODOMETER_ENTRY_WINDOW_OPEN, odometerEntryWindowOpen).commit();
	}

	public void setOdometerEntryWindowClose(boolean odometerEntryWindowClose) {
		preferences.edit().putBoolean(ODOMETER_ENTRY_WINDOW_CLOSE, odometerEntryWindowClose).commit();
	}

	public String getSendDataErrorMessage() {
		return preferences.getString(SEND_DATA_ERROR_MESSAGE, "");
	}

	public void setSendDataErrorMessage(String errorMessage) {
		preferences.edit().putString(SEND_DATA_ERROR_MESSAGE, errorMessage).commit();
	}

	public void setOregonType(boolean oregonType) {
		preferences.edit().putBoolean(OREGON_TYPE, oregonType).commit();
	}

	public void setOdometerValueUpdated(boolean isOdometerValueUpdated) {
		preferences.edit().putBoolean(IS_ODOMETER_VALUE_UPDATED, isOdometerValueUpdated).commit();
	}

	public boolean isDataChangedViaPush() {
		return preferences.getBoolean(DATA_CHANGED_VIA_PUSH, false);
	}

	/**
	 * The Boolean is unboxed in the comparison, so null throws NullPointerException. A value of
	 * false also wipes the list of changed vehicle ids before the flag is stored.
	 */
	public void setDataChangedViaPush(Boolean dataChangedViaPush) {
		// Clear the vehicle ids that had data changed
		if (dataChangedViaPush == false) {
			addDataChangedVehicleId(null);
		}
		// The flag is written in a second commit after the id list is cleared, so the two writes
		// are not applied together.
		preferences.edit().putBoolean(DATA_CHANGED_VIA_PUSH, dataChangedViaPush).commit();
	}

	public boolean isDataChangedViaPushOdometer() {
		return preferences.getBoolean(DATA_CHANGED_VIA_PUSH_ODOMETER, false);
	}

	public void setDataChangedViaPushOdometer(boolean dataChangedViaPushOdometer) {
		preferences.edit().putBoolean(DATA_CHANGED_VIA_PUSH_ODOMETER, dataChangedViaPushOdometer).commit();
	}

	public boolean isDataChangedViaPushRuc() {
		return preferences.getBoolean(DATA_CHANGED_VIA_PUSH_RUC, false);
	}

	public void setDataChangedViaPushRuc(Boolean dataChangedViaPushRuc) {
		preferences.edit().putBoolean(DATA_CHANGED_VIA_PUSH_RUC, dataChangedViaPushRuc).commit();
	}

	public String getDataChangedVehicleIds() {
		return preferences.getString(DATA_CHANGED_VIA_PUSH_VEHICLES, null);
	}

	/**
	 * Keeps the ids as one comma-terminated string: starting empty, adding "7" stores "7,", then
	 * adding "9" stores "7,9,". Duplicates are appended again, and null erases the whole list.
	 */
	public void addDataChangedVehicleId(String vehicleId) {
		// If the value is null, set to null
		if (vehicleId == null) {
			// Putting null through the editor removes the key, so getDataChangedVehicleIds
			// afterwards returns its null default.
			preferences.edit().putString(DATA_CHANGED_VIA_PUSH_VEHICLES, null).commit();
		} else {
			String vehicleIds = getDataChangedVehicleIds();
			if (vehicleIds != null) {
				vehicleIds += vehicleId + ",";
			} else {
				vehicleIds = vehicleId + ",";
			}
			preferences.edit()
					.putString(DATA_CHANGED_VIA_PUSH_VEHICLES, vehicleIds)
					.commit();
		}
	}

	public String getSendDataResult() {
		// The default is the string "false", not a boolean, so callers compare text.
		return preferences.getString(SEND_DATA_RESULT, "false");
	}

	public void setSendDataResult(String sendDataResult) {
		preferences.edit().putString(SEND_DATA_RESULT, sendDataResult).commit();
	}

	public boolean setSearchRadius(int value) {
		return preferences.edit().putInt(SEARCH_RADIUS, value).commit();
	}

	public int getSearchRadius() {
		// Defaults to 3 when no radius has been saved.
		return preferences.getInt(SEARCH_RADIUS, 3);
	}

	public boolean setRecentVersion(String value) {
		return preferences.edit().putString(RECENT_VERSION, value).commit();
	}

	public boolean getToggleState() {
		return preferences.getBoolean(TOGGLE_STATE, true);
	}

	/**
	 * The primitive from getLong is boxed, so this never returns null; 0 means nothing was set.
	 */
	public Long getUserCreatedAt() {
		return preferences.getLong(USER_CREATED_AT, 0);
	}

	/**
	 * The Long is unboxed for putLong, so null throws NullPointerException.
	 */
	public boolean setUserCreatedAt(Long created_at) {
		return preferences.edit().putLong(USER_CREATED_AT, created_at).commit();
	}

	public int getSearchEngine() {
		return preferences.getInt(SEARCH_ENGINE, 0);
	}

	public void setFilePath(String filePath) {
		preferences.edit().putString(FILE_PATH, filePath).commit();
	}

	public String getFilePath() {
		return preferences.getString(FILE_PATH, null);
	}

	public String getDistanceUnit() {
		return preferences.getString(DISTANCE_UNIT, "mi");
	}

	public boolean setCarId(String carId) {
		return preferences.edit().putString(CAR_ID, carId).commit();
	}

	public boolean setLastFifTypeSelected(int lastFifTypeSelected) {
		return preferences.edit()
				.putInt(FIF_LAST_TYPE_SELECTED, lastFifTypeSelected)
				.commit();
	}

	/**
	 * Reads any integer key by name with 0 as the fallback, so a missing key and a stored 0 look
	 * the same.
	 */
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public boolean setWzatVehicleAddress(String vehicleAddress) {
		return preferences.edit().putString(WZAT_VEHICLE_ADDRESS, vehicleAddress).commit();
	}

	public boolean setWzatVehicleTime(String vehicleTime) {
		return preferences.edit().putString(WZAT_VEHICLE_TIME, vehicleTime).commit();
	}

	public boolean setVehicleSetupCode(int vehicleSetupCode) {
		return preferences.edit().putInt(VEHICLE_SETUP_CODE, vehicleSetupCode).commit();
	}

}
