/*
 * Wraps one public list of TrendRow entries in a field named records.
 */
package com.evvivan.ruc.driverinsight.dbobject;

import com.evvivan.ruc.rucdbobjects.TrendRow;
import java.util.ArrayList;

class RecordList
{

    public ArrayList<TrendRow> records;
}
