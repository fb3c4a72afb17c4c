package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for the Crashlytics kit, which no registry here serves: it is built as the application
 * builds it and reports nothing.
 */
public class Crashlytics {

    private Crashlytics() {
    }

    public static class Builder {

        /**
         * The core is ignored, unlike the real builder, which keeps it for the kit.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
