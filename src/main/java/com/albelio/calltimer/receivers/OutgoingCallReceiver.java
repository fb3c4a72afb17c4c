/*
 * Tracks outgoing calls across two broadcasts and arms per-call actions. A NEW_OUTGOING_CALL
 * broadcast saves the dialed number and a detected flag in default shared preferences. A later
 * PHONE_STATE change to off-hook reads them back, and if the KEY_APP flag is set,
 * processOutgoingCall looks the number up in the CutRecall repository, falling back to global
 * alert and cut times from preferences. When a time applies, it posts a notification, vibrates and
 * starts CutRecallActionsService with the times as extras. Going idle, or tapping the
 * notification, stops that service.
 */
package com.albelio.calltimer.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;
import com.albelio.calltimer.services.CutRecallActionsService;
import com.albelio.calltimer.ui.activities.MainActivity;
import com.albelio.calltimer.utils.PreferencesFields;

/**
 * This class receive broadcast by system about outgoing call events
 */
public class OutgoingCallReceiver extends WakefulBroadcastReceiver {

    /**
     * Message array for lanzarNotification: index 1 becomes the title and ticker, and index 2 the
     * content text. Index 0 is built but not read there.
     */
    String[] mensaje;
    Integer state;
    NotificationManager notManager;
    TelephonyManager telephonyManager;
    String number = null;
    /**
     * Set from preferences in the off-hook branch and read by processOutgoingCall, which must
     * therefore run only after onReceive has set it and the preferences field.
     */
    boolean outgoingCallDetected = false;
    String processedNumber = "";
    SharedPreferences preferences;
    CutRecall cutRecallNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Test if intent is NEW_OUTGOING_CALL
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // The dialed number is available only from this broadcast. The off-hook state comes in
            // a separate PHONE_STATE broadcast, which reads the number back from preferences.
            number = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
            if (number != null) {
                // Store the number for further process in preferences, and mark
                // detection of a new outgoing call.
                preferences.edit().putString(PreferencesFields.KEY_OUTGOING_CALL_NUMBER, number).apply();
                preferences.edit().putBoolean(PreferencesFields.KEY_OUTGOING_CALL_DETECTED, true).apply();
            }
        }

        // Test if intent is PHONE_STATE
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // The state is read from TelephonyManager at the time of receipt, not from the
            // intent's extras.
            state = telephonyManager.getCallState();
            final Intent cutRecallActions = new Intent(context, CutRecallActionsService.class);

            switch (state) {
                // the call has ended
                case TelephonyManager.CALL_STATE_IDLE:
                    // stop actions service for this call
                    context.stopService(cutRecallActions);

                    // cancel notification (cutCall or recall)
                    notManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes every notification of this app, including the one posted under id
                    // 1234 by lanzarNotification.
                    notManager.cancelAll();

                    // call from main, and asked for return to app, back to main
                    boolean stateCall = false;
                    if (stateCall) {
                        Intent backMain = new Intent(context, MainActivity.class);
                        backMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(backMain);
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // get provisional values from shared preferences
                    outgoingCallDetected = preferences.getBoolean(PreferencesFields.KEY_OUTGOING_CALL_DETECTED, false);
                    number = preferences.getString(PreferencesFields.KEY_OUTGOING_CALL_NUMBER, "");

                    // Processing happens only when KEY_APP is true. The reset below sets it to
                    // false after every off-hook, so it must be set to true again before each
                    // call.
                    if (preferences.getBoolean(PreferencesFields.KEY_APP, false)) {
                        // process number for alarms or recall active
                        processOutgoingCall(context, number);
                    }

                    // reset shared preferences for next use
                    preferences.edit().putBoolean(PreferencesFields.KEY_APP, false).apply();
                    // This reset must come after processOutgoingCall, because its fallback path
                    // reads KEY_OUTGOING_CALL_NUMBER. Once cleared, a later off-hook without a new
                    // dialed number sees an empty number and a false flag, and skips processing.
                    preferences.edit().putString(PreferencesFields.KEY_OUTGOING_CALL_NUMBER, "").apply();
                    preferences.edit().putBoolean(PreferencesFields.KEY_OUTGOING_CALL_DETECTED, false).apply();

                    break;
                default:
                    break;
            }
        }

        // if receive action cancel alert, stops call monitoring.
        if (intent.getAction().equals(PreferencesFields.ACTION_CANCEL_ALERT)) {
            // Reached when the notification set up in lanzarNotification is tapped. Stopping the
            // service runs its onDestroy, which cancels both timers.
            final Intent cutRecallActions = new Intent(context, CutRecallActionsService.class);
            context.stopService(cutRecallActions);
        }
    }

    /**
     * process outgoing call, find is number is registered in database for alarms or for auto recall.
     * if find any mode for a number sets other service and send notification if we had active another
     * mode for all numbers.
     */
    public void processOutgoingCall(final Context context, final String number) {
        // if validate outgoing call
        if (!number.equals("") && outgoingCallDetected) {
//         VALIDATE IF THE OUTGOING CALL NUMBER IS REGISTERED IN THE RECALLS AND ITS TIMED RECALL
            CutRecallRepository cutRecallRepository = new CutRecallRepository(context);
            // The lookup uses the form returned by CallTimerApplication.processNumber, so stored
            // CutRecall numbers must be in that same form. A null result sends the call to the
            // global settings branch below.
            processedNumber = CallTimerApplication.processNumber(number, context);
            cutRecallNumber = cutRecallRepository.getByNumber(processedNumber);

//         IF NUMBER EXIST EXECUTE ACTIONS OF ALERT AND CUT CALLBACK FROM CutRecall
            if (cutRecallNumber != null) {
                notManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


//             PROCESS ALARM FOR THIS NUMBER
                if (cutRecallNumber.getAlarmTime() > 0) {
                    // The alert notification is posted only when the duration is -1. With any
                    // other duration, only the vibration happens here, and a positive duration
                    // posts the hangup notification below instead.
                    if (cutRecallNumber.getDuration() == -1) {
                        mensaje = new String[]{context.getString(R.string.duration_alert), context.getString(R.string.call_alert_active), context.getString(R.string.press_here_to_disable)};
                        lanzarNotification(context.getApplicationContext(), mensaje, 4);
                    }
                    CallTimerApplication.vibrate(context, 1);
                }

                // PROCESS AUTO CALL HANGUP FOR THIS NUMBER
                if (cutRecallNumber.getDuration() > 0) {
                    // Only the text depends on the callback flag. The flag itself reaches the
                    // service as recallActive, which decides whether to call back after hanging
                    // up.
                    if (cutRecallNumber.getCallBack()) {
                        mensaje = new String[]{context.getString(R.string.duration_alert), context.getString(R.string.call_hangup_recall_active), context.getString(R.string.press_here_to_disable)};
                    } else {
                        mensaje = new String[]{context.getString(R.string.duration_alert), context.getString(R.string.call_hangup_active), context.getString(R.string.press_here_to_disable)};
                    }
                    lanzarNotification(context.getApplicationContext(), mensaje, 4);
                    CallTimerApplication.vibrate(context, 1);
                }

                // AND LAUNCH service actions monitor who disconnect or retry the call
                if (cutRecallNumber.getAlarmTime() > 0 || cutRecallNumber.getDuration() > 0) {
                    Intent cutRecallActions = new Intent(context, CutRecallActionsService.class);
                    cutRecallActions.putExtra("numberPhone", cutRecallNumber.getNumber());
                    cutRecallActions.putExtra("alarmAction", cutRecallNumber.getAlarmTime());
                    cutRecallActions.putExtra("cutAction", cutRecallNumber.getDuration());
                    cutRecallActions.putExtra("recallActive", cutRecallNumber.getCallBack());
                    startWakefulService(context, cutRecallActions);
                }
            } else {
                // IF WE HAVE AN ACTIVE MODE FOR ALL CALLS, START THE CUT CALLBACK SERVICE
                notManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                // The minute and second preferences are added as stored, with no unit conversion.
                // For example, 60000 and 15000 give 75000, which the service uses directly as a
                // Timer delay in milliseconds.
                long timeAlert = preferences.getLong(PreferencesFields.KEY_TIME_ALERT_MIN, 0) + preferences.getLong(PreferencesFields.KEY_TIME_ALERT_S, 0);
                long timeCut = preferences.getLong(PreferencesFields.KEY_TIME_CUT_MIN, 0) + preferences.getLong(PreferencesFields.KEY_TIME_CUT_S, 0);
                boolean recall = preferences.getBoolean(PreferencesFields.KEY_RECALL, false);

                if (timeAlert > 0) {
                    mensaje = new String[]{context.getString(R.string.duration_alert), context.getString(R.string.call_alert_active), context.getString(R.string.press_here_to_disable)};
                    lanzarNotification(context.getApplicationContext(), mensaje, 4);
                    CallTimerApplication.vibrate(context, 1);
                }

                // If both times are set, two notifications are posted under the same id, so this
                // hangup notification replaces the alert one and the phone vibrates twice.
                if (timeCut > 0) {
                    if (recall) {
                        mensaje = new String[]{context.getString(R.string.duration_alert), context.getString(R.string.call_hangup_recall_active), context.getString(R.string.press_here_to_disable)};
                    } else {
                        mensaje = new String[]{context.getString(R.string.duration_alert), context.getString(R.string.call_hangup_active), context.getString(R.string.press_here_to_disable)};
                    }
                    lanzarNotification(context.getApplicationContext(), mensaje, 4);
                    CallTimerApplication.vibrate(context, 1);
                }

                if (timeAlert > 0 || timeCut > 0) {
                    final Intent cutRecallActions = new Intent(context, CutRecallActionsService.class);
                    // The raw dialed number is still in preferences, because the off-hook branch
                    // clears it only after this method returns.
                    cutRecallActions.putExtra("numberPhone", preferences.getString(PreferencesFields.KEY_OUTGOING_CALL_NUMBER, processedNumber));
                    cutRecallActions.putExtra("alarmAction", timeAlert);
                    cutRecallActions.putExtra("cutAction", timeCut);
                    cutRecallActions.putExtra("recallActive", recall);
                    startWakefulService(context, cutRecallActions);
                }
            }
        }
    }

    public void lanzarNotification(final Context context, final String[] mensaje, final int tipo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications are on by default when the setting has never been saved.
        boolean active = prefs.getBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, true);
        try {
            if (active) {
                int id = R.mipmap.ic_corte;
                Intent notIntent = new Intent(context, MainActivity.class);
                notIntent.setAction("MainActivity");
                notIntent.putExtra("Notificacion", tipo);
                PendingIntent contIntent;
                // Every call in this file passes tipo 4. The other branches open MainActivity with
                // request code 0 and differ only in icon and PendingIntent flags.
                if (tipo == 1) {
                    id = R.mipmap.ic_corte;
                    contIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                } else if (tipo == 2) {
                    id = android.R.drawable.ic_dialog_info;
                    contIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_ONE_SHOT);

                } else if (tipo == 3) {
                    contIntent = PendingIntent.getActivity(context, 0, notIntent, 0);

                } else if (tipo == 4) {
                    // tapping the notification cancels the alert for the current call
                    id = R.mipmap.ic_corte;
                    Intent cancelIntent = new Intent(context, OutgoingCallReceiver.class);
                    cancelIntent.setAction(PreferencesFields.ACTION_CANCEL_ALERT);
                    // Tapping sends ACTION_CANCEL_ALERT back to this receiver, which stops the
                    // actions service. FLAG_ONE_SHOT lets this PendingIntent fire only once.
                    contIntent = PendingIntent.getBroadcast(context, 192837, cancelIntent, PendingIntent.FLAG_ONE_SHOT);

                } else {
                    contIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder mNotifyBuilder;

                mNotifyBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(id)
                        .setContentTitle(mensaje[1])
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(new long[]{})
                        .setContentIntent(contIntent)
                        .setAutoCancel(true)
                        .setTicker(mensaje[1])
                        .setContentText(mensaje[2]);

                // The fixed id makes each new notification replace the previous one, and the idle
                // branch's cancelAll removes it when the call ends.
                mNotificationManager.notify(1234, mNotifyBuilder.build());
            }
        } catch (Exception e) {
        }
    }
}
