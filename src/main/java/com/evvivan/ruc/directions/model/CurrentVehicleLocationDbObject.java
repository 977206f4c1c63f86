/*
 * Implements DbRecord for the currentVehicleLocation table without a schema or row mapping, so a
 * caller that creates, reads or writes through it receives null where SQL, keys or values are
 * expected.
 */
package com.evvivan.ruc.directions.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;

/**
 * Every schema and value method returns null and isDirty is always true; only getTableName
 * gives a value.
 */
public class CurrentVehicleLocationDbObject implements DbRecord
{
	@Override
	public DbRecord fromCursor(Cursor c)
	{
		// A row read through this record comes back as null, not as an empty object.
		return null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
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
		return "currentVehicleLocation";
	}
}
