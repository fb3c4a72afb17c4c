/*
 * Shows and saves one contact's call alert time and call cut time, keyed by the phone number and
 * display name passed as intent extras. onCreate calls setupActionBar, loadView, loadData and
 * loadListener in that order. loadView binds the widgets and may start the first-run tutorial.
 * loadData reads the stored CutRecall record and splits its millisecond times into minute and
 * second seek bar positions. loadListener links the checkboxes and seek bars to each other. The
 * home button writes the screen back through update before going to MainActivity, and the delete
 * menu item asks for confirmation before removing the number's record.
 */
package com.albelio.calltimer.ui.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;
import com.albelio.calltimer.utils.PreferencesFields;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Options of a contact: the alert time and the cut time of its calls.
 */
public class OptionsContactActivity extends AppCompatActivity {

    /**
     * Properties
     */
    private String number;
    /**
     * Contact name from the intent extra "name", shown as the screen title and given to a new
     * record in update; it stays null when the intent has no extras.
     */
    private String name;
    private LinearLayout alertCardLayout;
    private LinearLayout cutCardLayout;
    /**
     * Ticked when a cut time applies; while it is unticked, update stores -1 as the duration, and
     * its listener enables or disables callBackState together with the cut seek bars.
     */
    private CheckBox callDurationState;
    /**
     * Ticked when an alert time applies; while it is unticked, update stores -1 as the alarm time.
     */
    private CheckBox callAlertState;
    private CheckBox callBackState;
    /**
     * Minute and second seek bars for the cut and alert times; update combines each pair into
     * milliseconds as minutes*60000 + seconds*1000.
     */
    private DiscreteSeekBar seekMinutesCut;
    private DiscreteSeekBar seekSecondsCut;
    private DiscreteSeekBar seekMinutesAlert;
    private DiscreteSeekBar seekSecondsAlert;
    /**
     * Bound in onCreateOptionsMenu; its click opens the delete confirmation dialog.
     */
    MenuItem action_delete_contact;
    /**
     * Set to this in onCreate before loadView runs, because showTutorial reads it for colors.
     */
    Context context;
    private SharedPreferences preferences;
    /**
     * Record loaded for number in loadData, or null when the number has none; update edits it and
     * inserts it again.
     */
    private CutRecall cutrecall;

    /**
     * Initial parans
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_contact);
        context = this;

        //Extracting the extra data
        Bundle bundle = getIntent().getExtras();
        // Without extras, number and name both stay null, and the repository lookup and later
        // update use a null number.
        if (bundle != null){
            number = bundle.getString("number");
            name = bundle.getString("name");
        }

        //Setiings
        setupActionBar();
        // loadView must run first because loadData and loadListener use the widgets it binds;
        // loadListener runs last, so the seek bar positions set in loadData reach no listener that
        // would tick a checkbox.
        loadView();
        loadData();
        loadListener();
    }

    /**
     * Set up the action bar with the contact name as title
     */
    private void setupActionBar(){
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar aBar = getSupportActionBar();

        if (aBar != null){
            aBar.setDisplayShowCustomEnabled(true);
            aBar.setDisplayHomeAsUpEnabled(true);
            aBar.setHomeButtonEnabled(true);
            // The toolbar's own title is blanked; the contact name appears in the tv_title view
            // instead.
            aBar.setTitle("");
        }

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(name);
    }

    /**
     * On create option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_option_contact, menu);
        action_delete_contact = menu.findItem(R.id.action_delete_contact);

        action_delete_contact.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                createDialogDelete();
                // Returning false leaves the click unconsumed, so it also reaches
                // onOptionsItemSelected, which ignores this id and returns true.
                return false;
            }
        });

        return true;
    }


    /**
     * Loading data in layout form
     */
    @SuppressLint("SetTextI18n")
    private void loadData(){
        CutRecallRepository cutRecallRepository = new CutRecallRepository(this);
        // Null when the number has no stored record; every seek bar then goes to 0 and no checkbox
        // is ticked here.
        cutrecall = cutRecallRepository.getNumberCutRecall(number);

        int minuteCut = 0, timeIntCut = 0, minuteAlert = 0, timeIntAlert = 0;

        if (cutrecall != null){
            callBackState.setChecked(cutrecall.getCallBack());
            // Both times are in milliseconds; a value of 0 or below, such as the -1 that update
            // stores for off, leaves the matching checkbox and seek bars untouched.
            long alarm = cutrecall.getAlarmTime();
            long duration = cutrecall.getDuration();

            if (alarm > 0){
                callAlertState.setChecked(true);
                // Splits milliseconds into whole minutes and remaining seconds; for 125000 ms,
                // 125000/60 = 2083 and 2083/1000 = 2 minutes, then (125000 - 120000)/1000 = 5
                // seconds. Leftover milliseconds are dropped.
                minuteAlert = (int) (alarm/60)/1000;
                timeIntAlert = (int) (alarm - (minuteAlert*60*1000))/1000 ;
            }

            if (duration > 0){
                callDurationState.setChecked(true);
                // Same split for the cut time: 90000 ms gives 1 minute and 30 seconds.
                minuteCut = (int) (duration/60)/1000;
                timeIntCut = (int) (duration - (minuteCut*60*1000))/1000 ;
            }

        }

        // All four seek bars are set even with no record, at position 0.
        setupSeekBar(seekMinutesCut, minuteCut);
        setupSeekBar(seekSecondsCut, timeIntCut);
        setupSeekBar(seekMinutesAlert, minuteAlert);
        setupSeekBar(seekSecondsAlert, timeIntAlert);
    }

