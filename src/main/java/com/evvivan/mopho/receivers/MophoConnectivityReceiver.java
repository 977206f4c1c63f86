/*
 * Watches network connectivity and, when the device goes from offline to online, restarts work
 * left pending while offline: fetching the server config, acknowledging it, and the trip upload
 * routine. Each job has a boolean flag in PreferenceStore that says whether it is pending. The
 * first two jobs are started as services with the stored device id, and the third is a direct
 * MophoClient call. getInstance builds one shared instance whose constructor runs a check at once.
 * register then subscribes it to connectivity broadcasts, and unregister detaches it and clears
 * the shared instance.
 */
package com.evvivan.mopho.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvivan.mopho.MophoClient;
import com.evvivan.mopho.storage.PreferenceStore;
import com.evvivan.mopho.commTasks.GetServerConfigTask;
import com.evvivan.mopho.commTasks.PostConfigAckTask;
import com.evvivan.mopho.utilities.SseLogger;

public class MophoConnectivityReceiver extends BroadcastReceiver {
	private Context appContext;
	private static MophoConnectivityReceiver instance;
	/**
	 * connected and firstCheck are static, so the last known state survives unregister and
	 * recreation. The constructor resets firstCheck so that a new instance re-evaluates on its
	 * first check even when the state has not changed.
	 */
	private static boolean connected;
	private boolean registered;
	private static boolean firstCheck;

	private MophoConnectivityReceiver(Context context) {
		firstCheck = true;
		appContext = context.getApplicationContext();
		checkConnectivity();
	}

	public static synchronized MophoConnectivityReceiver getInstance(Context context) {
		if (instance == null) {
			instance = new MophoConnectivityReceiver(context);
		}
		return instance;
	}

	private void checkConnectivity() {
		ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service nothing is updated, and firstCheck stays set for the next
		// call.
		if (cm == null) return;

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean newState = (activeNetwork != null && activeNetwork.isConnected());

		SseLogger.debug("MophoConnectivityReceiver", "checkConnectivity newState " + newState);
		// Work runs only on the first check or on a change of state. For example, two online
		// broadcasts in a row start the pending jobs once, and going offline only records the new
		// state.
		if (firstCheck || newState != connected) {
			connected = newState;
			if (connected) {
				SseLogger.debug("MophoConnectivityReceiver", "checkConnectivity checking pending transactions");

				if (PreferenceStore.getInstance().getBoolean("KEY_CONFIG_FETCH_PENDING", false)) {
					requestServerConfig();
				}

				if (PreferenceStore.getInstance().getBoolean("KEY_CONFIG_ACK_PENDING", false)) {
					postConfigAcknowledgement();
				}

				if (PreferenceStore.getInstance().getBoolean("KEY_TRIP_UPLOAD_ROUTINE_IS_PENDING", false)) {
					MophoClient.getInstance(appContext).tripUploadRoutine(System.currentTimeMillis(), true);
				}

			}
			firstCheck = false;
		}
	}

	private void requestServerConfig() {
		SseLogger.debug("MophoConnectivityReceiver", "getConfigServer called");
		// The device id is null if none was stored; it is passed on as it is.
		String deviceId = PreferenceStore.getInstance().getString("KEY_DEVICE_ID", null);

		Intent intent = new Intent(appContext, GetServerConfigTask.class);
		intent.putExtra("KEY_ARG_DEVICE_ID", deviceId);
		appContext.startService(intent);
	}

	private void postConfigAcknowledgement() {
		SseLogger.debug("MophoConnectivityReceiver", "postAcknowledge called");
		String deviceId = PreferenceStore.getInstance().getString("KEY_DEVICE_ID", null);
		Intent intent = new Intent(appContext, PostConfigAckTask.class);
		intent.putExtra("KEY_ARG_DEVICE_ID", deviceId);
		appContext.startService(intent);
	}

	public void register() {
		SseLogger.debug("MophoConnectivityReceiver", "setupReceiver isRegistered " + registered);
		if (registered) return;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		appContext.registerReceiver(this, filter);
		registered = true;
	}

	public void unregister() {
		SseLogger.debug("MophoConnectivityReceiver", "cleanupReceiver isRegistered " + registered);
		if (!registered) return;

		appContext.unregisterReceiver(this);
		instance = null;
		registered = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SseLogger.debug("MophoConnectivityReceiver", "onReceive action " + action);

		if (action != null) {
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				checkConnectivity();
			}
		}
	}
}
