package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-reporting platform, which no registry here serves. It takes the
 * kits the application hands it and sends nothing anywhere.
 */
public class Fabric {

    private Fabric() {
    }

    /**
     * Takes any objects and returns nothing, where the real with takes Kit instances and returns
     * the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
