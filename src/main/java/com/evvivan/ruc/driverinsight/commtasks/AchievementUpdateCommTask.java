/*
 * Posts one achievement action for a user, such as a share or reading the FAQ, sending the enum
 * constant's name as actionName. When the response is parsed, a flag is set in PreferencesStore,
 * whichever action was sent.
 */
package com.evvivan.ruc.driverinsight.commtasks;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AchievementUpdateCommTask extends CommRequestTask {

    /**
     * The flag is set for every action type, not only FAQ_READ.
     */
    public void parseResponse(JsonObject rucResponse) {
        PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setAchievementUpdatedFaq(true);
    }

    public enum AchievementActionEnum {
        FACEBOOK_SHARED,
        TWITTER_SHARED,
        FAQ_READ,
        FEEDBACK,
    }

    public String actionName = null;

    public AchievementUpdateCommTask(String userName, AchievementActionEnum actionName, ResponseHandler handler) {
        super(userName, handler);
        // name() gives the constant's exact spelling, for example "FAQ_READ"; passing a null
        // action throws NullPointerException here.
        this.actionName = actionName.name();
    }

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    @Override
    public String getResponseKey() {
        return "resultFeed";
    }

    @Override
    public String getEndpoint() {
        return "/v1/achievement/update.json";
    }

    @Override
    public String getParams() {
        String params = super.getBaseParams();

        if (this.actionName != null && !this.actionName.equals("")) {
            try {
                params += "&" + "actionName=" + URLEncoder.encode(this.actionName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return params;
    }
}
