/*
 * Empty activity with no behavior beyond AppCompatActivity's.
 */
package com.albelio.calltimer.ui.activities;

import android.support.v7.app.AppCompatActivity;

public class SmsActivity extends AppCompatActivity {
}
