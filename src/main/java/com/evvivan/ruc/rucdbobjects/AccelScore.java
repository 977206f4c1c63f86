/*
 * Stores a vehicle's acceleration score per period in the ACCEL_SCORE table, keyed by VEHICLE_ID
 * and PERIOD_MODE, and loads its trend rows for display. Writes go through toContentValues and
 * reads through fromCursor, which share the column names, including IDLING_SCORE for avgScore.
 * loadTrends queries the matching TrendRow records, sorts them and splits them into parallel label
 * and value lists.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.ruc.driverinsight.dbobject.TrendsEnum;
import com.evvivan.ruc.driverinsight.dbobject.VehicleScore;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class AccelScore extends VehicleScore
{
	@SerializedName(value = "eventCount")
	public Double accelEvents;

	/**
	 * Must be set before an insert, since PERIOD_MODE is NOT NULL and part of the key.
	 */
	public Integer periodMode = null;
	@SerializedName(value = "avgScoreValue")
	public Double avgScore = null;

	// Holds the trend rows loaded for this score
	public TrendList trendsHolder;
	// stores the labels
	public ArrayList<String> trendLabels;
	// stores the trend values
	public ArrayList<Float> trendValues;

	@Override
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("VEHICLE_ID", vehicleId);
		// avgScore goes into the IDLING_SCORE column, the same one fromCursor reads it back from.
		values.put("IDLING_SCORE", avgScore);
		values.put("ACCEL_EVENTS", accelEvents);
		values.put("PERIOD_MODE", periodMode);
		return values;
	}

	@Override
	public String getCreateTableSql()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("ACCEL_SCORE").append(" (");
		sb.append("VEHICLE_ID").append(" TEXT NOT NULL, ");
		sb.append("IDLING_SCORE").append(" REAL, ");
		sb.append("PERIOD_MODE").append(" REAL NOT NULL, ");
		sb.append("ACCEL_EVENTS").append(" REAL, ");
		// The composite key allows one row per vehicle and period mode; a second row with the same
		// pair conflicts.
		sb.append("PRIMARY KEY (").append("VEHICLE_ID").append(", ").append("PERIOD_MODE").append("));");

		return sb.toString();
	}


	/**
	 * Replaces only a null avgScore with -99; a set value stays.
	 */
	public void applyDefaultScore()
	{
		if(avgScore == null)
		{
			avgScore = -99d;
		}
	}

	@Override
	public VehicleScore fromCursor(Cursor c)
	{
		// Builds a new score from the cursor's current row; this object is not changed.
		AccelScore score = new AccelScore();

		score.vehicleId = c.getString(c.getColumnIndexOrThrow("VEHICLE_ID"));
		score.avgScore = c.getDouble(c.getColumnIndexOrThrow("IDLING_SCORE"));
		score.accelEvents = c.getDouble(c.getColumnIndexOrThrow("ACCEL_EVENTS"));
		score.periodMode = c.getInt(c.getColumnIndexOrThrow("PERIOD_MODE"));

		return score;
	}

	@Override
	public void loadTrends(Context context)
	{

		// vehicleId is escaped and quoted, periodMode is placed inside quotes as it is, and the
		// trend type value is appended right after TREND_TYPE=.
		String where = "PERIOD_MODE='" + periodMode + "' AND VEHICLE_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(vehicleId)) + " AND " +
				"TREND_TYPE=";
		trendsHolder = new TrendList();
		trendsHolder.items = DatabaseManager.getInstance().query(TrendRow.class, where + TrendsEnum.ACCEL_EVENTS_COUNT.value);

		trendLabels = new ArrayList<String>();
		trendValues = new ArrayList<Float>();

		// TrendRow's own comparison sets the sort order, and with it the order of the labels.
		Collections.sort(trendsHolder.items);
		for(TrendRow row : trendsHolder.items)
		{
			float value;
			try
			{
				value = (float) Double.parseDouble(row.value);
			}
			catch(NumberFormatException e)
			{
				// A value that is not a number skips only this row.
				e.printStackTrace();
				// Example: values "12.5", "abc" and "3" give two labels and the values 12.5 and 3,
				// so both lists keep the same length.
				continue;
			}
			trendLabels.add(row.name);
			trendValues.add(value);
		}
	}

	@Override
	public Object[] getKeyValues()
	{
		// Same order as getKeyColumns.
		return new Object[]{vehicleId, periodMode};
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{

	}

	@Override
	public String[] getKeyColumns()
	{
		return new String[]{"VEHICLE_ID", "PERIOD_MODE"};
	}

	@Override
	public String getTableName()
	{
		return "ACCEL_SCORE";
	}
}
