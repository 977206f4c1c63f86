/*
 * Logs a user in against the auth service and stores the resulting session details. getParams
 * posts auth params, base params and the password to the "login/token" endpoint on the base URL
 * from getBaseUrl. parseResponse decodes the returned idToken into a JSON payload and derives a
 * stateId from the first subscribed product. It then stores a Basic auth token built from the
 * apiKey, along with the credentials and the user's name fields, but only when an apiKey is
 * present.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import android.util.Base64;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.communication.ServerSettings;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginCommTask extends CommRequestTask {

    /**
     * Used twice: sent in the login request, then saved in PreferencesStore after a successful
     * parse.
     */
    protected String password;
    public LoginCommTask(String userName, String password, ResponseHandler handler) {
        super(userName, null, handler);
        this.password = password;
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public void parseResponse(JsonObject rucResponse) {
        //parse token
        String token = rucResponse.get("idToken").getAsString();
        String tokenString = null;
        try {
            // If decoding throws, the exception is printed and tokenString stays null for the
            // parse below.
            tokenString = RucUtils.decodeTokenContext(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObject response = new JsonParser().parse(tokenString).getAsJsonObject();
        JsonArray productList = response.get("subscribedProducts").getAsJsonArray();

        // Only the first subscribed product decides the state; an empty array makes get(0) throw.
        String productId = productList.get(0).getAsString();

        // Stays -1 when the product id matches no case, and that -1 is still saved below.
        int stateId = -1;
        switch (productId) {
            case "RUC-CA":
                stateId = 5;
                break;
            case "RUC-CO":
                stateId = 6;
                break;
            case "RUC-OR":
                stateId = 38;
                // Only this case sets the Oregon type flag, and nothing in this method resets it
                // to false.
                PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setOregonType(true);
                break;
            case "RUC-WA":
                stateId = 5;
                break;
            default:
                break;
        }
        // The state id is saved whether or not an apiKey is found later.
        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setStateId(stateId);

        String firstName = "";
        String lastName = "";
        String email = "";
        String empId = "";
        String apiKey = "";

        // When a first name is present, a trailing space is added to it; when it is absent, an
        // empty string is used.
        JsonElement first = response.get("firstName");
        if (first == null)
            firstName = "";
        else
            firstName = response.get("firstName").getAsString() + " ";

        JsonElement lastNameE = response.get("lastName");
        if (lastNameE == null)
            lastName = "";
        else
            lastName = response.get("lastName").getAsString();

        JsonElement emailE = response.get("email");
        if (emailE == null)
            email = "";
        else
            email = response.get("email").getAsString();

        // The personal contact number is read into empId.
        JsonElement empIdE = response.get("personalContactNumber");
        if (empIdE == null)
            empId = "";
        else
            empId = response.get("personalContactNumber").getAsString();

        if (response.get("apiKey") != null)
            apiKey = response.get("apiKey").getAsString();

        String authToken = "";
        // All credential writes happen only for a non-blank apiKey. The token is "Basic " plus the
        // Base64 of the key's bytes, with NO_WRAP keeping it on one line: the key "ab" gives
        // "Basic YWI=".
        if (apiKey != null && !DriverInsightUtils.isBlank(apiKey)) {
            authToken = new String(Base64.encode(apiKey.getBytes(), Base64.NO_WRAP));
            authToken = "Basic " + authToken;
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserToken(authToken);
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setPassword(password);
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserName(userName);
            // The first name is stored through setLoggedInUserType and the last name through
            // setLoggedInUserDisplayName.
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setLoggedInUserType(firstName);
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setLoggedInUserDisplayName(lastName);
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setUserEmail(email);
        }

    }

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public String getResponseKey() {
        return "data";
    }

    @Override
    public String getEndpoint() {
        return "login/token";
    }

    /**
     * Reads the AUTH_URL server setting and falls back to the given default when it is not set.
     */
    public String getBaseUrl() {
        return ServerSettings.get("AUTH_URL", "http://auth-staging.example:9120/auth-service/oauth2/");
    }

    @Override
    public String getParams() {
        // The query string is the auth params, then the base params, then the password if it is
        // not blank.
        String params = getAuthParams() + "&" +getBaseParams();

        if (!DriverInsightUtils.isBlank(password)) {
            try {
                params += "&" + "password=" + URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return params;
    }
}
