/*
 * Robolectric tests of AlertRecall, which is opened with a phone extra. Left alone, it starts an
 * ACTION_CALL to that number after six seconds, finishes and sets the "app" preference. Its
 * button1 instead stops CutRecallActionsService and closes without setting that preference. The
 * delay runs on the wall clock, so the test sleeps and polls.
 */
package com.albelio.calltimer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.albelio.calltimer.R;
import com.albelio.calltimer.services.CutRecallActionsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call-back screen the service opens after hanging up. */
@RunWith(RobolectricTestRunner.class)
public class AlertRecallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AlertRecall open() {
        Intent intent = new Intent(app, AlertRecall.class).putExtra("phone", "5551234567");
        return Robolectric.buildActivity(AlertRecall.class, intent).setup().get();
    }

    /**
     * The flag the tests treat as the monitor being armed.
     */
    private boolean armed() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("app", false);
    }

    @Test
    public void callsTheNumberBackAfterSixSeconds() throws Exception {
        long opened = System.currentTimeMillis();
        AlertRecall recall = open();
        // The title is the recallTo text, a space, then the number.
        assertEquals(app.getString(R.string.recallTo) + " 5551234567", recall.getTitle().toString());
        assertFalse(armed());

        // Nothing may start before about 5.8 s, just short of the six.
        Thread.sleep(Math.max(0, opened + 5800 - System.currentTimeMillis()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // Then polls every 10 ms, for up to 3 s, until the screen finishes.
        long until = System.currentTimeMillis() + 3000;
        while (!recall.isFinishing() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5551234567"), call.getData());
        assertTrue(recall.isFinishing());
        // Only the call back it places is monitored.
        assertTrue(armed());
    }

    @Test
    public void cancelStopsTheMonitorAndCloses() {
        AlertRecall recall = open();
        recall.findViewById(R.id.button1).performClick();
        assertEquals(CutRecallActionsService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(recall.isFinishing());
        // Cancelling leaves the flag unset.
        assertFalse(armed());
    }
}
