package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), the host's part:
 * the start example and the tests register it and add contacts with addContact. It keeps one
 * phone row a contact in SQLite and answers the queries the app makes: the phones list and the
 * data table (their selections run as given), the phone lookup by number and a contact's photo.
 */
public class ContactsProvider extends ContentProvider {

    private static final int PHONES = 1;
    private static final int DATA = 2;
    private static final int PHONE_LOOKUP = 3;
    private static final int CONTACT_PHOTO = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " display_name TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)");
        return true;
    }

    /**
     * Adds a contact with one phone number and, if photo is not null, its photo (encoded image
     * bytes). Returns the id of the phone row, which the contact picker hands back.
     */
    public long addContact(String name, String number, int type, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.Data.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        values.put(ContactsContract.Contacts.Photo.PHOTO, photo);
        long id = db.insert("data", null, values);
        values.clear();
        // Each contact id equals its phone row's id, so a contact has exactly one phone, unlike
        // the real provider's separate contacts and data rows.
        values.put(ContactsContract.Data.CONTACT_ID, id);
        db.update("data", values, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONES:
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return lookup(uri.getLastPathSegment());
            case CONTACT_PHOTO:
                return db.query("data", projection, "contact_id = ? AND data15 IS NOT NULL",
                        new String[]{uri.getPathSegments().get(1)}, null, null, null);
            default:
                // An unknown URI gives null here; the real provider throws
                // IllegalArgumentException.
                return null;
        }
    }

    /** The contacts whose number is the same phone number as the one asked for. */
    private Cursor lookup(String number) {
        // Ignores the projection and always answers these three columns, where the real provider
        // honours the projection.
        MatrixCursor found = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER});
        Cursor phones = db.query("data", new String[]{"contact_id", "display_name", "data1"},
                null, null, null, null, null);
        try {
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(phones.getString(2), number)) {
                    found.addRow(new Object[]{phones.getLong(0), phones.getString(1), phones.getString(2)});
                }
            }
        } finally {
            phones.close();
        }
        return found;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the real provider gives each URI's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are refused; the real provider accepts inserts, updates and deletes.
        throw new UnsupportedOperationException("add contacts with addContact");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
