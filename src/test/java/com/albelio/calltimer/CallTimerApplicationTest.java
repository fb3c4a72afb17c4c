package com.albelio.calltimer;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class CallTimerApplicationTest {

    @Test
    public void getContactNameGivesTheNameTheNumberOrNothing() {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Ana Lopez", "+52 55 1234 5678", Phone.TYPE_MOBILE, null);

        assertEquals("Ana Lopez", CallTimerApplication.getContactName("5512345678"));
        assertEquals("5599990000", CallTimerApplication.getContactName("5599990000"));
        assertEquals("", CallTimerApplication.getContactName(""));
        assertEquals("", CallTimerApplication.getContactName(null));
    }
}
