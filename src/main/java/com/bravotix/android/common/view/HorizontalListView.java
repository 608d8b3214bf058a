/*
 * Keeps one child view per adapter item, rebuilt during measure after the adapter reports a
 * change, and lays them side by side from the left padding. Measure sums the children's widths
 * into mContentWidth, which sets the scroll limit; layout and every scroll step clamp scrollX into
 * 0..that limit. Intercept and touch handling share mDownX, mLastX and mDragging, so a drag
 * noticed in either one continues in onTouchEvent, and a fling is played out by the Scroller
 * through computeScroll.
 */
package com.bravotix.android.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right. It holds a child for every adapter item (meant for short
 * lists), rebuilds them when the adapter's data changes, and scrolls horizontally by drag or
 * fling when the items are wider than the view. Touches reach the item views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter and the observer, and cleared by rebuildChildren; while it is true, the
	 * next measure replaces every child.
	 */
	private boolean mDataChanged;
	private int mSelectedPosition = INVALID_POSITION;
	/**
	 * Sum of the children's measured widths from the last onMeasure, without padding; getMaxScroll
	 * depends on it.
	 */
	private int mContentWidth;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	/**
	 * Obtained on the first event this view handles and recycled at up or cancel, so each gesture
	 * starts with a fresh one.
	 */
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mLastX;
	/**
	 * True once a move has passed the touch slop, or a down has stopped a running fling; both
	 * touch methods read and write it.
	 */
	private boolean mDragging;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Children are rebuilt on the next measure, not here.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so that its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		removeAllViewsInLayout();
		// A new adapter starts scrolled back to the start.
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// The child index equals the adapter position, because there is one child per item, in
		// order.
		return mSelectedPosition == INVALID_POSITION ? null : getChildAt(mSelectedPosition);
	}

	/**
	 * Selects the item and scrolls it to the left edge as far as the content allows.
	 */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		// Before the first layout there may be no child at this index, and then only the position
		// is stored.
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(clampScroll(child.getLeft() - getPaddingLeft()), 0);
		}
	}

	/**
	 * Makes one child per adapter item, handing the old child at the same position to the
	 * adapter as convertView.
	 */
	private void rebuildChildren() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The old child at the same index is offered for reuse; with 5 old children and 7
			// items, items 5 and 6 get null.
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout is used because this runs inside onMeasure, where requestLayout
			// would be wasted.
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			rebuildChildren();
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A child without a fixed width is measured UNSPECIFIED, so WRAP_CONTENT and
			// MATCH_PARENT both take their natural width.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		mContentWidth = contentWidth;
		// Content width plus padding, capped by an AT_MOST spec or replaced by an EXACTLY one.
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());
			childLeft += childWidth;
		}
		// New data or a new size can shrink the scroll range below the current scrollX, so it is
		// clamped again.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int getMaxScroll() {
		// Content 900, width 400 and padding 20 on each side give 900 - 360 = 540; content
		// narrower than the inner width gives 0.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int clampScroll(int x) {
		return Math.max(0, Math.min(x, getMaxScroll()));
	}

	@Override
	public void computeScroll() {
		// Called while drawing; postInvalidate requests another frame until the fling ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clampScroll(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	/**
	 * Takes the gesture from the children once it is a horizontal drag and there is something to
	 * scroll; taps stay with the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A down during a running fling is taken at once, and the fling stops so the finger
			// holds the list.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a horizontal move beyond the slop counts, and only when there is room to
			// scroll.
			if (!mDragging && getMaxScroll() > 0 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				// Keeps the parent, such as a ScrollView, from taking the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false on down means no further events of this gesture reach this view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getMaxScroll() == 0) {
			// Nothing to scroll: the gesture is left to the parent.
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && getMaxScroll() > 0 && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// A finger moving left scrolls right: mLastX 300 and x 260 add 40 to scrollX,
				// which is then clamped.
				scrollTo(clampScroll(getScrollX() + (int) (mLastX - ev.getX())), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					// The velocity is negated because a leftward swipe has negative velocity but
					// must raise scrollX; the fling stays within 0..getMaxScroll.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScroll(), 0, 0);
					invalidate();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// The tracker is released here and obtained again on the next gesture.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Every other event is consumed so the gesture stays with this view.
		return true;
	}

}
