/*
 * Abstract base for screens hosted in a ParentActivity: it registers itself with the activity as
 * vehicle listener, refresh target and swipe-refresh owner, and forwards navigation calls to it.
 * Server requests go through makeServerCallForLBM, which shows the activity's progress bar,
 * registers one local broadcast receiver for the request action and enqueues the task on the
 * communication thread. The receiver hides the progress bar and passes the reply to
 * handleResponseFromServer while the fragment is resumed; otherwise a SUCCESS reply is stored so
 * invokeHandleResponseIfSaved can apply it later. parentActivity is set in onAttach and cleared in
 * onDetach, so the helpers here need the fragment attached.
 */
package com.evvivan.ruc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvivan.framework.communication.CommunicationThread;
import com.evvivan.framework.communication.CommRequestTask;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;

import com.evvivan.framework.utils.Logger;

@SuppressLint("ValidFragment")
public abstract class BaseFragment
		extends Fragment {

	protected ParentActivity parentActivity;

	protected OnFragmentInteractionListener mListener;

	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * When true, onAttach and onResume register this fragment as the activity's vehicle listener.
	 */
	protected boolean vehicleListenerRequired = true;
	/**
	 * Read in onResume to enable or disable swipe refresh for this screen.
	 */
	protected boolean refreshEnabled = true;
	private BroadcastReceiver myLocalBroadcastReceiver = null;
	IntentFilter myIntentFilter;
	/**
	 * Set by onRefresh; nothing in this class clears it.
	 */
	protected boolean manualRefresh;
	protected boolean dontSubscribe = false;
	/**
	 * Hold the last SUCCESS reply that arrived while the fragment was not resumed; a replay needs
	 * all three set.
	 */
	Intent intent;
	String result;
	Message resultBox;

	private void saveResult(Intent intent, String result, Message resultBox) {
		this.intent = intent;
		this.result = result;
		this.resultBox = resultBox;
	}

	protected void addFragment(Fragment fragment) {
		parentActivity.showFragment(fragment);
	}

	protected abstract String getFragmentDisplayName();

	/**
	 * Uses the concrete subclass's full class name, so all instances of one fragment type share a
	 * tag, which also prefixes the lifecycle logs.
	 */
	public String getFragmentTag() {
		return getClass().getName();
	}

	protected VehicleRecord getSelectedVehicle() {
		return parentActivity.getSelectedVehicle();
	}

	/**
	 * Only a SUCCESS result code is kept and other codes are dropped; resultCode must not be null,
	 * since equals is called on it.
	 */
	public void handleOffSightScenario(Intent intent, String resultCode, Message resultBox) {
		if (resultCode.equals("SUCCESS")) {
			saveResult(intent, resultCode, resultBox);
		}
	}

	public void invokeHandleResponseIfSaved() {
		if (intent != null && result != null && resultBox != null) {
			handleResponseFromServer(intent, result, resultBox);
		}
	}

	/**
	 * Default transitions: new screens slide in from the right and out to the left, reversed when
	 * popped.
	 */
	public int getFragmentEnterAnimationId() {
		return R.anim.slide_in_right;
	}

	public int getFragmentExitAnimationId() {
		return R.anim.slide_out_left;
	}

	public int getFragmentPopEnterAnimationId() {
		return R.anim.slide_in_left;
	}

	public int getFragmentPopExitAnimationId() {
		return R.anim.slide_out_right;
	}

	protected int getService() {
		return 0;
	}

	public boolean isChildFragment() {
		return false;
	}

	/**
	 * The receiver is created and registered on the first call only; later calls re-register the
	 * same receiver, so one registration serves every request.
	 */
	protected void makeServerCallForLBM(CommRequestTask request) {

		// Hidden again by the receiver when a reply arrives, or by onDestroy.
		parentActivity.progressBar.setVisibility(View.VISIBLE);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(parentActivity);
		if (myLocalBroadcastReceiver == null) {
			myLocalBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUiManager.getInstance().clearTag();

					parentActivity.progressBar.setVisibility(View.INVISIBLE);
					String resultCode = intent.getStringExtra("RESULT_CODE");
					Message resultBox = intent.getParcelableExtra("RESULT_BOX");
					// A reply for a fragment that is not resumed is not applied to its views;
					// handleOffSightScenario may keep it for later.
					if (!isResumed()) {
						handleOffSightScenario(intent, resultCode, resultBox);
						return;
					}
					handleResponseFromServer(intent, resultCode, resultBox);
				}
			};
			// Every reply carrying CommRequestTask.requestAction reaches this one receiver,
			// whichever request it answers.
			myIntentFilter = new IntentFilter(CommRequestTask.requestAction);
			lbm.registerReceiver(myLocalBroadcastReceiver, myIntentFilter);
		} else {
			myIntentFilter.addAction(CommRequestTask.requestAction);
			// Unregistering first keeps the receiver registered once rather than twice.
			LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(myLocalBroadcastReceiver);
			lbm.registerReceiver(myLocalBroadcastReceiver, myIntentFilter);
		}
		// Queued only after the receiver is in place, so a fast reply is not missed.
		CommunicationThread.getInstance().enqueue(request);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ParentActivity; any other activity throws ClassCastException here.
		parentActivity = (ParentActivity) activity;

		if (vehicleListenerRequired) {
			parentActivity.setVehicleListener(this);
			parentActivity.detachFragment(this);
		}
	}

	public void onBackPressed() {

	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("test", getFragmentTag() + "onCreate");
		Logger.debug(getFragmentTag(), "onCreate");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(getFragmentTag(), "onCreateView");
		Logger.log("test", getFragmentTag() + "onCreateView");

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log("test", getFragmentTag() + "onDestroy");
		Logger.debug(getFragmentTag(), "onDestroy");
		// onDestroy runs before onDetach, so parentActivity is still set here; the receiver is
		// only unregistered if a server call ever created it.
		ActivityUiManager.getInstance().clearTag();
		if (myLocalBroadcastReceiver != null) {
			parentActivity.progressBar.setVisibility(View.INVISIBLE);

			LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(myLocalBroadcastReceiver);
		}

	}

	
	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host references; parentActivity helpers must not be called after this.
		mListener = null;
		parentActivity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log("test", getFragmentTag() + "onPause");

		Logger.debug(getFragmentTag(), "onPause");

	}

	/* EVENTS. Redefine in derived class to change implementation. */

	public void onRefresh() {
		// Marks the refresh as user-started; overriding subclasses should call super to keep the
		// flag.
		manualRefresh = true;
	}

	public void onRUCInfoChanged() {
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log("test", "backstack count" + ActivityUiManager.getInstance().getBackStackCount());

		Logger.log("test", getFragmentTag() + "onResume");

		Logger.debug(getFragmentTag(), "onResume");

		// Runs on every resume, so this fragment takes back the listener and refresh target from
		// any fragment shown in between. With dontSubscribe set, the refresh target and swipe state
		// are left as they are.
		try {
			mListener = (OnFragmentInteractionListener) parentActivity;

			if (vehicleListenerRequired) {
				parentActivity.setVehicleListener(this);
			}

			parentActivity.detachFragment(this);
			if (!dontSubscribe) {
				parentActivity.setRefreshTarget(this);
				if (!refreshEnabled) {
					parentActivity.disableSwipeRefresh();
				} else {
					parentActivity.enableSwipeRefresh();
				}
			}

		} catch (ClassCastException e) {
			// Rethrown with a message naming the host activity.
			throw new ClassCastException(parentActivity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.log("test", getFragmentTag() + "onStart");
		Logger.debug(getFragmentTag(), "onStart");

		// Each start records this screen's display name as the current tag; onDestroy and each
		// server reply clear it.
		ActivityUiManager.getInstance().setCurrentTag(getFragmentDisplayName());
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug(getFragmentTag(), "onStop");


	}

	public void onVehicleChanged(VehicleRecord newVehicle) {
	}

	public void onVehicleStateChanged(VehicleRecord vehicle) {
	}

	/* EVENTS END */

	protected void removeAllFromBackStackAndAddFragment(Fragment fragment) {
		parentActivity.clearBackStack(fragment);
	}

	/**
	 * Each subclass reloads its screen's data here.
	 */
	public abstract void refreshData();

	protected void replaceFragment(Fragment fragment) {
		parentActivity.replaceFragment(fragment);
	}

	protected void replaceFragment(Fragment fragment, String tag) {
		parentActivity.replaceFragmentWithTag(fragment, tag);
	}

	protected void goBack() {
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {

		void onFragmentInteraction(Uri uri);
	}

	/**
	 * Defaults: the screen does not handle back itself and reports no child able to scroll up.
	 */
	public boolean canHandleBack() {
		return false;
	}

	/**
	 * Called by the receiver with the reply's RESULT_CODE and RESULT_BOX extras; the default does
	 * nothing.
	 */
	public void handleResponseFromServer(Intent intent, String resultCode, Message resultBox) {
	}

	public boolean canChildScrollUp() {
		return false;
	}

}
