/*
 * String constants naming shared preference keys, one intent action and three web addresses, read
 * by other classes through static fields.
 */
package com.albelio.calltimer.utils;

public class PreferencesFields {

    /**
     * The keys declared without final can be reassigned at run time, and every reader then sees
     * whatever value was last set.
     */
    public static String APP_NAME = "_cut_recall";
    public static String KEY_COUNTRY = "country";
    public static String KEY_CONFIGURED = "configured";
    public static String KEY_OUTGOING_CALL_DETECTED = "outgoing_call_detected";
    public static String KEY_OUTGOING_CALL_NUMBER = "outgoing_call_number";
    public static String KEY_SHOW_TUTORIAL = "show_tutorial";
    public static String KEY_SHOW_TUTORIAL_CONTACT = "show_tutorial_contact";
    public static String KEY_SHOW_TUTORIAL_CONTACT_SHOWED = "show_tutorial_contact_showed";
    public static String KEY_SHOW_TUTORIAL_SETTINGS_SHOWED = "show_tutorial_settings_show";
    public static String KEY_SHOW_TUTORIAL_WIZARD_SHOWED = "show_tutorial_wizard_show";
    public static String KEY_SHOW_TUTORIAL_OPTIONS_SHOWED = "show_tutorial_options_show";
    public static String ACTION_CANCEL_ALERT = "com.albelio.CANCEL_ALERT_CALL";
    /**
     * Built once at class load from APP_NAME's initial value, giving "key_see_terms_cut_recall";
     * reassigning APP_NAME later does not change it.
     */
    public static final String KEY_SEE_TERMS = "key_see_terms" + APP_NAME;
    public static final String KEY_TIME_CUT_MIN = "time_cut_min";
    public static final String KEY_TIME_CUT_S = "time_cut_s";
    /**
     * Set to true by AlertRecall when it places the call back.
     */
    public static final String KEY_APP = "app";
    public static final String KEY_RECALL = "recall";
    public static final String KEY_TIME_ALERT_S = "time_alert_s";
    public static final String KEY_TIME_ALERT_MIN = "time_alert_min";


    public static final String KEY_ACTIVE_NOTIFICATION = "active_notification";
    /**
     * These last three values are web addresses rather than preference keys; the Google Play one
     * ends at an empty id= parameter.
     */
    public static final String KEY_URL_FACEBOOK = "https://www.facebook.com/sampleapps";
    public static final String KEY_URL_TWITTER = "https://twitter.com/sampleapps";
    public static final String KEY_URL_GOOGLE_PLUS = "https://play.google.com/store/apps/details?id=";

}
