// Stand-in for Crashlytics: Crashlytics and its Builder (a kit group bringing its CrashlyticsCore along).
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

public class Crashlytics extends Kit<Void> implements KitGroup {

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    public Collection<? extends Kit> getKits() {
        // Only the core kit is listed here, unlike the library's Crashlytics, whose kits also
        // include Answers and Beta.
        return Collections.unmodifiableCollection(Arrays.<Kit>asList(core));
    }

    @Override
    protected Void doInBackground() {
        return null;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            if (core == null) {
                throw new NullPointerException("CrashlyticsCore Kit must not be null.");
            }
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
