/*
 * Logs a user in by posting name and password, then copies account fields from the token reply
 * into shared preferences. parseResponse first records any "code" value, then reads each profile
 * field with a fallback for JSON null, and writes the profile only when a non-blank token came
 * back. The stored auth header is the token Base64-encoded behind "Basic ".
 */
package com.evvivan.ruc.feed;

import android.util.Base64;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginRequest extends CommRequestTask {

  /**
   * Kept so parseResponse can store it after a reply with a token.
   */
  protected String password;

  public LoginRequest(String userName, String password,
      ResponseHandler responseHandler) {
    // The name goes to the base class, which exposes it as userName for getParams and
    // parseResponse.
    super(userName, null, responseHandler);
    this.password = password;
  }

  @Override
  public void parseResponse(JsonObject result) {

    // Stored whenever present, before and independent of the token check below.
    if (result.get("code") != null) {
      int errorCode = result.get("code").getAsInt();
      PreferencesStore.getInstance(RUCApplication.getAppContext()).setLoginCode(errorCode);
      Logger.log("LoginCommTask", "Error code :" + errorCode);
    }

    // Each key must exist in the reply: a missing key makes get return null and the isJsonNull
    // call throw, while an explicit JSON null takes the fallback.
    String userToken = result.get("token").isJsonNull() ? "" : result.get("token").getAsString();
    String userId = result.get("userId").isJsonNull() ? "" : result.get("userId").getAsString();
    // A trailing space is added to a non-null first name, e.g. "Ann" becomes "Ann ".
    String firstName = result.get("firstName").isJsonNull() ? "" : result.get("firstName").getAsString() + " ";
    String lastName = result.get("lastName").isJsonNull() ? "" : result.get("lastName").getAsString();
    String userEmail =result.get("email").isJsonNull()?"":result.get("email").getAsString();
    // Fallbacks for JSON null: createdAt 0, deviceType 1, accountTypeId 1.
    Long userAccountCreated =result.get("createdAt").isJsonNull()?0:result.get("createdAt").getAsLong();
    int deviceType=result.get("deviceType").isJsonNull()?1:result.get("deviceType").getAsInt();
    int accountTypeId=result.get("accountTypeId").isJsonNull()?1:result.get("accountTypeId").getAsInt();

    // With a blank token none of the profile preferences are written, so values from an earlier
    // login stay in place.
    if (!DriverInsightUtils.isBlank(userToken)) {
      // NO_WRAP keeps the Base64 text on one line for use in a header, e.g. token "abc" becomes
      // "Basic YWJj".
      String authHeader = "Basic " + new String(Base64.encode(userToken
              .getBytes(), Base64.NO_WRAP));
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserToken(
              authHeader);

      // Added the username and password.
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setPassword(
              password);
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserName(
              this.userName);

      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setLoggedInUserType(firstName);
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setLoggedInUserDisplayName(lastName);
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserEmail(userEmail);
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserCreatedAt(userAccountCreated);

      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setDeviceType(deviceType);
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setAccountTypeId(accountTypeId);
      PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserId(userId);
    }
  }

  @Override
  public String getParams() {
    String params = null;

    try {
      params = "username=" + URLEncoder.encode(userName, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Cant occur
      e.printStackTrace();
    }

    // A blank password is left out entirely rather than sent as an empty value.
    if (!DriverInsightUtils.isBlank(password)) {
      try {
        params += "&password=" + URLEncoder.encode(password, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

    }

    return params;
  }

  @Override
  public String getResponseKey() {
    return "tokenFeed";
  }

  @Override
  public String getEndpoint() {
    return "/v1/token.json";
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
