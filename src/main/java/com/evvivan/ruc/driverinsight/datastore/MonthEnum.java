package com.evvivan.ruc.driverinsight.datastore;

/**
 * Month names as the trend feeds key them, numbered 1 (JAN) to 12 (DEC).
 */
public enum MonthEnum {
	JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC;

	public int getValue() {
		return ordinal() + 1;
	}

	public static MonthEnum fromInt(int value) {
		return values()[value - 1];
	}
}
