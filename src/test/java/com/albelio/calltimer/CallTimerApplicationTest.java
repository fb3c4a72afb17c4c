/*
 * Checks CallTimerApplication's two static number helpers under Robolectric: the contact-name
 * lookup against a host contacts provider, and the per-country number trimming set by a
 * preference.
 */
package com.albelio.calltimer;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.albelio.calltimer.utils.PreferencesFields;

import host.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class CallTimerApplicationTest {

    @Test
    public void getContactNameGivesTheNameTheNumberOrNothing() {
        // Registered under the contacts authority so the app's queries reach this provider.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Ana Lopez", "+52 55 1234 5678", Phone.TYPE_MOBILE, null);

        // The stored number has spaces and +52, while the query has bare digits, so the lookup
        // must match by phone number and not by exact text.
        assertEquals("Ana Lopez", CallTimerApplication.getContactName("5512345678"));
        assertEquals("5599990000", CallTimerApplication.getContactName("5599990000"));
        assertEquals("", CallTimerApplication.getContactName(""));
        assertEquals("", CallTimerApplication.getContactName(null));
    }

    /**
     * Writes the country code to the default preferences before each call, so every case runs
     * under its own country.
     */
    private static String processed(int country, String number) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(PreferencesFields.KEY_COUNTRY, country).apply();
        return CallTimerApplication.processNumber(number, RuntimeEnvironment.getApplication());
    }

    @Test
    public void processNumberKeepsTheDigitsTheCountryRuleGives() {
        // Mexico keeps 8, or 7 of a 7-character number.
        assertEquals("12345678", processed(52, "5215512345678"));
        assertEquals("1234567", processed(52, "1234567"));
        // Spain keeps 9.
        assertEquals("611222333", processed(34, "+34611222333"));
        // A code not listed keeps 7.
        assertEquals("5550100", processed(1, "+12025550100"));
        // A number shorter than the rule stays as it is.
        assertEquals("12345", processed(34, "12345"));
    }
}
