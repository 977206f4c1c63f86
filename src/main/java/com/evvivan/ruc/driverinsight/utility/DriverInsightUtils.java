/*
 * Static helpers used across the app: pixel and bitmap scaling, date parsing and formatting in
 * local or UTC time, mapping exceptions to user messages, checks for location and Bluetooth, setup
 * of the MophoClient, and small UI additions such as a map terms link and a share chooser. Two
 * pieces of state are shared. One is a lazily created Volley RequestQueue, built in
 * getRequestQueue and dropped by stopRequestQueue. The other is a public lock object that
 * setupMophoClient holds for its whole body, so two setup calls never interleave their initialize
 * and deinitialize steps. setupMophoClient calls applyMophoDefaults only after initialize, so the
 * reflected defaults reach a freshly started client.
 */
package com.evvivan.ruc.driverinsight.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.ui.AppStateListener;
import com.evvivan.framework.utils.BatteryOptimizationUtils;
import com.evvivan.framework.utils.Logger;
import com.evvivan.mopho.MophoClient;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.mopho.MophoService;
import com.evvivan.ruc.ui.FontManager;
import com.evvivan.ruc.ui.LoginFragment;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Utility class to provide utility functions.
 *
 */
public class DriverInsightUtils {

    /**
     * Created on the first getRequestQueue call and reset to null by stopRequestQueue, so the next
     * getRequestQueue call builds a new queue.
     */
    private static RequestQueue requestQueue = null;
    /**
     * Public, so code outside this class can synchronize on the same monitor that setupMophoClient
     * uses.
     */
    public static final Object lock = new Object();
    private static boolean selfManaged;

    /**
     * Keeps the IS_SELF_MANAGED setting ("true" or "false") read from communication.properties.
     */
    public static void setSelfManaged(String value) {
        // parseBoolean gives true only for "true" in any letter case; null or any other text gives
        // false.
        selfManaged = Boolean.parseBoolean(value);
    }

    public static boolean isBlank(String value) {
        // Whitespace-only text counts as blank, so "   " returns true, just like null and "".
        return value == null || "".equals(value.trim());
    }

    //to get pixel for dp, if that heights are used in the device prurpose
    public static int scaleForDensity(Context context, int heightInDp){
        float scale = context.getResources().getDisplayMetrics().density;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int pixels = 0;
        Logger.info("Utils", "height,scales are :"+height+","+scale);
        // The densities are compared exactly. With 100 dp, density 3.0 gives 380 px, 2.0 gives 260
        // and 1.5 gives 170. Any other density, such as 2.625, returns the dp value unchanged.
        if(scale == 3.0){
            pixels = (int)(heightInDp*3.8);
        }else if(scale == 2.0){
            pixels = (int)(heightInDp*2.6);
        }else if(scale == 1.5 ){
            pixels = (int)(heightInDp*1.7);
        }else {
            pixels = heightInDp;
        }
        // This runs after the density choice and replaces it, so on a display taller than 1600 px,
        // 100 dp always becomes 300 px whatever the density.
        if(height > 1600)
            pixels = heightInDp*3;
        return pixels;
    }

    /**
     * to display scaled bitmap that matches device's width
     * @param context
     * @param imageId drawable id
     * @param scale pass it 0
     * @return return resized drawable
     */
    public static Drawable loadScaledDrawable(Context context, int imageId, double scale) {
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        int deviceWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        BitmapDrawable d = (BitmapDrawable)context.getResources().getDrawable(imageId);
        double changedHeight = d.getBitmap().getHeight();
        double originalWidth = d.getBitmap().getWidth();
        // A scale of 0 means fit the device width. For a 540x200 image on a 1080 px wide screen,
        // scale is 2.0 and the result is 1080x400. A nonzero scale changes only the height, and
        // the width is still the device width.
        if(scale == 0)
            scale = deviceWidth/originalWidth;

        changedHeight = scale*changedHeight;
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
        return new BitmapDrawable(context.getResources(),scaleBitmap(bitmap, (int) changedHeight , deviceWidth));
    }

