/*
 * Posts a high-priority alert notification that opens SmsActivity when tapped, and cancels
 * notifications by id. createNotification picks the framework builder above KitKat and the support
 * builder otherwise, giving both the same icons, title, text, vibration and tap intent.
 */
package com.albelio.calltimer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import com.albelio.calltimer.R;
import com.albelio.calltimer.ui.activities.SmsActivity;

public class Notifications {

	public static int PERMANENT_NOTIFICATION_ID = 2015070823;

	public static void createNotification(Context mContext, String ContentTitle,
			String msj, boolean goAway, int idNotification) {

		NotificationCompat.Builder mBuilder;
		Notification.Builder mBuilderLollipop;
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_launcher);
		// The tap intent always carries cancel=true, and carries the message as "url" only when
		// URLUtil accepts it as a URL.
		Intent notIntent = new Intent(mContext, SmsActivity.class);
        notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notIntent.putExtra("cancel", true);
        if(URLUtil.isValidUrl(msj)){
            notIntent.putExtra("url", msj);
        }

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for SmsActivity,
		// so the extras from this call replace the old ones.
		PendingIntent contIntent = PendingIntent.getActivity(mContext, 0,
				notIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			// goAway is passed to setOngoing, so true keeps the notification from being swiped
			// away by the user.
			mBuilderLollipop = new Notification.Builder(
					mContext)
					.setSmallIcon(android.R.drawable.ic_dialog_alert)
					.setLargeIcon(icon).setContentTitle(ContentTitle)
					.setPriority(Notification.PRIORITY_HIGH)
					.setVibrate(vibrate(3)).setTicker(msj)
					.setOngoing(goAway).setContentIntent(contIntent)
					.setContentText(msj);
			mNotificationManager.notify(idNotification,
					mBuilderLollipop.build());
		} else {
			mBuilder = new NotificationCompat.Builder(
					mContext)
					.setSmallIcon(android.R.drawable.ic_dialog_alert)
					.setLargeIcon(icon).setOngoing(goAway).setTicker(msj)
					.setContentTitle(ContentTitle)
					.setPriority(Notification.PRIORITY_HIGH)
					.setVibrate(vibrate(3)).setContentIntent(contIntent)
					.setContentText(msj);
			mNotificationManager.notify(idNotification, mBuilder.build());
		}
		vibrate(3);
	}

	/**
	 * Cancel the notification with the given id.
	 */
	public static void cancelPermanentNotification(Context mContext,
			int idNotification) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(idNotification);
	}

	/**
	 * Returns an Android vibration pattern of alternating wait and vibrate lengths in
	 * milliseconds: pattern 3 waits 0, vibrates 200, pauses 200, vibrates 200; any number other
	 * than 1, 2 or 3 gives a pattern of zeros.
	 */
	private static long[] vibrate(int patron) {

		long largo = 200;
		long corto = 100;

		long[] pattern;

		if (patron == 1) {
			pattern = new long[] { 0, corto, corto, largo };
		} else {
			if (patron == 2) {
				pattern = new long[] { 0, corto, corto, largo };
			} else {
				if (patron == 3) {
					pattern = new long[] { 0, largo, largo, largo };
				} else {
					pattern = new long[] { 0, 0, 0, 0 };
				}
			}
		}

		return pattern;

	}

}
