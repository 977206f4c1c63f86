// Stand-in for the Facebook SDK: LoginManager (starts a login screen for result; the outcome goes to the registered callback; no network).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * logInWithReadPermissions starts Intent ACTION_LOGIN (extra EXTRA_PERMISSIONS) for result with
 * request code 64206. The result the activity passes to CallbackManager.onActivityResult decides
 * the outcome: a String extra "error" calls onError; RESULT_OK calls onSuccess with the requested
 * permissions granted (or those in the String-list extra EXTRA_PERMISSIONS of the result);
 * anything else calls onCancel.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    static final int REQUEST_CODE = 64206;

    private static LoginManager instance;
    private final Set<String> requested = new HashSet<>();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        List<String> perms = permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
        synchronized (requested) {
            requested.clear();
            requested.addAll(perms);
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(perms));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerResultHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data != null ? data.getStringExtra("error") : null;
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    Set<String> asked;
                    synchronized (requested) {
                        asked = new HashSet<>(requested);
                    }
                    List<String> fromResult = data != null ? data.getStringArrayListExtra(EXTRA_PERMISSIONS) : null;
                    Set<String> granted = new HashSet<>(fromResult != null ? fromResult : asked);
                    Set<String> denied = new HashSet<>(asked);
                    denied.removeAll(granted);
                    callback.onSuccess(new LoginResult(granted, denied));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
