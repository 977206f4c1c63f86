// Stand-in for Firebase JobDispatcher: Trigger (the ready-made triggers).
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final JobTrigger.ImmediateTrigger NOW = new JobTrigger.ImmediateTrigger();

    private Trigger() {
    }
}
