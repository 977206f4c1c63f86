package com.evvivan.framework.communication;

import com.google.gson.Gson;

/**
 * This is an extended value object which also can be queued and persisted requests in our database.
 * This class extends {@link CommRequestTask} class.
 */
public abstract class PersistentRequest extends CommRequestTask
{
    /**
     * transient keeps Gson from writing this into the stored JSON; on load it is restored from the
     * row ID.
     */
    public transient long storageId;

    /**
     * Not transient, so the flag is part of the stored JSON and survives a reload.
     */
    private boolean isRedundant;

    public PersistentRequest(String name)
    {
        super(name);

    }

    public PersistentRequest(String name, ResponseHandler handler)
    {
        super(name, handler);

    }

    @Override
    protected int getTimeout()
    {
        // Persistent requests get a 60000 ms timeout.
        return 60 * 1000;
    }

    /**
     * If a request is redundant then this will be set to true and will be ignored
     *
     * @return indicator if the request is redundant
     */
    public boolean isRedundant()
    {
        return isRedundant;
    }

    /**
     * Name stored with the request in the database, used to convert the stored JSON back to
     * a request object.
     *
     * @see CommunicationConfig
     */
    public abstract String getClassName();

    /**
     * Serialize value object to {@link String} in JSON format
     *
     * @return Serialized data (JSON) from the value object.
     */
    public String toJson()
    {
        // Gson writes the fields of the runtime subclass, skipping transient ones such as
        // storageId.
        return new Gson().toJson(this);
    }
}
