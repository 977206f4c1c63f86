// Stand-in for Fabric (io.fabric.sdk.android): Kit, the base of the kits Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit<Result> {
    private Context context;

    /** Called once by Fabric.with. */
    protected boolean onPreExecute() {
        return true;
    }

    protected abstract Result doInBackground();

    public abstract String getIdentifier();

    public abstract String getVersion();

    public Context getContext() {
        return context;
    }

    void start(Context context) {
        this.context = context;
        if (onPreExecute()) {
            doInBackground();
        }
    }
}
