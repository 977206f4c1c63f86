/*
 * Hosts the app's fragments in one container and drives the shared header: title, vehicle selector
 * popup, avatar button, left nav button and swipe-to-refresh. onCreate sets up the database and
 * communication service, binds the views, then chooses the first fragment from the stored user
 * token, state id and account type. Fragments register themselves as vehicleListener,
 * refreshTarget or backPressHandler, and the activity routes vehicle picks, refreshes, broadcasts
 * and back presses to them. setVehicles fills the popup adapter and calls refreshSelectedVehicle,
 * so it needs bindViews to have run first. Share results come back through onActivityResult and
 * may submit an achievement action, whose success refreshes the current target.
 */
package com.evvivan.ruc;

import android.animation.Animator;
import android.support.v4.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.DefaultCommunicationConfig;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DbRecord;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.ui.UIProtocol;
import com.evvivan.framework.utils.Logger;
import com.evvivan.mopho.MophoClient;
import com.evvivan.ruc.driverinsight.commtasks.AchievementUpdateCommTask;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.dbobject.Achievement;
import com.evvivan.ruc.driverinsight.dbobject.VehicleRecord;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.ProfilePictureFeed;
import com.evvivan.ruc.rucdbobjects.DatabaseSchema;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.ruc.ui.HomeFragment;
import com.evvivan.ruc.ui.InterFragmentCommunicator;
import com.evvivan.ruc.ui.LoginFragment;
import com.evvivan.ruc.ui.MySwipeRefreshLayout;
import com.evvivan.ruc.ui.RUCRUCFragment;
import com.evvivan.ruc.ui.SettingFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.plus.PlusShare;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the listener for its own views, popup, animator, map markers and swipe layout, so
 * onClick has to compare the clicked view to tell the header controls apart.
 */
public class ParentActivity extends UIProtocol implements BaseFragment.OnFragmentInteractionListener, View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, Animator.AnimatorListener, GoogleMap.OnMarkerClickListener, SwipeRefreshLayout.OnRefreshListener, InterFragmentCommunicator {

    /**
     * Goes through ActivityUiManager, unlike addRucFragment, which adds the same fragment type
     * directly through the support FragmentManager.
     */
    private void showRucFragment() {
        RUCRUCFragment fragment = RUCRUCFragment.newInstance();
        ActivityUiManager.getInstance().navigateTo(fragment, true);
    }

    /**
     * Must stay different from 32, the request code shareToGooglePlus uses, or the two branches in
     * onActivityResult would catch each other's results.
     */
    private static final int TWITTER_REQUEST = 22;

    /**
     * Defaults to false when the launching intent has no "logout" extra, and showLoginFragment
     * forces it to true.
     */
    public boolean logout;

    private LinearLayout navBar;

    /**
     * Position of selectedVehicle in vehicleAdapter; refreshSelectedVehicle and onItemClick keep
     * it in step and pass it to the adapter's setSelectedIndex.
     */
    public int selectedIndex;
    /**
     * refreshSelectedVehicle sets this to true and nothing in this class sets it back to false.
     */
    public boolean vehicleSelected;

    private TextView vehicleSelector;

    private TextView titleView;

    public ProgressBar progressBar;


    /**
     * Time in milliseconds when the popup was last opened; onClick ignores selector clicks that
     * arrive less than 500 ms after it.
     */
    public long lastClickTime;
    /**
     * Null until setVehicles or getSelectedVehicle loads records; getVehicleLocation reads its lat
     * and lng directly.
     */
    private VehicleRecord selectedVehicle;

    private ImageView userButton;
    private ImageView leftNavButton;
    /**
     * Created in onCreate and created again by each Facebook login or share, so onActivityResult
     * always forwards to the manager from the latest request.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Set to GONE both by hideVehiclePopup and by onDismiss, so it is hidden however the popup
     * closes.
     */
    private View dimmerLayout;

    /**
     * Stays null when setupVehiclePopup cannot find the nav bar anchor; onClick checks for that
     * before it calls show.
     */
    private ListPopupWindow vehiclePopup;

    /**
     * The list view a fragment passes to setListView is forwarded here, and the enable and disable
     * methods turn pull-to-refresh on and off for the whole screen.
     */
    MySwipeRefreshLayout swipeContainer;

