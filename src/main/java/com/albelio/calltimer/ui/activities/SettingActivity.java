/*
 * Lets the user turn notifications on or off and ask for the tutorials to be shown again, storing
 * both choices in the default shared preferences. onCreate sets context and preferences first,
 * then binds the widgets, attaches listeners, loads the notification option and may start this
 * screen's own first-run tutorial. The notification checkbox writes KEY_ACTIVE_NOTIFICATION on
 * each change. Pressing the tutorial row resets the tutorial flags that the other screens read and
 * gives the row its pressed colors. Leaving through home or back starts MainActivity with a
 * tutorialShow extra.
 */
package com.albelio.calltimer.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.utils.PreferencesFields;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class SettingActivity extends AppCompatActivity{
    /**
     * Properties
     */
    private boolean showTutorial;
    /**
     * Set to this in onCreate before loadView, which reads it for colors.
     */
    Context context;
    private CheckBox cbNotification;
    private LinearLayout llShowTutorial;
    private ImageView ivViewTutorial;
    private TextView tv_show_tutorial;
    /**
     * Default shared preferences, assigned in onCreate before any method that reads them.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stays false unless the tutorial row gets a full press; it is sent to MainActivity as
        // tutorialShow.
        showTutorial = false;

        this.setupActionBar();
        // loadView must come before loadListener and loadOption, which use the checkbox and row it
        // binds; showTutorial runs last, so its target checkbox already exists.
        this.loadView();
        this.loadListener();
        this.loadOption();
        this.showTutorial();
    }

    /**
     * Setings the action bar
     */
    private void setupActionBar(){
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar aBar = getSupportActionBar();

        if (aBar != null){
            aBar.setDisplayShowCustomEnabled(true);
            aBar.setDisplayHomeAsUpEnabled(true);
            aBar.setHomeButtonEnabled(true);
            // The toolbar title is blanked, leaving only the up button.
            aBar.setTitle("");
        }
    }

    private void loadListener(){
        this.cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the checkbox state as it is, so KEY_ACTIVE_NOTIFICATION matches the box
                // after each change.
                if (SettingActivity.this.cbNotification.isChecked()){
                    SettingActivity.this.preferences
                        .edit()
                        .putBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, true)
                        .apply();
                }else {
                    SettingActivity.this.preferences
                        .edit()
                        .putBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, false)
                        .apply();
                }
            }
        });

        this.llShowTutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean state = false;
                // Returning true for ACTION_DOWN claims the gesture, so the row also receives the
                // ACTION_UP or ACTION_CANCEL that follows.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    // Pressing down already sets the global tutorial switch to true and clears the
                    // shown flag of each screen, so OptionsContactActivity and the other screens
                    // start their tutorials again; these writes stay in place even if the press is
                    // later cancelled.
                    SettingActivity.this.preferences
                        .edit()
                        .putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL, true)
                        .apply();
                    // Show the tutorial for the contact
                    SettingActivity.this.preferences
                        .edit()
                        .putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT_SHOWED, false)
                        .apply();
                    // Show the tutorial for the options
                    SettingActivity.this.preferences
                        .edit()
                        .putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_OPTIONS_SHOWED, false)
                        .apply();
                    // Show the tutorial for the setting
                    SettingActivity.this.preferences
                        .edit()
                        .putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_SETTINGS_SHOWED, false)
                        .apply();
                    // Show the tutorial for the wizard
                   SettingActivity.this.preferences
                        .edit()
                        .putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_WIZARD_SHOWED, false)
                        .apply();

                    // Pressed look: primary background, with the icon and text in the text_icons
                    // color.
                    SettingActivity.this.llShowTutorial.setBackgroundColor(ContextCompat.getColor(SettingActivity.this.context, R.color.primary_color));
                    SettingActivity.this.ivViewTutorial.setColorFilter(ContextCompat.getColor(SettingActivity.this.context, R.color.text_icons), PorterDuff.Mode.SRC_ATOP);
                    SettingActivity.this.tv_show_tutorial.setTextColor(ContextCompat.getColor(SettingActivity.this.context, R.color.text_icons));
                    state = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){

                    // Release restores the normal colors, which match the icon tint set in
                    // loadView, and marks the tutorial request for MainActivity.
                    SettingActivity.this.llShowTutorial.setBackgroundColor(ContextCompat.getColor(SettingActivity.this.context, R.color.text_icons));
                    SettingActivity.this.ivViewTutorial.setColorFilter(ContextCompat.getColor(SettingActivity.this.context, R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
                    SettingActivity.this.tv_show_tutorial.setTextColor(ContextCompat.getColor(SettingActivity.this.context, R.color.secondary_text));
                    Toast.makeText(SettingActivity.this ,getString(R.string.show_tutorial), Toast.LENGTH_LONG).show();
                    SettingActivity.this.showTutorial = true;
                    state = true;

                }else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                    SettingActivity.this.llShowTutorial.setBackgroundColor(ContextCompat.getColor(SettingActivity.this.context, R.color.text_icons));
                    SettingActivity.this.ivViewTutorial.setColorFilter(ContextCompat.getColor(SettingActivity.this.context, R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
                    SettingActivity.this.tv_show_tutorial.setTextColor(ContextCompat.getColor(SettingActivity.this.context, R.color.secondary_text));
                    // Cancel restores the normal colors, clears the request and returns false.
                    state = false;

                    SettingActivity.this.showTutorial = false;
                }
                return state;
            }
        });
    }

    /**
     * Load the options of the activity.
     */
    private void loadOption(){
        // loadView has already set this same value, so the listener attached earlier sees no
        // change and writes nothing.
        this.cbNotification.setChecked(this.preferences.getBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, true));
    }

    /**
     * Load the view of the activity.
     */
    private void loadView(){
        ActionBar aBar = getSupportActionBar();
        if( aBar != null){
            aBar.setDisplayHomeAsUpEnabled(true);
        }
        // This local preferences hides the field; both hold the default shared preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        this.cbNotification = (CheckBox) findViewById(R.id.cb_active_notification);
        this.cbNotification.setTypeface(CallTimerApplication.font);
        this.cbNotification.setChecked(preferences.getBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, true));

        this.llShowTutorial = (LinearLayout) findViewById(R.id.ll_show_tutorial);
        this.ivViewTutorial = (ImageView) findViewById(R.id.iv_view_tutorial);
        this.tv_show_tutorial = (TextView) findViewById(R.id.tv_show_tutorial);
        // Starts the icon in its unpressed tint, the same tint the ACTION_UP and ACTION_CANCEL
        // branches restore.
        ivViewTutorial.setColorFilter(ContextCompat.getColor(this.context, R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                actionbar_preferences();
                break;
        }
        return true;
    }

    private void actionbar_preferences(){
        Intent be_preferences = new Intent(this, MainActivity.class);
        be_preferences.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // tutorialShow carries the field: true after a completed tap on the tutorial row, false
        // otherwise.
        be_preferences.putExtra("tutorialShow", this.showTutorial);
        startActivity(be_preferences);
        finish();
    }

    @Override
    public void onBackPressed() {
        actionbar_preferences();
    }

    /**
     * Show the tutorial to the first screen configuration.
     */
    public void showTutorial(){
        boolean showFirstTutorial;
        // Inside this method the local showTutorial hides the field of the same name; it holds
        // whether the settings tutorial was already shown.
        boolean showTutorial;

        showFirstTutorial = preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL, true);
        showTutorial = preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_SETTINGS_SHOWED, false);

        if (showFirstTutorial && !showTutorial){
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500); // half second between each showcase view

            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);

            sequence.setConfig(config);

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(cbNotification)
                    .setContentText(getResources().getString(R.string.active_notifications))
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setFadeDuration(500)
                    .setDismissOnTouch(true)
                    .setUseAutoRadius(true)
                    .build()
            );
            // The shown flag is written before the sequence starts, so this one-step tutorial runs
            // at most once until the tutorial row resets it.
            preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_SETTINGS_SHOWED, true).apply();
            sequence.start();
        }
    }
}
