/*
 * Supplies the communication layer's settings from the application: the no-network text comes from
 * the app's string resources, and each request carries the user token saved in preferences as its
 * Authorization header. The remaining callbacks do nothing or return fixed values.
 */
package com.evvivan.framework.communication;

import com.evvivan.ruc.R;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class DefaultCommunicationConfig implements CommunicationConfig {

    private static final String[] EXCEPTION_RESPONSES = {"1E79F3DB0F4B5A24A97EEE16722F107585E5A91F"};

    public DefaultCommunicationConfig() {
		/* NOP */
    }

    @Override
    public Class resolveClass(String cls) {
        return null;
    }

    @Override
    public String getNoNetworkMessage() {
        // Read from the app resources on every call rather than cached.
        return RUCApplication.getAppContext().getResources().getString(R.string.no_network_msg);
    }

    /**
     * CommunicationService.handleError has already logged the error and counted it before calling
     * this, so nothing further happens here.
     */
    @Override
    public void onError(Exception e) {
    }

    @Override
    public void addAuthHeader(HttpURLConnection request, CommRequestTask obj) {
        if (request == null) {
            return;
        }

        /*
        Get the user access token from the Preference
         */
        String userToken = PreferencesStore.getInstance(RUCApplication.getAppContext()).getUserToken();

		/*
        if user access token is not Blank then Set it in header
		 */
        if (!RucUtils.isBlank(userToken)) {
            // The token is sent as stored, with no scheme prefix; a blank token leaves the header
            // unset.
            request.setRequestProperty("Authorization", userToken);
        }
    }

    @Override
    public void processResponseHeaders(Map<String, List<String>> headers) {
        if (headers == null || headers.size() == 0) {
            return;
        }
    }

    /**
     * Returning false means no response is ever classed as an error.
     */
    @Override
    public boolean shouldHandleError(String response) {
        return false;
    }
}
