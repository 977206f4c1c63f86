package com.evvivan.mopho.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the mopho database and the row type stored in it.
 */
public interface DatabaseTable {

    DatabaseTable createFromCursor(Cursor cursor);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    String getTableName();

    String getCreateTableSql();

    String[] getPrimaryKeyColumns();

    ContentValues toContentValues();

    boolean hasAutoIncrementKey();

    Object[] getPrimaryKeyValues();
}
