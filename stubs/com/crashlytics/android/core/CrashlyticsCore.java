package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core kit, which no registry here serves: it is built as the
 * application builds it and reports nothing.
 */
public class CrashlyticsCore {

    private CrashlyticsCore() {
    }

    public static class Builder {

        /**
         * The flag is ignored; the real builder turns reporting off when it is true.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
