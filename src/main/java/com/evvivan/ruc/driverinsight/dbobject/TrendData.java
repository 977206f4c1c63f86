/*
 * Holds one monthly series of twelve text values, Jan to Dec, for a vehicle and a trend type. It
 * stores the series in the TRENDS table under the key (VEHICLE_ID, TREND_TYPE), so each vehicle
 * has at most one row per trend type. Gson fills the months from JSON, toContentValues writes them
 * with the trend type's value, and fromCursor turns the stored integer back into a TrendsEnum
 * through fromInt. TimeOfDayScore.loadTrends reads these rows by the same two columns.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.evvivan.framework.database.DbRecord;
import com.google.gson.annotations.SerializedName;

public class TrendData implements DbRecord<TrendData>
{
    /**
     * Months are kept as strings and start as null. A null month is written as SQL NULL, which the
     * nullable TEXT columns accept.
     */
    @SerializedName("Jan")
    public String january = null;
    @SerializedName("Feb")
    public String february = null;
    @SerializedName("Mar")
    public String march = null;
    @SerializedName("Apr")
    public String april = null;
    @SerializedName("May")
    public String may = null;
    @SerializedName("Jun")
    public String june = null;
    @SerializedName("Jul")
    public String july = null;
    @SerializedName("Aug")
    public String august = null;
    @SerializedName("Sep")
    public String september = null;
    @SerializedName("Oct")
    public String october = null;
    @SerializedName("Nov")
    public String november = null;
    @SerializedName("Dec")
    public String december = null;

    public String vehicleId;
    /**
     * Must be non-null before toContentValues or getKeyValues, both of which read trendType.value.
     */
    public TrendsEnum trendType;

    @Override
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        values.put("VEHICLE_ID", vehicleId);
        // The enum is stored by its value, which fromCursor maps back with TrendsEnum.fromInt.
        // Rows written before an enum's value changes no longer map to the same enum.
        values.put("TREND_TYPE", trendType.value);
        values.put("JAN", january);
        values.put("FEB", february);
        values.put("MAR", march);
        values.put("APR", april);
        values.put("MAY", may);
        values.put("JUN", june);
        values.put("JUL", july);
        values.put("AUG", august);
        values.put("SEP", september);
        values.put("OCT", october);
        values.put("NOV", november);
        values.put("DEC", december);

        return values;
    }

    @Override
    public TrendData fromCursor(Cursor cursor)
    {
        // Returns a new object. The cursor must include TREND_TYPE and all twelve month columns,
        // or getColumnIndexOrThrow throws.
        TrendData obj = new TrendData();
        obj.vehicleId = cursor.getString(cursor.getColumnIndexOrThrow("VEHICLE_ID"));
        obj.trendType = TrendsEnum.fromInt(cursor.getInt(cursor.getColumnIndexOrThrow("TREND_TYPE")));
        obj.january = cursor.getString(cursor.getColumnIndexOrThrow("JAN"));
        obj.february = cursor.getString(cursor.getColumnIndexOrThrow("FEB"));
        obj.march = cursor.getString(cursor.getColumnIndexOrThrow("MAR"));
        obj.april = cursor.getString(cursor.getColumnIndexOrThrow("APR"));
        obj.may = cursor.getString(cursor.getColumnIndexOrThrow("MAY"));
        obj.june = cursor.getString(cursor.getColumnIndexOrThrow("JUN"));
        obj.july = cursor.getString(cursor.getColumnIndexOrThrow("JUL"));
        obj.august = cursor.getString(cursor.getColumnIndexOrThrow("AUG"));
        obj.september = cursor.getString(cursor.getColumnIndexOrThrow("SEP"));
        obj.october = cursor.getString(cursor.getColumnIndexOrThrow("OCT"));
        obj.november = cursor.getString(cursor.getColumnIndexOrThrow("NOV"));
        obj.december = cursor.getString(cursor.getColumnIndexOrThrow("DEC"));
        return obj;
    }

    @Override
    public String getCreateTableSql()
    {
        StringBuffer buffer = new StringBuffer();
        // The table name is written out here rather than taken from getTableName, so both must be
        // changed together.
        buffer.append("CREATE TABLE IF NOT EXISTS ").append("TRENDS").append(" (")
                .append("VEHICLE_ID").append(" TEXT NOT NULL, ")
                .append("TREND_TYPE").append(" INTEGER NOT NULL, ")
                .append("JAN").append(" TEXT, ")
                .append("FEB").append(" TEXT, ")
                .append("MAR").append(" TEXT, ")
                .append("APR").append(" TEXT, ")
                .append("MAY").append(" TEXT, ")
                .append("JUN").append(" TEXT, ")
                .append("JUL").append(" TEXT, ")
                .append("AUG").append(" TEXT, ")
                .append("SEP").append(" TEXT, ")
                .append("OCT").append(" TEXT, ")
                .append("NOV").append(" TEXT, ")
                .append("DEC").append(" TEXT, ")
                .append("PRIMARY KEY (")
                .append("VEHICLE_ID").append(", ")
                .append("TREND_TYPE")
                .append("));");
        return buffer.toString();
    }

    /**
     * The order matches getKeyColumns: vehicle id first, then trend type.
     */
    @Override
    public Object[] getKeyValues()
    {
        return new Object[] {
                vehicleId,trendType.value
        };
    }

    @Override
    public void onUpgrade(SQLiteDatabase dbOrg, int versionOld, int versionNew)
    {

    }

    @Override
    public String[] getKeyColumns()
    {
        // Must keep the same two columns, in the same order, as the PRIMARY KEY clause.
        return new String[] {
                "VEHICLE_ID","TREND_TYPE"
        };
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public String getTableName()
    {
        // TimeOfDayScore.loadTrends queries TrendData.class with VEHICLE_ID and TREND_TYPE
        // conditions, which rely on this table and these column names.
        return "TRENDS";
    }
}