    /**
     * Read once in onCreate; the switch there uses its value to choose the starting fragment.
     */
    private int stateId;

    /**
     * Gets onVehicleChanged from refreshSelectedVehicle and onItemClick, neither of which checks
     * it for null, so it has to be set before vehicles are loaded or picked.
     */
    BaseFragment vehicleListener;
    /**
     * Gets onRefresh from a swipe and from a successful achievement update, and onRUCInfoChanged
     * from the broadcast receiver; each of these callers checks it for null.
     */
    BaseFragment refreshTarget;
    /**
     * When this is non-null it takes every back press, ahead of the top fragment and the back
     * stack.
     */
    BaseFragment backPressHandler;

    // True when only one vehicle is available, so the selector is disabled
    boolean singleVehicle;

    /**
     * Starts with an empty list in setupVehiclePopup; setVehicles clears it and refills it.
     */
    VehicleListAdapter vehicleAdapter;

    /**
     * Only a null token counts as no user; any stored value counts as logged in.
     */
    private boolean hasUser() {
        return PreferencesStore.getInstance(this).getUserToken() != null;
    }

    private void showHomeFragment() {
        HomeFragment fragment = HomeFragment.newInstance();
        ActivityUiManager.getInstance().navigateTo(fragment, true);
    }

    /**
     * Sets the logout flag before navigating, and passes false to navigateTo where the home and
     * RUC screens pass true.
     */
    private void showLoginFragment() {
        logout = true;
        LoginFragment fragment = LoginFragment.newInstance();
        ActivityUiManager.getInstance().navigateTo(fragment, false);
    }


    public void setTitleText(String pTitle) {
        titleView.setText(pTitle);
    }

    /**
     * The title click listener is set before the anchor check, so title taps still reach onClick
     * even when the popup cannot be built.
     */
    private void setupVehiclePopup() {
        findViewById(R.id.home_title).setOnClickListener(this);

        View anchor = findViewById(R.id.home_nav_bar);

        if (anchor == null) {
            android.util.Log.e("ParentActivity", "Unable to find zone picker anchor view " + R.id.home_nav_bar);
            return;
        }

        ArrayList<VehicleRecord> dummy = new ArrayList<>();
        vehicleAdapter = new VehicleListAdapter(this, R.layout.vehicle_item, R.id.text_vehicle_name, dummy);
        vehiclePopup = new ListPopupWindow(this, null);

        // The popup spans the full screen width in pixels, for example 1080 on a screen 1080
        // pixels wide, anchored under the nav bar.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        vehiclePopup.setWidth(width);
        vehiclePopup.setAnchorView(anchor);
        vehiclePopup.setAdapter(vehicleAdapter);
        vehiclePopup.setOnItemClickListener(this);
        // A modal ListPopupWindow takes all touch input while it is open; onDismiss then restores
        // the dimmer and the arrow.
        vehiclePopup.setModal(true);
        vehiclePopup.setOnDismissListener(this);
    }

