/*
 * Drives AboutActivity under Robolectric in one test: it checks the version line, clicks each link
 * and reads the intent that click started, then presses Back. Each getNextStartedActivity call
 * consumes one recorded intent, so the clicks and the reads must stay in the same order.
 */
package com.albelio.calltimer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.albelio.calltimer.R;
import com.albelio.calltimer.utils.PreferencesFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionOpensTheLinksAndGoesBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_twitter).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(PreferencesFields.KEY_URL_TWITTER), link.getData());
        about.findViewById(R.id.tv_google_play).performClick();
        // The Play link is expected to be the stored URL prefix with the app's package name
        // appended.
        assertEquals(Uri.parse(PreferencesFields.KEY_URL_GOOGLE_PLUS + "com.albelio.calltimer"),
                shadowOf(about).getNextStartedActivity().getData());

        // Back is expected to start MainActivity explicitly, not just finish this screen.
        about.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
