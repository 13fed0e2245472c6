package com.zalrelia.beikeyunma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the paused main looper, its clock going on with real time, until a worker thread's reply
 * has been handled.
 */
public final class Wait {

    public static void until(BooleanSupplier done) {
        // The 20 s limit covers the whole wait. The condition is checked after each run, so it is
        // still seen once at the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the paused looper's clock by 20 ms and runs what falls due, so posted
            // delays pass as real time does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The sleep gives worker threads real time to post their replies between runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits up to 5 s, without running the main looper, until a worker thread's reply is queued
     * there, so that the test can act before the reply is handled.
     */
    public static void queued(BooleanSupplier queued) throws InterruptedException {
        // Gives up without error after 500 × 10 ms = 5 s. The caller's next check shows whether
        // the reply came.
        for (int i = 0; i < 500 && !queued.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    /** Lets the app run for the given time, for replies that change nothing to wait on. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The dialog showing the given view, once it shows. */
    public static Dialog dialogWith(int viewId) {
        Dialog[] dialog = new Dialog[1];
        // The one-element array carries the found dialog out of the lambda.
        until(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing() && dialog[0].findViewById(viewId) != null);
        return dialog[0];
    }

    /** The next screen the app opens. */
    public static Intent nextScreen() {
        // This matches the 20 s of until(), so a missing screen fails here with its own message.
        Intent next = nextScreen(20000);
        if (next == null) {
            throw new AssertionError("no screen opened");
        }
        return next;
    }

    /** The next screen the app opens within the given time, or null if it opens none. */
    public static Intent nextScreen(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each screen is seen once. The
        // time check lets the wait end with null.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || System.currentTimeMillis() > end);
        return next[0];
    }

    /** Taps the confirm button of the dialog that asks, once it shows. */
    public static void confirm() {
        dialogWith(R.id.call_alertdialog_confirm_textview).findViewById(R.id.call_alertdialog_confirm_textview).performClick();
    }
}
