package com.zalrelia.beikeyunma;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.robolectric.util.ReflectionHelpers;

/** Lists as a user sees them: a row's view, and scrolling to the end. */
public final class Lists {

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Flings the list to its last row and lets it come to rest there. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps the row as a user would. */
    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }
}
