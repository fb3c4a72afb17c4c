/*
 * Tests SettingActivity's notification box and its row that resets the tutorials. State is read
 * back from default shared preferences, and the intent the screen starts on Back carries a
 * tutorialShow flag that MainActivity reads. Reading booleans with the opposite default makes an
 * absent key fail the check.
 */
package com.albelio.calltimer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.albelio.calltimer.R;
import com.albelio.calltimer.utils.PreferencesFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: the notification switch and the row that shows the tutorials again. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * JUnit creates a new instance for each test, so this field is read after Robolectric has set
     * up that test's application.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Uses the same down and event time at point (5, 5), inside the row; the row acts on raw touch
     * events, not only on clicks.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    @Test
    public void theBoxSwitchesTheNotificationOffAndOn() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox box = settings.findViewById(R.id.cb_active_notification);
        // The box starts ticked; each click writes its new state, first false and then true.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(preferences.getBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, true));
        box.performClick();
        assertTrue(preferences.getBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, false));
    }

    @Test
    public void theTutorialRowResetsEveryTutorialAndAsksMainToShowIt() {
        preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT_SHOWED, true)
                .putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_OPTIONS_SHOWED, true)
                .putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_WIZARD_SHOWED, true).apply();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Its own tutorial showed once.
        assertEquals(settings.getString(R.string.active_notifications), Tutorials.shown(settings));
        Tutorials.touch(settings);
        assertTrue(preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_SETTINGS_SHOWED, false));

        View row = settings.findViewById(R.id.ll_show_tutorial);
        // ACTION_DOWN alone already clears all four flags: reading with default true can only give
        // false if each key is stored as false.
        touch(row, MotionEvent.ACTION_DOWN);
        assertFalse(preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT_SHOWED, true));
        assertFalse(preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_OPTIONS_SHOWED, true));
        assertFalse(preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_SETTINGS_SHOWED, true));
        assertFalse(preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_WIZARD_SHOWED, true));
        // The confirming toast only comes with ACTION_UP.
        touch(row, MotionEvent.ACTION_UP);
        assertEquals(settings.getString(R.string.show_tutorial), ShadowToast.getTextOfLatestToast());

        settings.onBackPressed();
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Because the row was used, Back asks MainActivity to show its tutorial again.
        assertTrue(main.getBooleanExtra("tutorialShow", false));
    }

    @Test
    public void leavingWithoutTheRowDoesNotAskForTheTutorial() {
        preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_SETTINGS_SHOWED, true).apply();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings flag was already true, so no tutorial shows.
        assertNull(Tutorials.shown(settings));
        settings.onBackPressed();
        // The default of true means this passes only if the extra is present and set to false.
        assertFalse(shadowOf(settings).getNextStartedActivity().getBooleanExtra("tutorialShow", true));
    }
}
