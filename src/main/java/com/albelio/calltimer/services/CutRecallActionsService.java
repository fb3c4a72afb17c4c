package com.albelio.calltimer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.utils.AlertRecall;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class CutRecallActionsService extends Service {

    long alarmAction = -1;
    long cutAction = -1;
    boolean recallActive = false;
    String numberPhone = "";
    Timer timerAlarm;
    Timer timerCutRecall;
    TimerTask timerTaskAlarm;
    TimerTask timerTaskCutRecall;

    public CutRecallActionsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; in that case the fields keep their values
        // and no timers are created.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            numberPhone = bundle.getString("numberPhone");
            alarmAction = bundle.getLong("alarmAction", -1);
            cutAction = bundle.getLong("cutAction", -1);
            recallActive = bundle.getBoolean("recallActive", false);
            // A new call replaces the timers of the previous one.
            cancelTimers();
            createTimers(numberPhone, alarmAction, cutAction);
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        // Cancelling both timers when the service stops keeps an alert or hangup from firing after
        // the call has ended.
        cancelTimers();
        super.onDestroy();
    }

    /**
     * Both times are delays in milliseconds passed to Timer.schedule. Values of zero or less,
     * including the -1 default, schedule nothing.
     */
    private void createTimers(final String numberPhone, long alarmActionTime, long cutRecallActionTime) {
        // if we detect a new outgoing call, and have any time set, start a timer for it
        if (alarmActionTime > 0) {
            timerTaskAlarm = new TimerTask() {
                @Override
                public void run() {
                    // alert the user that the alarm time has elapsed
                    CallTimerApplication.vibrate(getApplicationContext(), 2);
                }
            };
            timerAlarm = new Timer();
            timerAlarm.schedule(timerTaskAlarm, alarmActionTime);
        }
        if (cutRecallActionTime > 0) {
            timerTaskCutRecall = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, not the main thread. Only a call that was
                    // ended is called back.
                    // if returncall actives call again to the same number.
                    if (endCall() && recallActive && !numberPhone.equals("")) {
                        recall(numberPhone);
                    }
                }
            };
            timerCutRecall = new Timer();
            timerCutRecall.schedule(timerTaskCutRecall, cutRecallActionTime);
        }
    }

    private void cancelTimers() {
        if (timerAlarm != null) {
            timerAlarm.cancel();
            timerAlarm = null;
        }
        if (timerCutRecall != null) {
            timerCutRecall.cancel();
            timerCutRecall = null;
        }
    }

    private boolean endCall() {
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reflection reaches the hidden getITelephony method. Any failure is only logged, so
            // the call stays connected and no recall follows.
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(tm);
            // vibrate while hangup
            CallTimerApplication.vibrate(getApplicationContext(), 3);
            // hangup call
            telephonyService.endCall();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void recall(String number) {
        Intent i = new Intent(getApplicationContext(), AlertRecall.class);
        // NEW_TASK is required to start an activity from a service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("phone", number);
        getApplicationContext().startActivity(i);
    }

}
