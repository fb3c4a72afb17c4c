/*
 * Robolectric test of Notifications. It posts a notification under a caller's id and checks its
 * title. It checks that tapping it opens SmsActivity with the text as the url extra, cancels it by
 * id, and checks that plain text gives no url extra.
 */
package com.albelio.calltimer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.albelio.calltimer.ui.activities.SmsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The intent inside a notification's content PendingIntent, read through Robolectric's shadow;
     * fails if no notification has that id.
     */
    private Intent tapOf(int id) {
        return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void postsANotificationThatOpensSmsActivityAndCancelsIt() {
        // 7 is the notification id used to read it back and to cancel it.
        Notifications.createNotification(app, "Offer", "https://example.org/offer", true, 7);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Offer", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = tapOf(7);
        assertEquals(SmsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://example.org/offer", tap.getStringExtra("url"));

        Notifications.cancelPermanentNotification(app, 7);
        assertNull(shadowOf(manager).getNotification(7));

        // A text that is no URL is not handed on as one.
        Notifications.createNotification(app, "Hello", "see you", false, 8);
        assertFalse(tapOf(8).hasExtra("url"));
    }
}
