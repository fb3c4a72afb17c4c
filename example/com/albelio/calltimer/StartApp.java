/*
 * Runs the app's real start-up in Robolectric as one JUnit test. It registers a host contacts
 * provider and builds whatever activity the manifest's launch intent names. It then waits on the
 * wall clock for that activity to request permissions and answers with every permission granted.
 * Finally it builds the activity the app starts next and draws its window into a PNG. Each step
 * reads what the previous one left in Robolectric's shadows, so the steps must run in this order.
 */
package com.albelio.calltimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import host.ContactsProvider;

/**
 * Starts the app the way a phone does, with Robolectric standing in for the phone: the
 * application starts with two contacts on the phone, the launcher opens its launcher activity, the user taps Allow on the
 * permission request, and the 3 s splash passes. It prints the screen the app lands on and saves
 * a picture of it to target/start/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The phone's contacts, for the app's contact picker and look-ups.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Both contacts go in before any activity is built, so the first screen already finds
        // them.
        contacts.addContact("Ana Lopez", "+52 55 1234 5678", Phone.TYPE_MOBILE, null);
        contacts.addContact("Luis Perez", "+52 33 8765 4321", Phone.TYPE_HOME, null);

        // The launcher's tap.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved by name from the launch intent, so the test follows whatever
        // activity the manifest marks as launcher; setup() takes it through create, start, resume
        // and visible.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launcher opened " + splash.getClass().getSimpleName());

        // The splash waits 3 s, then asks for its permissions; the user taps Allow.
        long until = System.currentTimeMillis() + 10000;
        // Polls the shadow every 50 ms, for at most 10 s of wall time, until a permission request
        // has been recorded.
        while (shadowOf(splash).getLastRequestedPermission() == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        // Runs whatever the main looper has queued, so everything posted up to the request has
        // happened before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Grants at the application level too, so later permission checks made by the app succeed,
        // not only this one callback.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The request code is read back from the same recorded request so the splash's result
        // handler accepts the answer; the grant array has one PERMISSION_GRANTED per asked
        // permission, so three asked give three grants.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);

        // The app's own choice of the next screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Started intents without a component are skipped; the loop ends at the first explicit
        // intent or when none are left.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The app landed on " + screen.getClass().getSimpleName());

        View window = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp-xhdpi
        // qualifiers; native graphics mode makes draw() render real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start/screen.png");
        // Creates target/start relative to the working directory, since FileOutputStream does not
        // create missing folders.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Its picture: " + file.getAbsolutePath());
    }
}
