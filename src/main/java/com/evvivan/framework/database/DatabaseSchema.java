package com.evvivan.framework.database;

import java.util.HashMap;

/**
 * Describes one database: its version number, its name, and the table name for each record class.
 */
public interface DatabaseSchema {
    /**
     * Returns the current database's version.
     *
     * @return current database version
     */
    public int getVersion();

    /**
     * Returns the current database's name.
     *
     * @return the name of database to be used
     */
    public String getDatabaseName();

    /**
     * Table class to table name map, containing the entries for all the tables involved in this database.
     *
     * @return map of table class to table name
     */
    public HashMap<Class<? extends DbRecord>, String> getTableNameMap();
}
