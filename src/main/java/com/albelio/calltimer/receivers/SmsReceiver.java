/*
 * Declares an SMS broadcast receiver whose onReceive does nothing. Its private getMessage helper
 * returns one SmsMessage, taken from the intent or built from a PDU depending on the platform
 * version.
 */
package com.albelio.calltimer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }

    private SmsMessage getMessage(Intent intent, byte[] pdu) {
        SmsMessage inMessage;
        // On KitKat and later, the pdu argument is ignored and only the first message parsed from
        // the intent is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            inMessage = Telephony.Sms.Intents.getMessagesFromIntent(intent)[0];
        } else {
            inMessage = SmsMessage.createFromPdu(pdu);
        }
        return inMessage;
    }

}
