package com.tm.corelib;

import android.content.Context;

/**
 * Stand-in for the outside RO core library, which no registry here serves. It takes the calls
 * the application and the splash screen make and does nothing with them.
 */
public class ROContext {

    public ROContext(Context context, String configFile, Object options) {
    }

    public void init() {
    }

    public static void checkPermissions() {
    }

    public static void startService() {
    }
}
