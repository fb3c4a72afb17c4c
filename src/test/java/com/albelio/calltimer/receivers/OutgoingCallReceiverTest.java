/*
 * Exercises the outgoing-call receiver through Robolectric broadcasts. Each test writes
 * preferences, sends a new-outgoing-call broadcast followed by phone-state changes, and idles the
 * main looper. It then checks the notification with id 1234, the vibration pattern, the service
 * the receiver starts or stops, and the preferences it resets. The call helper sends the number
 * before OFFHOOK, and the started service is checked only after OFFHOOK.
 */
package com.albelio.calltimer.receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;
import com.albelio.calltimer.services.CutRecallActionsService;
import com.albelio.calltimer.utils.PreferencesFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's call broadcasts reaching the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest {

    private Application app;
    private SharedPreferences preferences;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CallTimerApplication.initGreenDaoSession(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The phone places a call to this number, tapped in the app when fromApp. */
    private void call(String number, boolean fromApp) {
        // The "app" flag marks a call placed from inside the app; the first test shows the
        // receiver clears it afterwards.
        preferences.edit().putBoolean("app", fromApp).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    private void callState(int state) {
        // The shadow's call state is set before the broadcast, so the receiver reads the new state
        // when it runs.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Idling the main looper delivers the queued broadcasts and anything they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notificationTitle() {
        Notification shown = shadowOf(notifications).getNotification(1234);
        // Null when nothing was posted under id 1234.
        return shown == null ? null : shown.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void aSavedContactIsMonitoredWithItsOwnSettings() {
        // Arguments follow CutRecallDao's column order: id null so one is generated, number, name,
        // duration 120000 ms, alarmTime 60000 ms, callBack true, freeCall and freeSms false,
        // isNumber null.
        new CutRecallRepository(app).insert(new CutRecall(null, "5512345678", "Ana", 120000L, 60000L, true, false, false, null));
        // With the default country code 52 the prefix is cut and the stored number matches as a suffix.
        call("+52 5512345678", true);

        assertEquals(app.getString(R.string.call_hangup_recall_active), notificationTitle());
        assertArrayEquals(new long[]{0, 100, 100, 100},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CutRecallActionsService.class.getName(), service.getComponent().getClassName());
        assertEquals("5512345678", service.getStringExtra("numberPhone"));
        // alarmTime becomes alarmAction and duration becomes cutAction, so the contact's 60 s
        // alert and 120 s hang-up reach the service.
        assertEquals(60000L, service.getLongExtra("alarmAction", 0));
        assertEquals(120000L, service.getLongExtra("cutAction", 0));
        // callBack true becomes recallActive.
        assertTrue(service.getBooleanExtra("recallActive", false));

        // Cleared for the next call.
        assertFalse(preferences.getBoolean("app", true));
        // The stored number is reset to an empty string, not removed.
        assertEquals("", preferences.getString(PreferencesFields.KEY_OUTGOING_CALL_NUMBER, null));
        assertFalse(preferences.getBoolean(PreferencesFields.KEY_OUTGOING_CALL_DETECTED, true));
    }

    @Test
    public void anyOtherNumberUsesTheGeneralSettings() {
        // The general alert is minutes plus seconds: 60000 + 30000 gives the 90000 ms alarmAction
        // checked below.
        preferences.edit().putLong("time_alert_min", 60000).putLong("time_alert_s", 30000).apply();
        call("600111222", true);

        assertEquals(app.getString(R.string.call_alert_active), notificationTitle());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("600111222", service.getStringExtra("numberPhone"));
        assertEquals(90000L, service.getLongExtra("alarmAction", 0));
        // No cut time was set, so cutAction is 0; the -1 default shows the extra is present.
        assertEquals(0L, service.getLongExtra("cutAction", -1));
        assertFalse(service.getBooleanExtra("recallActive", true));
    }

    @Test
    public void nothingStartsWithoutTheAppFlagAndNoNotificationWhenSwitchedOff() {
        // Only a cut time is set, so a started service would have something to do.
        preferences.edit().putLong("time_cut_s", 10000).apply();
        call("600111222", false);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(notificationTitle());
        // The number is not applied to a later call either.
        callState(TelephonyManager.CALL_STATE_IDLE);
        // The flag alone, with no new outgoing-call broadcast, is not enough to start the service.
        preferences.edit().putBoolean("app", true).apply();
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(shadowOf(app).getNextStartedService());

        // Turning the notification preference off stops the notification but not the service.
        preferences.edit().putBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, false).apply();
        call("600111222", true);
        assertEquals(10000L, shadowOf(app).getNextStartedService().getLongExtra("cutAction", 0));
        assertNull(notificationTitle());
    }

    @Test
    public void theCallEndingOrTheNotificationTapStopsTheMonitor() throws Exception {
        preferences.edit().putLong("time_cut_s", 10000).apply();
        call("600111222", true);
        // Firing the notification's content intent stands for the user's tap; idling delivers it.
        shadowOf(notifications).getNotification(1234).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CutRecallActionsService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The IDLE state stops the service again and removes every notification.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(CutRecallActionsService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());
    }
}
