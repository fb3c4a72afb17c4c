/*
 * Looks up a phone number in the contacts provider, takes the first matching contact's id and
 * decodes that contact's photo stream into a Bitmap.
 */
package com.albelio.calltimer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads contact data from the phone's contacts provider.
 */
public class ContactUtils {

    /**
     * Returns the photo of the contact that has this number, or null when no contact matches or
     * the contact has no photo.
     */
    public static Bitmap getContactPicture(String number, Context context) throws IOException {
        ContentResolver cr = context.getContentResolver();
        // The number is encoded so that spaces or a plus sign stay within one path segment of the
        // filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        long contactId;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            contactId = cursor.getLong(0);
        } finally {
            cursor.close();
        }

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
        if (photo == null) {
            return null;
        }
        try {
            // decodeStream returns null when the bytes are not an image, so callers can also get
            // null here.
            return BitmapFactory.decodeStream(photo);
        } finally {
            photo.close();
        }
    }
}
