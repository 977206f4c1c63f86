/*
 * Callback contract through which table readers report a change, the rows they read, or a read
 * failure.
 */
package com.evvivan.framework.database;

import java.util.ArrayList;

public interface TableChangeListener<T extends DbRecord> {
    void onDatabaseChanged();

    void onReadComplete(ArrayList<T> data);

    void onReadError(Exception e);
}
