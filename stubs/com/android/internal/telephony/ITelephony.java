package com.android.internal.telephony;

/**
 * Stand-in for the phone's hidden telephony interface, declared only so that
 * CutRecallActionsService compiles: the SDK 35 class lacks endCall(), which phones of the app's
 * era have. On a phone the platform's own class is loaded in its place, and so it is under
 * Robolectric unless a test's runner has this one loaded (see TelephonyTestRunner).
 */
public interface ITelephony {

    /**
     * Only endCall is declared, unlike the platform's AIDL interface with its many methods.
     */
    boolean endCall();
}
