/*
 * Runs the settings screen. It shows the signed-in user's name, join date and email from
 * PreferencesStore and a cached profile picture, lists vehicle profiles from ProfileInfo rows in a
 * collapsible card, opens the terms and contact pages, and logs the user out. onCreateView calls
 * setupViews first, which records whether the app version changed and finds the vehicle card, then
 * getProfileDetailsFromDB, which shows stored rows and asks the server through VehicleListFeed
 * when none are stored or the version changed. Server results come back through either the feed's
 * handler or handleResponseFromServer, and both re-read the rows from the database before
 * rebuilding the list.
 */
package com.evvivan.ruc.ui;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.ui.AppStateListener;
import com.evvivan.mopho.MophoClient;
import com.evvivan.ruc.ParentActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.fragments.TermsConditionsFragment;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.VehicleListFeed;
import com.evvivan.ruc.mopho.MophoBeaconService;
import com.evvivan.ruc.mopho.MophoService;
import com.evvivan.ruc.rucdbobjects.ProfileInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import com.evvivan.framework.utils.Logger;

@SuppressLint("ValidFragment")
public class SettingFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	private static final String			ARG_PARAM1						= "param1";

	private static final String			ARG_PARAM2						= "param2";

	/**
	 * Intent action that handleResponseFromServer matches before it reloads the vehicle list.
	 */
	private static final String			VEHICLE_LIST_API_SETTINGS_PROFILE	= "VEHICLE_LIST_API_SETTINGS_PROFILE";

	private CardView					vehicleInfoCard;
	private CardView					driverProfileCard;
	private Toast						mToast;
	private CustomRadioGroup			customGroup;

	private LinearLayout				parentLayout;

	/**
	 * Set by setupViews when the stored version differs from the installed one, and read by
	 * getProfileDetailsFromDB to force a server fetch.
	 */
	private boolean						versionChanged					= false;

	private boolean						californiaState					= true;

	/**
	 * True while the vehicle card is shown; addVehicles sets it so that the next press of the add
	 * button hides the card.
	 */
	boolean								expanded						= false;
	/**
	 * Tracks whether the vehicle details layout was added by a click on vehicle_name.
	 */
	boolean								cExpanded						= false;
	
	public static final String			SHUTTING_DOWN					= "SHUTTING_DOWN";
	
	TextView vehicleNameView;
	LinearLayout detailsLayout;
	LinearLayout innerLayout;
	
	ImageView profPic;
	
	/**
	 * Time of the last opening of the terms or contact page, shared by both for a one-second tap
	 * guard.
	 */
	public long timeStamp = 0L;
	
	
	/**
	 * Decodes the file named MyCache in the activity's cache directory. It returns null when the
	 * file is absent, when BitmapFactory cannot decode it, or when reading fails after the
	 * IOException is printed.
	 */
	private Bitmap getImage() {
		  Bitmap bMap=null;
		  try {
		    File f = new File(parentActivity.getCacheDir(), "MyCache");
		    if (!f.exists()) return null;
		    FileInputStream fs = new FileInputStream(f);
		    BufferedInputStream bis = new BufferedInputStream(fs);
		    bMap = BitmapFactory.decodeStream(bis);
		    fs.close();
		    bis.close();
		  } catch (IOException e) {
		      e.printStackTrace();
		  }
		  return bMap;
		}

	private void getProfileDetailsFromDB()
	{
		// Stored rows are shown first. With none stored, or after a version change, a server fetch
		// is started and its handler redraws the list.
		ArrayList<ProfileInfo> profList = DatabaseManager.getInstance().query(ProfileInfo.class, null);
		refreshList(profList);
		
		if((profList==null || profList.size()==0) || versionChanged){
			getProfileDetailsFromServer();
			return;
		}
		
		refreshList(profList);
	}

	public static SettingFragment newInstance()
	{
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}

	
	private void refreshList(ArrayList<ProfileInfo> ret)
	{
		// A null list leaves the card as it is, while an empty list still rebuilds the card with
		// no entries and makes it visible.
		if (ret == null)
		{
			return;
		}
		
		addVehicles(ret);
	}
	
	
	private void setupViews(final View v)
	{
	
		Button addVehicle  = (Button)v.findViewById(R.id.add_vehicle_button);
		addVehicle.setOnClickListener(this);
		vehicleInfoCard = (CardView) v.findViewById(R.id.vehicle_and_device_info_card_part_two);
		
		driverProfileCard = (CardView) v.findViewById(R.id.profile_driver_card);
		 
		driverProfileCard.setOnClickListener(this);

		parentLayout = (LinearLayout) v.findViewById(R.id.parent_layout_settings_ruc);
		parentLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

		Button btnLogout = (Button) v.findViewById(R.id.profile_btn_logout);
		btnLogout.setOnClickListener(this);
		
		v.findViewById(R.id.profile_misc_eua).setOnClickListener(this);
		v.findViewById(R.id.profile_misc_contact_us).setOnClickListener(this);

		final TextView versionTouchArea = (TextView) v.findViewById(R.id.settings_app_version);
		try
		{
			String currVer = parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0).versionName;
			versionTouchArea.setText("Version " + currVer);
			// A new app version forces the profile details to be fetched again.
			if (!currVer.equals(PreferencesStore.getInstance(parentActivity).getVersion()))
			{
				versionChanged = true;
			}
			PreferencesStore.getInstance(parentActivity).setVersion(currVer);
		} catch (PackageManager.NameNotFoundException e1)
		{
			versionTouchArea.setText("");
		}
	
	}

	public void addVehicles(ArrayList<ProfileInfo> vehicles){
		
		
		  // The list view is rebuilt on each call and the old children are removed first, so
		  // repeated refreshes do not stack lists.
		  innerLayout = (LinearLayout) vehicleInfoCard.findViewById(R.id.custom_layout_list);
		  
		  expanded =true;
		  CustomListView cListView = new CustomListView(parentActivity);
		  List<Object> items = new ArrayList<>();
		  
		  // Rows are copied into a List<Object>, the element type handed to setCollection here.
		  for(int i =0;i<vehicles.size();i++){
			  items.add(vehicles.get(i));
		  }
		  
		  
		  cListView.setCollection(items);
		  innerLayout.removeAllViews();
		  innerLayout.addView(cListView);
		  vehicleInfoCard.setVisibility(View.VISIBLE);
		 }
	
	
	public void getProfileDetailsFromServer(){
		// With no connection only a toast is shown and no request is queued.
		if (!NetworkUtils.isConnected()) {
		 Toast.makeText(getContext(), "Cannot connect to the server, Please try again",
		 Toast.LENGTH_SHORT).show();
		 return;
		 }
		
		DateTime fromDateTime = new DateTime(System.currentTimeMillis())
		        .dayOfMonth().withMinimumValue().minusMonths(1);
		String fromDateStr = DriverInsightUtils.formatUtcDateTime(fromDateTime.getMillis(), "yyyy-MM-dd");
		DateTime toDateTime = fromDateTime.dayOfMonth().withMaximumValue().hourOfDay().withMaximumValue().withTime(23, 59, 59, 0);
		String toDateStr = DriverInsightUtils.formatUtcDateTime(toDateTime.getMillis(), "yyyy-MM-dd");
		
		if (!toDateTime.isBeforeNow()) {
			toDateStr = DriverInsightUtils.formatUtcDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
		}
		
		String userId = PreferencesStore.getInstance(
				parentActivity).getUserId();
		VehicleListFeed commTask = new VehicleListFeed(null, new ResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Progress is hidden for every outcome before the result is handled.
				ActivityUiManager.getInstance().hideProgress();
				
				switch (msg.what) {
				case ResponseHandler.SUCCESS:
					// The list is rebuilt only while the fragment is resumed and attached, and the
					// rows are re-read from the database rather than taken from the message.
					if (SettingFragment.this.isResumed() && !SettingFragment.this.isDetached()) {
						ArrayList<ProfileInfo> ret = DatabaseManager.getInstance().query(ProfileInfo.class, null);
						refreshList(ret);
					}
					break;
				case ResponseHandler.FAIL:
					// Failures that isNetworkError accepts show nothing here. Other failures show
					// the server's message, or a generic error string when that message is blank.
					if (!isNetworkError(msg)) {
						String errorMsg = DriverInsightUtils
								.getMessageError(msg);
						if (DriverInsightUtils.isBlank(errorMsg)) {
							ActivityUiManager.getInstance().showError(
									R.string.unexpected_error_msg);
						} else {
							ActivityUiManager.getInstance()
									.showError(errorMsg);
						}
					}
					break;
				}
			}
		});
		// The request is handed to the queue, and its outcome arrives later through the handler
		// above.
		CommunicationService.getInstance().enqueue(commTask);
		
		}
	
	
	public void getProfilePic(){
		Bitmap bp = getImage();
		// Without a cached image the picture keeps whatever the layout set.
		if(bp!=null){
			profPic.setImageBitmap(bp);
		}
	}
	
	@Override
	public void handleResponseFromServer(Intent intent, String resultCode, Message msg){
		// Only a SUCCESS result whose intent action is VEHICLE_LIST_API_SETTINGS_PROFILE reloads
		// the list; other successes are ignored.
		if(resultCode.equals("SUCCESS")){
			if (intent.getAction()!=null&&intent.getAction().equals(VEHICLE_LIST_API_SETTINGS_PROFILE)){
				ArrayList<ProfileInfo> ret = DatabaseManager.getInstance().query(ProfileInfo.class, null);
				refreshList(ret);
			}
		}else{
			// An error code of -101 on a CommunicationException gets the no-network text. Any
			// other failure, including a null msg.obj, gets the generic message.
			if(msg.obj!=null && msg.obj instanceof CommunicationException && 
					((CommunicationException)msg.obj).errorCode==-101){
				Toast.makeText(parentActivity, getResources().getString(R.string.no_network_conection), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(parentActivity, "Something's not right,please check your connection and try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public void logout(String reason)
	{
		// The beacon service's foreground notification is stopped whenever an instance exists,
		// even when the cleanup below is skipped.
		MophoBeaconService service = MophoBeaconService.instance;

	    if (service != null)
	    	service.stopForegroundNotification();

		// The session, database, stored requests and Mopho client are cleared, and ParentActivity
		// restarted, only when the app is visible and has a current activity.
		if (!(AppStateListener.isAppVisible() && ActivityUiManager.getInstance().getCurrentActivity() != null))
		{
			// Activity needs to be alive.
		}
		else
		{
			ActivityUiManager.getInstance().dismissDialog();
			ActivityUiManager.getInstance().reset();

			PreferencesStore.getInstance(parentActivity).clearUserSession();
			DatabaseManager.getInstance().clear();
			CommunicationService.getInstance().discardStoredRequests();
			
			if(MophoClient.isInitialized()){
				MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize(true);
			}
			
			Intent intent = new Intent(RUCApplication.getAppContext(), ParentActivity.class);
			// CLEAR_TOP removes the activities above an existing ParentActivity in the task
			// instead of stacking a new one over them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (ActivityUiManager.getInstance().getCurrentActivity() != null)
			{
				ActivityUiManager.getInstance().getCurrentActivity().startActivity(intent);

				Fragment currFragment = ActivityUiManager.getInstance().getCurrentFragment();
				if (currFragment != null && currFragment.isResumed())
				{
					// Display the logout message.
					ActivityUiManager.getInstance().showMessage(R.string.logout_progress_msg);
				}
			}
		}

		// The last step depends on foreground state. In the foreground a posted runnable returns
		// to login or finishes the top activity; otherwise the top activity is finished at once.
		if (AppStateListener.isAppInForeground())
		{
			if (ActivityUiManager.getInstance().getCurrentActivity() != null)
			{
				// The fragment and visibility checks below are made when the runnable runs, not
				// when it is posted.
				ActivityUiManager.getInstance().postRunnable(new Runnable()
				{

					@Override
					public void run()
					{
						ActivityUiManager.getInstance().hideProgress();

						Fragment currFragment = ActivityUiManager.getInstance().getCurrentFragment();
						// If the current fragment is visible, we will restart
						// the app right away
						if (currFragment != null && currFragment.isResumed())
						{
							DriverInsightUtils.resetToLogin();
						}
						else
						{
							Activity hostActivity = ActivityUiManager.getInstance().getTopActivity();
							if (hostActivity != null && AppStateListener.isAppVisible())
							{
								ActivityUiManager.getInstance().dismissDialog();
								DriverInsightUtils.resetToLogin();
							}
							else if (hostActivity != null)
							{
								hostActivity.finish();
							}
						}
					}
				});
			}
		}
		else
		{
			// If app is not in the foreground finish the current activity.
			Activity currActivity = ActivityUiManager.getInstance().getTopActivity();
			if (currActivity != null)
				currActivity.finish();
		}
		// The request queue is stopped on every path through this method.
		DriverInsightUtils.stopRequestQueue();

	}
	

	@Override
	public void onAttach(Activity activity)
	{
		// Set before super.onAttach, so the flag is already false while the base class attaches.
		vehicleListenerRequired = false;
		super.onAttach(activity);
	}
	@Override
	public void onClick(View v)
	{
	
		if(v.getId() == R.id.add_vehicle_button){
			
			// The add button toggles the card. This flag is shared with addVehicles. Collapsing
			// only hides the card. Expanding refills innerLayout with the stored vehicles.
			if(expanded){
				vehicleInfoCard.setVisibility(View.GONE);
				expanded = false;
				return;
			}
			
			innerLayout = (LinearLayout) vehicleInfoCard.findViewById(R.id.custom_layout_list);
			expanded =true;
			CustomListView cListView = new CustomListView(parentActivity);
			List<Object> items = new ArrayList<>();
			items.addAll(DatabaseManager.getInstance().query(ProfileInfo.class, null));
			cListView.setCollection(items);
			innerLayout.removeAllViews();
			innerLayout.addView(cListView);
			vehicleInfoCard.setVisibility(View.VISIBLE);
		}else if(v.getId() == R.id.vehicle_name){
			// A second click removes vehicleNameView when it is set; otherwise the name-value
			// layout is inflated and added to detailsLayout.
			if(cExpanded){
				if(vehicleNameView!=null){
					detailsLayout.removeView(vehicleNameView);
					cExpanded =false;
					return;
				}
			}
			
			cExpanded =true;
			LinearLayout vdetails =  (LinearLayout)View.inflate(parentActivity, R.layout.vehicle_details_name_value_pairs, null);
			detailsLayout.addView(vdetails);
		
		}else if(v.getId()==R.id.profile_btn_logout){
			// Logout
			ActivityUiManager.getInstance().showConfirmDialog(R.string.profile_misc_logout, R.string.logout_msg, R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is cancelled before the private logout runs, and the No button is
					// given a null listener.
					dialog.cancel();
					logout();
				}
			}, R.string.no, null);
			
			
		} else if (v.getId() == R.id.profile_misc_eua) {// T&C
			// Taps less than a second after the last opening of either page are ignored. A tap 600
			// ms after the terms page opened does nothing, while one at 1200 ms opens it.
			if (System.currentTimeMillis() - timeStamp > 1000)
			{
				timeStamp = System.currentTimeMillis();
				TermsConditionsFragment tncFragment = new TermsConditionsFragment();
				ActivityUiManager.getInstance().showFragment(tncFragment, true);
			}
			
		}else if(v.getId() == R.id.profile_misc_contact_us){
			
			// This uses the same timeStamp as the terms link, so the guard also covers switching
			// between the two pages.
			if (System.currentTimeMillis() - timeStamp > 1000)
			{
				timeStamp = System.currentTimeMillis();
				ContactUSFragment contactUSFragment = new ContactUSFragment();
				ActivityUiManager.getInstance().showFragment(contactUSFragment, true);
			}	
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_setting_ruc, container, false);
		
		TextView tv = (TextView) view.findViewById(R.id.profile_user_name);
		TextView since = (TextView) view.findViewById(R.id.profile_user_since_doj);
		TextView emailId = (TextView) view.findViewById(R.id.profile_email_value);
		profPic = (ImageView) view.findViewById(R.id.profile_user_pic);
		// The picture is display-only: not clickable, selected or enabled.
		profPic.setClickable(false);
		profPic.setSelected(false);
		profPic.setEnabled(false);
		
		// The name reads as the user type, one space, then the display name.
		tv.setText(PreferencesStore.getInstance(parentActivity).getLoggedInUserType()+" "+PreferencesStore.getInstance(parentActivity).getLoggedInUserDisplayName());
		
		String memberSince  = DriverInsightUtils.formatLocalDate(PreferencesStore.getInstance(parentActivity).getUserCreatedAt(), "MM/dd/yyyy");
		
		since.setText(memberSince);
		// The email is lower-cased before display.
		emailId.setText(""+PreferencesStore.getInstance(parentActivity).getUserEmail().toLowerCase());
		
		// setupViews must come before the vehicle list is loaded, since it finds vehicleInfoCard
		// and sets versionChanged.
		setupViews(view);
		getProfileDetailsFromDB();
		// The picture is loaded only after profPic has been found above.
		getProfilePic();
		
		Logger.log("test", "setting :oncreateView called");
		 return view;
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}


	@Override
	public void onPause()
	{
		super.onPause();
	}


	@Override
	public void onResume()
	{
		Logger.log("test", "setting :onresume called");
		// These flags are set before super.onResume, so the base class already sees them during
		// its resume.
		vehicleListenerRequired = false;
		refreshEnabled = false;
		dontSubscribe = true;
		super.onResume();

		// Toolbar setup for settings: the nav bar is shown, the user button and vehicle selector
		// are hidden, the back icon and title are set, and swipe refresh is turned off.
		parentActivity.showNavBar();
		parentActivity.hideUserButton();
		parentActivity.hideVehicleSelector();
		parentActivity.setTitleText("SETTINGS");
		parentActivity.enableHomeButton();
		parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
		parentActivity.disableSwipeRefresh();
	
	}

	private void logout()
	{
		// The confirm dialog is dismissed only when the app is visible and has a current activity.
		if (AppStateListener.isAppVisible() && ActivityUiManager.getInstance().getCurrentActivity() != null)
		{
			ActivityUiManager.getInstance().dismissDialog();
		}
		
		// MophoService is stopped only for state id 999.
		if(PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentActivity()).getStateId()==999){
			parentActivity.stopService(new Intent(parentActivity, MophoService.class));
		}
		
		// The session and cached avatar are cleared before the database. Stored requests are
		// discarded before the communication service is stopped.
		PreferencesStore.getInstance(parentActivity).clearUserSession();
		parentActivity.clearCachedAvatar();

		ActivityUiManager.getInstance().reset();
		DatabaseManager.getInstance().clear();
		CommunicationService.getInstance().discardStoredRequests();
		// Unlike the public logout, this path also stops the communication service.
		CommunicationService.getInstance().stopService();
		
		if(MophoClient.isInitialized()){
			MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize(true);
		}
		parentActivity.setResult(493124);
		Intent intent = new Intent(parentActivity, ParentActivity.class);
		intent.putExtra("logout" , true);
		
		// The new task is built from the component and carries the extras, with NEW_TASK and
		// CLEAR_TASK, so ParentActivity becomes the root of a fresh task.
		startActivity(Intent.makeRestartActivityTask(intent.getComponent()).putExtras(intent));
		// The old activity finishes after the restart intent has been started, leaving
		// ParentActivity as the root of the new task.
		parentActivity.finish();
		
	}

	@Override
	protected String getFragmentDisplayName()
	{
		return "Settings";
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
	}

	@Override
	public void refreshData()
	{
	}

}
