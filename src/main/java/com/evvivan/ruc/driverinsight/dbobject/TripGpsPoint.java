/*
 * Declares a DbRecord for trip GPS points with no fields, so it holds no point data. isDirty gives
 * true, where OverallAchievement, TrendData and UserInfo give false, and onUpgrade does nothing on
 * a version change. getTableName spells the name TripGPSPoint; SQLite compares table names without
 * regard to case.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.evvivan.framework.database.DbRecord;

/**
 * Every DbRecord method here except isDirty and getTableName returns null.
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
    public Object[] getKeyValues()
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
    public String[] getKeyColumns()
    {
        return null;
    }

    @Override
    public boolean isDirty()
    {
        return true;
    }

    @Override
    public String getTableName()
    {
        return "TripGPSPoint";
    }
}
