package com.telnorix.risk.control.areawheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.telnorix.risk.R;
import com.telnorix.risk.control.areawheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel: the adapter's item views are stacked around the centre line, the item on the
 * line (drawn over with wheel_val) is the current item. Dragging turns the wheel, a fling keeps
 * it turning, and when it stops it settles on the nearest item. Every change of the current
 * item is reported to the changing listeners.
 */
public class WheelView extends View {

    /** Items shown: the current one and two each side. */
    private static final int VISIBLE_ITEMS = 5;
    /** How long the wheel takes to settle on an item, in ms. */
    private static final int SETTLE_DURATION = 300;
    /** Time between two steps of a fling or of settling, in ms (about one frame). */
    private static final int STEP_DELAY = 16;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /** Height of one item, 0 until measured for the current adapter. */
    private int itemHeight = 0;
    /** How far the items are moved from their rest position, in pixels; positive is down. */
    private int scrollingOffset = 0;

    /** Holds the item views being drawn; it is never attached to the window. */
    private LinearLayout itemsLayout;
    private List<View> emptyChildren = new ArrayList<View>();
    private LinkedList<View> recycledItems = new LinkedList<View>();
    private LinkedList<View> recycledEmptyItems = new LinkedList<View>();

    private Drawable centerDrawable;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastScrollY;
    /** True while a fling runs; the wheel settles on an item when it ends. */
    private boolean isFlinging;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change of data may change the item height, so it is measured again on the next
            // layout or draw.
            itemHeight = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.wheel_bg);
        centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Shows the adapter's items, starting at item 0 (listeners are not told).
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // A running fling or settle of the old list must not move the new one.
        stopScrolling();
        currentItem = 0;
        itemHeight = 0;
        // Views made by the old adapter are dropped so that they are never handed to the new one
        // for reuse.
        itemsLayout.removeAllViews();
        emptyChildren.clear();
        recycledItems.clear();
        recycledEmptyItems.clear();
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Puts the item with this index on the centre line at once. An index outside the adapter's
     * items is ignored.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        stopScrolling();
        scrollingOffset = 0;
        // Listeners are told only when the index really changes.
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run synchronously, in the middle of a scroll. AreaWheelActivity's listener
            // replaces the other wheels' adapters from here.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    /**
     * Height of one item, measured once per adapter on item 0 (or on an empty item when the
     * adapter has none); all items of a wheel are taken to be as high.
     */
    private int getItemHeight(int width) {
        // A value of 0 means not measured yet. A view that measures 0 high is therefore measured
        // again on every call, and onDraw then draws nothing.
        if (itemHeight == 0 && viewAdapter != null) {
            View view = viewAdapter.getItemsCount() > 0 ? viewAdapter.getItem(0, null, itemsLayout)
                    : viewAdapter.getEmptyItem(null, itemsLayout);
            // Before layout the width can be 0, so the item is measured without a width limit.
            int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Without an exact height the wheel asks for five items plus padding. For example,
            // with a 40 px item and no padding it asks for 200 px.
            height = getItemHeight(width - getPaddingLeft() - getPaddingRight()) * VISIBLE_ITEMS
                    + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getItemHeight(width);
        if (height == 0) {
            return;
        }
        // Enough items each side to fill the view while it is between two items.
        int half = getHeight() / height / 2 + 1;
        int first = currentItem - half;
        buildItems(first, currentItem + half);
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());

        // For example, (200 - 40) / 2 = 80, so the centre band runs from 80 to 120 px.
        int centerTop = (getHeight() - height) / 2;
        canvas.save();
        // The current item sits at row (currentItem - first) of itemsLayout, and this moves its
        // top onto centerTop. With half 3 and 40 px items, the translation is 80 - 120 +
        // scrollingOffset.
        canvas.translate(getPaddingLeft(), centerTop - (currentItem - first) * height + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();

        // The band is drawn after the items so that it lies over them, and it spans the full
        // width, padding included.
        centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + height);
        centerDrawable.draw(canvas);
    }

    /**
     * Fills itemsLayout with the views of items first..last, reusing the views of the last
     * drawing; positions before the first or after the last item get empty items.
     */
    private void buildItems(int first, int last) {
        // Each old child goes back to the pool of its kind. emptyChildren is the only record of
        // which child was an empty item.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (emptyChildren.contains(child)) {
                recycledEmptyItems.add(child);
            } else {
                recycledItems.add(child);
            }
        }
        itemsLayout.removeAllViews();
        emptyChildren.clear();

        int count = viewAdapter.getItemsCount();
        for (int i = first; i <= last; i++) {
            View view;
            if (i >= 0 && i < count) {
                // poll() gives null when the pool is empty, and the adapter then makes a new view.
                view = viewAdapter.getItem(i, recycledItems.poll(), itemsLayout);
            } else {
                view = viewAdapter.getEmptyItem(recycledEmptyItems.poll(), itemsLayout);
                emptyChildren.add(view);
            }
            itemsLayout.addView(view);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        // Once the finger moves, a scrolling parent must not take the drag away from the wheel.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A release that did not start a fling settles the wheel where it is.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling or settle, so the finger catches the wheel where it
            // is.
            stopScrolling();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive when the finger moves up, which turns the items up.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The scroller starts at 0, so lastScrollY is reset to 0 to make the first delta
            // exact.
            lastScrollY = 0;
            // The bounds are half of Integer.MAX_VALUE so that the distances stay clear of int
            // overflow. The fling is stopped instead by doScroll at the first and last item.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            isFlinging = true;
            post(scrollStep);
            return true;
        }
    };

    /**
     * Moves the items by delta pixels. Each full item height passed changes the current item; at
     * the first and the last item the wheel stops.
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, which keeps the offset within one item height.
        // For example, with item 5, 40 px items and an offset of 90, pos = 5 - 2 = 3 and the
        // offset becomes 10. An offset of -90 gives pos 7 and an offset of -10.
        int pos = currentItem - scrollingOffset / itemHeight;
        if (pos < 0) {
            pos = 0;
        } else if (pos > count - 1) {
            pos = count - 1;
        }
        // Only the items actually passed after clamping are taken off the offset.
        scrollingOffset -= (currentItem - pos) * itemHeight;
        changeCurrentItem(pos);
        // Past the first or last item the remaining offset is dropped and any fling ends, so the
        // wheel cannot turn beyond its ends.
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Turns the wheel onto the nearest item: on to the next one when it is more than half way
     * there, back otherwise.
     */
    private void settle() {
        scroller.forceFinished(true);
        isFlinging = false;
        int offset = scrollingOffset;
        if (offset == 0) {
            return;
        }
        int distance;
        // For example, with 40 px items an offset of 25 gives a distance of 15, which reaches the
        // next item. An offset of -25 gives -15, and an offset of 10 gives -10, which goes back.
        if (Math.abs(offset) > itemHeight / 2) {
            distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
        } else {
            distance = -offset;
        }
        lastScrollY = 0;
        // isFlinging is already false, so the end of this scroll does not call settle() again.
        scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        post(scrollStep);
    }

    private void stopScrolling() {
        // Removing the pending step keeps an old fling or settle from running on after a stop.
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        isFlinging = false;
    }

    /** One frame of a fling or of settling. */
    private Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // doScroll takes increments, so only the change since the last step is applied.
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                postDelayed(this, STEP_DELAY);
            } else if (isFlinging) {
                settle();
            }
        }
    };
}