    /**
     * Has to run after setContentView, because every findViewById here assumes activity_base is
     * already inflated; it finishes by building the vehicle popup.
     */
    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.work_in_progress);
        // Shift the progress bar up by 6dp.
        progressBar.animate().withLayer()
                .yBy(-6 * getResources().getDisplayMetrics().density)
                .setDuration(0)
                .start();

        navBar = (LinearLayout) findViewById(R.id.home_nav_bar);
        userButton = (ImageView) findViewById(R.id.home_right_user_button);
        leftNavButton = (ImageView) findViewById(R.id.home_left_nav_button);
        vehicleSelector = (TextView) findViewById(R.id.vehicle_selector_spinner);
        titleView = (TextView) findViewById(R.id.home_title);

        vehicleSelector.setBackgroundColor(Color.TRANSPARENT);
        vehicleSelector.setOnClickListener(this);
        userButton.setOnClickListener(this);
        leftNavButton.setOnClickListener(this);
        dimmerLayout = findViewById(R.id.dimmer_layout);
        setupVehiclePopup();
    }

    /**
     * Reads the avatar from the cache file "MyCache", the same file clearCachedAvatar deletes, and
     * returns null when the file is missing or cannot be decoded as an image.
     */
    private Bitmap loadCachedAvatar() {
        Bitmap bitmap = null;
        try {
            File f = new File(this.getCacheDir(), "MyCache");

            if (!f.exists()) {
                return null;
            }

            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
                bitmap = BitmapFactory.decodeStream(bis);
            }

            if (bitmap == null) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 18dp converted to pixels is the corner radius; at density 2.0 that is 36 px, so
        // toRoundedBitmap returns a 72x72 circle.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, getResources().getDisplayMetrics());
        return toRoundedBitmap(bitmap, pixels);
    }

    /**
     * Records are sorted by DEVICE_ID descending, so the record with the highest device id comes
     * first, and refreshSelectedVehicle selects it by default.
     */
    private ArrayList<VehicleRecord> loadVehicles() {

        String sortByClause = "DEVICE_ID desc";

        return DatabaseManager.getInstance().query(VehicleRecord.class, null, sortByClause);
    }

    /**
     * Picks the selected vehicle from the adapter and notifies the vehicle listener.
     */
    private void refreshSelectedVehicle() {

        // When no reloaded record has the old vehicleId, selectedVehicle stays the old record and
        // selectedIndex keeps its old value.
        if (selectedVehicle != null) {
            // Swaps in the fresh record with the same vehicleId so the selection survives a
            // reload. selectedIndex follows the record's new position.
            for (int i = 0; i < vehicleAdapter.getCount(); i++) {
                VehicleRecord record = (VehicleRecord) vehicleAdapter.getItem(i);

                if (record != null && record.vehicleId.equals(selectedVehicle.vehicleId)) {
                    selectedVehicle = record;
                    selectedIndex = i;
                    break;
                }
            }
        }
        else {
            // With no earlier selection, the first record in the adapter is picked, which is the
            // highest DEVICE_ID from the query order.
            selectedVehicle = (VehicleRecord) vehicleAdapter.getItem(0);
            selectedIndex = 0;
        }

        // The adapter index is updated before the listener is notified and before the selector
        // text changes, so all three show the same vehicle.
        vehicleAdapter.setSelectedIndex(selectedIndex);
        vehicleListener.onVehicleChanged(selectedVehicle);
        vehicleSelector.setText(selectedVehicle.toString());

        vehicleSelected = true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * After the file is deleted, loadCachedAvatar returns null until the avatar file is written
     * again.
     */
    public void clearCachedAvatar() {
        File f = new File(this.getCacheDir(), "MyCache");

        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * popBackStackImmediate carries out each pop at once, so the loop sees the lower count on the
     * next check and stops when the stack is empty.
     */
    public void clearBackStack(Fragment f) {
        FragmentManager fm = this.getSupportFragmentManager();

        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * The new CallbackManager replaces the previous one, so the dialog's result, which arrives
     * through onActivityResult, reaches this callback.
     */
    private void shareToFacebook(final Achievement achievement) {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        String title = "Achievement";
        String description = "I just earned '" + achievement.achievementName + "' via RoadMetrics";
        String url = "http://roadmetrics.example";

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)

                .setContentUrl(Uri.parse(url))
                .build();


        // Only a successful share shows a toast and submits FACEBOOK_SHARED; cancel and error do
        // nothing.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(ParentActivity.this, "Shared on Facebook", Toast.LENGTH_SHORT).show();
                submitAchievementAction(AchievementUpdateCommTask.AchievementActionEnum.FACEBOOK_SHARED);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        shareDialog.show(shareLinkContent);
    }

    /**
     * Does nothing when there is no network. Otherwise it shows the user button first and queues
     * the profile picture feed.
     */
    public void loadUserAvatar() {
        if (NetworkUtils.isNetworkAvailable()) {
            userButton.setVisibility(View.VISIBLE);
            ProfilePictureFeed feed = new ProfilePictureFeed(new ResponseHandler() {

                @Override
                public void handleMessage(Message msg) {
                    // Progress is dismissed on every reply, whether it succeeded or failed.
                    ActivityUiManager.getInstance().dismissProgress();

                    switch (msg.what) {
                        case ResponseHandler.FAIL: {
                            // Network failures are silent. Other failures show the server's
                            // message, or a generic error when that message is blank.
                            if (isNetworkError(msg)) {
                                // No-op.
                            }
                            else {
                                String errMsg = DriverInsightUtils.getMessageError(msg);
                                if (DriverInsightUtils.isBlank(errMsg)) {
                                    ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
                                }
                                else {
                                    ActivityUiManager.getInstance().showErrorMessage(errMsg);
                                }
                            }
                        }
                        break;

                        case ResponseHandler.SUCCESS: {
                            // On success the avatar is read again from the cache file, not from
                            // the message, and the button keeps its old image if decoding returns
                            // null.
                            Bitmap bitmap = loadCachedAvatar();

                            if (bitmap != null) {
                                userButton.setImageBitmap(bitmap);
                            }
                        }
                        break;
                    }
                }
            });

            CommunicationService.getInstance().enqueue(feed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes here must match the senders: TWITTER_REQUEST is sent by shareToTwitter and
        // 32 is passed by shareToGooglePlus. Any other code is handed to the Facebook
        // CallbackManager.
        if (requestCode == TWITTER_REQUEST) {
            // Results other than RESULT_OK are ignored, so a cancelled tweet submits nothing.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Shared on Twitter", Toast.LENGTH_SHORT).show();

                submitAchievementAction(AchievementUpdateCommTask.AchievementActionEnum.TWITTER_SHARED);
            }
        }
        else if (requestCode == 32) {
            // A Google Plus share only shows a toast; unlike the other two targets, it submits no
            // achievement action.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Shared on Google Plus", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * When any animation this activity listens to ends, the left nav button is switched to the
     * ic_header_ulogou icon.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        leftNavButton.setImageResource(R.drawable.ic_header_ulogou);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Back presses are routed in this order: the registered back-press handler, then the top
     * fragment if it says it can handle back, then either the task is sent to the background or
     * the stack is popped.
     */
    @Override
    public void onBackPressed() {
        BaseFragment top = ActivityUiManager.getInstance().getCurrentFragment();

        if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        }
        else if (top != null && top.canHandleBack()) {
            top.onBackPressed();
        }
        else if (ActivityUiManager.getInstance().getBackStackCount() <= 1) {
            moveTaskToBack(true);
        }
        else {
            // After the stack is popped, onFragmentChanged works out again whether the left nav
            // button should show.
            super.onBackPressed();
            onFragmentChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the title counts as a selector tap only while the selector is visible.
        if (v == vehicleSelector || (v.getId() == R.id.home_title && vehicleSelector.getVisibility() == View.VISIBLE)) {
            // For example, a tap at 1000 ms opens the popup and stores 1000. A tap at 1300 is 300
            // ms later and is dropped. A tap at 1600 closes the popup. lastClickTime is only
            // updated when the popup opens.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                // Ignore the rapid click.
                return;
            }

            if (vehiclePopup != null && vehiclePopup.isShowing()) {
                hideVehiclePopup();
            }
            else {
                // The arrow points up while the popup is open; onDismiss sets it back to point
                // down.
                vehicleSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v_arrow_up, 0);

                if (vehiclePopup == null) {
                    showVehiclePopup(R.id.home_nav_bar);
                }
                else {
                    vehiclePopup.show();
                }

                lastClickTime = System.currentTimeMillis();
            }
        }
        else if (v == userButton) {
            SettingFragment fragment = SettingFragment.newInstance();
            ActivityUiManager.getInstance().navigateTo(fragment, true);
        }
        else if (v == leftNavButton) {
            hideBackButton();
        }
    }

    /**
     * The order matters here: DatabaseManager.init runs before getInstance,
     * CommunicationService.setup before startService, and setContentView before bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        DatabaseManager.init(new DatabaseSchema());
        DatabaseManager.getInstance();

        CommunicationService.setup(new DefaultCommunicationConfig());

        CommunicationService.getInstance().startService();
        // Created here so that onActivityResult has a manager to forward to even before any share
        // has started.
        callbackManager = CallbackManager.Factory.create();

        Logger.getInstance().setLevel(Logger.DEFAULT_LEVEL);

        if (getIntent() != null) {
            logout = getIntent().getBooleanExtra("logout", false);
        }

        // The preferences are reached through ActivityUiManager's context, not through this
        // activity.
        stateId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getStateId();

        swipeContainer = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright,
                android.R.color.holo_blue_bright);

        // Make it so that when the keyboard comes up, it pushes up the layout instead of hiding the visible part.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bindViews();

        // Without a stored token the login screen is shown, whatever stateId is.
        if (!hasUser()) {
            showLoginFragment();
        }
        else {
            int accountType = PreferencesStore.getInstance(this).getAccountTypeId();

            // stateId and accountType come from PreferencesStore. A stateId outside 5, 6, 38 and
            // 999 shows no fragment at all.
            switch (this.stateId) {
                case 5: {
                    // In states 5 and 6, account types 1 and 2 open the home screen and every
                    // other account type opens the RUC screen.
                    if (accountType == 1 || accountType == 2) {
                        if (savedInstanceState != null) {
                            showHomeFragment();
                        }
                        else if (hasUser()) {
                            showHomeFragment();
                        }
                        else {
                            showLoginFragment();
                        }
                    }
                    else {
                        if (hasUser()) {
                            showRucFragment();
                        }
                        else {
                            showLoginFragment();
                        }
                    }
                }
                break;

                case 6: {
                    if (accountType == 1 || accountType == 2) {
                        if (savedInstanceState != null) {
                            showHomeFragment();
                        }
                        else if (hasUser()) {
                            showHomeFragment();
                        }
                        else {
                            showLoginFragment();
                        }
                    }
                    else {
                        if (hasUser()) {
                            // The class-name tag is what refreshList looks up, the same tag the
                            // showRucFragment path in state 5 gives it.
                            addRucFragment(RUCRUCFragment.class.getName());
                        }
                        else {
                            showLoginFragment();
                        }
                    }
                }
                break;

                // States 38 and 999 ignore the account type and open the home screen.
                case 38: {
                    if (savedInstanceState != null) {
                        showHomeFragment();
                    }
                    else if (hasUser()) {
                        showHomeFragment();
                    }
                    else {
                        showLoginFragment();
                    }
                }
                break;

                case 999: {
                    if (savedInstanceState != null) {
                        showHomeFragment();
                    }
                    else if (hasUser()) {
                        showHomeFragment();
                    }
                    else {
                        showLoginFragment();
                    }
                }
            }
        }
    }

    /**
     * Adds the fragment on top of whatever is in the container, without a replace and without a
     * back stack entry. The tag is what lets findFragmentByTag find it later.
     */
    private void addRucFragment(String tag) {
        RUCRUCFragment fragment = RUCRUCFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_fragment_container, fragment, tag)
                .commit();
    }

    /**
     * The same container that addRucFragment, replaceFragment, replaceFragmentWithTag and
     * showFragment write into.
     */
    @Override
    public int getContainerId() {
        return R.id.home_fragment_container;
    }

    /**
     * Despite its name, this navigates home: it pops back to a HomeFragment already on the stack,
     * or else clears the stack and shows a new one. It then updates the left button. onClick calls
     * it for the left nav button.
     */
    @Override
    public void hideBackButton() {
        ActivityUiManager.getInstance().resetNavigation();

        if (hasFragment(HomeFragment.class.getName())) {
            popBackStackTo(HomeFragment.class.getName());
        }
        else {
            clearBackStack();
            showFragment(new HomeFragment(), true);
        }

        onFragmentChanged();
    }

    @Override
    public void showBackButton() {
        // Sets the click listener again, in case disableHomeButton removed it earlier.
        leftNavButton.setVisibility(View.VISIBLE);
        leftNavButton.setOnClickListener(this);
    }

    @Override
    public void setHeader(String pTitle, String subTitle, View.OnClickListener pLeftButtonListener, int pLeftButtonId) {

    }


    /**
     * Runs for every dismissal, whether from hideVehiclePopup or from a tap outside the modal
     * popup.
     */
    @Override
    public void onDismiss() {
        dimmerLayout.setVisibility(View.GONE);
        vehicleSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v_arrow_down, 0);
    }

    /**
     * pIndex is the adapter position. Unlike refreshSelectedVehicle, this does not set
     * vehicleSelected.
     */
    @Override
    public void onItemClick(AdapterView<?> pAdapterView, View view, int pIndex, long pItemId) {
        hideVehiclePopup();
        selectedVehicle = (VehicleRecord) vehicleAdapter.getItem(pIndex);
        vehicleListener.onVehicleChanged(selectedVehicle);
        vehicleSelector.setText(selectedVehicle.toString());
        selectedIndex = pIndex;
        vehicleAdapter.setSelectedIndex(selectedIndex);
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. For example, a back stack count
     * of 1 makes the button INVISIBLE, which still keeps its space in the layout.
     */
    @Override
    public void onFragmentChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = ActivityUiManager.getInstance().getBackStackCount();

                leftNavButton.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Only the selector's own listener is removed, so while the selector is visible a tap on the
     * title still opens the popup through onClick.
     */
    public void disableVehicleSelector() {
        vehicleSelector.setOnClickListener(null);
        vehicleSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void disableHomeButton() {
        leftNavButton.setOnClickListener(null);
    }

    public void disableSwipeRefresh() {
        swipeContainer.setEnabled(false);
    }

    public void enableHomeButton() {
        leftNavButton.setOnClickListener(this);
    }

    /**
     * Queries the database on every call. The selector is enabled only if the last setVehicles
     * found more than one vehicle and the table is not empty now; the title listener is never set
     * again here.
     */
    public void updateVehicleSelector() {
        if (!singleVehicle && loadVehicles().size() != 0) {
            vehicleSelector.setOnClickListener(this);
            vehicleSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v_arrow_down, 0);
        }
        else {
            vehicleSelector.setOnClickListener(null);
            titleView.setOnClickListener(null);
            vehicleSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void enableSwipeRefresh() {
        swipeContainer.setEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent whose integer extra "23" equals 5000 is passed to MophoClient; a missing
        // extra reads as -1 and is ignored.
        int reqCode = intent.getIntExtra("23", -1);

        if (reqCode == 5000) {
            MophoClient.getInstance(this).handleResolutionResult(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityUiManager.getInstance().onActivityPaused();
        // Unregisters the receiver that onResume registers, so the receiver is only active while
        // the activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(rucInfoReceiver);
    }

    /** A push (GcmBroadcastReceiver, TC-200) tells the shown screen that its RUC data changed. */
    private final BroadcastReceiver rucInfoReceiver = new BroadcastReceiver() {
        // Kept in a final field so that onResume and onPause register and unregister the same
        // instance.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (refreshTarget != null) {
                refreshTarget.onRUCInfoChanged();
            }
        }
    };

    @Override
    public void onRefresh() {
        // The spinner stops after a fixed 1000 ms, whether or not the target's refresh has
        // finished. The Handler is bound to the looper of the thread that calls onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        }, 1000);

        if (refreshTarget != null) {
            refreshTarget.onRefresh();
        }

        Toast.makeText(this, "Refreshing!", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("test", "parent activity called");
        // The sender has to broadcast the action "RUC_INFO_UPDATED" through LocalBroadcastManager
        // for refreshTarget to hear about it.
        LocalBroadcastManager.getInstance(this).registerReceiver(rucInfoReceiver, new IntentFilter("RUC_INFO_UPDATED"));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker behaviour.
        return false;
    }

    /**
     * The provider string only labels the Location. This reads selectedVehicle directly and,
     * unlike getSelectedVehicle, does not load it first.
     */
    public Location getVehicleLocation() {
        Location loc = new Location("DESTINATION");
        loc.setLatitude(selectedVehicle.lat);
        loc.setLongitude(selectedVehicle.lng);
        return loc;
    }

    /**
     * Loads the vehicles lazily with the same query as loadVehicles. setVehicles then fills the
     * adapter and picks a vehicle, so this still returns null when the table has no rows.
     */
    public VehicleRecord getSelectedVehicle() {
        if (selectedVehicle == null) {
            ArrayList<VehicleRecord> dbRecords = DatabaseManager.getInstance().query(VehicleRecord.class, null, "DEVICE_ID desc");

            if (dbRecords != null && dbRecords.size() > 0) setVehicles(dbRecords);
        }

        return selectedVehicle;
    }

    public void hideUserButton() {
        userButton.setVisibility(View.INVISIBLE);

    }

    public void showUserButton() {
        userButton.setVisibility(View.VISIBLE);
    }

    public void setActiveFragment(BaseFragment driverInsightBaseFragment) {

    }

    @Override
    public void refreshList() {
        RUCRUCFragment rucFragment = null;

        // Returns quietly when no RUCRUCFragment is shown.
        rucFragment = (RUCRUCFragment) getSupportFragmentManager().findFragmentByTag(RUCRUCFragment.class.getName());

        if (rucFragment == null) {
            return;
        }

        rucFragment.refreshInfoList();

    }

    public void detachFragment(BaseFragment baseFragment) {

    }

    public void hideVehicleSelector() {
        vehicleSelector.setVisibility(View.GONE);
    }

    public void showVehicleSelector() {
        vehicleSelector.setVisibility(View.VISIBLE);
    }

    private void hideVehiclePopup() {
        // dismiss also fires onDismiss, which hides the dimmer again and puts the down arrow back.
        vehiclePopup.dismiss();
        dimmerLayout.setVisibility(View.GONE);
    }

    public void setListView(View listView) {
        swipeContainer.setListView(listView);
    }

    public void hideNavBar() {
        navBar.setVisibility(View.GONE);
    }

    public void showNavBar() {
        navBar.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces without adding a back stack entry, so onBackPressed and onFragmentChanged do not
     * count this change.
     */
    public void replaceFragmentWithTag(Fragment f, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container, f, tag).commit();
    }

    public void replaceFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container, f).commit();
    }

    public void reloadUserAvatar() {
        loadUserAvatar();
    }

    /**
     * Passing true turns on bilinear filtering, which smooths the scaled image.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
    }

    /**
     * Scales the source to a square with sides of twice the radius. A rounded rectangle whose
     * corner radius is half that side is a circle. SRC_IN then keeps source pixels only where the
     * circle was drawn. For example, radius 36 gives a 72x72 circle; a source that is not square
     * gets stretched.
     */
    public Bitmap toRoundedBitmap(Bitmap source, int radius) {
        Bitmap destination = scaleBitmap(source, radius * 2, radius * 2);
        Bitmap desiredBitmap = Bitmap.createBitmap(destination.getWidth(), destination.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(desiredBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, destination.getWidth(), destination.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = radius;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(destination, rect, rect, paint);
        return desiredBitmap;
    }

    private void showVehiclePopup(int anchorId) {
        // The anchor was set in setupVehiclePopup, so this only shows the popup.
        vehiclePopup.show();
    }

    /**
     * Unlike replaceFragment, this adds a back stack entry named by the fragment's toString, so
     * back can return to the previous fragment.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_fragment_container, fragment)
                .addToBackStack(fragment.toString())
                .commit();
    }

    @Override
    public void setSubtitle(String p_subtitle) {
        // A blank subtitle falls back to the app name. It writes to the same title view as
        // setTitleText.
        if (DriverInsightUtils.isBlank(p_subtitle)) {
            p_subtitle = this.getString(R.string.app_name);
        }

        titleView.setText(p_subtitle);
    }

    public void setVehicles(ArrayList<? extends DbRecord> dbRecords) {
        vehicleSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v_arrow_down, 0);

        // Exactly one record puts the header in single mode: the arrow is gone and selector and
        // title clicks are turned off. Any other count, including zero, turns both click listeners
        // on.
        if (dbRecords != null && dbRecords.size() == 1) {
            singleVehicle = true;
            vehicleSelector.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            vehicleSelector.setOnClickListener(null);
            titleView.setOnClickListener(null);
        }
        else {
            singleVehicle = false;
            vehicleSelector.setOnClickListener(this);
            titleView.setOnClickListener(this);
        }

        vehicleAdapter.clear();

        for (int i = 0; i < dbRecords.size(); i++) {
            // Each record is cast to VehicleRecord, so the list must hold only vehicle records.
            VehicleRecord rec = (VehicleRecord) dbRecords.get(i);
            vehicleAdapter.add(rec);
        }

        vehiclePopup.setAdapter(vehicleAdapter);
        vehicleAdapter.notifyDataSetChanged();
        // Runs after the adapter is refilled, so the earlier selection can be matched against the
        // new records before the avatar is reloaded.
        refreshSelectedVehicle();
        reloadUserAvatar();
    }

    /**
     * Shows the given icon on the left nav button.
     */
    public void restoreLeftNavIcon(int iconResId) {
        leftNavButton.setImageResource(iconResId);
    }

    /**
     * The login result comes back through onActivityResult to this manager. On success,
     * shareToFacebook replaces the manager with a new one for the dialog.
     */
    public void loginAndShareToFacebook(final Achievement achievement) {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                shareToFacebook(achievement);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }

        });

        LoginManager.getInstance().logInWithReadPermissions(ParentActivity.this, Arrays.asList("public_profile"));
    }

    /**
     * Sends the action under the stored user name. Success toasts and refreshes refreshTarget;
     * failures follow the same error rules as loadUserAvatar.
     */
    public void submitAchievementAction(AchievementUpdateCommTask.AchievementActionEnum actionEnum) {
        Toast.makeText(this, "Updating...", Toast.LENGTH_SHORT).show();
        // submit achievement action
        String userName = PreferencesStore.getInstance(this).getUserName();

        AchievementUpdateCommTask task = new AchievementUpdateCommTask(userName, actionEnum, new ResponseHandler() {

            @Override
            public void handleMessage(Message msg) {
                ActivityUiManager.getInstance().dismissProgress();

                switch (msg.what) {
                    case ResponseHandler.SUCCESS: {
                        // Refresh.
                        Toast.makeText(ParentActivity.this, "Refreshing scores...", Toast.LENGTH_SHORT).show();

                        if (refreshTarget != null) {
                            refreshTarget.onRefresh();
                        }

                    }
                    break;

                    case ResponseHandler.FAIL: {
                        if (isNetworkError(msg)) {
                            //No op
                        }
                        else {
                            String errMsg = DriverInsightUtils.getMessageError(msg);
                            if (DriverInsightUtils.isBlank(errMsg)) {
                                ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
                            }
                            else {
                                ActivityUiManager.getInstance().showErrorMessage(errMsg);
                            }
                        }
                    }
                    break;

                }

            }
        });
        CommunicationService.getInstance().enqueue(task);
    }

    /**
     * Request code 32 is what onActivityResult matches for this share.
     */
    public void shareToGooglePlus(final Achievement achievement) {
        PlusShare.Builder builder = new PlusShare.Builder(ParentActivity.this);
        String mime = "text/plain";
        builder.setType(mime);
        builder.setText("I just earned '" + achievement.achievementName + "' via RoadMetrics\nwww.roadmetrics.example");
        builder.setContentUrl(Uri.parse("https://developers.google.com/+/"));
        startActivityForResult(builder.getIntent(), 32);
    }

    /**
     * Targets the Twitter composer activity directly. If that app is not installed,
     * startActivityForResult throws, and the catch shows an install prompt.
     */
    public void shareToTwitter(Achievement achievement) {
        Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
        tweetIntent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        tweetIntent.setType("text/plain");

        String shareBody = "I just earned '" + achievement.achievementName + "' via RoadMetrics\nwww.roadmetrics.example";

        tweetIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // With this flag the composer is cleared from the task when the task is reset.
        tweetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        try {
            startActivityForResult(tweetIntent, TWITTER_REQUEST);
        }
        catch (Exception e) {
            Toast.makeText(this, "Please install Twitter app before sharing it", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The fragment given here receives every onVehicleChanged call until another one replaces it.
     */
    public void setVehicleListener(BaseFragment fragment) {
        vehicleListener = fragment;
    }

    /**
     * Pass null to stop refreshes and broadcasts from reaching any fragment.
     */
    public void setRefreshTarget(BaseFragment refreshTarget) {
        this.refreshTarget = refreshTarget;
    }

    /**
     * While set, back presses go to this fragment's onBackPressed; null hands them back to the
     * stack.
     */
    public void setBackPressHandler(BaseFragment handler) {
        // This handler stays in place until setBackPressHandler is called again, even if it is
        // null.
        backPressHandler = handler;
    }

    // The header (activity_base) holds no menu, search, add, filter, sort, notification, drawer,
    // tab bar, refresh button or odometer status views, so these calls have nothing to change.
    public void hideMenuButton() {
    }

    public void hideSearchButton() {
    }

    public void hideAddButton() {
    }

    public void hideFilterButton() {
    }

    public void hideSortButton() {
    }

    public void hideNotificationIcon() {
    }

    public void hideDrawerIcon() {
    }

    public void hideTabBar() {
    }

    public void updateRefreshButton() {
    }

    public void refreshOdometerStatus() {
    }
}
