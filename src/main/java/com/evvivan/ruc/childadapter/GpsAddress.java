package com.evvivan.ruc.childadapter;

/**
 * A street address found for a GPS position, as one line of text.
 */
public class GpsAddress {

	private final String formattedAddress;

	public GpsAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}
}
