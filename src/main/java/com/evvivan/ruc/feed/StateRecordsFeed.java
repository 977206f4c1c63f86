/*
 * Looks up the state records registered for an email at a separately configured base URL, picks
 * one record, and saves its email, state id, URL, deleted flag and id to PreferencesStore. A
 * missing or null "stateRecords" value, or any null element in it, instead sets the state id to -9
 * and clears the URL. Exactly one active record wins. Otherwise the first deleted record is used.
 * Otherwise the values left from the loop are stored.
 */
package com.evvivan.ruc.feed;

import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.communication.ServerSettings;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.rucdbobjects.StateRecord;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Feed for Check state and url by email.
 */
public class StateRecordsFeed extends CommRequestTask {

    /**
     * Passed to the superclass and also used as the only query parameter.
     */
    protected String email;

    public StateRecordsFeed(String email, ResponseHandler responseHandler) {
        super(email, null, responseHandler);
        this.email = email;
    }

    @Override
    public void parseResponse(JsonObject response) {
        JsonElement records = response.get("stateRecords");
        // Covers both an absent key and an explicit JSON null.
        if (records == null || records.isJsonNull()) {
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setStateId(-9);
            PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setStateUrl(null);
            return;
        }

        JsonArray stateInfoArray = response.getAsJsonArray("stateRecords");
        int stateInfoSize = stateInfoArray.size();
        ArrayList<StateRecord> deletedStateRecords = new ArrayList<StateRecord>();
        ArrayList<StateRecord> activeStateRecords = new ArrayList<StateRecord>();
        int count;
        String id = "";
        String email = "";
        String stateName = "";
        int stateId = -1;
        String stateUrl = "";
        // With an empty array these defaults are stored as they are: id "", email "", state id -1,
        // URL "" and deleted true.
        boolean isDeleted = true;

        // Each element must be an object holding id, stateId, url, email, stateName and deleted; a
        // null element stops parsing and resets the state, even after earlier records were read.
        for (count = 0; count < stateInfoSize; count++) {
            if (stateInfoArray.get(count).isJsonNull()) {
                PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setStateId(-9);
                PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).setStateUrl(null);
                return;
            }
            JsonObject jo = stateInfoArray.get(count).getAsJsonObject();
            id = jo.get("id").getAsString();
            stateId = jo.get("stateId").getAsInt();
            stateUrl = jo.get("url").getAsString();
            email = jo.get("email").getAsString();
            stateName = jo.get("stateName").getAsString();
            boolean deleted = jo.get("deleted").getAsBoolean();
            StateRecord sr = new StateRecord(id, email, stateName, stateId, stateUrl, deleted);

            if (deleted) {
                deletedStateRecords.add(sr);
            } else {
                activeStateRecords.add(sr);
            }
        }

        // With two active records and no deleted ones, neither branch runs. The stored id, state
        // id, URL and email then come from the last record in the array, and isDeleted stays true.
        if (activeStateRecords.size() == 1) {
            id = activeStateRecords.get(0).getId();
            stateId = activeStateRecords.get(0).getStateId();
            stateUrl = activeStateRecords.get(0).getUrl();
            stateName = activeStateRecords.get(0).getStateName();
            email = activeStateRecords.get(0).getEmail();
            isDeleted = activeStateRecords.get(0).isDeleted();
        }
        else if (deletedStateRecords.size() > 0) {
            id = deletedStateRecords.get(0).getId();
            stateId = deletedStateRecords.get(0).getStateId();
            stateUrl = deletedStateRecords.get(0).getUrl();
            stateName = deletedStateRecords.get(0).getStateName();
            email = deletedStateRecords.get(0).getEmail();
            isDeleted = deletedStateRecords.get(0).isDeleted();
        }

        // The five preferences are written one after another with no transaction, after the
        // selection above.
        PreferencesStore
            .getInstance(ActivityUiManager.getInstance().getContext()).setUserEmail(email);
        PreferencesStore
            .getInstance(ActivityUiManager.getInstance().getContext()).setStateId(stateId);
        PreferencesStore
            .getInstance(ActivityUiManager.getInstance().getContext()).setStateUrl(stateUrl);
        PreferencesStore
            .getInstance(ActivityUiManager.getInstance().getContext()).setIsDeleted(isDeleted);
        PreferencesStore
            .getInstance(ActivityUiManager.getInstance().getContext()).setUserId(id);

    }

    @Override
    public String getParams() {

        try {
            return ("email=" + URLEncoder.encode(email, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public String getResponseKey() {
        return "feed";
    }

    @Override
    public String getBaseUrl() {
        // Reads the base URL from ServerSettings under "STATE_RECORDS_URL", falling back to the
        // built-in default.
        return ServerSettings.get("STATE_RECORDS_URL", "https://api-stateinfo.example/staterecords/");
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public String getEndpoint() {
        return "/v1/records";
    }
}
