package com.albelio.calltimer.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** Reads and touches the tutorial overlay a screen lays over itself. */
final class Tutorials {

    private Tutorials() {
    }

    /** The text of the overlay shown once the tutorial's delay has passed, or null for none. */
    static String shown(Activity activity) {
        MaterialShowcaseView overlay = overlay(activity);
        // The overlay's first child is the text view that holds its content text.
        return overlay == null ? null : ((TextView) overlay.getChildAt(0)).getText().toString();
    }

    /** The user touches the overlay. */
    static void touch(Activity activity) {
        // A down event alone dismisses the overlay, so no up event follows.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Fails with a NullPointerException when no overlay is shown.
        overlay(activity).dispatchTouchEvent(down);
    }

    private static MaterialShowcaseView overlay(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
