/*
 * Checks MainActivity's behaviour outside the contact grid: the summary card built from shared
 * preferences, the first-launch SIM country check, the tutorial sequence, the options menu and the
 * quit dialog. Every test shares Robolectric's default shared preferences, and each one builds
 * fresh activities over them. Tutorial steps are read through Tutorials, and the quit path is
 * observed by trapping System.exit with a temporary security manager.
 */
package com.albelio.calltimer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;
import com.albelio.calltimer.utils.PreferencesFields;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MainActivity's summary card, first launch, tutorial, menu and quit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric supplies a fresh application per test, so preferences written in one test never
     * reach another.
     */
    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CallTimerApplication.initGreenDaoSession(app);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Both helpers cast to TextView, so a given id must name a text view in MainActivity's layout.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int colour(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void theCardSummarisesTheGeneralConfiguration() {
        // Stored in milliseconds: 120000 + 30000 is the "2 min 30 s" the card is expected to show.
        preferences.edit().putLong("time_alert_min", 120000).putLong("time_alert_s", 30000).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(main.getString(R.string.alert_description, "2 min 30 s"), text(main, R.id.tv_configure_alert));
        assertEquals(main.getColor(R.color.primary_color), colour(main, R.id.tv_configure_alert));
        // Hang-up and recall were never set, so both lines are expected to read the no_recall
        // text, with the hang-up line in the off colour.
        String off = main.getString(R.string.no_recall);
        assertEquals(main.getString(R.string.hangup_description, off), text(main, R.id.tv_configure_hangup));
        assertEquals(main.getColor(R.color.color_off), colour(main, R.id.tv_configure_hangup));
        assertEquals(main.getString(R.string.recall_description, off), text(main, R.id.tv_configure_recall));

        // A tap on the card opens the general configuration.
        main.findViewById(R.id.cv_general_config).performClick();
        assertEquals(WizardActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnlistedSimStoresNoCountryAndOnlyTheFirstLaunchLooks() {
        // A SIM from "de" is expected to store no country, yet first launch still marks the app as
        // configured.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("de");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(preferences.contains(PreferencesFields.KEY_COUNTRY));
        assertTrue(preferences.getBoolean(PreferencesFields.KEY_CONFIGURED, false));

        // The second launch starts with KEY_CONFIGURED already true, and a different SIM country
        // still leaves no country stored.
        shadowOf(phone).setSimCountryIso("fr");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(preferences.contains(PreferencesFields.KEY_COUNTRY));
    }

    /** The tutorial's steps, each touched away, or an empty list for none. */
    private static List<String> tutorial(MainActivity main) {
        // Asks for the current step, touches it away, and asks again until Tutorials.shown returns
        // null, so every step is recorded in order.
        List<String> steps = new ArrayList<>();
        for (String step = Tutorials.shown(main); step != null; step = Tutorials.shown(main)) {
            steps.add(step);
            Tutorials.touch(main);
        }
        return steps;
    }

    @Test
    public void theTutorialShowsOnAFreshInstallAndWhenSettingsAsks() {
        // One stored contact goes in first so the grid has a contact cell for the contact step to
        // point at.
        new CutRecallRepository(app).insert(new CutRecall(null, "5551234567", "Ana", -1L, -1L, false, false, false, null));
        List<String> steps = Arrays.asList(app.getString(R.string.tutorial_configuration_gen),
                app.getString(R.string.tutorial_contact));
        assertEquals(steps, tutorial(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // Finishing the steps sets the contact-tutorial flag, so the next launch shows none.
        assertTrue(preferences.getBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT_SHOWED, false));

        assertEquals(Collections.emptyList(), tutorial(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // Settings' "show tutorial" clears the flag and asks for it again.
        preferences.edit().putBoolean(PreferencesFields.KEY_SHOW_TUTORIAL_CONTACT_SHOWED, false).apply();
        // The same tutorialShow extra is the one SettingActivity sends on Back after its tutorial
        // row is used.
        Intent fromSettings = new Intent(app, MainActivity.class).putExtra("tutorialShow", true);
        assertEquals(steps, tutorial(Robolectric.buildActivity(MainActivity.class, fromSettings).setup().get()));
    }

    @Test
    public void theMenuOpensEachScreen() {
        int[] items = {R.id.action_settings, R.id.action_general_config, R.id.action_about};
        Class<?>[] screens = {SettingActivity.class, WizardActivity.class, AboutActivity.class};
        // Each menu item gets a fresh activity, because the item both starts its screen and
        // finishes MainActivity.
        for (int i = 0; i < items.length; i++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first Back opens the quit dialog; "no" has to close it and leave the activity
        // running.
        main.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.really_quit),
                ((TextView) quit.findViewById(R.id.tv_dialog_back)).getText().toString());
        quit.findViewById(R.id.bt_no).performClick();
        assertFalse(quit.isShowing());
        assertFalse(main.isFinishing());

        // The second Back opens a new dialog, which getLatestDialog returns below.
        main.onBackPressed();
        SecurityManager before = System.getSecurityManager();
        // Starts at -1 so a run in which exit is never requested fails the final check.
        final int[] status = {-1};
        // checkExit records the status and throws, so System.exit(0) from the "yes" button never
        // ends the test JVM; checkPermission is left empty so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
        } catch (SecurityException expected) {
            // The app asked to end.
        } finally {
            // Restoring the previous manager in finally keeps the trap from leaking into later
            // tests.
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
    }
}
