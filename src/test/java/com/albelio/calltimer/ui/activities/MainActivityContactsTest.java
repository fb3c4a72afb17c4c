/*
 * Exercises MainActivity's contact grid against a fake contacts provider and a real greenDAO
 * store. Each test either stores CutRecall rows directly through the repository or simulates the
 * user picking a phone row, then builds MainActivity and inspects the grid cells, the intents it
 * starts, its dialogs and its toasts. The grid always holds two fixed cells ahead of the contacts:
 * a hidden spacer at 0 and the custom-call tile at 1, so the first stored contact sits at 2.
 * Native graphics mode makes drawing real, which lets the photo test read actual pixels.
 */
package com.albelio.calltimer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelio.calltimer.CallTimerApplication;
import com.albelio.calltimer.R;
import com.albelio.calltimer.database.greendao.CutRecall;
import com.albelio.calltimer.database.respository.CutRecallRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import host.ContactsProvider;

/** Adding contacts from the picker, their pictures and calling them from MainActivity's grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityContactsTest {

    /**
     * Robolectric gives each test a fresh application, so these fields and the database are
     * rebuilt for every test.
     */
    private Application app;
    private ContactsProvider contacts;
    private CutRecallRepository repository;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The database session is set up before the repository and any activity are built.
        CallTimerApplication.initGreenDaoSession(app);
        repository = new CutRecallRepository(app);
        // Registering the fake under the real contacts authority sends the app's queries for
        // picked rows and photos to it.
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** The user taps the floating button and picks the phone row with this id. */
    private void pick(ActivityController<MainActivity> controller, long phoneId) {
        MainActivity main = controller.get();
        main.findViewById(R.id.fabAddContact).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(Phone.CONTENT_URI, picker.getData());
        // The activity is paused and stopped while the picker would be on top, so the result
        // arrives as it does on a device, before the activity resumes.
        controller.pause().stop();
        // The returned URI names the phone data row by the id that addContact returned, in the
        // form the contacts picker hands back.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/" + phoneId)));
        // Bringing the activity back and idling the main looper lets the grid refresh with
        // whatever the result handler stored.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper first so posted work such as the grid's layout has run; getChildAt
     * returns null for positions that are not laid out.
     */
    private View cell(MainActivity main, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) main.findViewById(R.id.grid_view_free_contact)).getChildAt(position);
    }

    private CutRecall saved(String name, String number) {
        // A -1 in the fourth and fifth slots, the cut duration and the alert time, is the value
        // these tests treat as off.
        CutRecall cutRecall = new CutRecall(null, number, name, -1L, -1L, false, false, false, null);
        repository.insert(cutRecall);
        return cutRecall;
    }

    @Test
    public void aPickedContactIsStoredAndShownInTheGrid() {
        // The picker gives a formatted number; the test expects only its digits to be stored, so
        // "(555) 123-4567" becomes "5551234567".
        long id = contacts.addContact("Ana Lopez", "(555) 123-4567", Phone.TYPE_MOBILE, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The empty-list message shows before anything is picked and must be gone afterwards.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_no_calls).getVisibility());

        pick(controller, id);

        List<CutRecall> stored = repository.getAll();
        assertEquals(1, stored.size());
        assertEquals("5551234567", stored.get(0).getNumber());
        assertEquals("Ana Lopez", stored.get(0).getName());
        assertEquals(-1L, (long) stored.get(0).getAlarmTime());
        assertEquals(-1L, (long) stored.get(0).getDuration());
        MainActivity main = controller.get();
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_calls).getVisibility());
        // Position 2 is the first contact, after the spacer and the custom-call tile.
        View cell = cell(main, 2);
        assertEquals("Ana Lopez", ((TextView) cell.findViewById(R.id.call_contact_name)).getText().toString());
        assertEquals("5551234567", ((TextView) cell.findViewById(R.id.contact_number)).getText().toString());
    }

    @Test
    public void aNumberStoredAlreadyWarnsAndStoresNothing() {
        saved("Ana", "5551234567");
        // Same digits as the stored row but written with dashes, so the duplicate check has to
        // compare digits rather than the raw text.
        long id = contacts.addContact("Ana Lopez", "555-123-4567", Phone.TYPE_HOME, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        pick(controller, id);

        // The existing row is neither duplicated nor renamed: its name stays "Ana", not the picked
        // "Ana Lopez".
        assertEquals(1, repository.count());
        assertEquals("Ana", repository.getAll().get(0).getName());
        ShadowAlertDialog warning = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.warning), warning.getTitle().toString());
    }

    @Test
    public void aContactShowsItsPhotoRoundAndOneWithoutShowsThePlaceholder() throws Exception {
        // A solid red 40x40 PNG serves as Eva's contact photo; its size and colour let the test
        // tell it apart from the placeholder.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, photo);
        contacts.addContact("Eva", "+34 611 222 333", Phone.TYPE_MOBILE, photo.toByteArray());
        contacts.addContact("Leo", "611 444 555", Phone.TYPE_MOBILE, null);
        // Stored numbers lack the "+34" prefix and the spaces, so the photo must still be found
        // for "611222333".
        saved("Eva", "611222333");
        saved("Leo", "611444555");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ImageView eva = cell(main, 2).findViewById(R.id.contact_picture);
        ImageView leo = cell(main, 3).findViewById(R.id.contact_picture);
        // The photo arrives after the activity has set up, so the test sleeps in real time and
        // drains the main looper for up to five seconds until Eva's picture is a 40-pixel-wide
        // bitmap.
        long until = System.currentTimeMillis() + 5000;
        while (!(eva.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) eva.getDrawable()).getBitmap().getWidth() == 40)
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.RED, ((BitmapDrawable) eva.getDrawable()).getBitmap().getPixel(20, 20));
        // Drawing the view itself shows what reaches the screen: red in the middle but not at
        // pixel (1, 1) means the corners are clipped, which is how the round shape is checked.
        Bitmap shown = Bitmap.createBitmap(eva.getWidth(), eva.getHeight(), Bitmap.Config.ARGB_8888);
        eva.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(eva.getWidth() / 2, eva.getHeight() / 2));
        assertNotEquals(Color.RED, shown.getPixel(1, 1));

        // A short wait and another idle give any late load for Leo time to land before the
        // placeholder is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.free_contact, shadowOf(leo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingAContactCallsItOnlyWithThePermission() {
        saved("Ana", "5551234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without CALL_PHONE a tap must only show the permission toast and start nothing.
        cell(main, 2).performClick();
        assertEquals(app.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // A refused call leaves the monitor unarmed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("app", false));

        // Once the permission is granted, the same tap must start ACTION_CALL on the stored digits
        // and set the "app" preference to true.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        cell(main, 2).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5551234567"), call.getData());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("app", false));
    }

    /**
     * Converts a view's bounds to window coordinates so views with different parents can be
     * compared.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void atRestNoCellLiesUnderTheSummaryCard() {
        saved("Ana", "5551234567");
        saved("Leo", "611444555");
        saved("Eva", "611222333");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets layout finish before positions are measured.
        shadowOf(Looper.getMainLooper()).idle();
        Rect card = onScreen(main.findViewById(R.id.cv_general_config));
        GridView grid = main.findViewById(R.id.grid_view_free_contact);
        // Cell 0 is the hidden spacer beneath the card.
        for (int position = 1; position < grid.getChildCount(); position++) {
            assertFalse("cell " + position, Rect.intersects(card, onScreen(grid.getChildAt(position))));
        }
    }

    @Test
    public void theCustomCallTileOpensTheDialer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cell 1 is the custom-call tile; it opens the dialer with ACTION_DIAL rather than
        // calling.
        cell(main, 1).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
    }
}
