/*
 * Drives the sign-in screen: it wires the username, password, sign-in button and remember-me box,
 * validates input, then runs a chain of queued network requests whose handlers decide the next
 * screen. A tap on sign-in, or the keyboard Go action on the password field, calls login. Login
 * clears the stored session and database, saves or drops the remembered login id, and sends a
 * state-records request. That request's success handler sends the login request, whose success
 * handler reads the stored login code and, on 200, shows the next screen by account type. A second
 * chain runs an auth task followed by a token request, also ending in addFragmentToScreen; every
 * request first checks network availability.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationException;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.BatteryOptimizationUtils;
import com.evvivan.framework.utils.Logger;
import com.evvivan.mopho.MophoClient;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.driverinsight.commtasks.LoginCommTask;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.LoginRequest;
import com.evvivan.ruc.feed.StateRecordsFeed;
import com.evvivan.ruc.feed.TokenFeedRequest;

/**
 * Login screen.
 */

public class LoginFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Used as the log tag when the response handlers log unexpected error codes.
     */
    public static final String TAG = LoginFragment.class.getSimpleName();
    private EditText etPassword;
    private EditText etUsername;
    private TextView forgotPwdText;
    private TextView signInButton;
    LinearLayout userLayout;
    LinearLayout signInButtonLayout;
    /**
     * The tag on this image holds the remember-me state as a Boolean: setupViews always sets it,
     * onClick flips it, and login reads it to decide whether the username is stored.
     */
    ImageView check;
    TextView checkText;
    LinearLayout parentLayout;
    private boolean isForgotPwdMode = false;

    private void addFragmentToScreen() {

        // Response handlers call this when a reply arrives, which can be after the user has left
        // the screen; a fragment that is not resumed, or is detached, shows nothing.
        if (!isResumed() || isDetached()) {
            return;
        }

        BaseFragment nextFragment = null;

        int accountTypeId = PreferencesStore.getInstance(getActivity()).getAccountTypeId();
        // Ids 1 and 2 lead to HomeFragment; any other value, including whatever getAccountTypeId
        // returns when nothing was stored, leads to RUCRUCFragment, so an id of 3 picks
        // RUCRUCFragment.
        if (accountTypeId == 1 || accountTypeId == 2) {
            nextFragment = HomeFragment.newInstance();
        }
        else {
            nextFragment = RUCRUCFragment.newInstance();
        }

        ActivityUiManager.getInstance().showFragment(nextFragment, true);
    }

    private void askBatteryOptimisationPermission() {

        // The system request is made only when the app is not already exempt from battery
        // optimisation, so the prompt is not repeated once granted.
        if (!BatteryOptimizationUtils.isIgnoringBatteryOptimizations()) {
            BatteryOptimizationUtils.requestIgnoreBatteryOptimizations();
        }
    }

    /**
     * Validate the user input/fields before sending the LoginRequest.
     *
     * @return true/false
     */
    private boolean ifFieldsAreAsserted() {

        // Only the username is trimmed; the password is checked exactly as typed, so spaces around
        // it stay part of it. The checks stop at the first failure in the order blank username,
        // username not an email, blank password, and each failure shows the same credential error
        // toast.
        String usr = etUsername.getText().toString().trim();
        String pwd = etPassword.getText().toString();

        if (DriverInsightUtils.isBlank(usr)) {
            Toast.makeText(parentActivity, getResources().getString(R.string.text_login_credential_error),
                    Toast.LENGTH_LONG).show();
            return false;

        }

        if (!DriverInsightUtils.isValidEmail(usr)) {
            Toast.makeText(parentActivity, getResources().getString(R.string.text_login_credential_error),
                    Toast.LENGTH_LONG).show();
            return false;

        }

        if (DriverInsightUtils.isBlank(pwd)) {
            Toast.makeText(parentActivity, getResources().getString(R.string.text_login_credential_error),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (!isForgotPwdMode && DriverInsightUtils.isBlank(pwd)) {
            return false;

        }

        return true;
    }

    private void login() {

        // An offline attempt stops here with any progress dialog hidden, before the stored session
        // is touched.
        if (!NetworkUtils.isNetworkAvailable()) {
            ActivityUiManager.getInstance().hideProgress();
            Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Clearing runs before validation, so even an attempt that then fails the field checks
        // leaves the user session, database and back stack cleared.
        clearDB();

        if (ifFieldsAreAsserted()) {
            String usr = etUsername.getText().toString().trim();
            String pwd = etPassword.getText().toString();
            // A true tag stores the trimmed username so setupViews prefills it next time; false
            // clears the stored id; a null tag leaves any stored id untouched.
            if (check.getTag() != null) {
                if ((Boolean) check.getTag()) {
                    PreferencesStore.getInstance(parentActivity).setLoginId(usr);
                } else {
                    PreferencesStore.getInstance(parentActivity).setLoginId(null);
                }
            }

            // The focused view supplies the window token needed to hide the soft keyboard before
            // the progress dialog appears.
            View view = getActivity().getCurrentFocus();
            // check if no view has focus
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            ActivityUiManager.getInstance().showProgress("Authenticating...");

            // Only the first request of the chain is sent here; its success handler sends the
            // actual login request.
            sendStateInfoCall(usr, pwd);
        }
    }

    private void makeTokenApiCall() {

        if (!NetworkUtils.isNetworkAvailable()) {
            ActivityUiManager.getInstance().hideProgress();
            Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        TokenFeedRequest request = new TokenFeedRequest(etUsername.getText().toString(),
                etPassword.getText().toString(), new ResponseHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // A successful token response ends this chain by leaving the screen;
                    // addFragmentToScreen still checks that the fragment is resumed and attached.
                    case ResponseHandler.SUCCESS:
                        ActivityUiManager.getInstance().hideProgress();
                        addFragmentToScreen();
                        break;

                    case ResponseHandler.FAIL:
                        ActivityUiManager.getInstance().hideProgress();
                        // For a network error the handler returns with only the progress hidden;
                        // other failures show the server's message, or the generic unexpected
                        // error text when that message is blank.
                        if (isNetworkError(msg)) {
                            return;
                        }

                        String errorMessage = DriverInsightUtils.getMessageError(msg);
                        if (DriverInsightUtils.isBlank(errorMessage)) {
                            ActivityUiManager.getInstance().showErrorMessage(R.string.unexpected_error_msg);
                        } else {
                            ActivityUiManager.getInstance().showErrorMessage(errorMessage);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        CommunicationService.getInstance().enqueue(request);
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private void sendNormalLoginCall(String usr, String password) {

        if (!NetworkUtils.isNetworkAvailable()) {
            ActivityUiManager.getInstance().hideProgress();
            Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // The result is handled in two places: getErrorCode toasts for some exception codes before
        // deferring to the base class, and handleMessage routes on SUCCESS or FAIL.
        LoginRequest request = new LoginRequest(usr, password, new ResponseHandler() {
            @Override
            protected int getErrorCode(Message msg) {

                // Only a CommunicationException in msg.obj is inspected; 401 and -101 each get a
                // toast, and every other code passes straight through to the base result.
                if (msg != null && msg.obj != null && msg.obj instanceof CommunicationException) {
                    switch (((CommunicationException) msg.obj).errorCode) {
                        case 401:
                            Toast.makeText(LoginFragment.this.getContext(), "Please check your login credentials",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case -101:
                            Toast.makeText(LoginFragment.this.getContext(),
                                    "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }

                return super.getErrorCode(msg);
            }

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case ResponseHandler.SUCCESS:
                        // The success path acts only while this screen is resumed and attached, so
                        // a late reply after the user navigated away does nothing.
                        if (isResumed() && !isDetached()) {
                            // The outcome is read from the login code in PreferencesStore rather
                            // than from msg, so a SUCCESS message can still mean refused
                            // credentials: 200 moves on, 401 shows the credentials toast, and a
                            // code such as 500 shows the connection error and is logged.
                            int loginCode = PreferencesStore.getInstance(ActivityUiManager.getInstance()
                                    .getActivity()).getLoginCode();
                            switch (loginCode) {
                                case 200:
                                    addFragmentToScreen();
                                    ActivityUiManager.getInstance().hideProgress();
                                    break;
                                case 401:
                                    Toast.makeText(LoginFragment.this.getContext(), "Please check your login " +
                                                    "credentials",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    ActivityUiManager.getInstance()
                                            .showErrorMessage("Cannot connect to the server, Please try " +
                                                    "again");
                                    Logger.log(LoginFragment.TAG, "Error code :" + loginCode);
                                    break;
                            }
                        }

                        break;

                    case ResponseHandler.FAIL:
                        ActivityUiManager.getInstance().hideProgress();
                        if (isNetworkError(msg)) {
                            return;
                        }

                        String errorMessage = DriverInsightUtils.getMessageError(msg);

                        if (DriverInsightUtils.isBlank(errorMessage)) {
                            ActivityUiManager.getInstance().showErrorMessage(R.string.unexpected_error_msg);
                        } else {
                            // With a non-blank error message, msg.arg1 chooses the feedback: 401
                            // and -101 get toasts, and any other code shows the server message and
                            // logs the code.
                            if (msg != null) {
                                switch (msg.arg1) {
                                    case 401:
                                        Toast.makeText(LoginFragment.this.getContext(), "Please check your login " +
                                                        "credentials",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    case -101:
                                        Toast.makeText(LoginFragment.this.getContext(),
                                                "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT)
                                                .show();
                                        break;
                                    default:
                                        ActivityUiManager.getInstance().showErrorMessage(errorMessage);
                                        Logger.log(LoginFragment.TAG, "Error code :" + msg.arg1);
                                        break;
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        CommunicationService.getInstance().enqueue(request);
    }

    private void sendRearchAuthCall(String usr, String password) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ActivityUiManager.getInstance().hideProgress();
            Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Success does not finish sign-in by itself; while the screen is resumed and attached it
        // chains to makeTokenApiCall, and the progress dialog stays up until that call's own
        // reply.
        LoginCommTask rearchAuth = new LoginCommTask(usr, password, new ResponseHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {

                            case ResponseHandler.SUCCESS:
                                if (isResumed() && !isDetached()) {
                                    makeTokenApiCall();
                                }
                                break;

                            case ResponseHandler.FAIL:
                                ActivityUiManager.getInstance().hideProgress();
                                // As in the other handlers, a network error ends handling with
                                // only the progress hidden.
                                if (isNetworkError(msg)) {
                                    return;
                                }

                            String errorMessage = DriverInsightUtils.getMessageError(msg);
                            if (DriverInsightUtils.isBlank(errorMessage)) {
                                ActivityUiManager.getInstance().showErrorMessage(R.string.unexpected_error_msg);
                            } else {
                                ActivityUiManager.getInstance().showErrorMessage(errorMessage);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        );

        CommunicationService.getInstance().enqueue(rearchAuth);
    }

    private void sendStateInfoCall(String usr, String password) {

        if (!NetworkUtils.isNetworkAvailable()) {
            ActivityUiManager.getInstance().hideProgress();
            Toast.makeText(getContext(), "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the username goes into this first request; the password is read again from its
        // field when the login request is sent.
        StateRecordsFeed request = new StateRecordsFeed(usr, new ResponseHandler() {
            @Override
            protected int getErrorCode(Message msg) {

                // Here 404, not 401, triggers the credentials toast and -101 the connection toast;
                // other exception codes are only logged before deferring to the base class.
                if (msg != null && msg.obj != null && msg.obj instanceof CommunicationException) {
                    switch (((CommunicationException) msg.obj).errorCode) {
                        case 404:
                            Toast.makeText(LoginFragment.this.getContext(), "Please check your login credentials",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case -101:
                            Toast.makeText(LoginFragment.this.getContext(),
                                    "Cannot connect to the server, Please try again", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Logger.log(LoginFragment.TAG, "Error code :" + ((CommunicationException) msg.obj)
                                    .errorCode);
                            break;
                    }
                }

                return super.getErrorCode(msg);
            }

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {

                    case ResponseHandler.SUCCESS:

                        // Progress is hidden on every success, before the resumed check, so a
                        // reply arriving after the user left still clears it.
                        ActivityUiManager.getInstance().hideProgress();

                        if (isResumed() && !isDetached()) {
                            // A deleted flag in PreferencesStore stops the chain with the
                            // duplicate-accounts toast. Otherwise both fields are read again,
                            // trimming only the username, and sent to sendNormalLoginCall, so
                            // edits made while waiting are what gets sent.
                            if (PreferencesStore.getInstance(ActivityUiManager.getInstance().getActivity())
                                    .isDeleted()) {
                                ActivityUiManager.getInstance().hideProgress();
                                Toast.makeText(parentActivity,
                                        getResources().getString(R.string.duplicate_accounts), Toast.LENGTH_LONG)
                                        .show();

                            } else {
                                sendNormalLoginCall(etUsername.getText().toString().trim(), etPassword
                                        .getText().toString());
                            }
                        }

                        break;

                    case ResponseHandler.FAIL:
                        ActivityUiManager.getInstance().hideProgress();
                        if (isNetworkError(msg)) {
                            return;
                        }

                        String errorMessage = DriverInsightUtils.getMessageError(msg);
                        if (DriverInsightUtils.isBlank(errorMessage)) {
                            ActivityUiManager.getInstance().showErrorMessage(R.string.unexpected_error_msg);
                        } else if (super.getErrorCode(msg) != 404) {
                            // A 404 already showed the credentials message in getErrorCode.
                            ActivityUiManager.getInstance().showErrorMessage(errorMessage);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        CommunicationService.getInstance().enqueue(request);
    }

    private void setupViews(View rootView) {

        MophoClient.getInstance(RUCApplication.getAppContext()).deinitialize(true);
        etPassword = (EditText) rootView.findViewById(R.id.login_pwd_field);
        etUsername = (EditText) rootView.findViewById(R.id.login_usr_field);
        signInButton = (TextView) rootView.findViewById(R.id.login_signin_button);
        userLayout = (LinearLayout) rootView.findViewById(R.id.login_usr_layout);
        signInButtonLayout = (LinearLayout) rootView.findViewById(R.id.login_signin_button_layout);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.parent_usr_layout);
        // Both edit fields report editor actions, but only Go from the password field starts login
        // in onEditorAction.
        signInButton.setOnClickListener(this);
        etPassword.setOnEditorActionListener(this);
        etUsername.setOnEditorActionListener(this);

        parentActivity.hideNavBar();

        TextView appVersion = (TextView) rootView.findViewById(R.id.version);
        // If the package info lookup throws, the exception is ignored and the version view keeps
        // the text from its layout.
        try {
            appVersion
                    .setText("Version " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName
                            (), 0).versionName);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        check = (ImageView) rootView.findViewById(R.id.check);
        checkText = (TextView) rootView.findViewById(R.id.keep_me_signed_in);
        check.setOnClickListener(this);
        checkText.setOnClickListener(this);

        // Every path here sets the check tag, true with the stored login id prefilled or false
        // with an empty username, so login and onClick start from a known state.
        if (PreferencesStore.getInstance(parentActivity).getLoginId() != null) {
            String userName = PreferencesStore.getInstance(parentActivity).getLoginId();
            etUsername.setText(userName);
            check.setImageResource(R.drawable.tick_box);
            check.setTag(true);
        } else {
            etUsername.setText("");
            check.setImageResource(R.drawable.t_box);
            check.setTag(false);
        }
    }

    public void clearDB() {
        // Session preferences, the database and the activity back stack are all wiped; login calls
        // this at the start of each online attempt, so a previous session is removed before the
        // new credentials are checked.
        PreferencesStore.getInstance(parentActivity).clearUserSession();
        DatabaseManager.getInstance().clear();
        parentActivity.clearBackStack();
    }

    @Override
    public void onClick(View v) {

        // Sign-in runs login; the box and its label share one toggle that flips both the tag and
        // the image, treating a null tag as unticked.
        if (v == signInButton) {
            login();
        } else if (v == check || v == checkText) {
            if (check.getTag() != null && (Boolean) check.getTag()) {
                check.setImageResource(R.drawable.t_box);
                check.setTag(false);
            } else {
                check.setImageResource(R.drawable.tick_box);
                check.setTag(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The battery optimisation exemption is requested each time the fragment is created,
        // before its view exists.
        askBatteryOptimisationPermission();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login, container, false);
        setupViews(rootView);

        return rootView;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Go from the password field submits; Go from the username field is consumed with no
        // action, and any other action id returns false so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (v == etPassword) {
                login();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        // refreshEnabled is set before super.onResume, so any read of it inside the base class
        // resume already sees false for this screen.
        refreshEnabled = false;
        super.onResume();
    }

    @Override
    protected String getFragmentDisplayName() {
        return "";
    }
}
