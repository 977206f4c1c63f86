/*
 * A lazily created singleton HandlerThread queues reverse-geocoding jobs on its own looper, so
 * lookups run one after another off the caller's thread. getInstance must come before
 * reverseGeocode, since it starts the thread and makes the handler bound to its looper.
 */
package com.evvivan.ruc.childadapter;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.HandlerThread;

import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.RUCApplication;

import java.util.List;
import java.util.Locale;

/**
 * Worker thread that turns positions into street addresses with the platform Geocoder. Callbacks
 * run on this thread: an address with an empty text when none is known, null when the lookup
 * failed.
 */
public class GeocoderThread extends HandlerThread {

	private static final String TAG = "GeocoderThread";

	public interface AddressCallback {
		void onAddressReceived(GpsAddress address);
	}

	private static GeocoderThread instance;

	private Handler handler;

	private GeocoderThread() {
		super(TAG);
	}

	/**
	 * Synchronized so two first callers cannot create and start two threads; the handler is made
	 * after start because getLooper waits for the started thread's looper.
	 */
	public static synchronized GeocoderThread getInstance() {
		if (instance == null) {
			instance = new GeocoderThread();
			instance.start();
			instance.handler = new Handler(instance.getLooper());
		}
		return instance;
	}

	public void reverseGeocode(final double lat, final double lng, final AddressCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				GpsAddress result;
				try {
					Geocoder geocoder = new Geocoder(RUCApplication.getAppContext(), Locale.getDefault());
					// At most one result is asked for; its address lines are joined with ", ", so
					// lines "A" and "B" give "A, B", and no result gives an empty text.
					List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
					StringBuilder text = new StringBuilder();
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							if (text.length() > 0) {
								text.append(", ");
							}
							text.append(address.getAddressLine(i));
						}
					}
					result = new GpsAddress(text.toString());
				} catch (Exception e) {
					Logger.error(TAG, "reverse geocoding failed", e);
					result = null;
				}
				// Called once per request and outside the try, so an exception thrown by the
				// callback is not reported as a failed lookup.
				callback.onAddressReceived(result);
			}
		});
	}
}
