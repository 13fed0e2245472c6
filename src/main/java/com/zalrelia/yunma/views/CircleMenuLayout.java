/*
 * Lays its children on a circle around the middle. Items built by setMenuItemIconsAndTexts sit at
 * equal angular steps from mStartAngle, and any other child, such as a centre view from the layout
 * file, is centred. Touches are tracked both in intercept and in onTouchEvent; once a move passes
 * the touch slop the layout takes the gesture, turns mStartAngle by the finger's change of angle
 * around the centre and lays out again. On up or cancel after a drag, the circle snaps so the
 * closest item stands at 180 degrees, and the scroll listener gets that index with the icon and
 * text lists.
 */
package com.zalrelia.yunma.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's rotating menu: one item (icon and text) per entry laid on a circle around
 * the centre view. Dragging turns the circle; when the drag ends the nearest item comes to the
 * front (the left of the circle).
 */
public class CircleMenuLayout extends ViewGroup {

    /**
     * Called after each snap with the front item's index and the live icon and text lists, in item
     * order.
     */
    public interface OnScrollListener {
        void scrollFinish(int position, List<ImageView> imageviews, List<TextView> textviews);
    }

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    /**
     * 180 degrees on the screen's angle scale is the point left of the centre, where cos is -1.
     */
    private static final double FRONT_ANGLE = 180;

    /**
     * The three lists are filled together and share indexes: item i holds icon i and text i.
     */
    private final List<View> mItemViews = new ArrayList<View>();
    private final List<ImageView> mImageViews = new ArrayList<ImageView>();
    private final List<TextView> mTextViews = new ArrayList<TextView>();
    private OnScrollListener mOnScrollListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Angle in degrees of item 0; item i sits at mStartAngle + i * step. Starting at the front
     * puts item 0 there first.
     */
    private double mStartAngle = FRONT_ANGLE;
    /**
     * mDown* mark where the gesture began, for the slop test; mLast* hold the previous event, for
     * the per-move change of angle.
     */
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * The centre view is looked up by id at this call, so it must already be a child by then.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
        View center = findViewById(R.id.new_home_circle_menu_item_center);
        if (center != null) {
            center.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnMenuItemClickListener.itemCenterClick(v);
                }
            });
        }
    }

    /**
     * Items are matched by index, so textIds must have at least as many entries as iconIds.
     */
    public void setMenuItemIconsAndTexts(int[] iconIds, int[] textIds) {
        // Only items built here are removed; the centre view and any other children stay.
        for (View item : mItemViews) {
            removeView(item);
        }
        mItemViews.clear();
        mImageViews.clear();
        mTextViews.clear();
        for (int i = 0; i < iconIds.length; i++) {
            final int position = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconIds[i]);
            TextView text = new TextView(getContext());
            text.setText(textIds[i]);
            text.setGravity(Gravity.CENTER);
            item.addView(icon);
            item.addView(text);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemClick(v, position);
                    }
                }
            });
            addView(item);
            mItemViews.add(item);
            mImageViews.add(icon);
            mTextViews.add(text);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each child is capped at a quarter of the smaller side: in a 400 by 600 view, children
        // measure at most 100 pixels.
        int itemSize = Math.min(width, height) / 4;
        int itemSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        // Items sit at 70% of half the smaller side: in a 400 by 600 view the radius is 140.
        double radius = Math.min(r - l, b - t) / 2.0 * 0.7;
        // With four items the step is 90 degrees; the guard avoids dividing by zero when there are
        // none.
        double step = mItemViews.isEmpty() ? 0 : 360.0 / mItemViews.size();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children not in mItemViews get index -1 and stay at the centre.
            int index = mItemViews.indexOf(child);
            int x = centerX, y = centerY;
            if (index >= 0) {
                double angle = Math.toRadians(mStartAngle + index * step);
                x = (int) (centerX + radius * Math.cos(angle));
                // y grows downward, so rising angles run clockwise on screen: with mStartAngle 180
                // and four items, item 1 is at 270, straight above the centre.
                y = (int) (centerY + radius * Math.sin(angle));
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Centred on (x, y) by the measured size; an odd width or height loses one pixel.
            child.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
    }

    private double angleOf(float x, float y) {
        // Measured in the same screen degrees as mStartAngle, so the difference of two calls is
        // how far the finger turned around the centre.
        return Math.toDegrees(Math.atan2(y - getHeight() / 2.0, x - getWidth() / 2.0));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackTouch(event);
        // True only once a drag has begun, so taps still reach an item's click listener; after
        // that the gesture goes to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackTouch(event);
        // Always true so this view keeps receiving the gesture that reached it.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = x;
            mDownY = mLastY = y;
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // The slop is measured from the down point, not the last move, so slow movement still
            // adds up.
            if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                // When the finger crosses the left of the centre, atan2 wraps from 180 to -180 and
                // this adds nearly 360 in one move; that changes no position, since layout uses
                // cos and sin and the snap folds angles modulo 360.
                mStartAngle += angleOf(x, y) - angleOf(mLastX, mLastY);
                requestLayout();
            }
            // Updated on every move, even before the drag starts, so the first turn counts only
            // the motion after the slop was passed.
            mLastX = x;
            mLastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                // Only a drag snaps; a tap leaves the angle and the listener untouched.
                bringNearestToFront();
            }
            break;
        }
    }

    /**
     * Turns the circle so that the item nearest the front stands exactly there, and reports it.
     */
    private void bringNearestToFront() {
        if (mItemViews.isEmpty()) {
            return;
        }
        double step = 360.0 / mItemViews.size();
        int nearest = 0;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mItemViews.size(); i++) {
            // Distance in degrees from the front, folded into 0 to 180 in either direction; the
            // +540 makes Java's negative remainders positive. With mStartAngle 100 and step 90,
            // item 1 at 190 is 10 away and item 0 at 100 is 80 away.
            double distance = Math.abs(((mStartAngle + i * step - FRONT_ANGLE) % 360 + 540) % 360 - 180);
            // Strict comparison keeps the lower index when two items are equally far.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        // Set outright so the chosen item lands exactly on 180; in the example above this gives
        // 90. It also drops any whole turns gathered during drags.
        mStartAngle = FRONT_ANGLE - nearest * step;
        requestLayout();
        if (mOnScrollListener != null) {
            mOnScrollListener.scrollFinish(nearest, mImageViews, mTextViews);
        }
    }
}
