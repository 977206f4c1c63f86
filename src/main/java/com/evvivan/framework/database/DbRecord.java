package com.evvivan.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A single table row type. T is the implementing type itself, so fromCursor returns the concrete
 * record.
 */
public interface DbRecord<T extends DbRecord> {

    String getCreateTableSql();

    String[] getKeyColumns();

    Object[] getKeyValues();

    boolean isDirty();

    ContentValues toContentValues();

    String getTableName();

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Constructs the DbRecord from the Cursor
     *
     * @param c The cursor containing values.
     */
    T fromCursor(Cursor c);

}
