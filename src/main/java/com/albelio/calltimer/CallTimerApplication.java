/*
 * Sets up the whole app and holds shared helpers. onCreate starts crash reporting and forces the
 * active-notification preference on. It then stores the application context and a Roboto Light
 * typeface in static fields and starts the RO library. The static greenDAO fields form one lazily
 * created session that the repositories obtain through getDaoSession. processNumber trims a phone
 * number to its trailing digits by the country code saved in preferences, getContactName resolves
 * a number to a display name through the contacts provider, and vibrate plays one of three short
 * patterns.
 */
package com.albelio.calltimer;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.albelio.calltimer.database.greendao.DaoMaster;
import com.albelio.calltimer.database.greendao.DaoSession;
import com.albelio.calltimer.utils.PreferencesFields;
import com.tm.corelib.ROContext;

import io.fabric.sdk.android.Fabric;

public class CallTimerApplication extends Application {

    /**
     * Loaded once in onCreate from an app asset and stays null until then.
     */
    public static Typeface font;

    /**
     * Application context captured in onCreate; getContactName and SmsRepository read it, so they
     * can only run after onCreate has set it.
     */
    public static Context context;

    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Written on every process start, so the flag is true after each launch whatever value was
        // saved before.
        prefs.edit().putBoolean(PreferencesFields.KEY_ACTIVE_NOTIFICATION, true).apply();

        context = getApplicationContext();

        font = Typeface.createFromAsset(context.getAssets(),
                "Roboto-Light.ttf");


        // Any exception from the RO library setup is printed and swallowed, so onCreate still
        // completes.
        try {
            // Initializes RO-Library
            ROContext ro = new ROContext(getApplicationContext(), "rocore_2015092101_tm_corelib_215.cfg", null);

            // Check Permissions at runtime if debuggable flag is set
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                ROContext.checkPermissions();
            }

            // init runs after the permission check, so in a debuggable build the check comes
            // first.
            ro.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Process-wide session shared by every repository; built on the first getDaoSession call and
     * then reused.
     */
    static DaoSession daoSession;
    static DaoMaster daoMaster;
    static SQLiteDatabase db;

    /**
     * Opens the database file, creating it if needed, and builds a new session. Calling it again
     * replaces all three static fields. DevOpenHelper drops and recreates the tables on a schema
     * upgrade.
     */
    public static void initGreenDaoSession(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "corteRellamadaAlbelio.db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Only the first call uses context to build the session; later calls ignore it and return the
     * same instance.
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null)
            initGreenDaoSession(context);
        return daoSession;
    }

    /**
     * Keeps the last digits of number for the country saved under KEY_COUNTRY (default 52), so
     * numbers with and without a prefix compare equal. Example with code 34: "+34612345678" has 12
     * characters, more than 8, so the last 9, "612345678", are kept. When the number is too short
     * for its case, n stays empty and the input is returned unchanged.
     */
    public static String processNumber(String number, Context context) {
        String n = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int countryCode = prefs.getInt(PreferencesFields.KEY_COUNTRY, 52);
        switch (countryCode) {
            case 33:
                if (number.length() > 9)
                    n = number.substring(number.length() - 10, number.length());
                break;
            case 34:
                if (number.length() > 8)
                    n = number.substring(number.length() - 9, number.length());
                break;
            case 44:
                if (number.length() > 9)
                    n = number.substring(number.length() - 10, number.length());
                break;
            case 51:
                if (number.length() > 8)
                    n = number.substring(number.length() - 9, number.length());
                break;
            case 52:
                // Code 52 has two lengths: 8 or more characters keep the last 8, exactly 7 keeps
                // all 7, and anything shorter is returned as is.
                if (number.length() > 7) {
                    n = number.substring(number.length() - 8, number.length());
                } else if (number.length() > 6)
                    n = number.substring(number.length() - 7, number.length());
                break;
            case 54:
                if (number.length() > 8)
                    n = number.substring(number.length() - 9, number.length());
                break;
            case 55:
                if (number.length() > 9)
                    n = number.substring(number.length() - 10, number.length());
                break;
            case 56:
                if (number.length() > 8)
                    n = number.substring(number.length() - 9, number.length());
                break;
            case 57:
                if (number.length() > 10)
                    n = number.substring(number.length() - 10, number.length());
                break;
            case 58:
                if (number.length() > 9)
                    n = number.substring(number.length() - 10, number.length());
                break;
            case 351:
                if (number.length() > 8)
                    n = number.substring(number.length() - 9, number.length());
                break;
            // Any code without its own case keeps the last 7 characters when there are at least 7.
            default:
                if (number.length() > 6)
                    n = number.substring(number.length() - 7, number.length());
        }
        // Covers both too-short and empty input, which come back unchanged.
        if (n.equals(""))
            n = number;
        return n;
    }

    /**
     * patron selects one of three patterns, and any other value does nothing. Each array is an
     * initial delay, then on, off and on times in milliseconds, and repeat -1 plays it once.
     */
    public static void vibrate(Context context, int patron) {

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (patron == 1) {
            long[] pattern = {0, 100, 100, 100};
            v.vibrate(pattern, -1);
        } else if (patron == 2) {
            long[] pattern = {0, 100, 100, 200};
            v.vibrate(pattern, -1);
        } else if (patron == 3) {
            long[] pattern = {0, 200, 200, 200};
            v.vibrate(pattern, -1);
        }

    }

    /**
     * Returns empty for null or empty input and the number itself when no contact matches or the
     * match has no name. Otherwise it returns the contact's name. PhoneLookup gives the contact
     * id, which getContactNameById turns into a display name.
     */
    public static String getContactName(String incomingNumber) {
        String contactName = "";
        if (incomingNumber != null && incomingNumber.length() != 0) {

            ContentResolver cr = CallTimerApplication.context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID};
            Cursor cursor = cr.query(uri, projection, null, null, null);
            // Set before the lookup so that a miss returns the number rather than an empty string.
            contactName = incomingNumber;

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                if (!cursor.isNull(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID))) {


                    int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = getContactNameById(CallTimerApplication.context, id);
                    if (name != null && !name.equals("")){
                        contactName = name;
                    }
                }

            }
            // Closed whether or not any row matched.
            if (cursor != null)
                cursor.close();

        }
        return contactName;
    }

    /**
     * Reads DISPLAY_NAME from the first phone row of the contact, sorted by name, counting only
     * rows with a non-null number. Returns empty when the contact has no such row or the query
     * gives no cursor.
     */
    public static String getContactNameById(Context context, int contactId) {
        String name = "";
        Cursor mCursor = context.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID,
                                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},

                        ContactsContract.Data.CONTACT_ID + "='" + Integer.toString(contactId) + "' AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL",

                        null, ContactsContract.Data.DISPLAY_NAME + " ASC");
        if (mCursor != null) {
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();

                int idx = mCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                name = mCursor.getString(idx);

            }
            mCursor.close();
        }

        return name;
    }
}
