/*
 * Draws the adapter's items as centred text rows around the current index, the middle one black
 * and the rest grey, and turns by touch. A drag adds pixels to dragOffset and steps currentItem
 * one row for each item height passed, keeping the remainder as a visual shift. A fling turns by
 * one item per 1000 pixels per second of vertical speed. Every change goes through setCurrentItem,
 * which wraps or clamps the index and tells the change listeners; scroll listeners hear the start
 * at the first move and the end at up or cancel.
 */
package com.zalrelia.yunma.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the current item stands in the middle, drag or fling to turn it.
 */
public class WheelView extends View {

	/**
	 * Row height in dp, converted with the screen density on each use: 36 dp at density 2 is 72
	 * pixels.
	 */
	private static final int ITEM_HEIGHT_DP = 36;
	/**
	 * Fling speed in pixels per second for each item turned: an upward fling of 2500 turns by 2.
	 */
	private static final int FLING_ITEM_VELOCITY = 1000;

	private WheelAdapter adapter;
	/**
	 * Rows in the measured height; drawing also adds one row beyond each edge.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private boolean cyclic;
	/**
	 * Pixels the rows are shifted from rest; onTouchEvent keeps it within one item height.
	 */
	private float dragOffset;
	private float lastY;
	private boolean scrolling;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemPaint.setTextSize(16 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		centerPaint.set(itemPaint);
		centerPaint.setColor(Color.BLACK);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Negated because an upward fling has negative velocity and moves to later items;
				// anything under 1000 turns nothing.
				turnBy((int) (-velocityY / FLING_ITEM_VELOCITY));
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item (wrapped when cyclic, kept in range otherwise) and tells the changing
	 * listeners.
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored and currentItem keeps its value.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Cyclic wraps with a non-negative remainder, so index -1 of 10 becomes 9; otherwise -1
		// becomes 0 and 12 becomes 9.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		// Listeners are told only of a real change, with the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private void turnBy(int items) {
		setCurrentItem(currentItem + items);
	}

	private int itemHeight() {
		return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize honours an exact or at-most height from the parent; 5 rows of 72 pixels ask
		// for 360.
		int height = resolveSize(itemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f + dragOffset;
		// With 5 visible items i runs from -3 to 3: the extra row on each side fills the gap while
		// dragOffset shifts the rows.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				// Wrapped only when cyclic; otherwise an out-of-range index is passed on, and the
				// row is skipped if getItem returns null, as NumericWheelAdapter does.
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				// Subtracting half of ascent plus descent centres the glyphs vertically on the
				// row's line.
				float baseline = centerY + i * itemHeight - (itemPaint.ascent() + itemPaint.descent()) / 2;
				// i == 0 is the current item, the only one painted black.
				canvas.drawText(text, getWidth() / 2f, baseline, i == 0 ? centerPaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Up is excluded so that even after a fling the offset resets and the scroll listeners
		// hear the end.
		if (gestureDetector.onTouchEvent(event) && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// Dragging down makes dragOffset positive.
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Whole rows passed: with 72-pixel rows, an offset of 150 gives 2 steps and leaves 6.
			int steps = (int) (dragOffset / itemHeight());
			if (steps != 0) {
				dragOffset -= steps * itemHeight();
				// Dragging down brings earlier items into view, so the index moves opposite to the
				// steps.
				turnBy(-steps);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the remainder sends the rows straight back to rest, with no settling
			// animation.
			dragOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Always consumed so this view receives the whole gesture.
		return true;
	}
}
