/*
 * Represents one vehicle record that Gson fills from JSON, that is stored in the DeqVehicle SQLite
 * table, and that can be passed between Android components as a Parcelable. Three mappings must
 * agree: the column names used by getCreateTableSql, toContentValues and fromCursor, and the field
 * order used by writeToParcel and the Parcel constructor. All five cover the same 16 fields, so a
 * new field needs an entry in each of them, or it is dropped or fails on one of these paths.
 */
package com.evvivan.ruc.rucdbobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class DeqVehicle implements DbRecord, Parcelable
{
	@SerializedName(value = "transmissionWindowStatus")
	public int transmissionWindowStatus;

	@SerializedName(value = "note")
	public String note;

	@SerializedName(value = "name")
	public String name;

	@SerializedName(value = "vin")
	public String vin;

	@SerializedName(value = "licensePlateNo")
	public String licensePlateNo;

	@SerializedName(value = "make")
	public String make;

	@SerializedName(value = "model")
	public String model;

	@SerializedName(value = "year")
	public String year;

	/**
	 * Enrollment flags and dates are kept as the raw strings received and are not parsed anywhere
	 * in this class.
	 */
	@SerializedName(value = "deqEnrolled")
	public String deqEnrolled;

	@SerializedName(value = "deqEnrolledDate")
	public String deqEnrolledDate;

	@SerializedName(value = "deqExpiryDate")
	public String deqExpiryDate;

	@SerializedName(value = "deqAlert")
	public String deqAlert;

	@SerializedName(value = "vinReported")
	public String vinReported;

	@SerializedName(value = "vehicleProtocolId")
	public String vehicleProtocolId;

	@SerializedName(value = "lastDataCollectedOn")
	public String lastDataCollectedOn;

	/**
	 * getKeyColumns and getKeyValues look rows up by vehicleId, while the table's primary key is
	 * vin.
	 */
	@SerializedName(value = "vehicleId")
	public String vehicleId;


	/**
	 * Builds a new DeqVehicle from the cursor's current row and leaves this one unchanged;
	 * getColumnIndexOrThrow throws IllegalArgumentException when any of the 16 columns is missing,
	 * so a query must select all of them.
	 */
	@Override
	public DbRecord fromCursor(Cursor c)
	{
		DeqVehicle vehicle = new DeqVehicle();

		vehicle.name = c.getString(c.getColumnIndexOrThrow("name"));
		vehicle.vin = c.getString(c.getColumnIndexOrThrow("vin"));
		vehicle.vehicleId = c.getString(c.getColumnIndexOrThrow("vehicleId"));
		vehicle.licensePlateNo = c.getString(c.getColumnIndexOrThrow("licensePlateNo"));
		vehicle.make = c.getString(c.getColumnIndexOrThrow("make"));
		vehicle.model = c.getString(c.getColumnIndexOrThrow("model"));
		vehicle.year = c.getString(c.getColumnIndexOrThrow("year"));
		vehicle.deqEnrolled = c.getString(c.getColumnIndexOrThrow("deqEnrolled"));
		vehicle.deqEnrolledDate = c.getString(c.getColumnIndexOrThrow("deqEnrolledDate"));
		vehicle.deqExpiryDate = c.getString(c.getColumnIndexOrThrow("deqExpiryDate"));
		vehicle.deqAlert = c.getString(c.getColumnIndexOrThrow("deqAlert"));
		vehicle.vinReported = c.getString(c.getColumnIndexOrThrow("vinReported"));
		vehicle.vehicleProtocolId = c.getString(c.getColumnIndexOrThrow("vehicleProtocolId"));
		// The only int field is read with getInt, while getCreateTableSql declares its column as
		// TEXT.
		vehicle.transmissionWindowStatus = c.getInt(c.getColumnIndexOrThrow("transmissionWindowStatus"));
		vehicle.note = c.getString(c.getColumnIndexOrThrow("note"));
		vehicle.lastDataCollectedOn = c.getString(c.getColumnIndexOrThrow("lastDataCollectedOn"));

		return vehicle;
	}

	/**
	 * Keys must match the column names in getCreateTableSql and fromCursor; a null string is stored as
	 * NULL.
	 */
	@Override
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();

		values.put("name", name);
		values.put("vin", vin);
		values.put("vehicleId", vehicleId);
		values.put("licensePlateNo", licensePlateNo);
		values.put("make", make);
		values.put("model", model);
		values.put("year", year);
		values.put("deqEnrolled", deqEnrolled);
		values.put("deqEnrolledDate", deqEnrolledDate);
		values.put("deqExpiryDate", deqExpiryDate);
		values.put("vinReported", vinReported);
		values.put("deqAlert", deqAlert);
		values.put("vehicleProtocolId", vehicleProtocolId);
		values.put("note", note);
		// transmissionWindowStatus is boxed and stored as an integer value; every other entry is a
		// string.
		values.put("transmissionWindowStatus", transmissionWindowStatus);
		values.put("lastDataCollectedOn", lastDataCollectedOn);

		return values;
	}

	/**
	 * IF NOT EXISTS leaves an existing table as it is and onUpgrade does nothing, so a column added
	 * here never reaches an existing table.
	 */
	@Override
	public String getCreateTableSql()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("DeqVehicle").append(" (");
		sb.append("name").append(" TEXT, ");
		sb.append("vin").append(" TEXT, ");
		sb.append("vehicleId").append(" TEXT, ");
		sb.append("licensePlateNo").append(" TEXT, ");
		sb.append("make").append(" TEXT, ");
		sb.append("model").append(" TEXT, ");
		sb.append("year").append(" TEXT, ");
		sb.append("deqEnrolled").append(" TEXT, ");
		sb.append("deqEnrolledDate").append(" TEXT, ");
		sb.append("deqExpiryDate").append(" TEXT, ");
		sb.append("deqAlert").append(" TEXT, ");
		sb.append("vinReported").append(" TEXT, ");
		sb.append("vehicleProtocolId").append(" TEXT, ");
		sb.append("note").append(" TEXT, ");
		sb.append("transmissionWindowStatus").append(" TEXT, ");
		sb.append("lastDataCollectedOn").append(" TEXT, ");
		// vin is the only primary key column, so inserting a second row whose vin is already
		// stored conflicts on that key.
		sb.append("PRIMARY KEY (").append("vin").append("));");

		return sb.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{

	}

	/**
	 * Paired by position with getKeyValues: the column vehicleId takes the value of vehicleId.
	 */
	@Override
	public String[] getKeyColumns()
	{
		return new String[]{"vehicleId"};
	}

	@Override
	public boolean isDirty()
	{
		// Returns false for every instance, whatever has been changed in its fields.
		return false;
	}

	@Override
	public Object[] getKeyValues()
	{
		// A null vehicleId yields a one-element array holding null.
		return new Object[]{vehicleId};
	}

	@Override
	public String getTableName()
	{
		// The same name is written out in getCreateTableSql.
		return "DeqVehicle";
	}

	@Override
	public String toString()
	{
		// Several labels here differ from the column and JSON names (licensePlate, deq_enrolled
		// and others), so this text does not map back onto either.
		return "DeqVehicle{" +
				"transmissionWindowStatus=" + transmissionWindowStatus +
				", note='" + note + '\'' +
				", name='" + name + '\'' +
				", vin='" + vin + '\'' +
				", licensePlate='" + licensePlateNo + '\'' +
				", make='" + make + '\'' +
				", model='" + model + '\'' +
				", year='" + year + '\'' +
				", deq_enrolled='" + deqEnrolled + '\'' +
				", deq_enrolled_date='" + deqEnrolledDate + '\'' +
				", deq_expiry_date='" + deqExpiryDate + '\'' +
				", deqAlert='" + deqAlert + '\'' +
				", vinReported='" + vinReported + '\'' +
				", vehicleProtocolId='" + vehicleProtocolId + '\'' +
				", lastDataCollectedOn='" + lastDataCollectedOn + '\'' +
				", vehicleId='" + vehicleId + '\'' +
				'}';
	}

	/**
	 * fromCursor creates instances through this public no-argument constructor, and Gson can use
	 * it before filling the fields.
	 */
	public DeqVehicle()
	{
	}

	@Override
	public int describeContents()
	{
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order must match the read order in DeqVehicle(Parcel): the int first, then 15
		// strings. Swapping two writeString calls would not fail; it would swap those two values
		// on the reading side.
		dest.writeInt(this.transmissionWindowStatus);
		dest.writeString(this.note);
		dest.writeString(this.name);
		dest.writeString(this.vin);
		dest.writeString(this.licensePlateNo);
		dest.writeString(this.make);
		dest.writeString(this.model);
		dest.writeString(this.year);
		dest.writeString(this.deqEnrolled);
		dest.writeString(this.deqEnrolledDate);
		dest.writeString(this.deqExpiryDate);
		dest.writeString(this.deqAlert);
		dest.writeString(this.vinReported);
		dest.writeString(this.vehicleProtocolId);
		dest.writeString(this.lastDataCollectedOn);
		dest.writeString(this.vehicleId);
	}

	protected DeqVehicle(Parcel in)
	{
		// Reads the fields in exactly the order writeToParcel writes them; readString returns null
		// wherever null was written.
		this.transmissionWindowStatus = in.readInt();
		this.note = in.readString();
		this.name = in.readString();
		this.vin = in.readString();
		this.licensePlateNo = in.readString();
		this.make = in.readString();
		this.model = in.readString();
		this.year = in.readString();
		this.deqEnrolled = in.readString();
		this.deqEnrolledDate = in.readString();
		this.deqExpiryDate = in.readString();
		this.deqAlert = in.readString();
		this.vinReported = in.readString();
		this.vehicleProtocolId = in.readString();
		this.lastDataCollectedOn = in.readString();
		this.vehicleId = in.readString();
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild DeqVehicle objects from a
	 * Parcel; newArray builds the typed array used when an array of them is read.
	 */
	public static final Creator<DeqVehicle> CREATOR = new Creator<DeqVehicle>()
	{
		@Override
		public DeqVehicle createFromParcel(Parcel source)
		{
			return new DeqVehicle(source);
		}

		@Override
		public DeqVehicle[] newArray(int size)
		{
			return new DeqVehicle[size];
		}
	};
}
