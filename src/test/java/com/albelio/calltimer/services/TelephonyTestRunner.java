/*
 * Runs tests under Robolectric with a single change to how its instrumenting class loader is
 * configured, applied to every test method.
 */
package com.albelio.calltimer.services;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the phone's telephony interface of the app's era: ITelephony is loaded from
 * stubs/ (with endCall) instead of from SDK 35, so a test can hand the phone a telephony service
 * that hangs up.
 */
public class TelephonyTestRunner extends RobolectricTestRunner {

    public TelephonyTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Keeps Robolectric's usual configuration and only marks ITelephony as a class its loader
        // must not take over, so that interface is loaded from the ordinary test class path, where
        // the stubs with endCall sit, rather than from the SDK jar.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.android.internal.telephony.ITelephony")
                .build();
    }
}
