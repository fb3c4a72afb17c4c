/*
 * Shows a portrait splash layout, then after a fixed delay checks six runtime permissions and
 * routes the user onward. onCreate schedules a one-shot TimerTask and onDestroy cancels it, so
 * routing happens only if the splash is still alive when the delay ends. When any permission is
 * missing on Android 6.0 or later, the task asks for all six at once. onRequestPermissionsResult
 * then either continues or clears the configured flag and closes. openActivity reads the
 * configured flag from the default SharedPreferences to pick MainActivity or WizardActivity, and
 * finishes the splash in both cases.
 */
package com.albelio.calltimer.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.albelio.calltimer.R;
import com.albelio.calltimer.utils.PreferencesFields;
import com.tm.corelib.ROContext;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_SCREEN_DELAY = 3000;
    Context context = this;
    /**
     * Created in openSplash, which onCreate always calls, so onDestroy can cancel it without a
     * null check.
     */
    Timer t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, which is why this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
        openSplash();
        ROContext.startService();
    }

    public void openSplash() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Below API 23 permissions are granted at install time, so the check is skipped
                // and routing happens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                        openActivity();
                    } else {
                        // Asks for the same six permissions checked above, in a different order,
                        // under request code 1111, which onRequestPermissionsResult matches.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALL_LOG,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS}, 1111);
                    }

                } else {
                    openActivity();
                }


            }
        };
        t = new Timer();
        // The task runs once, SPLASH_SCREEN_DELAY (3000 ms) after onCreate, unless the splash is
        // destroyed first.
        t.schedule(task, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Stops the pending task so that leaving the splash within the delay does not launch
        // another screen.
        t.cancel();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)

    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1111: {
                // An empty result array takes neither branch, so the splash stays open with
                // nothing further scheduled.
                if (grantResults.length > 0) {
                    boolean permission = true;
                    // All results must be granted; a single denial sets permission to false.
                    for (int i : grantResults) {
                        if (i != PackageManager.PERMISSION_GRANTED) {
                            permission = false;
                        }

                    }
                    if (!permission) {
                        Toast.makeText(context, getResources().getString(R.string.permission), Toast.LENGTH_SHORT).show();
                        // commit writes synchronously before finish, so the next launch routes to
                        // WizardActivity.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(PreferencesFields.KEY_CONFIGURED, false).commit();
                        finish();
                    } else {
                        openActivity();
                    }
                }
            }

            break;
        }
    }

    private void openActivity() {
        // KEY_CONFIGURED defaults to false, so a fresh install goes to the wizard.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PreferencesFields.KEY_CONFIGURED, false)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(context, WizardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
