/*
 * Requests the user's profile picture and saves the raw response bytes to a file named "MyCache"
 * in the app's cache directory, without reading any JSON from the reply.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Feed for the user's profile picture, which is written to a cache file.
 *
 */
public class ProfilePictureFeed extends CommRequestTask {

    public ProfilePictureFeed(ResponseHandler responseHandler) {
        super(null, null, responseHandler);
    }

    /**
     * Does nothing; the picture is handled from the raw bytes in handleRawResponse.
     */
    @Override
    public void parseResponse(JsonObject response) {

    }

    /**
     * Overwrites the same cache file on every call; an IOException is printed and swallowed.
     */
    private void writeCacheFile(ByteArrayOutputStream stream) {
        try {
            File file = new File(ActivityUiManager.getInstance().getContext().getCacheDir(), "MyCache");
            FileOutputStream os = new FileOutputStream(file);
            os.write(stream.toByteArray());
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleRawResponse(ByteArrayOutputStream stream) {
        // The superclass handling runs before the bytes are written to the cache file.
        super.handleRawResponse(stream);
        writeCacheFile(stream);
    }

    @Override
    public String getParams() {
        return "";
    }

    @Override
    public String getResponseKey() {
        return "";
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getEndpoint() {
        return "/user/profile/picture.image";
    }
}
