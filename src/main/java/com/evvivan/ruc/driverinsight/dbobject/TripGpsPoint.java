package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.evvivan.framework.database.DbRecord;

/**
 * Every DbRecord method here except isDirty and getPrimaryKeyColumn returns null.
 */
public class TripGpsPoint implements DbRecord<TripGpsPoint>
{
    @Override
    public TripGpsPoint fromCursor(Cursor cursor)
    {
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public Object[] getBindArgs()
    {
        return null;
    }

    @Override
    public ContentValues toContentValues()
    {
        return null;
    }

    @Override
    public String getCreateTableSql()
    {
        return null;
    }

    @Override
    public String[] getColumnNames()
    {
        return null;
    }

    /**
     * Always true, unlike the records that define a table.
     */
    @Override
    public boolean isDirty()
    {
        return true;
    }

    @Override
    public String getPrimaryKeyColumn()
    {
        return "TripGPSPoint";
    }
}
