package com.android.internal.telephony;

/**
 * Stand-in for the phone's hidden telephony interface, declared only so that
 * CutRecallActionsService compiles: the SDK 35 class lacks endCall(). On a phone, and under
 * Robolectric, the platform's own class is loaded in its place.
 */
public interface ITelephony {

    boolean endCall();
}
