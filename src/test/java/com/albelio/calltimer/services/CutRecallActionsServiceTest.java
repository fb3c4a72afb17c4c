/*
 * Runs CutRecallActionsService with a stub telephony service whose endCall only counts calls. The
 * tests watch the vibrator pattern and the started activity on the wall clock, because the
 * service's timers fire while the test sleeps and never idles the main looper. Each test starts
 * the service with an intent that carries the number, the alert and cut times in ms, and the
 * recall flag.
 */
package com.albelio.calltimer.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.albelio.calltimer.utils.AlertRecall;
import com.android.internal.telephony.ITelephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/** The alert and hang-up timers of a monitored call. */
@RunWith(TelephonyTestRunner.class)
public class CutRecallActionsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An AtomicInteger because endCall runs on the timers' thread while the test thread reads the
     * count.
     */
    private final AtomicInteger hangUps = new AtomicInteger();

    /** The phone's telephony service, which counts the calls it ends. */
    @Before
    public void setUpPhone() {
        ITelephony phone = new ITelephony() {
            @Override
            public boolean endCall() {
                hangUps.incrementAndGet();
                return true;
            }
        };
        // Both static fields are set so that TelephonyManager uses this stub as its telephony
        // service.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sITelephony", phone);
    }

    private Intent call(long alert, long cut, boolean recall) {
        return new Intent(app, CutRecallActionsService.class)
                .putExtra("numberPhone", "5551234567")
                .putExtra("alarmAction", alert)
                .putExtra("cutAction", cut)
                .putExtra("recallActive", recall);
    }

    private ServiceController<CutRecallActionsService> start(long alert, long cut, boolean recall) {
        // create runs onCreate, and startCommand(0, 1) delivers the intent with flags 0 and start
        // id 1.
        return Robolectric.buildService(CutRecallActionsService.class, call(alert, cut, recall)).create().startCommand(0, 1);
    }

    private long[] lastPattern() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    /** Waits, a few seconds at most, for the timers to vibrate this pattern. */
    private void awaitPattern(long[] pattern) throws InterruptedException {
        // Polls every 10 ms and asserts once 3 s have passed, so a missing pattern fails instead
        // of hanging.
        long until = System.currentTimeMillis() + 3000;
        while (!java.util.Arrays.equals(pattern, lastPattern()) && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        assertArrayEquals(pattern, lastPattern());
    }

    @Test
    public void alertsThenHangsUpAndCallsBack() throws Exception {
        start(100, 1500, true);
        // The 100 ms alert comes first, before any hang-up.
        awaitPattern(new long[]{0, 100, 100, 200});
        assertEquals(0, hangUps.get());
        awaitPattern(new long[]{0, 200, 200, 200});
        // A short pause lets endCall run after the hang-up vibration.
        Thread.sleep(100);
        assertEquals(1, hangUps.get());
        // With recallActive true, the service opens AlertRecall with the number as its phone
        // extra.
        Intent recall = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertRecall.class.getName(), recall.getComponent().getClassName());
        assertEquals("5551234567", recall.getStringExtra("phone"));
    }

    @Test
    public void aNewCallReplacesTheTimersOfTheLastOne() throws Exception {
        ServiceController<CutRecallActionsService> service = start(-1, 300, false);
        // The second start, with a 5000 ms cut and start id 2, arrives before the first start's
        // 300 ms cut.
        service.withIntent(call(-1, 5000, false)).startCommand(0, 2);
        // 700 ms is past the first call's 300 ms cut, so a surviving first timer would already
        // have counted a hang-up.
        Thread.sleep(700);
        assertEquals(0, hangUps.get());
        service.destroy();
    }

    @Test
    public void stoppingTheServiceCancelsBothTimers() throws Exception {
        start(200, 300, true).destroy();
        // 500 ms is past both the 200 ms alert and the 300 ms cut, so any live timer would have
        // vibrated or hung up by now.
        Thread.sleep(500);
        assertNull(lastPattern());
        assertEquals(0, hangUps.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
