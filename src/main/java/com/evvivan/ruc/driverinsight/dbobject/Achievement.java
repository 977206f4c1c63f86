/*
 * Maps one achievement between the server's JSON, read by Gson through the SerializedName keys,
 * and a row of the ACHIEVEMENTS SQLite table. fromCursor and toContentValues convert field by
 * field through the same column names, storing booleans as 1 or 0. The key-column and key-value
 * methods give the identity that DbRecord works with, and compareTo orders records by category.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Implements DbRecord for its own type, so fromCursor hands back new Achievement objects rather
 * than filling this one.
 */
public class Achievement implements DbRecord<Achievement>, Comparable<Achievement>{

    /** The vehicle id */
	@Expose(serialize = false, deserialize = false)
    public String vehicleId;

	/** The achievement name */
	@SerializedName("achievementName")
	public String achievementName;

	/** The achievement key/id */
	@SerializedName("achievementKey")
	public String achievementKey;

	/** The description */
	@SerializedName("description")
	public String description;

	/** The number of stars */
	@SerializedName("noOfStars")
	public int noOfStars;

	/** The type of star to be shown */
	@SerializedName("typeOfStar")
	public String typeOfStar;

	/** The points gained for the achievement */
	@SerializedName("pointsGained")
	public int pointsGained;

	/** The total achievement points */
	@SerializedName("achievementPoints")
	public int achievementPoints;

	/** The updated at timestamp */
	@SerializedName("updatedAt")
	public String updatedAt;

	/** The secret field */
	@SerializedName("secret")
	public boolean secret;

	/** The achievement category */
	@SerializedName("category")
	public String category;

	/** The required points to achieve next level */
	@SerializedName("requiredPointsForNextLevel")
	public int requiredPointsForNextLevel;

	/** The no of times highest level achieved*/
	@SerializedName("noOfTimesHighestLevelAchieved")
	public int timesHighestLevelAchieved;

	/** Defines if the achievement is one time or not */
	@SerializedName("oneTime")
	public boolean oneTime;

	/**
	 * Updated time as text, sent under the sUpdatedAt key and stored in S_UPDATED_AT alongside the
	 * plain updatedAt value.
	 */
	@SerializedName(value = "sUpdatedAt")
	public String updatedAtString;

	/**
	 * Boxed Long, so it stays null when the JSON omits lUpdatedAt; toContentValues then puts a
	 * null into L_UPDATED_AT.
	 */
	@SerializedName(value = "lUpdatedAt")
	public Long updatedAtMillis;

