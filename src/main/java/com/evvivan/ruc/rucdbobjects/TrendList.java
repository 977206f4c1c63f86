/*
 * Holds the TrendRow records of one trend series.
 */
package com.evvivan.ruc.rucdbobjects;

import java.util.ArrayList;

class TrendList {

    public ArrayList<TrendRow> items;
}
