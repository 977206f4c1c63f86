/*
 * Lists driving trend categories with integer codes 0 to 17, each equal to its constant's ordinal,
 * and converts a code back to its constant through fromInt.
 */
package com.evvivan.ruc.driverinsight.dbobject;

public enum TrendsEnum {
    BRAKING_TREND( 0 ),
    BRAKING_HARD( 1 ),
    BRAKING_EXCESSIVE( 2 ),
    DURATION_TRENDS(3),
    DURATION_SUB_TRENDS(4),
    MILEAGE_TRENDS (5),
    MILEAGE_MILES_TRENDS(6),
    HIGHSPEED_TRENDS(7),
    HIGHSPEED_DRIVING_TRENDS(8),
    HIGHSPEED_MILES_TRENDS(9),
    IDLING_TRENDS(10),
    IDLING_HOUR_TRENDS(11),
    IDLING_DRIVING_HOUR_TRENDS(12),
    TIME_OF_DAY_TREND(13),
    TOD_LOW_RISK_HRS_TREND(14),
    TOD_MEDIUM_RISK_HRS_TREND(15),
    TOD_HIGH_RISK_HRS_TREND(16),
    ACCEL_EVENTS_COUNT(17);

    /**
     * Public and final, so callers read the code directly; it matches the switch cases in fromInt.
     */
    public final int value;

    private TrendsEnum(int value) {
        this.value = value;
    }

    /**
     * Maps each code from 0 through 17 to its constant. Any other input, such as -1 or 18, falls
     * out of the switch and returns null, so callers must check before use. A new constant needs
     * its own case here, or its code will also map to null.
     */
    public static TrendsEnum fromInt( int i ) {

        switch( i ) {
            case 0: return BRAKING_TREND;
            case 1: return BRAKING_HARD;
            case 2: return BRAKING_EXCESSIVE;
            case 3: return DURATION_TRENDS;
            case 4: return DURATION_SUB_TRENDS;
            case 5: return MILEAGE_TRENDS;
            case 6: return MILEAGE_MILES_TRENDS;
            case 7: return HIGHSPEED_TRENDS;
            case 8: return HIGHSPEED_DRIVING_TRENDS;
            case 9: return HIGHSPEED_MILES_TRENDS;
            case 10: return IDLING_TRENDS;
            case 11: return IDLING_HOUR_TRENDS;
            case 12: return IDLING_DRIVING_HOUR_TRENDS;
            case 13: return TIME_OF_DAY_TREND;
            case 14: return TOD_LOW_RISK_HRS_TREND;
            case 15: return TOD_MEDIUM_RISK_HRS_TREND;
            case 16: return TOD_HIGH_RISK_HRS_TREND;
            case 17: return ACCEL_EVENTS_COUNT;
        }

        return null;
    }
}
