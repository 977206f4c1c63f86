/*
 * Supplies the database file name, the schema version and one prototype row per table, which
 * DatabaseConfig uses to create or upgrade the schema.
 */
package com.evvivan.mopho.storage;

import com.evvivan.mopho.GpsRecord;
import com.evvivan.mopho.TripEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Name, version and tables of the mopho database.
 */
public class DatabaseConfigSetup {

    public String getDatabaseName() {
        return "mopho.db";
    }

    public int getVersion() {
        return 3;
    }

    public List<DatabaseTable> getTables() {
        return Arrays.<DatabaseTable>asList(new GpsRecord(), new TripEvent());
    }
}
