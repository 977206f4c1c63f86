// Stand-in for Firebase JobDispatcher: JobTrigger (when a job may run).
package com.firebase.jobdispatcher;

public class JobTrigger {

    JobTrigger() {
    }

    /** Runs as soon as the constraints allow. */
    public static final class ImmediateTrigger extends JobTrigger {
        ImmediateTrigger() {
        }
    }
}
