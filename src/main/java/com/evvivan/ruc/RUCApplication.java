/*
 * Sets up process-wide state when the application starts. It keeps the application context in a
 * static field for getAppContext, registers a shared activity lifecycle listener, and starts
 * Crashlytics and Answers through Fabric. Below API 20 it updates the security provider and makes
 * a TLSv1.2 context the default. Finally, once per install, it deletes four cached map data files
 * and records that in a private preferences file.
 */
package com.evvivan.ruc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.evvivan.framework.ui.AppStateListener;
import com.evvivan.framework.utils.Logger;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class RUCApplication extends MultiDexApplication
{
	/**
	 * Null until onCreate runs; after that it holds the application context for the life of the
	 * process.
	 */
	private static Context appContext;

	public static Context getAppContext()
	{
		return appContext;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();

		registerActivityLifecycleCallbacks(AppStateListener.getInstance());

		// disabled(false) keeps crash reporting on.
		CrashlyticsCore core = new CrashlyticsCore.Builder()
				.disabled(false)
				.build();
		Fabric.with(this, new Crashlytics.Builder().core(core).build(), new Answers());

		// Below API 20: update the security provider, then make a TLSv1.2 context the default.
		if(Build.VERSION.SDK_INT < 20)
		{
			try
			{
				// A failure here is only logged, so the TLS step below still runs.
				ProviderInstaller.installIfNeeded(this);
			}
			catch(GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e)
			{
				Logger.error("AcmeApplication", "Error installing provider.", e);
			}

			try
			{
				SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				// Null arguments select the default key managers, trust managers and random
				// source.
				sslContext.init(null, null, null);
				SSLContext.setDefault(sslContext);
			}
			catch(NoSuchAlgorithmException | KeyManagementException e)
			{
				Logger.error("AcmeApplication", "Error enabling TLSv1.2", e);
			}
		}

		// Workaround for a Google Maps issue: delete its cached data files once.
		try
		{
			SharedPreferences preferences = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);

			// The flag is written only after the deletes, so the workaround repeats on later
			// launches until one run gets that far.
			if(!preferences.contains("fixed"))
			{
				Logger.log("RUCApplication", "Google maps error not fixed. Running workaround");

				File zoomTables = new File(getFilesDir(), "ZoomTables.data");
				File clientParameters = new File(getFilesDir(), "SavedClientParameters.data.cs");
				File serverParams = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
				File serverParamsV1 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());

				// delete returns false for a missing file; the result is ignored, so absent files
				// do not stop the workaround.
				zoomTables.delete();
				clientParameters.delete();
				serverParams.delete();
				serverParamsV1.delete();

				preferences.edit().putBoolean("fixed", true).apply();
			}
		}
		catch(Exception e)
		{
			// Any failure is logged without crashing startup, and the flag stays unset, so the
			// next launch tries again.
			Logger.error("RUCApplication", "Error while running workaround for google maps issue.", e);
		}
	}
}