    /**
     * Loading the elements on the screen
     */
    private void loadView(){
        callAlertState = (CheckBox)findViewById(R.id.free_calls_alert_state);
        callDurationState = (CheckBox)findViewById(R.id.free_calls_duration_state);
        callBackState = (CheckBox)findViewById(R.id.free_calls_back_state);
        seekMinutesCut = (DiscreteSeekBar) findViewById(R.id.seek_minutes_cut);
        seekSecondsCut = (DiscreteSeekBar) findViewById(R.id.seek_seconds_cut);
        seekMinutesAlert = (DiscreteSeekBar) findViewById(R.id.seek_minutes_alert);
        seekSecondsAlert = (DiscreteSeekBar) findViewById(R.id.seek_seconds_alert);
        alertCardLayout = (LinearLayout)findViewById(R.id.alert_card_layout);
        cutCardLayout = (LinearLayout)findViewById(R.id.cut_card_layout);
        //show tutorial
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        showTutorial();
    }

    private void loadListener(){
        callAlertState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only enables or disables the alert seek bars; the stored alarm time changes only
                // when update runs.
                if (b){
                    seekMinutesAlert.setEnabled(true);
                    seekSecondsAlert.setEnabled(true);
                }else {
                    seekMinutesAlert.setEnabled(false);
                    seekSecondsAlert.setEnabled(false);
                }
            }
        });
        callDurationState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The call-back checkbox is enabled and disabled together with the cut seek bars.
                if (b){
                    seekMinutesCut.setEnabled(true);
                    seekSecondsCut.setEnabled(true);
                    callBackState.setEnabled(true);
                }else {
                    seekMinutesCut.setEnabled(false);
                    seekSecondsCut.setEnabled(false);
                    callBackState.setEnabled(false);
                }
            }
        });

        //SeekBar
        seekMinutesAlert.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Any change of either alert seek bar ticks the alert checkbox, whether or not it
                // came from the user, and that enables the alert seek bars.
                callAlertState.setChecked(true);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });
        seekSecondsAlert.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                callAlertState.setChecked(true);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });

        seekSecondsCut.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Moving either cut seek bar ticks the cut checkbox, which enables the cut seek
                // bars and the call-back checkbox.
                callDurationState.setChecked(true);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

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
     * Executed the navigation option
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home saves the screen through update before leaving; the back key goes through
                // onBackPressed, which leaves without calling update.
                this.update(this.number);
                actionbar_preferences();
                break;
        }
        return true;
    }

    /**
     * Go back to the main activity and close this one.
     */
    private void actionbar_preferences(){
        Intent be_preferences = new Intent(this, MainActivity.class);
        // MainActivity is started with FLAG_ACTIVITY_NEW_TASK and this activity is finished, so
        // this screen leaves the back stack.
        be_preferences.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(be_preferences);
        finish();
    }

    /**
     * Back to the main Activity
     */
    @Override
    public void onBackPressed() {
        actionbar_preferences();
    }

    /**
     * Returning type of the call and sms
     * @param callFree
     * @param smsFree
     * @return
     */
    private int insertTypeCut(boolean callFree, boolean smsFree){
        // Returns 0 for any pair of flags.
        return  0;
    }


    public void delete(String number){
        // Removes the stored record for the given number through the repository; the delete dialog
        // calls this with the number field.
        CutRecallRepository cutRecallRepository = new CutRecallRepository(this);
        cutRecallRepository.removeCutRecall(number);
    }

    /**
     * Update the contact configuration
     * @param number
     */
     public void update(String number){
         // This is the same object as the record loaded in loadData, so the setters below change
         // that record. A contact without one gets a new record under its name.
         CutRecall cutRecall = cutrecall;
         if (cutRecall == null) {
             cutRecall = new CutRecall();
             cutRecall.setName(name);
         }
         CutRecallRepository cutRecallRepository = new CutRecallRepository(this);
         long auxAlert = 0, auxCut = 0;

         if (callAlertState.isChecked()){
             // Converts to milliseconds; for example, 2 minutes and 5 seconds give 2*60*1000 +
             // 5*1000 = 125000. The sum is computed as an int and then widened to long.
             auxAlert = ((seekMinutesAlert.getProgress() * 60 * 1000) + (seekSecondsAlert.getProgress() * 1000));
             // A ticked alert with both seek bars at 0 is stored as -1, the same as unticked, and
             // the no_call_alert message is shown as a toast.
             if (auxAlert == 0){
                 auxAlert = -1;
                 Toast.makeText(this, getString(R.string.no_call_alert), Toast.LENGTH_SHORT).show();
             }
         }else {
             auxAlert = -1;
         }

         if (callDurationState.isChecked()){
             auxCut = ((seekMinutesCut.getProgress() * 60 * 1000) + (seekSecondsCut.getProgress() * 1000));

             // A ticked cut with both seek bars at 0 is stored as -1, like an unticked cut, with
             // the no_call_cut toast.
             if (auxCut == 0){
                 auxCut = -1;
                 Toast.makeText(this, getString(R.string.no_call_cut), Toast.LENGTH_SHORT).show();
             }
         }else {
             auxCut = -1;
         }

         // Free SMS and free call are always written as false here.
         cutRecall.setCallBack(callBackState.isChecked());
         cutRecall.setFreeSms(false);
         cutRecall.setFreeCall(false);
         cutRecall.setAlarmTime(auxAlert);
         cutRecall.setDuration(auxCut);
         // The number is always taken from the argument; onOptionsItemSelected passes the number
         // field.
         cutRecall.setNumber(number);
         cutRecallRepository.insert(cutRecall);
     }

    private void setupSeekBar(DiscreteSeekBar seekBar, int position){
        // Skips a null seek bar instead of throwing.
        if (seekBar != null){
            seekBar.setProgress(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void createDialogDelete(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the exit dialog layout and replaces its texts with the delete prompt and the
        // warning title, both in the app font.
        dialog.setContentView(R.layout.view_dialog_exit);

        TextView tvBack = (TextView) dialog.findViewById(R.id.tv_dialog_back);
        tvBack.setText(getString(R.string.delete_contact));
        tvBack.setTypeface(CallTimerApplication.font);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_exit_title);
        tvTitle.setText(getString(R.string.warning));
        tvTitle.setTypeface(CallTimerApplication.font);

        Button btYes = (Button) dialog.findViewById(R.id.bt_yes);
        Button btNo = (Button) dialog.findViewById(R.id.bt_no);

        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes deletes the record, closes the dialog and leaves for MainActivity without
                // calling update; No only closes the dialog.
                delete(number);
                dialog.dismiss();
                actionbar_preferences();

            }
        });
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Show the tutorial to the first screen configuration.
     */
    public void showTutorial(){
        boolean showFirstTutorial;
        boolean showTutorial;

        // KEY_SHOW_TUTORIAL defaults to true and this screen's shown flag defaults to false, so
        // the tutorial runs on first use; SettingActivity resets both flags so it runs again.
        showFirstTutorial = preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL, true);
        showTutorial = preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_OPTIONS_SHOWED, false);

        if (showFirstTutorial && !showTutorial){

            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500); // half second between each showcase view

            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);

            sequence.setConfig(config);

            // The first step highlights the alert card and the second highlights the cut card; a
            // touch dismisses each step.
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(alertCardLayout)
                    .setContentText(getResources().getString(R.string.notify_call))
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setFadeDuration(500)
                    .setDismissOnTouch(true)
                    .setUseAutoRadius(true)
                    .build()
            );

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(cutCardLayout)
                    .setContentText(getResources().getString(R.string.cut_call))
                    .setDismissOnTouch(true)
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setFadeDuration(500)
                    .setUseAutoRadius(true)
                    .build());

            // The shown flag is written before the sequence starts, so the tutorial counts as
            // shown even if the screen is left partway through it.
            preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_OPTIONS_SHOWED, true).apply();
            sequence.start();
        }
    }
}
