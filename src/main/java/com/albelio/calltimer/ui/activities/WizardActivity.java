/*
 * Loads saved alert and cut times, kept in SharedPreferences as milliseconds, into four discrete
 * seek bars, and ties each minutes/seconds pair to a check box that enables it. onCreate runs
 * setupActionBar, loadView and then loadListener; because the listeners are attached last, the
 * values loadView sets do not trigger them. Moving any seek bar ticks its group's check box, and
 * toggling the cut box also enables or disables the recall box. save writes the shown values, or
 * zeros when a group is unchecked, and both Back and Up call it before opening MainActivity.
 */
package com.albelio.calltimer.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.albelio.calltimer.R;
import com.albelio.calltimer.utils.PreferencesFields;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Setup screen for the alert time and the cut time (minutes plus seconds each) and for the recall
 * option. Everything is saved to the default SharedPreferences on Back or Up, which then open
 * MainActivity; its first launch marks the app as configured.
 */
public class WizardActivity extends AppCompatActivity {
    /**
     * Same object as this, assigned in onCreate; used to resolve colours for the tutorial.
     */
    Context context;
    private SharedPreferences preferences;

    private LinearLayout alertCardLayout;
    private LinearLayout cutCardLayout;

    /**
     * Enables the alert pair; when unchecked, save writes zero to both alert keys.
     */
    private CheckBox callAlertState;
    /**
     * Enables the cut pair and the recall box; when unchecked, save writes zero to both cut keys
     * and false to recall.
     */
    private CheckBox callDurationState;
    private CheckBox callBackState;

