// Stand-in for Firebase JobDispatcher: JobParameters (what a scheduled job is: service, tag, trigger, constraints, extras, retry strategy).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getService();

    String getTag();

    JobTrigger getTrigger();

    int getLifetime();

    boolean isRecurring();

    int[] getConstraints();

    Bundle getExtras();

    RetryStrategy getRetryStrategy();

    boolean shouldReplaceCurrent();
}
