package com.evvivan.framework.communication;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Holds the values and callbacks required by {@link CommunicationService} to
 * function properly.
 */
public interface CommunicationConfig
{
    /**
     * Resolves the class name stored with a persisted request to the class that the stored
     * JSON is converted back to.
     *
     * @param cls class name to resolve
     *
     * @return {@link Class} object represented by the given class name.
     */
    Class resolveClass(String cls);

    /**
     * This method is supposed to return an error message in case there is no connectivity.
     *
     * @return Message that is shown when user tries to connect while device has no
     * connectivity.
     */
    String getNoNetworkMessage();

    /**
     * This method will get called when {@link CommunicationService} encounters an exception.
     *
     * @param e Exception object that was caught
     */
    void onError(Exception e);

    /**
     * Adds the Authorization header to the {@link HttpURLConnection} that is supplied as
     * argument.
     *
     * @param request Actual {@link HttpURLConnection} object that is about to send the data
     * @param obj     Associated {@link CommRequestTask} object which needs to be sent.
     */
    void addAuthHeader(HttpURLConnection request, CommRequestTask obj);

    /**
     * This method will be called after a response is received from the server, with the
     * response headers.
     *
     * @param headers headers returned from the server. The map key is the header parameter and the map value is
     *                list of values of that header.
     */
    void processResponseHeaders(Map<String, List<String>> headers);

    /**
     * Checks with the application whether a response should be treated as an error.
     *
     * @param response response received from the server.
     * @return true if the response should be handled as an error, false otherwise.
     */
    boolean shouldHandleError(String response);
}
