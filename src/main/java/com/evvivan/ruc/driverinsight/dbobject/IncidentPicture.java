/*
 * Links one picture path to an incident id and an IncidentTypeEnum type, stored in INCIDENT_PIC
 * with the composite key ID plus TYPE. Each incident therefore holds at most one row per type. The
 * type is stored as name() and read back with valueOf, so renaming an enum constant leaves rows
 * saved under the old name unreadable.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvivan.framework.database.DbRecord;

/**
 * database model class for incident picture
 *
 */
public class IncidentPicture implements DbRecord<IncidentPicture> {

    private long incidentId;
    private String path;
    /**
     * Must be non-null, since toContentValues() and getKeyValues() both call type.name().
     */
    IncidentTypeEnum type;

    /**
     * empty constructor
     */
    public IncidentPicture() {

    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("ID", incidentId);
        values.put("TYPE", type.name());
        values.put("PATH", path);

        return values;
    }

    @Override
    public String getCreateTableSql() {
        StringBuffer stringBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName())
            .append(" (");
        stringBuffer.append("ID").append(" INTEGER NOT NULL, ");
        stringBuffer.append("TYPE").append(" TEXT NOT NULL, ");
        // PATH is the only nullable column, so a row can exist for an incident and type without a
        // path.
        stringBuffer.append("PATH").append(" TEXT, ");
        stringBuffer.append("PRIMARY KEY (").append("ID").append(",").append("TYPE").append("));");
        return stringBuffer.toString();
    }

    @Override
    public IncidentPicture fromCursor(Cursor cursor) {
        IncidentPicture picture = new IncidentPicture();

        // Unlike the getColumnIndexOrThrow calls in the other records here, getColumnIndex returns
        // -1 for a missing column instead of throwing at lookup.
        picture.incidentId = cursor.getLong(cursor.getColumnIndex("ID"));
        picture.path = cursor.getString(cursor.getColumnIndex("PATH"));
        // valueOf throws IllegalArgumentException when the stored text matches no constant name,
        // and NullPointerException when it is null.
        picture.type = IncidentTypeEnum
            .valueOf(cursor.getString(cursor.getColumnIndex("TYPE")));

        return picture;
    }

    @Override
    public Object[] getKeyValues() {
        return new Object[]{incidentId, type.name()};
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String[] getKeyColumns() {
        return new String[]{"ID", "TYPE"};
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public String getTableName() {
        return "INCIDENT_PIC";
    }
}
