// Stand-in for the Facebook SDK: ShareDialog (starts a share screen for result; the outcome goes to the registered callback; no network).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * show(content) starts Intent ACTION_SHARE (extras "title", "description", "url") for result with
 * request code 64207. The result the activity passes to CallbackManager.onActivityResult decides
 * the outcome: a String extra "error" calls onError; RESULT_OK calls onSuccess with a Result whose
 * post id is the "post_id" extra; anything else calls onCancel.
 */
public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerResultHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data != null ? data.getStringExtra("error") : null;
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra("post_id") : null));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("title", content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("url", content.getContentUrl() != null ? content.getContentUrl().toString() : null);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
