/*
 * Lists the app's screens, each with a numeric id and a string tag, and getFragmentEnum turns a
 * tag back into its constant. That comparison is exact and case-sensitive, so its literals must
 * match the strVal of each constant.
 */
package com.evvivan.ruc.driverinsight.fragments;

/**
 * FragmentEnum enum is used to define all available fragment type
 *
 */
public enum FragmentEnum {
	TOD_FRAGMENT_TAG(0, "todFragment"),
	BRAKING_FRAGMENT_TAG(1, "brakingFragment"),
	IDLE_FRAGMENT_TAG(2, "IdlingFragment"),
	DURATION_FRAGMENT_TAG(3, "durationFragment"),
	HIGH_SPEED_FRAGMENT_TAG(4, "highSpeedFragment"),
	DISTANCE_FRAGMENT_TAG(5, "distanceFragment"),
	DASHBOARD_FRAGMENT_TAG(6, "dashBoardFragment"),
	SETTINGS_FRAGMENT_TAG(7, "settingFragment"),
	VIEW_TRIP_FRAGMENT_TAG(8, "viewTripFragment"),
	EUA_FRAGMENT_TAG(9, "eulaFragment"),
	ACHIEVEMENT_FRAGMENT_TAG(10, "achieevementFragment"),
	UPDATE_PASSWORD_FRAGMENT_TAG(11, "updatePasswordFragment"),
	VEHICLE_DETAILS_FRAGMENT_TAG(12, "vehicleDetailsFragment"),
	FAQ_FRAGMENT_TAG(13, "faqFragment"),
	CONTACT_US_FRAGMENT_TAG(14, "contactUsFragment"),
	TRIP_STAT_FRAGMENT_TAG(15, "tripListFragment"),
	TRIP_DETAIL_VIEW_FRAGMENT_TAG(16, "DetailedFragment"),
	TRIP_EVENT_DETAILS_FRAGMENT_TAG(17, "tripEventDetailsFragment"),
	ACHIEVEMENT_DETAIL_FRAGMENT_TAG(18, "achievementFragment"),
	COMPARE_FRAGMENT_TAG(19, "compareFragment"),
	LOGIN_FRAGMENT_TAG(20, "LoginFragment"),
	INCIDENT_HELP_FRAGMENT_TAG(21, "IncidentHelpFragment"),
	INCIDENT_INFO_FRAGMENT_TAG(22, "IncidentInfoFragment"),
	INCIDENT_PIC_FRAGMENT_TAG(23, "IncidentPicFragment"),
	INCIDENT_VIEW_FRAGMENT_TAG(24, "IncidentViewFragment");

	
	/**
	 * Runs from 0 to 24 in declaration order. It is set explicitly, so reordering the constants
	 * does not change it.
	 */
	public int value;
	/**
	 * Tags mix casing, such as IdlingFragment beside todFragment. ACHIEVEMENT_FRAGMENT_TAG and
	 * ACHIEVEMENT_DETAIL_FRAGMENT_TAG carry tags one letter apart, and each maps back to its own
	 * constant.
	 */
	public String strVal;

	private FragmentEnum(int value, String strVal) {
		this.value = value;
		this.strVal = strVal;
	}

	/**
	 * Case-sensitive exact match against the strVal literals. Null or any unlisted tag returns
	 * null.
	 * Callers must handle null.
	 */
	public static FragmentEnum getFragmentEnum(String fragmentTag) {

		// The literal is the receiver of equals, so a null tag fails every test instead of
		// throwing. The branches repeat the strVal literals rather than reading strVal, so a new
		// constant also needs a new branch here, or its tag will not be found.
		if("todFragment".equals(fragmentTag)) {
			return TOD_FRAGMENT_TAG;
		} else if("brakingFragment".equals(fragmentTag)) {
			return BRAKING_FRAGMENT_TAG;
		} else if("IdlingFragment".equals(fragmentTag)) {
			return IDLE_FRAGMENT_TAG;
		} else if("durationFragment".equals(fragmentTag)) {
			return DURATION_FRAGMENT_TAG;
		} else if ("highSpeedFragment".equals(fragmentTag)) {
			return HIGH_SPEED_FRAGMENT_TAG;
		} else if ("distanceFragment".equals(fragmentTag)) {
			return DISTANCE_FRAGMENT_TAG;
		} else if ("dashBoardFragment".equals(fragmentTag)) {
			return DASHBOARD_FRAGMENT_TAG;
		} else if ("settingFragment".equals(fragmentTag)) {
			return SETTINGS_FRAGMENT_TAG;
		} else if ("viewTripFragment".equals(fragmentTag)) {
			return VIEW_TRIP_FRAGMENT_TAG;
		} else if ("eulaFragment".equals(fragmentTag)) {
			return EUA_FRAGMENT_TAG;
		} else if ("achieevementFragment".equals(fragmentTag)) {
			return ACHIEVEMENT_FRAGMENT_TAG;
		} else if ("updatePasswordFragment".equals(fragmentTag)) {
			return UPDATE_PASSWORD_FRAGMENT_TAG;
		} else if ("vehicleDetailsFragment".equals(fragmentTag)) {
			return VEHICLE_DETAILS_FRAGMENT_TAG;
		} else if("faqFragment".equals(fragmentTag)) {
			return FAQ_FRAGMENT_TAG;
		} else if("contactUsFragment".equals(fragmentTag)) {
			return CONTACT_US_FRAGMENT_TAG;
		} else if("tripListFragment".equals(fragmentTag)) {
			return TRIP_STAT_FRAGMENT_TAG;
		} else if("DetailedFragment".equals(fragmentTag)) {
			return TRIP_DETAIL_VIEW_FRAGMENT_TAG;
		} else if("tripEventDetailsFragment".equals(fragmentTag)) {
			return TRIP_EVENT_DETAILS_FRAGMENT_TAG;
		} else if("achievementFragment".equals(fragmentTag)) {
			// Matches only the spelling without the doubled e; the doubled spelling was already
			// matched above for ACHIEVEMENT_FRAGMENT_TAG.
			return ACHIEVEMENT_DETAIL_FRAGMENT_TAG;
		} else if ("compareFragment".equals(fragmentTag)) {
			return COMPARE_FRAGMENT_TAG;
		} else if ("LoginFragment".equals(fragmentTag)) {
			return LOGIN_FRAGMENT_TAG;
		} else if ("IncidentHelpFragment".equals(fragmentTag)) {
			return INCIDENT_HELP_FRAGMENT_TAG;
        } else if ("IncidentInfoFragment".equals(fragmentTag)) {
            return INCIDENT_INFO_FRAGMENT_TAG;
        } else if ("IncidentPicFragment".equals(fragmentTag)) {
            return INCIDENT_PIC_FRAGMENT_TAG;
        } else if ("IncidentViewFragment".equals(fragmentTag)) {
            return INCIDENT_VIEW_FRAGMENT_TAG;
		}
		
		return  null;
	}
}
