/*
 * Uploads a stored BeaconTripUpdate and removes it locally once the server accepts it; the job
 * service part does no work itself. sendBeaconUpdate builds a body-less POST to the server's
 * beacon update path, carrying trip number, vehicle id and detection flag as query parameters and
 * the user token as the Authorization header, then queues it on the shared Volley request queue.
 */
package com.evvivan.ruc.mopho;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.BeaconTripUpdate;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.HashMap;
import java.util.Map;

public class TripBeaconUpdateService extends JobService {

    private static final String logTag = TripBeaconUpdateService.class.getSimpleName();

    @Override
    public boolean onStopJob(JobParameters job) {

        Logger.debug(logTag, "ON STOP JOB");
        // Returning false tells the dispatcher not to reschedule a stopped job.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters job) {

        Logger.debug(logTag, "ON START JOB");
        // false tells the dispatcher the job is already complete, as it does no work.
        return false;
    }


    public static void sendBeaconUpdate(final BeaconTripUpdate updateRequest) {

        // Returns before anything is sent when offline or without a token, so the stored row stays
        // in the database for a later call.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        if (updateRequest.token == null) {
            Logger.debug(logTag, "Token null");
            return;
        }

        final String serverUrl = RucUtils.getServerUrl() + "v1/trip/update/beacon";

        // Values are appended as they are; for example, trip 7, vehicle V1 and true give
        // ?tripNumber=7&vehicleId=V1&isBeaconDetected=true.
        String url =
                serverUrl + "?tripNumber=" + updateRequest.tripNumber + "&vehicleId=" + updateRequest.vehicleId + "&isBeaconDetected=" + updateRequest.beaconDetected;

        Logger.debug(logTag, "beacon update url is :" + url);

        try {
            StringRequest beaconUpdateRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.debug(logTag, "response called :" + response);
                            // The stored row is deleted only after a successful response; errors
                            // are only logged, so a failed upload keeps the row.
                            DatabaseManager.getInstance().delete(updateRequest);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(logTag, "Error response ", error);
                        }
                    }) {

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public byte[] getBody() {
                    // Sends no body, since all the data travels in the query string, even though
                    // the content type says JSON.
                    return null;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    // The stored token is sent unchanged as the Authorization value.
                    headers.put("Authorization", updateRequest.token);
                    return headers;
                }
            };

            DriverInsightUtils.getRequestQueue().add(beaconUpdateRequest);
        } catch (Exception e) {
            // Any exception while building or queueing the request is logged, and the row stays
            // stored.
            Logger.error(logTag, "Error ", e);
        }
    }
}
