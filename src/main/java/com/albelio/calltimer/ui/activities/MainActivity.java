/*
 * Shows the app's home screen: a header card summarizing the alert, hang-up and recall settings
 * read from the default shared preferences, and a grid of saved contacts loaded from
 * CutRecallRepository. onCreate sets up the toolbar and runs checkInitialConfig, which does
 * first-run country detection and loads the contact list, and only then runs loadViews, because
 * the grid's adapter reads the cutrecalls list directly. Tapping a contact cell places a call, the
 * dialpad cell opens the dialer, and long taps or the options icon open OptionsContactActivity.
 * The floating button opens the system phone picker; its result goes to FreeContactsManager, after
 * which the list is reloaded and the views rebuilt. A first-run tutorial sequence highlights the
 * settings card and the first contact cell, using targets the adapter records while binding.
 */
package com.albelio.calltimer.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;
import com.albelio.calltimer.ui.customviews.CircleImageView;
import com.albelio.calltimer.utils.BitmapManager;
import com.albelio.calltimer.utils.FreeContactsManager;
import com.albelio.calltimer.utils.PreferencesFields;

import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Navigation from this screen starts another activity with FLAG_ACTIVITY_NEW_TASK and then
 * finishes this one; back and the home item only open a quit confirmation dialog.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult by getContact and matched in onActivityResult
     * to recognize the contact picker's reply.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;

    private SharedPreferences preferences;
    /**
     * Set to true by every checkInitialConfig call and cleared by showTutorial when it queues the
     * first-run settings step, so the settings card is not queued a second time in the same
     * sequence.
     */
    private boolean stateTutorial;
    private Context context;

    /**
     * Cell bound at grid position 2, the first saved contact; it stays null until the adapter
     * binds that cell, and the tutorial's contact step is added only when it is set.
     */
    private LinearLayout llContactTutorial;
    /**
     * Cell bound at grid position 1, the dialpad cell, recorded by the adapter and passed to
     * showTutorial.
     */
    private LinearLayout addContact;
    /**
     * Header that the grid's scroll callback slides upward by the scroll offset.
     */
    private LinearLayout ll_header;
    private CardView cv_general_config;

    private TextView tvNoCalls;

    /**
     * Saved contacts shown in the grid; loaded by checkInitialConfig and read directly by
     * FreeContactsAdapter and onResume, so it must be set before loadViews or onResume runs.
     */
    private List<CutRecall> cutrecalls;

    /**
     * True only when the launching intent carried the boolean extra "tutorialShow"; together with
     * stateTutorial it decides whether showTutorial queues the settings step.
     */
    private boolean state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences are needed by checkInitialConfig below, so they are assigned first.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.context = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        setupActionBar();

        // Must run before loadViews: the adapter's getCount reads cutrecalls, which this call
        // fills.
        checkInitialConfig();

        loadViews();

        // KEY_SHOW_TUTORIAL defaults to true, so a fresh install shows the tutorial until the
        // contact step has been marked as shown. It starts once the grid has bound its cells, so
        // the contact step has its target.
        if (preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL, true) && !preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT_SHOWED, false)) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showTutorial(addContact);
                }
            });
        }
    }

    /**
     * Installs the layout's Toolbar as the action bar with an empty title and with the up and home
     * affordances turned off.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setTitle("");
        }
    }

    /**
     * Wires the add-contact button, the contact grid and its scroll tracking, fills the settings
     * card, and reads the tutorial flag from the intent. onActivityResult calls it again after a
     * contact is picked, which attaches a new adapter over the reloaded list.
     */
    private void loadViews() {
        ll_header = (LinearLayout) findViewById(R.id.ll_header);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAddContact);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContact();
            }
        });

        ObservableGridView gridview = (ObservableGridView) findViewById(R.id.grid_view_free_contact);
        // A new adapter is attached on each call, so the grid redraws from the current cutrecalls
        // list.
        gridview.setAdapter(new FreeContactsAdapter());
        gridview.deferNotifyDataSetChanged();
        gridview.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The header is moved up by exactly the scroll offset in both cases, so it scrolls
                // away with the grid; at an offset of 120 it is translated by -120.
                if (scrollY > ll_header.getHeight()) {
                    ll_header.setTranslationY(-scrollY);
                } else {
                    ll_header.setTranslationY(-scrollY);
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

        // Reset before reading the extras so that launching without the "tutorialShow" extra
        // leaves the flag false.
        state = false;
        loadLayoutInit();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            state = bundle.getBoolean("tutorialShow");
        }
    }

    /**
     * Fills the three lines of the settings card from preferences and makes the card open
     * WizardActivity. Each setting picks either an on icon with the primary color or an off icon
     * with the off color.
     */
    private void loadLayoutInit() {
        TextView tv_configure_alert = (TextView) findViewById(R.id.tv_configure_alert);
        TextView tv_configure_hangup = (TextView) findViewById(R.id.tv_configure_hangup);
        TextView tv_configure_recall = (TextView) findViewById(R.id.tv_configure_recall);
        tvNoCalls = (TextView) findViewById(R.id.tv_no_calls);
        cv_general_config = (CardView) findViewById(R.id.cv_general_config);

        String alert = "";
        String cut = "";
        String recall = "";

        // Recall has no stored duration here: when enabled the card shows the fixed text "10 s".
        if (preferences.getBoolean(PreferencesFields.KEY_RECALL, false)) {
            recall = "10 s";
            tv_configure_recall.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.ic_redial_on), null, null);
            tv_configure_recall.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
        } else {
            recall = getString(R.string.no_recall);
            tv_configure_recall.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.ic_redial_off), null, null);
            tv_configure_recall.setTextColor(ContextCompat.getColor(context, R.color.color_off));
        }

        // Durations are stored in milliseconds, with the minutes part under its own key; integer
        // division turns them into whole minutes and seconds, so a seconds value under 1000 counts
        // as zero. The alert reads as off only when both parts are zero.
        if (preferences.getLong(PreferencesFields.KEY_TIME_ALERT_MIN, 0) / 60 / 1000 == 0 && preferences.getLong(PreferencesFields.KEY_TIME_ALERT_S, 0) / 1000 == 0) {
            alert = getString(R.string.no_recall);
            tv_configure_alert.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.ic_alert_off), null, null);
            tv_configure_alert.setTextColor(ContextCompat.getColor(context, R.color.color_off));
        } else {
            // For example, 120000 under the minutes key and 30000 under the seconds key give "2
            // min 30 s".
            alert = preferences.getLong(PreferencesFields.KEY_TIME_ALERT_MIN, 0) / 60 / 1000 + " min " + preferences.getLong(PreferencesFields.KEY_TIME_ALERT_S, 0) / 1000 + " s";
            tv_configure_alert.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.ic_alert_on), null, null);
            tv_configure_alert.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
        }

        // Same rule as the alert: the hang-up line reads as off only when both whole parts are
        // zero, so 0 and 45000 still show "0 min 45 s".
        if (preferences.getLong(PreferencesFields.KEY_TIME_CUT_MIN, 0) / 60 / 1000 == 0 && preferences.getLong(PreferencesFields.KEY_TIME_CUT_S, 0) / 1000 == 0) {
            cut = getString(R.string.no_recall);
            tv_configure_hangup.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.ic_end_call_off), null, null);
            tv_configure_hangup.setTextColor(ContextCompat.getColor(context, R.color.color_off));
        } else {
            cut = preferences.getLong(PreferencesFields.KEY_TIME_CUT_MIN, 0) / 60 / 1000 + " min " + preferences.getLong(PreferencesFields.KEY_TIME_CUT_S, 0) / 1000 + " s";
            tv_configure_hangup.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.ic_end_call_on), null, null);
            tv_configure_hangup.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
        }

        // Each computed value is inserted into its description string resource as a format
        // argument.
        tv_configure_alert.setText(getResources().getString(R.string.alert_description, alert));
        tv_configure_hangup.setText(getResources().getString(R.string.hangup_description, cut));
        tv_configure_recall.setText(getResources().getString(R.string.recall_description, recall));

        cv_general_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings wizard and finishes this activity, the same route as the
                // general-configuration menu item.
                Intent intent = new Intent(context, WizardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * On first run detect the country, then load the saved contacts
     */
    public void checkInitialConfig() {
        // KEY_CONFIGURED is set even when no country is recognized, so detection runs only on the
        // first launch.
        if (!preferences.getBoolean(PreferencesFields.KEY_CONFIGURED, false)) {
            isCountryDetected();
            preferences.edit().putBoolean(PreferencesFields.KEY_CONFIGURED, true).apply();
        }

        // Runs on every call, including after a contact is picked, so the grid always reads the
        // current saved list.
        CutRecallRepository repository = new CutRecallRepository(context);
        cutrecalls = repository.getAll();

        stateTutorial = true;
    }

    /**
     * Detect the country of the SIM card and store its calling code
     *
     * @return if is the country detected
     */
    private boolean isCountryDetected() {
        // Reads the ISO country of the SIM card; the lower-case two-letter code is matched against
        // the listed cases.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();

        // Starts at 34, the same value as "es", but it is saved only when a case matched; for
        // example "gb" stores 44, while a null or unlisted code stores nothing and the method
        // returns false.
        int country = 34;
        boolean isDetected = false;
        if (countryCode != null) {
            switch (countryCode) {
                case "es":
                    country = 34;
                    isDetected = true;
                    break;

                case "fr":
                    country = 33;
                    isDetected = true;
                    break;

                case "gb":
                    country = 44;
                    isDetected = true;
                    break;

                case "pt":
                    country = 351;
                    isDetected = true;
                    break;

                case "mx":
                    country = 52;
                    isDetected = true;
                    break;

                case "br":
                    country = 55;
                    isDetected = true;
                    break;

                case "us":
                    country = 1;
                    isDetected = true;
                    break;

                case "co":
                    country = 57;
                    isDetected = true;
                    break;

                case "cl":
                    country = 56;
                    isDetected = true;
                    break;

                case "pe":
                    country = 51;
                    isDetected = true;
                    break;
                case "cr":
                    country = 506;
                    isDetected = true;
                    break;
            }
        }

        if (isDetected) {
            preferences.edit().putInt(PreferencesFields.KEY_COUNTRY, country).apply();
        }
        return isDetected;
    }

    /**
     * Always returns true, so every selection, including ids the switch does not handle, is
     * reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The home item asks for quit confirmation instead of navigating up.
            case android.R.id.home:
                exit();
                break;
            case R.id.action_settings:
                showSettings();
                break;

            // Same effect as tapping the settings card.
            case R.id.action_general_config:
                Intent intent = new Intent(context, WizardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;

            case R.id.action_about:
                showAbout();
                break;
        }

        return true;
    }

    /**
     * Like showSettings, opens its screen in a new task and finishes this activity, so this
     * activity is not kept behind it.
     */
    private void showAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void showSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a title-less custom dialog asking for quit confirmation, with both texts in the
     * application font. Yes ends the process with System.exit(0); no only dismisses the dialog.
     */
    private void exit() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_dialog_exit);

        TextView tvBack = (TextView) dialog.findViewById(R.id.tv_dialog_back);
        tvBack.setText(getString(R.string.really_quit));
        tvBack.setTypeface(CallTimerApplication.font);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_exit_title);
        tvTitle.setText(getString(R.string.quit));
        tvTitle.setTypeface(CallTimerApplication.font);

        Button btYes = (Button) dialog.findViewById(R.id.bt_yes);
        Button btNo = (Button) dialog.findViewById(R.id.bt_no);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
                finish();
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

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it always shows the quit dialog.
        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Open the contact picker so the user can select a phone number
     */
    private void getContact() {
        // Picks from phone data rows, so the returned Uri points at a single phone number rather
        // than a whole contact.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled; a cancelled pick leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case CONTACT_PICKER_RESULT:
                    FreeContactsManager freeContact = new FreeContactsManager(context);
                    Uri result = data.getData();
                    // The last path segment of the returned Uri is the picked phone row's id, and
                    // FreeContactsManager receives it.
                    String id = result.getLastPathSegment();
                    freeContact.selectNumber(id);
                    // Reloads the list and then rebuilds the views, in that order, so the new
                    // adapter counts the updated list.
                    checkInitialConfig();
                    loadViews();
                    break;
                default:
                    super.onActivityResult(reqCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The empty-state text shows only when no saved contact exists; with one entry it is
        // hidden.
        if (cutrecalls.size() >= 1) {
            tvNoCalls.setVisibility(View.GONE);
        } else {
            tvNoCalls.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the tutorial when the user execute for first the application
     *
     * @param addContact item for a custom call
     */
    private void showTutorial(View addContact) {
        // Queues up to three steps and starts them as one sequence, each step configured with a
        // 500 ms delay.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        MaterialShowcaseSequence views = new MaterialShowcaseSequence(this);
        views.setConfig(config);

        // KEY_SHOW_TUTORIAL_CONTACT defaults to true, so on a first run the settings card step is
        // queued and the key is cleared. stateTutorial is then dropped so the next block does not
        // add the same step again.
        if (preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT, true)) {
            views.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(cv_general_config)
                    .setContentText(getResources().getString(R.string.tutorial_configuration_gen))
                    .setDismissOnTouch(true)
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setUseAutoRadius(true)
                    .setFadeDuration(300)
                    .build());
            preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT, false).apply();
            stateTutorial = false;
        }

        // When the activity was launched with "tutorialShow" and the block above did not run, the
        // settings card step is queued here instead.
        if (state && stateTutorial){
            views.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(cv_general_config)
                    .setContentText(getResources().getString(R.string.tutorial_configuration_gen))
                    .setDismissOnTouch(true)
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setUseAutoRadius(true)
                    .setFadeDuration(300)
                    .build());
        }

        // The contact step needs the first contact cell, which exists only if at least one contact
        // was bound. Once that step is queued, KEY_SHOW_TUTORIAL_CONTACT is set back to true and
        // SHOWED is set, which stops onCreate from starting the tutorial again.
        if (llContactTutorial != null) {
            views.addSequenceItem(new MaterialShowcaseView.Builder(this)
                    .setTarget(llContactTutorial)
                    .setContentText(getResources().getString(R.string.tutorial_contact))
                    .setDismissOnTouch(true)
                    .setContentTextColor(ContextCompat.getColor(context, R.color.text_icons))
                    .setMaskColour(ContextCompat.getColor(context, R.color.mask_color))
                    .setFadeDuration(300)
                    .setUseAutoRadius(true)
                    .build());
            preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT, true).apply();
            preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT_SHOWED, true).apply();
        }

        views.start();
    }

    /**
     * Lays the grid out as one hidden spacer cell at position 0, the dialpad cell at 1, then one
     * cell per saved contact, plus one hidden filler cell when there are more than two contacts.
     * Cells read straight from cutrecalls, so getItem and getItemId carry no data.
     */
    @SuppressLint("CutPasteId")
    public class FreeContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For example, 3 contacts give 3 + 3 = 6 cells (spacer, dialpad, contacts at 2 to 4,
            // filler at 5), while 2 contacts give 2 + 2 = 4 with no filler; an empty list gives
            // just the spacer and the dialpad.
            return cutrecalls.size() > 2 ? cutrecalls.size() + 3 : cutrecalls.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CutRecall cutRecall;

            // Cells are recycled, so each branch below resets the visibility and layout params
            // that an earlier binding may have changed.
            LinearLayout freeContact = (LinearLayout) convertView;
            if (freeContact == null) {
                freeContact = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_item_contact, null);
            }

            CircleImageView picture = (CircleImageView) freeContact.findViewById(R.id.contact_picture);
            TextView name = (TextView) freeContact.findViewById(R.id.call_contact_name);
            TextView number = (TextView) freeContact.findViewById(R.id.contact_number);
            ImageView optionsMenu = (ImageView) freeContact.findViewById(R.id.contactOptionsMenu);
            final ImageView contactCallIcon = (ImageView) freeContact.findViewById(R.id.contactCallIcon);

            name.setTypeface(CallTimerApplication.font);
            number.setTypeface(CallTimerApplication.font);

            CircleImageView pictureAdd = (CircleImageView) freeContact.findViewById(R.id.contact_picture);

            final CutRecall finalItem;

            if (position == 0 || position == 1) {
                if (position == 0) {
                    // The spacer gets a fixed size from dimension resources and stays invisible,
                    // taking grid space without showing anything.
                    AbsListView.LayoutParams defaultLayoutParams = new AbsListView.LayoutParams((int) getResources().getDimension(R.dimen.weight_card_visible), (int) getResources().getDimension(R.dimen.height_card_visible));
                    freeContact.setLayoutParams(defaultLayoutParams);
                    contactCallIcon.setVisibility(View.INVISIBLE);
                    freeContact.setVisibility(View.INVISIBLE);
                    finalItem = null;
                } else {
                    freeContact.setVisibility(View.VISIBLE);
                    pictureAdd.setImageResource(R.mipmap.dialpad);
                    optionsMenu.setVisibility(View.GONE);
                    name.setText(getString(R.string.CallTimerCustomCall));

                    number.setVisibility(View.GONE);
                    AbsListView.LayoutParams defaultLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    freeContact.setLayoutParams(defaultLayoutParams);
                    // Recorded for showTutorial.
                    addContact = freeContact;
                    finalItem = null;
                }
            } else {
                // Matches only the last index, and only when the filler exists: with 3 contacts, 3
                // - 1 + 3 = 5.
                if (cutrecalls.size() > 2 && position == cutrecalls.size() - 1 + 3) {
                    contactCallIcon.setVisibility(View.INVISIBLE);
                    freeContact.setVisibility(View.INVISIBLE);
                    finalItem = null;
                } else {
                    // Contacts start at grid position 2, so position p shows cutrecalls entry p -
                    // 2.
                    cutRecall = cutrecalls.get(position - 2);
                    finalItem = cutRecall;

                    // Made visible again because a recycled dialpad, spacer or filler cell may
                    // have hidden them.
                    number.setVisibility(View.VISIBLE);
                    contactCallIcon.setVisibility(View.VISIBLE);
                    optionsMenu.setVisibility(View.VISIBLE);

                    name.setText(cutRecall.getName());
                    // The picture is loaded through BitmapManager, keyed by the phone number.
                    BitmapManager.getInstance().loadBitmap(cutRecall.getNumber(), picture, context);
                    number.setText(cutRecall.getNumber());
                    freeContact.setVisibility(View.VISIBLE);
                    if (position == 2) {
                        // Remembered as the tutorial's contact target.
                        llContactTutorial = freeContact;
                    }
                }
                // Applied to contacts and filler alike, which replaces the spacer's fixed size on
                // a recycled cell.
                AbsListView.LayoutParams defaultLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                freeContact.setLayoutParams(defaultLayoutParams);
            }

            // The listener captures position and finalItem, so every binding installs a fresh one
            // for the current row.
            freeContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialpad cell opens the dialer with no number; other cells call only when
                    // they hold a contact, so taps on the spacer and filler do nothing.
                    if (position != 1) {
                        if (finalItem != null) {
                            // Surrounding spaces are trimmed before the number becomes a tel: Uri
                            // for ACTION_CALL.
                            String numberTel = "tel:" + finalItem.getNumber().trim();
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(numberTel));
                            // CALL_PHONE is checked on every tap; without it only a toast is
                            // shown, and the "app" flag is set only when the call is placed.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(context, getString(R.string.permission), Toast.LENGTH_SHORT).show();
                            } else {
                                preferences.edit().putBoolean(PreferencesFields.KEY_APP, true).apply();
                                context.startActivity(callIntent);
                            }
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        preferences.edit().putBoolean(PreferencesFields.KEY_APP, true).apply();
                        startActivity(intent);
                    }
                }
            });

            // Long taps on the dialpad cell are consumed without action. Elsewhere,
            // OptionsContactActivity opens with the contact's number and name when the cell holds
            // one, and this activity finishes.
            freeContact.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (position != 1) {
                        Intent intent = new Intent(context, OptionsContactActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (finalItem != null) {
                            intent.putExtra("number", finalItem.getNumber());
                            intent.putExtra("name", finalItem.getName());
                        }
                        startActivity(intent);
                        finish();
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            // Performs the same launch as the long press; the icon is hidden on the dialpad cell.
            optionsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OptionsContactActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (finalItem != null) {
                        intent.putExtra("number", finalItem.getNumber());
                        intent.putExtra("name", finalItem.getName());
                    }
                    startActivity(intent);
                    finish();
                }
            });
            return freeContact;
        }
    }
}