    public static Bitmap scaleBitmap(Bitmap bm, int newHeight, int newWidth) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        // The two factors are computed independently, so the aspect ratio is not preserved.
        // Scaling 200x100 to width 400 and height 50 gives factors 2.0 and 0.5.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    public static void showContextDialog(Context context, DialogInterface.OnClickListener listener){
    }

    /**
     * Offers the device's location settings; the listener gets the cancel button.
     */
    public static void showActivityDialog(final Activity activity, DialogInterface.OnClickListener listener){
        // The dialog is shown through ActivityUiManager. The activity argument is used only to
        // launch the system location settings when OK is pressed, and the caller's listener
        // handles cancel.
        ActivityUiManager.getInstance().showConfirmDialog(R.string.location_off_title, R.string.location_off_msg, android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }, android.R.string.cancel, listener);
    }

	/**
	 * Validates the CharSequence passed against standard email pattern.
	 *
	 * @param target
	 * @return true is the sequence has a valid email pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		// A null target returns false instead of reaching the pattern matcher.
		return target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

    /***
     * Parses a date string in yyyy-MM-dd format, null if it can't be parsed.
     * @param date
     * @return
     */
    public static Date parseIsoDate(String date) {
        // A new formatter is made on each call. It uses the default time zone, so the result is
        // local midnight. It is lenient by default, so out-of-range fields roll over instead of
        // failing, and text after a valid prefix is ignored. A null argument is not caught here.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static void resetToLogin() {
        // The back stack is cleared first so that the login fragment ends up as the only screen
        // the user can return to.
        ActivityUiManager.getInstance().clearBackStack();
        ActivityUiManager.getInstance().showFragment(new LoginFragment(), false);
    }

    /**
     * Formats the UTC timestamp to local timezone.
     *
     * @param timestamp System UTC time in milliseconds
     * @param format Date format
     * @return
     */
    public static String formatLocalDate(long timestamp, String format) {
        // No time zone is set, so the formatter uses the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date resultDate = new Date(timestamp);
        return sdf.format(resultDate);
    }

    /**
     * Formats the UTC timestamp to UTC timezone.
     *
     * @param timestamp System UTC time in milliseconds
     * @param format Date format
     * @return
     */
    public static String formatUtcDateTime(long timestamp, String format) {
        Date resultDate = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // GMT has a zero offset, so the output matches UTC wall-clock time for the given instant.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(resultDate);
    }

    public static String formatUtcDate(long timestamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the output is
        // the same as formatUtcDateTime.
        return sdf.format(timestamp);
    }

    public static void applyMophoDefaults() {
        try {
            // Every reflection failure is only printed, so the caller carries on with a client
            // that runs without these defaults.
            Class<?> cls = Class.forName("com.evvivan.mopho.utilities.MophoAppConstants");
            Method setDefaultMophoConfig = cls.getDeclaredMethod("setDefaultMophoConfig", int.class, int.class, int.class, int.class);
            setDefaultMophoConfig.setAccessible(true);
            // the config setter is not public, so it is called by reflection
            setDefaultMophoConfig.invoke(null, 1, 0, 128, 3);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if bluetooth is enabled in the device.
     *
     * @return
     */
    public static boolean isBluetoothEnabled() {
        // A null default adapter means the device has no Bluetooth hardware, which is reported the
        // same way as Bluetooth being switched off.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            // Device does not support Bluetooth
            return false;
        } else {
            if (!btAdapter.isEnabled()) {
                // Bluetooth is not enable :)
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     *  if it's youngerthan the minutes set then false...
     * @param value
     * @param minutes -- set the minutes.
     * @return
     */
    public static boolean isOlderThanMinutes(long value,int minutes) {
        // Zero is treated as never recorded, so it always counts as older.
        if (value == 0) {
            return true;
        }
        // isBefore compares instants, so the UTC zone on now does not change the result. With
        // minutes = 5, a value stamped 6 minutes ago is before the cutoff and returns true, while
        // one stamped 4 minutes ago returns false.
        DateTime valueAsDate = new DateTime(value);
        DateTime now = DateTime.now().withZone(DateTimeZone.UTC);
        now = now.minusMinutes(minutes);
        return valueAsDate.isBefore(now);
    }


    /**
     * Initializes or deinitializes the Mopho client depending on the granted permissions,
     * the login state and the given ids.
     * @param beaconId
     */
    public static void setupMophoClient(String tripId, boolean drivingModeSyncEnabled, String
            beaconId) {
        synchronized (lock) {
            try {
                // Setup goes ahead only when all four location and storage permissions are
                // granted. Otherwise the else branch stops any running client and asks for them.
                if (BatteryOptimizationUtils.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                        .permission.ACCESS_COARSE_LOCATION, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Logger.info("MophoCheck", "is ignoring battery optimization " +
                            BatteryOptimizationUtils.isIgnoringBatteryOptimizations());

                    boolean isLoggedIn = PreferencesStore.getInstance(RUCApplication
                            .getAppContext()).isLoggedIn();
                    // A missing tripId or beaconId, or a logged-out user, shuts down a running
                    // client instead of starting one.
                    if((tripId == null || beaconId == null) || !isLoggedIn) {
                        Logger.info("Utils", "DEINITIALIZE MOPHO" + (isLoggedIn ? "" : " "));
                        if (MophoClient.isInitialized())
                            MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize
                                    (true);
                    }else {
                        // A client that is already running is kept, so a new tripId or beaconId
                        // is not applied until the client has been deinitialized.
                        if (MophoClient.isInitialized()) return;
                        Logger.info("Utils", "INITIALIZE MOPHO");
                        // The client is initialized before the listener and beacon id are set on
                        // it, and the defaults and target flag are applied last.
                        MophoClient.getInstance(RUCApplication.getAppContext()).initialize
                                (tripId, 4, false);
                        // The listener is attached only if a MophoService instance exists at this
                        // moment. If not, the client is initialized without a listener from this
                        // call.
                        if (MophoService.instance != null) {
                            MophoClient.getInstance(RUCApplication.getAppContext()).setListener
                                    (MophoService.instance);
                        }
                        MophoClient.getInstance(RUCApplication.getAppContext()).setBeaconId
                                (beaconId);
                        applyMophoDefaults();
                        MophoClient.setPointingProd(false);
                    }
                } else {
                    Logger.info("MophoCheck", "Required permissions are missing. Requesting " +
                            "permission.");
                    // A running client is deinitialized before permissions are requested, so it
                    // does not keep running without them.
                    if (MophoClient.isInitialized())
                        MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize(true);

                    BatteryOptimizationUtils.requestPermissions(4584, R.string.permission_ds_notification_msg, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                            .ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE});
                }
            } catch (Exception e) {
                // drivingModeSyncEnabled is used only in this log message. Every exception from
                // the setup is logged and swallowed while the lock is still held.
                Logger.error("MophoCheck", "Error during setup. isEnabled? " + drivingModeSyncEnabled,
                        e);
            }
        }
    }

	/**
	 * This synchronizes on the class object rather than on lock. The queue is built with the
	 * application context so it is not tied to any activity.
	 */
	public static synchronized RequestQueue getRequestQueue(){
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(RUCApplication.getAppContext());
        }
        return requestQueue;
    }


	public static void stopRequestQueue()
	{
		try
		{
			if(requestQueue != null)
			{
                // The queue is stopped and the field is cleared so that a later getRequestQueue
                // call creates a fresh queue instead of reusing a stopped one.
                requestQueue.stop();
                requestQueue = null;
            }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Checks whether the value passed corresponds to "true" or not.
	 *
	 * @param value
	 * @return
	 */
	public static boolean isTrueString(String value) {
		// Null, blank, "0" and "false" in any case give false. Any other text, such as "no", "2"
		// or "yes", gives true.
		return value != null && !"".equals(value.trim()) && !"0".equals(value.trim()) && !"false".equalsIgnoreCase(value.trim());
	}

    /***
     * Returns a bitmap of view
     * @param view
     * @return
     * Note:Used for bitmap drawable purpose.
     */
    public static Bitmap captureBitmap(View view){
        // The root view is captured, so the bitmap covers the whole window and not just the given
        // view.
        View v1 = view.getRootView();
        v1.setDrawingCacheEnabled(true);
        // The cache is copied into a new bitmap before caching is switched off, because switching
        // it off discards the cached bitmap.
        Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Returns the corresponding error message for the obj passed in the message.
     *
     * @param msg
     * @return
     */
    public static String getMessageError(Message msg){
        // Only an Exception in msg.obj is translated. Any other object, or a null message, gives
        // null.
        if(msg != null && msg.obj != null && msg.obj instanceof Exception)
            return getErrorMessage((Exception)msg.obj);
        else
            return null;
    }

    /**
     * Returns the error message applicable for the exception passed.
     *
     * @param exception
     * @return
     */
    public static String getErrorMessage(Exception exception) {

        if (exception == null) {
            return null;
        }

        Context context = RUCApplication.getAppContext();

        // Any exception that is not a CommunicationException gets the generic unexpected-error
        // text, or null when no application context is available.
        if (!(exception instanceof CommunicationException)) {
            if (context != null) {
                return context.getString(R.string.unexpected_error_msg);
            } else {
                return null;
            }
        }

        CommunicationException communicationException = (CommunicationException) exception;

        // A non-blank error message on the exception always wins over its error code.
        if (communicationException.errorMessage != null && !communicationException.errorMessage.trim().equals("")) {
            return communicationException.errorMessage;
        } else {

            if (context == null) {
                return null;
            }

            // Codes not listed in this switch fall through to the final return and give null.
            switch (communicationException.errorCode) {
                case -102:
                case 111:
                case 121:
                case 122:
                case 126:
                case 127:
                case 128:
                    return context.getString(R.string.unexpected_error_msg);

                case -101:
                case 123:
                case 124:
                case 125:
                    return context.getString(R.string.no_network_msg);

                case 401:
                    return context.getString(R.string.unauthorized);

                case 404:
                    // 404 returns the literal "Error" rather than a string resource.
                    return "Error";
            }
        }

        return null;
    }

    /**
     * Check if the location setting is on.
     */
    @TargetApi(19)
    public static boolean isLocationEnabled(Context context) {
        // Before API 19 the allowed-providers list is checked. Location counts as on only if the
        // GPS provider is listed, so a network-only setting returns false.
        if (Build.VERSION.SDK_INT < 19) {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (DriverInsightUtils.isBlank(locationProviders))
                return false;
            else {
                return locationProviders.contains(LocationManager.GPS_PROVIDER);
            }
        } else {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // Any location mode other than off counts as enabled. A missing setting is caught
                // below and treated as disabled.
                return (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY ||
                        locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY ||
                        locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static void checkLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        // The request asks for high accuracy with a 30 s interval and a 5 s fastest interval.
        // setAlwaysShow makes the resolution dialog offer no "never" option.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Logger.info("Utils", "Check Location settings start.");
        // The check runs asynchronously. Only the completion listener reacts, and when the
        // settings are already satisfied nothing happens.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(RUCApplication.getAppContext()).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings do not satisfy the request,
                    // and the catch below then branches on its status code.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes
                                .RESOLUTION_REQUIRED:
                            Logger.info("Utils", "Location Service Error, Resolution Required.");
                            Activity activity = ActivityUiManager.getInstance().getCurrentActivity();
                            // the dialog needs a current activity and a visible app
                            if (ActivityUiManager.getInstance().getCurrentActivity() == null || !AppStateListener.isAppVisible()) {
                                Logger.error("Utils", "Location Service Error, Activity is null.");
                            } else {
                                try {
                                    ((ResolvableApiException) exception).startResolutionForResult(activity, 29843);
                                } catch (Exception e) {
                                    Logger.error("Utils", "Location Service Error, Can't show dialog", e);
                                }
                            }

                            break;
                        case LocationSettingsStatusCodes
                                .SETTINGS_CHANGE_UNAVAILABLE:
                            Logger.info("Utils", "Location Service Error, Resolution not found.");
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            break;
                    }
                }
            }
        });
    }

    public static void addGoogleTermsLink(final MapView mapView, int gravity, int padding, boolean vertical) {
        if (mapView == null) {
            return;
        }
        // A null map view returns early above, so the link is built only when there is a view to
        // add it to.
        TextView gmapTermsAndCond = new TextView(mapView.getContext());
        gmapTermsAndCond.setPaintFlags(gmapTermsAndCond.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        gmapTermsAndCond.setTextColor(Color.parseColor("#676E75"));
        gmapTermsAndCond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        gmapTermsAndCond.setTypeface(FontManager.getTypeface(mapView.getContext(), FontManager.TypeFaceEnum.PROXIMANOVA_BOLD));
        gmapTermsAndCond.setText(R.string.gmap_tc);
        gmapTermsAndCond.setClickable(true);
        // Rotation only affects drawing, so layout still measures the unrotated text. That is why
        // the vertical case gets zero margins below.
        if (vertical) gmapTermsAndCond.setRotation(-90);
        gmapTermsAndCond.setPadding(padding, padding, padding, padding);
        gmapTermsAndCond.setGravity(Gravity.CENTER);
        gmapTermsAndCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = "https://maps.google.com/help/terms_maps.html";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // The terms page opens through an ACTION_VIEW intent. If no app can handle it,
                    // the exception is logged and the click does nothing.
                    mapView.getContext().startActivity(i);
                } catch (Exception e) {
                    Logger.error("GMapTC", "Error opening browser.", e);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        if (vertical) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(3, 3, 3, 3);
        }
        // MapView is a FrameLayout, so the gravity set in these FrameLayout parameters places the
        // link inside the map.
        mapView.addView(gmapTermsAndCond, layoutParams);
    }

    public static boolean isActionAllowed(Context ctx, String lastSyncKey, DatabaseTablesEnum tableType, String whereClause) {
        boolean isActionAllowed = false;
        boolean isSyncExpired = PreferencesStore.getInstance(ctx).isSyncExpired(lastSyncKey);
        int noOfRecords = DatabaseManager.getInstance().getRecordCount(tableType.getTableClass(), whereClause);
        // A sync that has not expired, with local rows already present, blocks the action. For
        // example, an unexpired sync with 3 rows returns false.
        if (!isSyncExpired && noOfRecords != 0) {
            isActionAllowed = false;
        } else {
            // Once the sync has expired or no rows exist, a network connection always allows the
            // action. Offline, the action is allowed only when there are no rows, so an expired
            // sync with 5 rows offline returns false.
            if (NetworkUtils.isNetworkAvailable()) {
                isActionAllowed = true;
            } else if (noOfRecords > 0) {
                isActionAllowed = false;
            } else {
                isActionAllowed = true;
            }
        }
        return isActionAllowed;
    }

    public static void shareViaApps(Context context) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Every activity that accepts plain-text ACTION_SEND is listed. Only those whose package
        // name contains one of four fixed fragments get an intent.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty())
        {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                if (packageName.contains("com.twitter.android")
                        || packageName.contains("com.facebook.katana")
                        || packageName.contains("android.gm")
                        || packageName.contains("com.google.android.apps.plus"))
                {
                    Intent intent = new Intent();
                    // Each intent targets one specific activity by component and package, so
                    // choosing it opens that app directly with the fixed subject and text.
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Driver Insight: Find it Forwrad");
                    intent.putExtra(Intent.EXTRA_TEXT, "Found this place using Find it Forward.");
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
            if (!targetedShareIntents.isEmpty())
            {
                // The first matched intent becomes the chooser's main target and the rest go into
                // EXTRA_INITIAL_INTENTS. Removing it first keeps it from being listed twice. When
                // nothing matched, no chooser is shown.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share this event via");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                context.startActivity(chooserIntent);
            }
        }
    }

}
