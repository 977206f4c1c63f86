/*
 * Immutable value holder: all six fields are set once by the constructor and only read through
 * getters, with no checks, so any of the strings may be null.
 */
package com.evvivan.ruc.rucdbobjects;

/**
 * One entry of the state-records lookup: the program (state) a user's account belongs to.
 */
public class StateRecord {

    private final String id;
    private final String email;
    private final String stateName;
    private final int stateId;
    private final String url;
    /**
     * Only reported through isDeleted; this class does not filter deleted records itself.
     */
    private final boolean deleted;

    public StateRecord(String id, String email, String stateName, int stateId, String url, boolean deleted) {
        this.id = id;
        this.email = email;
        this.stateName = stateName;
        this.stateId = stateId;
        this.url = url;
        this.deleted = deleted;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getStateName() {
        return stateName;
    }

    public int getStateId() {
        return stateId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
