package com.zalrelia.beikeyunma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * Lists and pictures as a user sees them: a row's view and texts, scrolling to the end, a shown
 * bitmap, a screen's text.
 */
public final class Lists {

    public static View row(AbsListView list, int position) {
        // Builds a new row from the adapter on each call, not the view shown on screen, so
        // changing it does not change the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of a view in the row. */
    public static String text(AbsListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The text of a view on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Flings the list to its last row and lets it come to rest there. */
    public static void scrollToEnd(ListView list) {
        // Selecting the last row moves the list there, and idling the looper lets it lay out.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener the screen set is read from the list's field and told the scroll went idle,
        // as the end of a real fling would report.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The page is asked for on a worker thread; this waits long enough for its answer to
        // reach the main looper, where the screen adds the rows and tells the list.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls to the end while the server is out of reach, and lets the failed page land. */
    public static void scrollToEndOffline(ListView list) {
        // The flag is static, so it is reset in finally to keep later tests online even when this
        // one fails.
        StandInServer.offline = true;
        try {
            scrollToEnd(list);
            Wait.settle(500);
        } finally {
            StandInServer.offline = false;
        }
    }

    /**
     * Lays the rows out again at once, as a touch, key or fling on the list does while a page is
     * on its way; a list whose rows changed without it being told throws.
     */
    public static void layOut(ListView list) {
        // layoutChildren is not public, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
    }

    /** Holds a finger on the view at (x, y) for a second, then lifts it, as a user's long press. */
    public static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // Both events carry the same down time, which makes them one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a full second runs the delayed long-press check before the up arrives, which is
        // what makes this a long press and not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bitmap an ImageView shows (the new one while it fades in), or null. */
    public static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Layer 1 of the two-layer fade holds the incoming picture.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Taps the row as a user would. */
    public static void tap(ListView list, int position) {
        // Passes the adapter's id for the position and a newly built row, as a real tap hands them
        // to the listener.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }
}
