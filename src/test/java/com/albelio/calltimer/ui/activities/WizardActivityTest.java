/*
 * Robolectric tests of the wizard that sets the alert time, the cut time and recall for calls.
 * Leaving by back or by the Up item saves each time in milliseconds under keys such as
 * time_alert_min, with 0 for an unticked box, and a later wizard loads them again. The tutorial
 * steps are read through Tutorials and appear only for the first wizard.
 */
package com.albelio.calltimer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.albelio.calltimer.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The general configuration: alert, cut and recall for every call. */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    /**
     * The default preferences the wizard saves to and loads from.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static DiscreteSeekBar bar(WizardActivity wizard, int id) {
        return wizard.findViewById(id);
    }

    private static CheckBox box(WizardActivity wizard, int id) {
        return wizard.findViewById(id);
    }

    @Test
    public void movedBarsAreSavedInMillisecondsAndShownAgain() {
        // With empty preferences, the bars and the recall box start disabled.
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        assertFalse(bar(wizard, R.id.seek_minutes_alert).isEnabled());
        assertFalse(box(wizard, R.id.free_calls_back_state).isEnabled());

        // Moving a bar ticks its box, which enables the bars (and recall for the cut).
        bar(wizard, R.id.seek_minutes_alert).setProgress(2);
        bar(wizard, R.id.seek_seconds_alert).setProgress(30);
        // Only the seconds of the cut are set; its minutes bar stays at 0.
        bar(wizard, R.id.seek_seconds_cut).setProgress(45);
        assertTrue(box(wizard, R.id.free_calls_alert_state).isChecked());
        assertTrue(bar(wizard, R.id.seek_seconds_alert).isEnabled());
        assertTrue(box(wizard, R.id.free_calls_duration_state).isChecked());
        assertTrue(box(wizard, R.id.free_calls_back_state).isEnabled());
        // Enabling the recall box does not tick it, so the test ticks it itself.
        box(wizard, R.id.free_calls_back_state).setChecked(true);
        wizard.onBackPressed();

        // 2 minutes times 60000 gives 120000 ms.
        assertEquals(120000L, preferences.getLong("time_alert_min", 0));
        assertEquals(30000L, preferences.getLong("time_alert_s", 0));
        // The default of -1 makes a missing key fail, not just a wrong value.
        assertEquals(0L, preferences.getLong("time_cut_min", -1));
        assertEquals(45000L, preferences.getLong("time_cut_s", 0));
        assertTrue(preferences.getBoolean("recall", false));
        assertEquals(wizard.getString(R.string.save_configuration), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        // A new wizard converts back: 120000 / 60000 = 2 on the minutes bar.
        WizardActivity again = Robolectric.buildActivity(WizardActivity.class).setup().get();
        assertEquals(2, bar(again, R.id.seek_minutes_alert).getProgress());
        assertEquals(30, bar(again, R.id.seek_seconds_alert).getProgress());
        assertEquals(45, bar(again, R.id.seek_seconds_cut).getProgress());
        assertTrue(box(again, R.id.free_calls_alert_state).isChecked());
        assertTrue(box(again, R.id.free_calls_duration_state).isChecked());
        assertTrue(box(again, R.id.free_calls_back_state).isChecked());
    }

    @Test
    public void untickedBoxesStoreZeroAndTurnRecallOff() {
        // Seeded non-zero times and recall on, which unticking the boxes must overwrite.
        preferences.edit().putLong("time_alert_s", 5000).putLong("time_cut_min", 60000).putBoolean("recall", true).apply();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        box(wizard, R.id.free_calls_alert_state).setChecked(false);
        box(wizard, R.id.free_calls_duration_state).setChecked(false);
        assertFalse(bar(wizard, R.id.seek_minutes_cut).isEnabled());
        assertFalse(box(wizard, R.id.free_calls_back_state).isEnabled());
        // The Up item saves just as back does.
        wizard.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        // Defaults of -1 and true make a missing key fail.
        assertEquals(0L, preferences.getLong("time_alert_s", -1));
        assertEquals(0L, preferences.getLong("time_cut_min", -1));
        assertFalse(preferences.getBoolean("recall", true));
    }

    @Test
    public void theTutorialShowsItsStepsOnce() {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        assertEquals(wizard.getString(R.string.notify_call), Tutorials.shown(wizard));
        // Touching dismisses the first step, and the sequence then shows the next.
        Tutorials.touch(wizard);
        assertEquals(wizard.getString(R.string.cut_call), Tutorials.shown(wizard));
        Tutorials.touch(wizard);
        assertNull(Tutorials.shown(wizard));

        // A second wizard in the same test shows nothing, so the first run left state that stops
        // the tutorial.
        assertNull(Tutorials.shown(Robolectric.buildActivity(WizardActivity.class).setup().get()));
    }
}
