/*
 * Tests OptionsContactActivity, the per-contact screen for the alert time, the cut duration and
 * the call-back box. Each test starts from one stored row for "5551234567" and usually reaches the
 * screen the way a user does: it builds MainActivity, acts on grid cell 2, takes the intent
 * MainActivity started and builds the options activity from it. Results are checked through the
 * repository by number, and through the intent each exit path starts. Times are stored in
 * milliseconds, and bars show whole minutes and seconds: 95000 ms reads as minutes 1 and seconds
 * 35.
 */
package com.albelio.calltimer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A contact's own options: opened from the grid, saved with Up, left with Back, deleted. */
@RunWith(RobolectricTestRunner.class)
public class OptionsContactActivityTest {

    private Application app;
    private CutRecallRepository repository;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The database session must exist before the repository is built.
        CallTimerApplication.initGreenDaoSession(app);
        repository = new CutRecallRepository(app);
        // Alert at 1 min 35 s, no cut.
        repository.insert(new CutRecall(null, "5551234567", "Ana", -1L, 95000L, false, false, false, null));
    }

    /** Opens the options as MainActivity does, from the contact's options icon or a long press. */
    private OptionsContactActivity open(boolean longPress) {
        // MainActivity is built and idled so cell 2, the only stored contact, is laid out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View cell = ((GridView) main.findViewById(R.id.grid_view_free_contact)).getChildAt(2);
        if (longPress) {
            // The finger rests on the cell, then lifts: with CALL_PHONE a click would call.
            shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
            cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // One second of looper time exceeds the long-press timeout, so the press fires before
            // the finger lifts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            cell.findViewById(R.id.contactOptionsMenu).performClick();
        }
        // Exactly one activity must have started; a second intent would mean the long press was
        // also taken as a call.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        // The options screen is built from the very intent MainActivity produced, so whatever
        // extras MainActivity passes are what get tested.
        OptionsContactActivity options = Robolectric.buildActivity(OptionsContactActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return options;
    }

    private static DiscreteSeekBar bar(OptionsContactActivity options, int id) {
        return options.findViewById(id);
    }

    private CutRecall stored() {
        return repository.getByNumber("5551234567");
    }

    @Test
    public void showsTheContactAndUpSavesWhatTheBoxesAndBarsShow() {
        OptionsContactActivity options = open(false);
        assertEquals("Ana", ((TextView) options.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((CheckBox) options.findViewById(R.id.free_calls_alert_state)).isChecked());
        // 95000 ms reads back as minute bar 1 and second bar 35.
        assertEquals(1, bar(options, R.id.seek_minutes_alert).getProgress());
        assertEquals(35, bar(options, R.id.seek_seconds_alert).getProgress());
        assertFalse(((CheckBox) options.findViewById(R.id.free_calls_duration_state)).isChecked());

        // Moving a cut bar ticks the cut box.
        bar(options, R.id.seek_minutes_cut).setProgress(2);
        // 2 min 10 s on the cut bars is stored as 2 × 60000 + 10 × 1000 = 130000 ms.
        bar(options, R.id.seek_seconds_cut).setProgress(10);
        ((CheckBox) options.findViewById(R.id.free_calls_back_state)).setChecked(true);
        // The Up item saves and returns to MainActivity; the alert time is saved unchanged at
        // 95000.
        options.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertEquals(95000L, (long) stored().getAlarmTime());
        assertEquals(130000L, (long) stored().getDuration());
        assertTrue(stored().getCallBack());
        assertEquals(MainActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.isFinishing());
    }

    @Test
    public void upStoresANewRecordForAContactWithoutOne() {
        // Opens the screen directly with only number and name extras, for a number with no stored
        // row.
        Intent intent = new Intent(app, OptionsContactActivity.class)
                .putExtra("number", "5559876543").putExtra("name", "Bea");
        OptionsContactActivity options = Robolectric.buildActivity(OptionsContactActivity.class, intent).setup().get();
        // Minute bar 2 with the second bar left at 0 gives 120000 ms.
        bar(options, R.id.seek_minutes_alert).setProgress(2);
        options.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        CutRecall bea = repository.getByNumber("5559876543");
        assertEquals("Bea", bea.getName());
        assertEquals(120000L, (long) bea.getAlarmTime());
        // Two rows: Ana from setUp and the new Bea.
        assertEquals(2, repository.count());
    }

    @Test
    public void aNewRecordForAStoredNumberUpdatesThatRow() {
        // Inserting a row whose number is already stored replaces the existing row: the count
        // stays 1 and the duration becomes 60000.
        repository.insert(new CutRecall(null, "5551234567", "Ana", 60000L, 95000L, false, false, false, null));
        assertEquals(1, repository.count());
        assertEquals(60000L, (long) stored().getDuration());
    }

    @Test
    public void optionsOpenForANumberThatEndsAnotherStoredOne() {
        // Adds a second row whose number ends with Ana's digits; the screen opened from cell 2
        // must still show the 35 s of the original row.
        repository.insert(new CutRecall(null, "+15551234567", "Ana US", -1L, -1L, false, false, false, null));
        assertEquals(35, bar(open(false), R.id.seek_seconds_alert).getProgress());
    }

    @Test
    public void aTickedBoxAtZeroStoresOffAndSaysSo() {
        // Reaches the screen by long press this time, which covers the other way MainActivity
        // opens it.
        OptionsContactActivity options = open(true);
        // Both bars at zero while the alert box stays ticked must store -1 (off) and show the
        // no_call_alert toast.
        bar(options, R.id.seek_minutes_alert).setProgress(0);
        bar(options, R.id.seek_seconds_alert).setProgress(0);
        options.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        assertEquals(-1L, (long) stored().getAlarmTime());
        assertEquals(app.getString(R.string.no_call_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesWithoutSaving() {
        OptionsContactActivity options = open(false);
        ((CheckBox) options.findViewById(R.id.free_calls_alert_state)).setChecked(false);
        // Back discards the unticked box: the stored alert time stays 95000.
        options.onBackPressed();

        assertEquals(95000L, (long) stored().getAlarmTime());
        assertEquals(MainActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAndYesRemoveTheContact() {
        OptionsContactActivity options = open(false);
        Toolbar toolbar = options.findViewById(R.id.toolbar);
        // The toolbar menu must handle the delete item; then "yes" in its dialog removes the row
        // and returns to MainActivity.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_delete_contact, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();

        assertNull(stored());
        assertEquals(MainActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTutorialShowsOnce() {
        OptionsContactActivity options = open(false);
        // The first opening shows notify_call, and after one touch the cut_call step follows.
        assertEquals(options.getString(R.string.notify_call), Tutorials.shown(options));
        Tutorials.touch(options);
        assertEquals(options.getString(R.string.cut_call), Tutorials.shown(options));

        // The flag persists in shared preferences, so opening again through MainActivity shows no
        // tutorial, even though the cut_call step was never touched away.
        assertNull(Tutorials.shown(open(true)));
    }
}
