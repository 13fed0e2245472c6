/*
 * A ViewPager that, on every touch it receives, asks its parent chain not to intercept, so an
 * enclosing scroller cannot take over the gesture.
 */
package com.zalrelia.yunma.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager inside a scrolling list that keeps its own horizontal drags.
 */
public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sent on each event, not just on down, because a parent clears the flag when a new
        // gesture starts.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }
}
