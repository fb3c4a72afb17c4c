/*
 * Shows the app's version in the About layout and opens three fixed web addresses, through a VIEW
 * intent, when their text views are tapped. Both back and the toolbar's up arrow start a new
 * MainActivity and finish this screen.
 */
package com.albelio.calltimer.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.albelio.calltimer.R;
import com.albelio.calltimer.utils.PreferencesFields;

/**
 * About screen: the app's name and version, and its links, each opened in the browser.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // Starts empty, so a failed package lookup still formats R.string.version, with an empty
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.version, version));

        openOnClick(R.id.tv_facebook, PreferencesFields.KEY_URL_FACEBOOK);
        openOnClick(R.id.tv_twitter, PreferencesFields.KEY_URL_TWITTER);
        // The store address is the constant followed by this app's package name.
        openOnClick(R.id.tv_google_play, PreferencesFields.KEY_URL_GOOGLE_PLUS + getPackageName());
    }

    /**
     * The url is final because the anonymous listener captures it.
     */
    private void openOnClick(int viewId, final String url) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            actionbar_preferences();
        }
        // Returns true for every item, so no item reaches the default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it opens MainActivity, just as the up arrow
        // does.
        actionbar_preferences();
    }

    private void actionbar_preferences() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing keeps this screen off the back stack once MainActivity is open.
        finish();
    }
}
