// Stand-in for Crashlytics Answers: Answers (analytics kit; here it sends nothing).
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {

    public Answers() {
    }

    @Override
    protected Boolean doInBackground() {
        return Boolean.TRUE;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }
}
