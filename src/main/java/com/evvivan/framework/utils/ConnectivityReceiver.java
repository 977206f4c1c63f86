package com.evvivan.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvivan.ruc.RUCApplication;

import java.util.ArrayList;

/**
 * Broadcast receiver intercepting the changes in the connectivity network on the system.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * Single shared receiver, created lazily by getInstance.
	 */
	private static ConnectivityReceiver instance;

	private static Boolean lastConnected = false;

	private static boolean firstRun;

	/**
	 * Interface for listeners for Connectivity changes.
	 */
	public interface ConnectivityListener {
		/**
		 * Callback when connectivity is changed.
		 *
		 * @param isConnected true if device is connected, false otherwise.
		 */
		void onConnectivityChanged(boolean isConnected);
	}

	private ArrayList<ConnectivityListener> listeners;

	private ConnectivityReceiver() {
		// Marks the first check so it records the current state unconditionally; no listener is
		// registered yet at that point.
		firstRun = true;
		listeners = new ArrayList<>();
		updateConnectivity();
	}

	/**
	 * Returns the singleton instance of the connectivity receiver.
	 *
	 * @return connectivity receiver object.
	 */
	public static synchronized ConnectivityReceiver getInstance() {
		if (instance == null) {
			instance = new ConnectivityReceiver();
		}

		return instance;
	}

	/**
	 * Adding and listener for connectivity changing events. Only strong references are held.
	 *
	 * @param listener the listener to register.
	 */
	public void addListener(ConnectivityListener listener) {
		// Null is ignored; a listener added twice is called twice per change.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only connectivity broadcasts trigger a recheck.
		if (intent.getAction().equals(
				android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
			updateConnectivity();
		}
	}

	private void updateConnectivity() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
				RUCApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		Boolean isConnected = false;
		// No active network counts as disconnected.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			isConnected = true;
		}

		// Listeners hear only real changes: a broadcast reporting the same connected state as last
		// time is dropped.
		if (!firstRun && isConnected.equals(lastConnected)) {
			return;
		}

		lastConnected = isConnected;
		firstRun = false;

		if (listeners != null) {
			for (ConnectivityListener listener : listeners) {
				listener.onConnectivityChanged(lastConnected);
			}
		}
	}
}
