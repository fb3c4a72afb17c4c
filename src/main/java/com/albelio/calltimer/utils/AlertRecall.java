package com.albelio.calltimer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.albelio.calltimer.R;
import com.albelio.calltimer.services.CutRecallActionsService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a recall screen and calls the number from the "phone" extra after 6 seconds, unless the
 * cancel button is pressed first.
 */
public class AlertRecall extends Activity {

	String phone;
	Context context;
	Timer recallTimer;
	Button cancelar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		this.setContentView(R.layout.view_recall);
		if (getIntent() != null && getIntent().getExtras() != null) {
			phone = getIntent().getExtras().getString("phone");
		}
		// Without a "phone" extra, phone stays null and the title shows "null".
		this.setTitle(getString(R.string.recallTo) + " " + phone);
		cancelar = (Button) findViewById(R.id.button1);
		cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent cutRecallActions = new Intent(context,
						CutRecallActionsService.class);
				// Cancelling also stops CutRecallActionsService, not just this screen's timer.
				context.stopService(cutRecallActions);
				cancelRecallTimer();
				AlertRecall.this.finish();
			}
		});

		// Call back automatically unless the user cancels first
		recallTimer = new Timer();
		recallTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Runs on the Timer's own thread, not the UI thread. commit() writes KEY_APP
				// synchronously, before the call back is placed.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean(PreferencesFields.KEY_APP, true).commit();
				call(context, phone);
				cancelRecallTimer();
				AlertRecall.this.finish();

			}
		}, 6000);

	}

	private void call(Context context, String phone) {

		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callIntent.setData(Uri.parse("tel:" + phone));
			context.startActivity(callIntent);

		} catch (ActivityNotFoundException activityException) {
			activityException.printStackTrace();
		}
	}

	/**
	 * Can be called repeatedly: from the button, from the timer task and from onDestroy. Nulling
	 * the field makes later calls no-ops; the lock keeps the UI and timer threads from racing on it.
	 */
	public synchronized void cancelRecallTimer() {
		if (recallTimer != null) {
			recallTimer.cancel();
			recallTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a pending call from being placed after the screen is destroyed.
		cancelRecallTimer();
		super.onDestroy();
	}

}