	@Override
	public Achievement fromCursor(Cursor cur) {
		// A new object is built and filled, leaving the receiver untouched, so any instance can
		// serve as a row factory.
		Achievement achievement = new Achievement();

		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
		// query must select every column read below.
		int colIndex = cur.getColumnIndexOrThrow("VEHICLE_ID");
		achievement.vehicleId = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_NAME");
		achievement.achievementName = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_KEY");
		achievement.achievementKey = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_DESCRIPTION");
		achievement.description = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_POINTS");
		achievement.achievementPoints = cur.getInt(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_POINTS_GAINED");
		achievement.pointsGained = cur.getInt(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_POINTS_REQUIRED");
		achievement.requiredPointsForNextLevel = cur.getInt(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_NO_OF_STARS");
		achievement.noOfStars = cur.getInt(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_CATEGORY");
		achievement.category = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_COUNT_ACHIEVED_LEVEL");
		achievement.timesHighestLevelAchieved = cur.getInt(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_SECRET");
		// Only a stored 1 reads as true; 0 or any other number reads as false.
		achievement.secret = cur.getInt(colIndex) == 1;

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_TYPE_OF_STAR");
		achievement.typeOfStar = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_UPDATED_AT");
		achievement.updatedAt = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("S_UPDATED_AT");
		achievement.updatedAtString = cur.getString(colIndex);

		colIndex = cur.getColumnIndexOrThrow("L_UPDATED_AT");
		// The primitive from getLong is boxed, so a value read back here is never null.
		achievement.updatedAtMillis = cur.getLong(colIndex);

		colIndex = cur.getColumnIndexOrThrow("ACHIEVEMENT_ONE_TIME");
		achievement.oneTime = cur.getInt(colIndex) == 1;

		return achievement;
	}


	/**
	 * Column names must match those read in fromCursor and declared in getCreateTableSql.
	 */
	@Override
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();

		cv.put("VEHICLE_ID", vehicleId);
		cv.put("ACHIEVEMENT_NAME", achievementName);
		cv.put("ACHIEVEMENT_KEY", achievementKey);
		cv.put("ACHIEVEMENT_DESCRIPTION", description);
		cv.put("ACHIEVEMENT_POINTS", achievementPoints);
		cv.put("ACHIEVEMENT_POINTS_GAINED", pointsGained);
		cv.put("ACHIEVEMENT_POINTS_REQUIRED", requiredPointsForNextLevel);
		cv.put("ACHIEVEMENT_NO_OF_STARS", noOfStars);
		cv.put("ACHIEVEMENT_TYPE_OF_STAR", typeOfStar);
		cv.put("ACHIEVEMENT_CATEGORY", category);
		cv.put("ACHIEVEMENT_COUNT_ACHIEVED_LEVEL", timesHighestLevelAchieved);
		// Booleans go in as 1 or 0, the form that fromCursor tests against 1.
		cv.put("ACHIEVEMENT_SECRET", secret? 1 : 0);
		cv.put("ACHIEVEMENT_UPDATED_AT", updatedAt);
		cv.put("S_UPDATED_AT", updatedAtString);
		cv.put("L_UPDATED_AT", updatedAtMillis);
		cv.put("ACHIEVEMENT_ONE_TIME", oneTime ? 1 : 0);

		return cv;
	}


	/**
	 * VEHICLE_ID and ACHIEVEMENT_NAME are NOT NULL, so both must be set
	 * before saving. A second record with the same vehicle and achievement key collides with the
	 * primary key.
	 */
	@Override
	public String getCreateTableSql() {
        StringBuffer sql = new StringBuffer();

        // IF NOT EXISTS leaves an existing table unchanged, so columns added here never reach
        // installed databases through this statement. Columns declared NUMBER get SQLite's NUMERIC
        // affinity.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("ACHIEVEMENT_NAME").append(" TEXT NOT NULL, ")
                .append("ACHIEVEMENT_DESCRIPTION").append(" TEXT, ")
                .append("ACHIEVEMENT_KEY").append(" TEXT, ")
                .append("ACHIEVEMENT_POINTS").append(" NUMBER, ")
                .append("ACHIEVEMENT_POINTS_GAINED").append(" NUMBER, ")
                .append("ACHIEVEMENT_NO_OF_STARS").append(" NUMBER, ")
                .append("ACHIEVEMENT_CATEGORY").append(" TEXT, ")
                .append("ACHIEVEMENT_COUNT_ACHIEVED_LEVEL").append(" NUMBER, ")
                .append("ACHIEVEMENT_SECRET").append(" NUMBER, ")
                .append("ACHIEVEMENT_TYPE_OF_STAR").append(" TEXT, ")
                .append("ACHIEVEMENT_POINTS_REQUIRED").append(" NUMBER, ")
                .append("ACHIEVEMENT_UPDATED_AT").append(" TEXT, ")
                .append("ACHIEVEMENT_ONE_TIME").append(" NUMBER, ")
                .append("S_UPDATED_AT").append(" TEXT, ")
                .append("L_UPDATED_AT").append(" NUMBER, ")
                .append("PRIMARY KEY (").append("VEHICLE_ID").append(", ")
                .append("ACHIEVEMENT_KEY").append("));");

        return sql.toString();
	}

	/**
	 * Pairs with getKeyValues: both list vehicle id and then achievement name, and they must keep
	 * the same length and order.
	 */
	@Override
	public String[] getKeyColumns() {
		return new String[] {"VEHICLE_ID",
				"ACHIEVEMENT_NAME"};
	}

	@Override
	public String toString() {
		return achievementName;
	}


	@Override
	public Object[] getKeyValues() {
		// Both values may be null when the object came from JSON and vehicleId was never set.
		return new Object[] { vehicleId, achievementName};
	}


	@Override
	public int compareTo(Achievement another) {
		// Sorts by category alone, using case-sensitive String.compareTo. Achievements in one
		// category compare equal, and a null category on either side throws NullPointerException.
		return this.category.compareTo(another.category);
	}


	/**
	 * Has no body, so a database version change makes no schema change for this table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	@Override
	public boolean isDirty() {
		return false;
	}


	/**
	 * getCreateTableSql also uses this name, so renaming it points every query at a new, empty
	 * table.
	 */
	@Override
	public String getTableName() {
		return "ACHIEVEMENTS";
	}
}
