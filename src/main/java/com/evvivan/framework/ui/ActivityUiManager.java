package com.evvivan.framework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evvivan.ruc.RUCApplication;
import com.evvivan.ruc.ui.BaseFragment;

/**
 * Screen-wide UI services for code that has no activity at hand: the current activity and context,
 * navigation through the current UIProtocol, one progress indicator and one message/dialog path.
 * Safe to call from any thread; UI work is run on the main thread.
 */
public class ActivityUiManager {

    private static ActivityUiManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    private Toast toast;
    private String currentTag;

    private ActivityUiManager() {
    }

    public static synchronized ActivityUiManager getInstance() {
        if (instance == null) {
            instance = new ActivityUiManager();
        }
        return instance;
    }

    /* Activity and context */

    /** The current activity, else the application context; usable off the main thread. */
    public Context getContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : RUCApplication.getAppContext();
    }

    public Context getCurrentContext() {
        return getContext();
    }

    /** The last resumed activity, else the last created one. */
    public Activity getCurrentActivity() {
        Activity activity = AppStateListener.getInstance().getCurrentActivity();
        return activity != null ? activity : AppStateListener.getInstance().getTopActivity();
    }

    public Activity getActivity() {
        return getCurrentActivity();
    }

    public Activity getTopActivity() {
        return AppStateListener.getInstance().getTopActivity();
    }

    public void postRunnable(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /* Navigation */

    private UIProtocol getProtocol() {
        return AppStateListener.getInstance().getCurrentUIProtocol();
    }

    public void showFragment(final BaseFragment fragment, final boolean addToBackStack) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                UIProtocol protocol = getProtocol();
                if (protocol != null) {
                    protocol.showFragment(fragment, addToBackStack);
                }
            }
        });
    }

    public void navigateTo(BaseFragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack);
    }

    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack);
    }

    public BaseFragment getCurrentFragment() {
        UIProtocol protocol = getProtocol();
        return protocol != null ? protocol.getCurrentFragment() : null;
    }

    public int getBackStackCount() {
        UIProtocol protocol = getProtocol();
        return protocol != null ? protocol.getBackStackCount() : 0;
    }

    public void clearBackStack() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                UIProtocol protocol = getProtocol();
                if (protocol != null) {
                    protocol.clearBackStack();
                }
            }
        });
    }

    public void popBackStackTo(final String tag) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                UIProtocol protocol = getProtocol();
                if (protocol != null) {
                    protocol.popBackStackTo(tag);
                }
            }
        });
    }

    public void popFragment() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                UIProtocol protocol = getProtocol();
                if (protocol != null) {
                    protocol.popBackStack();
                }
            }
        });
    }

    /** Called by UIProtocol before it changes fragments: closes the keyboard and the progress. */
    public void prepareForFragmentChange() {
        hideProgress();
        Activity activity = getCurrentActivity();
        if (activity != null) {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public void clearTag() {
        currentTag = null;
    }

    public void resetNavigation() {
        clearTag();
        hideProgress();
    }

    /** Drops every screen-wide state: tag, progress, dialog and message. */
    public void reset() {
        clearTag();
        hideProgress();
        dismissDialog();
        hideMessage();
    }

    public void onActivityPaused() {
        hideMessage();
    }

    /* Progress: one indicator for every spelling */

    public void showProgress(final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (progressDialog.getContext() == activity || progressDialog.getOwnerActivity() == activity) {
                        progressDialog.setMessage(message);
                        return;
                    }
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setOwnerActivity(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    public void showProgressDialog(String message) {
        showProgress(message);
    }

    public void showLoading(String message) {
        showProgress(message);
    }

    public void hideProgress() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            }
        });
    }

    public void hideProgressDialog() {
        hideProgress();
    }

    public void dismissProgressDialog() {
        hideProgress();
    }

    public void dismissProgress() {
        hideProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    /* Messages: one toast for every spelling */

    public void showMessage(String message, final int duration) {
        final String text = message;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getContext(), text, duration);
                toast.show();
            }
        });
    }

    public void showMessage(String message) {
        showMessage(message, Toast.LENGTH_LONG);
    }

    public void showMessage(int messageId) {
        showMessage(getContext().getString(messageId));
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showError(int messageId) {
        showMessage(messageId);
    }

    public void showErrorMessage(String message) {
        showMessage(message);
    }

    public void showErrorMessage(int messageId) {
        showMessage(messageId);
    }

    public void showErrorText(String message) {
        showMessage(message);
    }

    public void hideMessage() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    /* Dialogs: one alert for every spelling */

    private void showDialog(final String title, final String message, final String positive,
                            final DialogInterface.OnClickListener positiveListener, final String negative,
                            final DialogInterface.OnClickListener negativeListener) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    showMessage(message);
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(positive, positiveListener);
                if (negative != null) {
                    builder.setNegativeButton(negative, negativeListener);
                }
                dialog = builder.create();
                dialog.show();
            }
        });
    }

    public void showAlert(String title, String message, String button, DialogInterface.OnClickListener listener) {
        showDialog(title, message, button, listener, null, null);
    }

    public void showDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
        showDialog(title, message, button, listener, null, null);
    }

    public void showAlert(int titleId, int messageId) {
        Context context = getContext();
        showDialog(context.getString(titleId), context.getString(messageId), context.getString(android.R.string.ok),
                null, null, null);
    }

    public void showErrorDialog(int messageId) {
        Context context = getContext();
        showDialog(null, context.getString(messageId), context.getString(android.R.string.ok), null, null, null);
    }

    public void showConfirmDialog(int titleId, int messageId, int positiveId,
                                  DialogInterface.OnClickListener positiveListener, int negativeId,
                                  DialogInterface.OnClickListener negativeListener) {
        Context context = getContext();
        showDialog(context.getString(titleId), context.getString(messageId), context.getString(positiveId),
                positiveListener, context.getString(negativeId), negativeListener);
    }

    public void showConfirmationDialog(int titleId, int messageId, int positiveId,
                                       DialogInterface.OnClickListener positiveListener, int negativeId,
                                       DialogInterface.OnClickListener negativeListener) {
        showConfirmDialog(titleId, messageId, positiveId, positiveListener, negativeId, negativeListener);
    }

    public void dismissDialog() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }
}
