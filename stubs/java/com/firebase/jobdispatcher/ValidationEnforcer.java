// Stand-in for Firebase JobDispatcher: ValidationEnforcer (rejects a job without a service, a tag of 1-100 characters, or a trigger).
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.List;

public class ValidationEnforcer {

    /**
     * Takes no validator, unlike the library's, which is built with a JobValidator and hands the
     * checks to it; the checks here are fixed.
     */
    public ValidationEnforcer() {
    }

    /** The problems found, or null when there are none. */
    public List<String> validate(JobParameters job) {
        List<String> errors = new ArrayList<>();
        if (job.getService() == null) {
            errors.add("Service can't be empty");
        }
        String tag = job.getTag();
        if (tag == null || tag.isEmpty()) {
            errors.add("Tag can't be empty");
        } else if (tag.length() > 100) {
            errors.add("Tag must be shorter than 100");
        }
        if (job.getTrigger() == null) {
            errors.add("Trigger can't be null");
        }
        return errors.isEmpty() ? null : errors;
    }

    public final void ensureValid(JobParameters job) {
        List<String> errors = validate(job);
        if (errors != null) {
            throw new ValidationException("JobParameters is invalid", errors);
        }
    }

    public static final class ValidationException extends RuntimeException {
        private final List<String> errors;

        public ValidationException(String msg, List<String> errors) {
            super(msg + ": " + errors);
            this.errors = errors;
        }

        public List<String> getErrors() {
            return errors;
        }
    }
}
