/*
 * Keeps one shared broadcast receiver that, once registered on the application context, passes
 * each activity-recognition broadcast to MophoClient.handleActivityRecognition. register and
 * unregister are synchronized and guarded by a flag, so repeated calls do nothing extra, and
 * unregister also drops the shared instance so the next getInstance builds a new one.
 */
package com.evvivan.mopho.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evvivan.mopho.MophoClient;
import com.evvivan.mopho.utilities.SseLogger;

public class ActivityRecognitionReceiver extends BroadcastReceiver {
	private boolean registered;
	private Context appContext;
	private static ActivityRecognitionReceiver instance;

	public ActivityRecognitionReceiver(Context context) {
		// The application context is held so the registration outlives whatever component first
		// asked for the instance.
		appContext = context.getApplicationContext();
	}

	public static synchronized ActivityRecognitionReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new ActivityRecognitionReceiver(context);
		}
		return instance;
	}

	public synchronized void register() {
		if (registered) return;

		IntentFilter filter = new IntentFilter();
		filter.addAction("MOPHO_ACTIVITY_RECOGNITION_ACTION");
		// On API 33 and above the receiver is registered as not exported, so broadcasts sent by
		// other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(this, filter);
		}
		registered = true;
	}

	public synchronized void unregister() {
		SseLogger.debug("ActivityRecognitionReceiver", "cleanup isRegistered " + registered);
		if (!registered) return;

		appContext.unregisterReceiver(this);
		registered = false;
		instance = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("MOPHO_ACTIVITY_RECOGNITION_ACTION")) {
			MophoClient.getInstance(context.getApplicationContext()).handleActivityRecognition(intent);
		}
	}
}