    /**
     * Each bar's progress is a plain count of minutes or seconds; save scales it to milliseconds.
     */
    private DiscreteSeekBar seekMinutesCut;
    private DiscreteSeekBar seekSecondsCut;
    private DiscreteSeekBar seekMinutesAlert;
    private DiscreteSeekBar seekSecondsAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        context = this;
        setupActionBar();
        loadView();
        loadListener();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled, and it takes the same path as onBackPressed; every item
        // returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                save();
                Toast.makeText(this, getString(R.string.save_configuration), Toast.LENGTH_LONG).show();
                actionbar_preferences();
                break;
        }
        return true;
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // An empty title leaves the toolbar showing only the Up arrow and any custom view.
            actionBar.setTitle("");
        }
    }

    private void loadView() {
        seekMinutesCut = (DiscreteSeekBar) findViewById(R.id.seek_minutes_cut);
        seekSecondsCut = (DiscreteSeekBar) findViewById(R.id.seek_seconds_cut);
        seekMinutesAlert = (DiscreteSeekBar) findViewById(R.id.seek_minutes_alert);
        seekSecondsAlert = (DiscreteSeekBar) findViewById(R.id.seek_seconds_alert);

        callAlertState = (CheckBox) findViewById(R.id.free_calls_alert_state);
        callDurationState = (CheckBox) findViewById(R.id.free_calls_duration_state);
        callBackState = (CheckBox) findViewById(R.id.free_calls_back_state);
        alertCardLayout = (LinearLayout) findViewById(R.id.alert_card_layout);
        cutCardLayout = (LinearLayout) findViewById(R.id.cut_card_layout);


        // The minutes key holds milliseconds: a stored 120000 gives 120000 / 60 / 1000 = 2 on the
        // bar, and integer division drops any remainder.
        setupSeekBar(seekMinutesCut, (int) ((preferences.getLong(PreferencesFields.KEY_TIME_CUT_MIN, 0) / 60) / 1000));
        // The seconds key also holds milliseconds, so 30000 becomes 30.
        setupSeekBar(seekSecondsCut, (int) (preferences.getLong(PreferencesFields.KEY_TIME_CUT_S, 0) / 1000));

        setupSeekBar(seekMinutesAlert, (int) ((preferences.getLong(PreferencesFields.KEY_TIME_ALERT_MIN, 0) / 60) / 1000));
        setupSeekBar(seekSecondsAlert, (int) (preferences.getLong(PreferencesFields.KEY_TIME_ALERT_S, 0) / 1000));

        // Zero in both cut keys is how save records the cut option as off, so its bars and the
        // recall box are disabled here.
        if (preferences.getLong(PreferencesFields.KEY_TIME_CUT_MIN, 0) == 0 && preferences.getLong(PreferencesFields.KEY_TIME_CUT_S, 0) == 0) {
            callBackState.setChecked(false);
            seekMinutesCut.setEnabled(false);
            seekSecondsCut.setEnabled(false);
            callBackState.setEnabled(false);
        } else {
            callDurationState.setChecked(true);
        }


        // Same rule for the alert pair: zero in both keys means the alert is off.
        if (preferences.getLong(PreferencesFields.KEY_TIME_ALERT_MIN, 0) == 0 && preferences.getLong(PreferencesFields.KEY_TIME_ALERT_S, 0) == 0) {
            callAlertState.setChecked(false);
            seekMinutesAlert.setEnabled(false);
            seekSecondsAlert.setEnabled(false);
        } else {
            callAlertState.setChecked(true);
        }

        // Runs after the cut branch, so the stored recall flag decides the box's checked state in
        // both cases; the box stays disabled when the cut is off.
        if (preferences.getBoolean(PreferencesFields.KEY_RECALL, false)) {
            callBackState.setChecked(true);
        } else {
            callBackState.setChecked(false);
        }
        // Runs after the card layouts have been looked up above, since the tutorial targets them.
        showTutorial();
    }

    /**
     * Registered after loadView, so the setChecked and setProgress calls made while loading fire
     * none of these listeners.
     */
    private void loadListener() {
        callAlertState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling follows the box directly, so unticking locks the bars at their current
                // values, which save then ignores in favour of zero.
                if (isChecked) {
                    seekMinutesAlert.setEnabled(true);
                    seekSecondsAlert.setEnabled(true);
                } else {
                    seekMinutesAlert.setEnabled(false);
                    seekSecondsAlert.setEnabled(false);
                }
            }
        });

        callDurationState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    seekMinutesCut.setEnabled(true);
                    seekSecondsCut.setEnabled(true);
                    // Recall only applies together with a cut time, so it is enabled and disabled
                    // with the cut bars.
                    callBackState.setEnabled(true);
                } else {
                    seekMinutesCut.setEnabled(false);
                    seekSecondsCut.setEnabled(false);
                    callBackState.setEnabled(false);
                }
            }
        });

        seekMinutesAlert.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Any change, from the user or from code, ticks the alert box, which in turn
                // enables both alert bars through the listener above.
                callAlertState.setChecked(true);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        seekSecondsAlert.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                callAlertState.setChecked(true);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // Either cut bar ticks the cut box on any change, which enables the cut bars and the
        // recall box.
        seekSecondsCut.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                callDurationState.setChecked(true);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        seekMinutesCut.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                callDurationState.setChecked(true);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
    }

    /**
     * finish removes the wizard, so Back from MainActivity does not return to it.
     */
    private void actionbar_preferences() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back saves too, so leaving by either Back or Up writes the current screen state.
        save();
        Toast.makeText(this, getString(R.string.save_configuration), Toast.LENGTH_LONG).show();
        actionbar_preferences();
    }

    /**
     * Each value goes through its own editor and apply, so the writes are queued one by one.
     * Progress is scaled to milliseconds as an int before widening: 2 minutes gives 2 * 60 * 1000
     * = 120000, and 45 seconds gives 45000.
     */
    public void save() {
        if (callAlertState.isChecked()) {
            preferences.edit().putLong(PreferencesFields.KEY_TIME_ALERT_MIN, (seekMinutesAlert.getProgress() * 60) * 1000).apply();
            preferences.edit().putLong(PreferencesFields.KEY_TIME_ALERT_S, seekSecondsAlert.getProgress() * 1000).apply();
        } else {
            preferences.edit().putLong(PreferencesFields.KEY_TIME_ALERT_MIN, 0).apply();
            preferences.edit().putLong(PreferencesFields.KEY_TIME_ALERT_S, 0).apply();
        }
        if (callDurationState.isChecked()) {
            preferences.edit().putLong(PreferencesFields.KEY_TIME_CUT_MIN, (seekMinutesCut.getProgress() * 60) * 1000).apply();
            preferences.edit().putLong(PreferencesFields.KEY_TIME_CUT_S, seekSecondsCut.getProgress() * 1000).apply();
            // Recall is saved only with an active cut; with the cut off it is forced to false.
            preferences.edit().putBoolean(PreferencesFields.KEY_RECALL, callBackState.isChecked()).apply();
        } else {
            preferences.edit().putLong(PreferencesFields.KEY_TIME_CUT_MIN, 0).apply();
            preferences.edit().putLong(PreferencesFields.KEY_TIME_CUT_S, 0).apply();
            preferences.edit().putBoolean(PreferencesFields.KEY_RECALL, false).apply();
        }
    }

    private void setupSeekBar(DiscreteSeekBar seekBar, int progress) {
        // Skips a null bar instead of throwing.
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public void showTutorial() {
        // Shows only while the general tutorial setting is on (default true) and the wizard
        // tutorial has not been marked shown (default false).
        if (preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL, true) && !preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_WIZARD_SHOWED, false)) {
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500); // half second between each showcase view

            // The sequence points first at the alert card and then at the cut card, each dismissed
            // by a touch.
            MaterialShowcaseSequence views = new MaterialShowcaseSequence(this);
            views.setConfig(config);
            views.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(alertCardLayout)
                    .setContentText(getResources().getString(R.string.notify_call))
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setFadeDuration(500)
                    .setDismissOnTouch(true)
                    .setUseAutoRadius(true)
                    .build());

            views.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(cutCardLayout)
                    .setContentText(getResources().getString(R.string.cut_call))
                    .setDismissOnTouch(true)
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setFadeDuration(500)
                    .setUseAutoRadius(true)
                    .build());
            // The flag is written before start, so a later onCreate does not offer the sequence
            // again even if it was not finished.
            preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_WIZARD_SHOWED, true).apply();
            views.start();

        }

    }
}
