/*
 * Robolectric tests of the splash screen's timed hand-off. About three seconds after it opens, the
 * splash either asks for the permissions it lacks or starts the next screen. On a first run that
 * screen is WizardActivity; once the wizard and the main screen have run, it is MainActivity. The
 * splash's thread waits in real time, so splashAfterDelay sleeps on the wall clock and then drains
 * the main looper before anything is asserted. The tests seed and read the same default
 * SharedPreferences the activities use.
 */
package com.albelio.calltimer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albelio.calltimer.R;
import com.albelio.calltimer.utils.PreferencesFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The six permissions the splash needs. The first test grants them all, and the denial test
     * hands back a result for each, with index 2, READ_PHONE_STATE, denied.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALL_LOG};

    /**
     * The application's default preferences, the store the activities read and write, so a test
     * can seed KEY_CONFIGURED and check KEY_COUNTRY.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the splash and lets its 3 s pass. */
    private SplashActivity splashAfterDelay() throws InterruptedException {
        // Taken before setup so that the 2800 ms below counts from when the splash opened, leaving
        // 200 ms before its 3 s delay ends.
        long opened = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Math.max keeps the sleep at zero when setup alone took longer than 2.8 s, because
        // Thread.sleep rejects a negative time.
        Thread.sleep(Math.max(0, opened + 2800 - System.currentTimeMillis()));
        assertFalse(splash.isFinishing());
        long until = System.currentTimeMillis() + 3000;
        // The timer thread asks for the permissions or finishes, after it starts the next screen.
        while ((!splash.isFinishing() && shadowOf(splash).getLastRequestedPermission() == null
                || shadowOf(splash).peekNextStartedActivity() == null) && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        // Runs whatever is queued on the paused main looper before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void aFirstRunGoesThroughTheWizardToMainWhichStoresTheSimCountry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // France's calling code, 33, is the value expected in preferences after MainActivity has
        // run.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        // With every permission granted, the splash goes straight on instead of asking.
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = splashAfterDelay();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, next).setup().get();
        // Back saves the configuration and starts MainActivity, whose setup then stores the SIM
        // country.
        wizard.onBackPressed();
        Robolectric.buildActivity(MainActivity.class, shadowOf(wizard).getNextStartedActivity()).setup();
        assertEquals(33, preferences.getInt(PreferencesFields.KEY_COUNTRY, 0));

        // Later runs open MainActivity straight away.
        assertEquals(MainActivity.class.getName(),
                shadowOf(splashAfterDelay()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLogoShowsOnTheSplashBackground() {
        ViewGroup screen = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_splash, null);
        // Native graphics mode gives the bitmap real pixels. The centre pixel must differ from the
        // background colour, so a logo drawn in that colour fails.
        Bitmap logo = ((BitmapDrawable) ((ImageView) screen.getChildAt(0)).getDrawable()).getBitmap();
        assertNotEquals(((ColorDrawable) screen.getBackground()).getColor(),
                logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));
    }

    @Test
    public void aDeniedPermissionShowsTheToastAndClosesTheSplash() throws Exception {
        preferences.edit().putBoolean(PreferencesFields.KEY_CONFIGURED, true).apply();
        SplashActivity splash = splashAfterDelay();
        // Nothing granted: all six are asked for.
        assertEquals(6, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);

        // A new int array holds zeros, which equal PERMISSION_GRANTED, so only READ_PHONE_STATE at
        // index 2 is denied; one denial is enough.
        int[] results = new int[6];
        results[2] = PackageManager.PERMISSION_DENIED;
        // Robolectric shows no dialog, so the result is delivered to the splash by hand.
        splash.onRequestPermissionsResult(1111, PERMISSIONS, results);

        assertEquals(splash.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getBoolean(PreferencesFields.KEY_CONFIGURED, true));
        assertTrue(splash.isFinishing());
        // Only the system's permission request was started, no screen of the app.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // getNextStartedActivity removes each intent it returns, so null here means the permission
        // request was the only start.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
